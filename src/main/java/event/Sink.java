/*
 * Empty generic interface with one type parameter and no methods.
 */
package event;

public interface Sink<T> {
}
