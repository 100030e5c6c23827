/*
 * Manages the stored "canal unit" entries. It lists their names, and each row also shows its
 * stored balance and commission, which the adapter looks up from the database for every row it
 * draws. Tapping a row opens an edit dialog whose buttons go to StockEntryListener and
 * StockDeleteListener. A long press opens a restock dialog handled by StockRestockListener. The
 * add button inserts a new row directly into a table whose name ends with
 * multi_boutique.entrepriseSuffix. The nom list is shared with the adapter, and mLayout holds the
 * layout of whichever dialog was inflated last.
 */
package app.norvilia.com.comptable.GERANT.CANAL_UNIT;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.database.ComptableDbHelper;
import app.database.ContentValuesBuilder;
import parsing.NumberParser;
import canal.dialog.StockDeleteListener;
import canal.dialog.StockEntryListener;
import canal.dialog.StockRestockListener;
import validation.FieldValidator;
import views.ViewInflater;

public class canal_unit_stock extends AppCompatActivity  implements Serializable {

    public ComptableDbHelper dbHelper;
    /**
     * Replaced on every dialog; the add dialog's button reads its fields back through this field
     * when clicked.
     */
    public View mLayout;


    public String canal;

    public ListView canal_unit;
    /**
     * The adapter wraps this exact list, so clearing and refilling it and then notifying the
     * adapter updates the rows.
     */
    public ArrayList<String> nom = new ArrayList<>();
    HashMap<String, Double> achatHashMap = new HashMap<String, Double>();

