/*
 * Lists the vehicles of the current shop and adds or edits them through a single dialog.
 * loadEngins fills four static parallel lists and the instance imageBlobs from
 * dbHelper.getEnginsList, so index i in every list is the same vehicle. The adapter and the dialog
 * read these lists by position, and refresh reloads them after each save. A picked picture arrives
 * through onActivityResult, which stores the compressed bytes in imageBytes for the dialog open at
 * that time. In limited mode, adding and editing are refused with a notice.
 */
package app.norvilia.com.comptable.GERANT.TRANSPORT;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import expiry.ExpiryNotifier;
import views.ViewInflater;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Vehicles of a Transport business (table engins): list, add, edit.
 * The static lists (one entry per vehicle, same order) are also filled and read by ventes
 * (transport sale dialog), app.dialog2.ExpenseDialog and app.invoice.listeners.SaveSaleClickListener.
 */
public class transport extends AppCompatActivity {

    /**
     * All four lists share the same positions. loadEngins clears and refills them together, and
     * other screens read them as left by the last load.
     */
    public static ArrayList<String> designations = new ArrayList<>();
    public static ArrayList<String> registrations = new ArrayList<>();
    public static ArrayList<String> serials = new ArrayList<>();
    public static ArrayList<String> images = new ArrayList<>();

