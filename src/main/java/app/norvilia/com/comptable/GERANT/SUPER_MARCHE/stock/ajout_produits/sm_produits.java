/*
 * Activity that lists stored product names and lets the user add, edit and delete products, or,
 * for the animal-production business type, edit and delete running productions. The list is backed
 * by productNames, which ProductAdapter wraps directly, so each refresh path clears and refills
 * that same list before notifying the adapter or invalidating the views. The add and edit dialogs
 * share imageBytes and logoView with onActivityResult, which fills them after the image chooser
 * returns. Item clicks open an edit dialog only in full access mode. Database access goes through
 * the shared ComptableDbHelper, which is opened before most reads and writes and closed after list
 * reloads.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.database.ComptableDbHelper;
import app.database.ContentValuesBuilder;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import androidx.appcompat.app.AppCompatActivity;

import parsing.NumberParser;
import validation.FieldValidator;
import preferences.PreferenceStore;
import expiry.ExpiryNotifier;
import views.ViewInflater;
import deletion.CancelDeleteListener;
import deletion.ProductDeleteListener;
import tutorial.TutorialDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * DeleteClickListener and ConfirmDeleteListener receive this activity as owner and read its public
 * dbHelper, dialog, productNames and productList fields directly.
 */
public class sm_produits extends AppCompatActivity  implements Serializable {

    /**
     * Starts true and is set false in onCreate when the stored MODE preference is "mode limite";
     * item clicks and nouveau_produit check it before opening any dialog.
     */
    public Boolean fullAccess = true;

    /**
     * Shared helper from ComptableDbHelper.getInstance; several methods reassign it to the
     * instance for the application context, and its database field is closed directly after list
     * reloads.
     */
    public ComptableDbHelper dbHelper;
    public RelativeLayout rootLayout;

    /**
     * Inflated form of the most recent add or edit dialog; the add button reads its fields from
     * here when pressed.
     */
    public View insertView;
    public SharedPreferences prefs;

