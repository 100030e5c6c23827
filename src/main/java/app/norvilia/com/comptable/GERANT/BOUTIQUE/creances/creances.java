/*
 * Shows each client's outstanding credit balance in a list with a formatted grand total, and links
 * to a per-client detail screen, a history screen and a new-credit date picker. onCreate binds the
 * static list and total views, then loadCredits reads every credit row from the shared database
 * helper. It collects distinct client names into the static clients list, sums cost minus payment,
 * and fills seven parallel static lists that creances_adapter reads. The search box rebuilds the
 * same lists filtered by name, and a row click uses the clicked position in displayclient to open
 * that client's detail screen. Because these fields are static and shared, the views and
 * appContext must be set before loadCredits runs.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.creances;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;

import app.database.ComptableDbHelper;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import notifier.BanqueNotifier;
import payment.CalendarDateListener;
import views.ViewInflater;

public class creances extends AppCompatActivity
{
    /**
     * Application context kept statically so the static loadCredits can read the currency
     * preference; set in onCreate before the first load.
     */
    public static Context appContext;
    public String currentText = "";


    public TextView montant, larbin;
    public TextInputEditText concerned_product,paiement;
    public static ListView listView;

    public AutoCompleteTextView client;

    /**
     * Grand total of unpaid amounts across every row whose date is not "vide"; reset to zero at
     * the start of each load.
     */
    public static long total;
    public static TextView value;
    public Button cancel, confirm;
    public ArrayList<String> items = new ArrayList<String>();
    HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();


    /**
     * Distinct client names seen in the credit rows. Only onCreate clears it, while loadCredits
     * appends names it does not yet hold, and the search filter walks it.
     */
    public static ArrayList<String> clients = new ArrayList<String>();
    /**
     * Parallel lists with one entry per displayed row at the same index; the adapter reads
     * displayclient, date and total_vente, and the click handler reads displayclient by row
     * position.
     */
    public static ArrayList<String> displayclient = new ArrayList<String>();
    public static ArrayList<String> subtitle  = new ArrayList<String>();
    public static ArrayList<String> larbinids = new ArrayList<String>();
    public static ArrayList<String> date = new ArrayList<String>();
    public static ArrayList<String> nombre = new ArrayList<String>();
    public static ArrayList<String> total_vente = new ArrayList<String>();
    public Dialog dialog ;

    public static ComptableDbHelper database;

    @Override
    public void onBackPressed()
    {
        // The notifier runs once per pending flag: clearing the flag set by gerant_main keeps
        // later back presses from showing it again.
        if(gerant_main.dialogShown)
        {
            new BanqueNotifier(this);
            gerant_main.dialogShown = false;
        }

        // Hands back navigation to the dispatcher so the default back behavior still happens after
        // the notifier check.
        getOnBackPressedDispatcher().onBackPressed();
        return;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int AJOUTER_CREANCE = R.id.ajouter_creance;
        final int ASSISTANT = R.id.assistant;
        final int HISTORD = R.id.historique;

        int action = item.getItemId();
        if (action == android.R.id.home)
        {

            // Same notifier check as the back key, since the up arrow leaves through finish()
            // rather than the back dispatcher.
            if(gerant_main.dialogShown)
            {
                new BanqueNotifier(this);
                gerant_main.dialogShown = false;
            }
            this.finish();
        }
        else if(action == ASSISTANT)
        {
            // The calendar URI given here is replaced by setData on the next line, so the intent
            // opens that web address in whatever app handles it.
            Intent i = new Intent(Intent.ACTION_VIEW, CalendarContract.CalendarCache.URI);
            i.setData(Uri.parse("https://www.youtube.com/watch?v=yuOKO9Aipd4"));
            startActivity(i);
        }
        else if(action == AJOUTER_CREANCE)
        {

            // A fresh date-picker dialog is built on each tap; CalendarDateListener receives this
            // activity and handles the chosen date.
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_date_choose);
            CalendarView calendarView = (CalendarView) dialog.findViewById(R.id.calendarView);


            calendarView.setOnDateChangeListener(new CalendarDateListener(this));

            dialog.show();

        }
        else if(action == HISTORD)
        {
            Intent intent = new Intent(getBaseContext(),historique.class);
            // The history screen receives category 1 under the "cat" key.
            intent.putExtra("cat",1);
            startActivity(intent);
        }

        // Every branch falls through to the superclass, whose result is returned for all ids.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Rebuilds the list and total from the database in two passes: the first registers new client
     * names and sums the grand total, the second sums each client's balance into the parallel
     * lists.
     */
    static public void loadCredits()
    {
        int i;
        i = 0;
        // Rows are maps keyed by "date", "clients", "coût" and "versement", with values cast to
        // String.
        ArrayList<Map> clientData = database.getCreances();
        try
        {
            // Clearing every parallel list together keeps their indices aligned; clients is not
            // cleared here, so names from earlier loads stay.
            displayclient.clear();
            subtitle.clear();
            larbinids.clear();
            date.clear();
            nombre.clear();
            total_vente.clear();
            larbin_creance.clear();
            total = 0;
            while (i <= clientData.size() - 1)
            {
                Map map = clientData.get(i);
                // Rows whose date is "vide" are skipped entirely: they neither add a client nor
                // count toward the total.
                if(!((String)map.get("date")).equals("vide"))
                {
                    String client = "";
                    try
                    {
                        // When the name is absent, indexOf returns -1, get(-1) throws
                        // IndexOutOfBoundsException, the catch leaves client empty, and the name
                        // is added below.
                        client = clients.get(clients.indexOf((String) map.get("clients")));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (client.isEmpty())
                    {
                        clients.add((String) map.get("clients"));
                    }

                    try
                    {
                        // Each amount is parsed as a Double and truncated separately before
                        // subtracting: coût "1500.9" and versement "500.5" give 1500 - 500 = 1000.
                        // A malformed number here only drops that row from the total.
                        total = total + ((new Double((String) map.get("coût")).longValue()) - (new Double((String) map.get("versement")).longValue()));
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }

                }
                i = i + 1;
            }

            i = 0;
            while (i <= clients.size() - 1)
            {
                long montant = 0;
                // Second pass queries per client and sums with the same truncating rule; a
                // malformed amount here is not caught locally, so it reaches the outer catch and
                // stops the rest of the load, including the total label and adapter.
                clientData = database.getCreancesByClient(clients.get(i));
                for (int t = 0; t <= clientData.size() - 1; t = t + 1)
                {
                    Map map = clientData.get(t);
                    if(!((String)map.get("date")).equals("vide"))
                    {
                        montant = montant + ((new Double((String) map.get("coût")).longValue()) - (new Double((String) map.get("versement")).longValue()));

                    }

                }
                // Only name and amount carry data; the other lists get empty strings so all seven
                // stay the same length.
                larbinids.add("");
                displayclient.add(clients.get(i));
                subtitle.add("");
                date.add("");
                nombre.add("");
                larbin_creance.add("");
                total_vente.add(montant+ "");

                i = i + 1;
            }
            // Currency comes from the default preferences, falling back to "FCFA"; known names map
            // to a symbol or code, and any other value is appended as stored.
            String devise = PreferenceManager.getDefaultSharedPreferences(appContext).getString("devise", "FCFA");


            String montant_paiement = "";
            if (devise.equals("FCFA"))
                montant_paiement = new DecimalFormat("#,###,###").format(total) + " " + "FCFA";
            else if (devise.equals("FRANC GUINEEN"))
                montant_paiement = new DecimalFormat("#,###,###").format(total) + " " + "GNF";
            else if (devise.equals("NAIRA"))
                montant_paiement = "₦ " + new DecimalFormat("#,###,###").format(total);
            else if (devise.equals("CEDIS"))
                montant_paiement = "GH₵ " + new DecimalFormat("#,###,###").format(total);
            else if (devise.equals("SHILLING KENYA"))
                montant_paiement = "KSh " + new DecimalFormat("#,###,###").format(total);
            else if (devise.equals("FRANC RWANDAIS"))
                montant_paiement = new DecimalFormat("#,###,###").format(total) + " " + "RWF";
            else if (devise.equals("DOLLAR"))
                montant_paiement = "$ " + new DecimalFormat("#,###,###").format(total);
            else
                montant_paiement = new DecimalFormat("#,###,###").format(total) + " " + devise;

            value.setText("" + montant_paiement);
            // A new adapter is set on each load; it holds the same static lists that this method
            // just filled.
            creances_adapter creances_adapter = new creances_adapter(larbinids, displayclient, subtitle, date, nombre, larbin_creance, total_vente);
            listView.setAdapter(creances_adapter);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Cleared and padded with empty strings alongside the other parallel lists, but the adapter
     * never displays it.
     */
    public static ArrayList<String> larbin_creance = new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creances);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        String devise = prefs.getString("devise", "FCFA");
        String lang = getString(R.string.language);
        // Emptying the static clients list here lets loadCredits start from no names on each new
        // screen, since the list outlives the activity.
        clients.clear();
        // Counts each opening of this screen under the "credit_client" key.
        gerant_main.incrementMonitoringCounter("credit_client");


        // Must be set before loadCredits, which reads the currency preference through it.
        appContext = getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();

        SharedPreferences sp = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable",Context.MODE_PRIVATE);

        boolean mode = false;
        if(sp.getString("MODE","").equals("mode limite"))
            mode = true;

        // Singleton helper stored in the static field that loadCredits and the search listener
        // query.
        database = ComptableDbHelper.getInstance(getApplicationContext());
        database.openReadableDatabase();


        Date aujourdhui = new Date();

        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        final SimpleDateFormat background = new SimpleDateFormat("MM");
        final SimpleDateFormat font = new SimpleDateFormat("yyyy");

        final String SIMPLE_DATE = formatter.format(aujourdhui);
        final String month = background.format(aujourdhui);
        final String color = font.format(aujourdhui);
        // Both static views must be found before loadCredits, which writes the total and sets the
        // list's adapter.
        value = (TextView) findViewById(R.id.total);
        listView = (ListView) findViewById(R.id.liste_produits);
        loadCredits();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3)
            {
                // With an expired licence the detail screen stays closed and only a toast shows.
                if(gerant_main.periodEnd.equals("licence_expire"))
                {
                    Toast.makeText(getApplicationContext(),R.string.expire_indisponible,Toast.LENGTH_SHORT).show();
                }
                else
                {

                    Intent intent = new Intent(getBaseContext(), creances_individuelle.class);
                    // The row position indexes displayclient, which matches the adapter rows
                    // because both full loads and searches fill it in row order.
                    intent.putExtra("client", displayclient.get(index));
                    startActivity(intent);

                }
            }
        });
        getSupportActionBar().setTitle(R.string.creances);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    /**
     * Adapter over the parallel lists built by loadCredits and the search listener, one row per
     * client.
     */
    public static class creances_adapter extends BaseAdapter
    {
        public final ArrayList<String> produitname;
        public final ArrayList<String> dates;
        public final ArrayList<String> total_vente;

        /**
         * Of the seven arguments only the second (names), fifth (dates) and seventh (amounts) are
         * kept; callers pass displayclient, date and total_vente in those places.
         */
        public creances_adapter(ArrayList<String> list,ArrayList<String> id, ArrayList<String> montant, ArrayList<String> produit_name, ArrayList<String> date, ArrayList<String> nombre, ArrayList<String> total)
        {
            produitname = id;

            total_vente = total;
            dates = date;

        }
        @Override
        public int getCount() {
            // Row count follows the name list, so the date and amount lists must be at least as
            // long.
            return produitname.size();
        }

        @Override
        public Object getItem(int i) {
            return produitname.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled row views are reused; only missing ones are inflated from
            // adapter_item_dual.
            if(view==null)
                view = ViewInflater.inflate(parent, R.layout.adapter_item_dual, parent, false);


            String produit = produitname.get(position);
            String client = produitname.get(position);
            String montant = total_vente.get(position);
            String date = dates.get(position);
            TextView nom_produit_adapter = (TextView) view.findViewById(R.id.nom_produit);
            TextView id_produit_adapter = (TextView) view.findViewById(R.id.quantite);
            TextView prix_unitaire_adapter =(TextView) view.findViewById(R.id.time);

            // The row shows the client name, the summed balance as a plain unformatted number, and
            // the date text, which loadCredits leaves empty.
            nom_produit_adapter.setText(client);
            id_produit_adapter.setText(montant);
            prix_unitaire_adapter.setText(date);

            return view;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.creance_menu, menu);
        MenuItem item = menu.findItem(R.id.recherche);

        // The SearchView is the action view that creance_menu declares for the search item.
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {

                // Returning false leaves submit handling to the SearchView; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {

                try
                {
                    // Clears the same parallel lists as loadCredits so the filtered rows stay
                    // index-aligned.
                    displayclient.clear();
                    subtitle.clear();
                    larbinids.clear();
                    date.clear();
                    nombre.clear();
                    total_vente.clear();
                    larbin_creance.clear();
                    for(int t=0;t<=clients.size()-1;t++)
                    {
                        long montant = 0;
                        // Case-insensitive substring match; an empty query matches every client
                        // and restores the full list. The total label is not recalculated, so it
                        // keeps showing the sum for all clients.
                        if(clients.get(t).toLowerCase().contains(newText.toLowerCase()))
                        {

                            // A malformed amount throws to the catch below and leaves the list
                            // partly rebuilt without a new adapter.
                            ArrayList<Map> m = database.getCreancesByClient(clients.get(t));
                            for (int y = 0; y <= m.size() - 1; y = y + 1)
                            {
                                Map map = m.get(y);
                                if(!((String)map.get("date")).equals("vide"))
                                {
                                    montant = montant + ((new Double((String) map.get("coût")).longValue()) - (new Double((String) map.get("versement")).longValue()));

                                }

                            }
                            larbinids.add("");
                            displayclient.add(clients.get(t));
                            subtitle.add("");
                            date.add("");
                            nombre.add("");
                            larbin_creance.add("");
                            total_vente.add(montant+ "");


                        }

                    }

                    creances_adapter creances_adapter = new creances_adapter(larbinids, displayclient, subtitle, date, nombre, larbin_creance, total_vente);
                    listView.setAdapter(creances_adapter);


                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Returning false lets the SearchView apply its default handling as well.
                return false;
            }
        });

        return true;
    }
}
