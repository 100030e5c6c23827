/*
 * Empty generic interface with two type parameters; it declares no methods.
 */
package event;

public interface Converter<T, U> {
}
