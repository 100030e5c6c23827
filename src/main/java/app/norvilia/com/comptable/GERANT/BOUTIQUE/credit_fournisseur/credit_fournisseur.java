/*
 * Lists the suppliers the shop owes money to, with each supplier's outstanding balance and a grand
 * total. refreshCredits reads every row of the credit_fournisseur table for the current business
 * suffix and adds unseen supplier names to the static supplierNames list. It sums cost minus
 * payment into total, then queries each supplier's rows to fill parallel static lists that
 * CreditListAdapter displays. The search listener rebuilds the same lists, keeping only names that
 * contain the typed text. onCreate must assign dbHelper, appContext, totalView and listView before
 * refreshCredits reads them, and tapping a row opens credit_par_fournisseur for that supplier.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;
import notifier.BanqueNotifier;
import views.ViewInflater;
import app.supplierpayment.DateChangeListener;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class credit_fournisseur extends AppCompatActivity {

    public Dialog dialog;
    public String query = "";
    public ArrayList<String> items = new ArrayList<>();
    /**
     * Shared helper; refreshCredits queries its database field directly, so the database must be
     * opened before each call, and refreshCredits closes it again at the end.
     */
    public static ComptableDbHelper dbHelper;
    public static TextView totalView;
    /**
     * Running sum of cost minus payment over all credit rows. Each value is truncated to a long on
     * its own before subtracting.
     */
    public static long total;
    /**
     * Together with quantities, products, times, balances and dates, forms parallel lists indexed
     * by displayed row. Only clientNames and balances carry data here; the others hold empty
     * strings so every index stays aligned. The click handler reads this list by position.
     */
    public static ArrayList<String> clientNames = new ArrayList<>();
    /**
     * Distinct supplier names collected by refreshCredits. It is cleared only in onCreate and is
     * the source that the search filter scans.
     */
    public static ArrayList<String> supplierNames = new ArrayList<>();
    public static ArrayList<String> quantities = new ArrayList<>();
    public static ArrayList<String> products = new ArrayList<>();
    public static ArrayList<String> times = new ArrayList<>();
    public static ArrayList<String> balances = new ArrayList<>();
    public static ArrayList<String> dates = new ArrayList<>();
    public static ListView listView;
    /**
     * Application context kept so that the static refreshCredits can read the default preferences.
     */
    public static Context appContext;
    public TextInputEditText paidInput;
    public AutoCompleteTextView supplierInput;
    public AutoCompleteTextView clientInput;
    public TextInputEditText amountInput;
    public Button cancelButton;
    public Button confirmButton;
    public TextView infoLabel;
    public TextView statusLabel;
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // When gerant_main.dialogShown is set, a BanqueNotifier is created for this
                // activity and the flag is reset before finishing, so this happens once per raised
                // flag.
                if(gerant_main.dialogShown){
                    new BanqueNotifier(credit_fournisseur.this);
                    gerant_main.dialogShown = false;
                }
                finish();
                break;
            case R.id.assistant:
                // The intent starts with the calendar cache URI, but setData replaces that data,
                // so the view intent opens the web address instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, CalendarContract.CalendarCache.URI);
                intent.setData(Uri.parse("https://youtu.be/OLHK6kFMcOc"));
                startActivity(intent);
                break;
            case R.id.ajouter_creance:
                // Opens a date-picking dialog; the date the user picks is handled by a
                // DateChangeListener that is given this activity.
                dialog = new Dialog(credit_fournisseur.this);
                dialog.setContentView(R.layout.dialog_date_choose);
                CalendarView calendarView = dialog.findViewById(R.id.calendarView);
                calendarView.setOnDateChangeListener(new DateChangeListener(credit_fournisseur.this));
                dialog.show();

                break;
            case R.id.historique:
                Intent intent_hist = new Intent(getBaseContext(), historique.class);
                // Passes category extra 2 to the history screen. credit_par_fournisseur sends the
                // same value plus a per-name filter.
                intent_hist.putExtra("cat", 2);
                startActivity(intent_hist);
                break;
        }
        // Every case falls through to the superclass handling after its own work.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creances);



        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String currency = sharedPref.getString("devise", "FCFA");

        final String language = getString(R.string.language);
        // The static list outlives the activity, so clearing it here stops names from an earlier
        // instance from surviving into this one. refreshCredits then rebuilds it.
        supplierNames.clear();
        appContext = getApplicationContext();
        // Increments a usage counter under this screen's key.
        gerant_main.incrementMonitoringCounter("credit_fournisseur");


        LayoutInflater inflater = getLayoutInflater();

        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
        if (prefs.getString("MODE", "").equals("mode limite")) {

        }

        dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
        // Must come before refreshCredits, which queries dbHelper.database without opening it
        // itself.
        dbHelper.openReadableDatabase();

        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
        String day = sdf.format(dt);
        String mois = sdf1.format(dt);
        String annee = sdf2.format(dt);

        totalView = (TextView) findViewById(R.id.total);
        listView = (ListView) findViewById(R.id.liste_produits);
        // Runs only after totalView and listView are assigned, because refreshCredits writes to
        // both.
        refreshCredits();

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                      // While the licence period is marked expired, the detail screen is blocked
                      // and a toast is shown instead.
                      if(gerant_main.periodEnd.equals("licence_expire")){
                          Toast.makeText(getApplicationContext(), R.string.expire_indisponible, Toast.LENGTH_SHORT).show();
                        } else {
                          Intent intent = new Intent(getBaseContext(), credit_par_fournisseur.class);
                          // The position indexes clientNames. Search rebuilds that list, so the
                          // position still matches the filtered rows.
                          intent.putExtra("client", clientNames.get(position));
                          startActivity(intent);
                      }

                    }
                });

        getSupportActionBar().setTitle(R.string.credit_fournisseur);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.credit_fournisseur_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.recherche).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra; filtering happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                ListView listView = credit_fournisseur.listView;

                try {
                    // Reopened here because refreshCredits closes the database when it finishes.
                    dbHelper.openReadableDatabase();

                    clientNames.clear();
                    quantities.clear();
                    products.clear();
                    times.clear();
                    balances.clear();
                    dates.clear();
                    // Case-insensitive substring match: typing "ab" keeps "Cabral". Empty text
                    // matches every name, so clearing the box restores the full list.
                    for (int i = 0; i <= supplierNames.size() - 1; i++) {
                        if (supplierNames.get(i).toLowerCase().contains(newText.toLowerCase())) {

                            ArrayList<Map> data = dbHelper.getCreditFournisseurByName(supplierNames.get(i));

                            long balance = 0;
                            for (int j = 0; j <= data.size() - 1; j++) {
                                Map dataMap = data.get(j);
                                // Rows whose date is "vide" are the placeholder for an empty
                                // result, and they are skipped.
                                if (!dataMap.get("date").equals("vide")) {
                                    String balanceString = (String) dataMap.get("coût");
                                    Double balanceFloat = new Double(balanceString);
                                    long balanceInt = balanceFloat.longValue();
                                    String versementString = (String) dataMap.get("versement");
                                    Double versementFloat = new Double(versementString);
                                    long versementInt = versementFloat.longValue();


                                    // Example: cost "1500.7" and payment "500.2" truncate to 1500
                                    // and 500, adding 1000 to the balance.
                                    balance = balance + (balanceInt - versementInt);
                                }
                            }
                            dates.add("");
                            clientNames.add(supplierNames.get(i));
                            quantities.add("");
                            products.add("");
                            times.add("");
                            balances.add("" + balance);
                        }

                    }

                    // times is passed twice. The adapter keeps only the names, times and balances
                    // lists.
                    CreditListAdapter adapter = new CreditListAdapter(dates, clientNames,
                            quantities, products, times,times , balances);

                    listView.setAdapter(adapter);

                }catch (Exception e){
                    // On any failure, such as a non-numeric cost, the error is printed and the
                    // listener still returns false.
                    e.printStackTrace();
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        return true;
    }




    /**
     * Rebuilds the grand total, the supplier list and the per-supplier balances from the database,
     * then binds a new adapter. Any exception is printed rather than thrown, and the database is
     * closed at the end in every case.
     */
    public static void refreshCredits(){
        ArrayList<Map> data = new ArrayList<>();
        try {
            // The table name is formed by appending multi_boutique.entrepriseSuffix, which selects
            // the table for the current business.
            Cursor cursor = dbHelper.database.rawQuery("SELECT * FROM credit_fournisseur" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> row = new HashMap<>();
                    row.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    row.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    row.put("fournisseurs", cursor.getString(cursor.getColumnIndexOrThrow("fournisseurs")));
                    row.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                    row.put("quantite", cursor.getString(cursor.getColumnIndexOrThrow("quantite")));
                    // Cost and payment are read as doubles and stored as strings, so 1500 becomes
                    // "1500.0". new Double parses that back later.
                    row.put("coût", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("coût")));
                    row.put("versement", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("versement")));
                    data.add(row);
                } while (cursor.moveToNext());
            } else {
                // An empty table yields a single marker row with date "vide", which the later
                // loops skip.
                Map<String, String> row = new HashMap<>();
                row.put("date", "vide");
                data.add(row);
            }
            cursor.close();
        } catch (Exception e) {
            // If the query fails, data keeps whatever rows were collected before the error, and
            // the rest of the method still runs.
            e.printStackTrace();
        }

        try {



            clientNames.clear();
            quantities.clear();
            products.clear();
            times.clear();
            balances.clear();
            dates.clear();

            // Reset on every refresh so repeated calls do not accumulate.
            total = 0;

            for (int i = 0; i <= data.size() - 1; i++) {
                Map dataMap = data.get(i);
                if (!dataMap.get("date").equals("vide")) {

                            String clientName = "";

                            try {

                                // For an unknown supplier, indexOf returns -1 and get(-1) throws.
                                // The exception is caught, clientName stays empty and the name is
                                // appended, so each name is stored once.
                                clientName = supplierNames.get(supplierNames.indexOf(dataMap.get("fournisseurs")));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (clientName.isEmpty()) {
                                supplierNames.add((String) dataMap.get("fournisseurs"));
                            }

                    // A malformed number skips only that row's contribution to total.
                    try {
                        String balanceString = (String) dataMap.get("coût");
                        Double balanceFloat = new Double(balanceString);
                        long balanceInt = balanceFloat.longValue();
                        String versementString = (String) dataMap.get("versement");
                        Double versementFloat = new Double(versementString);
                        long versementInt = versementFloat.longValue();


                        total = total + (balanceInt - versementInt);
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

            }



            // Builds one display row per distinct supplier. Its balance comes from a fresh
            // per-name query through the helper.
            for (int i = 0; i <= supplierNames.size() - 1; i++) {
                ArrayList<Map> dataabc = dbHelper.getCreditFournisseurByName(supplierNames.get(i));

                long balance = 0;
                for (int j = 0; j <= dataabc.size() - 1; j++) {
                    Map dataMap3 = dataabc.get(j);
                    if (!dataMap3.get("date").equals("vide")) {
                        String balanceString = (String) dataMap3.get("coût");
                        Double balanceFloat = new Double(balanceString);
                        long balanceInt = balanceFloat.longValue();
                        String versementString = (String) dataMap3.get("versement");
                        Double versementFloat = new Double(versementString);
                        long versementInt = versementFloat.longValue();


                        balance = balance + (balanceInt - versementInt);
                    }
                }
                dates.add("");
                clientNames.add(supplierNames.get(i));
                quantities.add("");
                products.add("");
                times.add("");
                balances.add("" + balance);

            }
            String totalString = "";

            // The currency comes from the "devise" preference and defaults to FCFA. Each branch
            // groups thousands using the default locale's separator; for example, 1234567 shows as
            // "1,234,567 FCFA" in an English locale.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            String currency = prefs.getString("devise", "FCFA");
            if(currency.equals("FCFA")){
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = formater.format(total) + " " + currency;
            }

            else if(currency.equals("FRANC GUINEEN")){
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = formater.format(total) + " GNF";
            }

            else if(currency.equals("NAIRA")){
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = "₦ " + formater.format(total);
            }

            else if(currency.equals("CEDIS")){
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = "GH₵ " + formater.format(total);
            }

            else if(currency.equals("SHILLING KENYA")){
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = "KSh " + formater.format(total);
            }

            else if(currency.equals("FRANC RWANDAIS")){
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = formater.format(total) + " RWF";
            }

            else if(currency.equals("DOLLAR")){
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = "$ " + formater.format(total);
            }

            else {
                DecimalFormat formater = new DecimalFormat("#,###,###");
                totalString = formater.format(total) + " " + currency;
            }


            totalView.setText("" + totalString);



            CreditListAdapter adapter = new CreditListAdapter(dates, clientNames,
                    quantities, products, times, times, balances);

            // The adapter holds references to these static lists, so later clearing or refilling
            // of them changes what it shows.
            listView.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after both try blocks even if they failed, so the next caller must reopen the
        // database.
        dbHelper.database.close();
    }


    /**
     * Credit list adapter
     */
    public static class CreditListAdapter extends BaseAdapter {
        public final ArrayList<String> names;
        public final ArrayList<String> times;
        public final ArrayList<String> balances;
        public CreditListAdapter(ArrayList<String> date, ArrayList<String> name, ArrayList<String> quantity,
                                  ArrayList<String> produit, ArrayList<String> time, ArrayList<String> heure, ArrayList<String> balance) {
            names = name;
            times = time;
            balances = balance;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                // Reuses the recycled row when one is given; otherwise it inflates the two-value
                // row layout.
                rowView = ViewInflater.inflate(parent, R.layout.adapter_item_dual, parent, false);
            }
            String supplier = names.get(position);
            String name = names.get(position);
            String balance = balances.get(position);
            // On this screen, times holds empty strings, so the third text view is blank.
            String cost = times.get(position);

            ((TextView) rowView.findViewById(R.id.nom_produit)).setText(name);
            ((TextView) rowView.findViewById(R.id.quantite)).setText(balance);
            ((TextView) rowView.findViewById(R.id.time)).setText(cost);

            return rowView;
        }
    }


}
