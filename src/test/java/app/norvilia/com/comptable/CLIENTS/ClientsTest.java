/*
 * Covers the client, client-detail, supplier and advance screens, each opened by clicking a card
 * on gerant_main after a fresh Commerce setup. Each test writes rows through ComptableDbHelper,
 * opens a screen and drives its list-item dialogs. It then checks what the lists show and what the
 * tables and cash balance hold. The static helpers at the bottom build list rows, open the choice
 * dialogs, fill the amount forms and read single SQL rows as "|"-joined strings.
 */
package app.norvilia.com.comptable.CLIENTS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.FOURNISSEURS.liste_fournisseurs;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;

/** Clients, client detail, suppliers, advances and remainders, opened from gerant_main's cards. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Before
    public void freshInstall() {
        // A fresh install runs before every test, so no tables or preferences carry over between
        // tests.
        Screens.freshInstall();
    }

    @Test
    public void sameNameClientsAreMergedOnOpenThenRenamedAndDeleted() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        ComptableDbHelper db = db();
        db.insertClient("Awa");
        // The trailing space makes a second client whose name differs only by whitespace; opening
        // the list merges it into "Awa".
        db.insertClient("Awa ");
        db.insertClient("Bio");
        // The sale is recorded against the second "Awa " id; after the merge it has to point to
        // the kept "Awa" id.
        db.addEncaissement("01-12-2026", "100", "Riz", 1, 3000, 2000, db.getClientIdByName("Awa "));
        String awa = db.getClientIdByName("Awa");

        Activity list = openCard(home, "Clients");
        assertEquals(liste_clients.class, list.getClass());
        // Three inserted clients show as two names, proving the merge happened when the list
        // opened.
        assertEquals(List.of("Awa", "Bio"), names(list.findViewById(R.id.liste_produits)));
        assertEquals(awa, row("SELECT client_id FROM encaissement" + multi_boutique.entrepriseSuffix));

        AlertDialog edit = edit(list, 0);
        ((EditText) edit.findViewById(R.id.nom_prod)).setText("Awa Koffi");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Renaming keeps the client's id: the new name is found under the id "Awa" had before.
        assertEquals(awa, row("SELECT id FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE nom='Awa Koffi'"));
        assertEquals(List.of("Awa Koffi", "Bio"), names(list.findViewById(R.id.liste_produits)));

        // In the edit dialog, the negative button deletes the client instead of saving.
        edit(list, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertNull(row("SELECT * FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE nom='Bio'"));
        assertEquals(List.of("Awa Koffi"), names(list.findViewById(R.id.liste_produits)));
    }

    @Test
    public void clientDetailShowsTheirSalesTotalsAndFavouriteProduct() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        ComptableDbHelper db = db();
        db.insertClient("Awa");
        db.insertProduct("Riz", 2000, 3000, 10, 0, null);
        db.insertProduct("Sucre", 500, 1000, 10, 0, null);
        String awa = db.getClientIdByName("Awa");
        // Awa's two sales: 2 Riz for 6000 and 3 Sucre for 3000. The third sale belongs to client
        // "99" and must not be counted.
        db.addEncaissement("01-12-2026", "1764590400000", "Riz", 2, 6000, 4000, awa);
        db.addEncaissement("02-12-2026", "1764676800000", "Sucre", 3, 3000, 1500, awa);
        db.addEncaissement("02-12-2026", "1764676900000", "Sucre", 1, 1000, 500, "99");

        Activity list = openCard(home, "Clients");
        ListView names = list.findViewById(R.id.liste_produits);
        names.performItemClick(item(names, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_details).performClick();
        Activity detail = Screens.next(list);
        assertEquals(details_client.class, detail.getClass());
        assertEquals("Awa", detail.getIntent().getStringExtra("client"));

        ListView sales = detail.findViewById(R.id.liste_produits);
        assertEquals(2, sales.getAdapter().getCount());
        // Quantity 2 + 3 = 5, and total 6000 + 3000 = 9000; the stranger's sale is excluded.
        assertEquals("5", text(detail, R.id.qu_total));
        assertEquals("9000 FCFA", text(detail, R.id.total).replaceAll("[^0-9A-Z ]", ""));
        // Sucre is the favourite because its 3 units beat Riz's 2; its quantity is shown as a
        // double.
        assertEquals("Sucre", text(detail, R.id.article_favoris));
        assertEquals("3.0", text(detail, R.id.qu_total_x));

        View sale = item(sales, 0);
        sales.performItemClick(sale, 0, 0);
        Screens.idle();
        // Tapping a sale opens a platform AlertDialog, not the AppCompat one used elsewhere.
        assertEquals(android.app.AlertDialog.class, ShadowDialog.getLatestDialog().getClass());
    }

    @Test
    public void supplierRemaindersAddSuppliersThatTheSuppliersListShowsOnce() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        ComptableDbHelper db = db();
        db.insertFournisseur("01-12-2026", "1", "Agrimex");
        // Two supplier rows whose names differ only by a trailing space; the supplier list shows
        // the name once.
        db.insertFournisseur("01-12-2026", "2", "Agrimex ");
        Activity screen = openCard(home, "Reliquats fournisseurs");
        screen.findViewById(R.id.navigation_hoe).performClick();
        assertEquals("Reliquat Fournisseur", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        add("Sodeco", "3000");
        screen.findViewById(R.id.navigation_hoe).performClick();
        // Two remainders for the same supplier add up in one row: 3000 + 1000 = 4000.
        add("Sodeco", "1000");
        assertEquals("4000", row("SELECT reliquat FROM fournisseurs" + multi_boutique.entrepriseSuffix + " WHERE fournisseurs='Sodeco'"));
        assertEquals("fournisseurs_reliquat", row("SELECT DISTINCT categorie FROM historique_versement" + multi_boutique.entrepriseSuffix));
        // Supplier remainders raise the cash balance by the same 4000.
        assertEquals(4000.0, db().getCaisseBalance(), 0);
        screen.finish();

        Activity list = openCard(home, "Fournisseurs");
        assertEquals(liste_fournisseurs.class, list.getClass());
        assertEquals(List.of("Agrimex", "Sodeco"), names(list.findViewById(R.id.liste_produits)));
    }

    @Test
    public void clientAdvancesAreAddedWithdrawnDeletedAndKeptInTheHistory() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        Activity screen = openCard(home, "Avances clients");
        assertEquals(avance_reliquat.class, screen.getClass());

        // a new name, then more for the same name from its row
        screen.findViewById(R.id.navigation_hoe).performClick();
        add("Awa", "5000");
        ListView balances = screen.findViewById(R.id.liste);
        choose(balances, 0, R.id.ajouter);
        // A null name leaves the name the row's dialog already shows, so 2000 is added to Awa:
        // 5000 + 2000 = 7000.
        add(null, "2000");
        assertEquals("7000", row("SELECT avance FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE nom='Awa'"));
        assertEquals(7000.0, db().getCaisseBalance(), 0);
        // Non-digit characters are stripped so only the figure and currency are compared, whatever
        // the number format.
        assertEquals("7000 FCFA", text(screen, R.id.total).replaceAll("[^0-9A-Z ]", ""));

        // a withdrawal takes from the cash box; more than the balance is brought back to 0
        choose(balances, 0, R.id.retirer);
        withdraw("3000");
        assertEquals("4000", row("SELECT avance FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE nom='Awa'"));
        assertEquals(4000.0, db().getCaisseBalance(), 0);
        choose(balances, 0, R.id.retirer);
        // Asking for 4001 against a 4000 balance leaves both the advance and the cash at 4000, as
        // the next assertions check.
        withdraw("4001");
        assertEquals("4000", row("SELECT avance FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE nom='Awa'"));
        assertEquals(4000.0, db().getCaisseBalance(), 0);

        // a second name, deleted: its balance goes to 0 and leaves the list and the cash box
        screen.findViewById(R.id.navigation_hoe).performClick();
        add("Bio", "1500");
        assertEquals(2, balances.getAdapter().getCount());
        // Deleting Bio sets its advance to 0 and removes its 1500 from the cash box, which stays
        // at 4000.
        choose(balances, 1, R.id.supprimer);
        assertEquals("0", row("SELECT avance FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE nom='Bio'"));
        assertEquals(4000.0, db().getCaisseBalance(), 0);
        assertEquals(1, balances.getAdapter().getCount());

        // the history tab lists every operation of this section
        ((BottomNavigationView) screen.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        Screens.idle();
        List<String> history = names(screen.findViewById(R.id.liste));
        // Six history entries in all; the third, at index 2, is Awa's 3000 withdrawal.
        assertEquals(6, history.size());
        assertEquals("Awa \nRetrait de :  3000\nTotal avance : 4000", history.get(2));
    }

    // ---- what the tests share

    static ComptableDbHelper db() {
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        return db;
    }

    /**
     * Returns the first row's columns joined by "|", or null when the query finds no row; tests
     * use null to prove a deletion.
     */
    static String row(String sql) {
        try (Cursor cursor = db().database.rawQuery(sql, null)) {
            if (!cursor.moveToFirst()) return null;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(cursor.getString(i));
            return out.toString();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The card's title is a child view; the click goes to its parent, which holds the listener.
     */
    static Activity openCard(Activity home, String title) {
        ((View) Screens.byText(home, title).getParent()).performClick();
        return Screens.next(home);
    }

    /**
     * Builds the row view fresh from the adapter, with no convert view, so it works even before
     * the list has been laid out.
     */
    static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads each row's name from "nom_produit", or from "nom" when the row layout has no such
     * view, so one helper serves several lists.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = item(list, i).findViewById(R.id.nom_produit);
            names.add((name != null ? name : (TextView) item(list, i).findViewById(R.id.nom)).getText().toString());
        }
        return names;
    }

    /**
     * Taps the row, then the choice dialog's delete/edit button, and returns the dialog that
     * opens; its positive button renames and its negative button deletes.
     */
    static AlertDialog edit(Activity list, int position) {
        ListView names = list.findViewById(R.id.liste_produits);
        names.performItemClick(item(names, position), position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps a balance row and then the chosen operation button (add, withdraw or delete) in the
     * dialog that opens.
     */
    static void choose(ListView balances, int position, int operation) {
        balances.performItemClick(item(balances, position), position, 0);
        ShadowDialog.getLatestDialog().findViewById(operation).performClick();
        Screens.idle();
    }

    static void add(String name, String amount) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) ((TextView) dialog.findViewById(R.id.client_nom)).setText(name);
        ((TextView) dialog.findViewById(R.id.montant)).setText(amount);
        dialog.findViewById(R.id.ajouter).performClick();
        Screens.idle();
    }

    /**
     * The withdrawal dialog uses the same "ajouter" button id as the add dialog; only the amount
     * is typed.
     */
    static void withdraw(String amount) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.montant)).setText(amount);
        dialog.findViewById(R.id.ajouter).performClick();
        Screens.idle();
    }
}
