/*
 * Robolectric tests that drive the manager home screen (gerant_main) into the cash box, expenses,
 * expense-category and profit-expense screens, then check both the figures shown and the rows and
 * balances written to the database. Each test starts from Screens.freshInstall. It calls home() to
 * pick a business type and currency, launch welcome, reach gerant_main and cache the database
 * helper in db. The private helpers press buttons, pick spinner items, read the latest dialog and
 * count rows with raw SQL. Each click is followed by Screens.idle before the next dialog or value
 * is read.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.categorie_depense;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;
import app.norvilia.com.comptable.welcome;

/** Cash box, expenses, expense categories and expenses on profit, from gerant_main's cards. */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

    /**
     * Set only by home(), so every test must call home() before touching db.
     */
    private ComptableDbHelper db;

    /**
     * Runs before every test so no test sees data left by another.
     */
    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void cashBoxShowsTheAmountsInTheShopCurrencyAndTakesFunds() {
        // Naira puts the symbol in front ("₦ 0"), while the FCFA tests below expect the currency
        // name after the amount.
        Activity home = home("Commerce", "NAIRA");
        Activity box = open(home, R.id.cl_caisse);
        assertEquals(caisse.class, box.getClass());
        assertEquals("₦ 0", text(box, R.id.caisse));
        assertEquals("₦ 0", text(box, R.id.benef));
        assertEquals("₦ 0", text(box, R.id.capital));

        // With switch1 on, the 25000 raises both the cash and the capital, and it also writes a
        // history row and a takings row.
        Screens.byText(box, "Ajouter des fonds").performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.description)).setText("Apport du gérant");
        ((EditText) add.findViewById(R.id.rajout)).setText("25000");
        ((Switch) add.findViewById(R.id.switch1)).setChecked(true);
        click(add, AlertDialog.BUTTON_POSITIVE);

        // The 0 is the delta for comparing the double balance.
        assertEquals(25000, db.getCaisseBalance(), 0);
        assertEquals("₦ " + money(25000), text(box, R.id.caisse));
        assertEquals("₦ " + money(25000), text(box, R.id.capital));
        assertEquals(1, count("historique_versement", "categorie='caisse'"));
        // recorded as takings under its own description, not under the amount
        assertEquals(1, count("encaissement", "produits='Apport du gérant' AND coût=25000 AND coutachat=25000"));
    }

    @Test
    public void menuRecalculatesTheCashBoxAndResetsItToZero() {
        Activity home = home("Commerce", "FCFA");
        String day = today();
        // Takings of 10000 with a purchase cost of 6000 give a margin of 4000; the capital expense
        // is 3000 and the profit expense is 1000.
        db.addEncaissement(day, "1", "Riz", 2, 10000, 6000, "");
        db.insertDecaissementUnique(day, "2", "Stock", 3000);
        db.insertDepenseSurBenefice(day, "3", "Repas", 1000);
        Activity box = open(home, R.id.cl_caisse);

        // Menu item caiss recomputes from the rows: cash 10000 - 3000 - 1000 = 6000, profit 4000 -
        // 1000 = 3000.
        shadowOf(box).clickMenuItem(R.id.caiss);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // caisse = takings - capital expenses - profit expenses; profit = margins - profit expenses
        assertEquals(6000, db.getCaisseBalance(), 0);
        assertEquals(3000, db.getBenefice(), 0);
        assertEquals(money(6000) + " FCFA", text(box, R.id.caisse));
        assertEquals(money(3000) + " FCFA", text(box, R.id.benef));

        // Menu item caisse resets the box; cancelling first shows the 6000 is kept, and confirming
        // zeroes cash and profit.
        shadowOf(box).clickMenuItem(R.id.caisse);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(6000, db.getCaisseBalance(), 0);
        shadowOf(box).clickMenuItem(R.id.caisse);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        // Zero is formatted without grouping, so capital shows "0 FCFA".
        assertEquals("0 FCFA", text(box, R.id.capital));
    }

    @Test
    public void expensesOnCapitalAndOnProfitFromTheExpensesAndCashBoxScreens() {
        Activity home = home("Commerce", "FCFA");
        // Starts with 50000 in cash and 8000 of profit, so each expense's effect can be read from
        // the difference.
        db.resetFinances(50000, 8000);
        Activity expenses = open(home, R.id.cl_decaissement);
        assertEquals(decaissement.class, expenses.getClass());

        // No cashbox is chosen, so the spinner's default applies: the merchandise purchase goes to
        // decaissement_unique and cuts only the cash, 50000 - 20000 = 30000.
        expense(expenses, "Nouvelle dépense", "Achat de marchandises", null, "Sacs de riz", "20000");
        assertEquals(1, count("decaissement", "categorie='Achat de marchandises' AND motifs='Sacs de riz' AND coût=20000 AND date='" + today() + "'"));
        assertEquals(1, count("decaissement_unique", "motifs='Sacs de riz' AND coût=20000"));
        assertEquals(30000, db.getCaisseBalance(), 0);
        assertEquals(8000, db.getBenefice(), 0);
        assertEquals(1, ((ListView) expenses.findViewById(R.id.liste_produits)).getAdapter().getCount());
        assertEquals("20000 FCFA", text(expenses, R.id.total));

        Activity box = open(home, R.id.cl_caisse);
        // Charged to BÉNÉFICE from the cash box screen, the 5000 goes to depense_sur_benefice
        // instead of decaissement_unique and lowers both cash (25000) and profit (3000).
        expense(box, "Dépense sur capital", "Loyer", "BÉNÉFICE", "Loyer de mai", "5000");
        assertEquals(1, count("decaissement", "categorie='Loyer' AND coût=5000"));
        assertEquals(1, count("depense_sur_benefice", "motifs='Loyer de mai' AND coût=5000"));
        assertEquals(0, count("decaissement_unique", "motifs='Loyer de mai'"));
        assertEquals(25000, db.getCaisseBalance(), 0);
        assertEquals(3000, db.getBenefice(), 0);
        assertEquals(money(25000) + " FCFA", text(box, R.id.caisse));
        assertEquals(money(3000) + " FCFA", text(box, R.id.benef));
    }

    @Test
    public void deletingAnExpenseGivesItBackAndLeavesTheSameExpenseEnteredAgain() throws Exception {
        Activity home = home("Commerce", "FCFA");
        // Two taxis on profit at 1000 each and sugar on capital at 2000 give cash 10000 - 4000 =
        // 6000 and profit 5000 - 2000 = 3000.
        db.resetFinances(10000, 5000);
        Activity expenses = open(home, R.id.cl_decaissement);
        expense(expenses, "Nouvelle dépense", "Transport", "BÉNÉFICE", "Taxi", "1000");
        // The pause gives the two identical Taxi entries different times; the distinct-time check
        // below relies on that.
        Thread.sleep(5);
        expense(expenses, "Nouvelle dépense", "Transport", "BÉNÉFICE", "Taxi", "1000");
        expense(expenses, "Nouvelle dépense", "Achat de marchandises", "CAPITAL", "Sucre", "2000");
        assertEquals(6000, db.getCaisseBalance(), 0);
        assertEquals(3000, db.getBenefice(), 0);
        assertEquals(3, count("decaissement", "date='" + today() + "'"));
        assertEquals("each expense has its own key", 3, distinct("decaissement", "time"));

        ListView list = expenses.findViewById(R.id.liste_produits);
        // Deleting one Taxi returns 1000 to both cash (7000) and profit (4000); the other Taxi row
        // stays in both tables.
        deleteRow(list, 0);
        assertEquals(1, count("decaissement", "motifs='Taxi'"));
        assertEquals(1, count("depense_sur_benefice", "motifs='Taxi'"));
        assertEquals(7000, db.getCaisseBalance(), 0);
        assertEquals(4000, db.getBenefice(), 0);
        // a purchase gives the cash back but not the profit
        deleteRow(list, 1);
        assertEquals(0, count("decaissement", "motifs='Sucre'"));
        assertEquals(0, count("decaissement_unique", "motifs='Sucre'"));
        // After the first deletion the sugar purchase sits at row 1; removing it returns only the
        // cash, 7000 + 2000 = 9000.
        assertEquals(9000, db.getCaisseBalance(), 0);
        assertEquals(4000, db.getBenefice(), 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1000 FCFA", text(expenses, R.id.total));
    }

    @Test
    public void aVehicleExpenseIsWrittenOnTheVehicleFollowUp() {
        Activity home = home("Transport", "FCFA");
        // The vehicle shows up as the expense category "Camion : AB-123", and its follow-up rows
        // use the plate as animal_id.
        db.insertEngin("Camion", "AB-123", "S1", null);
        db.resetFinances(10000, 0);
        Activity expenses = open(home, R.id.cl_decaissement);
        expense(expenses, "Nouvelle dépense", "Camion : AB-123", null, "Vidange", "3000");
        assertEquals(1, count("decaissement", "categorie='Camion : AB-123' AND coût=3000"));
        assertEquals(1, count("fiche_de_suivi", "animal_id='AB-123' AND categorie='depense' AND designation='Vidange' AND cout=3000"));
        // 10000 - 3000 = 7000 left in the cash.
        assertEquals(7000, db.getCaisseBalance(), 0);
    }

    @Test
    public void aLivestockExpenseIsWrittenOnTheProductionFollowUpAndOtherExpensesOnNone() {
        Activity home = home("Elevage (Production animal)", "FCFA");
        // In a livestock business the product Poulets becomes an expense category; its follow-up
        // rows use the product id as animal_id.
        db.insertProduct("Poulets", 1000, 2500, 40, 0, null);
        db.resetFinances(10000, 0);
        Activity expenses = open(home, R.id.cl_decaissement);
        expense(expenses, "Nouvelle dépense", "Poulets", null, "Vaccins", "1500");
        expense(expenses, "Nouvelle dépense", "Autres depenses", null, "Seau", "500");
        String id = db.getProductByName("Poulets").get("id");
        assertEquals(1, count("fiche_de_suivi", "animal_id='" + id + "' AND designation='Vaccins' AND cout=1500"));
        // The where clause "1" counts every row, so the "Autres depenses" expense adds no
        // follow-up row.
        assertEquals(1, count("fiche_de_suivi", "1"));
        assertEquals(2, count("decaissement", "1"));
        // 10000 - 1500 - 500 = 8000.
        assertEquals(8000, db.getCaisseBalance(), 0);
    }

    @Test
    public void expenseCategoriesAreAddedAndDeletedButMerchandisePurchasesStay() {
        Activity home = home("Commerce", "FCFA");
        Activity expenses = open(home, R.id.cl_decaissement);
        Screens.byText(expenses, "Catégories de dépenses").performClick();
        Activity categories = Screens.next(expenses);
        assertEquals(categorie_depense.class, categories.getClass());

        // This button opens a plain Dialog, not an AlertDialog, so it is read as Dialog and
        // confirmed with its own ajouter button.
        categories.findViewById(R.id.button12).performClick();
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.designation)).setText("Gardiennage");
        add.findViewById(R.id.ajouter).performClick();
        assertTrue(db.getCategorieDepenses().contains("Gardiennage"));
        // The static category list on gerant_main is updated too, alongside the database.
        assertTrue(gerant_main.expenseCategories.contains("Gardiennage"));

        ListView list = categories.findViewById(R.id.liste_cat);
        // The row index comes from the database list, which assumes the screen lists categories in
        // the same order.
        clickRow(list, db.getCategorieDepenses().indexOf("Gardiennage"));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(!db.getCategorieDepenses().contains("Gardiennage"));
        assertEquals(list.getAdapter().getCount(), db.getCategorieDepenses().size());

        // The latest dialog is kept so the test can show that no new dialog opens for the
        // merchandise category.
        Dialog before = ShadowDialog.getLatestDialog();
        clickRow(list, db.getCategorieDepenses().indexOf("Achat de marchandises"));
        assertEquals("no delete offered", before, ShadowDialog.getLatestDialog());
        assertTrue(db.getCategorieDepenses().contains("Achat de marchandises"));
    }

    @Test
    public void expensesOnProfitAreAddedListedByDateAndDeleted() {
        Activity home = home("Commerce", "FCFA");
        db.resetFinances(10000, 4000);
        // Dated 01-01-2020, so today's list leaves it out until the calendar picks that day.
        db.insertDepenseSurBenefice("01-01-2020", "1", "Ancienne dépense", 700);
        Activity profitExpenses = open(home, R.id.cl_depense_benef);
        assertEquals(depense_benef.class, profitExpenses.getClass());

        Screens.byText(profitExpenses, "Nouvelle dépense").performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.motif)).setText("Cadeau client");
        ((EditText) add.findViewById(R.id.cout)).setText("1500");
        click(add, AlertDialog.BUTTON_POSITIVE);
        // An expense entered here is recorded in decaissement under 'Autres dépenses' as well as
        // in depense_sur_benefice.
        assertEquals(1, count("decaissement", "categorie='Autres dépenses' AND motifs='Cadeau client' AND coût=1500"));
        assertEquals(1, count("depense_sur_benefice", "motifs='Cadeau client' AND date='" + today() + "'"));
        // Cash 10000 - 1500 = 8500 and profit 4000 - 1500 = 2500; deleting it below restores both.
        assertEquals(8500, db.getCaisseBalance(), 0);
        assertEquals(2500, db.getBenefice(), 0);

        // the list holds the shown day's expenses only
        ListView list = profitExpenses.findViewById(R.id.liste_produits);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cadeau client", list.getAdapter().getItem(0));
        assertEquals("1500 FCFA", text(profitExpenses, R.id.total));

        deleteRow(list, 0);
        assertEquals(0, count("depense_sur_benefice", "motifs='Cadeau client'"));
        assertEquals(0, count("decaissement", "motifs='Cadeau client'"));
        assertEquals(10000, db.getCaisseBalance(), 0);
        assertEquals(4000, db.getBenefice(), 0);
        assertEquals(0, list.getAdapter().getCount());

        // another day picked on the calendar lists that day's expenses
        profitExpenses.findViewById(R.id.date_active).performClick();
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        // The date-change listener is read by reflection from the calendar's delegate and called
        // directly.
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // CalendarView months start at 0, so (2020, 0, 1) is 01-01-2020, the old expense's date.
        picked.onSelectedDayChange(calendar, 2020, 0, 1);
        assertEquals("Ancienne dépense", list.getAdapter().getItem(0));
        assertEquals("700 FCFA", text(profitExpenses, R.id.total));
    }

    @Test
    public void anExpiredLicenceBlocksNewExpenses() {
        Activity home = home("Commerce", "FCFA");
        // the trial ended in 2020 and the shop runs in limited mode: control_access marks the licence expired
        db.database.execSQL("UPDATE licence SET fin='01-01-2020' WHERE licence='essai'");
        Screens.app().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE).edit()
                .putString("periode_end", "01-01-2020").putString("MODE", "mode limite").commit();
        // The app is relaunched through welcome so the licence check runs again with the expired
        // dates.
        home = Screens.next(Screens.next(Robolectric.buildActivity(welcome.class).setup().get()));
        assertEquals("licence_expire", gerant_main.periodEnd);
        // Both screens offer "Nouvelle dépense"; under an expired licence neither opens a dialog,
        // and each shows the expire_indisponible toast instead.
        for (int card : new int[]{R.id.cl_decaissement, R.id.cl_depense_benef}) {
            Activity screen = open(home, card);
            Dialog before = ShadowDialog.getLatestDialog();
            Screens.byText(screen, "Nouvelle dépense").performClick();
            Screens.idle();
            assertEquals(before, ShadowDialog.getLatestDialog());
            assertEquals(Screens.app().getString(R.string.expire_indisponible), ShadowToast.getTextOfLatestToast());
        }
        // Neither attempt wrote an expense row.
        assertEquals(0, count("decaissement", "1"));
    }

    /**
     * The currency goes into the default preferences before welcome starts so the screens read it.
     * Two Screens.next hops lead from welcome to gerant_main, and db is fetched only after that.
     */
    private Activity home(String type, String currency) {
        Screens.setUp(type);
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("devise", currency).commit();
        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity home = Screens.next(Screens.next(start));
        assertEquals(gerant_main.class, home.getClass());
        db = ComptableDbHelper.getInstance(Screens.app());
        return home;
    }

    /**
     * The id names the card's title view, so its parent (the card) is clicked, and the activity it
     * starts is returned.
     */
    private static Activity open(Activity home, int cardTitle) {
        ((View) home.findViewById(cardTitle).getParent()).performClick();
        return Screens.next(home);
    }

    /** Opens the expense dialog with the button of that text and confirms one expense. */
    private static void expense(Activity screen, String button, String category, String cashbox, String motif, String cost) {
        // cashbox null leaves the cashbox spinner on its default item.
        Screens.byText(screen, button).performClick();
        AlertDialog dialog = dialog();
        select(dialog.findViewById(R.id.categorie_dep), category);
        if (cashbox != null) select(dialog.findViewById(R.id.categorie_caisse), cashbox);
        ((EditText) dialog.findViewById(R.id.motif)).setText(motif);
        ((EditText) dialog.findViewById(R.id.cout)).setText(cost);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Matches items by their String.valueOf text. A missing item fails with the full list of
     * choices in the message, and otherwise the first match is selected.
     */
    private static void select(Spinner spinner, String item) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        assertTrue(item + " in " + items, items.contains(item));
        spinner.setSelection(items.indexOf(item));
        Screens.idle();
    }

    private static void clickRow(ListView list, int position) {
        // The list's rows are populated first so getChildAt returns a view at that position.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, 0);
        Screens.idle();
    }

    /**
     * Clicks the row, then confirms the delete dialog it opens.
     */
    private static void deleteRow(ListView list, int position) {
        clickRow(list, position);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Casts the latest dialog, so it must be an AlertDialog; the category screen's plain Dialog is
     * read directly instead.
     */
    private static AlertDialog dialog() {
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Screens.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Uses the default locale's grouping separator, so 25000 gives "25,000" under an English
     * locale; screen text is compared with the same formatting.
     */
    private static String money(long amount) {
        return new DecimalFormat("#,###,###").format(amount);
    }

    /**
     * Same dd-MM-yyyy form as the stored dates, e.g. 01-01-2020.
     */
    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /**
     * Counts the different values in a column; the table name is suffixed with
     * multi_boutique.entrepriseSuffix so the query reads the current business's table.
     */
    private int distinct(String table, String column) {
        try (Cursor c = db.database.rawQuery("SELECT COUNT(DISTINCT " + column + ") FROM " + table + multi_boutique.entrepriseSuffix, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * The where text is pasted into the SQL as is; passing "1" counts every row of the suffixed
     * table.
     */
    private int count(String table, String where) {
        try (Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM " + table + multi_boutique.entrepriseSuffix
                + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
