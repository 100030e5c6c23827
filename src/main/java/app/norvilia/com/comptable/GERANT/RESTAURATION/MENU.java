/*
 * Shows the restaurant's menu items for the current shop and lets the user add, edit, delete and
 * search them. Names are read from the shop's menus table into the shared list `l`, and a
 * `ProductAdapter` draws that list. A new item is entered in a dialog and inserted here. Tapping a
 * row opens a dialog filled from the database, and external listeners handle saving and deleting
 * from it. A picked image comes back through `onActivityResult`, which fills `imageBytes` and the
 * preview of the dialog opened last. Each handler reopens the database and closes it when done,
 * and limited mode blocks both dialogs.
 */
package app.norvilia.com.comptable.GERANT.RESTAURATION;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import validation.FieldValidator;
import parsing.NumberParser;
import app.database.ComptableDbHelper;
import p2.DeleteMenuListener;
import p2.EditMenuListener;
import p2.LogoClickListener;
import expiry.ExpiryNotifier;
import views.ViewInflater;

/**
 * Keeps the state that the dialogs, the image-picker callback and the search handler share, so
 * their fields are overwritten each time a new dialog opens.
 */
public class MENU extends AppCompatActivity implements Serializable {

    /**
     * Set from the name field of the insert dialog when its positive button is pressed.
     */
    public String menuName;
    public static final int NO_FLAG = 0;

    public ListView productList;
    /**
     * Backing list for the adapter, cleared and refilled in place so the adapter holding the same
     * instance sees the new rows.
     */
    public ArrayList<String> l= new ArrayList<String>();
    public RelativeLayout container;
    /**
     * Form of the dialog opened last; the insert button reads its fields from here when it is
     * clicked, not when the dialog is built.
     */
    public View dialogView;

    public ComptableDbHelper database;

    /**
     * Picked image after scaling to 200x200; `imageBytes` holds its JPEG bytes.
     */
    public Bitmap selectedBitmap;
    public Uri imageUri;
    /**
     * Null when no image was picked since the last dialog opened, in which case a NULL image is
     * stored.
     */
    public byte[] imageBytes;
    /**
     * Preview inside the dialog opened last, which `onActivityResult` draws the picked image into.
     */
    public ImageView imageview;
    /**
     * Turned false when the saved MODE preference is "mode limite", which blocks the add and edit
     * dialogs.
     */
    public Boolean modeAllowed = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Used as the anchor view for the Snackbar shown when required fields are empty.
        container = (RelativeLayout) findViewById(R.id.conteneur);
        gerant_main.incrementMonitoringCounter("menu_restaurant");

        //Composants graphiques
        FloatingActionButton new_product = (FloatingActionButton)findViewById(R.id.nouveau_produit);

        productList = (ListView)findViewById(R.id.liste_produits);
        //CREATION AND OPENING DATABASE


