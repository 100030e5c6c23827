/*
 * Production screen for crops. It links to the product-edit and stock-control screens and offers a
 * dialog that adds a named crop with an optional picked image. ajout resets imageBase64 and stores
 * the dialog's ImageView in logoView. The image picker returns to onActivityResult, which scales
 * the image, keeps it as Base64 text and previews it. The add button refuses an empty or existing
 * name, then inserts the name, an empty area value and the Base64 text into the crops table
 * selected by the shared suffix.
 */
package app.norvilia.com.comptable.GERANT.PRODUCTION;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle.controle_stock;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;
import app.database.ContentValuesBuilder;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class vegetal extends AppCompatActivity{
    public ComptableDbHelper database;
    public Bitmap bitmap;
    /**
     * Filled by onActivityResult and read when a crop is added. It is reset each time the dialog
     * opens.
     */
    public String imageBase64 = "";
    public Uri imageUri;
    public ImageView logoView;
    public Dialog dialog;
    public static final int defaultCode = 0;

    /**
     * Opens the product-edit screen with the sector set to "vegetal".
     */
    public void modification (View v){
        Intent intent = new Intent (getBaseContext(), sm_produits.class);
        intent.putExtra("secteur", "vegetal");
        startActivity(intent);
    }

    /**
     * Only the name field is read from this layout; its id is R.id.animal, the same id the
     * livestock dialog uses.
     */
    public void ajout (View v) {
        imageBase64 = "";
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_new_production_vegetal);
        final TextInputEditText name = (TextInputEditText) dialog.findViewById(R.id.animal);
        logoView = (ImageView) dialog.findViewById(R.id.logo) ;
        Button addButton = (Button) dialog.findViewById(R.id.ajouter);
        Button cancelButton = (Button) dialog.findViewById(R.id.annuler);

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 ties this picker to the check in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), 1);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-blank trimmed name is required; the image is optional.
                if (!TextUtils.isEmpty(name.getText().toString().trim())) {
                    database = ComptableDbHelper.getInstance(getApplicationContext());
                    database.openWritableDatabase();
                    // The existing-name check uses the same product lookup as the livestock
                    // screen, even though the row goes to the crops table.
                    Map<String,String> product = database.getProductByName(name.getText().toString().trim());
                    String nom_produit = product.get("nom");
                    if (nom_produit.equals(name.getText().toString().trim())) {
                        Toast.makeText(getBaseContext(), "Existe déjà", Toast.LENGTH_LONG).show();
                    } else {
                        String nom = name.getText().toString().trim();
                        // Unlike the livestock screen, the image is stored as Base64 text rather
                        // than decoded bytes.
                        String image = imageBase64;
                        if (database.database != null) {
                            // The area column starts as an empty string for every new crop.
                            ContentValues values = ContentValuesBuilder.of("name", nom, "superficie", "");
                            values.put("image", image);
                            try {
                                // A failed insert is only logged, so the user sees no message.
                                database.database.insertOrThrow("cultures" + multi_boutique.entrepriseSuffix, null, values);
                                Toast.makeText(database.context, R.string.insert_effectue, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog closes after any insert attempt, but stays open when the name
                        // already exists.
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    public void controle (View v){
        Intent intent = new Intent (getBaseContext(), controle_stock.class);
        startActivity(intent);
    }

    // Réception de l'image choisie pour la culture
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code leaves the previously chosen image as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imageUri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                // Scales to a fixed 200×200 square without filtering, so the aspect ratio is not
                // kept.
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] imagebyte = byteArrayOutputStream.toByteArray();
                // This Base64 text is the exact value the add button stores in the image column.
                imageBase64 = Base64.encodeToString(imagebyte, Base64.DEFAULT);
                logoView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vegetal);
        // Adds one to the "vegetal" counter each time this screen is created.
        gerant_main.incrementMonitoringCounter("vegetal");

        getSupportActionBar().setTitle(R.string.culture);
        // On active le bouton "home" de la barre d'actions.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch (id){
            // Pressing the up arrow finishes this screen, and the superclass still receives the
            // item.
            case android.R.id.home :
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
