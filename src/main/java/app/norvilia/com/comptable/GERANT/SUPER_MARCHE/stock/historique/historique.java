/*
 * Shows one of several history lists from the local database, picked by the integer "cat" intent
 * extra that onCreate reads. Each loader reads its rows into maps, then refills the four shared
 * parallel lists (labels, operations, dates, times) and sets a new HistoryAdapter on the static
 * listView. The adapter, the category 0 delete click, the category 8 search filter and the Excel
 * ExportTask all read those same lists, so they depend on the lists having equal lengths and on
 * the last loader that ran. The category field also picks the row layout and which views the
 * adapter fills.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import app.norvilia.com.comptable.GERANT.Banque;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import androidx.appcompat.app.AppCompatActivity;

import jxl.Workbook;
import jxl.WorkbookSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;


public class historique extends AppCompatActivity {

    /**
     * Shared database helper; the loaders use its database field directly for raw queries, and
     * some of them close it when they finish.
     */
    public ComptableDbHelper database;
    /**
     * These four lists are parallel: index i in each describes the same row. Every loader clears
     * and refills them together, and the adapter, search and export all rely on their lengths
     * matching.
     */
    public ArrayList<String> operations = new ArrayList<>() ;
    public ArrayList<String> labels = new ArrayList<>() ;
    public ArrayList<String> dates = new ArrayList<>() ;
    /**
     * Reversed list of distinct sale dates, filled only by loadSalesByProduct for category 3. The
     * adapter and the export use it in place of dates in that mode.
     */
    public ArrayList<String> sortedDates = new ArrayList<>() ;

    public ArrayList<String> times = new ArrayList<>();
    /**
     * Mode read from the "cat" extra: 1 creance, 2 credit_fournisseur, 3 sales of a product, 4
     * banque, 5 purchases of a product, 6 the category in the "section" extra, 7 cash journal, 8
     * stock journal, anything else all purchases. Row layout, click handling and search all branch
     * on it.
     */
    public int category = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique);

        listView = findViewById(R.id.list);

        profitText = findViewById(R.id.total_profit_vente);
        profitCard = findViewById(R.id.card_total_profit_vent);

        // The helper must be open before any loader runs its queries below.
        database  = ComptableDbHelper.getInstance(getApplication());
        database.openReadableDatabase();
        getSupportActionBar().setTitle(R.string.historique);

        try {

            // A missing extra gives 0, which falls through to loadAllPurchases. Any exception
            // thrown while dispatching also ends in loadAllPurchases.
            category = getIntent().getIntExtra("cat", 0);
            if (category ==1){
                loadHistoryByCategory("creance");
            }else if (category ==2){
                loadHistoryByCategory("credit_fournisseur");
            }
            else if (category ==3){
                // Categories 3 and 5 use the "produit" extra both in the title and as the query
                // parameter.
                getSupportActionBar().setTitle("Ventes  " + getIntent().getStringExtra("produit"));
                loadSalesByProduct(getIntent().getStringExtra("produit"));
            }
            else if (category ==4){
                loadHistoryByCategory("banque");
            }
            else if (category ==5){
                getSupportActionBar().setTitle("Approvisionnement " + getIntent().getStringExtra("produit"));
                loadPurchasesByProduct(getIntent().getStringExtra("produit"));
            }
            else if (category ==6){
                try {
                    // The section extra is used as is as the categorie value to match in
                    // historique_versement.
                    String cat = getIntent().getStringExtra("section");

                    loadHistoryByCategory(cat);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (category ==7){
                getSupportActionBar().setTitle("Journal de caisse");
                loadCashJournal();
            }
            else if (category ==8){
                try {
                    getSupportActionBar().setTitle("Journal du stock");
                    String produit = getIntent().getStringExtra("produit");
                    loadStockJournal();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else loadAllPurchases();
        }
        catch (Exception e){
            loadAllPurchases();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the all-purchases list (category 0) reacts to clicks. There operations
                // holds each quantity as a double string, so parseDouble succeeds, and cout is
                // that quantity, not a price.
                if (category == 0) {
                    String menuItem = labels.get(position);
                    double cout = Double.parseDouble(operations.get(position));
                    String time = times.get(position);

                    // Ask for confirmation before deleting the record
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(historique.this);
                    alertDialogBuilder.setTitle(getString(R.string.supprimer) + " " + cout + " " + menuItem + " ?");
                    // The listener gets the label, value and time of the row. The time string is
                    // the part that tells apart two rows with the same product and quantity.
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new listeners.DeleteRecordListener(historique.this, menuItem, cout, time));
                    alertDialogBuilder.setNegativeButton(R.string.fermer, new listeners.CancelClickListener(historique.this));
                    alertDialogBuilder.show();
                }
            }
        });




        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Static, so the view is reachable without an instance of the activity. The loaders, search
     * and export all replace its adapter.
     */
    public static ListView listView;
    public TextView profitText;
    public CardView profitCard;

    /**
     * Reads every historique_versement row for the current entreprise and keeps those whose
     * categorie equals the argument, newest first. When the "cat_individuelle" extra is 1, only
     * operations containing the "nom" extra are kept. In category 4, when a bank is selected, only
     * operations containing Banque.selectedBanque are kept. The operation text goes into both
     * labels and operations.
     */
    public void loadHistoryByCategory(String categorie) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        try {
            Cursor cursor = database.database.rawQuery("SELECT * FROM historique_versement" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    map.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    map.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    map.put("categorie", cursor.getString(cursor.getColumnIndexOrThrow("categorie")));
                    // Prefixing with an empty string turns a null column into the text "null", so
                    // the later contains checks do not throw.
                    map.put("operation", "" + cursor.getString(cursor.getColumnIndexOrThrow("operation")));
                    list.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Map<String, String>> historiqueReverse = new ArrayList<>();

        try {
            labels.clear();
            operations.clear();

            dates.clear();
            times.clear();
            // The query has no ORDER BY, so the display order is the cursor order reversed. For
            // example, rows a, b, c become c, b, a.
            for (int i = list.size() - 1; i >= 0; i--) {
                historiqueReverse.add(list.get(i));
            }
            // Display the entries in reverse order
            for (int i = 0; i <= historiqueReverse.size() - 1; i++) {
                Map<String, String> item = historiqueReverse.get(i);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy à HH:mm");

                // An equals check on a null categorie column would throw here, and nothing in this
                // loop catches it; the outer catch then stops the loop before the adapter is set.
                if (item.get("categorie").equals(categorie )) {
                    try {

                        if (getIntent().getIntExtra("cat_individuelle", 0) == 1) {
                            // When "nom" is empty, this branch adds nothing, so every row of the
                            // category is skipped. A missing "nom" throws, and the per-row catch
                            // drops that row.
                            if (getIntent().getStringExtra("nom").length() > 0) {

                                if (item.get("operation").contains(getIntent().getStringExtra("nom"))){
                                    labels.add(item.get("operation"));
                                    operations.add(item.get("operation"));
                                    dates.add(item.get("date"));
                                    times.add(item.get("time"));
                                } else continue;
                            }
                        }
                        else if (category == 4){
                            if (Banque.selectedBanque.length()>0){
                                if (item.get("operation").contains(Banque.selectedBanque)){
                                    labels.add(item.get("operation"));
                                    operations.add(item.get("operation"));
                                    try {
                                        // The bank mode treats the time column as epoch
                                        // milliseconds and shows it as, for example, "05-03-2024 à
                                        // 14:07". If time is not a number, parseLong throws and
                                        // the stored date text is shown instead.
                                        String formattedDate = sdf.format(new Date(Long.parseLong(item.get("time"))));
                                        dates.add(formattedDate);
                                    } catch (Exception e) {
                                        dates.add(item.get("date"));
                                    }
                                    times.add(item.get("time"));
                                }else continue;
                            }
                            else {
                                labels.add(item.get("operation"));
                                operations.add(item.get("operation"));
                                try {
                                    String formattedDate = sdf.format(new Date(Long.parseLong(item.get("time"))));
                                    dates.add(formattedDate);
                                } catch (Exception e) {
                                    dates.add(item.get("date"));
                                }
                                times.add(item.get("time"));

                            }
                        }
                        else {
                            labels.add(item.get("operation"));
                            operations.add(item.get("operation"));
                            dates.add(item.get("date"));
                            times.add(item.get("time"));
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
            HistoryAdapter adapter = new HistoryAdapter(operations,times, labels, dates);
            listView.setAdapter(adapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Builds one row per sale date of a product. Each row holds the summed quantity for that date,
     * and the profit card shows the total profit over all dates. The first query only collects the
     * distinct dates. The figures per date come from getEncaissementByDateAndProduct, which is
     * called once for each date.
     */
    public void loadSalesByProduct(String produit) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE produits = ?  ",
                    new String[]{produit});
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    map.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    map.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    map.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    map.put("quantite", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")));
                    map.put("cout", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("coût")));
                    map.put("coutachat", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")));
                    list.add(map);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();


        try {
            labels.clear();
            operations.clear();

            dates.clear();
            times.clear();
            //find dates
            for (int i = 0; i <= list.size() - 1; i++) {
                Map<String, String> item = list.get(i);
                // The flag becomes true when the date is already in dates, so only new dates are
                // appended, in first-seen order. For example, dates A, B, A give [A, B], and the
                // reversal below gives sortedDates [B, A].
                boolean notfound = false;
                for (int j = 0; j < dates.size(); j++) {
                    if (item.get("date").equals(dates.get(j))) notfound = true;
                }
                if (notfound == false) {
                    dates.add(item.get("date"));
                }
            }
            for (int k = dates.size() - 1; k >= 0; k--) {
                sortedDates.add(dates.get(k));
            }

            double quantite = 0;
            // benefice is never reset between dates, so it ends as the total over every date.
            // quantite is reset after each date.
            long benefice = 0;
            for (int i = 0; i < sortedDates.size(); i++) {
                ArrayList<Map> tempList = database.getEncaissementByDateAndProduct(sortedDates.get(i), produit);
                for (int j = 0; j < tempList.size(); j++) {
                    Map item = tempList.get(j);
                    quantite = quantite + Double.parseDouble((String) item.get("quantite"));
                    // Each sale adds its price minus its purchase cost, each cut to a long first.
                    // For example, cout "12.9" and coutachat "10.5" add 12 - 10 = 2. The values
                    // from the helper are cast to String, so they must be stored as strings.
                    benefice = benefice + Double.valueOf((String) item.get("cout")).longValue() - Double.valueOf((String) item.get("coutachat")).longValue();
                }
                // A date whose quantities sum to 5 shows "5.0". times gets an empty entry so that
                // all four lists keep the same length.
                operations.add(quantite + "");
                labels.add(quantite + " ");
                quantite = 0;
                times.add("");


            }
            // sortedDates, not dates, is passed here. In category 3 the adapter shows the date in
            // the nom_produit view and the quantity label in the quantite view.
            HistoryAdapter adapter = new HistoryAdapter(operations, times, labels, sortedDates);
            listView.setAdapter(adapter);

            profitCard.setVisibility(View.VISIBLE);
            profitText.setText(benefice+"");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        database.database.close();

    }

    /**
     * Lists every journal_du_stock row newest first by time. Each label spans several lines:
     * product, initial stock, operation with its quantity, and final stock. The operation name
     * goes into operations, where the category 8 search also looks for matches.
     */
    public void loadStockJournal() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        try {
            Cursor cursor = database.database.rawQuery("SELECT * FROM journal_du_stock" + multi_boutique.entrepriseSuffix + " ORDER BY time DESC",
                    null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    map.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    map.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    map.put("produit", "" + cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                    map.put("produit_id", "" + cursor.getString(cursor.getColumnIndexOrThrow("produit_id")));
                    map.put("operation", "" + cursor.getString(cursor.getColumnIndexOrThrow("operation")));
                    map.put("initial", cursor.getString(cursor.getColumnIndexOrThrow("initial")));
                    map.put("quantite", cursor.getString(cursor.getColumnIndexOrThrow("quantite")));
                    map.put("nouveau", cursor.getString(cursor.getColumnIndexOrThrow("nouveau")));
                    list.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            labels.clear();
            operations.clear();

            dates.clear();
            times.clear();
            for (int i = 0; i <= list.size() - 1; i++) {
                Map<String, String> item = list.get(i);
                // A failure while building one row is caught here, so that single row is skipped
                // and the rest still show.
                try {

                    labels.add(
                            item.get("produit")+
                            "\nStock initial: "+item.get("initial")+
                                    "\n" + item.get("operation") + " :  " + item.get("quantite")  + "\nStock final: "+item.get("nouveau")

                    );
                    operations.add(item.get("operation"));
                    dates.add(item.get("date"));
                    times.add(item.get("time"));

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            HistoryAdapter adapter = new HistoryAdapter(operations,times, labels, dates);
            listView.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Lists the purchases of one product, newest first. When the query returns nothing, a single
     * map with date "vide" is added and then skipped below, so the lists end up empty.
     */
    public void loadPurchasesByProduct(String produit) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        try {
            Cursor cursor = database.database.rawQuery("SELECT * FROM approvisionnement" + multi_boutique.entrepriseSuffix
                    + " WHERE produit = ? ORDER BY time DESC ", new String[]{produit});
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    map.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    map.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    map.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                    map.put("quantite", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")));
                    list.add(map);
                } while (cursor.moveToNext());
            } else {
                // Placeholder entry marking an empty result
                Map<String, String> map = new HashMap<>();
                map.put("date", "vide");
                list.add(map);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            labels.clear();
            operations.clear();

            dates.clear();
            times.clear();
            for (int i = 0; i <= list.size() - 1; i++) {
                Map<String, String> item = list.get(i);
                // Only the placeholder map has no produit, quantite or time keys. Skipping it
                // stops nulls from reaching the lists.
                if (item.get("date").equals("vide")) {
                }
                else {

                    labels.add(item.get("produit"));
                    operations.add(item.get("quantite"));
                    dates.add(item.get("date"));
                    times.add(item.get("time"));
                }


            }
            // Here the arguments are passed in a different order from loadAllPurchases. The
            // product name goes to the adapter's operationNames, shown in the cout view, and the
            // quantity goes to details, shown in the produit view.
            HistoryAdapter adapter = new HistoryAdapter(labels,times, operations, dates);
            listView.setAdapter(adapter);
        }

        catch (Exception e){

        }

        database.database.close();

    }
    /**
     * Lists only journal_de_caisse rows whose categorie is "caisse", newest first. Each label
     * reads initial balance, operation with its amount, then final balance, on separate lines.
     */
    public void loadCashJournal() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        try {
            Cursor cursor = database.database.rawQuery("SELECT * FROM journal_de_caisse" + multi_boutique.entrepriseSuffix
                    + " WHERE  categorie=?  ORDER BY time DESC", new String[]{"caisse"});
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    map.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    map.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    map.put("categorie", "" + cursor.getString(cursor.getColumnIndexOrThrow("categorie")));
                    map.put("operation", "" + cursor.getString(cursor.getColumnIndexOrThrow("operation")));
                    map.put("initial", cursor.getString(cursor.getColumnIndexOrThrow("initial")));
                    map.put("montant", cursor.getString(cursor.getColumnIndexOrThrow("montant")));
                    map.put("nouveau", cursor.getString(cursor.getColumnIndexOrThrow("nouveau")));
                    list.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            labels.clear();
            operations.clear();

            dates.clear();
            times.clear();
            for (int i = 0; i <= list.size() - 1; i++) {
                Map<String, String> item = list.get(i);
                try {

                    labels.add(
                            "Solde initial: "+item.get("initial")+
                                    "\n" + item.get("operation") + " :  " + item.get("montant")  + "\nSolde final: "+item.get("nouveau")

                    );
                    operations.add(item.get("operation"));
                    dates.add(item.get("date"));
                    times.add(item.get("time"));

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            HistoryAdapter adapter = new HistoryAdapter(operations,times, labels, dates);
            listView.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Default mode (category 0): every purchase, newest first. Each row keeps the product as its
     * label and the quantity, written as a double string, as its operation. The delete click
     * parses that quantity.
     */
    public void loadAllPurchases() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        try {
            Cursor cursor = database.database.rawQuery("SELECT * FROM approvisionnement" + multi_boutique.entrepriseSuffix + " ORDER BY time DESC ",
                    null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    map.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    map.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    map.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                    map.put("quantite", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")));
                    list.add(map);
                } while (cursor.moveToNext());
            } else {
                // Placeholder entry marking an empty result
                Map<String, String> map = new HashMap<>();
                map.put("date", "vide");
                list.add(map);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            labels.clear();
            operations.clear();

            dates.clear();
            times.clear();
            for (int i = 0; i <= list.size() - 1; i++) {
                Map<String, String> item = list.get(i);
                // This skips the "vide" placeholder added when there are no rows, which leaves an
                // empty list.
                if (item.get("date").equals("vide")) {
                }
                else {

                    labels.add(item.get("produit"));
                    operations.add(item.get("quantite"));
                    dates.add(item.get("date"));
                    times.add(item.get("time"));
                }


            }
            // After this call the database is closed. Any later query through this helper in the
            // same activity would need it open again.
            HistoryAdapter adapter = new HistoryAdapter(operations,times, labels, dates);
            listView.setAdapter(adapter);
        }

        catch (Exception e){

        }

        database.database.close();

    }



    /**
     * Reads rows from four parallel lists by index. getCount uses operationNames, so the other
     * three lists must be at least as long, or getView goes out of bounds.
     */
    public class HistoryAdapter extends BaseAdapter {
        public final ArrayList<String> operationNames;
        public final ArrayList<String> details;
        public final ArrayList<String> dates;
        public final ArrayList<String> times;

        public HistoryAdapter(ArrayList<String> names, ArrayList<String> t, ArrayList<String> detail, ArrayList<String> date) {
            this.operationNames = names;
            this.details = detail;
            this.dates = date;


            this.times = t;
        }

        @Override
        public int getCount() {
            return operationNames.size();
        }

        @Override
        public Object getItem(int i) {
            return operationNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click handler uses only the position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The layout depends on category, which stays fixed for the life of the activity, so a
            // recycled view always comes from the same layout as the one needed.
            if (view == null) {
                if (category == 0) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_triple, viewGroup, false);
                } else if (category == 3) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_dual, viewGroup, false);
                } else if (category == 1 || category == 2 || category == 4 || category == 6 || category == 7 || category == 8) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_historique_credit_client, viewGroup, false);
                } else
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_historique, viewGroup, false);
            }

            String operationName = operationNames.get(i);
            String detail = details.get(i);
            String date = dates.get(i);
            String time = times.get(i);

            // The dual layout has only two text views, so time and operationName are not shown in
            // category 3.
            if (category == 3) {
                TextView nom_produit = view.findViewById(R.id.nom_produit);
                nom_produit.setText(date);

                TextView quantite = view.findViewById(R.id.quantite);
                quantite.setText(detail);
            } else {
                TextView nombre = view.findViewById(R.id.nombre);
                nombre.setText(date);

                TextView produit = view.findViewById(R.id.produit);
                produit.setText(detail);

                TextView cout = view.findViewById(R.id.cout);
                cout.setText(operationName);
                TextView heure = view.findViewById(R.id.time);
                heure.setText(time);
            }

            return view;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_stock_add, menu);

        MenuItem searchItem = menu.findItem(R.id.recherche);
        MenuItem more = menu.findItem(R.id.print);

        SearchView searchView = (SearchView) searchItem.getActionView();

        // The export runs in the background and reads the shared lists as they were last loaded.
        // Rows hidden by the search filter are still exported.
        more.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                new ExportTask().execute(new String[0]);
                Toast.makeText(getApplicationContext(), "exportation en cours, veuillez patienter...", Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // Search is wired only for the stock journal. In every other mode the search view is
        // hidden.
        if (category == 8) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String value) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    try {
                        ArrayList<String> opt  = new ArrayList<>();
                        ArrayList<String> lab  = new ArrayList<>();
                        ArrayList<String> da  = new ArrayList<>();
                        ArrayList<String> ti  = new ArrayList<>();

                        lab.clear();
                        opt.clear();

                        da.clear();
                        ti.clear();
                        // The match ignores case and checks both the multi-line label and the
                        // operation name. An empty query matches every row, because every string
                        // contains the empty string, so clearing the search shows the whole list
                        // again.
                        for (int i = 0; i <= labels.size() - 1; i++) {

                                if (labels.get(i).toLowerCase().contains(s.toLowerCase()) || operations.get(i).toLowerCase().contains(s.toLowerCase())) {
                                    lab.add(labels.get(i));
                                    opt.add(operations.get(i));
                                    da.add(dates.get(i));
                                    ti.add(times.get(i));
                                } else continue;


                        }
                        // The filtered rows go into new lists, so labels and the other shared
                        // lists stay whole for the next query.
                        HistoryAdapter adapter = new HistoryAdapter(opt, ti, lab, da );
                        listView.setAdapter(adapter);
                    } catch (Exception e) {

                    }
                    return false;
                }

            });
        }
        else{
            searchView.setVisibility(View.GONE);
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this screen, then the call still passes to the superclass.
        if (item.getItemId()==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the current list to Historiques.xls in the app's external Documents directory, then
     * offers a chooser to open it. The file is overwritten on each export.
     */
    public class ExportTask extends AsyncTask {

        public File file;

        /**
         * exported stays true unless the try block below throws. doInBackground always returns an
         * empty string, so this flag alone decides which toast appears.
         */
        public boolean exported = true;
        public String message = "";

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object[] objects) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // message holds the directory path, and the directory is created if it is missing.
            message = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
            File directory = new File(message);

            if (!directory.exists()) {
                directory.mkdirs();
            }

            file = new File(directory, "Historiques.xls");

            WorkbookSettings wbSettings = new WorkbookSettings();
            wbSettings.setLocale(new Locale("fr", "FR"));
            WritableWorkbook wb = null;
            try {
                wb = Workbook.createWorkbook(file, wbSettings);

                WritableSheet sheet = wb.createSheet("Rapport Historique", 0);

                // Row 0 stays empty. Data starts at row 1, with the date in column 0, the label in
                // column 1 and the operation in column 2.
                int rowNum = 1;

                //write excel data
                for (int i = 0; i < labels.size(); i++) {
                    WritableSheet sheetImpl = sheet;
                    sheetImpl.setColumnView(0, 20);
                    sheetImpl.setColumnView(1, 15);
                    sheetImpl.setColumnView(2, 15);

                    // In category 3, dates holds the distinct dates in their original order and is
                    // not aligned with labels. sortedDates holds them in the order the rows use,
                    // so it is read here instead.
                    Label number_ = new Label(0, rowNum, category == 3 ? sortedDates.get(i) : dates.get(i));
                    sheetImpl.addCell(number_);
                    Label name_ = new Label(1, rowNum, labels.get(i));
                    Label stock_ = new Label(2, rowNum, operations.get(i));
                    sheetImpl.addCell(name_);
                    sheetImpl.addCell(stock_);
                    rowNum++;
                }

                wb.write();
                wb.close();

                File reportFile = new File(file + "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is shared through a FileProvider content URI with read permission
                // granted. This lets another app open a file in this app's private external
                // directory.
                android.net.Uri uri = FileProvider.getUriForFile(getApplicationContext(), "app.norvilia.com.comptable.provider", reportFile);
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent c = Intent.createChooser(intent, "Ouvrir le rapport");
                startActivity(c);

            } catch (Exception e) {
                Log.e("MainActivity", e.getMessage(), e);
                exported = false;
            }

            return "";
        }

        @Override
        public void onPostExecute(Object s) {
            // Any exception while writing or opening the file gives the failure toast, which asks
            // the user to allow storage access.
            if (((String) s).isEmpty() && exported) {
                Toast.makeText(getApplicationContext(), "Rapport excel exporté avec succès " , Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getApplicationContext(), "Exportation échouée! \n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres." , Toast.LENGTH_LONG).show();
            }
        }
    }
}
