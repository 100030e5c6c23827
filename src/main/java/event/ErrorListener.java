/*
 * Callback contract with a single method that receives a reported Exception.
 */
package event;

public interface ErrorListener {
    void onError (Exception exception);
}
