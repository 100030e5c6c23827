package app.database;

import android.content.ContentValues;

// ContentValues filled with the given key/value pairs: of("name", name, "details", details).
public final class ContentValuesBuilder {

    private ContentValuesBuilder() {
    }

    public static ContentValues of(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }
}
