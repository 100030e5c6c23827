/*
 * Shows every credit entry for one supplier, whose name arrives in the "client" intent extra.
 * onCreate loads that supplier's rows into parallel static lists, sums cost minus payment into
 * total, and writes total with a currency label before binding CreditEntryAdapter. The database is
 * opened at the start and closed after loading. Tapping an entry, unless the stored mode is
 * "superviseur", opens a dialog whose two buttons receive that entry's values through
 * OpenSalesClickListener and DeleteCreditClickListener.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.R;

import views.ViewInflater;

import app.supplierpayment.OpenSalesClickListener;
import app.supplierpayment.DeleteCreditClickListener;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.database.ComptableDbHelper;

public class credit_par_fournisseur extends AppCompatActivity {

    /**
     * Supplier name taken from the intent. The history menu reuses it as the "nom" extra.
     */
    public static String clientName;
    public static ComptableDbHelper dbHelper;
    public static TextView totalView;
    public static long total;
    /**
     * Parallel lists in which index i describes one credit row, in the order the helper returned
     * them. The click handler and the adapter both read them by position.
     */
    public static ArrayList<String> suppliers = new ArrayList<>();
    public static ArrayList<String> products = new ArrayList<>();
    public static ArrayList<String> quantities = new ArrayList<>();
    public static ArrayList<String> costs = new ArrayList<>();
    public static ArrayList<String> payments = new ArrayList<>();
    public static ArrayList<String> times = new ArrayList<>();

    /**
     * Currency label read from the "devise" preference, defaulting to FCFA.
     */
    public static String currency;
    public Dialog optionDialog;
    public SharedPreferences prefs;
    public Activity activity = this;
    Map creanceData = new HashMap();

    public static ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creances_individuel);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        currency = sharedPref.getString("devise", "FCFA");
        final String language = getString(R.string.language);

        clientName = getIntent().getStringExtra("client");
        dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
        dbHelper.openReadableDatabase();

        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
        String day = sdf.format(dt);
        String mois = sdf1.format(dt);
        String annee = sdf2.format(dt);

        totalView = (TextView) findViewById(R.id.total);
        listView = (ListView) findViewById(R.id.liste_creance);


        // May contain a single placeholder row with date "vide", which the loop below skips.
        ArrayList<Map> data = dbHelper.getCreditFournisseurByName(clientName);

        try {


            suppliers.clear();
            products.clear();
            quantities.clear();
            costs.clear();
            payments.clear();
            times.clear();

            total = 0;

            for (int i = 0; i <= data.size() - 1; i++) {
                Map creanceData = data.get(i);
                if (!creanceData.get("date").equals("vide")) {
                    times.add((String) creanceData.get("time"));
                    suppliers.add((String) creanceData.get("fournisseurs"));
                    products.add((String) creanceData.get("produit"));
                    quantities.add((String) creanceData.get("quantite"));
                    costs.add((String) creanceData.get("coût"));
                    payments.add((String) creanceData.get("versement"));


                    // The row has already been added to the lists, so a malformed number removes
                    // it only from the total, not from the screen.
                    try {

                        String balanceString = (String) creanceData.get("coût");
                        Double balanceFloat = new Double(balanceString);
                        long balanceInt = balanceFloat.longValue();
                        String versementString = (String) creanceData.get("versement");
                        Double versementFloat = new Double(versementString);
                        long versementInt = versementFloat.longValue();


                        // Example: cost "2000.0" and payment "750.0" add 1250 to total.
                        total = total + (balanceInt - versementInt);
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

            }
            String totalString = "";



            // No thousands grouping is applied here: 1250 shows as "1250 FCFA". DOLLAR has no
            // branch, so it ends in the last case as "1250 DOLLAR".
            if(currency.equals("FCFA")){

                totalString = total + " " + currency;
            }

            else if(currency.equals("FRANC GUINEEN")){
                totalString = total + " GNF";

            }

            else if(currency.equals("NAIRA")){
                totalString = "₦ " + total;

            }

            else if(currency.equals("CEDIS")){
                totalString = "GH₵ " + total;
            }

            else if(currency.equals("SHILLING KENYA")){
                totalString = "KSh " + total;
            }

            else if(currency.equals("FRANC RWANDAIS")){
                totalString = total + " RWF";
            }

            else {
                totalString = total + " " + currency;
            }


            totalView.setText("" + totalString);

            CreditEntryAdapter adapter = new CreditEntryAdapter(times, suppliers, products,
                    quantities, costs, costs, payments);

            listView.setAdapter(adapter);
        } catch (Exception e) {



        }
            // Runs whether or not loading succeeded.
            dbHelper.database.close();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
                    // Reads "mode" from the named preferences file. The "superviseur" value blocks
                    // the option dialog.
                    if (prefs.getString("mode", "").equals("superviseur")) {
                        Toast.makeText(getBaseContext(), "Indisponible en mode Superviseur.", Toast.LENGTH_LONG).show();
                    } else {


                        String time = times.get(position);
                        String supplierName = suppliers.get(position);
                        String productName = products.get(position);
                        // The quantity must be numeric text. Cost and payment are truncated to
                        // long, so "1999.9" becomes 1999. balance here holds the truncated
                        // payment, not cost minus payment.
                        double amount = Double.parseDouble(quantities.get(position));
                        long totalPrice = new Double(costs.get(position)).longValue();
                        long balance = new Double(payments.get(position)).longValue();

                        optionDialog = new Dialog(credit_par_fournisseur.this);
                        optionDialog.setContentView(R.layout.creance_option);
                        Button updatenow = (Button) optionDialog.findViewById(R.id.dialog_versement);
                        // Both listeners get the same entry values, but in different argument
                        // orders.
                        updatenow.setOnClickListener(new OpenSalesClickListener(credit_par_fournisseur.this, time, supplierName, productName, amount, totalPrice, balance));
                        Button delete = (Button) optionDialog.findViewById(R.id.dialog_delete);
                        delete.setOnClickListener(new DeleteCreditClickListener(credit_par_fournisseur.this, amount, productName, supplierName, balance, time));
                        optionDialog.show();
                    }


                }
            });

        getSupportActionBar().setTitle(clientName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Keeps the times, suppliers, costs, costsCopy and payments lists; the product and amount
     * arguments are ignored. onCreate passes the same costs list as both cost and costCopy.
     */
    public static class CreditEntryAdapter extends BaseAdapter {
        public final ArrayList<String> times;
        public final ArrayList<String> suppliers;
        public final ArrayList<String> costs;
        public final ArrayList<String> costsCopy;
        public final ArrayList<String> payments;

        public CreditEntryAdapter(ArrayList<String> time,
                                   ArrayList<String> supplier, ArrayList<String> product,
                                   ArrayList<String> amount, ArrayList<String> cost, ArrayList<String> costCopy, ArrayList<String> payment) {
            times = time;
            suppliers = supplier;
            costs = cost;
            costsCopy = costCopy;
            payments = payment;
        }

        @Override
        public int getCount() {
            return suppliers.size();
        }

        @Override
        public Object getItem(int position) {
            return suppliers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = ViewInflater.inflate(parent, R.layout.adapter_item_dual, parent, false);
            }
            String supplier = suppliers.get(position);
            // Each time string must parse as a long. It is used as epoch milliseconds and
            // formatted as dd-MM-yyyy for the first column.
            Long timestamp = Long.parseLong(times.get(position));

            // Stays null if either number fails to parse. A TextView shows null text as empty.
            String balance = null;
            try {
                String balanceString = (String) costsCopy.get(position);
                Double balanceFloat = new Double(balanceString);
                long balanceInt = balanceFloat.longValue();
                String versementString = (String) payments.get(position);
                Double versementFloat = new Double(versementString);
                long versementInt = versementFloat.longValue();


                // Example: cost "2000.0" and payment "750.0" give 1250 remaining.
                long longBalance = balanceInt - versementInt;
                balance = String.valueOf(longBalance);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
            // The third column shows the raw stored cost string, such as "2000.0".
            String cost = costs.get(position);
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
            String day = sdf.format(date);
            ((TextView) rowView.findViewById(R.id.nom_produit)).setText(day);
            ((TextView) rowView.findViewById(R.id.quantite)).setText(balance);
            ((TextView) rowView.findViewById(R.id.time)).setText(cost);

            return rowView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.creance_menu_single, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.historique:
                Intent intent_hist = new Intent(getBaseContext(), historique.class);
                intent_hist.putExtra("cat", 2);
                // Along with the shared category 2, these extras ask the history screen for this
                // supplier's entries only, with the name in "nom".
                intent_hist.putExtra("cat_individuelle", 1);
                intent_hist.putExtra("nom", clientName);
                startActivity(intent_hist);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