    public ComptableDbHelper dbHelper;
    public ListView enginList;
    /**
     * Raw image bytes in the same order, kept per activity so the edit dialog can show and resave
     * a vehicle's picture.
     */
    public ArrayList<byte[]> imageBlobs = new ArrayList<>();
    public View dialogView;
    public ImageView logoView;
    /**
     * Bytes of a picture chosen while the dialog is open. Null means keep the current image, or
     * save none for a new vehicle.
     */
    public byte[] imageBytes;
    public Boolean fullAccess = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarification);

        dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
        dbHelper.openReadableDatabase();
        dbHelper.openWritableDatabase();

        SharedPreferences pref = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        // Only the exact value "mode limite" limits access; a missing MODE reads as "" and keeps
        // full access.
        if (pref.getString("MODE", "").equals("mode limite")) {
            fullAccess = false;
        }

        enginList = (ListView) findViewById(R.id.liste_produits);
        loadEngins();
        enginList.setAdapter(new EnginAdapter());

        enginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fullAccess) {
                    showEnginDialog(position);
                } else {
                    Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
                    new ExpiryNotifier(transport.this).show(false);
                }
            }
        });

        getSupportActionBar().setTitle("Mes engins");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // Reads the vehicles of the current shop into the static lists.
    public void loadEngins() {
        designations.clear();
        registrations.clear();
        serials.clear();
        images.clear();
        imageBlobs.clear();
        ArrayList<Map> rows = dbHelper.getEnginsList();
        for (int i = 0; i <= rows.size() - 1; i++) {
            Map row = rows.get(i);
            // A column holding anything other than a byte array, null included, counts as no
            // image.
            byte[] blob = row.get("image") instanceof byte[] ? (byte[]) row.get("image") : null;
            // String concatenation turns a null value into the text "null" rather than failing.
            designations.add("" + row.get("designation"));
            registrations.add("" + row.get("immatriculation"));
            serials.add(row.get("serie") == null ? "" : "" + row.get("serie"));
            // Other classes read the picture as Base64 without line breaks, or "" when the vehicle
            // has none.
            images.add(blob == null ? "" : Base64.encodeToString(blob, Base64.NO_WRAP));
            imageBlobs.add(blob);
        }
    }

    public void refresh() {
        loadEngins();
        // invalidateViews makes the adapter redraw from the refreshed lists; its count follows
        // designations.size().
        enginList.invalidateViews();
    }

    // FAB of activity_tarification (android:onClick="nouveau_produit"): new vehicle.
    public void nouveau_produit(View view) {
        if (fullAccess) {
            showEnginDialog(-1);
        } else {
            Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
            new ExpiryNotifier(transport.this).show(false);
        }
    }

    // position -1: add a vehicle; otherwise edit the vehicle at that position.
    public void showEnginDialog(final int position) {
        // Cleared so that a picture picked in an earlier dialog is not saved with this vehicle.
        imageBytes = null;
        dialogView = getLayoutInflater().inflate(R.layout.insertion_engin, null);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.nom_prod);
        final EditText registrationInput = (EditText) dialogView.findViewById(R.id.immatriculation);
        final EditText serialInput = (EditText) dialogView.findViewById(R.id.serie);
        final EditText priceInput = (EditText) dialogView.findViewById(R.id.prix);
        logoView = (ImageView) dialogView.findViewById(R.id.logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), 1);
            }
        });

        // The row is found again by the registration it had before editing, since the user may
        // change it in the dialog.
        final String oldRegistration = position >= 0 ? registrations.get(position) : "";
        if (position >= 0) {
            nameInput.setText(designations.get(position));
            registrationInput.setText(oldRegistration);
            serialInput.setText(serials.get(position));
            priceInput.setText(readPurchasePrice(oldRegistration));
            byte[] blob = imageBlobs.get(position);
            if (blob != null) {
                logoView.setImageBitmap(BitmapFactory.decodeByteArray(blob, 0, blob.length));
            }
        } else {
            // The purchase price field is shown only when editing, because insertEngin takes no
            // price.
            priceInput.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(transport.this);
        builder.setTitle(position >= 0 ? "Modifier l'engin" : "Nouvel engin");
        builder.setView(dialogView);
        builder.setPositiveButton(position >= 0 ? R.string.modifer : R.string.insert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getText().toString().trim();
                String registration = registrationInput.getText().toString().trim();
                String serial = serialInput.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(registration)) {
                    Toast.makeText(getBaseContext(), "Veuillez saisir la désignation et l'immatriculation", Toast.LENGTH_LONG).show();
                    return;
                }
                // Registrations must be unique, compared exactly after trimming. A match at the
                // edited position itself passes, for example when editing position 2 and keeping
                // its own registration. On either refusal the dialog still closes, because
                // AlertDialog buttons dismiss it after the listener runs, and the typed values are
                // lost.
                int existing = registrations.indexOf(registration);
                if (existing >= 0 && existing != position) {
                    Toast.makeText(getBaseContext(), "Un engin porte déjà cette immatriculation", Toast.LENGTH_LONG).show();
                    return;
                }
                dbHelper.openWritableDatabase();
                if (position >= 0) {
                    // Without a new picture, the vehicle keeps the bytes loaded for it.
                    byte[] image = imageBytes != null ? imageBytes : imageBlobs.get(position);
                    dbHelper.updateEngin(name, oldRegistration, registration, serial,
                            priceInput.getText().toString().trim(), image);
                } else {
                    // A new vehicle gets a null image when no picture was picked.
                    dbHelper.insertEngin(name, registration, serial, imageBytes);
                }
                gerant_main.dialogShown = true;
                dialog.dismiss();
                refresh();
            }
        });
        builder.setNegativeButton(R.string.annuler, null);
        builder.show();
    }

    // Purchase price kept in engins.prix_achat (written by updateEngin), "" when none.
    public String readPurchasePrice(String registration) {
        String price = "";
        try {
            // The table name takes the current shop's suffix, and the registration is bound as a
            // parameter. Any failure, such as a missing column, is printed and yields "".
            Cursor cursor = dbHelper.database.rawQuery("SELECT prix_achat FROM engins" + multi_boutique.entrepriseSuffix
                    + " WHERE immatriculation = ?", new String[]{registration});
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                price = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves imageBytes and the preview unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                // The picture is stretched to 200x200 whatever its aspect ratio and stored as JPEG
                // at quality 20, which keeps the blobs small.
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                imageBytes = stream.toByteArray();
                // logoView stays null until a dialog has been opened on this activity.
                if (logoView != null) {
                    logoView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // One row per vehicle: designation, registration, serial number.
    public class EnginAdapter extends BaseAdapter {
        public int getCount() {
            return designations.size();
        }

        public Object getItem(int position) {
            return designations.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused. Every text is set again below, so no stale value
                // shows.
                convertView = ViewInflater.inflate(parent, R.layout.adapter_item_dual, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.nom_produit)).setText(designations.get(position));
            ((TextView) convertView.findViewById(R.id.quantite)).setText("Immatriculation : " + registrations.get(position));
            ((TextView) convertView.findViewById(R.id.time)).setText("Série : " + serials.get(position));
            // The layout's fourth field has nothing to show for a vehicle.
            convertView.findViewById(R.id.cout).setVisibility(View.GONE);
            return convertView;
        }
    }
}
