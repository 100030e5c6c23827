/*
 * Ranks products, vehicles or clients by an amount computed from database records and shows them,
 * highest first, in a RecyclerView. The intent extra best_client chooses the ranking, and each
 * branch fills the shared parallel lists names, totals and amounts before reordering them. In the
 * product and vehicle branches, amounts keeps insertion order while totals is sorted, and the
 * sorted values are mapped back to their names through amounts. The client branch sorts indices
 * instead. The inner adapter and holder turn the resulting label and value lists into cardstat
 * rows. The shared database helper is opened for reading at the start and closed at the end of
 * whichever branch runs.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.performance;

import android.os.Bundle;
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

public class toprentable extends AppCompatActivity {

    /**
     * names, totals and amounts are parallel lists: index i in each refers to the same product,
     * vehicle or client, so any step that adds to one must add to all three to keep them aligned.
     */
    public ArrayList<String> names = new ArrayList<>();
    /**
     * In the product and vehicle branches totals and amounts receive identical running sums, so
     * indexOf can match them later. In the client branch totals holds the summed quantite and
     * amounts the summed cout.
     */
    public ArrayList<Double> totals = new ArrayList<>();
    public ArrayList<Double> amounts = new ArrayList<>();

    public RecyclerView recycler;

    public ComptableDbHelper database;

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toprentable);

        recycler = (RecyclerView) findViewById(R.id.recycler);

        String mode = gerant_main.mode;

        // Every branch below closes the underlying database at its end, so any added query must
        // run before that close.
        database = ComptableDbHelper.getInstance(this.getApplication());
        database.openReadableDatabase();


        // An absent extra or 0 ranks products, 5 ranks vehicles by registration, and any other
        // value ranks clients.
        if (getIntent().getIntExtra("best_client", 0)==0){

            getSupportActionBar().setTitle(R.string.toprentable);// set title
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Every product name gets a zero-initialised slot first, so products with no
            // qualifying sale still appear, at the bottom of the list. An exception in this loop
            // is swallowed and leaves only the names added so far.
            ArrayList<String> liste = database.getProductNames();
            try {
                names.clear();
                for (int i = 0; i <= liste.size() - 1; i++) {

                    String name = liste.get(i);

                    Map<String, String> produit = database.getProductByName(name);

                    names.add(name);
                    totals.add(0.0);
                    amounts.add(0.0);

                }
            } catch (Exception e) {
            }

            try {

                ArrayList<Map> facture;
                facture = database.getEncaissements();

                for (int i = 0; i <= facture.size()-1;  i++) {

                    Map facturation = facture.get(i);

                    // Each encaissement is looked up by its time value, and only those whose
                    // matching creance has a date equal to the literal "vide" add to the product's
                    // margin.
                    Map<String, String > avance = database.getCreanceByTime((String) facturation.get("time"));
                    if (avance.get("date").equals("vide")) {
                        String category = (String) facturation.get("produit");
                        double cost = Double.parseDouble((String) facturation.get("cout"));
                        double coutachat = Double.parseDouble((String) facturation.get("coutachat"));
                        // The margin per record is cout minus coutachat, added to every slot whose
                        // name equals the record's produit. For example, cout 1500 and coutachat
                        // 1000 add 500. A record whose produit matches no name adds nothing.
                        for (int j = 0; j <= names.size() - 1; j++) {
                            if (names.get(j).equals(category)) {
                                double prevprice = totals.get(j);
                                totals.set(j, cost - coutachat + prevprice);
                                amounts.set(j, cost - coutachat + prevprice);

                            }
                        }
                    }

                }

                recycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                recycler.setItemAnimator(new DefaultItemAnimator());

                // Sorting ascending and then walking from the last index gives a descending order.
                Collections.sort(totals);

                ArrayList<String> lili = new ArrayList<>();

                ArrayList<String> lulu = new ArrayList<>();

                // amounts keeps the unsorted order, so each sorted total is mapped back to its name
                for (int i = totals.size()-1; i >= 0; i--) {

                    // Worked example: amounts [5, 9, 5] for A, B, C sorts totals to [5, 5, 9]. At
                    // i=2, 9 is found at index 1 (B). At i=1, the first 5 is at index 0 (A), which
                    // is then nulled. At i=0, the next 5 is found at index 2 (C), giving B, A, C.
                    lili.add(names.get(amounts.indexOf(totals.get(i))));

                    lulu.add(amounts.get((amounts.indexOf(totals.get(i)))) + "");
                    amounts.set(amounts.indexOf(totals.get(i)), null); // taken: a tie names the next product

                }

                // lili holds the labels and lulu the matching totals as text, both in rank order.
                // The adapter reads both at each position, so they must stay equal in length.
                TopRentableAdapter adapter = new TopRentableAdapter(
                        lili, lulu
                );

                recycler.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // clos connexo
            database.database.close();

        } else if (getIntent().getIntExtra("best_client", 0)==5){

            getSupportActionBar().setTitle("Transport");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Vehicles are keyed by their immatriculation value, and suivi records are matched
            // against it through their animal_id field.
            ArrayList<Map> liste = database.getEnginsList();
            try {
                names.clear();
                for (int i = 0; i <= liste.size() - 1; i++) {

                    Map<String, String> engin = liste.get(i);

                    names.add(engin.get("immatriculation"));
                    totals.add(0.0);
                    amounts.add(0.0);

                }
            } catch (Exception e) {
            }

            try {

                ArrayList<Map> facture = null;

                // If both the month and year extras are present, the year query runs second and
                // replaces the month result. A query exception is printed and leaves the earlier
                // value in place.
                try {
                    if (getIntent().getStringExtra("month")!=null){

                        facture = database.getFicheDeSuiviByDate(getIntent().getStringExtra("month"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (getIntent().getStringExtra("year")!=null){

                        facture = database.getFicheDeSuiviByDate(getIntent().getStringExtra("year"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i <= facture.size()-1;  i++) {

                    Map facturation = facture.get(i);

                    String category = (String) facturation.get("animal_id");

                    // coutachat stays 0 here, so each vehicle's total is simply the sum of cout
                    // over its records.
                    double cost = Double.parseDouble((String) facturation.get("cout"));
                    double coutachat = 0;

                    for (int j = 0; j <= names.size()-1; j++){
                        if (names.get(j).equals(category)){
                            double prevprice = totals.get(j);
                            totals.set(j, cost - coutachat + prevprice);
                            amounts.set(j, cost - coutachat + prevprice);

                        }
                    }
                }

                recycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                recycler.setItemAnimator(new DefaultItemAnimator());

                Collections.sort(totals);

                ArrayList<String> lili = new ArrayList<>();

                ArrayList<String> lulu = new ArrayList<>();

                // amounts keeps the unsorted order, so each sorted total is mapped back to its name
                for (int i = totals.size()-1; i >= 0; i--) {

                    lili.add(names.get(amounts.indexOf(totals.get(i))));

                    lulu.add(amounts.get((amounts.indexOf(totals.get(i)))) + "");
                    amounts.set(amounts.indexOf(totals.get(i)), null); // taken: a tie names the next vehicle

                }

                TopRentableAdapter adapter = new TopRentableAdapter(
                        lili, lulu
                );

                recycler.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // clos connexo
            database.database.close();

        } else {
            getSupportActionBar().setTitle(R.string.meilleur_client);// set title
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Instead of matching records to names afterwards, this branch fetches each client's
            // encaissements for the chosen month or year by client id inside the loop.
            ArrayList<String> liste = database.getClientNames();
            try {
                names.clear();
                for (int i = 0; i <= liste.size() - 1; i++) {

                    String name = liste.get(i);
                    String id = String.valueOf(database.getClientIdByName(name));

                    ArrayList<Map> encais = null;
                    try {
                        if (getIntent().getStringExtra("month") != null) {
                            encais = database.getEncaissementByClientAndDate(id, getIntent().getStringExtra("month"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (getIntent().getStringExtra("year") != null) {
                            encais = database.getEncaissementByClientAndDate(id, getIntent().getStringExtra("year"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sums are kept as long and each parsed value is truncated toward zero before
                    // adding, so "12.9" adds 12. Only records whose date differs from "vide" are
                    // counted, which is the reverse of the test in the product branch.
                    long profit = 0;
                    long acha = 0;

                    for (int j = 0; j <= encais.size()-1; j++) {

                        Map<String, String> encaissement = encais.get(j);

                        if (!encaissement.get("date").equals("vide")) {
                            // prix_vente is read from quantite, so for clients totals holds summed
                            // quantities while amounts holds summed cout.
                            long prix_vente = new Double(encaissement.get("quantite")).longValue();

                            profit += prix_vente;

                            acha += new Double(encaissement.get("cout")).longValue();

                        }

                    }

                    names.add(name);
                    totals.add((double) profit);
                    amounts.add((double) acha);

                }
            } catch (Exception e) {
            }

            try {

                recycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                recycler.setItemAnimator(new DefaultItemAnimator());

                ArrayList<String> lili = new ArrayList<>();

                ArrayList<String> lulu = new ArrayList<>();
                ArrayList<Double> suki = new ArrayList<>();

                // Indices are sorted by amounts in descending order rather than sorting the
                // values, so no indexOf lookup is needed. List.sort is stable, so equal amounts
                // keep the order that getClientNames returned.
                ArrayList<Integer> order = new ArrayList<>(); // best client first
                for (int i = 0; i < amounts.size(); i++) order.add(i);
                order.sort((a, b) -> Double.compare(amounts.get(b), amounts.get(a)));
                for (int i : order) {

                    lili.add(names.get(i));

                    // The displayed value is the summed cout from amounts, rendered as a double
                    // string such as "2500.0".
                    lulu.add(amounts.get(i) + "");

                }

                TopRentableAdapter adapter = new TopRentableAdapter(
                        lili, lulu
                );

                recycler.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // clos connexo
            database.database.close();

        }

    }

    /**
     * Binds labels[i] to the designation view and values[i] to the count view of a cardstat row.
     * The row count comes from labels alone.
     */
    public class TopRentableAdapter extends RecyclerView.Adapter {

        public ArrayList<String> labels;
        public ArrayList<String> values;

        public TopRentableAdapter (ArrayList<String> labels, ArrayList<String> values) {
            this.labels = labels;
            this.values = values;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            View root = ViewInflater.inflate(parent, R.layout.cardstat, parent, false);

            return new TopRentableHolder(root);
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
            String desig = labels.get(position);
            String nomb = values.get(position);

            ((TopRentableHolder) holder).designation.setText(desig + "");
            ((TopRentableHolder) holder).count.setText(nomb + "");
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

    }

    /**
     * Looks up both TextViews once per inflated row, so binding only has to set text.
     */
    public class TopRentableHolder extends RecyclerView.ViewHolder {

        public TextView designation;
        public TextView count;

        public TopRentableHolder(View root) {
            super(root);

            designation = (TextView) root.findViewById(R.id.designation);
            count = (TextView) root.findViewById(R.id.nomb);
        }
    }

    @Override
    public  boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in every branch, closes this screen. The call
            // then still falls through to the superclass.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
