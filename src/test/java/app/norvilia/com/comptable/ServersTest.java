/*
 * Each test drives one server call through the app's own screens after a new user's setup. It
 * waits with waitFor while the main looper idles, then checks two things: what LocalServers
 * recorded (requests by path, FTP files, shops) and what the app kept in prefs, its database or
 * its views. setUp resets static state and fetches the preferences before each test. last and
 * waitFor are the helpers every test leans on.
 */
package app.norvilia.com.comptable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.BACKUP.sdcard.sqlite_back_restore;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.LICENCE.transfert;
import app.norvilia.com.comptable.ONLINE_BUSINESS.configuration_online;
import app.norvilia.com.comptable.ONLINE_BUSINESS.stats_online;
import servers.LocalServers;

/** The app's server calls, through its own screens, against the local stand-ins (stubs/servers). */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    /**
     * The app's own preferences file, named after the package; tests read it to see what the
     * screens stored and write to it to stand in for screens they skip.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        LocalServers.start();
        Screens.freshInstall();
        // Fetched after freshInstall, from the application of the current test.
        prefs = Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
    }

    @Test
    public void licenceCheckAsksTheTimeServerAndTheTrialGoesOn() {
        // Counted before the setup, so the wait below is met only by a request this test made.
        int asked = LocalServers.requests("/hour/get_hour.php").size();
        Activity check = Screens.setUp("Commerce");
        // The screen after the trial notice must be control_access, the licence check that asks
        // the time server.
        assertEquals(control_access.class, check.getClass());
        // Kept before the time server answers, so the check below shows the answer left the trial
        // end as it was.
        String trialEnd = prefs.getString("periode_end", "");

        waitFor(() -> LocalServers.requests("/hour/get_hour.php").size() > asked);
        Screens.idle();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), last("/hour/get_hour.php").get("answer"));
        assertEquals(trialEnd, prefs.getString("periode_end", ""));
        assertNotEquals("Période d'essai terminée", prefs.getString("licence", ""));
    }

    @Test
    public void backupUploadedByFtpIsListedAndRestored() throws Exception {
        Screens.next(Screens.setUp("Commerce")); // gerant_main reads app_ftp
        prefs.edit().putString("mobile", "22997000000_simple").putString("authentification", "yes").apply(); // as connexion leaves them
        // The backup screen is built directly rather than reached through the menus.
        Activity backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();

        Screens.byText(backups, "Sauvegarder").performClick();
        // A non-empty lastsave is the sign that the upload and its log call have ended.
        waitFor(() -> !prefs.getString("lastsave", "").isEmpty());
        Map<String, String> record = last("/insert_sauvegarde_log.php");
        assertEquals("22997000000_simple", record.get("user_id"));
        File uploaded = new File(LocalServers.ftpRoot(), "ledger-service.example/database_mobile/" + record.get("date_time") + "_22997000000_simple.db");
        // Equal lengths show that the whole database file was sent.
        assertEquals(Screens.app().getDatabasePath("comptable.db").length(), uploaded.length());

        Screens.byText(backups, "Liste des sauvegardes").performClick();
        // Waits until the latest dialog is the one that holds the backup list, since another
        // dialog may still be the latest before then.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.save_list) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.save_list);
        int latest = list.getCount() - 1; // this user's backups, oldest first
        // The entry's label is the logged date_time, read as milliseconds and formatted as
        // weekday, date and time; this ties the last entry to this backup.
        assertEquals(new SimpleDateFormat("EEEE ,  dd-MM-yyyy HH:mm").format(new Date(Long.parseLong(record.get("date_time")))), list.getItemAtPosition(latest));

        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        // This row makes the local database differ from the uploaded one, so the byte comparison
        // below shows that the restore replaced the file.
        db.insertProduct("Savon", 300, 500, 12, 0, null); // after the backup
        // Clicking the entry opens a confirmation, and its positive button starts the restore.
        list.performItemClick(null, latest, latest);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sqlite_back_restore restore = (sqlite_back_restore) backups;
        // status is set when the restore ends; restoreSucceeded is read only after the looper has
        // run what it posted.
        waitFor(() -> !restore.status.isEmpty());
        Screens.idle();
        assertTrue(restore.restoreSucceeded);
        assertArrayEquals(Files.readAllBytes(uploaded.toPath()), Files.readAllBytes(Screens.app().getDatabasePath("comptable.db").toPath()));
        assertEquals("initialisé", prefs.getString("init", ""));
    }

    @Test
    public void onlineShopIsCreatedWithItsStock() {
        Screens.next(Screens.setUp("Commerce"));
        prefs.edit().putString("mobile", "22997000000_simple").putString("authentification", "yes").apply();
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        // A product in stock before the shop exists, so the shop's stock has one item to check.
        db.insertProduct("Savon", 300, 500, 12, 0, null);

        Activity config = Robolectric.buildActivity(configuration_online.class).setup().get();
        Screens.byText(config, "Statistiques en ligne").performClick();
        // The latest dialog is the creation form that the click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.entreprise)).setText("Boutique Awa");
        ((EditText) dialog.findViewById(R.id.numero)).setText("22997000000");
        dialog.findViewById(R.id.create_online_business).performClick();

        // ref_entreprise reads "non_create" until a shop reference has been stored.
        waitFor(() -> !gerant_main.defaultPrefs.getString("ref_entreprise", "non_create").equals("non_create"));
        String ref = gerant_main.defaultPrefs.getString("ref_entreprise", "");
        // Creating the shop starts stats_online from the configuration screen.
        Activity stats = Screens.next(config);
        assertEquals(stats_online.class, stats.getClass());
        // The stock is posted after the shop is created, so the wait covers both the shop and a
        // non-empty stock.
        waitFor(() -> LocalServers.shop(ref) != null && !((Map<?, ?>) LocalServers.shop(ref).get("stock")).isEmpty());
        Map<String, Object> shop = LocalServers.shop(ref);
        assertEquals("Boutique Awa", shop.get("entreprise"));
        assertEquals("22997000000", shop.get("numero"));
        assertEquals(db.getLicenceEnd(), shop.get("expiration"));
        // Only one product was inserted, so the first stock entry must be it; its sale price
        // arrives as a string.
        Map<?, ?> item = (Map<?, ?>) ((Map<?, ?>) shop.get("stock")).values().iterator().next();
        assertEquals("Savon", item.get("designation"));
        assertEquals("500", item.get("prix_vente"));
        waitFor(() -> "0".equals(((TextView) stats.findViewById(R.id.textView29)).getText().toString()));
        waitFor(() -> "Succès".equals(ShadowToast.getTextOfLatestToast())); // the sync task ends within this test
    }

    @Test
    public void licenceOrderIsRecordedAndGrantsNothing() {
        Screens.next(Screens.setUp("Commerce"));
        // Kept before the order, to show afterwards that the order changed neither value.
        String licence = prefs.getString("licence", ""), trialEnd = prefs.getString("periode_end", "");
        int orders = LocalServers.requests("/licence/submit_licence_request.php").size();
        // The plan and amount reach the screen as extras, as they would from the plan screen.
        Activity order = Robolectric.buildActivity(transfert.class, new Intent(Screens.app(), transfert.class)
                .putExtra("plan", "ILLIMITE").putExtra("montant", "50000")).setup().get(); // as abonnement.illimite opens it
        Screens.type(order, R.id.ville, "Cotonou");
        Screens.type(order, R.id.entreprise, "Boutique Awa");
        Screens.type(order, R.id.nom, "Koffi");
        Screens.type(order, R.id.prenom, "Awa");
        Screens.type(order, R.id.email, "awa@mail.example");
        Screens.type(order, R.id.contact, "22997000000");
        order.findViewById(R.id.valider).performClick();

        waitFor(() -> LocalServers.requests("/licence/submit_licence_request.php").size() > orders);
        Map<String, String> request = last("/licence/submit_licence_request.php");
        // The full name joins nom and prenom with one space.
        assertEquals("Koffi Awa", request.get("nom_complet"));
        assertEquals("ILLIMITE", request.get("plan"));
        waitFor(() -> LocalServers.requests("/cdrc/comptable_pc/mail.php").stream().anyMatch(m -> m.get("message").contains("PLAN : ILLIMITE")));
        // After the order, the screen opens a payment page whose url names the country in its
        // query.
        Intent payment = shadowOf(order).getNextStartedActivity();
        assertTrue(payment.getStringExtra("url").startsWith("https://payments.example/pay/index.php?pays="));
        // The order grants nothing: the licence, the trial end in prefs and the licence end in the
        // database stay as they were.
        assertEquals(licence, prefs.getString("licence", ""));
        assertEquals(trialEnd, prefs.getString("periode_end", ""));
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openReadableDatabase();
        assertEquals(trialEnd, db.getLicenceEnd());
    }

    @Test
    public void referredUserShowsOnTheReferrersAffiliationScreen() {
        Activity check = Screens.setUp("Commerce");
        prefs.edit().putString("parrain", "22996000000_simple").apply(); // what welcome keeps from the Play install referrer
        Screens.next(check); // gerant_main sends the user's data, with PARRAIN
        // Waits for a user-data request carrying both the referrer and this user's name.
        waitFor(() -> LocalServers.requests("/mobile_version1/update_user_data_version_mobile_1.php").stream()
                .anyMatch(r -> "22996000000_simple".equals(r.get("PARRAIN")) && "Koffi".equals(r.get("nom"))));

        prefs.edit().putString("mobile", "22996000000_simple").apply(); // the referrer's account, played by this install
        Activity affiliation = Robolectric.buildActivity(app.norvilia.com.comptable.AFFILIATION.affiliation.class).setup().get();
        // The referrer sees one client and no commission, since nothing has been paid.
        waitFor(() -> "1 Clients".equals(((TextView) affiliation.findViewById(R.id.nbre_client)).getText().toString())
                && "0 FCFA".equals(((TextView) affiliation.findViewById(R.id.total_com)).getText().toString()));
        ListView clients = affiliation.findViewById(R.id.liste_produits);
        // Each list entry is the client's full name, six underscores and the trial end.
        assertEquals("Koffi Awa______" + prefs.getString("periode_end", ""), clients.getItemAtPosition(0));
    }

    /**
     * Returns the parameters of the most recent request to the path, and fails with the path named
     * when there is none.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> requests = LocalServers.requests(path);
        assertTrue("nothing sent to " + path, !requests.isEmpty());
        return requests.get(requests.size() - 1);
    }

    /**
     * Polls up to 600 times, 50 ms apart, or about 30 seconds; it idles the main looper between
     * checks so that work posted by background threads runs. The last check fails the test if the
     * condition still does not hold.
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
}