    /**
     * Names shown in the list. ProductAdapter holds this same object, so it must be cleared and
     * refilled in place rather than reassigned, or the list would stop updating. After a search it
     * holds only the matching names.
     */
    public ArrayList<String> productNames = new ArrayList<>();
    public ListView productList;
    private Map<String, Integer> productOrder = new HashMap<>();
    /**
     * Name typed in the latest add or edit dialog, captured when its button is pressed; the edit
     * dialog's delete flow passes it on to ProductDeleteListener.
     */
    public String pendingName;
    /**
     * Image for the product being added or edited: reset to null when a dialog opens, loaded from
     * the database in the edit dialog, and replaced by onActivityResult after the user picks a
     * picture. In the animal edit, null leaves the image out of the update.
     */
    public byte[] imageBytes;
    /**
     * Request code for the image chooser; onActivityResult only handles results that carry this
     * code.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    public Uri imageUri;
    public Bitmap bitmap;
    /**
     * Image view of the dialog opened most recently, rebound by each dialog; onActivityResult
     * draws the picked picture into whichever view was set last.
     */
    public ImageView logoView;
    /**
     * Custom dialog currently shown, either the animal edit dialog or the delete-code dialog;
     * DeleteClickListener dismisses it through the owner after opening its own alert.
     */
    public Dialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarification);

        // Augmenter la taille du CursorWindow
        try {
            // Sets the platform's static cursor window size through reflection; any failure is
            // only logged and the default size stays.
            Field field = android.database.CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); // 100MB
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Anchor for the Snackbar that nouveau_produit shows when required fields are empty.
        rootLayout = findViewById(R.id.liste_des_produits);


        // Opened for reading here and closed once the names below have been loaded.
        dbHelper = ComptableDbHelper.getInstance(this);
        dbHelper.openReadableDatabase();
        FloatingActionButton fab_nouveau_produit = findViewById(R.id.nouveau_produit);


        // Tutorial flags are strings: "start" turns a tutorial on, and each is set to "end" once
        // it has been shown, so it appears only once.
        prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        Boolean tuto_intro_support = prefs.getBoolean("insert_produit", false);
        String tuto_add_stock = prefs.getString("tuto_add_stock","");
        String tuto_sup_stock = prefs.getString("tuto_sup_stock","");
        // Tutorials are skipped for the animal-production type. The add tutorial takes priority,
        // and the delete tutorial runs only when the add one is not pending, so at most one shows
        // per launch.
        if (!gerant_main.businessType.equals("Elevage (Production animal)") ){
            if (tuto_add_stock.equals("start")){
                // Tutoriel pointant sur le bouton d'ajout de produit
                TapTarget builder = TapTarget.forView(fab_nouveau_produit, "Veuillez cliquer ici ", "");
                builder.outerCircleColor(R.color.grey_200);
                builder.outerCircleAlpha(0.96f);
                builder.targetCircleColor(R.color.white);
                builder.titleTextSize(18);
                builder.titleTextColor(R.color.white);
                builder.descriptionTextSize(10);
                builder.descriptionTextColor(R.color.redsky);
                builder.titleTextColor(R.color.colorPrimary);
                builder.descriptionTextColor(R.color.colorPrimary);
                Typeface font = Typeface.SANS_SERIF;
                builder.textTypeface(font);
                builder.dimColor(R.color.black);
                builder.drawShadow(true);
                builder.cancelable(false);
                builder.tintTarget(true);
                builder.transparentTarget(true);
                builder.targetRadius(60);
                // The overlay cannot be cancelled, and the flag is written only when the user taps
                // the target; if the activity closes first, the tutorial shows again on the next
                // launch.
                TapTargetView.showFor(
                        this, builder, new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView overlay) {
                                overlay.dismiss(true);
                                PreferenceStore.putString(prefs, "tuto_add_stock","end");
                            }
                        });
            }else if (tuto_sup_stock.equals("start")){
                // The delete tutorial is marked done as soon as its dialog is created, whether or
                // not the user reads it.
                TutorialDialog tuto_sup_stock_dialog = new TutorialDialog(this, getString(R.string.sup_produit));
                PreferenceStore.putString(prefs, "tuto_sup_stock","end");
            }
        }
        // Initialiser le ListView pour afficher les produits
        productList = findViewById(R.id.liste_produits);
        // Names are copied into productNames and the adapter wraps that list; an exception before
        // setAdapter is swallowed, and the list then has no adapter.
        ArrayList<String> databasename = dbHelper.getProductNames();
        try{
            productNames.clear();
            for(int j=0; j<=databasename.size()-1; j++){
                String productName = databasename.get(j);
                productNames.add(productName) ;
            }
            ProductAdapter adapter = new ProductAdapter(productNames);
            productList.setAdapter(adapter);
        }catch (Exception e){
        }
        // Closes the connection opened above; later methods reopen it before each use.
        dbHelper.database.close();
        LayoutInflater inflater = getLayoutInflater();




        prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        String MODE = prefs.getString("MODE", "");
        // Only the exact value "mode limite" restricts access; a missing or different MODE keeps
        // full access.
        if (MODE.equals("mode limite")){
            fullAccess = false;
        }



        // The name is read from the clicked row's TextView rather than from productNames, so it
        // matches what the adapter drew. For the animal type, limited mode makes a click do
        // nothing; other types show a notice and the expiry prompt. Exceptions are swallowed.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    if (gerant_main.businessType.equals("Elevage (Production animal)") ){
                        if(Objects.equals(fullAccess, true)) {
                            String selectedProduct = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();
                            showAnimalDialog(selectedProduct);
                        }
                    }else {
                        if(Objects.equals(fullAccess, true)) {
                            String selectedProduct = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();
                            showProductDialog(selectedProduct);
                        }else{
                            Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
                            ExpiryNotifier illimite = new ExpiryNotifier(sm_produits.this);
                            illimite.show(false);
                        }
                    }
                }catch (Exception e){
                }

            }
        });
        // The title and up arrow are set here; for the animal type the title is overridden just
        // below.
        getSupportActionBar().setTitle(R.string.produits_tarifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        try{
            // The animal type hides the add button and retitles the screen, so entries there can
            // only be edited or deleted.
            if (gerant_main.businessType.equals("Elevage (Production animal)") ){
                getSupportActionBar().setTitle("Production en cours");
                fab_nouveau_produit.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){

        }



    }


    public void put(View view){
    }


    /**
     * Context for the dialogs built by this class and by DeleteClickListener; it is simply this
     * activity.
     */
    public final Activity hostActivity = this;


    /**
     * Opens the edit dialog for the production named animal. The cost field shows the total cost,
     * quantity times unit purchase price, and saving divides it back: with quantite_stock 10 and
     * prix_achat 250 the field shows 2500, and saving 2500 for 10 stores a unit cost of 250.
     */
    public void showAnimalDialog(String animal) {
        // Cleared so that an image picked in an earlier dialog is not saved with this one.
        imageBytes = null;
        dialog = new Dialog(hostActivity);
        dialog.setContentView(R.layout.dialog_new_production_animal);

        TextInputEditText editTextNomAnimal = dialog.findViewById(R.id.animal);
        TextInputEditText editTextQuantite = dialog.findViewById(R.id.quantite);
        TextInputEditText editTextCout = dialog.findViewById(R.id.cout);
        TextInputEditText editTextCoutVente = dialog.findViewById(R.id.cout_vente);
        Button buttonStart = dialog.findViewById(R.id.ajouter);
        Button buttonCancel = dialog.findViewById(R.id.annuler);
        Button buttonDeleteStock = dialog.findViewById(R.id.supprimer);
        logoView = dialog.findViewById(R.id.logo);
        logoView.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), PICK_IMAGE_REQUEST);
        });
        // This dialog always shows the delete button and labels the save button Modifier.
        buttonDeleteStock.setVisibility(View.VISIBLE);
        buttonStart.setText("Modifier");

        dbHelper.openReadableDatabase();
        // Fields are filled only when the stored nom equals the requested name exactly; a missing
        // product or a null value throws, the error is logged, and the fields stay empty.
        Map<String, String> prodlist = dbHelper.getProductDetails(animal);
        try{
            String animal_databae = prodlist.get("nom");
            if (animal_databae.equals(animal)){
                editTextNomAnimal.setText(prodlist.get("nom"));
                double valT = new Double(prodlist.get("quantite_stock"))*new Double(prodlist.get("prix_achat"));
                // longValue drops the decimals of both the total and the sale price, so a total of
                // 2500.75 shows as 2500.
                editTextCout.setText(new Double(valT).longValue()+"");
                editTextCoutVente.setText(new Double(prodlist.get("prix_vente")).longValue()+"");
                editTextQuantite.setText(prodlist.get("quantite_stock"));

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Deletion asks for yes/no through DeleteClickListener; ConfirmDeleteListener then deletes
        // by this original name and refreshes the list.
        buttonDeleteStock.setOnClickListener(new DeleteClickListener(this, animal));
        // Enregistrer les modifications du stock
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All four fields must be non-empty; otherwise the click does nothing and the
                // dialog stays open.
                if (!TextUtils.isEmpty(editTextNomAnimal.getText().toString().trim()) && !(FieldValidator.isEmpty(editTextQuantite)) && !(FieldValidator.isEmpty(editTextCout))&& !(FieldValidator.isEmpty(editTextCoutVente))) {

                    String newName = editTextNomAnimal.getText().toString().trim();
                    double unitCost = Double.parseDouble(editTextCout.getText().toString())/Double.parseDouble(editTextQuantite.getText().toString());
                    double salePrice = Double.parseDouble(editTextCoutVente.getText().toString());
                    double quantity = Double.parseDouble(editTextQuantite.getText().toString());
                    if (dbHelper.database != null) {
                        ContentValues values = ContentValuesBuilder.of("name", newName);
                        values.put("prix_achat", unitCost);
                        values.put("prix_vente", salePrice);
                        values.put("quantite_stock", quantity);
                        // Saving resets the sold quantity to zero. The image is written only when
                        // one was picked, so otherwise the stored image is kept.
                        values.put("quantite_vendue", 0.0);
                        if (imageBytes != null) {
                            values.put("image", imageBytes);
                        }
                        try {
                            // The row is matched by the original name passed in, so a changed name
                            // field is written as the new value of the name column.
                            dbHelper.database.update("produits" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{animal});
                            Toast.makeText(dbHelper.context, "éffectué avec succès", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The dialog closes even if the update threw; the error is only logged.
                    dialog.dismiss();

                }
            }
        });


        dialog.show();

    }


    /**
     * Opens the edit form for a non-animal product. The modify button saves the form under the
     * original name, and the delete button opens a code-protected dialog followed by a final
     * confirmation.
     */
    public void showProductDialog(String product) {

        // Initialiser imageBytes à null
        imageBytes = null;

        // A fresh form is inflated on each call, so nothing typed in an earlier dialog carries
        // over.
        insertView = getLayoutInflater().inflate(R.layout.supermarche_insertion_produits, null);
        EditText etProductName = insertView.findViewById(R.id.nom_prod);
        EditText etProductPrice = insertView.findViewById(R.id.prix);
        EditText etSellingPrice = insertView.findViewById(R.id.prixvente);
        EditText etQuantity = insertView.findViewById(R.id.quantite);
        logoView = insertView.findViewById(R.id.logo);
        logoView.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), PICK_IMAGE_REQUEST);
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.modif_produit);
        builder.setView(insertView);

        // Switches dbHelper to the instance for the application context before reading the product
        // and its image.
        dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
        dbHelper.openReadableDatabase();
        // Fields are filled only when the stored nom equals product. Prices pass through Double,
        // so 250 shows as 250.0. Any failure is logged and leaves the form empty.
        Map<String, Object> prodlist = dbHelper.getProductWithImage(product);
        try{
            String nom = prodlist.get("nom").toString();
            if (nom.equals(product)){
                etProductName.setText(prodlist.get("nom").toString());
                etProductPrice.setText(""+new Double(prodlist.get("prix_achat").toString()));
                etSellingPrice.setText(""+new Double(prodlist.get("prix_vente").toString()));
                etQuantity.setText(""+prodlist.get("quantite_stock").toString());
                // The stored image is kept in imageBytes, so saving without picking a new picture
                // writes the same image back.
                imageBytes = (byte[]) prodlist.get("image"); // Extraire l'image sous forme de byte[]
                if (imageBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    logoView.setImageBitmap(bitmap);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        builder.setPositiveButton(R.string.modifer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gerant_main.dialogShown = true;
                pendingName = etProductName.getText().toString();

                // An empty selling price counts as 0. Name, purchase price and quantity are
                // required; if any is empty, the dialog just closes without saving.
                double sellingPrice = 0;
                if (!FieldValidator.isEmpty(etSellingPrice)) {
                    sellingPrice = NumberParser.parse(etSellingPrice);
                }

                if (!TextUtils.isEmpty(pendingName) && !FieldValidator.isEmpty(etProductPrice) && !FieldValidator.isEmpty(etQuantity)) {
                    dbHelper.openWritableDatabase();
                    // updateProduct gets the original name as the key and the edited name as the
                    // new value, with a fixed 0 before the image as in insertProduct.
                    dbHelper.updateProduct(product, pendingName, NumberParser.parse(etProductPrice), sellingPrice, NumberParser.parse(etQuantity), 0, imageBytes);
                    dialog.dismiss();
                    Toast.makeText(getBaseContext(), R.string.modif_produit_done, Toast.LENGTH_LONG).show();

                    productList.invalidateViews();

                    // Mise à jour de la vue du ListView
                    ArrayList<String> databasename = dbHelper.getProductNames();
                    try{
                        productNames.clear();
                        for(int j=0; j<=databasename.size()-1; j++){
                            String productName = databasename.get(j);
                            productNames.add(productName) ;
                        }
                        productList.invalidateViews();

                    }catch (Exception e){
                    }
                    dbHelper.database.close();
                }
            }
        });

        // Bouton de suppression protégé par un code
        builder.setNegativeButton(R.string.supprimer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gerant_main.dialogShown = true;
                pendingName = etProductName.getText().toString();

                // Reuses the shared dialog field for the code dialog, replacing whatever dialog it
                // last held.
                dialog = new Dialog(sm_produits.this);
                dialog.setContentView(R.layout.dialog_confirm_suppression);
                EditText pass = dialog.findViewById(R.id.code_sup);
                TextView annuler = dialog.findViewById(R.id.annuler);
                Button insert_product = dialog.findViewById(R.id.suppression);
                insert_product.setText("SUPPRIMER");
                insert_product.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An empty or wrong code keeps this dialog open with a message; only the
                        // expected code leads on to the final confirmation.
                        if (TextUtils.isEmpty(pass.getText()) || !pass.getText().toString().equals("2135")) {
                            // Affiche un message d'erreur et empêche la suppression
                            Toast.makeText(getApplicationContext(), "Veuillez saisir le code 2135 pour supprimer", Toast.LENGTH_LONG).show();

                        } else {

                            // Code correct : demande une dernière confirmation avant la suppression
                            String name = pendingName;
                            // The confirmation acts on pendingName, the name field's text when
                            // delete was pressed, and both listeners receive this activity as
                            // owner.
                            AlertDialog.Builder confirm = new AlertDialog.Builder(sm_produits.this);
                            confirm.setTitle(R.string.supprimer);
                            confirm.setPositiveButton(R.string.supprimer, new ProductDeleteListener(sm_produits.this, name));
                            confirm.setNegativeButton(R.string.annuler, new CancelDeleteListener(sm_produits.this));
                            confirm.show();
                            // The code dialog closes once the confirmation is shown, leaving only
                            // the confirmation open.
                            dialog.dismiss();
                        }
                    }
                });
                annuler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Create and show the dialog
        builder.show();
    }

    /**
     * In full access mode, opens an empty add-product form; in limited mode, shows the
     * limited-mode notice and the expiry prompt instead.
     */
    public void nouveau_produit(View view) {
        imageBytes = null;
        if (Objects.equals(fullAccess, true)) {
            // Writes insert_produit, the same preference that onCreate reads into
            // tuto_intro_support.
            prefs.edit().putBoolean("insert_produit",true).apply();
            insertView = getLayoutInflater().inflate(R.layout.supermarche_insertion_produits, null);
            logoView = insertView.findViewById(R.id.logo);
            logoView.setOnClickListener(view1 -> {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), PICK_IMAGE_REQUEST);
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ajout_produits);
            builder.setView(insertView);

            // "Ajouter un produit" button
            builder.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Fields are read from insertView when the button is pressed, which holds the
                    // form inflated above.
                    EditText etProductName = insertView.findViewById(R.id.nom_prod);
                    EditText etProductPrice = insertView.findViewById(R.id.prix);
                    EditText etSellingPrice = insertView.findViewById(R.id.prixvente);
                    EditText etQuantity = insertView.findViewById(R.id.quantite);

                    pendingName = etProductName.getText().toString().trim();
                    double sellingPrice = 0;
                    if (!FieldValidator.isEmpty(etSellingPrice)) {
                        sellingPrice = NumberParser.parse(etSellingPrice);
                    }

                    // The duplicate check is an exact, case-sensitive match against the in-memory
                    // productNames, which after a search holds only the matching names; the
                    // database itself is not queried.
                    boolean alreadyexist = false;
                    for (int j = 0; j <= productNames.size() - 1; j++) {
                        String productname = productNames.get(j);
                        if (productname.equals(pendingName)) {
                            alreadyexist = true;
                        }
                    }

                    if (alreadyexist == false) {
                        // Name and purchase price are required; an empty quantity is stored as 0,
                        // like an empty selling price.
                        if (!TextUtils.isEmpty(pendingName) && !(FieldValidator.isEmpty(etProductPrice))) {
                            double quantity = FieldValidator.isEmpty(etQuantity) ? 0 : NumberParser.parse(etQuantity);

                            // Validate prices
                            Boolean abouts = false;
                            // The purchase price must not exceed the selling price, and equal
                            // prices pass. With a purchase price of 500 and an empty selling
                            // price, 500 > 0, so the insert is refused.
                            if (Double.parseDouble(etProductPrice.getText().toString()) > sellingPrice) {
                                abouts = true;
                                Toast.makeText(getBaseContext(), "Erreur. le prix de vente doit être supérieur au prix d'achat.", Toast.LENGTH_LONG).show();
                            }



                            // Insert product only if prices are valid
                            if (!abouts) {
                                // The writable connection is opened for the insert, reused to
                                // reload the names, and then closed.
                                dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                                dbHelper.openWritableDatabase();

                                dbHelper.insertProduct(pendingName, NumberParser.parse(etProductPrice), sellingPrice, quantity, 0, imageBytes);

                                dialogInterface.dismiss();

                                productList.invalidateViews();
                                ArrayList<String> databasename = dbHelper.getProductNames();
                                try {
                                    // Refilled in place so the adapter, which holds this list,
                                    // sees the new product after notifyDataSetChanged.
                                    productNames.clear();
                                    for (int j = 0; j <= databasename.size() - 1; j++) {
                                        String productName = databasename.get(j);
                                        productNames.add(productName);
                                    }
                                    ((BaseAdapter) productList.getAdapter()).notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                                dbHelper.database.close();

                                // The dialogShown flag in gerant_main is set only after a
                                // successful insert.
                                gerant_main.dialogShown = true;
                            }

                        } else {
                            // Show Snackbar if required fields are not filled
                            Snackbar snackbar = Snackbar.make(rootLayout, "Veuillez remplir tous les champs", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null);
                            snackbar.show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Ce produit existe déjà dans le stock ", Toast.LENGTH_LONG).show();
                    }
                }
            });