        database =  ComptableDbHelper.getInstance(getApplicationContext());
        database.openReadableDatabase();
        try {
            // Raises the static `CursorWindow` size through reflection to 100 * 1024 * 1024 bytes,
            // so rows carrying large image blobs can fit in a cursor window. If the field can't be
            // reached, the exception is only printed and the default size stays.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loaded while the database opened above is still open; it is closed only after the list
        // is built.
        ArrayList<String> list = database.getMenuNames();
        //Initialisation de l'adapter
        try {

            // Clears first, so the list holds only the current names.
            l.clear();
            // Copies every name in order; an empty result leaves the adapter with no rows.
            for (int k = 0; k <= list.size() - 1; k++) {
                String menuName = list.get(k);
                l.add(menuName);
            }
            ProductAdapter adapter = new ProductAdapter(l);
            //Attribution du conteneur de la page au listadapter
            productList.setAdapter(adapter);
        } catch (Exception e) {
        }
        //CLOSE DATABASE
        database.database.close();

        getLayoutInflater();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "app.norvilia.com.comptable", Context.MODE_PRIVATE);
        // A missing MODE preference falls back to "", which leaves full mode on.
        String mode = prefs.getString("MODE", "");
        if (mode.equals("mode limite")) {//on verifie s'il s'agit dun mode trial
            modeAllowed = false;
        }
        //Listage des produits
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, int i, long l) {

                if(modeAllowed) {
                    //recuperation des valeurs dans la bd
                    final String nom_id = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();

                    // Cleared so image bytes from an earlier pick don't carry into this dialog.
                    imageBytes = null;

                    dialogView = getLayoutInflater().inflate(R.layout.insertion_menus, null);

                    final EditText nom_prod = (EditText) dialogView.findViewById(R.id.nom_prod);
                    final EditText prix_vente = (EditText) dialogView.findViewById(R.id.prix);

                    imageview = (ImageView) dialogView.findViewById(R.id.logo);

                    // The click handling for the logo in the edit dialog is delegated to
                    // `LogoClickListener`, which is given this activity.
                    imageview.setOnClickListener(new LogoClickListener(MENU.this));

                    AlertDialog.Builder alert = new AlertDialog.Builder(MENU.this);
                    alert.setTitle(R.string.modif_menu);
                    alert.setView(dialogView);

                    database = ComptableDbHelper.getInstance(getApplicationContext());
                    database.openReadableDatabase();
                    HashMap<String, Object> map = null;
                    try {
                        // The table name gets the current shop's `entrepriseSuffix`, and the
                        // clicked name is passed as a bound parameter, not concatenated.
                        Cursor cursor = database.database.rawQuery("SELECT * FROM menus" + multi_boutique.entrepriseSuffix + "  WHERE name = ?",
                                new String[]{nom_id});
                        map = new HashMap<String, Object>();
                        // Only the first matching row is read. When no row matches, "nom" is set
                        // to "vide", so the check below fails and the fields stay empty.
                        if (cursor.moveToFirst()) {
                            map.put("nom", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            map.put("prix_achat", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("prix_achat")));
                            map.put("prix_vente", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("prix_vente")));
                            map.put("image", cursor.getBlob(cursor.getColumnIndexOrThrow("image")));
                        } else {
                            map.put("nom", "vide");
                        }
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Fills the form only when the loaded name equals the clicked one; any
                        // exception while parsing or decoding is printed, and the dialog still
                        // opens.
                        if (map.get("nom").toString().equals(nom_id)) {

                            nom_prod.setText(map.get("nom").toString());
                            //autres parametres
                            prix_vente.setText("" + new Double(String.valueOf(map.get("prix_vente"))).longValue());

                            byte[] image_byte = null;
                            image_byte = (byte[])map.get("image");
                            // The image column can be NULL for items saved without a picture; the
                            // preview then keeps its layout default.
                            if(image_byte !=null ) {
                                Bitmap logo = BitmapFactory.decodeByteArray(image_byte, 0, image_byte.length);
                                imageview.setImageBitmap(logo);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saving is handled by `EditMenuListener`, which gets the name and price
                    // fields plus the name the row was opened with.
                    alert.setPositiveButton(R.string.modifer, new EditMenuListener(MENU.this,nom_prod, prix_vente,nom_id));

                    // The negative button deletes through `DeleteMenuListener`, which gets only
                    // the name field.
                    alert.setNegativeButton(R.string.supprimer, new DeleteMenuListener(MENU.this,nom_prod));
                    alert.show();
                }
                else {
                    // In limited mode, only a toast and the expiry notice are shown.
                    Toast.makeText(getBaseContext(),"Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
                    new ExpiryNotifier(getBaseContext()).show(false);
                }

            }
        });
        //Ajouter un titre à notre ActionBar
        getSupportActionBar().setTitle(R.string.produits_menu);
        //Afficher la flèche qui permet de remonter vers l'activité parente
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Afficher l'icône d'accueil
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void put(View btn){
    }

    /**
     * Has the single-`View` parameter signature that layout `onClick` attributes use, and builds
     * the insert dialog.
     */
    public void nouveau_menu(View btn) {
        imageBytes = null;
        try {
            if(modeAllowed) {
                //Creation du formulaire
                dialogView = getLayoutInflater().inflate(R.layout.insertion_menus, null);
                imageview = (ImageView) dialogView.findViewById(R.id.logo);

                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 1 is the code `onActivityResult` matches to handle the
                        // chosen image.
                        startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), 1);

                    }
                });

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle(R.string.ajout_menu);
                alert.setView(dialogView);

                alert.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        final String mode = gerant_main.mode;

                        //Recuperation des valeurs saisies par l'utilisateur

                        EditText nom_prod = (EditText) dialogView.findViewById(R.id.nom_prod);
                        EditText prix_vente = (EditText) dialogView.findViewById(R.id.prix);

                        menuName = nom_prod.getText().toString();

                        //on vérifie que les champs ne sont pas vides
                        if((!TextUtils.isEmpty(menuName)) && (!FieldValidator.isEmpty(prix_vente))){

                            database = ComptableDbHelper.getInstance(getApplicationContext());
                            database.openWritableDatabase();
                            //parse values
                            Integer prix_achat = 0;
                            double prix_ventte = NumberParser.parse(prix_vente);

                            byte[] logo = imageBytes;
                            SQLiteDatabase db = database.database;
                            if (db != null) {
                                //ajout de la colonne image si elle n'existe pas encore
                                try {
                                    // Tries to add the image column on every insert; when the
                                    // column already exists, SQLite rejects the statement, the
                                    // error is printed, and the insert still runs.
                                    db.execSQL("ALTER TABLE menus" + multi_boutique.entrepriseSuffix + " ADD COLUMN image BLOB ");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ContentValues values = new ContentValues();
                                values.put("name", menuName);
                                values.put("prix_achat", prix_achat);
                                values.put("prix_vente", prix_ventte);
                                values.put("quantite_vendue", prix_achat);
                                values.put("image", logo);
                                try {
                                    // An insert failure is only printed; the dismiss, toast and
                                    // list refresh below run regardless.
                                    database.database.insertOrThrow("menus" + multi_boutique.entrepriseSuffix, null, values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            dialogInterface.dismiss();

                            Toast.makeText(getBaseContext(),R.string.insert_effectue,Toast.LENGTH_LONG).show();

                            productList.invalidateViews();

                            // Reads the names while the writable database is still open, then
                            // refills `l` in place and notifies the existing adapter.
                            ArrayList<String> list = database.getMenuNames();
                            //on efface la liste
                            try {
                                l.clear();
                                for (int j = 0; j <= list.size() - 1; j++) {
                                    String menuName = list.get(j);
                                    l.add(menuName);
                                }
                                ((BaseAdapter) productList.getAdapter()).notifyDataSetChanged();
                            } catch (Exception e) {
                            }

                            // Closed only after the list reload above, since `getMenuNames` runs
                            // on this open connection.
                            database.database.close();
                            gerant_main.dialogShown = true;

                        }
                        else {

                            Snackbar snackbar = Snackbar.make(container, "Veuillez remplir tous les champs", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null);
                            snackbar.show();

                        }

                    }

                });
                alert.show();
            }
            else{
                Toast.makeText(getBaseContext(),"Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
                new ExpiryNotifier(MENU.this).show(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 1 with RESULT_OK are handled; a cancelled pick leaves
        // `imageBytes` and the preview unchanged.
        if(requestCode == 1 ){
            if (resultCode == Activity.RESULT_OK) {
                imageUri= data.getData();

                try {
                    selectedBitmap= MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    // Scales to exactly 200x200 whatever the source proportions, with filtering
                    // off (`false`).
                    selectedBitmap= Bitmap.createScaledBitmap(selectedBitmap,200,200,false);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG quality 20 keeps the stored blob small, and these bytes are what the
                    // insert writes to the image column.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                    imageBytes = stream.toByteArray();

                    // Draws into whichever dialog assigned `imageview` last.
                    imageview.setImageBitmap(selectedBitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_stock, menu);
        MenuItem searchItem = menu.findItem(R.id.recherche);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                database = ComptableDbHelper.getInstance(getApplicationContext());
                database.openReadableDatabase();
                ArrayList<String> list = new ArrayList<String>();
                try {
                    // Wrapping the typed text in % matches it anywhere in the name; for example
                    // "pou" finds "poulet". Empty text becomes "%%", which lists every non-null
                    // name in alphabetical order.
                    Cursor cursor = database.database.rawQuery("SELECT * FROM menus" + multi_boutique.entrepriseSuffix
                            + " WHERE name like ? ORDER BY name ASC   ", new String[]{"%" + newText + "%"});
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            list.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    l.clear();
                    for (int k = 0; k <= list.size() - 1; k++) {
                        String menuName = list.get(k);
                        l.add(menuName);
                    }
                    // A new adapter is set on every keystroke, whereas the insert path refreshes
                    // the existing adapter.
                    ProductAdapter adapter = new ProductAdapter(l);
                    //Attribution du conteneur de la page au listadapter
                    productList.setAdapter(adapter);
                } catch (Exception e) {
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;

            }
        });
        // Returning true makes the inflated search menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow enabled in `onCreate` arrives as `android.R.id.home` and closes this
        // screen.
        if (item.getItemId() == android.R.id.home) { //home button
            //Fermeture de l'activité
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //Gestion de la liste de produits disponibles
    public class ProductAdapter  extends BaseAdapter {
        private final ArrayList<String> items;
        public ProductAdapter(ArrayList<String> items)
        {this.items = items;}
        public int getCount()
        {return items.size();}
        public Object getItem(int position)
        {
            return items.get(position);}
        /**
         * Every row reports id 0, so the click handler reads the name from the row view instead.
         */
        public long getItemId(int position)
        {return 0;}

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates `adapter_item` only when there is no recycled view; a reused view just has
            // its text replaced below.
            if (convertView == null){
                convertView = ViewInflater.inflate(parent, R.layout.adapter_item, parent, false);
            }

            String menuName = (String) items.get(position);

            TextView libelle = (TextView) convertView.findViewById(R.id.nom_produit);
            libelle.setText(menuName);

            return convertView; }}

}
