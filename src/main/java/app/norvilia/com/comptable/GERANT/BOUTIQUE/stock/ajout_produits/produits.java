/*
 * Shows the product names from the database in a list and lets the user add, edit or delete a
 * product through a dialog that can carry a picked image. The list view's adapter wraps the
 * nom_produit list itself, so each refresh refills that list and redraws the view. Opening a
 * dialog clears imageInByte. Editing reloads it from the stored product, and picking an image
 * through onActivityResult replaces it with compressed JPEG bytes; insert or update then saves
 * whatever it holds. The search box replaces the list with matching names. In limited mode, adding
 * and editing are refused. One-time tutorials are driven by preference flags.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import app.norvilia.com.comptable.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.database.ComptableDbHelper;
import parsing.NumberParser;
import preferences.PreferenceStore;
import expiry.ExpiryNotifier;
import views.ViewInflater;
import tutorial.TutorialDialog;
import validation.FieldValidator;

public class produits extends AppCompatActivity implements Serializable {


    public SharedPreferences pref;
    public String choix_mode;
    /**
     * ImageView of the most recently inflated dialog; onActivityResult draws into this one, so a
     * picked image always lands in the dialog opened last.
     */
    public ImageView mImage;
    public Uri mImageUri;
    public Bitmap bitmap;
    /**
     * JPEG bytes passed to insertProduct or updateProduct as they stand, so they are null when no
     * image was loaded or picked.
     */
    public  byte[] imageInByte;
    public ListView inventaire_list;
    /**
     * The same instance is handed to every ProductListAdapter, so clearing and refilling it and
     * then notifying the adapter updates the screen without building a new adapter.
     */
    public ArrayList<String> nom_produit=new ArrayList<>();

    public ComptableDbHelper dbHelper;
    public View DialogLayout;

    public RelativeLayout root;
    public static final int NONE = 0;
    /**
     * Filled only by the add dialog with the trimmed name; the edit listener declares its own
     * local with the same name.
     */
    public String produit_select;
    public Dialog dialog;
    /**
     * Stays true unless the MODE preference equals "mode limite"; both the edit dialog and the add
     * dialog check it.
     */
    public Boolean fullAccess =true;






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarification);

        try {
            // Raises the private static CursorWindow size by reflection to 100 * 1024 * 1024 =
            // 104,857,600 bytes, so rows carrying image blobs can fit in one cursor window.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
        } catch (Exception e) {

            // On failure only the trace is printed and the default window size stays in force.
            e.printStackTrace();
        }


        root = findViewById(R.id.liste_des_produits);
        dbHelper=ComptableDbHelper.getInstance(getApplicationContext());
        dbHelper.openReadableDatabase();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.nouveau_produit);

        inventaire_list = (ListView) findViewById(R.id.liste_produits);


        // Names are fetched before the try, so only the copy and the adapter setup are covered by
        // the empty catch; a failure there leaves the list partly filled.
        ArrayList<String> nom_produit_avtr = dbHelper.getProductNames();

        try {
            nom_produit.clear();

            for (int i=0; i<=nom_produit_avtr.size()-1; i++) {

                String name = nom_produit_avtr.get(i);

                nom_produit.add(name);
            }
            // invoke the CustomAdapter
            ProductListAdapter adapter = new ProductListAdapter(nom_produit);
            inventaire_list.setAdapter(adapter);
        } catch (Exception e) {
        }
        dbHelper.database.close();


        LayoutInflater inflater = getLayoutInflater();
        pref = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0); // 0 - for private mode
        // If MODE was never stored, the default "" never equals "mode limite", so full access is
        // kept.
        choix_mode = pref.getString("MODE", "");
        String tuto_bouton_ajout_produits=pref.getString("tuto_add_stock","");
        String tuto_message_sup_produits=pref.getString("tuto_sup_stock","");



        // At most one tutorial runs per creation. The add-button target takes priority, and the
        // delete hint appears only when that flag is not "start". Each flag is set to "end" so the
        // tutorial does not come back.
        if (tuto_bouton_ajout_produits.equals("start")) {

            TapTarget builder;
            builder = TapTarget.forView(fab, "Veuillez cliquer ici ", "");
            builder.outerCircleColor(R.color.grey_200);
            builder.outerCircleAlpha(0.96f);
            builder.targetCircleColor(R.color.white);
            builder.titleTextSize(18);
            builder.titleTextColor(R.color.white);
            builder.descriptionTextSize(10);
            builder.descriptionTextColor(R.color.redsky);
            builder.titleTextColor(R.color.colorPrimary);
            builder.descriptionTextColor(R.color.colorPrimary);
            builder.textTypeface(Typeface.SANS_SERIF);
            builder.dimColor(R.color.black);
            builder.drawShadow(true);
            // Because the overlay cannot be cancelled, tapping the target is the only way to close
            // it, and that is where the "end" flag is written.
            builder.cancelable(false);
            builder.tintTarget(true);
            builder.transparentTarget(true);
            builder.targetRadius(60);
            TapTargetView.showFor(this, builder,new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView overlay) {

                    overlay.dismiss(true);
                    PreferenceStore.putString(pref, "tuto_add_stock", "end");

                }


            });

        }
        else if (tuto_message_sup_produits.equals("start")){

            new TutorialDialog(this,getString(R.string.sup_produit));
            // The flag is written as soon as the dialog is created, whatever way the user later
            // closes it.
            PreferenceStore.putString(pref, "tuto_sup_stock", "end");

        }



        if  (choix_mode.equals("mode limite")){
            fullAccess=false;
        }



        inventaire_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                if (fullAccess==true) {

                    // The name is read from the row's text rather than from position, because ids
                    // are all 0 and the list may be showing a search result.
                    final String produit_select = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();

                    // Cleared so an image from an earlier dialog is not saved with this product.
                    imageInByte = null;

                    DialogLayout = getLayoutInflater().inflate(R.layout.insertion_produits, null);
                    final EditText nom = (EditText) DialogLayout.findViewById(R.id.nom_prod);
                    final EditText prix = (EditText) DialogLayout.findViewById(R.id.prix);
                    final EditText quantite = (EditText) DialogLayout.findViewById(R.id.quantite);
                    mImage = (ImageView) DialogLayout.findViewById(R.id.logo);
                    mImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // request code 1 is the one handled in onActivityResult
                            Intent pickIntent = new Intent();
                            pickIntent.setType("image/*");
                            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                            Intent intent2 = Intent.createChooser(pickIntent, "Veuillez choisir une image ");
                            startActivityForResult(intent2, 1);
                        }
                    });
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(produits.this);
                    builder1.setTitle(R.string.modif_produit);
                    builder1.setView(DialogLayout);

                    dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                    dbHelper.openReadableDatabase();
                    // A raw Map keyed by column name; its values are read with String.valueOf, so
                    // they can be numbers or text.
                    final Map map = dbHelper.getProductWithImage(produit_select);

                    try {

                        // If the map has no "nom" entry, or no map comes back, the equals call
                        // throws, the catch prints it, and the fields stay empty.
                        if (map.get("nom").equals(produit_select)) {
                            nom.setText(String.valueOf(map.get("nom")));
                            // The price goes through Double before display, so a stored "12"
                            // appears as "12.0".
                            prix.setText("" + new Double(String.valueOf(map.get("prix_achat"))));
                            quantite.setText(String.valueOf(map.get("quantite_stock")));
                            // For a product with no image, this null makes the next line throw
                            // after the text fields are filled, so the dialog shows the data
                            // without a picture and imageInByte stays null.
                            imageInByte = (byte[]) map.get("image");
                            mImage.setImageBitmap(BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length));
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    builder1.setPositiveButton(R.string.modifer, new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(final DialogInterface dialog, int which) {

                            String nom_prod = nom.getText().toString();
                            String prod_prix = prix.getText().toString();

                            // Only price and quantity are checked; an empty name is passed on to
                            // updateProduct as it is.
                            if (FieldValidator.isEmpty(prix) || FieldValidator.isEmpty(quantite)) {
                                Snackbar.make(root, "Veuillez remplir tous les champs", Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            // The row is found by the original name, so a renamed product keeps
                            // its row. The sale price and quantity sold are copied from the loaded
                            // map unchanged. The price goes through Double.parseDouble, so it must
                            // be plain numeric text, while quantity goes through NumberParser.
                            dbHelper.updateProduct(produit_select, nom_prod, Double.parseDouble((prod_prix)), Double.parseDouble(String.valueOf(map.get("prix_vente"))), NumberParser.parse(quantite), Double.parseDouble(String.valueOf(map.get("quantite_vendue"))), imageInByte);
                            dialog.dismiss();
                            // Reloads the names so a renamed or updated product shows at once.
                            refreshProductNames();
                            inventaire_list.invalidateViews();

                        }
                    });
                    builder1.setNegativeButton(R.string.supprimer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {

                            String nom_prod = nom.getText().toString();
                            // Deletes by the name that was tapped, not by whatever is now typed in
                            // the name field.
                            dbHelper.deleteProduct(produit_select);
                            dialog.dismiss();
                            refreshProductNames();

                        }
                    });

                    builder1.show();
                }
                else{
                    Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
                    // Limited mode shows the refusal toast and then the ExpiryNotifier prompt.
                    new ExpiryNotifier(produits.this).show(false);


                }

            }


        });




         // getSupportActionBar returns null when the theme has no action bar, so these calls need
         // the activity's theme to supply one.
         getSupportActionBar().setTitle(R.string.produits_tarifications);
             getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setHomeButtonEnabled(true);

    }

    public void put(View view){
    }

    /**
     * Works only while the list's adapter is a BaseAdapter over nom_produit, which both onCreate
     * and the search listener ensure.
     */
    public void refreshProductNames() {
        nom_produit.clear();
        nom_produit.addAll(dbHelper.getProductNames());
        ((BaseAdapter) inventaire_list.getAdapter()).notifyDataSetChanged();
    }

    public void nouveau_produit(View view ){

        // Cleared before the mode check, so even a refused attempt drops any image bytes held from
        // a previous dialog.
        imageInByte = null;
        if (fullAccess==true) {


            DialogLayout = getLayoutInflater().inflate(R.layout.insertion_produits, null);
            mImage = (ImageView) DialogLayout.findViewById(R.id.logo);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // request code 1 is the one handled in onActivityResult
                    Intent pickIntent = new Intent();
                    pickIntent.setType("image/*");
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    Intent intent2 = Intent.createChooser(pickIntent, "Veuillez choisir une image ");
                    startActivityForResult(intent2, 1);
                }
            });


            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.ajout_produits);

            builder1.setView(DialogLayout);

            builder1.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, int which) {

                    // The fields are looked up when the button is clicked, through the
                    // DialogLayout field, which at that point holds this dialog's layout.
                    final EditText nom = (EditText) DialogLayout.findViewById(R.id.nom_prod);
                    final EditText prix = (EditText) DialogLayout.findViewById(R.id.prix);
                    final EditText quantite = (EditText) DialogLayout.findViewById(R.id.quantite);


                    String choix_mode = gerant_main.mode;

                    Boolean produit_exist = false;
                    // The exact, case-sensitive match is checked against nom_produit, which holds
                    // whatever the list currently shows, including a search result. For example,
                    // "Riz " is trimmed to "Riz" before comparing.
                    produit_select = nom.getText().toString().trim();


                    for (int i = 0; i <= nom_produit.size() - 1; i++) {

                        if (nom_produit.get(i).equals(produit_select)) {
                            produit_exist = true;
                        }
                    }


                    if (produit_exist == false) {


                        // The name and price are required. Because an AlertDialog button closes
                        // the dialog anyway, the snackbar appears after the dialog is gone, and
                        // the entered values are lost.
                        if (TextUtils.isEmpty(produit_select) || FieldValidator.isEmpty(prix)) {

                            Snackbar snackbar = Snackbar.make(root, "Veuillez remplir tous les champs", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null);
                            snackbar.show();


                        } else {

                            Double quant;
                            // Quantity is optional: an empty field stores 0.0.
                            if (FieldValidator.isEmpty(quantite)) {

                                quant = 0.0;

                            } else {
                                quant = NumberParser.parse(quantite);

                            }

                            dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                            dbHelper.openWritableDatabase();
                            // The price is read with NumberParser; the image bytes are null unless
                            // a picture was picked in this dialog.
                            dbHelper.insertProduct(produit_select, NumberParser.parse(prix), 0.0, quant, 0L, imageInByte);
                            dialog.dismiss();
                            inventaire_list.invalidateViews();


                            // Refills the shared list from the database in place; the
                            // invalidateViews call below then redraws the rows through the
                            // existing adapter.
                            ArrayList<String> nom_produit_avtr = dbHelper.getProductNames();

                            try {
                                nom_produit.clear();

                                for (int i = 0; i <= nom_produit_avtr.size() - 1; i++) {

                                    String name = nom_produit_avtr.get(i);


                                    nom_produit.add(name);

                                }

                                inventaire_list.invalidateViews();


                            } catch (Exception e) {
                            }


                            // Closes the connection opened writable for this insert.
                            dbHelper.database.close();
                            gerant_main.dialogShown = true;


                        }
                    } else {
                        // A duplicate name is refused with a toast; the dialog still closes
                        // because of the button's default dismissal.
                        Toast.makeText(getBaseContext(), "Ce produit existe déjà dans le stock ", Toast.LENGTH_LONG).show();

                    }
                }

            });
            builder1.show();

        }

        else{
            Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
            new ExpiryNotifier(this).show(false);


        }


    }
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, started by the image views' click handlers, is handled; other
        // results pass through super alone.
        if(requestCode == 1)
        {

            if (resultCode == Activity.RESULT_OK) {
                mImageUri = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageUri);
                    // The image is scaled to exactly 200 x 200 without keeping its aspect ratio
                    // and without filtering, then compressed as JPEG at quality 20, so a 4000 x
                    // 3000 photo is stored as a small 200 x 200 thumbnail.
                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, 200, 200, false);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 20, stream);

                    imageInByte = stream.toByteArray();
                    // The preview shows the full-size bitmap, while the bytes that will be saved
                    // are the scaled, compressed thumbnail.
                    mImage.setImageBitmap(bitmap);


                }
                catch (IOException e) {
                    // If reading fails, imageInByte keeps its previous value and the preview does
                    // not change.
                    e.printStackTrace();
                }

            }
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_stock_add, menu);


        MenuItem menuItem = menu.findItem(R.id.recherche);

        SearchView searchView = (SearchView) menuItem.getActionView();



        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {




                // Each keystroke opens the database readable again before the search query.
                dbHelper=ComptableDbHelper.getInstance(getApplicationContext());
                dbHelper.openReadableDatabase();




                // Each change of text replaces the list with the names returned for that text, and
                // a new adapter is set over the same list.
                ArrayList<String> nom_produit_avtr = dbHelper.searchProductNames(newText);
                try {
                    nom_produit.clear();

                    for (int i=0; i<=nom_produit_avtr.size()-1; i++) {

                        String name = nom_produit_avtr.get(i);

                        nom_produit.add(name);
                    }
                    // invoke the CustomAdapter
                    ProductListAdapter adapter = new ProductListAdapter(nom_produit);
                    inventaire_list.setAdapter(adapter);
                } catch (Exception e) {
                }

                // Returning false from both callbacks leaves the SearchView's default handling in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });


        return true;



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


            switch (item.getItemId()) {
                case android.R.id.home:
                    // The Up button finishes the activity; the event is still passed to super
                    // afterwards.
                    finish();


                    break;


            default:

                break;
        }



        return super.onOptionsItemSelected(item);
    }













    /**
     * Holds the list by reference, so changes made to nom_produit show up after
     * notifyDataSetChanged or invalidateViews.
     */
    public class ProductListAdapter extends BaseAdapter {

        private final ArrayList<String> names;


        public ProductListAdapter( ArrayList<String> names) {
            this.names = names;
        }

        public  int getCount() {
            return names.size();
        }

        public Object getItem(int position) {
            return names.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, which is why the click listener reads the product name from
            // the row's TextView.
            return 0;
        }

        public View getView(int index, View view, ViewGroup parent) {

            // A recycled row view is reused, and only its name text is overwritten.
            if (view == null) {

                view = ViewInflater.inflate(parent, R.layout.adapter_item, parent,false);
            }




            String nom_z = names.get(index);
            ((TextView) view.findViewById(R.id.nom_produit)).setText(nom_z);

            return view;
        }
    }





}
