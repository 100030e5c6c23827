/*
 * Checked exception that wraps another throwable as its cause.
 */
package app.wire;

public final class ConfigException extends Exception {
    public ConfigException(Throwable cause) {
        super(cause);
    }
}
