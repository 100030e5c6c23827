package preferences;

import android.content.SharedPreferences;

// Writes one text preference and applies it.
public final class PreferenceStore {

    private PreferenceStore() {
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
