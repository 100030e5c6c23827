/*
 * These Robolectric tests cover the licence screen and its activation dialog, the price list,
 * order form and payment page, the settings and security screens, the password gates, notes,
 * referral sharing and the help screens. Each test starts from a fresh install and keeps two
 * handles: the app's private preferences (licence state, MODE, notes, tutorial flags) and the
 * default preferences (passe, secure, prix_mode, devise). The helpers find the showing dialog
 * fragment in the support fragment manager, press its positive button, read one database row as a
 * pipe-joined string and poll while running the main looper. expireAsControlAccessDoes writes the
 * same expired state the licence check writes, so the licence screen can be tested without a
 * restart.
 */
package app.norvilia.com.comptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.google.firebase.database.FirebaseDatabase;

import app.database.ComptableDbHelper;
import app.licence.ActivationDialog;
import app.norvilia.com.comptable.ASSISTANT.install_pc;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.LICENCE.abonnement;
import app.norvilia.com.comptable.LICENCE.licence;
import app.norvilia.com.comptable.LICENCE.paiement_webview;
import app.norvilia.com.comptable.LICENCE.transfert;
import app.norvilia.com.comptable.NOTES.edit_note;
import app.norvilia.com.comptable.NOTES.notes;
import app.norvilia.com.comptable.PREFERENCE.preference;
import app.norvilia.com.comptable.SECURITE.securite;
import app.norvilia.com.comptable.SECURITE.starting_password;
import servers.LocalServers;
import tutorial.GuideFragment;

/** Licence status and activation, settings, security and password gates, notes. */
@RunWith(RobolectricTestRunner.class)
public class LicenceScreensTest {

    /**
     * Private preferences: licence, periode_end, MODE, notes and tutorial flags.
     */
    private SharedPreferences prefs;
    /**
     * Default preferences: the password, the secure flags, prix_mode, mode_vente and devise.
     */
    private SharedPreferences defaults;

    @Before
    public void setUp() {
        Screens.freshInstall();
        prefs = Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        defaults = PreferenceManager.getDefaultSharedPreferences(Screens.app());
    }

    @Test
    public void licenceScreenShowsTheTrialAndRefusesUnknownCodes() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        // Read before opening the screen, so the expected text uses the trial end the check
        // actually stored.
        String end = prefs.getString("periode_end", "");
        shadowOf(home).clickMenuItem(R.id.licence);
        licence screen = (licence) Screens.next(home);
        assertEquals("LICENCE : Période d'essai \nDate d'expiration : " + end,
                ((TextView) screen.findViewById(R.id.licence)).getText().toString());

