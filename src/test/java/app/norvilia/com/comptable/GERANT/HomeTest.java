/*
 * Tests the home screen and the shop screens. It checks that every card, menu and drawer item
 * starts the expected screen, that each business type shows its own dashboard and that the bottom
 * navigation swaps fragments. It also covers the start-up checks against the Firebase database and
 * the local test servers, and the creation, selection and initialisation of shops under the
 * licence limits. Most checks read the intents a screen starts through nextScreen, which idles the
 * main looper and consumes one queued intent per call. freshInstall resets the app and fetches the
 * two preference stores the tests read and write.
 */
package app.norvilia.com.comptable.GERANT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.AUTHENTIFICATION.connexion;
import app.norvilia.com.comptable.ASSISTANT.install_pc;
import app.norvilia.com.comptable.CLIENTS.avance_reliquat;
import app.norvilia.com.comptable.CLIENTS.liste_clients;
import app.norvilia.com.comptable.CONTACTS.contacts;
import app.norvilia.com.comptable.FOURNISSEURS.liste_fournisseurs;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.bilan;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.creances.creances;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.sm_stocks;
import app.norvilia.com.comptable.LICENCE.licence;
import app.norvilia.com.comptable.NOTES.notes;
import app.norvilia.com.comptable.ONLINE_BUSINESS.configuration_online;
import app.norvilia.com.comptable.PREFERENCE.preference;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;
import app.norvilia.com.comptable.control_access;
import app.norvilia.com.comptable.initialisation_stock_caisse;
import app.norvilia.com.comptable.welcome;
import servers.LocalServers;

