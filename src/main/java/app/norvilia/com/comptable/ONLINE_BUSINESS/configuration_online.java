/*
 * Starts the user's online shop from local data. stat_online_business picks one of four paths: not
 * logged in opens connexion, no products shows an add-product dialog, an already stored shop
 * reference opens stats_online, and otherwise a form dialog collects country, company, category
 * and phone. On submit, OnlineBusinessTask posts these fields form-encoded to the server off the
 * main thread; a reply of "fait" or "update" saves the shop reference in preferences and in the
 * database and opens stats_online. The database opened in onCreate is shared by the click handler
 * and the task, and progressDialog is shown before the task and dismissed in onPostExecute.
 */
package app.norvilia.com.comptable.ONLINE_BUSINESS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.AUTHENTIFICATION.connexion;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import listeners.AddProductClickListener;
import validation.FieldValidator;

public class configuration_online extends AppCompatActivity {

    /**
     * Set just before the task starts; onPostExecute dismisses it on every path.
     */
    public ProgressDialog progressDialog;

    /**
     * Only the count of these product rows is used, to require at least one product.
     */
    public ArrayList<Map> records = new ArrayList<>();

    public ComptableDbHelper database;

    /**
     * Checks login, then products, then whether a shop reference is already stored, and acts on
     * the first of these that decides the path.
     */
    public void stat_online_business(View v) {

        records = database.getProducts();

        // Logged in only when the stored value is exactly "yes"; a missing key gives "" and counts
        // as logged out.
        boolean logged = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE).getString("authentification","").equals("yes");
        if (logged) { //logged

            if (records.size() >= 1) {

                /** Vérifier si boutique existe déjà */
                boolean ref_entr = !gerant_main.defaultPrefs.getString("ref_entreprise", "non_create").equals("non_create");

                if (!ref_entr) { //N'existe pas

                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_init_online_business);
                    dialog.show();

                    TextInputEditText entreprise, category2;
                    TextInputEditText numero;
                    Spinner pays, category1;
                    TextInputLayout inputlayout = (TextInputLayout)dialog.findViewById(R.id.inputlayout_cat);
                    entreprise = dialog.findViewById(R.id.entreprise);
                    pays = dialog.findViewById(R.id.PAYS);
                    category1 = dialog.findViewById(R.id.CAT_PROD);
                    category2 = dialog.findViewById(R.id.CAT_PROD2);
                    numero = dialog.findViewById(R.id.numero);

                    /** Pays par défaut */
                    ArrayAdapter adapter = (ArrayAdapter) pays.getAdapter();
                    // Preselects the stored country when the spinner's adapter holds that exact
                    // string.
                    pays.setSelection(adapter.getPosition(gerant_main.defaultPrefs.getString("pays", "")));

                    /** Afficher or pas autre categorie */
                    category1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Only the "Autres" choice shows the free-text category field.
                            if(parent.getItemAtPosition(position).toString().equals("Autres")){
                                //afficher
                                inputlayout.setVisibility(View.VISIBLE);
                            }else {
                                //pas afficher
                                inputlayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    /** Donner une valeur par défaut */
                    entreprise.setText(gerant_main.defaultPrefs.getString("entreprise", ""));
                    numero.setText(gerant_main.appPrefs.getString("mobile", ""));

                    Button create_online_busines_btn = (Button)dialog.findViewById(R.id.create_online_business);

                    create_online_busines_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Free text in the second category field overrides the spinner even
                            // when it is hidden; for example spinner "Mode" with "Bijoux" typed
                            // gives "Bijoux".
                            String cat_prod = category1.getSelectedItem().toString();
                            // Typed company name and phone override these saved defaults only when
                            // the fields are not empty.
                            String ent_str = gerant_main.defaultPrefs.getString("entreprise", "");
                            String num = gerant_main.appPrefs.getString("mobile", "0");
                            String ExpirationBL = database.getLicenceEnd();

                            if (!FieldValidator.isEmpty(category2)) {
                                cat_prod = category2.getText().toString();
                            }

                            if (!FieldValidator.isEmpty(entreprise)) {
                                ent_str = entreprise.getText().toString();
                            }

                            if (!FieldValidator.isEmpty(numero)) {
                                num = numero.getText().toString();
                            }

                            SharedPreferences sharedPreferences = null;
                            sharedPreferences = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);

                            /** Prendre user id */
                            String id_user = sharedPreferences.getString("user_id","0");

                            try {
                                // Fallback chain for the user id: stored user_id, then the phone
                                // number, then the saved "mobile" value, then eight random digits;
                                // with no user_id and phone "0612" the id becomes "0612".
                                if (id_user.equals("0")) {
                                    id_user = num;

                                    if (id_user.equals("0")) {
                                        id_user = sharedPreferences.getString("mobile","0");

                                        if (id_user.equals("0")) {
                                            id_user = generateRandomDigits();
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();

                                id_user = generateRandomDigits();
                            }

                            // A phone number is required to submit; otherwise only a toast is
                            // shown and the dialog stays open.
                            if (!FieldValidator.isEmpty(numero)) {

                                progressDialog = ProgressDialog.show(configuration_online.this,"Création de votre boutique en ligne en cours...", null, true, true);

                                // refEntreprise is passed empty and computed in the background,
                                // the cover is the fixed "img_link", visits start at "0" and the
                                // domain name is empty.
                                OnlineBusinessTask onlineBusinessTask = new OnlineBusinessTask(pays.getSelectedItem().toString(),
                                        ent_str, num, "" ,"img_link",
                                        gerant_main.businessType, "0", cat_prod,
                                        ExpirationBL, sharedPreferences.getString("NOM",""), sharedPreferences.getString("PRENOM",""), gerant_main.appPrefs.getString("EMAIL", ""),
                                        gerant_main.appPrefs.getString("mobile",""), "",
                                        id_user);

                                // The task ignores its parameters, so an empty array is enough.
                                onlineBusinessTask.execute(new String[0]);

                                // The form closes at once; the progress dialog stays until the
                                // server answers.
                                dialog.dismiss();

                            } else {

                                Toast.makeText(configuration_online.this,"Veuillez insérer un numéro de téléphone ", Toast.LENGTH_LONG).show();

                            }



                        }
                    });

                } else { //Existe

                    // An existing shop goes straight to stats without the "synchro" extra that a
                    // new shop gets.
                    startActivity(new Intent(getApplicationContext(), stats_online.class));

                    finish();

                }


            } else {

                // With no products, the only button opens product entry through
                // AddProductClickListener.
                new AlertDialog.Builder(this)

                        .setView(getLayoutInflater().inflate(R.layout.insert_in_stock, null))

                        // Add action buttons

                        .setPositiveButton(R.string.ajouter_un_produit, new AddProductClickListener(this)).show();
            }

        }else { //Pas logged

            Intent intent = new Intent(getBaseContext(), connexion.class);
            // Passes "online_business" as the section to the login screen.
            intent.putExtra("section", "online_business");
            startActivity(intent);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_online);

        getSupportActionBar().hide();

        database = ComptableDbHelper.getInstance(getApplicationContext());
        // Opened once here; both stat_online_business and the task use this helper.
        database.openReadableDatabase();

    }

    /**
     * Builds eight characters, each a digit from 1 to 9, so the result never equals "0" and never
     * starts with zero; there are 9^8 = 43,046,721 possible values.
     */
    public String generateRandomDigits() {
        Random rand = new SecureRandom();
        String digits = "123456789";
        digits.charAt(rand.nextInt(9));
        digits.charAt(new SecureRandom().nextInt(9));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(digits.charAt(rand.nextInt(9)));
        }

        return sb.toString();
    }
    /**
     * Runs the shop-creation request: doInBackground returns the server's reply as a string, or
     * null on any exception, and onPostExecute acts on it on the main thread.
     */
    public class OnlineBusinessTask extends AsyncTask {
        /**
         * Fields keep the constructor arguments; refEntreprise is overwritten in doInBackground
         * before being sent.
         */
        public String country, companyName, phone, refEntreprise, cover, sector, visit, productCategory, expiration, ownerLastName, ownerFirstName, ownerEmail, ownerWhatsapp, domainName, userId;

        public OnlineBusinessTask(String country, String companyName, String phone, String refEntreprise,
                                   String cover, String sector, String visit, String productCategory,
                                   String expiration, String ownerLastName, String ownerFirstName, String ownerEmail,
                                   String ownerWhatsapp, String domainName, String userId) {
            this.country = country;
            this.companyName = companyName;
            this.phone = phone;
            this.refEntreprise = refEntreprise;
            this.cover = cover;
            this.sector = sector;
            this.visit = visit;
            this.productCategory = productCategory;
            this.expiration = expiration;
            this.ownerLastName = ownerLastName;
            this.ownerFirstName = ownerFirstName;
            this.ownerEmail = ownerEmail;
            this.ownerWhatsapp = ownerWhatsapp;
            this.domainName = domainName;
            this.userId = userId;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String line;
            String result = "";

            try {
                URL url = new URL("https://shop-api.example/online_entreprise/add_online_business.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                // A reference already saved in preferences is reused as is, so a repeat request
                // targets the same shop.
                String prevous_ref_entreprise = gerant_main.defaultPrefs.getString("ref_entreprise", "non_create");

                if (prevous_ref_entreprise.equals("non_create")) {

                    // Strips every non-alphanumeric run; user id "12345678" with company "Le Petit
                    // Shop!" gives reference "12345678_LePetitShop".
                    String clean_name = companyName.replaceAll("[^a-zA-Z0-9]+","");

                    refEntreprise = userId + "_" + clean_name;

                    try {
                        // When the database holds exactly one boutique, the reference stored for
                        // its name may replace the computed one; lookup errors are printed and the
                        // computed reference is kept.
                        if (database.countBoutiques() == 1) {
                            Map record = (Map) database.getBoutiques().get(0);

                            String found_ref_entr = database.getBoutiqueRef((String) record.get("name"));
                            if (found_ref_entr != "non_create") {
                                refEntreprise = found_ref_entr;
                            }
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    refEntreprise = prevous_ref_entreprise;
                }

                // Form body with French keys; each key and value is URL-encoded as UTF-8 and the
                // pairs are joined by "&".
                String data = URLEncoder.encode("id_user", "UTF-8") + "=" +

                        URLEncoder.encode(userId, "UTF-8") + "&"

                        + URLEncoder.encode("pays", "UTF-8") + "=" +

                        URLEncoder.encode(country, "UTF-8") + "&"

                        + URLEncoder.encode("entreprise", "UTF-8") + "=" +

                        URLEncoder.encode(companyName, "UTF-8") + "&"

                        + URLEncoder.encode("numero", "UTF-8") + "=" +

                        URLEncoder.encode(phone, "UTF-8") + "&"

                        + URLEncoder.encode("ref_entreprise", "UTF-8") + "=" +

                        URLEncoder.encode(refEntreprise, "UTF-8") + "&"

                        + URLEncoder.encode("cover", "UTF-8") + "=" +

                        URLEncoder.encode(cover, "UTF-8") + "&"

                        + URLEncoder.encode("secteur", "UTF-8") + "=" +

                        URLEncoder.encode(sector, "UTF-8") + "&"

                        + URLEncoder.encode("visite", "UTF-8") + "=" +

                        URLEncoder.encode(visit, "UTF-8") + "&"

                        + URLEncoder.encode("categorie_produit", "UTF-8") + "=" +

                        URLEncoder.encode(productCategory, "UTF-8") + "&"

                        + URLEncoder.encode("expiration", "UTF-8") + "=" +

                        URLEncoder.encode(expiration, "UTF-8") + "&"

                        + URLEncoder.encode("nom_promoteur", "UTF-8") + "=" +

                        URLEncoder.encode(ownerLastName, "UTF-8") + "&"

                        + URLEncoder.encode("prenom_promoteur", "UTF-8") + "=" +

                        URLEncoder.encode(ownerFirstName, "UTF-8") + "&"

                        + URLEncoder.encode("email_promoteur", "UTF-8") + "=" +

                        URLEncoder.encode(ownerEmail, "UTF-8") + "&"

                        + URLEncoder.encode("whatsapp_promoteur", "UTF-8") + "=" +

                        URLEncoder.encode(ownerWhatsapp, "UTF-8") + "&"

                        + URLEncoder.encode("nom_de_domaine", "UTF-8") + "=" +

                        URLEncoder.encode(domainName, "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                // The request body is complete and closed before the response is read.
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();

                // The reply is decoded as ISO-8859-1 and its lines are joined with no separator,
                // so a reply of "fait" followed by a line break still reads as "fait".
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

                while ((line = bufferedReader.readLine()) != null) {

                    result += line;

                }

                bufferedReader.close();
                inputStream.close();

                httpURLConnection.disconnect();

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any failure while connecting, sending or reading ends here and hands null to
            // onPostExecute.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            try {
                // A null result makes equals throw, which lands in the catch block: the dialog is
                // dismissed, an error toast is shown and the screen closes.
                if (result.equals("fait") || result.equals("update")) {

                    progressDialog.dismiss();

                    // Once saved, stat_online_business sends the user straight to stats, and later
                    // requests reuse this reference.
                    gerant_main.defaultPrefs.edit().putString("ref_entreprise", refEntreprise).apply();

                    database.updateBoutiqueRefEntreprise(companyName, refEntreprise);

                    Intent myIntent = new Intent(getApplicationContext(), stats_online.class);
                    // Marks the stats screen as opened right after shop creation.
                    myIntent.putExtra("synchro", 1);
                    startActivity(myIntent);

                    finish();

                } else { //erreur

                    progressDialog.dismiss();
                    Toast.makeText(configuration_online.this, "Erreur detecté", Toast.LENGTH_LONG).show();
                    // Shows the server's raw reply under the generic error message; the screen
                    // stays open so the user can retry.
                    Toast.makeText(configuration_online.this, result + "", Toast.LENGTH_LONG).show();


                }
            }catch (Exception ex) {
                ex.printStackTrace();

                progressDialog.dismiss();
                Toast.makeText(configuration_online.this, "Erreur detecté", Toast.LENGTH_LONG).show();
                finish();

            }

        }
    }
}
