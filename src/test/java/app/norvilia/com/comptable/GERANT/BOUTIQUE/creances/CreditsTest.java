/*
 * Tests the customer-credit screens (creances, creances_individuelle) and supplier-credit screens
 * (credit_fournisseur, credit_par_fournisseur) opened from the home cards. Each test checks rows
 * in the shop's suffixed tables, the cash balance (caisse), the profit (benefice) and the totals
 * on screen. The helpers at the end act as the user does: openCard and click follow the screen
 * flow through Screens.next, addCredit fills the add form after choosing a date, and openPayment
 * and delete find a credit's row by its time through creances_individuelle.timeList. Rows are read
 * back with row, which joins a query's first row with '|'.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.creances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_par_fournisseur;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;

/** Customer credits (creances) and supplier credits (credit_fournisseur), opened from gerant_main's cards. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    @Before
    public void freshInstall() {
        // Every test starts from a reset install, with no credits, clients or cash.
        Screens.freshInstall();
    }

    @Test
    public void customerCreditIsAddedOnAPickedDateAndListedPerClient() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        // Opens the customer-credits list; openCard clicks the card that holds this title.
        Activity list = openCard(home, R.id.cl_creance);
        assertEquals(creances.class, list.getClass());

        // Months are zero-based, as CalendarView passes them: month 11, day 5 is stored as
        // "05-12-2026".
        addCredit(list, 2026, 11, 5, R.id.client_nom, "Awa", "10000", "4000");
        // An empty amount paid means nothing is paid now.
        addCredit(list, 2026, 11, 6, R.id.client_nom, "Bio", "3000", "");
        assertEquals("05-12-2026|CREDIT CLIENT|10000|4000", row("SELECT date, produit, coût, versement FROM creances"
                + multi_boutique.entrepriseSuffix + " WHERE clients='Awa'"));
        // Each new name adds one client row: Awa and Bio.
        assertEquals("2", row("SELECT count(*) FROM clientele" + multi_boutique.entrepriseSuffix));
        // Only the amounts paid enter the cash: 4000 from Awa and nothing from Bio.
        assertEquals(4000.0, caisse(), 0);
        // The total is what remains owed, (10000 - 4000) + (3000 - 0) = 9000; the regex drops
        // separators and keeps digits, capitals and spaces.
        assertEquals("9000 FCFA", text(list, R.id.total).replaceAll("[^0-9A-Z ]", ""));

        // The query "aw" leaves only Awa, whose row shows her remaining 6000.
        search(list, "aw");
        ListView clients = list.findViewById(R.id.liste_produits);
        assertEquals(1, clients.getAdapter().getCount());
        assertEquals("6000", ((TextView) item(clients, 0).findViewById(R.id.quantite)).getText().toString());

        Activity credits = click(list, clients, 0);
        assertEquals(creances_individuelle.class, credits.getClass());
        assertEquals("6000 FCFA", text(credits, R.id.total));
    }

    @Test
    public void repaymentsOfTheThreeKindsOfCustomerCredit() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        // The currency label on the totals comes from the "devise" preference.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("devise", "DOLLAR").apply();
        ComptableDbHelper db = db();
        db.insertClient("Awa");
        db.insertProduct("Riz", 2000, 3000, 10, 0, null);
        // The three credits use times 100, 200 and 300, which openPayment uses to find their rows.
        // The 4000 on the Riz credit is the cost of the stock sold, 2 × 2000.
        db.insertCreance("01-12-2026", "100", "Awa", "CREDIT CLIENT", 1, 0, 10000, 4000);
        db.insertCreance("01-12-2026", "200", "Awa", "FACTURE", 1, 0, 5000, 1000);
        db.database.execSQL("INSERT INTO factures" + multi_boutique.entrepriseSuffix
                + "(date, time, paye, total, client_id) VALUES ('01-12-2026', '200', 1000, 5000, '1')");
        db.addEncaissement("01-12-2026", "200", "Riz", 1, 3000, 2000, "1");
        db.addEncaissement("01-12-2026", "200", "Sucre", 1, 2000, 1500, "1");
        db.insertCreance("01-12-2026", "300", "Awa", "Riz", 2, 4000, 6000, 0);
        db.addEncaissement("01-12-2026", "300", "Riz", 2, 0, 4000, "1");

        Activity list = openCard(home, R.id.cl_creance);
        Activity credits = click(list, list.findViewById(R.id.liste_produits), 0);
        // Owed in all: (10000 - 4000) + (5000 - 1000) + (6000 - 0) = 16000.
        assertEquals("16000 DOLLAR", text(credits, R.id.total));

        // CREDIT CLIENT: a part paid and recorded as takings, then more than the rest refused, then the rest
        AlertDialog pay = openPayment(credits, "100");
        ((Switch) pay.findViewById(R.id.switch1)).setChecked(true);
        // With the switch on, the payment is also recorded as takings: versement goes 4000 → 6000,
        // the cash gets 2000, and an encaissement row names the client.
        pay(pay, "2000");
        assertEquals("6000", row("SELECT versement FROM creances" + multi_boutique.entrepriseSuffix + " WHERE time='100'"));
        assertEquals(2000.0, caisse(), 0);
        assertEquals("reglement crédit par Awa|2000", row("SELECT produits, coût FROM encaissement"
                + multi_boutique.entrepriseSuffix + " WHERE time='100'"));
        // 16000 - 2000 = 14000 still owed.
        assertEquals("14000 DOLLAR", text(credits, R.id.total));
        pay = openPayment(credits, "100");
        EditText amount = pay.findViewById(R.id.totalpaye);
        amount.setText("4001");
        // 4001 is more than the 4000 left, so the field clears itself.
        assertEquals("", amount.getText().toString());
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD}) { // typed on the keyboard
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // The keys 1, 5 and the point are typed; the point is not taken.
        assertEquals("15", amount.getText().toString()); // the amount is a whole number: no decimal point
        amount.setText("");
        // An empty amount confirms nothing; versement stays 6000.
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("6000", row("SELECT versement FROM creances" + multi_boutique.entrepriseSuffix + " WHERE time='100'"));
        pay(openPayment(credits, "100"), "4000");
        // Paying the remaining 4000 removes the credit; the cash is 2000 + 4000 = 6000.
        assertNull(row("SELECT * FROM creances" + multi_boutique.entrepriseSuffix + " WHERE time='100'"));
        assertEquals(6000.0, caisse(), 0);

        // FACTURE settled: the invoice is paid and its lines' margins go to the profit
        pay(openPayment(credits, "200"), "4000");
        assertNull(row("SELECT * FROM creances" + multi_boutique.entrepriseSuffix + " WHERE time='200'"));
        assertEquals("5000", row("SELECT paye FROM factures" + multi_boutique.entrepriseSuffix + " WHERE time='200'"));
        // Settling the invoice with its remaining 4000 sets paye to its total of 5000, and the
        // profit gets its lines' margins: (3000 - 2000) + (2000 - 1500) = 1500.
        assertEquals(1500.0, benefice(), 0);

        // product credit settled: the sale's amount is the total paid, the profit gets total - stock cost
        pay(openPayment(credits, "300"), "6000");
        assertNull(row("SELECT * FROM creances" + multi_boutique.entrepriseSuffix));
        assertEquals("6000", row("SELECT coût FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE time='300'"));
        // The profit gets the sale total minus the stock cost, 6000 - 4000 = 2000, so 1500 + 2000
        // = 3500; the cash becomes 6000 + 4000 + 6000 = 16000.
        assertEquals(3500.0, benefice(), 0);
        assertEquals(16000.0, caisse(), 0);
        assertEquals("0 DOLLAR", text(credits, R.id.total));
        // The settled credit leaves one payment-history row under the category "creance".
        assertEquals("1", row("SELECT count(*) FROM historique_versement" + multi_boutique.entrepriseSuffix
                + " WHERE categorie='creance' AND time='300'"));
    }

    @Test
    public void deletingACustomerCreditGivesBackTheCashAndTheStock() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        ComptableDbHelper db = db();
        db.insertClient("Awa");
        db.insertProduct("Riz", 2000, 3000, 10, 0, null);
        db.insertProduct("Sucre", 1000, 1500, 4, 0, null);
        // Starting cash of 20000, so each deletion can be seen in the balance.
        db.updateCaisse(20000);
        db.insertCreance("01-12-2026", "100", "Awa", "CREDIT CLIENT", 1, 0, 10000, 4000);
        db.insertCreance("01-12-2026", "300", "Awa", "Riz", 2, 4000, 6000, 1000);
        db.addEncaissement("01-12-2026", "300", "Riz", 2, 1000, 4000, "1");
        db.insertCreance("01-12-2026", "200", "Awa", "FACTURE", 1, 0, 5000, 500);
        db.database.execSQL("INSERT INTO factures" + multi_boutique.entrepriseSuffix
                + "(date, time, paye, total, client_id) VALUES ('01-12-2026', '200', 500, 5000, '1')");
        db.addEncaissement("01-12-2026", "200", "Sucre", 3, 4500, 3000, "1");
        Activity list = openCard(home, R.id.cl_creance);

        // Deleting the plain credit takes back its 4000 paid: 20000 - 4000 = 16000.
        delete(click(list, list.findViewById(R.id.liste_produits), 0), "100");
        assertNull(row("SELECT * FROM creances" + multi_boutique.entrepriseSuffix + " WHERE time='100'"));
        assertEquals(16000.0, caisse(), 0);

        // Deleting the product credit removes its sale row, returns 2 Riz to stock (10 → 12) and
        // takes back its 1000 paid: 15000.
        delete(click(list, list.findViewById(R.id.liste_produits), 0), "300");
        assertNull(row("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE time='300'"));
        assertEquals("12", row("SELECT quantite_stock FROM produits" + multi_boutique.entrepriseSuffix + " WHERE name='Riz'"));
        assertEquals(15000.0, caisse(), 0);

        // Deleting the invoice credit removes the invoice and its lines, returns 3 Sucre (4 → 7)
        // and takes back 500: 14500, and nothing remains owed.
        delete(click(list, list.findViewById(R.id.liste_produits), 0), "200");
        assertNull(row("SELECT * FROM factures" + multi_boutique.entrepriseSuffix));
        assertNull(row("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix));
        assertEquals("7", row("SELECT quantite_stock FROM produits" + multi_boutique.entrepriseSuffix + " WHERE name='Sucre'"));
        assertEquals(14500.0, caisse(), 0);
        assertEquals("0 FCFA", text(list, R.id.total));
    }

    @Test
    public void supplierCreditIsCreatedPaidAndDeleted() {
        Activity home = Screens.next(Screens.setUp("Commerce"));
        // Starting cash of 20000; creating the credit below leaves it unchanged, as the first
        // payment shows (20000 → 19000).
        db().updateCaisse(20000);
        Activity list = openCard(home, R.id.cl_credit_f);
        assertEquals(credit_fournisseur.class, list.getClass());

        addCredit(list, 2026, 11, 3, R.id.fournisseur_nom, "Sodeco", "8000", "2000");
        assertEquals("03-12-2026|Sodeco", row("SELECT date, fournisseurs FROM fournisseurs" + multi_boutique.entrepriseSuffix));
        assertEquals("03-12-2026|CREDIT FOURNISSEUR|1|8000|2000", row("SELECT date, produit, quantite, coût, versement FROM credit_fournisseur"
                + multi_boutique.entrepriseSuffix + " WHERE fournisseurs='Sodeco'"));
        // 8000 due - 2000 paid = 6000 owed.
        assertEquals("6000 FCFA", text(list, R.id.total).replaceAll("[^0-9A-Z ]", ""));
        // The credit's time also keys the decaissement row written by its payment.
        String time = row("SELECT time FROM credit_fournisseur" + multi_boutique.entrepriseSuffix);

        Activity credits = click(list, list.findViewById(R.id.liste_produits), 0);
        assertEquals(credit_par_fournisseur.class, credits.getClass());
        assertEquals("6000 FCFA", text(credits, R.id.total));
        AlertDialog pay = openSupplierPayment(credits, 0);
        EditText amount = pay.findViewById(R.id.totalpaye);
        amount.setText("6001");
        // 6001 is more than the 6000 owed, so the field clears itself.
        assertEquals("", amount.getText().toString());
        pay(pay, "1000");
        assertEquals("3000", row("SELECT versement FROM credit_fournisseur" + multi_boutique.entrepriseSuffix));
        assertEquals(19000.0, caisse(), 0);
        // The reason names the supplier, the quantity as a double (1.0) and the product label.
        String motif = "Reglement Sodeco (1.0 CREDIT FOURNISSEUR)";
        assertEquals("Achat de marchandises|" + motif + "|1000", row("SELECT categorie, motifs, coût FROM decaissement"
                + multi_boutique.entrepriseSuffix + " WHERE time='" + time + "'"));
        // A payment also writes a decaissement_unique row and a history row with the category
        // "credit_fournisseur".
        assertEquals(motif + "|1000", row("SELECT motifs, coût FROM decaissement_unique" + multi_boutique.entrepriseSuffix));
        assertEquals("credit_fournisseur", row("SELECT categorie FROM historique_versement" + multi_boutique.entrepriseSuffix));
        assertEquals("5000 FCFA", text(credits, R.id.total));
        // Paying the remaining 5000 removes the credit: 19000 - 5000 = 14000.
        pay(openSupplierPayment(credits, 0), "5000");
        assertNull(row("SELECT * FROM credit_fournisseur" + multi_boutique.entrepriseSuffix));
        assertEquals(14000.0, caisse(), 0);

        // a second credit is deleted: what was paid comes back to the cash box
        addCredit(list, 2026, 11, 4, R.id.fournisseur_nom, "Sodeco", "5000", "1500");
        // The first credit is gone, so the new one is the only row, at position 0.
        credits = click(list, list.findViewById(R.id.liste_produits), 0);
        ListView rows = credits.findViewById(R.id.liste_creance);
        rows.performItemClick(item(rows, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        confirm();
        assertNull(row("SELECT * FROM credit_fournisseur" + multi_boutique.entrepriseSuffix));
        // Deleting takes back what was paid at creation: 14000 + 1500 = 15500.
        assertEquals(15500.0, caisse(), 0);
        // Deleting the supplier's last credit closes the detail screen.
        assertTrue(credits.isFinishing());
    }

    @Test
    public void anExpiredLicenceKeepsTheCreditDetailsClosed() {
        Screens.next(Screens.setUp("Commerce"));
        ComptableDbHelper db = db();
        db.insertCreance("01-12-2026", "100", "Awa", "CREDIT CLIENT", 1, 0, 10000, 0);
        db.insertCreditFournisseur("01-12-2026", "101", "Sodeco", "CREDIT FOURNISSEUR", 1, 8000, 0);
        Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE).edit()
                .putString("periode_end", "licence_expire").apply();
        // The home screen is built after the expired licence is stored, so it reads it.
        Activity home = Robolectric.buildActivity(gerant_main.class).setup().get();

        // For both card types, clicking a name opens no screen and shows the unavailable toast.
        for (int card : new int[]{R.id.cl_creance, R.id.cl_credit_f}) {
            Activity list = openCard(home, card);
            ListView names = list.findViewById(R.id.liste_produits);
            names.performItemClick(item(names, 0), 0, 0);
            Screens.idle();
            assertNull(shadowOf(list).getNextStartedActivity());
            assertEquals(Screens.app().getString(R.string.expire_indisponible), ShadowToast.getTextOfLatestToast());
        }
        ((View) Screens.byText(home, "Avances clients").getParent()).performClick();
        Activity advances = Screens.next(home);
        // Adding an advance is refused too: no client row is written.
        advances.findViewById(R.id.navigation_hoe).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.client_nom)).setText("Awa");
        ((TextView) add.findViewById(R.id.montant)).setText("5000");
        add.findViewById(R.id.ajouter).performClick();
        assertNull(row("SELECT * FROM clientele" + multi_boutique.entrepriseSuffix));
        assertEquals(Screens.app().getString(R.string.expire_indisponible), ShadowToast.getTextOfLatestToast());
    }

    // ---- what the tests share

    static ComptableDbHelper db() {
        // Returns the shared helper instance and opens its writable database on every call, so
        // callers can use db.database at once.
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        return db;
    }

    static double caisse() {
        return db().getCaisseBalance();
    }

    static double benefice() {
        return db().getBenefice();
    }

    /** The first row of a query, its columns joined with '|'; null when there is none. */
    static String row(String sql) {
        try (Cursor cursor = db().database.rawQuery(sql, null)) {
            if (!cursor.moveToFirst()) return null;
            StringBuilder out = new StringBuilder();
            // Columns are joined in query order, for example "05-12-2026|CREDIT
            // CLIENT|10000|4000".
            for (int i = 0; i < cursor.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(cursor.getString(i));
            return out.toString();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The click is sent to the parent of the title view, which holds the card's listener; the next
     * started activity is returned.
     */
    static Activity openCard(Activity home, int titleId) {
        ((View) home.findViewById(titleId).getParent()).performClick();
        return Screens.next(home);
    }

    /**
     * Builds a new row view from the adapter; it serves as the clicked view and for reading the
     * row's text.
     */
    static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static Activity click(Activity activity, ListView list, int position) {
        // The clicked row's id is passed as 0.
        list.performItemClick(item(list, position), position, 0);
        return Screens.next(activity);
    }

    /** Picks a day in the calendar dialog the way the user does: the listener the screen set gets the day. */
    static void pickDate(Dialog dialog, int year, int month, int day) {
        CalendarView calendar = dialog.findViewById(R.id.calendarView);
        try {
            // Reads private fields of the platform CalendarView and of its delegate by name, then
            // calls the listener the screen set, as a tap on a day would.
            Object delegate = field(CalendarView.class, "mDelegate").get(calendar);
            CalendarView.OnDateChangeListener listener = (CalendarView.OnDateChangeListener)
                    field(delegate.getClass(), "mOnDateChangeListener").get(delegate);
            listener.onSelectedDayChange(calendar, year, month, day);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks from the given class up through its superclasses and returns the first field
        // declared with that name, made accessible. It throws NoSuchFieldException only when no
        // class in the chain declares it.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void addCredit(Activity list, int year, int month, int day, int nameId, String name, String due, String paid) {
        // The add item first shows the calendar; picking a day opens the form, so the form is read
        // from the latest dialog after pickDate. The month is zero-based.
        shadowOf(list).clickMenuItem(R.id.ajouter_creance);
        pickDate(ShadowDialog.getLatestDialog(), year, month, day);
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(nameId)).setText(name);
        ((TextView) form.findViewById(R.id.net_a_payer)).setText(due);
        ((TextView) form.findViewById(R.id.versement)).setText(paid);
        form.findViewById(R.id.ajouter).performClick();
        Screens.idle();
    }

    static void search(Activity activity, String text) {
        // A new MenuBuilder is filled by the activity's own onCreateOptionsMenu to reach the
        // SearchView it configures; setQuery without submitting relies on the listener for query
        // changes.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.recherche).getActionView()).setQuery(text, false);
    }

    static int position(String time) {
        // The index of the credit with that time in the static list the detail screen fills; -1 if
        // absent.
        return creances_individuelle.timeList.indexOf(time);
    }

    static AlertDialog openPayment(Activity credits, String time) {
        ListView rows = credits.findViewById(R.id.liste_creance);
        int position = position(time);
        // Clicking a row opens an action dialog; its payment button opens the AlertDialog that is
        // returned after idling.
        rows.performItemClick(item(rows, position), position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_versement).performClick();
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static AlertDialog openSupplierPayment(Activity credits, int position) {
        // Supplier rows are chosen by position, since no time list is used for them.
        ListView rows = credits.findViewById(R.id.liste_creance);
        rows.performItemClick(item(rows, position), position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_versement).performClick();
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pay(AlertDialog dialog, String amount) {
        ((EditText) dialog.findViewById(R.id.totalpaye)).setText(amount);
        // Confirms with the positive button, then idles so the database and screen updates are
        // applied before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static void delete(Activity credits, String time) {
        // Finds the row by time, takes the delete action and accepts the confirmation.
        ListView rows = credits.findViewById(R.id.liste_creance);
        int position = position(time);
        rows.performItemClick(item(rows, position), position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        confirm();
    }

    static void confirm() {
        // Idling lets the confirmation dialog appear before its positive button is clicked, and
        // the second idle applies the deletion.
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }
}