/** The home screen (gerant_main) and the shops (multi_boutique, initialisation_stock_caisse). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * prefs is the app's named preferences file and settings the default one; both are fetched
     * again after each reset.
     */
    private SharedPreferences prefs, settings;

    @Before
    public void freshInstall() {
        Screens.freshInstall();
        prefs = Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        settings = PreferenceManager.getDefaultSharedPreferences(Screens.app());
    }

    @Test
    public void everyCardMenuItemAndDrawerItemOpensItsScreen() {
        // Screens.setUp returns the screen that leads to home, and next follows it.
        gerant_main home = (gerant_main) Screens.next(Screens.setUp("Commerce"));
        // A LinkedHashMap keeps the cards in insertion order, so they are clicked in the order
        // written.
        Map<String, Class<?>> cards = new LinkedHashMap<>();
        cards.put("VENTES", ventes.class);
        cards.put("STOCK", sm_stocks.class);
        cards.put("DEPENSE SUR BENEFICE", depense_benef.class);
        cards.put("DECAISSEMENT", decaissement.class);
        cards.put("BILAN", bilan.class);
        cards.put("CAISSE", caisse.class);
        cards.put("Crédit Client", creances.class);
        cards.put("Credit Fournisseur", credit_fournisseur.class);
        cards.put("Crédit bancaire", Banque.class);
        cards.put("Clients", liste_clients.class);
        cards.put("Fournisseurs", liste_fournisseurs.class);
        cards.put("Avances clients", avance_reliquat.class);
        cards.put("Affiliation", connexion.class);
        cards.put("Boutique en ligne", configuration_online.class);
        // Each click is checked by the class of the intent it starts, with the card title as the
        // failure message.
        for (Map.Entry<String, Class<?>> card : cards.entrySet()) {
            card(home, card.getKey()).performClick();
            assertEquals(card.getKey(), card.getValue().getName(), nextScreen(home).getComponent().getClassName());
        }
        // This card opens a screen chosen by its extras, so the extras are checked instead of a
        // class.
        card(home, "Avances fournisseurs").performClick();
        Intent advances = nextScreen(home);
        assertEquals("fournisseurs", advances.getStringExtra("section"));
        assertEquals("avance", advances.getStringExtra("categorie"));

        // a secured section asks its password first
        settings.edit().putBoolean("secure_stock", true).commit();
        // With secure_stock on, the STOCK card starts nothing and shows a fragment tagged with the
        // password string instead.
        card(home, "STOCK").performClick();
        Screens.idle();
        assertNull(nextScreen(home));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.mot_de_passe)));

        // items and screens are parallel arrays: each menu id must start the screen at the same
        // index.
        int[] items = {R.id.licence, R.id.notes, R.id.version_pc, R.id.contacts};
        Class<?>[] screens = {licence.class, notes.class, install_pc.class, contacts.class};
        NavigationView drawer = home.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            // Each item is tried twice, from the options menu and from the navigation drawer, and
            // both must start the same screen.
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), nextScreen(home).getComponent().getClassName());
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextScreen(home).getComponent().getClassName());
        }
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(preference.class.getName(), nextScreen(home).getComponent().getClassName());
        // Opening the settings also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachBusinessTypeHasItsDashboard() {
        // Set up once; each round below only changes type_entreprise and restarts from welcome.
        Screens.setUp("Commerce");
        String[][] dashboards = {{"Prestation de service", "RECETTES", null},
                {"Restauration", "Menu du restaurant", "RESTAURATION.MENU"},
                {"Elevage (Production animal)", "Production animale", "PRODUCTION.animal"},
                {"Culture (Production végétal)", "Production végétale", "PRODUCTION.vegetal"},
                {"Transport", "Transport", "TRANSPORT.transport"}};
        for (String[] dashboard : dashboards) {
            settings.edit().putString("type_entreprise", dashboard[0]).commit();
            // Draining empties the started-activity queue so that intents from earlier starts are
            // not picked up in this round.
            drain();
            gerant_main home = (gerant_main) Screens.next(Screens.next(Robolectric.buildActivity(welcome.class).setup().get()));
            assertNotNull(dashboard[0], Screens.byText(home, dashboard[1]));
            // Prestation de service is checked only for its card title; no target screen is
            // asserted for it.
            if (dashboard[2] == null) continue;
            card(home, dashboard[1]).performClick();
            // The expected class name is the package prefix plus the path given in the table.
            assertEquals("app.norvilia.com.comptable.GERANT." + dashboard[2], nextScreen(home).getComponent().getClassName());
        }
    }

    @Test
    public void bottomNavigationShowsTheClientAndSupplierFragments() {
        gerant_main home = (gerant_main) Screens.next(Screens.setUp("Commerce"));
        BottomNavigationView bottom = home.findViewById(R.id.nav_vieww);
        // Each selection is followed by idling so that the fragment transaction is done before
        // content reads it.
        bottom.setSelectedItemId(R.id.navigation_clientele);
        Screens.idle();
        assertEquals("ClientFragment", content(home));
        bottom.setSelectedItemId(R.id.navigation_fournisseur);
        Screens.idle();
        assertEquals("FournisseurFragment", content(home));
        bottom.setSelectedItemId(R.id.navigation_aide);
        Screens.idle();
        assertEquals("TutorialFragment", content(home));
    }

    @Test
    public void homeChecksForUpdatesAndTheBlacklistAndUploadsTheUserData() {
        LocalServers.start();
        Activity check = Screens.setUp("Commerce");
        prefs.edit().putString("user_id", "u42").commit();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // A version one above the app's own makes the update prompt appear, and the user u42 is
        // put on the blacklist.
        long newer = gerant_main.versionCode + 1;
        root.child("MAJ/version").setValue(newer);
        root.child("Black_list/k1").setValue("u42");

        gerant_main home = (gerant_main) Screens.next(check);
        Dialog update = latestSaying("Nouvelle mise à jour disponible");
        assertNotNull(update);
        ((AlertDialog) update).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // Declining the update stores the offered version and sets the dowload node under the
        // app's version code to 1.
        assertEquals(String.valueOf(newer), prefs.getString("maj_version", ""));
        assertEquals(1L, ((Number) value(root.child("MAJ/user_" + gerant_main.versionCode + "/dowload"))).longValue());

        // These checks finish asynchronously, so waitFor polls until the licence is marked expired
        // and the blacklist entry is rewritten with _lock.
        waitFor(() -> prefs.getString("periode_end", "").equals("licence_expire"));
        assertEquals("u42_lock", value(root.child("Black_list/k1")));
        waitFor(() -> !LocalServers.requests("/mobile_version1/update_user_data_version_mobile_1.php").isEmpty());
        List<Map<String, String>> uploads = LocalServers.requests("/mobile_version1/update_user_data_version_mobile_1.php");
        // The last upload received is the one checked.
        Map<String, String> upload = uploads.get(uploads.size() - 1);
        assertEquals("u42", upload.get("user_id"));
        assertEquals("Boutique Awa", upload.get("entreprise"));
        assertEquals("Commerce", upload.get("categorie_entreprise"));
    }

    @Test
    public void aSecondShopIsCreatedWithinTheTrialLimitSelectedAndOffered() {
        gerant_main home = (gerant_main) Screens.next(Screens.setUp("Commerce"));
        shadowOf(home).clickMenuItem(R.id.boutiques);
        multi_boutique shops = (multi_boutique) Screens.next(home);
        ComptableDbHelper db = db();
        // A fresh install has one shop and a trial licence, whose entreprise_max row reads essai.
        assertEquals(1, db.countBoutiques());
        assertEquals("essai", licenceRow(db, "entreprise_max"));

        // The creation form takes a name and a business type chosen from the designation spinner.
        Screens.byText(shops, "Nouvelle boutique").performClick();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.pv_name)).setText("Annexe");
        select(create.findViewById(R.id.designation), "Restauration");
        create.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, db.countBoutiques());
        // The new shop's tables carry the suffix _2, and its finances table already holds two
        // rows.
        assertEquals(2, count(db, "SELECT * FROM finances_2"));

        // a third one is past the trial's limit of two
        Screens.byText(shops, "Nouvelle boutique").performClick();
        Screens.idle();
        // Past the trial limit, a refusal dialog is shown instead of the form, and no shop is
        // added.
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(R.id.tex2);
        assertEquals("Point de vente maximal atteint en période d'essai", refusal.getText().toString());
        assertEquals(2, db.countBoutiques());

        // Selecting the shop stores its suffix and name in the default preferences, then goes
        // through the access check to its own home.
        item(shops, "Annexe").performClick();
        assertEquals("_2", settings.getString("entreprise_select", ""));
        assertEquals("Annexe", settings.getString("entreprise", ""));
        Activity check = Screens.next(shops);
        assertEquals(control_access.class, check.getClass());
        assertEquals("Restauration", settings.getString("type_entreprise", ""));
        gerant_main annexe = (gerant_main) Screens.next(check);
        // tableName is empty for the restaurant dashboard.
        assertEquals("", gerant_main.tableName); // the restaurant dashboard
        assertNotNull(Screens.byText(annexe, "Menu du restaurant"));

        // with several shops the next start asks which one
        drain();
        assertEquals(multi_boutique.class, Screens.next(Robolectric.buildActivity(welcome.class).setup().get()).getClass());
    }

    @Test
    public void aPointOfSaleCodeIsRefused() {
        Activity check = Screens.setUp("Commerce");
        // as a paid monthly licence leaves it (the test sets it): two points of sale, the second is the limit
        prefs.edit().putString("licence", Screens.app().getString(R.string.mensuelle)).commit();
        gerant_main home = (gerant_main) Screens.next(check);
        shadowOf(home).clickMenuItem(R.id.boutiques);
        multi_boutique shops = (multi_boutique) Screens.next(home);
        ComptableDbHelper db = db();
        // With the monthly licence, the limit row holds 2; the second shop created below reaches
        // it.
        assertEquals("2", licenceRow(db, "entreprise_max"));
        Screens.byText(shops, "Nouvelle boutique").performClick();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.pv_name)).setText("Annexe");
        create.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screens.idle();

        Screens.byText(shops, "Nouvelle boutique").performClick();
        // Past the limit, the dialog offers to buy more points of sale and states the current
        // count.
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Licence actuelle : 2 points de vente", ((TextView) buy.findViewById(R.id.entreprise_nbre)).getText().toString());
        ((EditText) buy.findViewById(R.id.code)).setText("5abcde");
        // The code is sent with the negative button. The limit stays at 2, and the screen's
        // enabled flag is false afterwards.
        buy.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals("2", licenceRow(db, "entreprise_max"));
        assertEquals(false, shops.enabled); // the stand-in holds no point-of-sale code
    }

    @Test
    public void aShopNotYetInitialisedGetsItsOpeningCashAndProducts() {
        gerant_main home = (gerant_main) Screens.next(Screens.setUp("Commerce"));
        shadowOf(home).clickMenuItem(R.id.boutiques);
        multi_boutique shops = (multi_boutique) Screens.next(home);
        // insertBoutique adds the row without running the set-up, and reloadPvList refreshes the
        // list so that the row can be clicked.
        shops.database.insertBoutique("Dépôt", "Commerce"); // a shop whose set-up is not done yet
        shops.reloadPvList();
        item(shops, "Dépôt").performClick();
        initialisation_stock_caisse init = (initialisation_stock_caisse) Screens.next(shops);
        // Opening the shop switched the table suffix to the new shop's _2.
        assertEquals("_2", multi_boutique.entrepriseSuffix);
        assertNotNull(init.tooltip); // the first time, a tooltip points at the add-products button

        // The add-products button opens the supermarket products screen by default, and the
        // boutique one once prix_mode holds the negotiable-price string.
        init.findViewById(R.id.ajout).performClick();
        assertEquals("app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits",
                nextScreen(init).getComponent().getClassName());
        settings.edit().putString("prix_mode", Screens.app().getString(R.string.prixdeventenegociable)).commit();
        init.findViewById(R.id.ajout).performClick();
        assertEquals("app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits",
                nextScreen(init).getComponent().getClassName());
        // A second instance of the screen shows no tooltip.
        initialisation_stock_caisse again = Robolectric.buildActivity(initialisation_stock_caisse.class).setup().get();
        assertNull(again.tooltip); // shown once only

        Screens.type(again, R.id.caisse, "50000");
        // Starting with 50 000 in cash returns to home, stores the amount as the caisse row of
        // finances_2 and marks the shop as initialised.
        Screens.byText(again, "Commencer").performClick();
        assertEquals(gerant_main.class, Screens.next(again).getClass());
        ComptableDbHelper db = db();
        try (Cursor cash = db.database.rawQuery("SELECT montant FROM finances_2 WHERE intitule='caisse'", null)) {
            assertTrue(cash.moveToFirst());
            assertEquals(50000, cash.getLong(0));
        }
        assertEquals(1, count(db, "SELECT * FROM boutiques WHERE name='Dépôt' AND initialise='initialisé'"));
    }

    // ---- helpers of this class

    private static View card(Activity home, String title) {
        // The card's click listener sits on the title's parent view, so the parent is returned to
        // be clicked.
        return (View) Screens.byText(home, title).getParent();
    }

    private static Intent nextScreen(Activity activity) {
        // Idling first lets the click's posted work start its activity. Each call consumes one
        // queued intent and returns null when none is left.
        Screens.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void drain() {
        // Idles, then keeps taking started intents off the application's queue until it is empty.
        Screens.idle();
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The list row of this shop (rows are laid out first). */
    private static View item(multi_boutique shops, String name) {
        RecyclerView list = shops.findViewById(R.id.list_pv);
        // Scrolling to the shop's index and laying out in a 1080 by 1920 area makes the
        // RecyclerView create that row; the children are then searched for the name.
        list.scrollToPosition(shops.pvNames.indexOf(name));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.byText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        // No laid-out row shows the name.
        throw new AssertionError("no shop " + name);
    }

    private static void select(Spinner spinner, String entry) {
        // Every matching entry is selected in turn, so with duplicates the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(entry)) spinner.setSelection(i);
        }
    }

    private static String content(AppCompatActivity home) {
        // Returns the simple class name of the fragment shown in the content area.
        return home.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName();
    }

    private static ComptableDbHelper db() {
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        // The helper is opened writable on every call, before the raw queries run on it.
        db.openWritableDatabase();
        return db;
    }

    private static String licenceRow(ComptableDbHelper db, String name) {
        // Returns the fin column of the licence row with that name, or null when there is none.
        try (Cursor row = db.database.rawQuery("SELECT fin FROM licence WHERE licence=?", new String[]{name})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    private static int count(ComptableDbHelper db, String sql) {
        try (Cursor rows = db.database.rawQuery(sql, null)) {
            // Returns the number of rows the query gives back, whatever its columns.
            return rows.getCount();
        }
    }

    private static Object value(DatabaseReference node) {
        // Reads the node once and returns its value from the task's result.
        return node.get().getResult().getValue();
    }

    private static Dialog latestSaying(String part) {
        Screens.idle();
        // Scans every dialog shown so far and returns the first whose message contains the text,
        // or null if none does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().contains(part)) return d;
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Polls every 50 ms for up to 15 seconds, idling the main looper each time so that posted
        // callbacks run. Past the deadline the assertion fails, and an interrupt becomes an
        // AssertionError.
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