    /**
     * qtes and commision receive the stored balance and commission text of the entry that was
     * long-pressed last.
     */
    public String qtes;
    public String commision;
    /**
     * Blocks tap-to-edit and adding in limited mode; the long-press restock path does not check
     * it.
     */
    public Boolean fullAccess = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarification);


        dbHelper=ComptableDbHelper.getInstance(getApplicationContext());
        dbHelper.openReadableDatabase();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.nouveau_produit);

        canal_unit = (ListView) findViewById(R.id.liste_produits);


        // Fetched outside the try, while the mode check below sits inside it, so any exception
        // while filling the list skips the mode check and leaves full access on.
        ArrayList<String> arrayList = dbHelper.getCanalNames();

        try {
            nom.clear();

            for (int i=0; i<=arrayList.size()-1; i++) {

                String name = arrayList.get(i);

                nom.add(name);
            }
            // invoke the CustomAdapter
            ChannelStockAdapter adapter = new ChannelStockAdapter(nom);
            canal_unit.setAdapter(adapter);
            // Closed once the names are loaded; the adapter's getView opens the database again for
            // each row it draws.
            dbHelper.database.close();


            LayoutInflater inflater = getLayoutInflater();
            SharedPreferences pref = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0); // 0 - for private mode

            String choix_mode = pref.getString("MODE", "");
            if  (choix_mode.equals("mode limite")){
                fullAccess = false;
            }

        } catch (Exception e) {
        }


        canal_unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {



                if(fullAccess==true) {

                    // The name comes from the row view because every item id is 0.
                    String canal_select = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();

                    mLayout = getLayoutInflater().inflate(R.layout.insertion_canal_unit, null);
                    final EditText nom_canal = (EditText) mLayout.findViewById(R.id.nom_prod);

                    final EditText quantite = (EditText) mLayout.findViewById(R.id.quantite_stock);
                    final EditText com = (EditText) mLayout.findViewById(R.id.commission);


                    AlertDialog.Builder builder = new AlertDialog.Builder(canal_unit_stock.this);
                    builder.setTitle(R.string.modif_produit);

                    builder.setView(mLayout);



                    dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                    dbHelper.openReadableDatabase();
                    // The stored values are cast to String; a value of any other type throws, the
                    // catch prints it, and the fields stay partly or fully empty.
                    final Map map = dbHelper.getCanalByName(canal_select);

                    try {

                        if (map.get("nom").equals(canal_select)) {
                            nom_canal.setText((String) map.get("nom"));
                            quantite.setText((String) map.get("quantite_stock"));
                            com.setText((String) map.get("commission"));

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The edit listener receives the three editable fields together with the name
                    // that was tapped, so it has both the original and the edited name.
                    builder.setPositiveButton(R.string.modifer, new StockEntryListener(canal_unit_stock.this, nom_canal, quantite, com, canal_select));
                    // The delete listener receives the name field, not the tapped name, so it gets
                    // whatever text is in that field when the button is pressed.
                    builder.setNegativeButton(R.string.supprimer, new StockDeleteListener(canal_unit_stock.this, nom_canal));
                    builder.show();
                }
                else{
                    Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();

                }



            }


        });

        /************* Approvisionnement *******************/
        canal_unit.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {



                String canal = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();

                dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                dbHelper.openReadableDatabase();
                final Map map = dbHelper.getCanalByName(canal);

                try {

                    if (map.get("nom").equals(canal)) {

                        // These casts throw if the stored values aren't strings; the catch then
                        // leaves the previous values of qtes and commision in place.
                        qtes = (String) map.get("quantite_stock");
                        commision = (String) map.get("commission");

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


                mLayout = getLayoutInflater().inflate(R.layout.insertion_canal_unit, null);
                EditText nom_canal = (EditText) mLayout.findViewById(R.id.nom_prod);
                nom_canal.setText(canal);
                // The field is locked to the pressed entry's name, and its text color is forced to
                // black so it stays readable while disabled.
                nom_canal.setEnabled(false);
                nom_canal.setTextColor(getResources().getColor(R.color.black));

                AlertDialog.Builder builder = new AlertDialog.Builder(canal_unit_stock.this);
                builder.setTitle(R.string.approvisionnement);


                builder.setView(mLayout);



                // The restock listener gets the locked name field and the name of the pressed
                // entry.
                builder.setPositiveButton(R.string.insert, new StockRestockListener(canal_unit_stock.this, nom_canal, canal));
                builder.show();

                return true;
            }
        });


        getSupportActionBar().setTitle(R.string.produits_tarifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setHomeButtonEnabled(true);

    }

    public void nouveau_produit(View view ) {
        if (fullAccess == true) {


            mLayout = getLayoutInflater().inflate(R.layout.insertion_canal_unit, null);


            AlertDialog.Builder builder = new AlertDialog.Builder(canal_unit_stock.this);
            builder.setTitle(R.string.ajout_produits);

            builder.setView(mLayout);

            builder.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    EditText nom_canal = (EditText) mLayout.findViewById(R.id.nom_prod);

                    EditText quantite = (EditText) mLayout.findViewById(R.id.quantite_stock);
                    EditText com = (EditText) mLayout.findViewById(R.id.commission);

                    String choix_mode = gerant_main.mode;
                    canal = nom_canal.getText().toString();
                    // If any of the three fields is empty, nothing is saved, and the dialog still
                    // closes through the button's default dismissal.
                    if (TextUtils.isEmpty(canal) || FieldValidator.isEmpty(quantite) || FieldValidator.isEmpty(com)) {

                    } else {
                        dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                        dbHelper.openWritableDatabase();
                        double quant = NumberParser.parse(quantite);
                        // The commission is added to the quantity to form the stored balance. For
                        // example, quantity 100 with commission 5 stores quantite_stock 105.0 and
                        // commission 5.0. This line uses Double.parseDouble on the raw text, while
                        // the other two values use NumberParser.
                        double solde = Double.parseDouble(com.getText().toString()) + quant;
                        double commission = NumberParser.parse(com);
                        if (dbHelper.database != null) {
                            // The new row also gets a "time" column, written as the empty string.
                            ContentValues values = ContentValuesBuilder.of("name", canal, "time", "");
                            values.put("quantite_stock", solde);
                            values.put("commission", commission);
                            try {
                                // The table name is "canal_unit" plus the suffix held by
                                // multi_boutique. insertOrThrow throws on a failed insert; the
                                // catch prints it, so no success toast is shown.
                                dbHelper.database.insertOrThrow("canal_unit" + multi_boutique.entrepriseSuffix, null, values);
                                Toast.makeText(getBaseContext(), R.string.insert_effectue, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                        canal_unit.invalidateViews();


                        ArrayList<String> arrayList = dbHelper.getCanalNames();

                        try {
                            nom.clear();


                            for (int i = 0; i <= arrayList.size() - 1; i++) {

                                String name = arrayList.get(i);


                                nom.add(name);

                            }

                            ((BaseAdapter) canal_unit.getAdapter()).notifyDataSetChanged();


                        } catch (Exception e) {
                        }


                        // Closes the connection opened writable for this insert.
                        dbHelper.database.close();


                    }
                }


            });
            builder.show();

        }
        else{
            Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();


        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:
                finish();


                break;


            default:

                break;
        }



        return super.onOptionsItemSelected(item);
    }


    /**
     * Unlike a plain name list, each row queries the database by name to fill in its balance and
     * commission.
     */
    public class ChannelStockAdapter extends BaseAdapter {

        private final ArrayList<String> names;


        public ChannelStockAdapter(ArrayList<String> names) {
            this.names = names;
        }

        public  int getCount() {
            return names.size();
        }

        public Object getItem(int position) {
            return names.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int index, View view, ViewGroup parent) {

            if (view == null) {

                // A recycled row view is reused, and all three texts are set again when the lookup
                // succeeds.
                view = ViewInflater.inflate(parent, R.layout.adapter_item_canal_unit, parent,false);
            }




            String nom_z = names.get(index);


            // Each call to getView opens the database readable again and does not close it.
            dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
            dbHelper.openReadableDatabase();
            final Map map = dbHelper.getCanalByName(nom_z);

            try {



                // both values must parse as numbers before the row is filled
                if (((String) map.get("nom")).equals(nom_z)) {

                    // A value that isn't numeric throws here, which jumps to the catch before any
                    // text is set, so a recycled view keeps the texts of the row it showed before.
                    // When the names differ, the texts are still filled from the map.
                    Double quantite = Double.parseDouble((String) map.get("quantite_stock"));
                    Double com = Double.parseDouble((String) map.get("commission"));

                }

                ((TextView) view.findViewById(R.id.nom_produit)).setText(nom_z);
                ((TextView) view.findViewById(R.id.achat_effective)).setText("Solde :"+(String) map.get("quantite_stock"));
                ((TextView) view.findViewById(R.id.commission)).setText("Commision :"+(String) map.get("commission"));



            }
            catch(Exception e){
                // Only the trace is printed; the view is returned either way.
                e.printStackTrace();
            }




            return view;
        }
    }
}
