/*
 * Keeps a two-way mapping between transport Priority constants and small integer codes, filled
 * once by the static initializer: DEFAULT is 0, VERY_LOW 1 and HIGHEST 2. toValue and fromValue
 * look up the two tables and throw for anything unmapped.
 */
package app.priority;

import android.util.SparseArray;

import java.util.HashMap;

import com.google.android.datatransport.Priority;

public final class PriorityMapping {

    public static HashMap<Priority, Integer> priorityToValue = new HashMap<>();
    public static SparseArray<Priority> valueToPriority = new SparseArray<>();

    /**
     * Example: toValue(Priority.HIGHEST) returns 2, read from the forward map.
     */
    public static int toValue(Priority priority) {
        Integer value = priorityToValue.get(priority);
        if (value != null) {
            return value;
        }
        throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }

    /**
     * Example: fromValue(1) gives VERY_LOW, while a code such as 3 has no entry and throws
     * IllegalArgumentException.
     */
    public static Priority fromValue(int value) {
        Priority priority = valueToPriority.get(value);
        if (priority != null) {
            return priority;
        }
        throw new IllegalArgumentException("Unknown Priority for value " + value);
    }

    static {
        priorityToValue.put(Priority.DEFAULT, 0);
        priorityToValue.put(Priority.VERY_LOW, 1);
        priorityToValue.put(Priority.HIGHEST, 2);
        for (Priority priority : priorityToValue.keySet()) {
            // The reverse table is built from the forward map, so the two agree for every entry
            // put above.
            PriorityMapping.valueToPriority.append(priorityToValue.get(priority), priority);
        }

    }

}
