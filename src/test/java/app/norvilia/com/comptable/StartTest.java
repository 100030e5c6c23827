package app.norvilia.com.comptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.gerant_main;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() {
        FirebaseApp.clearInstancesForTest();
        ComptableDbHelper.instance = null;
    }

    @Test
    public void firstStartRunsTheSetupAndStartsTheTrial() {
        Activity licenceCheck = setUp("Commerce");
        assertEquals(control_access.class, licenceCheck.getClass());

        SharedPreferences prefs = app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 7);
        String periodEnd = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE).format(end.getTime());
        assertEquals("initialisé", prefs.getString("init", ""));
        assertEquals(app().getString(R.string.periode_essai), prefs.getString("licence", ""));
        assertEquals(periodEnd, prefs.getString("periode_end", ""));
        assertEquals("Boutique Awa", prefs.getString("ENTREPRISE", ""));
        assertEquals("Commerce", PreferenceManager.getDefaultSharedPreferences(app()).getString("type_entreprise", ""));

        ComptableDbHelper db = ComptableDbHelper.getInstance(app());
        db.openReadableDatabase();
        try (Cursor licence = db.database.rawQuery("SELECT fin FROM licence WHERE licence='essai'", null)) {
            licence.moveToFirst();
            assertEquals(periodEnd, licence.getString(0));
        }
        try (Cursor finances = db.database.rawQuery("SELECT intitule, montant FROM finances", null)) {
            assertEquals(2, finances.getCount());
            while (finances.moveToNext()) assertEquals(0, finances.getLong(1));
        }
    }

    @Test
    public void nextStartGoesThroughTheLicenceCheckToTheBusinessDashboard() {
        setUp("Prestation de service");

        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity licenceCheck = next(start);
        assertEquals(control_access.class, licenceCheck.getClass());
        Activity home = next(licenceCheck);
        assertEquals(gerant_main.class, home.getClass());
        // a service business has takings and no stock on its dashboard
        assertEquals("RECETTES", ((TextView) home.findViewById(R.id.cl_vente)).getText().toString());
        assertNull(home.findViewById(R.id.cl_stock));
        assertEquals(View.GONE, home.findViewById(R.id.banniere2).getVisibility());
    }

    /** A new user's setup through the real screens; returns the screen shown after the trial notice. */
    private static Activity setUp(String businessType) {
        Activity welcome = Robolectric.buildActivity(welcome.class).setup().get();
        welcome.findViewById(R.id.btn_next).performClick();

        Activity configuration = next(welcome);
        configuration.findViewById(R.id.option_telephone).performClick();
        Spinner types = configuration.findViewById(R.id.type_entreprise);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals(businessType)) types.setSelection(i);
        }
        byText(configuration, "Continuer").performClick();

        Activity userInfo = next(configuration);
        type(userInfo, R.id.entreprise, "Boutique Awa");
        type(userInfo, R.id.ville, "Cotonou");
        type(userInfo, R.id.numero, "22997000000");
        type(userInfo, R.id.nom, "Koffi");
        type(userInfo, R.id.prenom, "Awa");
        byText(userInfo, "Continuer").performClick();

        Activity firstboot = next(userInfo);
        firstboot.findViewById(R.id.btn_next).performClick();
        idle();
        AlertDialog trialNotice = (AlertDialog) ShadowDialog.getLatestDialog();
        trialNotice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next(firstboot);
    }

    private static Activity next(Activity activity) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started by " + activity.getClass().getSimpleName(), intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
