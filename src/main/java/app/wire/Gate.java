/*
 * Interface with two boolean queries, isOpen and isLocked.
 */
package app.wire;

public interface Gate {
    boolean isOpen();
    boolean isLocked();
}
