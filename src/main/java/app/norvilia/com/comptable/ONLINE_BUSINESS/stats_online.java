/*
 * Shows the company's online shop link and lets the user open it in a web view, share it, edit the
 * shop's name and phone number, and push local products to the server. When a company reference is
 * stored, onCreate starts a background check that posts the reference and a resolved licence end
 * date, then shows the server's reply. If the launching intent asked for a sync, that reply
 * triggers the sync. A sync queues one delete-all request and then one upload task per priced
 * product. The progressDialog field is shared across these tasks, and whichever step finishes a
 * flow dismisses it.
 */
package app.norvilia.com.comptable.ONLINE_BUSINESS;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.CursorWindow;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.LICENCE.paiement_webview;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;
import validation.FieldValidator;
import expiry.ExpiryNotifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class stats_online extends AppCompatActivity {
    /**
     * Built from companyRef when the activity is constructed; onCreate rebuilds it after
     * companyRef may have been replaced from preferences, so code that reads it before then can
     * see an older reference.
     */
    public String shop_url="https://shops.example/?ref="+gerant_main.companyRef;
    public TextView textView10;
    public ProgressDialog progressDialog;
    /**
     * Set to 1 by the "synchro" intent extra when a sync should run right after the visit check;
     * any other value skips the sync. It is only read when a company reference is stored.
     */
    public int synchronisation_demandee = 0;
    public ComptableDbHelper database;
    /**
     * Click handler that opens the shop link in the in-app web view, titled with the stored
     * company name followed by " en ligne".
     */
    public void display_site(View v){
        Intent intent = new Intent(getBaseContext(),paiement_webview.class);
        intent.putExtra("url",shop_url);
        intent.putExtra("titre",gerant_main.defaultPrefs.getString("entreprise","")+" en ligne");
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_online);
        gerant_main.incrementMonitoringCounter("boutique_en_ligne");
        database=ComptableDbHelper.getInstance(this.getApplicationContext());
        database.openReadableDatabase();
        // Raises the per-window cursor size by reflection before any data is read, so that later
        // cursors can hold larger rows, such as product image bytes. If the field cannot be found
        // or set, the exception is printed and the screen opens with the default size.
        try {
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "non_create" means no company reference has been saved; then no check runs, the sync
        // extra is not read, and companyRef keeps its previous value.
        String ref_e = gerant_main.defaultPrefs.getString("ref_entreprise","non_create");
        if (!ref_e.equals("non_create")){
            gerant_main.companyRef = ref_e;
            // The task's constructor runs here on the UI thread, showing the "initialisation"
            // dialog and resolving licence_end before the request starts.
            new VerifierVisiteEntreprise().execute();
           try{
               synchronisation_demandee = getIntent().getIntExtra("synchro",0);
           }catch (Exception e){
               e.printStackTrace();
           }
        }
        // Recomputed here because companyRef may have just been overwritten from preferences.
        shop_url="https://shops.example/?ref="+gerant_main.companyRef;
        TextView textView = (TextView)findViewById(R.id.textView37);
        textView10 = (TextView)findViewById(R.id.textView29);
        textView.setText(shop_url);
        getSupportActionBar().setTitle("Boutique en ligne");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Pour autoriser le retour arrière via le button
        getSupportActionBar().setDisplayShowHomeEnabled(true); // Pour mettre l'icone de l'application à la
        // place de la flèche
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stat_online_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The home arrow closes the screen. Execution still falls through to the edit check and to
        // the superclass call.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.edit) {
            // The edit dialog is pre-filled from preferences with the company name and the mobile
            // number.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_edit_online_business);
            dialog.show();

            final TextInputEditText entreprise =(TextInputEditText)dialog.findViewById(R.id.entreprise);
            final Spinner pays = (Spinner)dialog.findViewById(R.id.PAYS);
            final TextInputEditText numero = (TextInputEditText)dialog.findViewById(R.id.numero);
            entreprise.setText(gerant_main.defaultPrefs.getString("entreprise",""));
            numero.setText(gerant_main.appPrefs.getString("mobile",""));

            Button create_online_business = (Button)dialog.findViewById(R.id.create_online_business);
            create_online_business.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name field falls back to the stored name. The number field is
                    // required: an empty one only shows a toast and sends nothing.
                    String entrepriseD = gerant_main.defaultPrefs.getString("entreprise","");
                    String numeroD = gerant_main.appPrefs.getString("mobile","0");
                    if (!FieldValidator.isEmpty(entreprise)){
                        entrepriseD = entreprise.getText().toString();
                    }
                    if (!FieldValidator.isEmpty(numero)){
                        numeroD = numero.getText().toString();
                    }

                    if (!FieldValidator.isEmpty(numero)){
                        // Stored in the shared field so that EditBlnOnlineTask.onPostExecute can
                        // dismiss it when the server replies.
                        progressDialog = ProgressDialog.show(stats_online.this, "Modification de votre boutique en ligne en cours...", null, true, true);
                        new EditBlnOnlineTask(entrepriseD,numeroD).execute();
                        dialog.dismiss();
                    }else {
                        Toast.makeText(stats_online.this,"Veuillez insérer un numéro de téléphone ",Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
        return super.onOptionsItemSelected(item);
    }

    public void partager(View view) {
        // Spaces are encoded so the link stays one unbroken token inside the shared text; this
        // only matters if companyRef contains spaces.
        String lien = shop_url.replaceAll(" ", "%20");
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Retrouvez tous nos produits au lien suivant :   " + lien);
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * Background check that posts the company reference and the licence end date to the server,
     * puts the reply text in textView10, and starts the sync afterwards when one was requested.
     */
    public class VerifierVisiteEntreprise extends AsyncTask {
        public String licence_end;
        public VerifierVisiteEntreprise(){
            super();
            progressDialog = ProgressDialog.show(stats_online.this, "initialisation...", null, true, true);
            // Resolves licence_end, starting from the database value. If the "periode_end"
            // preference is set and differs from it, the preference wins when it equals the
            // unlimited string. When neither value is unlimited, both are parsed as dd-MM-yyyy and
            // the later date is kept; for example, a period ending a month after the database date
            // replaces it. A date that fails to parse leaves the database value, because the
            // comparison throws and is caught.
            licence_end = database.getLicenceEnd();
            String priode_end = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE).getString("periode_end", "no_licence");
            if (priode_end.equals("no_licence")) {
                licence_end = database.getLicenceEnd();
            } else {
                if (!priode_end.equals(licence_end)) {
                    if (priode_end.equals(getString(R.string.illimite))) {
                        licence_end = priode_end;
                    } else {
                        if (!licence_end.equals(getString(R.string.illimite))) {
                            try {
                                Date datePeriode = null;
                                try {
                                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                                    try {
                                        datePeriode = format.parse(priode_end);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }catch (Exception d){
                                    d.printStackTrace();
                                }
                                String date2Se = licence_end;
                                Date date2 = null;
                                SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    date2 = format2.parse(date2Se);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (datePeriode.after(date2)) {
                                    licence_end = priode_end;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object[] params) {
            BufferedReader bufferedReader;
            String result = null;
            URL url;
            HttpURLConnection urlConnection;
            OutputStream outputStream;
            try {

                // Sends a form-encoded POST. Any exception during the connection, write or read
                // turns the result into null.
                url = new URL("https://api.example/online_entreprise/check_visite.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String data = URLEncoder.encode("ref_entreprise", "UTF-8") + "=" + URLEncoder.encode(gerant_main.companyRef, "UTF-8") + "&" +
                        URLEncoder.encode("expiration", "UTF-8") + "=" + URLEncoder.encode(licence_end, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = urlConnection.getInputStream();
                // The reply is decoded as ISO-8859-1, and its lines are joined with no separator,
                // so a multi-line reply becomes a single string.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                result = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
                bufferedReader.close();
                inputStream.close();
                urlConnection.disconnect();


            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
        @Override
        public void onPostExecute(Object o) {
            String chaine = (String)o;
            try {
                // The "initialisation" dialog is dismissed before the sync starts, because
                // syncronisation stores its own dialog in the same field.
                progressDialog.dismiss();
                textView10.setText(chaine);
                if (synchronisation_demandee == 1){
                    syncronisation();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one product. The end flag marks the last product in the list; only that task
     * dismisses the shared dialog and shows the success toast. Any upload whose request fails
     * shows a failure toast.
     */
    public class SyncronisationTask extends AsyncTask {

        public boolean end = false;
        public String prod_Ref = "";
        public String designation = "";
        public String quantite = "";
        public String prix_vente = "";
        public String img_64 = "";

        public SyncronisationTask(boolean end,String prod_Ref,String designation,String quantite,String prix_vente,String img_64){
            super();
            this.prod_Ref = prod_Ref;
            this.designation = designation;
            this.quantite = quantite;
            this.prix_vente = prix_vente;
            this.img_64 = img_64;
            this.end=end;

        }
        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object[] params) {
            BufferedReader bufferedReader;
            String result = null;
            URL url;
            HttpURLConnection urlConnection;
            OutputStream outputStream;
            try {

                url = new URL("https://api.example/online_entreprise/add_online_stock.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The image field carries the Base64 text of the product image, URL-encoded like
                // the other fields, or an empty string when the product has no usable image.
                String data = URLEncoder.encode("prod_id", "UTF-8") + "=" + URLEncoder.encode(prod_Ref, "UTF-8") + "&" +
                        URLEncoder.encode("designation", "UTF-8") + "=" + URLEncoder.encode(designation, "UTF-8") + "&" +
                        URLEncoder.encode("quantite", "UTF-8") + "=" + URLEncoder.encode(quantite, "UTF-8") + "&" +
                        URLEncoder.encode("prix_vente", "UTF-8") + "=" + URLEncoder.encode(prix_vente, "UTF-8") + "&" +
                        URLEncoder.encode("image", "UTF-8") + "=" + URLEncoder.encode(img_64, "UTF-8") + "&" +
                        URLEncoder.encode("ref_entreprise", "UTF-8") + "=" + URLEncoder.encode(gerant_main.companyRef, "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = urlConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                result = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
                bufferedReader.close();
                inputStream.close();
                urlConnection.disconnect();



            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
        @Override
        public void onPostExecute(Object o) {
            String chaine = (String)o;
            // Earlier uploads finish silently on success. Under AsyncTask's default serial
            // executor, the task with end set runs after the others queued before it.
            if(end){
                progressDialog.dismiss();
            }
            if (chaine == null) {
                Toast.makeText(stats_online.this,"Échec de la synchronisation",Toast.LENGTH_LONG).show();
            } else if(end){
                Toast.makeText(stats_online.this,"Succès",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server to delete every online stock entry for the current company reference. The
     * "all_stocks" field is sent with the literal text "null".
     */
    public class SuppressionStocksEnLigneTask extends AsyncTask {
        public SuppressionStocksEnLigneTask(){
            super();
        }

        @Override
        public void onPreExecute() {


        }

        @Override
        public Object doInBackground(Object[] params) {
            BufferedReader bufferedReader;
            String result = null;
            URL url;
            HttpURLConnection urlConnection;
            OutputStream outputStream;
            try {

                url = new URL("https://api.example/online_entreprise/delete_online_stock.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String data = URLEncoder.encode("all_stocks", "UTF-8") + "=" + URLEncoder.encode("null", "UTF-8") + "&" +
                        URLEncoder.encode("ref_entreprise", "UTF-8") + "=" + URLEncoder.encode(gerant_main.companyRef, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = urlConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                result = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
                bufferedReader.close();
                inputStream.close();
                urlConnection.disconnect();


            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
        @Override
        public void onPostExecute(Object o) {
            String chaine = (String)o;
            // Shows the raw server reply; a failed request produces the text " null".
            Toast.makeText(stats_online.this," "+chaine,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the edited shop name and phone number for the current company reference. It dismisses
     * the dialog shown by the edit handler and shows the reply.
     */
    public class EditBlnOnlineTask extends AsyncTask {
        public String entreprise = "";
        public String numero = "";
        public EditBlnOnlineTask(String entreprise, String numero){
            super();
            this.entreprise = entreprise;
            this.numero = numero;
        }

        @Override
        public void onPreExecute() {


        }

        @Override
        public Object doInBackground(Object[] params) {
            BufferedReader bufferedReader;
            String result = null;
            URL url;
            HttpURLConnection urlConnection;
            OutputStream outputStream;
            try {

                url = new URL("https://api.example/online_entreprise/edit_online_store.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String data = URLEncoder.encode("entreprise", "UTF-8") + "=" + URLEncoder.encode(entreprise, "UTF-8") + "&" +
                        URLEncoder.encode("numero", "UTF-8") + "=" + URLEncoder.encode(numero, "UTF-8") + "&" +
                        URLEncoder.encode("ref_entreprise", "UTF-8") + "=" + URLEncoder.encode(gerant_main.companyRef, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = urlConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                result = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
                bufferedReader.close();
                inputStream.close();
                urlConnection.disconnect();


            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
        @Override
        public void onPostExecute(Object o) {
            String chaine = (String)o;
            progressDialog.dismiss();
            Toast.makeText(stats_online.this," "+chaine,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Click handler for syncing: when periodEnd marks the licence as expired, it only shows the
     * expiry notice.
     */
    public void synchro(View view) {
        if(gerant_main.periodEnd.equals("licence_expire")){
            new ExpiryNotifier(stats_online.this).show(stats_online.this);
        }else {
            syncronisation();
        }
    }

    public void syncronisation(){
        // Queued before the uploads, so with AsyncTask's default serial executor the old online
        // stock is deleted before any product is added again.
        new SuppressionStocksEnLigneTask().execute();
        // Each map is read through the keys id, name, quantite_stock, prix_vente and image.
        ArrayList<Map<String, Object>> stocksList = database.getProducts();
        int index = 0;
        progressDialog = ProgressDialog.show(stats_online.this, "Synchronisation en cours...", null, true, true);
        int countSansPrix = 0;
        for (Map<String, Object> mapss : stocksList) {
            try{
                String idp = mapss.get("id").toString()+"";
            }catch (Exception e){
                e.printStackTrace();
            }
            // index counts every product, priced or not, so it reaches stocksList.size() exactly
            // on the last product in the list.
            index += 1;
            String prix_vente = "";
            String image_file = "";

            try {
                if (mapss.get("prix_vente")!=null){
                    // The price goes through Double and is truncated to a whole number, so
                    // "1500.75" is sent as "1500". A value that cannot be parsed leaves the price
                    // empty, and the product is then counted as unpriced.
                    prix_vente = new Double(String.valueOf(mapss.get("prix_vente"))).longValue() + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mapss.get("image")!=null){
                    image_file = mapss.get("image").toString();
                    // The image is read as a byte array and Base64-encoded with DEFAULT flags,
                    // which wraps the output with line breaks; any other type is caught and leaves
                    // no usable image.
                    image_file = Base64.encodeToString((byte[]) mapss.get("image"), Base64.DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean end = false;
            // Only the last product in the list gets end = true. If that product is unpriced, no
            // upload carries the flag, but countSansPrix is then above zero and the block below
            // dismisses the dialog.
            if (stocksList.size() == index) {
                end = true;
            }

            // Un produit sans prix de vente est compté à part au lieu d'être envoyé
            if (!prix_vente.isEmpty() && new Double(prix_vente).longValue() != 0) {
                // Reached only for a non-empty price that is not zero after truncation, so a price
                // such as 0.5 (truncated to 0) is counted as missing instead of being uploaded.
                AsyncTask ayncTask = new SyncronisationTask(end,mapss.get("id").toString(), mapss.get("name").toString(), mapss.get("quantite_stock").toString(), prix_vente, image_file);
                ayncTask.execute();
            } else {
                countSansPrix += 1;
            }
        }

        // When any product lacked a price, the pricing mode preference is set to fixed and
        // non-negotiable. The current shop row is rewritten with the stored settings when a shop
        // is selected, and the user is told to add prices.
        if (countSansPrix > 0) {
            gerant_main.defaultPrefs.edit().putString("prix_mode", getString(R.string.fixes_non_n_gociable)).apply();
            String entreprise = gerant_main.defaultPrefs.getString("entreprise", "NA");
            String type_entreprise = gerant_main.defaultPrefs.getString("type_entreprise", "Commerce");
            String prix_mode = gerant_main.defaultPrefs.getString("prix_mode", getString(R.string.fixes_non_n_gociable));
            String mode_vente = gerant_main.defaultPrefs.getString("mode_vente", "singulier");
            String devise = gerant_main.defaultPrefs.getString("devise", "FCFA");
            database.openWritableDatabase();
            if(multi_boutique.selectedEntreprise.length()>1) {
                // The row id is "1" when the suffix is empty; otherwise it is the suffix without
                // its first character, so a two-character suffix keeps only its second character.
                database.updateBoutique(multi_boutique.entrepriseSuffix.isEmpty() ? "1" : multi_boutique.entrepriseSuffix.substring(1), entreprise, type_entreprise, prix_mode, mode_vente, devise);
            }
            Toast.makeText(stats_online.this, "Veuillez insérer les prix de ventes de vos produits dans la section stock", Toast.LENGTH_LONG).show();
            // This can run while uploads are still queued; it closes the sync dialog without
            // waiting for them.
            progressDialog.dismiss();
        }
    }
}
