/*
 * Callable that wraps one value in a CallResult when it runs. Kind 0 gives the store's primary
 * value, kind 1 its secondary value, and any other kind gives the service state's stored value.
 * The values are read at call time.
 */
package app.wire;

import java.util.concurrent.Callable;

import service.ServiceState;

public final class ValueCallable implements Callable {
    public final int kind;
    public final Object value;

    public ValueCallable(ValueStore store, int kind) {
        this.kind = kind;
        this.value = store;
    }

    public ValueCallable(ServiceState state) {
        this.kind = 2;
        this.value = state;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 1:
                return new CallResult(((ValueStore)this.value).secondary);
            case 0:
                return new CallResult(((ValueStore)this.value).primary);
            default:
                return new CallResult(((ServiceState)this.value).storedValue);
        }
    }
}
