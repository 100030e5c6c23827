/*
 * Ranks products, or menu items for a Restauration business, by the total quantity sold across all
 * encaissement records and lists them from highest to lowest. Names are loaded first into parallel
 * lists with zero totals, then every record's quantity is added to the slot with the matching
 * name. totals is sorted while amounts keeps insertion order, so each sorted value is mapped back
 * to its name before the label and value lists are handed to the inner adapter. The database is
 * opened for reading at the start and closed after the ranking.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.performance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import views.ViewInflater;

public class topvendu extends AppCompatActivity {

    /**
     * Index i in names, totals and amounts refers to the same item. totals is sorted later, while
     * amounts stays in insertion order for the name lookup.
     */
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<Double> totals = new ArrayList<>();
    public ArrayList<Double> amounts = new ArrayList<>();

    public RecyclerView recycler;

    public ComptableDbHelper database;

    /**
     * Binds labels[i] to the designation view and values[i] to the count view of a cardstat row.
     * The row count comes from labels alone.
     */
    public class TopVenduAdapter extends RecyclerView.Adapter {

        public ArrayList<String> labels;
        public ArrayList<String> values;

        public TopVenduAdapter (ArrayList<String> labels, ArrayList<String> values) {
            this.labels = labels;
            this.values = values;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            View root = ViewInflater.inflate(parent, R.layout.cardstat, parent, false);

            return new TopVenduHolder(root);
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
            String desig = labels.get(position);
            String nomb = values.get(position);

            ((TopVenduHolder) holder).designation.setText(desig + "");
            ((TopVenduHolder) holder).count.setText(nomb + "");
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

    }

    /**
     * Looks up both TextViews once per inflated row, so binding only has to set text.
     */
    public class TopVenduHolder extends RecyclerView.ViewHolder {

        public TextView designation;
        public TextView count;

        public TopVenduHolder(View root) {
            super(root);

            designation = (TextView) root.findViewById(R.id.designation);
            count = (TextView) root.findViewById(R.id.nomb);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topvendu);

        recycler = (RecyclerView) findViewById(R.id.recycler);

        // The stored type_entreprise decides where names come from: "Restauration" reads menu
        // names and any other value, including the empty default, reads product names.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String type = pref.getString("type_entreprise", "");

        String mode = gerant_main.mode;

        getSupportActionBar().setTitle(R.string.topvendu);// set title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        database = ComptableDbHelper.getInstance(this.getApplication());
        database.openReadableDatabase();

        ArrayList<String> liste = null;
        if (type.equals("Restauration")){
            liste = database.getMenuNames();
        } else {
            liste = database.getProductNames();
        }

        try{
            names.clear();
            // Every name gets a zero slot, so unsold items still appear at the end of the list. An
            // exception here is swallowed and keeps only the names added so far.
            for (int i = 0; i <= liste.size()-1; i++){

                String name = liste.get(i);

                Map<String, String> produit = database.getProductByName(name);

                names.add(name);
                totals.add(0.0);
                amounts.add(0.0);

            }
        } catch (Exception e){}

        try{

            // Every encaissement is counted here, with no date, month or creance filter.
            ArrayList<Map> facture = database.getEncaissements();

            for (int i = 0; i <= facture.size()-1;  i++) {

                Map facturation = facture.get(i);

                //compile how much quantity of each items
                String category = (String) facturation.get("produit");

                // quantite is parsed as a double, so fractional quantities add exactly; 2 and 1.5
                // give 3.5, which is displayed as "3.5".
                double quantity = Double.parseDouble((String) facturation.get("quantite")); //quantity of each art

                for (int j = 0; j <= names.size()-1; j++){
                    if (names.get(j).equals(category)){
                        double prevprice = totals.get(j);
                        totals.set(j, quantity + prevprice);
                        amounts.set(j, quantity + prevprice);

                    }
                }

                if (!((String) facturation.get("date")).equals("vide")) {
                    String idCmd = (String) facturation.get("produit");
                }
            }

            recycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            recycler.setItemAnimator(new DefaultItemAnimator());

            ArrayList<Double> totalstest = new ArrayList<>();

            // Sorting ascending and then walking from the last index gives a descending order.
            Collections.sort(totals);

            ArrayList<String> lili = new ArrayList<>();

            ArrayList<String> lulu = new ArrayList<>();

            // amounts keeps the unsorted order, so each sorted total is mapped back to its name
            for (int i = totals.size()-1; i >= 0; i--) {

                // Worked example: amounts [3, 7, 3] for A, B, C sorts totals to [3, 3, 7]. The
                // walk yields B, then A (whose slot is nulled), then C.
                lili.add(names.get(amounts.indexOf(totals.get(i))));

                lulu.add(amounts.get((amounts.indexOf(totals.get(i)))) + "");
                amounts.set(amounts.indexOf(totals.get(i)), null); // taken: a tie names the next product

            }

            TopVenduAdapter adapter = new TopVenduAdapter(
                    lili, lulu
            );

            recycler.setAdapter(adapter);

        } catch (Exception e){
            e.printStackTrace();
        }

        // clos connexo
        database.database.close();

    }

    /**
     * The up arrow enabled in onCreate closes this screen. The call then still reaches the
     * superclass.
     */
    @Override
    public  boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
