/*
 * Checks the app's start sequence on a fresh install using Robolectric. The setup flow is expected
 * to end on the licence-check screen. It should record a seven-day trial in both the app-named
 * shared preferences and the licence table, and create two finance rows at zero. A later launch
 * from the welcome screen should pass through the licence check to the business dashboard. The
 * @Before step resets to a fresh install before each test, so neither test depends on the other's
 * state.
 */
package app.norvilia.com.comptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.gerant_main;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void firstStartRunsTheSetupAndStartsTheTrial() {
        Activity licenceCheck = Screens.setUp("Commerce");
        assertEquals(control_access.class, licenceCheck.getClass());

        SharedPreferences prefs = Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 7);
        // Seven days from the run day, formatted dd-MM-yyyy with the French locale. It has to
        // match the stored text character for character.
        String periodEnd = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE).format(end.getTime());
        assertEquals("initialisé", prefs.getString("init", ""));
        assertEquals(Screens.app().getString(R.string.periode_essai), prefs.getString("licence", ""));
        assertEquals(periodEnd, prefs.getString("periode_end", ""));
        assertEquals("Boutique Awa", prefs.getString("ENTREPRISE", ""));
        // The business type is read from the default preferences, not from the app-named file used
        // above.
        assertEquals("Commerce", PreferenceManager.getDefaultSharedPreferences(Screens.app()).getString("type_entreprise", ""));

        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        // Opened before its database field is queried directly.
        db.openReadableDatabase();
        try (Cursor licence = db.database.rawQuery("SELECT fin FROM licence WHERE licence='essai'", null)) {
            // Only the trial row is selected, and moveToFirst expects it to exist.
            licence.moveToFirst();
            assertEquals(periodEnd, licence.getString(0));
        }
        try (Cursor finances = db.database.rawQuery("SELECT intitule, montant FROM finances", null)) {
            // Setup must leave exactly two finance rows, and every amount must be zero.
            assertEquals(2, finances.getCount());
            while (finances.moveToNext()) assertEquals(0, finances.getLong(1));
        }
    }

    @Test
    public void nextStartGoesThroughTheLicenceCheckToTheBusinessDashboard() {
        Screens.setUp("Prestation de service");

        // A new welcome activity on the now-initialised install stands for the next launch.
        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity licenceCheck = Screens.next(start);
        assertEquals(control_access.class, licenceCheck.getClass());
        Activity home = Screens.next(licenceCheck);
        assertEquals(gerant_main.class, home.getClass());
        // a service business has takings and no stock on its dashboard
        assertEquals("RECETTES", ((TextView) home.findViewById(R.id.cl_vente)).getText().toString());
        // Null means the stock tile is absent from the layout, while the banner below is present
        // but hidden.
        assertNull(home.findViewById(R.id.cl_stock));
        assertEquals(View.GONE, home.findViewById(R.id.banniere2).getVisibility());
    }
}
