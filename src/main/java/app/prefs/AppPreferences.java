package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives access to the app's private preferences and a single editor. Edits persist only after
 * apply or commit.
 */
public class AppPreferences {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

//    Constructor initializing the shared preferences and their editor
    public AppPreferences(Context context){
        preferences = context.getSharedPreferences(
//         create app's preferences with mode private
                "app.norvilia.com.comptable",
                Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

}
