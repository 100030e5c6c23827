/*
 * AutoValue-annotated abstract value type exposing a code, a typed payload and a Priority.
 */
package event;

import com.google.android.datatransport.Priority;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Event<T> {
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();

}