        // the stand-in holds no code: an invented code, and "null" (what an absent node reads as), are refused
        for (String code : new String[] {"7abc123", "null"}) {
            Dialog dialog = activationDialog(screen);
            ((EditText) dialog.findViewById(R.id.code)).setText(code);
            dialog.findViewById(R.id.verifie).performClick();
            Screens.idle();
            assertEquals(code, "Code incorrect", ShadowToast.getTextOfLatestToast());
            // The four checks together prove a refused code changes neither the preferences nor
            // the database end date.
            assertEquals("Période d'essai", prefs.getString("licence", ""));
            assertEquals(end, prefs.getString("periode_end", ""));
            assertFalse(prefs.getString("MODE", "").equals("licence"));
            assertEquals(end, db().getLicenceEnd());
        }
    }

    @Test
    public void freeTrialCodeWorksOnceOnly() {
        Screens.next(Screens.setUp("Commerce"));
        expireAsControlAccessDoes();
        // Built directly after expiry; it shows "Expirée" with yesterday's date taken from the
        // database.
        licence screen = Robolectric.buildActivity(licence.class).setup().get();
        assertEquals("LICENCE : Expirée \nDate d'expiration : " + day(-1),
                ((TextView) screen.findViewById(R.id.licence)).getText().toString());

        Dialog dialog = activationDialog(screen);
        ((EditText) dialog.findViewById(R.id.code)).setText("5hcwack");
        dialog.findViewById(R.id.verifie).performClick();
        Screens.idle();
        // The first use sets MODE to licence and starts a new seven-day trial in both the
        // preferences and the database.
        assertEquals("licence", prefs.getString("MODE", ""));
        assertEquals("Période d'essai", prefs.getString("licence", ""));
        assertEquals(day(7), prefs.getString("periode_end", ""));
        assertEquals(day(7), db().getLicenceEnd());
        // A validation view in the latest dialog shows the success dialog, not the entry dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.validation) != null); // "restart the app"

        expireAsControlAccessDoes(); // the 7 days have gone by
        // Clears intents started so far, so the assertion at the end reads only what the second
        // attempt started.
        shadowOf(screen).clearNextStartedActivities();
        dialog = activationDialog(screen);
        ((EditText) dialog.findViewById(R.id.code)).setText("5hcwack");
        dialog.findViewById(R.id.verifie).performClick();
        Screens.idle();
        // The second use re-arms nothing: the expired markers stay and the database keeps
        // yesterday's date.
        assertEquals("licence_expire", prefs.getString("periode_end", ""));
        assertEquals("Période d'essai terminée", prefs.getString("licence", ""));
        assertEquals(day(-1), db().getLicenceEnd());
        // A refused reuse sends the user to the abonnement price list.
        assertEquals(abonnement.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreSavedToPrefsAndToTheShopRow() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        shadowOf(home).clickMenuItem(R.id.boutiques); // the shop list makes the shop's row; picking it selects it
        Activity shops = Screens.next(home);
        RecyclerView list = shops.findViewById(R.id.list_pv);
        list.measure(0, 0);
        // A RecyclerView creates item views only after measure and layout; without them
        // getChildAt(0) is null.
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // Two hops: from the shop list to the next screen, then on to the home screen.
        home = Screens.next(Screens.next(shops));
        assertEquals(gerant_main.class, home.getClass());

        shadowOf(home).clickMenuItem(R.id.action_settings);
        preference settings = (preference) Screens.next(home);
        settings.findViewById(R.id.prix_de_vente_non_negociable).performClick();
        settings.findViewById(R.id.multiple).performClick();
        // The settings fragment lives in R.id.frame; its ListPreferences are set directly instead
        // of through their pick dialogs.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frame);
        ((ListPreference) fragment.findPreference("devise")).setValue("GNF");
        ((ListPreference) fragment.findPreference("type_entreprise")).setValue("Restauration");
        Screens.byText(settings, "Enregistrer").performClick();

        assertEquals("Prix fixes (non négociables)", defaults.getString("prix_mode", ""));
        assertEquals("multiple", defaults.getString("mode_vente", ""));
        // The row's five columns joined with '|' in the SELECT order show every setting also
        // reached the shop's row.
        assertEquals("Boutique Awa|Restauration|Prix fixes (non négociables)|multiple|GNF",
                row("SELECT name, details, prix_vente, mode_vente, devise FROM boutiques"));
    }

    @Test
    public void passwordIsSetChangedAndOpensTheGatedSection() {
        Activity home = Screens.next(Screens.setUp("Prestation de service"));
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.securite, 0); // no password yet: the screen opens directly
        securite security = (securite) Screens.next(home);
        shadowOf(security).clickMenuItem(R.id.change_pass);
        Dialog create = latestDialog(security);
        type(create, R.id.pass, "1234");
        type(create, R.id.pass1, "1234");
        // A new password is typed twice and confirmed with the positive button.
        confirm(create);
        assertEquals("1234", defaults.getString("passe", ""));

        shadowOf(security).clickMenuItem(R.id.change_pass);
        Dialog change = latestDialog(security);
        type(change, R.id.pass, "0000"); // wrong old password
        type(change, R.id.pass1, "5678");
        type(change, R.id.pass11, "5678");
        confirm(change);
        // A wrong old password leaves the stored password unchanged.
        assertEquals("1234", defaults.getString("passe", ""));
        shadowOf(security).clickMenuItem(R.id.change_pass);
        change = latestDialog(security);
        type(change, R.id.pass, "1234");
        type(change, R.id.pass1, "5678");
        type(change, R.id.pass11, "5678");
        confirm(change);
        // With the right old password and a matching confirmation, the stored value becomes 5678.
        assertEquals("5678", defaults.getString("passe", ""));

        PreferenceFragment fragment = (PreferenceFragment) security.getFragmentManager().findFragmentById(R.id.frame);
        ((CheckBoxPreference) fragment.findPreference("secure")).setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("secure_ventes")).setChecked(true);
        // Checking "secure" persists to the default preferences, so the relaunch stops at the
        // password screen.
        assertEquals(starting_password.class, LicenceCheckTest.start().getClass()); // the next start asks it

        // a password set: the item asks it (or the Firebase recovery code) first, and refuses a wrong one
        drawer.getMenu().performIdentifierAction(R.id.securite, 0);
        Dialog ask = latestDialog((AppCompatActivity) home);
        type(ask, R.id.pass, "1234");
        confirm(ask);
        // 1234 is no longer current, so the item refuses it with a toast and starts nothing.
        assertEquals("Code incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        drawer.getMenu().performIdentifierAction(R.id.securite, 0);
        ask = latestDialog((AppCompatActivity) home);
        type(ask, R.id.pass, "5678");
        confirm(ask);
        assertEquals(securite.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a service business's sales tile is "RECETTES"; both price modes lead to a password gate
        for (String mode : new String[] {"Prix fixes (non négociables)", "Prix de vente négociable"}) {
            defaults.edit().putString("prix_mode", mode).commit();
            // A new home screen is built for each mode after its commit.
            home = Robolectric.buildActivity(gerant_main.class).setup().get();
            home.findViewById(R.id.tut_vente).performClick();
            Dialog gate = latestDialog((AppCompatActivity) home);
            type(gate, R.id.pass, "1234");
            confirm(gate);
            // The gate refuses the old password before the right one is tried.
            assertNull(shadowOf(home).getNextStartedActivity());
            home.findViewById(R.id.tut_vente).performClick();
            gate = latestDialog((AppCompatActivity) home);
            type(gate, R.id.pass, "5678");
            confirm(gate);
            // The mode string is the assertion message, so a failure names the price mode that
            // broke.
            assertEquals(mode, ventes.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void notesAreAddedEditedAndDeleted() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        shadowOf(home).clickMenuItem(R.id.notes);
        Activity list = Screens.next(home);
        String today = day(0);
        // getStringSet returns null when no notes exist, so this also proves the list screen
        // created the set.
        assertEquals(Set.of(today), prefs.getStringSet("notes", null)); // the first note is the day's date

        list.findViewById(R.id.floatingActionButton3).performClick();
        edit_note editor = (edit_note) Screens.next(list);
        ((EditText) editor.findViewById(R.id.editcontenue)).setText("Appeler le fournisseur");
        // The editor saves on text change: the set holds the text right after setText, with no
        // save click.
        assertEquals(Set.of(today, "Appeler le fournisseur"), new HashSet<>(prefs.getStringSet("notes", null)));

        ListView notesList = list.findViewById(R.id.list);
        // The position comes from the screen's static notes list, which backs the ListView.
        int position = notes.notes.indexOf("Appeler le fournisseur");
        notesList.performItemClick(null, position, 0);
        editor = (edit_note) Screens.next(list);
        EditText text = editor.findViewById(R.id.editcontenue);
        assertEquals("Appeler le fournisseur", text.getText().toString());
        text.setText("Appeler le fournisseur lundi");
        // Editing replaces the old note in the set instead of adding a second one.
        assertEquals(Set.of(today, "Appeler le fournisseur lundi"), new HashSet<>(prefs.getStringSet("notes", null)));

        // The long-click listener is called directly; confirming the dialog deletes the note at
        // that position.
        notesList.getOnItemLongClickListener().onItemLongClick(notesList, null, notes.notes.indexOf(today), 0);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(Set.of("Appeler le fournisseur lundi"), new HashSet<>(prefs.getStringSet("notes", null)));
        // Both the stored set and the adapter drop to one note.
        assertEquals(1, notesList.getAdapter().getCount());
    }

    @Test
    public void priceListFollowsTheShopCountAndThePromoAndOpensTheOrderForm() {
        Screens.next(Screens.setUp("Commerce"));
        licence screen = Robolectric.buildActivity(licence.class).setup().get();
        Screens.byText(screen, "Payer par transfert").performClick();
        abonnement prices = (abonnement) Screens.next(screen);
        // With one shop, monthly is 1350 and yearly is 9000, shown per month as 9000/12 = 750.
        assertEquals("Licence 1 points de vente", text(prices, R.id.entreprise_nbre));
        assertEquals("1350 FCFA|1350 FCFA par mois|9000 FCFA|750 FCFA par mois", text(prices, R.id.unmois) + "|"
                + text(prices, R.id.unmois2) + "|" + text(prices, R.id.unan) + "|" + text(prices, R.id.unan2));
        // Writing "oui" to the promo node reprices live: 900 monthly, and yearly 8400, that is
        // 8400/12 = 700 per month.
        FirebaseDatabase.getInstance().getReference("promo").setValue("oui");
        Screens.idle();
        assertEquals("900 FCFA|900 FCFA par mois|8400 FCFA|700 FCFA par mois", text(prices, R.id.unmois) + "|"
                + text(prices, R.id.unmois2) + "|" + text(prices, R.id.unan) + "|" + text(prices, R.id.unan2));

        prices.findViewById(R.id.unan).performClick();
        transfert order = (transfert) Screens.next(prices);
        // Picking the yearly tile stores the label with the promo amount and the bare amount for
        // the order form.
        assertEquals("1 AN( 8400 FCFA )", prefs.getString("licence_select", ""));
        assertEquals("8400", prefs.getString("MONTANT", ""));
        Spinner countries = order.findViewById(R.id.designation);
        // The country is chosen by its label's position in the adapter; idling lets the listener
        // fill the payment methods.
        countries.setSelection(((ArrayAdapter) countries.getAdapter()).getPosition("COTE DIVOIRE"));
        Screens.idle();
        Spinner methods = order.findViewById(R.id.mode_paiement);
        // That country lists four methods; the fourth (index 3) is card payment, whose button
        // reads "Continuer".
        assertEquals(4, methods.getCount());
        methods.setSelection(3);
        Screens.idle();
        assertEquals("Carte Visa / Mastercard", methods.getSelectedItem());
        assertEquals("Continuer", ((TextView) order.findViewById(R.id.valider)).getText().toString());
        methods.setSelection(0);
        Screens.idle();
        // The first method switches the button back to sending a request.
        assertEquals("Envoyez ma requête", ((TextView) order.findViewById(R.id.valider)).getText().toString());

        String url = "https://payments.example/pay/index.php?pays=COTE+DIVOIRE&abonnement=1+AN&montant=8400";
        // The payment page is opened with the same extras the order form passes.
        Activity payment = Robolectric.buildActivity(paiement_webview.class, new Intent(Screens.app(), paiement_webview.class)
                .putExtra("url", url).putExtra("titre", "Paiement")).setup().get(); // as transfert.gmail opens it
        assertEquals(url, shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening the payment page leaves the licence in trial.
        assertEquals("Période d'essai", prefs.getString("licence", ""));
    }

    @Test
    public void referralLinkIsSharedAndWithdrawalNeedsTheMinimumOfTheCurrency() {
        LocalServers.start();
        Activity home = Screens.next(Screens.setUp("Commerce"));
        prefs.edit().putString("mobile", "22997000000_simple").putString("authentification", "yes").apply(); // as connexion leaves them
        ((android.view.View) Screens.byText(home, "Affiliation").getParent()).performClick();
        Activity referral = Screens.next(home);
        // Waits until the server's answer shows a zero commission total.
        waitFor(() -> "0 FCFA".equals(text(referral, R.id.total_com)));

        Screens.byText(referral, "Partager l'application").performClick();
        Intent share = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the stored mobile as the referrer parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("&referrer=22997000000_simple"));

        // Each currency's minimum withdrawal, as shown in the toast.
        String[][] minimums = {{"FCFA", "5000"}, {"GNF", "80000"}, {"$", "10"}};
        for (String[] minimum : minimums) {
            defaults.edit().putString("devise", minimum[0]).commit();
            Screens.byText(referral, "Retrait").performClick();
            assertEquals("Retrait minumum   " + minimum[1], ShadowToast.getTextOfLatestToast());
        }
        // No withdrawal below the minimum reaches the server.
        assertTrue(LocalServers.requests("/affiliation/retrait_affiliation.php").isEmpty());
    }

    @Test
    public void helpGuideTutorialsVideosPcVersionAndContacts() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        ((android.view.View) Screens.byText(home, "Guide d'utilisation").getParent()).performClick();
        GuideFragment guide = (GuideFragment) shown((AppCompatActivity) home);
        // This guide item sets tuto_vente_sup to start, closes the guide and highlights the sales
        // tile.
        guide.getView().findViewById(R.id.sup_vente).performClick();
        Screens.idle();
        assertEquals("start", prefs.getString("tuto_vente_sup", ""));
        assertFalse(guide.isAdded());
        assertTrue(contains(home.getWindow().getDecorView(), TapTargetView.class)); // the sales tile is highlighted
        home.findViewById(R.id.tut_vente).performClick();
        Activity sales = Screens.next(home);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        // Opening sales while the flag is "start" shows the delete tutorial.
        assertEquals("Cliquez sur la vente souhaité \npuis cliquez sur le bouton supprimer",
                ((TextView) tutorial.findViewById(R.id.texte)).getText().toString());
        tutorial.findViewById(R.id.compris).performClick();
        assertFalse(tutorial.isShowing());
        // "compris" closes the tutorial and marks it done.
        assertEquals("end", prefs.getString("tuto_vente_sup", ""));

        // The assistant reads the video address from this node.
        FirebaseDatabase.getInstance().getReference("assistance_video/effectuer_vente").setValue("https://www.youtube.com/watch?v=vente2");
        shadowOf(home).clickMenuItem(R.id.assistant);
        Screens.idle();
        shown((AppCompatActivity) home).getDialog().findViewById(R.id.vente).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video opens as an ACTION_VIEW intent on the stored address.
        assertEquals("https://www.youtube.com/watch?v=vente2", video.getDataString());

        ((android.view.View) Screens.byText(home, "Guide d'utilisation").getParent()).performClick();
        ((GuideFragment) shown((AppCompatActivity) home)).getView().findViewById(R.id.instal_pc).performClick();
        Activity pc = Screens.next(home);
        assertEquals(install_pc.class, pc.getClass());
        ViewPager pages = pc.findViewById(R.id.view_pager);
        // The adapter has one page, but a ViewPager only instantiates it after measure and layout.
        assertEquals(1, pages.getAdapter().getCount());
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 1000);
        assertEquals(1, pages.getChildCount()); // slide_pc1, made by the adapter

        shadowOf(home).clickMenuItem(R.id.contacts);
        Activity contact = Screens.next(home);
        // Phone and e-mail are read from the contact screen's views.
        assertEquals("+22900000000|support@vendor.example", text(contact, R.id.contact_phone) + "|" + text(contact, R.id.contact_email));
        Screens.byText(contact, "Écrire sur WhatsApp").performClick();
        // The chat link is built from the phone number without its leading plus.
        assertEquals("https://wa.me/22900000000", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private void expireAsControlAccessDoes() {
        // The same expired markers the licence check writes, with the trial row's end set to
        // yesterday.
        prefs.edit().putString("licence", "Période d'essai terminée").putString("periode_end", "licence_expire").commit();
        db().updateTrialLicence(day(-1));
    }

    private static Dialog activationDialog(licence screen) {
        // This click opens the activation entry dialog as a dialog fragment.
        screen.findViewById(R.id.insertion_code_active).performClick();
        return latestDialog(screen);
    }

    /**
     * Returns the dialog of the last fragment in the support manager that is a DialogFragment with
     * a showing dialog.
     */
    private static Dialog latestDialog(AppCompatActivity activity) {
        Screens.idle();
        DialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) found = (DialogFragment) f;
        }
        return found.getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Presses the AlertDialog's positive button, then idles so its handler's posted work runs.
     */
    private static void confirm(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /**
     * Opens the writable database, so the helper's database field can be queried directly.
     */
    private static ComptableDbHelper db() {
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        return db;
    }

    /**
     * Returns the last added DialogFragment, whether or not its dialog is showing; null if there
     * is none.
     */
    private static DialogFragment shown(AppCompatActivity activity) {
        Screens.idle();
        DialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) found = (DialogFragment) f;
        }
        return found;
    }

    /**
     * Searches the view tree depth first for any view of the given class.
     */
    private static boolean contains(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), type)) return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 600 times at 50 ms (about 30 s), idling the looper each time, then asserts once
     * more.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Screens.idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Reads only the first row, or returns null when there is none; each column is read with
     * getString and joined with '|'.
     */
    private static String row(String sql) {
        try (Cursor c = db().database.rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(c.getString(i));
            return out.toString();
        }
    }

    /**
     * Formats today plus the offset as dd-MM-yyyy using the default locale.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }
}
