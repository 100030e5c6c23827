/*
 * Shows the purchase history of one client, named by the "client" intent extra. onCreate reads
 * that client's encaissement records once and fills parallel lists for the row adapter. It also
 * sums quantity and cost and picks the product with the largest summed quantity as the favourite.
 * The database is opened before these reads and closed right after them. Tapping a row turns its
 * stored timestamp into a date and shows it in a dialog.
 */
package app.norvilia.com.comptable.CLIENTS;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import app.database.ComptableDbHelper;

import helpers.DismissListener;
import views.ViewInflater;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class details_client extends AppCompatActivity {
    public ComptableDbHelper database;
    public TextView favoriteView, favoriteCountView, totalView, quantityTotalView;
    /**
     * Running sums over the records whose date is not "vide". Each record's value is truncated to
     * a whole number before it is added, so a quantity of "2.5" adds 2.
     */
    public long totalQuantity, totalCost;
    public String clientName;
    /**
     * quantities, products, costs and times are parallel lists: index i of each describes the same
     * record, and SaleAdapter reads them by row position.
     */
    public ArrayList<String> quantities = new ArrayList<>();
    public ArrayList<String> products = new ArrayList<>(), costs = new ArrayList<>();

    public ArrayList<String> times = new ArrayList<>();
    public ListView productList;
    /**
     * Indexed like the product-name list from the database. The two Double lists hold one running
     * sum per product, each starting at 0.0.
     */
    public ArrayList<String> productNames = new ArrayList<String>();
    public ArrayList<Double> productQuantities = new ArrayList<Double>();
    public ArrayList<Double> productCosts = new ArrayList<Double>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestion_clients);
        totalView = findViewById(R.id.total);
        favoriteCountView = findViewById(R.id.qu_total_x);
        quantityTotalView = findViewById(R.id.qu_total);
        favoriteView = findViewById(R.id.article_favoris);
        productList = findViewById(R.id.liste_produits);
        clientName = getIntent().getStringExtra("client");
        database = ComptableDbHelper.getInstance(this.getApplicationContext());
        database.openReadableDatabase();
        // The client id is looked up by name and passed on as text to the encaissement query.
        String clientId=String.valueOf(database.getClientIdByName(clientName));

        try {
            ArrayList<String> name = database.getProductNames();
            productNames.clear();

            for (int i = 0; i <= name.size() - 1; i++) {
                String occupation = name.get(i);
                productNames.add(occupation);
                productQuantities.add(0.0);
                productCosts.add(0.0);

            }

            ArrayList<Map> encaissements = database.getEncaissementByClient(clientId);
            products.clear();
            quantities.clear();
            costs.clear();
            times.clear();
            totalCost = 0;
            totalQuantity = 0;


            for (int i = 0; i <= encaissements.size() - 1; i++) {
                Map enc = encaissements.get(i);
                // Records whose date is "vide" are left out of the displayed rows and out of both
                // totals.
                if (!((String) enc.get("date")).equals("vide")) {
                    products.add((String) enc.get("produit"));
                    quantities.add((String) enc.get("quantite"));
                    costs.add((String) enc.get("cout"));
                    times.add((String) enc.get("time"));
                    totalQuantity += new Double((String) enc.get("quantite")).longValue();
                    totalCost += new Double((String) enc.get("cout")).longValue();


                }


            }

            // This pass takes every record, "vide" ones included, and adds its quantity to the sum
            // of the product with the same name. A record naming a product absent from
            // productNames adds nothing.
            for (int i = 0; i <= encaissements.size() - 1; i++) {
                String occupation;

                Map enc = encaissements.get(i);
                occupation = (String) enc.get("produit");
                // A quantity that is not a number throws here; the catch below then skips the
                // favourite, the total and the adapter.
                double d = Double.parseDouble((String) enc.get("quantite"));
                for (int j = 0; j <= productNames.size() - 1; j++) {
                    if (productNames.get(j).equals(occupation)) {
                        double somme = productQuantities.get(j) + d;
                        productQuantities.set(j, somme);
                        productCosts.set(j, somme);
                    }
                }
                if (!((String) enc.get("date")).equals("vide")) {
                    occupation = (String) enc.get("produit");

                }

            }

            ArrayList<Double> list = new ArrayList<>();
            // list is the same object as productQuantities, so the sort reorders those sums in
            // place, while productCosts keeps them in product order.
            list = productQuantities;

            Collections.sort(list);


            ArrayList<String> productsx = new ArrayList<>();
            ArrayList<String> costsx = new ArrayList<>();

            // Walks from the largest sum down and maps each sum back to a product through the
            // first equal value in productCosts, so products with equal sums all resolve to the
            // first of them. Example: sums [3.0, 5.0] for products A and B give B first, then A.
            for (int i = list.size(); --i >= 0; ) {

                double d = list.get(i);
                int index = productCosts.indexOf(d);

                productsx.add(productNames.get(index));

                costsx.add("" + String.valueOf(productCosts.get(index)));

            }


            // Index 0 holds the product with the largest sum. With no products, get(0) throws and
            // the catch skips the total and the adapter.
            favoriteView.setText(productsx.get(0));

            favoriteCountView.setText(costsx.get(0));
            quantityTotalView.setText("" + totalQuantity);

            // Total amount formatted with the currency chosen in the settings
            String devise = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                    .getString("devise", "FCFA");
            // Grouping separators follow the default locale. The devise setting chooses a prefix
            // or suffix unit, and any unlisted value is appended as written. Example: 1500000 with
            // FCFA shows "1,500,000 FCFA" where commas are the separator.
            DecimalFormat format = new DecimalFormat("#,###,###");
            String montant;
            if (devise.equals("FCFA")) {
                montant = format.format(totalCost) + " " + devise;
            } else if (devise.equals("FRANC GUINEEN")) {
                montant = format.format(totalCost) + " GNF";
            } else if (devise.equals("NAIRA")) {
                montant = "\u20a6 " + format.format(totalCost);
            } else if (devise.equals("CEDIS")) {
                montant = "GH\u20b5 " + format.format(totalCost);
            } else if (devise.equals("SHILLING KENYA")) {
                montant = "KSh " + format.format(totalCost);
            } else if (devise.equals("FRANC RWANDAIS")) {
                montant = format.format(totalCost) + " RWF";
            } else if (devise.equals("DOLLAR")) {
                montant = "$ " + format.format(totalCost);
            } else {
                montant = format.format(totalCost) + " " + devise;
            }
            totalView.setText(montant);


            details_client.SaleAdapter adapter = new details_client.SaleAdapter(quantities, times, products, costs);
            productList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the reads failed; the adapter works from the in-memory lists, so
        // rows need no open database.
        database.database.close();

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    TextView timeView = view.findViewById(R.id.time);

                    // The row's time view carries the raw value set by SaleAdapter, read as
                    // milliseconds since the epoch. Text that is not a number throws, and no
                    // dialog appears.
                    long time=Long.parseLong(timeView.getText().toString());

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy à HH:mm");
                    Date resultdate = new Date(time);

                    String date=dateFormat.format(resultdate);
                    showSaleDialog(details_client.this, date);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });
        this.getSupportActionBar().setTitle(clientName);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds one record per row from the four parallel lists. quantities sets the row count, so the
     * other three lists must be at least as long.
     */
    public class SaleAdapter extends BaseAdapter {
        public final ArrayList<String> quantities, products, costs;
        public final ArrayList<String> times;

        public SaleAdapter(ArrayList<String> quantities, ArrayList<String> times,ArrayList<String> products, ArrayList<String> costs) {
            this.quantities = quantities;
            this.products = products;
            this.costs = costs;
            this.times=times;
        }

        @Override
        public int getCount() {
            return quantities.size();
        }

        @Override
        public Object getItem(int position) {
            return quantities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no distinct id, so the click handler reads the values from the row view
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates the sale row layout otherwise.
            if (convertView == null)
                convertView = ViewInflater.inflate(parent, R.layout.adapter_item_triple_vente, parent, false);
            String nombre = quantities.get(position);
            String produit = products.get(position);
            String cout = costs.get(position);
            String time = times.get(position);

            TextView nombreView = convertView.findViewById(R.id.nombre);
            TextView produitView = convertView.findViewById(R.id.produit);
            TextView coutView = convertView.findViewById(R.id.cout);
            TextView timeView = convertView.findViewById(R.id.time);

            nombreView.setText(nombre);
            produitView.setText(produit);
            coutView.setText(cout);
            timeView.setText(time);
            return convertView;
        }
    }


    /**
     * Titles the dialog with the sale date; the close button's behaviour is left to
     * DismissListener.
     */
    public static void showSaleDialog(details_client activity, String date) {
        new AlertDialog.Builder(activity)
                .setTitle("Vendue le " + date)
                .setNegativeButton(" FERMER ", new DismissListener(activity))
                .show();

    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }
}
