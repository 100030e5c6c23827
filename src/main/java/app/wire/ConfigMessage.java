/*
 * Message type with a count, a name, several boolean flags, an optional header and a presence bit
 * field. A shared default instance is created and registered at class load. newBuilder makes
 * builders from it, and dynamicMethod answers the message runtime's numbered requests. setName is
 * a static mutator that also records presence.
 */
package app.wire;

public final class ConfigMessage extends MessageBase implements MessageOrBuilder
{
    private static final ConfigMessage DEFAULT_INSTANCE;
    /**
     * Presence bits: hasLimit tests 0x1, setName sets 0x2 and hasTimeout tests 0x20.
     */
    private int bitField;
    private int count;
    private String name;
    private boolean active;
    private boolean visible;
    private HeaderMessage header_;
    private boolean enabled;

    public ConfigMessage() {
        this.name = "";
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final Object dynamicMethod(final int n, final Object o, final Object o2) {
        // The request code is shifted down by one: 1 yields the byte 1, 3 the schema info, 4 a new
        // empty message, 5 a builder and 6 the default instance. Any other code returns null.
        switch (n - 1) {
            default: {
                return null;
            }
            case 0: {
                return (byte)1;
            }
            case 5: {
                return ConfigMessage.DEFAULT_INSTANCE;
            }
            case 4: {
                return new ConfigMessageBuilder(null);
            }
            case 3: {
                return new ConfigMessage();
            }
            case 2: {
                return new SchemaInfo(ConfigMessage.DEFAULT_INSTANCE, "", new Object[] { "", "", "", "", "", "", "" });
            }
        }
    }

    public static ConfigMessageBuilder newBuilder() {
        return (ConfigMessageBuilder)ConfigMessage.DEFAULT_INSTANCE.createBuilder();
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean hasLimit() {
        return (this.bitField & 0x1) != 0x0;
    }

    public final boolean hasTimeout() {
        return (this.bitField & 0x20) != 0x0;
    }

    public final int getCount() {
        return this.count;
    }

    static {
        MessageBase.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE = new ConfigMessage());
    }

    public final HeaderMessage getHeader() {
        final HeaderMessage header = this.header_;
        // An unset header reads as the header type's default instance rather than null.
        return (header == null) ? HeaderMessage.getDefaultInstance() : header;
    }

    public static ConfigMessage getDefaultInstance() {
        return ConfigMessage.DEFAULT_INSTANCE;
    }

    public static void setName(final ConfigMessage configMessage, final String name) {
        configMessage.bitField |= 0x2;
        configMessage.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isActive() {
        return this.active;
    }
}
