/*
 * Checks that AppPreferences writes to the same shared-preferences file the screens read, which is
 * named after the app package. It also checks that a second AppPreferences instance sees the
 * committed value.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void writesTheAppPreferencesThatTheScreensRead() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(context);
        // commit() writes synchronously, so both reads below see the value.
        prefs.editor.putString("init", "initialisé").commit();

        assertEquals("initialisé", context.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE)
                .getString("init", null));
        assertEquals("initialisé", new AppPreferences(context).preferences.getString("init", null));
    }
}
