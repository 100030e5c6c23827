/*
 * Immutable implementation of Event that keeps code, payload and priority in public final fields
 * and defines value equality and hashing over all three.
 */
package event;

import com.google.android.datatransport.Priority;

public final class EventValue<T> extends Event<T> {
    /**
     * Payload and priority are required and throw NullPointerException when null, while code is
     * stored as given and may be null.
     */
    public EventValue(Integer code, T payload, Priority priority) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload= payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    public final Integer code;

    @Override
    public Integer getCode() {
        return code;
    }

    public final T payload;

    @Override
    public T getPayload() {
        return payload;
    }

    public final Priority priority ;

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any Event subclass, comparing through its getters, and treats two null
        // codes as equal.
        if (o instanceof Event) {
            Event<?> that = (Event<?>) o;
            return (this.getCode() == null ? that.getCode() == null : this.getCode().equals(that.getCode()))
                    && this.payload.equals(that.getPayload())
                    && this.priority.equals(that.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying the running hash by 1000003 and then XORing the
        // field's hash, with a null code contributing 0, so the order of fields changes the
        // result.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (this.getCode() == null) ? 0 : this.getCode().hashCode();
        h$ *= 1000003;
        h$ ^= payload.hashCode();
        h$ *= 1000003;
        h$ ^= priority.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "Event{"
                + "code=" + code + ", "
                + "payload=" + payload + ", "
                + "priority=" + priority
                + "}";
    }
}
