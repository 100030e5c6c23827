/*
 * Shows a read-only list of supplier names taken from the local database. onCreate loads the
 * supplier rows, reduces them to distinct trimmed names, hands that list to FournisseurAdapter and
 * then closes the database. From then on the adapter only reads the in-memory list. Leaving the
 * screen resets the shared gerant_main.dialogShown flag.
 */
package app.norvilia.com.comptable.FOURNISSEURS;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import app.database.ComptableDbHelper;

import java.util.ArrayList;
import java.util.Map;

import notifier.BanqueNotifier;

import views.ViewInflater;

public class liste_fournisseurs extends AppCompatActivity {
    public ListView produitsList;
    public ComptableDbHelper database;

    /**
     * Raw rows from getFournisseursAvance; each map is expected to hold a String under
     * "fournisseurs".
     */
    public ArrayList<Map> fournisseurRows = new ArrayList<>();
    /**
     * Distinct trimmed names in first-seen order; this same list instance backs the adapter.
     */
    public ArrayList<String> fournisseurNames = new ArrayList<>();

    public liste_fournisseurs() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown; the up button is handled
        // through the action bar instead.
        return false;
    }

    @Override
    public void onBackPressed() {
        // When the static flag is set, a BanqueNotifier is created with this activity and the flag
        // is cleared, so a later exit does not create another; the home button path does the same
        // before finish.
        if (gerant_main.dialogShown){
            new BanqueNotifier(this);
            gerant_main.dialogShown = false;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                if (gerant_main.dialogShown) {
                    new BanqueNotifier(this);
                    gerant_main.dialogShown = false;
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_clients);
        gerant_main.incrementMonitoringCounter("liste_fournisseur");

        produitsList = (ListView)findViewById(R.id.liste_produits);
        produitsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView nom = (TextView)view.findViewById(R.id.nom_produit);
                String product_nom = nom.getText().toString();
            }
        });

        database = ComptableDbHelper.getInstance(getApplicationContext());
        database.openReadableDatabase();

        fournisseurRows = database.getFournisseursAvance();
        int exists;
        // keep each supplier name only once
        if (fournisseurRows.size()>0){
           // Each name is checked against the names kept so far, case-sensitively: rows "Alpha",
           // "Alpha " and "Beta" give ["Alpha", "Beta"], because trimming makes the first two
           // equal.
           for (int i=0; i<=fournisseurRows.size()-1;i++){
                String name = ((String) fournisseurRows.get(i).get("fournisseurs")).trim();
                exists = 0;
                for (int j=0; j<=fournisseurNames.size()-1;j++){
                    if (fournisseurNames.get(j).equals(name)){
                        exists = 1;
                    }
                }
                if (exists==0){
                    fournisseurNames.add(name);
                }
            }
        }

        FournisseurAdapter adapter = new FournisseurAdapter(fournisseurNames);
        produitsList.setAdapter(adapter);
        // Closing here leaves the list intact, as the adapter reads only fournisseurNames, which
        // is already filled in memory.
        database.database.close();

        getSupportActionBar().setTitle("Liste des Fournisseurs");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public class FournisseurAdapter extends BaseAdapter {
        public final ArrayList<String> names;
        public FournisseurAdapter(ArrayList<String> nom){
            names = nom;
        }
        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i) {
            return names.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as-is and only a missing one is inflated; either way its
            // text is overwritten for position i.
            if (view == null){
                view = ViewInflater.inflate(viewGroup, R.layout.adapter_item_card,viewGroup,false);
            }
            String nom= names.get(i);
            String nom_item = names.get(i);

            TextView nom_txt = (TextView) view.findViewById(R.id.nom_produit);

            nom_txt.setText(nom_item);

            return view;
        }

    }

}
