/*
 * Exercises the balance sheet, the daily, monthly and yearly reports, their Excel exports, and the
 * product, client and vehicle rankings, all reached from gerant_main's BILAN card. `bilan()` sets
 * up a Commerce shop with four products, and `sales()` writes a fixed day of cash, credit and
 * invoice sales. Each test then reads the screens' texts, list rows and exported sheets. List and
 * recycler rows are read by building each row view directly from its adapter and joining its texts
 * with spaces. Exports run in the background, so `waitFor` polls the main looper until a toast or
 * the file appears.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.COMPTABILITE.annuel.point_annuel_tabs;
import app.norvilia.com.comptable.COMPTABILITE.journalier.daychooser;
import app.norvilia.com.comptable.COMPTABILITE.journalier.point_journalier;
import app.norvilia.com.comptable.COMPTABILITE.mensuel.point_mensuel_tabs;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.performance.toprentable;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.performance.topvendu;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;
import app.norvilia.com.comptable.welcome;
import jxl.Sheet;
import jxl.Workbook;

/** Balance sheet, daily, monthly and yearly reports with their exports, and the rankings, from gerant_main's BILAN card. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Today's date in the dd-MM-yyyy form the tables store; it is computed when the test instance
     * is built.
     */
    private final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    private final String YEAR = new SimpleDateFormat("yyyy").format(new Date());
    /**
     * The month name in French, the form the month spinner lists and the monthly screen receives
     * as "date".
     */
    private final String MONTH = new SimpleDateFormat("MMMM", Locale.FRENCH).format(new Date());

    /**
     * Set by home() once the app has started, then used by the helpers and tests to insert rows.
     */
    private ComptableDbHelper db;

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void balanceSheetShowsTodaysRevenueProfitAndTopSales() {
        Activity bilan = bilan();
        sales(TODAY);
        db.insertProduct("Sel", 100, 200, 10, 0, null);
        // The BILAN screen is reopened after the sales were inserted, so it reads the new rows.
        bilan = Screens.next(home());
        assertEquals("Rapport du " + TODAY, text(bilan, R.id.rapport));
        // 10 000 cash + 5 000 on credit + 4 000 paid of a 9 000 invoice; profit 4 000 + 3 000 (the credit sale's is not yet earned)
        assertEquals("19,000 FCFA", text(bilan, R.id.revenus_journalier));
        assertEquals("7,000 FCFA", text(bilan, R.id.benef));

        Screens.byText(bilan, "Produits les plus vendus").performClick();
        Screens.idle();
        DialogFragment top = (DialogFragment) ((FragmentActivity) bilan).getSupportFragmentManager().findFragmentByTag("Ventes");
        // Products are ranked by quantity sold; Sel and Thé, never sold, still appear with 0.0.
        assertEquals(Arrays.asList("Sucre 3.0", "Riz 2.0", "Huile 1.0", "Sel 0.0", "Thé 0.0"),
                rows(find(top.getDialog().getWindow().getDecorView(), RecyclerView.class)));

        // the older ranking screen: the two unsold products both keep their name
        Activity ranking = Robolectric.buildActivity(topvendu.class).setup().get();
        assertEquals(Arrays.asList("Sucre 3.0", "Riz 2.0", "Huile 1.0", "Sel 0.0", "Thé 0.0"),
                rows((RecyclerView) ranking.findViewById(R.id.recycler)));
    }

    @Test
    public void dailyReportShowsTheDaysTakingsAndExpensesAndExportsThem() throws Exception {
        Activity bilan = bilan();
        sales(TODAY);
        db.insertDecaissement(TODAY, "2001", "Transport", "Divers", 1500);
        Screens.byText(bilan, "Point journalier").performClick();
        Activity chooser = Screens.next(bilan);
        assertEquals(daychooser.class, chooser.getClass());
        String[] d = TODAY.split("-");
        // CalendarView months are zero-based, hence the minus one; the year, month and day come
        // from TODAY's parts.
        pick(chooser.findViewById(R.id.calendarView), Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        Activity day = Screens.next(chooser);
        assertEquals(point_journalier.class, day.getClass());
        assertEquals(TODAY, ((androidx.appcompat.app.AppCompatActivity) day).getSupportActionBar().getTitle());
        assertEquals("19,000 FCFA", text(day, R.id.total));
        assertEquals("7,000 FCFA", text(day, R.id.benef));

        point_journalier.DayExpensesFragment expenses = (point_journalier.DayExpensesFragment)
                ((FragmentActivity) day).getSupportFragmentManager().getFragments().get(1);
        assertEquals("Transport : 1,500 FCFA", expenses.getListAdapter().getItem(0));

        // Clearing toasts first means the wait below ends on this export's toast, not an earlier
        // one.
        ShadowToast.reset();
        day.onOptionsItemSelected(new RoboMenuItem(R.id.export));
        File file = new File(day.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "bilan_" + TODAY + ".xls");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the task has ended (Robolectric's files dir is outside the FileProvider root, so opening the file fails here)
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals(Arrays.asList("QUANTITE", "PRODUITS", "COUT"), row(sheet, 0));
        // Sheet rows 1 to 3 hold each product's quantity, name and amount after the header row.
        assertEquals(Arrays.asList("2.0", "Riz", "10000.0"), row(sheet, 1));
        assertEquals(Arrays.asList("1.0", "Huile", "5000.0"), row(sheet, 2));
        assertEquals(Arrays.asList("3.0", "Sucre", "9000.0"), row(sheet, 3));
        // Total sales 10000 + 5000 + 9000 = 24000, the full invoice counted; the 1500 expense does
        // not lower the 7000 net profit shown in the sheet.
        assertEquals("TOTAL DES VENTES 24000", sheet.getCell(1, 7).getContents() + " " + sheet.getCell(2, 7).getContents());
        assertEquals("BENEFICE NET 7000", sheet.getCell(1, 8).getContents() + " " + sheet.getCell(2, 8).getContents());
    }

    @Test
    public void monthlyReportForTheMonthAndForAPeriodWithItsTabsAndExport() throws Exception {
        Activity bilan = bilan();
        sales(TODAY);
        db.insertDecaissement(TODAY, "2001", "Transport", "Divers", 1500);
        db.insertDecaissementUnique(TODAY, "2002", "Stock", 3000);
        // Three kinds of expense with different amounts (1500, 3000, 1000), so each tab's figure
        // can be told apart.
        db.insertDepenseSurBenefice(TODAY, "2003", "Repas", 1000);

        Screens.byText(bilan, "Point mensuel").performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        select(picker.findViewById(R.id.mois), MONTH);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity month = Screens.next(bilan);
        assertEquals(point_mensuel_tabs.class, month.getClass());
        assertEquals(MONTH, month.getIntent().getStringExtra("date"));

        // Recettes tab (first): sales by product, the invoice line included
        assertEquals("24,000 FCFA ", text(month, R.id.frame_recette));
        // Row 0 is the header, so rows 1 to 3 are the products.
        assertEquals(Arrays.asList("Riz 2.0 10000", "Sucre 3.0 9000", "Huile 1.0 5000"),
                rows((ListView) month.findViewById(R.id.pointmensuel)).subList(1, 4));
        tab(month, R.id.navigation_dashboard);
        // The day line counts only the 1500 "Divers" expense, not the 3000 stock outlay or the
        // 1000 spent from profit.
        assertEquals(Arrays.asList(TODAY + " 19000 1500", "TOTAL 19000 1500"),
                rows((ListView) month.findViewById(R.id.pointmensuel)).subList(1, 3));
        assertEquals("7,000 FCFA", text(month, R.id.benef));
        assertEquals("1,000 FCFA", text(month, R.id.depbenef));
        // Net profit is 7000 profit minus 1000 spent from profit = 6000.
        assertEquals("6,000 FCFA", text(month, R.id.benefnet));
        tab(month, R.id.navigation_notifications);
        assertEquals("1,500 FCFA", text(month, R.id.frame_total));
        assertEquals("1000 ", text(month, R.id.frame_depenses));   // dépenses sur bénéfice
        assertEquals("3000 ", text(month, R.id.frame_decaissement));
        // a tab's view made again (as from the back stack): the figures are not counted twice
        tab(month, R.id.navigation_dashboard);
        recreateView(month);
        assertEquals("1,000 FCFA", text(month, R.id.depbenef));
        tab(month, R.id.navigation_home);
        recreateView(month);
        assertEquals("24,000 FCFA ", text(month, R.id.frame_recette));

        ShadowToast.reset();
        month.onOptionsItemSelected(new RoboMenuItem(R.id.export));
        File file = new File(month.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "bilan_" + MONTH + "_" + YEAR + ".xls");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the task has ended (Robolectric's files dir is outside the FileProvider root, so opening the file fails here)
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // The export's row 0 is left out; row 1 is the column header, row 2 the day and row 3 the
        // total.
        assertEquals(Arrays.asList("Date", "Recettes", "Dépenses"), row(sheet, 1));
        assertEquals(Arrays.asList(TODAY, "19000", "1500"), row(sheet, 2));
        assertEquals(Arrays.asList("TOTAL", "19000", "1500"), row(sheet, 3));

        // custom period: yesterday to today
        Screens.byText(bilan, "Rapport personnalisé").performClick();
        Dialog period = ShadowDialog.getLatestDialog();
        // One day earlier in milliseconds; only the start is typed, so the period ends on the
        // dialog's default end date.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        ((TextView) period.findViewById(R.id.debut)).setText(yesterday);
        period.findViewById(R.id.confirmer).performClick();
        Activity custom = Screens.next(bilan);
        // The "personalise" extra set to 1 marks a custom period rather than a named month.
        assertEquals(1, custom.getIntent().getIntExtra("personalise", 0));
        assertEquals("24,000 FCFA ", text(custom, R.id.frame_recette));
        tab(custom, R.id.navigation_dashboard);
        assertEquals(Arrays.asList(TODAY + " 19000 1500", "TOTAL 19000 1500"),
                rows((ListView) custom.findViewById(R.id.pointmensuel)).subList(1, 3));
    }

    @Test
    public void yearlyReportKeepsTheChosenYearOpensItsMonthsAndExports() throws Exception {
        Activity bilan = bilan();
        sales("15-03-2025");
        db.insertDecaissement("15-03-2025", "2001", "Transport", "Divers", 1500);
        db.insertDecaissementUnique("15-03-2025", "2002", "Stock", 3000);
        db.insertDepenseSurBenefice("15-03-2025", "2003", "Repas", 1000);

        Screens.byText(bilan, "Point annuel").performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        select(picker.findViewById(R.id.annee), "2025");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity year = Screens.next(bilan);
        assertEquals(point_annuel_tabs.class, year.getClass());

        assertEquals("24,000 FCFA ", text(year, R.id.frame_recette));
        // Rebuilding the view must show the same 24000, not a doubled sum.
        recreateView(year);
        assertEquals("24,000 FCFA ", text(year, R.id.frame_recette));
        // each tab's export is named with the chosen year
        File documents = year.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS);
        // The per-tab export names carry the current month number alongside the chosen year 2025.
        String mm = new SimpleDateFormat("MM").format(new Date());
        year.findViewById(R.id.imprim_recette).performClick();
        waitFor(() -> new File(documents, "Point_des_recettes " + mm + "_2025.xls").exists());
        tab(year, R.id.navigation_notifications);
        assertEquals("1,500 FCFA", text(year, R.id.frame_total));
        assertEquals("1000 ", text(year, R.id.frame_depenses));
        assertEquals("3000 ", text(year, R.id.frame_decaissement));
        year.findViewById(R.id.imprim_depense).performClick();
        waitFor(() -> new File(documents, "Point_des_dépenses_annuelle" + mm + "_2025.xls").exists());
        tab(year, R.id.navigation_dashboard);
        ListView months = year.findViewById(R.id.pointmensuel);
        // The March line shows recettes 19000 and the 1500 expense.
        assertEquals(Arrays.asList("mars 19000 1500", "TOTAL 19000 1500"), rows(months).subList(1, 3));
        // Cash 19000 - 1500 = 17500.
        assertEquals("17,500 FCFA", text(year, R.id.caisse));

        year.onOptionsItemSelected(new RoboMenuItem(R.id.export));
        File file = new File(year.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "bilan_annuel_2025.xls");
        // Waits until the workbook can be parsed, which only succeeds once it is fully written.
        waitFor(() -> sheet(file) != null);
        assertEquals(Arrays.asList("mars", "19000", "1500"), row(sheet(file), 2));
        assertEquals(Arrays.asList("TOTAL", "19000", "1500"), row(sheet(file), 3));

        // Lays out the list rows, so that child 1 (after the header) is the March row that can be
        // clicked.
        shadowOf(months).populateItems();
        months.performItemClick(months.getChildAt(1), 1, 0);
        Activity march = Screens.next(year);
        assertEquals(point_mensuel_tabs.class, march.getClass());
        assertEquals("mars", march.getIntent().getStringExtra("date"));
        assertEquals("2025", march.getIntent().getStringExtra("annee"));
        assertEquals("24,000 FCFA ", text(march, R.id.frame_recette));
    }

    @Test
    public void rankingsListTheBestClientsOfTheMonthFirst() {
        Activity bilan = bilan();
        db.insertClient("Awa");
        db.insertClient("Bio");
        String awa = String.valueOf(db.getClientIdByName("Awa"));
        String bio = String.valueOf(db.getClientIdByName("Bio"));
        db.addEncaissement(TODAY, "3001", "Riz", 1, 2000, 1000, awa);
        db.addEncaissement(TODAY, "3002", "Riz", 4, 8000, 4000, bio);
        Screens.byText(bilan, "Point mensuel").performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        select(picker.findViewById(R.id.mois), MONTH);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity month = Screens.next(bilan);
        month.onOptionsItemSelected(new RoboMenuItem(R.id.client_plus_rentable));
        Activity best = Screens.next(month);
        assertEquals(toprentable.class, best.getClass());
        // Clients are ordered by amount spent: Bio's 8000 comes before Awa's 2000.
        assertEquals(Arrays.asList("Bio 8000.0", "Awa 2000.0"), rows((RecyclerView) best.findViewById(R.id.recycler)));
    }

    @Test
    public void rankingsListTheBestVehiclesOfTheYearFirstAndNameEachTiedOne() {
        Screens.setUp("Transport");
        Activity bilan = Screens.next(home());
        db.insertEngin("Camion A", "AB-123", "S1", null);
        db.insertEngin("Camion B", "CD-456", "S2", null);
        db.insertEngin("Camion C", "EF-789", "S3", null);
        db.insertEngin("Camion D", "GH-000", "S4", null);
        db.insertFicheDeSuivi(TODAY, "AB-123", "Voyage", "Cotonou-Parakou", 1, 5000, "4001");
        db.insertFicheDeSuivi(TODAY, "CD-456", "Voyage", "Cotonou-Lomé", 1, 12000, "4002");
        Screens.byText(bilan, "Point annuel").performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        select(picker.findViewById(R.id.annee), YEAR);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity year = Screens.next(bilan);
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(year);
        // The menu is inflated by hand to check that the vehicle ranking item is shown for a
        // Transport shop.
        year.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.camion_rent).isVisible());
        year.onOptionsItemSelected(new RoboMenuItem(R.id.camion_rent));
        Activity best = Screens.next(year);
        assertEquals(YEAR, best.getIntent().getStringExtra("year"));
        // Vehicles are ranked by trip revenue; the two with no trips both stay in the list with
        // 0.0, each under its own registration.
        assertEquals(Arrays.asList("CD-456 12000.0", "AB-123 5000.0", "EF-789 0.0", "GH-000 0.0"),
                rows((RecyclerView) best.findViewById(R.id.recycler)));
    }

    // --- helpers ---

    private Activity home() {
        // Two screens lead from the welcome screen to gerant_main after setup.
        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity home = Screens.next(Screens.next(start));
        assertEquals(gerant_main.class, home.getClass());
        db = ComptableDbHelper.getInstance(Screens.app());
        ((View) home.findViewById(R.id.cl_bilan).getParent()).performClick();
        return home;
    }

    /** A new shop's BILAN screen, opened from the home card. */
    private Activity bilan() {
        Screens.setUp("Commerce");
        Activity bilan = Screens.next(home());
        // Confirms the card opened the balance-sheet screen before any products are added.
        assertEquals(bilan.class, bilan.getClass());
        db.insertProduct("Riz", 3000, 5000, 50, 0, null);
        db.insertProduct("Huile", 3000, 5000, 50, 0, null);
        db.insertProduct("Sucre", 2000, 3000, 50, 0, null);
        db.insertProduct("Thé", 100, 200, 10, 0, null);
        return bilan;
    }

    /** A cash sale, a sale on credit and an invoice of 9 000 with 4 000 paid, on that day. */
    private void sales(String day) {
        db.addEncaissement(day, "1001", "Riz", 2, 10000, 6000, "");
        db.addEncaissement(day, "1002", "Huile", 1, 5000, 3000, "");
        // The Huile sale with time "1002" is also recorded as a credit of 5000, so its profit is
        // not yet counted.
        db.insertCreance(day, "1002", "Awa", "Huile", 1, 3000, 5000, 0);
        db.addEncaissement(day, "1003", "Sucre", 3, 9000, 6000, "");
        ContentValues invoice = new ContentValues();
        invoice.put("date", day);
        invoice.put("time", "1003");
        invoice.put("paye", 4000.0);
        invoice.put("total", 9000.0);
        invoice.put("client_id", "");
        // The invoice has no insert helper, so it is written straight into the current shop's
        // "factures" table; time "1003" ties it to the Sucre sale.
        db.database.insertOrThrow("factures" + app.norvilia.com.comptable.GERANT.multi_boutique.entrepriseSuffix, null, invoice);
    }

    private static void tab(Activity tabs, int item) {
        ((BottomNavigationView) tabs.findViewById(R.id.nav_view)).setSelectedItemId(item);
        Screens.idle();
    }

    /** Destroys and makes again the shown tab's view, the fragment kept, as the back stack does. */
    private static void recreateView(Activity tabs) {
        Fragment host = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Detaching then attaching with commitNow tears down and rebuilds the view immediately
        // while keeping the same fragment instance.
        host.getChildFragmentManager().beginTransaction().detach(shown).commitNow();
        host.getChildFragmentManager().beginTransaction().attach(shown).commitNow();
        Screens.idle();
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects the matching item; the assertion after the loop fails if the item is not
            // found.
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem());
    }

    private static void pick(CalendarView calendar, int year, int month, int day) {
        // Reaches the date listener the screen set on the calendar through its delegate, then
        // calls it as a tap on that day would.
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        picked.onSelectedDayChange(calendar, year, month, day);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row of a list as its texts joined by spaces. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // Row 0 is the list's header where one exists; each row is built fresh from the adapter
        // and trimmed.
        for (int i = 0; i < adapter.getCount(); i++) out.add(texts(adapter.getView(i, null, list)).trim());
        return out;
    }

    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder per position directly, so the rows can be read without
            // laying out the RecyclerView.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(texts(holder.itemView).trim());
        }
        return out;
    }

    private static String texts(View view) {
        // Each TextView adds its trimmed text plus one space; nested groups are walked in child
        // order.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> row(Sheet sheet, int row) {
        List<String> out = new ArrayList<>();
        // Only the first three columns are read, which covers every sheet checked here.
        for (int c = 0; c < 3; c++) out.add(sheet.getCell(c, row).getContents());
        return out;
    }

    /** The first sheet of a workbook once it is wholly written, else null. */
    private static Sheet sheet(File file) {
        try {
            return Workbook.getWorkbook(file).getSheet(0);
        } catch (Exception e) {
            return null;
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper after each
        // sleep; it fails with "timed out" if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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
