/*
 * Drives the account, backup-centre, first-start restore and online-shop screens through
 * Robolectric, and checks what each one leaves behind: the app's SharedPreferences, its SQLite
 * tables, the requests recorded by LocalServers, and toasts or dialogs. setUp starts LocalServers,
 * resets the install through Screens.freshInstall and opens the preferences file that the screens
 * write, so every test begins empty. Most tests first reach the home screen with
 * Screens.setUp("Commerce") and then build the screen under test directly. Server calls finish off
 * the main thread, so request counts are taken before an action, only the new requests are
 * checked, and waitFor polls until they arrive.
 */
package app.norvilia.com.comptable;

import static org.junit.Assert.assertArrayEquals;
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
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.AUTHENTIFICATION.authentification;
import app.norvilia.com.comptable.AUTHENTIFICATION.connexion;
import app.norvilia.com.comptable.AUTHENTIFICATION.inscription;
import app.norvilia.com.comptable.BACKUP.sdcard.restauration_firstboot;
import app.norvilia.com.comptable.BACKUP.sdcard.sqlite_back_restore;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.ONLINE_BUSINESS.configuration_online;
import app.norvilia.com.comptable.ONLINE_BUSINESS.stats_online;
import servers.LocalServers;

/** The account, the backup centre's refusals and reset, the restore at first start, the online shop on expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountBackupTest {

    /**
     * The package-named private preferences that hold the account keys the screens share (user_id,
     * authentification, email, mobile, lastsave, periode_end, PASS and others); tests read them
     * and preset or clear them.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        LocalServers.start();
        Screens.freshInstall();
        // Opened after freshInstall, so it reads the reset file rather than values left by an
        // earlier test.
        prefs = Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
    }

    @Test
    public void phoneVerifiedThenSignUpAndSignInWriteTheAccount() {
        // Reaching the home screen first sets up the shop and its tables, which the screens below
        // read.
        Screens.next(Screens.setUp("Commerce"));
        // gerant_main's backup reminder opens the verification with section "save_restore"
        Activity verification = Robolectric.buildActivity(authentification.class,
                new Intent(Screens.app(), authentification.class).putExtra("section", "save_restore")).setup().get();
        // The full number is the country code shown on screen followed by the typed local number;
        // the same string keys the sent code and reappears in "mobile" with a "_simple" suffix.
        String phone = ((TextView) verification.findViewById(R.id.country_code)).getText() + "97000000";
        Screens.type(verification, R.id.registr_phone, "97000000");
        Screens.byText(verification, "Envoyer le code").performClick();
        Screens.idle();
        // Types whatever code was last sent to that full number, so the verification accepts it.
        Screens.type(verification, R.id.code, PhoneAuthProvider.getLastSentCode(phone));
        Screens.byText(verification, "Valider").performClick();

        // A valid code moves on to the sign-up screen.
        Activity signUp = Screens.next(verification);
        assertEquals(inscription.class, signUp.getClass());
        Screens.type(signUp, R.id.registr_email, "awa@mail.example");
        Screens.type(signUp, R.id.registr_phone, "97000000");
        signUp.findViewById(R.id.registr_btn).performClick();
        Screens.idle();
        String uid = prefs.getString("user_id", "");
        // A non-empty id shows that sign-up stored the account; the same id is expected after
        // sign-in.
        assertTrue(uid.length() > 0);
        assertEquals("yes", prefs.getString("authentification", ""));
        assertEquals("awa@mail.example", prefs.getString("email", ""));
        // The stored mobile is the full number plus "_simple", for example the country code +
        // "97000000" + "_simple".
        assertEquals(phone + "_simple", prefs.getString("mobile", ""));

        // sign in again from the sign-up screen's link: a wrong phone (= password) is refused, the right one accepted
        prefs.edit().clear().apply();
        // The preferences were cleared just before this click, so every key checked after sign-in
        // must have been written by connexion itself.
        signUp.findViewById(R.id.seconnecter).performClick();
        Activity signIn = Screens.next(signUp);
        assertEquals(connexion.class, signIn.getClass());
        Screens.type(signIn, R.id.conn_email, "awa@mail.example");
        // The phone number serves as the password; one digit off must be refused.
        Screens.type(signIn, R.id.registr_phone, "97000001");
        signIn.findViewById(R.id.connexion_btn).performClick();
        Screens.idle();
        assertEquals("Authentification échouée", ShadowToast.getTextOfLatestToast());
        // A refused sign-in writes nothing, so the flag stays empty.
        assertEquals("", prefs.getString("authentification", ""));
        Screens.type(signIn, R.id.registr_phone, "97000000");
        signIn.findViewById(R.id.connexion_btn).performClick();
        Screens.idle();
        // Sign-in with the right phone restores the same user id that sign-up created.
        assertEquals(uid, prefs.getString("user_id", ""));
        assertEquals("yes", prefs.getString("authentification", ""));
        assertEquals(phone + "_simple", prefs.getString("mobile", ""));

        // the readers of the account: the backup centre's reference and the online shop's number
        Activity backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();
        // The reference shown is a fixed prefix followed by the stored user id.
        assertEquals("REF : 00008678" + uid, ((TextView) backups.findViewById(R.id.reference)).getText().toString());
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        db.insertProduct("Savon", 300, 500, 12, 0, null); // the shop needs a product
        Activity shop = Robolectric.buildActivity(configuration_online.class).setup().get();
        Screens.byText(shop, "Statistiques en ligne").performClick();
        // The statistics dialog's number field is prefilled from the stored mobile.
        assertEquals(phone + "_simple", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numero)).getText().toString());
    }

    @Test
    public void fullResetNeedsTheCodeThenEmptiesTheShop() {
        Screens.next(Screens.setUp("Commerce"));
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        db.insertProduct("Savon", 300, 500, 12, 0, null);
        // Sets the finances rows; after the reset they are expected to remain as 2 rows that sum
        // to zero.
        db.resetFinances(20000, 5000);
        Activity backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();

        Screens.byText(backups, "Supprimer la sauvegarde").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.code_sup)).setText("1234");
        // A wrong code is refused with a toast naming the expected code, and the product stays.
        confirm.findViewById(R.id.suppression).performClick();
        assertEquals("Veuillez saisir le code 2135 pour supprimer", ShadowToast.getTextOfLatestToast());
        // Table names carry the selected shop's suffix, so the counts read the current shop's
        // tables.
        assertEquals(1, count("SELECT COUNT(*) FROM produits" + multi_boutique.entrepriseSuffix));

        ((EditText) confirm.findViewById(R.id.code_sup)).setText("2135");
        confirm.findViewById(R.id.suppression).performClick();
        // The right code empties the shop and closes the backup centre.
        assertTrue(backups.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM produits" + multi_boutique.entrepriseSuffix));
        // The reset keeps both finances rows but zeroes their amounts, so the sum below is 0.
        assertEquals(2, count("SELECT COUNT(*) FROM finances" + multi_boutique.entrepriseSuffix));
        assertEquals(0, count("SELECT SUM(montant) FROM finances" + multi_boutique.entrepriseSuffix));
    }

    @Test
    public void restoreAtFirstStartGoesToTheAccountOrTheBackupCentre() {
        // Without the account flag, the restore button sends the user to connexion with section
        // "boot_restore".
        Activity firstboot = Robolectric.buildActivity(firstboot.class).setup().get(); // as utilisateur_info opens it
        Screens.byText(firstboot, "Restaurer une sauvegarde").performClick();
        Intent login = shadowOf(firstboot).getNextStartedActivity();
        assertEquals(connexion.class.getName(), login.getComponent().getClassName());
        assertEquals("boot_restore", login.getStringExtra("section"));

        prefs.edit().putString("authentification", "yes").apply(); // as connexion leaves it
        // A new instance is built so the screen reads the flag again.
        firstboot = Robolectric.buildActivity(firstboot.class).setup().get();
        Screens.byText(firstboot, "Restaurer une sauvegarde").performClick();
        // Once authentification is "yes", the same button opens the backup centre directly.
        assertEquals(sqlite_back_restore.class.getName(), shadowOf(firstboot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLicencePurgesTheOnlineStockAndRefusesBackupAndSync() {
        Screens.next(Screens.setUp("Commerce"));
        prefs.edit().putString("mobile", "22997000000_simple").putString("authentification", "yes")
                .putString("periode_end", "licence_expire").apply(); // as control_access leaves an expired licence
        gerant_main.defaultPrefs.edit().putString("ref_entreprise", "REF19").apply(); // as configuration_online leaves a shop
        // Requests recorded before this point are skipped, so the check only sees the purge caused
        // by the home screen below.
        int purges = LocalServers.requests("/online_entreprise/delete_online_stock.php").size();
        // Building the home screen alone, with an expired licence and a stored ref_entreprise,
        // sends the stock purge.
        Robolectric.buildActivity(gerant_main.class).setup();
        waitFor(() -> LocalServers.requests("/online_entreprise/delete_online_stock.php").size() > purges);
        // The purge names the shop by the ref_entreprise saved in gerant_main's default
        // preferences.
        assertEquals("REF19", LocalServers.requests("/online_entreprise/delete_online_stock.php").get(purges).get("ref_entreprise"));

        int saves = LocalServers.requests("/insert_sauvegarde_log.php").size();
        Activity backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();
        Screens.byText(backups, "Sauvegarder").performClick();
        // The backup is refused at once with a toast, and after idling no backup log is sent and
        // lastsave stays empty.
        assertEquals("Aucune sauvegarde disponible", ShadowToast.getTextOfLatestToast());
        Screens.idle();
        assertEquals(saves, LocalServers.requests("/insert_sauvegarde_log.php").size());
        assertEquals("", prefs.getString("lastsave", ""));

        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        // With a product present, the sync would have something to send, so the empty request
        // count below shows the refusal.
        db.insertProduct("Savon", 300, 500, 12, 0, null);
        int sent = LocalServers.requests("/online_entreprise/add_online_stock.php").size();
        Activity stats = Robolectric.buildActivity(stats_online.class).setup().get();
        Screens.byText(stats, "Synchroniser").performClick();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sync is refused with an AlertDialog titled for the expired licence, and no stock
        // request follows.
        assertEquals("Licence expirée", shadowOf(refusal).getTitle().toString());
        Screens.idle();
        assertEquals(sent, LocalServers.requests("/online_entreprise/add_online_stock.php").size());
    }

    @Test
    public void syncSendsThePricedProductsWithTheirImagesAndEditSendsTheShop() {
        Screens.next(Screens.setUp("Commerce"));
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        // Ensures the boutiques table has a row; the later query reads the row with id 1.
        if (db.countBoutiques() == 0) db.insertBoutique("Boutique Awa", "Commerce");
        multi_boutique.selectedEntreprise = "Boutique Awa"; // as multi_boutique leaves the chosen shop
        db.insertProduct("Savon", 300, 500, 12, 0, new byte[] {1, 2, 3});
        // A selling price of 0 keeps "Sel" out of the upload and triggers the toast asking for
        // selling prices.
        db.insertProduct("Sel", 100, 0, 5, 0, null); // no selling price: not sent
        gerant_main.defaultPrefs.edit().putString("ref_entreprise", "REF19").apply(); // as configuration_online leaves a shop
        int purges = LocalServers.requests("/online_entreprise/delete_online_stock.php").size();
        int sent = LocalServers.requests("/online_entreprise/add_online_stock.php").size();

        Activity stats = Robolectric.buildActivity(stats_online.class).setup().get();
        Screens.byText(stats, "Synchroniser").performClick();
        // Sync sends both a purge of the online stock and the additions, so both counts are
        // awaited before checking.
        waitFor(() -> LocalServers.requests("/online_entreprise/add_online_stock.php").size() > sent
                && LocalServers.requests("/online_entreprise/delete_online_stock.php").size() > purges);
        List<Map<String, String>> items = LocalServers.requests("/online_entreprise/add_online_stock.php");
        // Exactly one new item is sent: Savon, the only product with a selling price.
        assertEquals(sent + 1, items.size());
        Map<String, String> item = items.get(sent);
        // The image value is trimmed before comparing, so surrounding whitespace in the sent field
        // does not matter.
        assertEquals("Savon|12|500|AQID|REF19", item.get("designation") + "|" + item.get("quantite") + "|" + item.get("prix_vente")
                + "|" + item.get("image").trim() + "|" + item.get("ref_entreprise"));
        assertTrue(ShadowToast.showedToast("Veuillez insérer les prix de ventes de vos produits dans la section stock"));
        db.openReadableDatabase();
        // After the sync, the shop's prix_vente column holds the app's non-negotiable price
        // string.
        try (Cursor c = db.database.rawQuery("SELECT prix_vente FROM boutiques WHERE id=1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(stats.getString(R.string.fixes_non_n_gociable), c.getString(0));
        }

        int edits = LocalServers.requests("/online_entreprise/edit_online_store.php").size();
        // The edit menu item opens the shop form; its button sends the typed name and number
        // together with the stored ref_entreprise.
        shadowOf(stats).clickMenuItem(R.id.edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.entreprise)).setText("Awa Shop");
        ((EditText) edit.findViewById(R.id.numero)).setText("22996000000");
        edit.findViewById(R.id.create_online_business).performClick();
        waitFor(() -> LocalServers.requests("/online_entreprise/edit_online_store.php").size() > edits);
        Map<String, String> shop = LocalServers.requests("/online_entreprise/edit_online_store.php").get(edits);
        assertEquals("Awa Shop|22996000000|REF19", shop.get("entreprise") + "|" + shop.get("numero") + "|" + shop.get("ref_entreprise"));
    }

    @Test
    public void leavingTheSalesAfterASaleBacksUpTheDatabase() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        // The backup after a sale is sent under the stored mobile and needs the account flag.
        prefs.edit().putString("mobile", "22997000000_simple").putString("authentification", "yes").apply(); // as connexion leaves them
        home.findViewById(R.id.tut_vente).performClick();
        Activity sales = Screens.next(home);
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);
        // The new-sale button shows a SaleDialogFragment; the loop below takes its dialog from the
        // fragment manager.
        sales.findViewById(R.id.nouveau_vente).performClick();
        Screens.idle();
        Dialog sale = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) sales).getSupportFragmentManager().getFragments()) {
            if (f instanceof app.credit.dialog.SaleDialogFragment) sale = ((app.credit.dialog.SaleDialogFragment) f).getDialog();
        }
        ((EditText) sale.findViewById(R.id.recherche)).setText("Riz");
        ((EditText) sale.findViewById(R.id.quantite)).setText("2");
        ((AlertDialog) sale).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // A completed sale sets gerant_main's static dialogShown flag; leaving the sales screen is
        // expected to clear it.
        assertTrue(gerant_main.dialogShown);
        int saves = LocalServers.requests("/insert_sauvegarde_log.php").size();

        // The Up item closes the sales screen, which sends a backup log under the mobile, writes
        // lastsave and clears the flag.
        shadowOf(sales).clickMenuItem(android.R.id.home);
        waitFor(() -> LocalServers.requests("/insert_sauvegarde_log.php").size() > saves && !prefs.getString("lastsave", "").isEmpty());
        assertEquals("22997000000_simple", LocalServers.requests("/insert_sauvegarde_log.php").get(saves).get("user_id"));
        assertTrue(!gerant_main.dialogShown);
    }

    @Test
    public void directRestoreTakesOnlyTheCodeOfTheLoginItNames() {
        // With no snapshot of the codes, every direct-restore code is refused.
        gerant_main.restaurationSnapshot = null; // at the first start the home screen has not read the codes
        Activity backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();
        // The restaure menu item opens the direct-restore form (login, backup name, code).
        shadowOf(backups).clickMenuItem(R.id.restaure);
        Dialog direct = ShadowDialog.getLatestDialog();
        ((EditText) direct.findViewById(R.id.identifiant)).setText("22996000000_simple");
        ((EditText) direct.findViewById(R.id.sauvegarde)).setText("1700000000000");
        ((EditText) direct.findViewById(R.id.pass_sauvegarde)).setText("22222");
        direct.findViewById(R.id.ajouter).performClick();
        assertEquals("incorrect", ShadowToast.getTextOfLatestToast());

        Screens.next(Screens.setUp("Commerce")); // gerant_main reads restauration_direct
        // The codes are written per login after the home screen is up; idle lets the values reach
        // it before the next attempt.
        FirebaseDatabase.getInstance().getReference("restauration_direct/22997000000_simple").setValue("11111");
        FirebaseDatabase.getInstance().getReference("restauration_direct/22996000000_simple").setValue("22222");
        Screens.idle();
        backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();
        shadowOf(backups).clickMenuItem(R.id.restaure);
        direct = ShadowDialog.getLatestDialog();
        ((EditText) direct.findViewById(R.id.identifiant)).setText("22996000000_simple");
        ((EditText) direct.findViewById(R.id.sauvegarde)).setText("1700000000000");
        ((EditText) direct.findViewById(R.id.pass_sauvegarde)).setText("11111"); // the code of another login
        direct.findViewById(R.id.ajouter).performClick();
        assertEquals("incorrect", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the form open for another try.
        assertTrue(direct.isShowing());

        ((EditText) direct.findViewById(R.id.pass_sauvegarde)).setText("22222");
        direct.findViewById(R.id.ajouter).performClick();
        assertTrue(!direct.isShowing()); // the restore starts; no backup of that name is on the server
        // The download fails in the background, so the test waits for its toast.
        waitFor(() -> "sauvegarde non accessible".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void legacyFtpRestoresCopyTheBackupOverTheDatabase() throws Exception {
        Screens.next(Screens.setUp("Commerce")); // gerant_main reads app_ftp
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        db.insertProduct("Savon", 300, 500, 12, 0, null);
        // The current database file is copied into the FTP root under a folder and a name made of
        // country, number and password, so only PASS "1234" matches it.
        File database = Screens.app().getDatabasePath("comptable.db");
        byte[] backup = Files.readAllBytes(database.toPath());
        File saved = new File(LocalServers.ftpRoot(), "comptable perso/BENIN 97000000 1234.db");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), backup);
        // This product is added after the copy, so the live file differs from the backup and the
        // byte comparisons show which file is in place.
        db.insertProduct("Sel", 100, 150, 5, 0, null); // after the backup
        byte[] current = Files.readAllBytes(database.toPath());
        // the old account keys these screens read (nothing in the repo writes them any more)
        prefs.edit().putString("PAYS", "BENIN").putString("NUMERO", "97000000").putString("PASS", "0000").putBoolean("first", false).apply();

        Activity legacy = Robolectric.buildActivity(restauration_firstboot.class).setup().get();
        Screens.byText(legacy, "Importer").performClick(); // wrong password: nothing found, the database is kept
        assertEquals("Aucune base de données trouvée", ShadowToast.getTextOfLatestToast());
        // The refused import leaves the newer database untouched.
        assertArrayEquals(current, Files.readAllBytes(database.toPath()));

        prefs.edit().putString("PASS", "1234").apply();
        legacy = Robolectric.buildActivity(restauration_firstboot.class).setup().get();
        Screens.byText(legacy, "Importer").performClick();
        assertEquals("Restauration effectuée", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(backup, Files.readAllBytes(database.toPath()));
        // A successful import overwrites the database with the backup and then opens the home
        // screen.
        assertEquals(gerant_main.class.getName(), shadowOf(legacy).getNextStartedActivity().getComponent().getClassName());

        // Puts the newer database back and removes "init", so the backup centre's own import can
        // be seen setting it.
        Files.write(database.toPath(), current);
        prefs.edit().remove("init").putString("PASS", "0000").apply();
        Activity backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();
        Screens.byText(backups, "Restaurer").performClick(); // nothing found: the database is kept
        assertArrayEquals(current, Files.readAllBytes(database.toPath()));

        prefs.edit().putString("PASS", "1234").apply();
        backups = Robolectric.buildActivity(sqlite_back_restore.class).setup().get();
        Screens.byText(backups, "Restaurer").performClick(); // the backup centre's import of the same file
        assertEquals("Restauration effectuée", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(backup, Files.readAllBytes(database.toPath()));
        // The backup centre's successful import marks the install as initialised.
        assertEquals("initialisé", prefs.getString("init", ""));
    }

    /**
     * Returns the first column of the first row as a long; the query must yield a row, because the
     * moveToFirst result is not checked.
     */
    private static long count(String sql) {
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openReadableDatabase();
        try (Cursor c = db.database.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Polls up to 600 times with 50 ms sleeps, about 30 s in all, and drains the main looper after
     * each sleep so results posted by background work are applied. An interrupt becomes an
     * AssertionError, and a condition still false after the last try fails with "timed out".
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
