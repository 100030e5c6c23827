/*
 * Implements the message descriptor interface: default-instance lookup, the message-set check and
 * the syntax query.
 */
package app.wire;

public final class StubLookup implements MessageDescriptor {

    @Override
    public final LiteMessage getDefaultInstance() {
        throw null;
    }

    @Override
    public final boolean isMessageSet() {
        throw null;
    }

    @Override
    public final int getSyntax() {
        throw null;
    }
}
