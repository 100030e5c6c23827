/*
 * Shows one client's outstanding credits and offers payment or deletion for each one. onCreate
 * reads the client name from the intent and loads that client's credits through the shared
 * ComptableDbHelper. It fills eight parallel static lists and a running total of cost minus
 * payment, which is shown with a currency label taken from preferences. Tapping a row parses that
 * row's values and opens an option dialog whose buttons start CreditPaymentDialog or a
 * CreditDeleteClickListener. updateList repeats the fill for a given result list and, like
 * onCreate, closes the database afterwards.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.creances;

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

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.R;
import androidx.appcompat.app.AppCompatActivity;
import app.database.ComptableDbHelper;
import text.format.DateFormatter;
import payment.CreditPaymentDialog;
import views.ViewInflater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class creances_individuelle extends AppCompatActivity{

    /**
     * Holds the sum over listed rows of cost minus payment. Each value is cut to a long before
     * subtracting, and the sum is reset to 0 on every fill.
     */
    public static long total;

    /**
     * These static views are set in onCreate, and updateList writes into them, so onCreate must
     * have run first.
     */
    public static TextView totalText;

    public static ListView listView;
    public Dialog optionDialog;

    /**
     * This singleton helper is shared through this static field with ConfirmDeleteListener and
     * DeleteAndRestockListener, which open it for writing.
     */
    public static ComptableDbHelper dbHelper;

    //CREATION DES LISTE POUR POPULATER LE LISTVIEW
    public static ArrayList<String> clientList = new ArrayList<String>();
    /**
     * With clientList, these are parallel lists: index i in each one belongs to the same credit.
     * They must be cleared and appended together, and the row click reads them by position.
     */
    public static ArrayList<String> productList = new ArrayList<String>();
    public static ArrayList<String> quantityList = new ArrayList<String>();
    public static ArrayList<String> purchaseCostList = new ArrayList<String>();
    public static ArrayList<String> costList = new ArrayList<String>();
    public static ArrayList<String> paymentList = new ArrayList<String>();
    public static ArrayList<String> timeList = new ArrayList<String>();
    public static ArrayList<String> dateList = new ArrayList<String>();

    /**
     * Comes from the "devise" preference with "FCFA" as the default. updateList reads it, so it
     * must be set before that call.
     */
    public static String currency;
    public static String clientName;

    public Activity activity = this;

    public SharedPreferences prefs;

    /**
     * Remplit de nouveau la liste des créances et le total restant, puis ferme la base de données
     */
    public static void updateList(ArrayList<Map> creances) {
        // The whole fill is wrapped in a catch that ignores every error, so a null date or a
        // missing view stops the fill silently. The database close after it still runs.
        try {
            // on commence par effacer les liste pour eviter de les remplir par dessus a chaque fois
            clientList.clear();
            productList.clear();
            quantityList.clear();
            purchaseCostList.clear();
            costList.clear();
            paymentList.clear();
            timeList.clear();
            dateList.clear();

            total = 0;
            for (int i = 0 ; i <= creances.size()-1; i++) {
                Map<String, String> myMap = creances.get(i);

                String Dcreances = myMap.get("date");

                // Rows whose date equals "vide" are left out of both the lists and the total. A
                // row with no date throws inside the outer try and ends the fill there.
                if (!Dcreances.equals("vide")) {
                    dateList.add(myMap.get("date"));
                    timeList.add(myMap.get("time"));
                    clientList.add(myMap.get("clients"));
                    productList.add(myMap.get("produit"));
                    quantityList.add(myMap.get("quantite"));
                    purchaseCostList.add(myMap.get("coût_achat"));
                    costList.add(myMap.get("coût"));
                    paymentList.add(myMap.get("versement"));

                    try {

                        // Each amount is cut toward zero on its own: a coût of "1500.9" and a
                        // versement of "500.5" add 1500 - 500 = 1000. A bad number only drops that
                        // row from the total, and the row is still listed.
                        total = (new Double(myMap.get("coût"))).longValue()
                                - (new Double(myMap.get("versement"))).longValue() + (total);

                    } catch (NumberFormatException e) {

                        e.printStackTrace();
                    }
                }
            }

            // Known currency names pick a symbol and where it goes, so NAIRA with 2500 shows "₦
            // 2500". FCFA and any unknown value print the total followed by the preference text.
            if (currency.equals("FCFA")) {

                totalText.setText(total + " " + currency);
            } else if (currency.equals("FRANC GUINEEN")) {

                totalText.setText(total + " GNF");
            } else if (currency.equals("NAIRA")) {

                totalText.setText("₦ " + total);
            } else if (currency.equals("CEDIS")) {

                totalText.setText("GH₵ " + total);
            }else if (currency.equals("SHILLING KENYA")) {

                totalText.setText("KSh " + total);
            } else if (currency.equals("FRANC RWANDAIS")) {

                totalText.setText(total + " RWF");
            } else {
                totalText.setText(total + " " + currency);
            }

            // The adapter keeps references to these same static lists, so later clears and adds
            // change what it reads.
            CreanceAdapter adapter = new CreanceAdapter(dateList,timeList, clientList,
                    productList, quantityList, purchaseCostList, costList, paymentList);
            listView.setAdapter(adapter);
        }catch (Exception e){


        }

        // This needs dbHelper.database to be non-null, and it closes the connection whether or not
        // the fill succeeded.
        dbHelper.database.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_creances_individuel);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        currency = prefs.getString("devise", "FCFA");
        final String language = getString(R.string.language);

        // The client name drives both the credit query and the action bar title.
        clientName = getIntent().getStringExtra("client");

        dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
        // The database is opened read-only for the query just below and closed right after the
        // fill.
        dbHelper.openReadableDatabase();

        Date thisDate = new Date();
        SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat month_format = new SimpleDateFormat("MM");
        SimpleDateFormat year_format = new SimpleDateFormat("yyyy");
        String date = date_format.format(thisDate);
        String month = month_format.format(thisDate);
        String year = year_format.format(thisDate);

        totalText = (TextView) findViewById(R.id.total);

        listView = (ListView) findViewById(R.id.liste_creance);

        ArrayList<Map> creances = dbHelper.getCreancesByClient(clientName);

        //POPULATION DE LA LIST-VIEW
        try {
            // on commence par effacer les liste pour eviter de les remplir par dessus a chaque fois
            clientList.clear();
            productList.clear();
            quantityList.clear();
            purchaseCostList.clear();
            costList.clear();
            paymentList.clear();
            timeList.clear();
            dateList.clear();

            total = 0;
            for (int i = 0 ; i <= creances.size()-1; i++) {
                Map<String, String> myMap = creances.get(i);

                String Dcreances = myMap.get("date");


                // This fill is the same as the one in updateList, with the same skip for "vide"
                // rows and the same way of building the total.
                if (!Dcreances.equals("vide")) {
                    dateList.add(myMap.get("date"));
                    timeList.add(myMap.get("time"));
                    clientList.add(myMap.get("clients"));
                    productList.add(myMap.get("produit"));
                    quantityList.add(myMap.get("quantite"));
                    purchaseCostList.add(myMap.get("coût_achat"));
                    costList.add(myMap.get("coût"));
                    paymentList.add(myMap.get("versement"));

                    try {

                        total = (new Double(myMap.get("coût"))).longValue()
                                - (new Double(myMap.get("versement"))).longValue() + (total);

                    } catch (NumberFormatException e) {

                        e.printStackTrace();
                    }
                }
            }

            if (currency.equals("FCFA")) {

                totalText.setText(total + " " + currency);
            } else if (currency.equals("FRANC GUINEEN")) {

                totalText.setText(total + " GNF");
            } else if (currency.equals("NAIRA")) {

                totalText.setText("₦ " + total);
            } else if (currency.equals("CEDIS")) {

                totalText.setText("GH₵ " + total);
            }else if (currency.equals("SHILLING KENYA")) {

                totalText.setText("KSh " + total);
            } else if (currency.equals("FRANC RWANDAIS")) {

                totalText.setText(total + " RWF");
            } else {

                totalText.setText(total + " " + currency);
            }

            CreanceAdapter adapter = new CreanceAdapter(dateList,timeList, clientList,
                    productList, quantityList, purchaseCostList, costList, paymentList);
            listView.setAdapter(adapter);
        }catch (Exception e){


        }

        // The connection is closed here. The delete listeners reopen it for writing through
        // dbHelper before they change anything.
        dbHelper.database.close();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // position indexes the parallel lists, which line up with the adapter rows because
            // both come from the same fill. Any parsing failure is printed and no dialog opens.
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                try {

                    String time = (String)timeList.get(position);
                    String nom_client = (String)clientList.get(position);
                    String produit = (String)productList.get(position);
                    double quantite = Double.parseDouble((String)quantityList.get(position));
                    double cout_achat = Double.parseDouble((String)purchaseCostList.get(position));
                    // Cost and payment are cut to long the same way as the total, while quantity
                    // and purchase cost stay double.
                    long cout= new Double((String)costList.get(position)).longValue();
                    long versement = new Double((String)paymentList.get(position)).longValue();

                    showOptions(time,nom_client,produit,quantite,cout_achat,cout,versement);

                }catch (Exception e){

                    e.printStackTrace();

                }

            }
        });

        //GESTION DE LA BARRE D'ACTION
        getSupportActionBar().setTitle(clientName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.creance_menu_single, menu);

        return true;
    }

    /**
     * Méthode appelée lorsqu'un item de la barre d'action est sélectionné
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Récupération de l'id de l'item de menu sélectionné
        int id = item.getItemId();

        switch (id) {
            //Clic sur le bouton home
            case android.R.id.home:
                // Home finishes this screen, then, like the history case, falls through to the
                // superclass call.
                creances_individuelle.this.finish();
                break;

            case R.id.historique:

                // The history screen gets cat and cat_individuelle set to 1, with the client's
                // name under nom.
                Intent intent = new Intent(getBaseContext(), historique.class);
                intent.putExtra("cat", 1);
                intent.putExtra("cat_individuelle", 1);
                intent.putExtra("nom", clientName);

                startActivity(intent);
                break;

        }

        // Its return value is the superclass result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    public void showOptions(final String time, final String clientName, final String product,
                               final double quantity, final double purchaseCost, final long cost,
                               final long payment){

        // A new dialog is built for each tap, and its listeners capture this row's values.
        optionDialog = new Dialog(this);
        optionDialog.setContentView(R.layout.creance_option);

        Button payement = (Button)optionDialog.findViewById(R.id.dialog_versement);
        Button delete = (Button)optionDialog.findViewById(R.id.dialog_delete);

        payement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The payment dialog's public fields are filled in directly before show, with the
                // row's time used as the credit id.
                CreditPaymentDialog dial = new CreditPaymentDialog();

                dial.creditId = time;
                dial.clientName = clientName;
                dial.type = product;
                dial.quantity = quantity;
                dial.stockCost = purchaseCost;
                dial.totalAmount = cost;
                dial.paidAmount = payment;

                dial.show(getSupportFragmentManager(), getString(R.string.ventes));

                // The option dialog closes once the payment dialog is showing.
                optionDialog.dismiss();
            }
        });


        // Deletion is handed to CreditDeleteClickListener along with this activity and the row's
        // values, and this dialog is not dismissed here.
        delete.setOnClickListener(new CreditDeleteClickListener(this, quantity, product, clientName, payment, time));

        optionDialog.show();

    }

    /**
     * Draws one row per client entry, reading each list it was given at the same position.
     */
    public static class CreanceAdapter extends BaseAdapter {

        public final ArrayList<String> dates;
        public final ArrayList<String> times;
        public final ArrayList<String> clients;
        public final ArrayList<String> purchaseCosts;
        public final ArrayList<String> costs;
        public final ArrayList<String> payments;

        public CreanceAdapter(ArrayList<String> dates,ArrayList<String> times,
                              ArrayList<String> clients,
                              ArrayList<String> productList,
                              ArrayList<String> quantityList,
                              ArrayList<String> purchaseCosts,
                              ArrayList<String> costs,
                              ArrayList<String> payments) {

            this.dates = dates;
            this.times = times;
            this.clients = clients;
            this.purchaseCosts = purchaseCosts;
            this.costs = costs;
            this.payments = payments;
        }

        @Override
        public int getCount() {
            // The row count follows the clients list, so the other lists must be at least as long.
            return clients.size();
        }

        @Override
        public Object getItem(int position) {
            return clients.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must tell rows apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // permet de définir la vue de l'item de la liste
            View rowView = convertView;
            // An existing row view is reused when one is passed in, and a new one is inflated only
            // when there is none.
            if (rowView == null) {
                rowView = ViewInflater.inflate(parent, R.layout.adapter_item_dual, parent, false);
            }

            // Récupération des composants de la vue
            String client = clients.get(position);
            String strDate = times.get(position);
            // The time string is parsed as milliseconds and used as the fallback date. A
            // non-numeric value throws NumberFormatException out of getView.
            long time = Long.parseLong(strDate);

            String restant = null;
            try {

                // The remaining amount is the cut cost minus the cut payment, so "1500.9" and
                // "500.5" give "1000". If parsing fails, restant stays null.
                restant = String.valueOf((new Double(costs.get(position))).longValue()
                        - (new Double(payments.get(position))).longValue());

            } catch (NumberFormatException e) {

                e.printStackTrace();
            }

            String purchaseCost = purchaseCosts.get(position);

            Date d;
            try {
                SimpleDateFormat echeance_format = new SimpleDateFormat("dd-MM-yyyy");
                 // If the stored date does not parse as dd-MM-yyyy, the time value is used as the
                 // date instead.
                 d = echeance_format.parse(dates.get(position));

            } catch (ParseException e) {
                d = new Date(time);
            }

            String realtime = DateFormatter.format2("dd-MM-yyyy", d);

            //Modification des composants de la vue
            TextView nomClient = (TextView) rowView.findViewById(R.id.nom_produit);
            // The view ids do not match what they show: nom_produit holds the date, quantite the
            // remaining amount, and time the purchase cost.
            nomClient.setText(realtime);

            TextView restantT = (TextView) rowView.findViewById(R.id.quantite);
            restantT.setText(restant);

            TextView costT = (TextView) rowView.findViewById(R.id.time);

            costT.setText(purchaseCost);

            return rowView;
        }
    }
}