// Create and show the dialog
            builder.show();
        } else {
            Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
            ExpiryNotifier illimite = new ExpiryNotifier(sm_produits.this);
            illimite.show(false);
        }
    }


    /**
     * Reloads every name from the database into the owner's productNames and notifies its adapter;
     * ConfirmDeleteListener calls it after a delete. It neither opens nor closes the database, and
     * any exception, such as a missing adapter, is swallowed.
     */
    public static void refreshList(sm_produits proprietaire) {
        try  {
            ArrayList<String> databasename = proprietaire.dbHelper.getProductNames();
            proprietaire.productNames.clear();
            for(int j=0; j<=databasename.size()-1; j++){
                String productName = databasename.get(j);
                proprietaire.productNames.add(productName) ;
            }
            ((BaseAdapter) proprietaire.productList.getAdapter()).notifyDataSetChanged();

        } catch (Exception e) {
        }
    }


    /**
     * Only results for PICK_IMAGE_REQUEST with RESULT_OK are handled; a cancelled chooser leaves
     * imageBytes as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gestion de la sélection d'image
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            imageUri = data.getData();

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                // Scaled to 200 by 200 without keeping the aspect ratio, then encoded as JPEG at
                // quality 20. The bytes go into imageBytes for the next save and the bitmap into
                // the open dialog's logoView. A read error is logged and leaves the earlier image.
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false); // Redimensionner
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos); // Ajuster la qualité
                imageBytes = baos.toByteArray();
                logoView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each change of the search text queries the matching names, refills productNames and sets a
     * fresh ProductAdapter over it. Returning false keeps the default handling, and submitting
     * adds nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_stock_add, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.recherche).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Recherche des produits correspondant au texte saisi
                dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                dbHelper.openReadableDatabase();
                ArrayList<String> results = dbHelper.searchProductNames(newText);
                try {
                    productNames.clear();
                    for (int j = 0; j <= results.size() - 1; j++) {
                        String productName = results.get(j);
                        productNames.add(productName);
                    }
                    ProductAdapter adapter = new ProductAdapter(productNames);
                    productList.setAdapter(adapter);
                } catch (Exception e) {
                }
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
        // The up arrow finishes the activity; the call still falls through to the superclass
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the caller's list, which it does not copy, so changes to productNames appear
     * after notifyDataSetChanged or invalidateViews.
     */
    public class ProductAdapter extends BaseAdapter {
        public final ArrayList<String> items;

        public ProductAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart; the click handler reads the
            // row's text instead.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their name text is reset.
            if (convertView == null) {
                convertView = ViewInflater.inflate(parent, R.layout.adapter_item, parent, false);
            }
            String productName = items.get(position);
            ((TextView) convertView.findViewById(R.id.nom_produit)).setText(productName);
            return convertView;
        }
    }


}
