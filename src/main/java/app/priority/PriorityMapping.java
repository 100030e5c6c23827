package app.priority;

import android.util.SparseArray;

import java.util.HashMap;

import event.LicenceActivity;

public final class PriorityMapping {

    public static HashMap<LicenceActivity, Integer> priorityToValue = new HashMap<>();
    public static SparseArray<LicenceActivity> valueToPriority = new SparseArray<>();

    public static int toValue(LicenceActivity priority) {
        Integer value = priorityToValue.get(priority);
        if (value != null) {
            return value;
        }
        throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }

    public static LicenceActivity fromValue(int value) {
        LicenceActivity priority = valueToPriority.get(value);
        if (priority != null) {
            return priority;
        }
        throw new IllegalArgumentException("Unknown Priority for value " + value);
    }

    static {
        priorityToValue.put(LicenceActivity.DEFAULT, 0);
        priorityToValue.put(LicenceActivity.VERY_LOW, 1);
        priorityToValue.put(LicenceActivity.HIGHEST, 2);
        for (LicenceActivity priority : priorityToValue.keySet()) {
            PriorityMapping.valueToPriority.append(priorityToValue.get(priority), priority);
        }

    }

}
