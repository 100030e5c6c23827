/*
 * Abstract message base that adds an unknown-fields holder to MessageBase.
 */
package app.wire;

public abstract class AbstractMessage extends MessageBase implements MessageOrBuilder {
    public ExtensionFields unknownFields;

    public AbstractMessage() {
        int value = ExtensionFields.DEFAULT_VALUE;
        throw null;
    }
}
