/*
 * Shows the sales recorded for today as a list with a formatted total, and lets a user who is not
 * in supervisor mode delete a sale or open a dialog to record a new one. onCreate reads the
 * currency preference, opens the database, sets selectedDate to today and then calls loadSales.
 * loadSales queries that day's rows, fills four static parallel lists and the total, writes the
 * total into totalView and binds a fresh SalesAdapter to salesList. Because this state is static,
 * loadSales only works after onCreate has assigned the views, database, currency and date. Tapping
 * a row opens a confirmation dialog whose confirm button hands that row's displayed values to
 * SaleDeleteListener.
 */
package app.norvilia.com.comptable.GERANT.CANAL_UNIT;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogTitles;
import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import canal.dialog.RevenueDialog;
import canal.dialog.SaleDeleteListener;
import canal.dialog.SalesCancelListener;

import androidx.appcompat.app.AppCompatActivity;

import views.ViewInflater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ventes_canal_unite extends AppCompatActivity {
        /**
         * Currency label from the default preferences. loadSales compares it against six fixed
         * labels to choose the symbol and where it goes.
         */
        public static String currency;
        /**
         * The four lists are parallel: index i in each one describes the same sale row. They are
         * static, cleared at the start of every loadSales call and handed to the adapter by
         * reference.
         */
        public static ArrayList<String> productNames = new ArrayList<>();
        public static ArrayList<String> quantities = new ArrayList<>();
        public static ArrayList<String> costs = new ArrayList<>();
        public static ArrayList<String> times = new ArrayList<>();
        public static ComptableDbHelper database;
        /**
         * Sum of the whole-unit parts of the listed costs for selectedDate, recomputed from zero
         * on each load.
         */
        public static long total;
        public static ListView salesList;
        public static TextView totalView;
        public static String selectedDate;

    public ventes_canal_unite() {
        new HashMap<>();
    }

    /**
     * Reloads the day's sales in two stages: it copies the cursor into a list of maps, then turns
     * the maps into the parallel lists, the total text and a new adapter. Exceptions in either
     * stage are swallowed, and it closes the connection at the end, so callers must have opened
     * the database first.
     */
    public static void loadSales(){
        ArrayList<Map<String, String>> saleDailyList = new ArrayList<>();
        try {
            // The date is bound as a parameter and must equal the stored text exactly; the table
            // name adds the shared suffix from multi_boutique.
            Cursor cursor = database.database.rawQuery("SELECT * FROM encaissement_canal" + multi_boutique.entrepriseSuffix + " WHERE date = ?", new String[]{selectedDate});
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> row = new HashMap<>();
                    row.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    row.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    row.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    // Numbers become strings through concatenation, so a stored quantity of 3
                    // reaches the list as "3.0".
                    row.put("quantite", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")));
                    row.put("cout", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("co\u00fbt")));
                    row.put("coutachat", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")));
                    saleDailyList.add(row);
                } while (cursor.moveToNext());
            } else {
                // Marqueur de liste vide
                Map<String, String> row = new HashMap<>();
                // The lone "vide" row marks a day with no sales and is filtered out again in the
                // loop below.
                row.put("date", "vide");
                saleDailyList.add(row);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            productNames.clear();
            quantities.clear();
            costs.clear();
            times.clear();
            total = 0;
            // Skips the marker row, so a day without sales leaves all four lists empty and the
            // total at 0.
            for (int i = 0; i <= saleDailyList.size()-1; i++){
                Map<String, String> Sale = saleDailyList.get(i);
                if (!Sale.get("date").equals("vide")) {
                    productNames.add(Sale.get("produit"));
                    quantities.add(Sale.get("quantite"));
                    costs.add(Sale.get("cout"));
                    times.add(Sale.get("time"));
                    // Each cost is cut to its whole part before it is added: costs 1500.75 and
                    // 200.5 give 1500 + 200 = 1700.
                    total = total + new Double(Sale.get("cout")).longValue();
                }
            }
            // With 1700, FCFA shows "1700 FCFA" and NAIRA shows "₦ 1700". A label outside these
            // six leaves totalView's text unchanged.
            if (currency.equals("FCFA")) {
                totalView.setText(total + " " + currency);
            } else if (currency.equals("FRANC GUINEEN")){
                totalView.setText(total + " GNF");
            } else if (currency.equals("NAIRA")) {
                totalView.setText("\u20A6 " + total);
            } else if (currency.equals("CEDIS")){
                totalView.setText("GH\u20B5 " + total);
            } else if (currency.equals("SHILLING KENYA")){
                totalView.setText("KSh " + total);
            }  else if (currency.equals("FRANC RWANDAIS")){
                totalView.setText(total + " RWF");
            }

            // The argument order follows the constructor's parameters (quantities, times, names,
            // costs), not the order of the fields.
            SalesAdapter adapter = new SalesAdapter(quantities, times, productNames, costs);
            salesList.setAdapter(adapter);
        }catch (Exception e){

        }

        // Closes the shared connection that onCreate opened, so another call to loadSales needs it
        // opened again.
        database.database.close();
    }

    @Override
    public void onBackPressed() {
        // Hands the back press to the dispatcher, which applies any registered callbacks before
        // the default finish.
        getOnBackPressedDispatcher().onBackPressed();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventes);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The currency falls back to "FCFA" when no preference has been saved.
        currency = sharedPreferences.getString("devise", "FCFA");
        getString(R.string.language);
        database = ComptableDbHelper.getInstance(getApplicationContext());
        // Must come before loadSales, which reads through this connection and closes it.
        database.openReadableDatabase();

        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE);
        prefs.getString("MODE", "");

        Date date_now = new Date();
        SimpleDateFormat date_formater = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat months = new SimpleDateFormat("MM");
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        // Today's date as day-month-year with two-digit day and month. loadSales uses it as the
        // exact value to match in the date column.
        selectedDate = date_formater.format(date_now);
        months.format(date_now);
        year.format(date_now);

        totalView = findViewById(R.id.total);
        salesList = findViewById(R.id.liste_produits);

        // Must run after both findViewById calls; otherwise the catch inside loadSales would
        // swallow the null views and the list would stay empty.
        loadSales();

        salesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The supervisor check reads the "mode" key from the app's private preferences
                // each time a row is tapped.
                if (prefs.getString("mode", "").equals("superviseur")) {
                    Toast.makeText(getBaseContext(), "Indisponible en mode Superviseur.", Toast.LENGTH_LONG).show();
                } else {
                    TextView nom = (TextView) view.findViewById(R.id.nom_produit);
                    TextView quantity = (TextView) view.findViewById(R.id.quantite);
                    TextView cost = (TextView) view.findViewById(R.id.cout);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    // The values come from the tapped row's text views rather than from the static
                    // lists, so the listener receives exactly what the row displays.
                    final String _produit = nom.getText().toString();
                    String _quantity = quantity.getText().toString();
                    String _time = time.getText().toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(ventes_canal_unite.this);
                    // The title is built from the delete string, a space and the product name,
                    // with " ?" passed as the suffix. Closing is handled by SalesCancelListener.
                    DialogTitles.appendTitle(new StringBuilder().append(getString(R.string.supprimer)).append(" ").append(_produit), " ?", builder)
                            .setPositiveButton(R.string.confirm, new SaleDeleteListener(ventes_canal_unite.this,  _produit, _quantity, _quantity, _time))
                            .setNegativeButton(R.string.fermer, new SalesCancelListener(ventes_canal_unite.this)).show();
                }
            }
        });


        // Sets the bar title and shows the up arrow, whose press onOptionsItemSelected turns into
        // finish().
        getSupportActionBar().setTitle(R.string.vente_day);
        // On active le bouton "home" de la barre d'actions.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the home/up item is handled here. Every item still reaches the superclass, whose
        // result is returned.
        int id = item.getItemId();
        switch (id){
            case android.R.id.home :
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes a View so it can serve as a click handler. In supervisor mode it only shows a toast;
     * otherwise it shows a RevenueDialog tagged with the vente string.
     */
    public void ventes (View v){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE);
        String mode = prefs.getString("mode", "");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (mode.equals("superviseur")) {
            Toast.makeText(getBaseContext(), "Indisponible en mode Superviseur.", Toast.LENGTH_LONG).show();
        } else {
            RevenueDialog dialogueVente = new RevenueDialog();
            dialogueVente.show(getSupportFragmentManager(), getString(R.string.vente));
        }
    }


    /**
     * Adapter over the four parallel lists, which must have the same length because getView reads
     * index i from each.
     */
    public static class SalesAdapter extends BaseAdapter {
        public final ArrayList<String> quantities;
        public final ArrayList<String> productNames;
        public final ArrayList<String> costs;
        public final ArrayList<String> times;

        public SalesAdapter(ArrayList<String> quantities, ArrayList<String> times, ArrayList<String> productNames, ArrayList<String> costs) {
            this.quantities = quantities;
            this.productNames = productNames;
            this.costs = costs;
            this.times = times;
        }

        @Override
        public int getCount() {
            // The row count comes from the quantities list alone.
            return this.quantities.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the quantity string at that index, not a whole sale.
            return (String) this.quantities.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row ids cannot tell sales apart.
            return 0;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given and inflates adapter_item_dual only when
            // there is none.
            if (view == null) {
                view = ViewInflater.inflate(viewGroup, R.layout.adapter_item_dual, viewGroup, false);
            }
            String quantity = this.quantities.get(i);
            String produit = this.productNames.get(i);
            String cost = this.costs.get(i);
            String time = this.times.get(i);

            ((TextView) view.findViewById(R.id.nom_produit)).setText(produit);
            ((TextView) view.findViewById(R.id.quantite)).setText(cost);
            ((TextView) view.findViewById(R.id.time)).setText(time);

            return view;
        }
    }

}
