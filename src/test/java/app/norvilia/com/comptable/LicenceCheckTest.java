/*
 * These Robolectric tests drive the app from the welcome screen through setup, the start-up
 * password screen and the licence check (control_access), then assert on toasts, started
 * activities, dialogs, shared preferences and the licence table. Each test begins from
 * Screens.freshInstall and reads the app's private preferences file, where the check records the
 * licence status and periode_end. Screens.next follows the activity a screen last started, and
 * start() relaunches from welcome only after draining queued intents, so a test never follows an
 * intent left over from an earlier screen. endTrialOn rewrites both the preference and the 'essai'
 * row, so prefs and database agree on the end date.
 */
package app.norvilia.com.comptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.bilan;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.LICENCE.licence;
import app.norvilia.com.comptable.SECURITE.starting_password;
import servers.LocalServers;

/** The start: setup refusals, the start-up password and the licence check. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    /**
     * Reopened after every fresh install, so reads see exactly what the screens under test wrote.
     */
    private SharedPreferences prefs;

    @Before
    public void freshInstall() {
        Screens.freshInstall();
        prefs = Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
    }

    @Test
    public void setupRefusesAnEmptyField() {
        Activity welcome = Robolectric.buildActivity(welcome.class).setup().get();
        welcome.findViewById(R.id.btn_next).performClick();
        Activity configuration = Screens.next(welcome);
        configuration.findViewById(R.id.option_telephone).performClick();
        Screens.byText(configuration, "Continuer").performClick();
        Activity userInfo = Screens.next(configuration);
        Screens.type(userInfo, R.id.entreprise, "Boutique Awa");
        Screens.type(userInfo, R.id.numero, "22997000000");
        Screens.type(userInfo, R.id.nom, "Koffi");
        Screens.type(userInfo, R.id.prenom, "Awa");
        // Only four fields are typed, so the form still has an empty one and the click must keep
        // the user on this screen.
        Screens.byText(userInfo, "Continuer").performClick();

        assertEquals("Veuillez remplir tous les champs", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(userInfo).getNextStartedActivity());
        // An empty ENTREPRISE proves the refusal saved nothing.
        assertEquals("", prefs.getString("ENTREPRISE", ""));
    }

    @Test
    public void startUpPasswordOpensRefusesAndIsRecoveredWithTheFirebaseCode() {
        Screens.setUp("Commerce");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Screens.app());
        // commit() writes synchronously, so the start below already sees secure=true and shows
        // starting_password instead of the licence check.
        settings.edit().putBoolean("secure", true).putString("passe", "1234").commit();

        Activity lock = start();
        assertEquals(starting_password.class, lock.getClass());
        EditText field = lock.findViewById(R.id.conn_password);
        View unlock = Screens.byText(lock, "Déverrouiller");

        field.setText("0000");
        unlock.performClick();
        Screens.idle();
        assertEquals("Incorrect", field.getError().toString());
        // A wrong code only sets the field error; no activity is started.
        assertNull(shadowOf(lock).getNextStartedActivity());

        // forgotten password: the code the support gives (Firebase recovery_pass) becomes the password
        field.setText("R7K4Q2");
        unlock.performClick();
        Screens.idle();
        assertEquals("R7K4Q2", settings.getString("passe", ""));
        assertEquals("Réinitialisation éffectuée avec succès.", field.getError().toString());
        Object newCode = FirebaseDatabase.getInstance().getReference("recovery_pass").get().getResult().getValue();
        // After a recovery the node is replaced by a new five-character code, so a given code
        // cannot be reused.
        assertEquals(5, String.valueOf(newCode).length());
        assertNull(shadowOf(lock).getNextStartedActivity());

        // The field still holds R7K4Q2, which is now the password, so unlocking goes on to the
        // licence check.
        unlock.performClick();
        assertEquals(control_access.class, Screens.next(lock).getClass());
    }

    @Test
    public void inTheTrialTheCheckShowsTheDaysLeftAsksTheTimeServerAndRemindsNearTheEnd() {
        LocalServers.start();
        // The count is taken before setup, so the wait below only passes on a time-server request
        // made by this check.
        int asked = LocalServers.requests("/hour/get_hour.php").size();
        Activity check = Screens.setUp("Commerce");
        assertEquals("Période d'essai", text(check, R.id.textView4));
        assertEquals(day(7), text(check, R.id.textView15));
        // calculatedValue is the static day count the check computed; a fresh trial gives 7.
        assertEquals(7, control_access.calculatedValue);
        // The time-server request runs asynchronously; the licence preferences are read only after
        // it has been made.
        waitFor(() -> LocalServers.requests("/hour/get_hour.php").size() > asked);
        assertEquals("Période d'essai", prefs.getString("licence", ""));
        assertEquals(day(7), prefs.getString("periode_end", ""));

        Activity home = Screens.next(check);
        card(home, "VENTES").performClick();
        // During the trial VENTES opens directly, with no expiry notice.
        assertEquals(ventes.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // two days before the end (the test shortens the trial), the home screen reminds it once
        endTrialOn(day(2));
        Activity again = start();
        assertEquals(2, control_access.calculatedValue);
        Screens.next(again);
        Dialog reminder = dialogSaying("Votre licence expire dans 2 jours");
        assertNotNull(reminder);
        clickDialogButton(reminder, Dialog.BUTTON_POSITIVE);
        // The reminder is recorded as the day count it was shown for (2), stored as a long.
        assertEquals(2, prefs.getLong("licence_rappel", 0));
    }

    @Test
    public void pastTheEndDateTheTrialEndsAndTheGatedSectionsShowTheExpiryNotice() {
        Screens.setUp("Commerce");
        // Ten days in the past, so the check must treat the trial as over.
        endTrialOn(day(-10));

        Activity check = start();
        assertEquals(control_access.class, check.getClass());
        assertEquals("Période d'essai terminée", prefs.getString("licence", ""));
        assertEquals("licence_expire", prefs.getString("periode_end", ""));

        gerant_main home = (gerant_main) Screens.next(check);
        assertEquals(View.VISIBLE, home.findViewById(R.id.banniere2).getVisibility());
        // Each gated card must raise a new notice and start nothing.
        for (String gated : new String[]{"VENTES", "Canal+ / Unité", "STOCK", "DECAISSEMENT", "DEPENSE SUR BENEFICE"}) {
            // The dialog is captured before the click, so a notice left from the previous card
            // cannot satisfy the assertion.
            Dialog before = ShadowDialog.getLatestDialog();
            card(home, gated).performClick();
            Screens.idle();
            assertNull(gated, shadowOf(home).getNextStartedActivity());
            assertTrue(gated, ShadowDialog.getLatestDialog() != before && latestSays("Votre période d'utilisation est terminée"));
        }
        clickDialogButton(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        // The notice's positive button leads to the licence screen.
        assertEquals(licence.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        card(home, "BILAN").performClick();
        // BILAN is not gated and still opens after expiry.
        assertEquals(bilan.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the next start keeps it expired; nothing re-arms the trial
        Screens.next(start());
        assertEquals("licence_expire", prefs.getString("periode_end", ""));
        // The database keeps the real past date while the preference holds only the licence_expire
        // marker.
        assertEquals(day(-10), ComptableDbHelper.getInstance(Screens.app()).getLicenceEnd());

        // limited mode (as the licence screens leave it): banner "Mode Limité", FCFA shops keep selling
        prefs.edit().putString("MODE", "mode limite").commit();
        home = (gerant_main) Screens.next(start());
        assertEquals("Mode Limité", text(home, R.id.bann));
        card(home, "VENTES").performClick();
        assertEquals(ventes.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Even in limited mode the banner raises the expiry notice.
        home.findViewById(R.id.banniere2).performClick();
        assertTrue(latestSays("Votre période d'utilisation est terminée"));
    }

    // ---- helpers of this class

    /** The app started again (what the earlier screens started and the test did not follow is forgotten). */
    static Activity start() {
        drain();
        // Screens.next follows what welcome started, which is the password screen or the licence
        // check.
        return Screens.next(Robolectric.buildActivity(welcome.class).setup().get());
    }

    /**
     * Pops every queued start from the application shadow; getNextStartedActivity removes each
     * intent it returns, so the empty loop ends once the queue is empty.
     */
    static void drain() {
        Screens.idle();
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /**
     * The dialog must be an AlertDialog; `which` is one of the Dialog.BUTTON_* constants.
     */
    static void clickDialogButton(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        Screens.idle();
    }

    private void endTrialOn(String date) {
        prefs.edit().putString("periode_end", date).commit();
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        // The 'essai' row's fin column is updated too, so the check's database read matches the
        // preference.
        db.database.execSQL("UPDATE licence SET fin=? WHERE licence='essai'", new Object[]{date});
    }

    /**
     * Formats today plus the offset as dd-MM-yyyy; Calendar.add carries month and year, so
     * day(-10) early in a month lands in the previous one.
     */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE).format(c.getTime());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dashboard card whose title is this text (the card holds the onClick). */
    static View card(Activity home, String title) {
        // The title text sits directly in the card, so its parent is the view that holds the click
        // handler.
        return (View) Screens.byText(home, title).getParent();
    }

    /**
     * Returns the first shown dialog that is still showing and whose message contains the text, or
     * null when none does.
     */
    static Dialog dialogSaying(String part) {
        Screens.idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && message.getText().toString().contains(part)) return d;
        }
        return null;
    }

    /**
     * Checks only the most recent dialog's message.
     */
    static boolean latestSays(String part) {
        Screens.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message != null && message.getText().toString().contains(part);
    }

    /**
     * Polls every 50 ms for up to 15 s, running the main looper between polls so posted callbacks
     * from the servers get delivered; past the deadline the assertion fails.
     */
    static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Screens.idle();
        }
    }
}
