/*
 * Lists the client names of the current business and lets the user search them. A row tap opens a
 * dialog that leads either to details_client or to a rename form. That form's buttons are handled
 * by RenameClientListener and DeleteClientListener. On creation the activity also merges clients
 * whose names differ only by surrounding spaces and reloads the list. Back and Up first run the
 * BanqueNotifier step when gerant_main.dialogShown is set.
 */
package app.norvilia.com.comptable.CLIENTS;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import notifier.BanqueNotifier;

import androidx.appcompat.app.AppCompatActivity;

import app.database.ComptableDbHelper;

import helpers.DeleteClientListener;
import views.ViewInflater;

import java.util.ArrayList;
import java.util.Map;

public class liste_clients extends AppCompatActivity {
    public ComptableDbHelper database;
    /**
     * Holds the current search hits; the adapter built from it shares this same list object.
     */
    public ArrayList<String> filteredNames = new ArrayList<>();
    public String selectedName;
    public ListView productList;
    public Dialog dialog;
    public View alterView;

    @Override
    public void onBackPressed() {
        // The flag is cleared right after the notifier is created, so the step runs once per time
        // the flag is set.
        if(gerant_main.dialogShown) {
            new BanqueNotifier(this);
            gerant_main.dialogShown=false;
        }

        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_liste_clients);
        productList = findViewById(R.id.liste_produits);

        gerant_main.incrementMonitoringCounter("liste_client");
        // self gives the nested listeners the activity as context and as the target for the helper
        // listeners.
        liste_clients self = this;
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The name is read back from the row view that ClientAdapter filled, so it is the
                // displayed text, not a stored id.
                final String name = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();

                dialog = new Dialog(self);
                dialog.setContentView(R.layout.gestion_client_option);

                Button details = dialog.findViewById(R.id.dialog_details);
                // The button with id dialog_delete opens the rename form; deletion is that form's
                // negative button.
                Button alter_client = dialog.findViewById(R.id.dialog_delete);

                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), details_client.class);
                        intent.putExtra("client", name);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                alter_client.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String altername = name;

                        alterView = getLayoutInflater().inflate(R.layout.modification_client, null);
                        EditText alter = alterView.findViewById(R.id.nom_prod);
                        alter.setText(altername);
                        AlertDialog.Builder alterDialog = new AlertDialog.Builder(self);
                        alterDialog.setTitle(R.string.modifer_nom);
                        alterDialog.setView(alterView);
                        // The database is opened before the form is shown and is still open when
                        // this handler returns.
                        database = ComptableDbHelper.getInstance(getApplicationContext());
                        database.openReadableDatabase();
                        alterDialog.setPositiveButton(R.string.modifer, new helpers.RenameClientListener(self, alter, altername));
                        alterDialog.setNegativeButton(R.string.supprimer, new DeleteClientListener(self, alter));
                        alterDialog.show();
                        dialog.dismiss();
                    }
                });


                dialog.show();


            }

        });

        // Shows the stored names at once; the list is rebuilt again after the merge below if any
        // clients exist.
        refreshList();

        ArrayList<Map> nomEncais;
        database = ComptableDbHelper.getInstance(this.getApplicationContext());
        database.openReadableDatabase();
        nomEncais = database.getClientsDetails();
        try {
            if (nomEncais.size() > 0) {
                // Merge clients that share the same trimmed name; the list is reloaded after each pass
                for (int i = 0; i <= nomEncais.size() - 1; nomEncais = database.getClientsDetails(), i++) {
                    Map names = nomEncais.get(i);
                    String  nom= (String) names.get("nom");
                    // Names are compared after trimming, but deletion uses the other row's
                    // untrimmed name.
                    nom = nom.trim();
                    String id= (String) names.get("id");

                    for (int j = 0; j <= nomEncais.size() - 1; j++){
                        Map namex = nomEncais.get(j);
                        String nomx= (String) namex.get("nom");
                        nomx = nomx.trim();
                        String idx= (String) namex.get("id");
                        // A row never matches itself, because the two ids must differ.
                        if(nom.equals(nomx)&&!id.equals(idx)){
                            database.deleteClientByName((String)namex.get("nom"));
                            database.updateClientId(id,idx);
                        }
                    }


                }
                refreshList();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.database.close();
        this.getSupportActionBar().setTitle("Liste des clients");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Each call builds a new adapter over a freshly loaded name list and closes the database
     * before returning.
     */
    public void refreshList() {
        database = ComptableDbHelper.getInstance(this.getApplicationContext());
        database.openReadableDatabase();
        ArrayList<String> names = database.getClientNames();
        ClientAdapter adapter = new ClientAdapter(names);
        productList.setAdapter(adapter);
        database.database.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_stock, menu);

        MenuItem searchitem = menu.findItem(R.id.recherche);

        SearchView searchView = (SearchView) searchitem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                database = ComptableDbHelper.getInstance(getApplicationContext());
                database.openReadableDatabase();
                ArrayList<String> trouves = new ArrayList<>();
                try {
                    // The typed text is bound as a LIKE parameter wrapped in %, so it matches
                    // anywhere in a name and empty text matches every client. The table name
                    // carries the current business suffix.
                    Cursor cursor = database.database.rawQuery("SELECT * FROM clientele" + multi_boutique.entrepriseSuffix
                            + " WHERE nom like ? ORDER BY nom ASC   ", new String[]{"%" + newText + "%"});
                    // If the query throws, the error is only logged and trouves stays empty, so
                    // the list then shows no clients.
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            trouves.add(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    filteredNames.clear();

                    for (int i = 0; i <= trouves.size() - 1; i++) {
                        String occupation;

                        occupation = (String) trouves.get(i);
                        filteredNames.add(occupation);
                    }

                    // The close sits in the second try, so it is reached even when the query
                    // failed.
                    database.database.close();

                    ClientAdapter adapter = new ClientAdapter(filteredNames);

                    productList.setAdapter(adapter);
                } catch (Exception e) {

                }

                // Returning false leaves any further handling of the text change to SearchView.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The same notifier step as onBackPressed runs before Up closes the screen.
            if(gerant_main.dialogShown) {
                new BanqueNotifier(this);
                gerant_main.dialogShown=false;
            }

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one name per row in a card layout, with every item id 0; the row's nom_produit text is
     * what the item click handler reads back.
     */
    public class ClientAdapter extends BaseAdapter {
        public final ArrayList<String> names;

        public ClientAdapter(ArrayList<String> names) {
            this.names = names;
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = ViewInflater.inflate(parent, R.layout.adapter_item_card, parent, false);
            String color = names.get(position);
            String name = names.get(position);


            TextView nameView = convertView.findViewById(R.id.nom_produit);

            nameView.setText(name);
            return convertView;
        }
    }
}
