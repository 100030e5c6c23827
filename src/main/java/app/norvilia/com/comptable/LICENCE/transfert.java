/*
 * Collects a customer's contact details, country and payment method for a licence plan, then
 * submits a licence request and opens a payment page. onCreate fills the form from the app's
 * private preferences, reads the plan and price from the launching intent, and reselects the last
 * saved country; the country spinner's listener then fills the payment-method spinner. The click
 * handler gmail checks connectivity and required fields, sends the request through the shared
 * Retrofit client, mails a summary built from database values and form fields, saves the form back
 * to preferences and starts paiement_webview with a URL holding the encoded values. The fields
 * pays and modePaiement are set only by the spinner listeners and are read by gmail.
 */
package app.norvilia.com.comptable.LICENCE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import api.ApiClient;
import api.ApiService;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;
import app.database.ComptableDbHelper;
import app.licence.FeedbackMailTask;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State lives in public fields shared by onCreate, the two anonymous spinner listeners and gmail;
 * pays and modePaiement stay null until a spinner reports a selection.
 */
public class transfert extends AppCompatActivity {
    /**
     * Read from the "mobile" preference key; it prefills the contact field and is passed as-is to
     * the licence request, whatever the user types in that field.
     */
    public String mobile;
    public String pays;
    public String modePaiement;
    /**
     * Price text from the intent extra "montant", with the " FCFA" suffix stripped in onCreate
     * before it is stored under MONTANT and put in the mail body.
     */
    public String montant;
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;
    /**
     * Static reference to the latest instance, assigned in onCreate.
     */
    public static Activity currentActivity = null;
    public EditText vi,entr,sec,no,pre,em,commen;
    public Spinner designationspinner,modePaiementSpinner;
    public String vil,entrep,secter,noo,prrenom,emai;
    public ArrayAdapter<String> adapter2;
    /**
     * Integer form of montant, e.g. "15000 FCFA" becomes "15000" and then 15000; it stays 0 if
     * parsing fails, and the payment URL carries this value.
     */
    public int montant2;
    public Button val;
    /**
     * Static, so it keeps the plan from the most recent onCreate; gmail reads it for the request,
     * the mail body and the URL.
     */
    public static String licencePlan;
    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfert);
        currentActivity = this;
        // Same preference file that gmail reopens as dd, so the values it writes there are what
        // this screen prefills next time.
        prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        mobile = prefs.getString("mobile", "");
        vil = prefs.getString("VILLE", "");
        entrep = prefs.getString("ENTREPRISE", "");
        secter = prefs.getString("SECTEUR", "");
        noo = prefs.getString("NOM", "");
        prrenom = prefs.getString("PRENOM", "");
        emai = prefs.getString("EMAIL", "");
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearview);
        vi = (EditText) findViewById(R.id.ville);
        entr = (EditText) findViewById(R.id.entreprise);
        sec = (EditText) findViewById(R.id.secteur);
        no = (EditText) findViewById(R.id.nom);
        pre = (EditText) findViewById(R.id.prenom);
        em = (EditText) findViewById(R.id.email);
        commen = (EditText) findViewById(R.id.contact);
        val = (Button) findViewById(R.id.valider);

        licencePlan = getIntent().getStringExtra("plan");
        montant = getIntent().getStringExtra("montant");
        // Label joins plan and raw price, e.g. plan "P" with "15000 FCFA" gives "P( 15000 FCFA )".
        prefs.edit().putString("licence_select",licencePlan+"( "+montant+" )").apply();

        // Any failure, such as a missing extra or text like "15 000" that parseInt rejects, is
        // ignored: montant keeps the stripped text and montant2 keeps 0.
        try {
            montant = montant.replace(" FCFA", "");
            montant2 = Integer.parseInt(montant);
        } catch (Exception e){
        }

        // Stored after stripping, so MONTANT holds "15000" rather than "15000 FCFA".
        prefs.edit().putString("MONTANT", montant).apply();

        designationspinner = findViewById(R.id.designation);
        modePaiementSpinner = findViewById(R.id.mode_paiement);
        // Initial label; the payment-method listener switches it once a method is chosen.
        val.setText(R.string.continuer);

        // The contact field is filled from the "mobile" key, while gmail saves the contact under
        // "numero_wh".
        vi.setText(vil);
        entr.setText(entrep);
        sec.setText(secter);
        no.setText(noo);
        pre.setText(prrenom);
        em.setText(emai);
        commen.setText(mobile);
        // Maps the selected country name to a fixed list of payment methods and installs it as the
        // mode spinner's adapter. Matching uses exact equals, so accents, hyphens and spacing must
        // match the spinner's entries letter for letter; a name that matches no branch leaves the
        // previous adapter and method list in place.
        designationspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Kept as display text; gmail saves it under "pays", writes it into the mail body
                // and sends it in the payment URL.
                pays = arg0.getItemAtPosition(position).toString();
                if (pays.equals("BENIN")){
                    List<String> list = new ArrayList<String>();
                    list.add("MTN Mobile Money");
                    list.add("MOOV Money");
                    // A failure here is only printed, which leaves the earlier payment-method list
                    // on screen.
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                      e.printStackTrace();
                    }
                }
                if (pays.equals("BURKINA-FASO")){
                    List<String> list = new ArrayList<String>();
                    list.add("Orange Money");
                    list.add("Moov Africa");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("CAMEROUN")){
                    List<String> list = new ArrayList<String>();
                    list.add("Orange Money");
                    list.add("MTN Mobile Money");
                    list.add("Express Union");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Compared without an apostrophe, so the spinner entry must be spelled exactly
                // this way.
                if (pays.equals("COTE DIVOIRE")){
                    List<String> list = new ArrayList<String>();
                    list.add("Orange Money");
                    list.add("MTN Mobile Money");
                    list.add("MOOV Money");
                    list.add("Carte Visa / Mastercard");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("GABON")){
                    List<String> list = new ArrayList<String>();
                    list.add("Airtel");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("GHANA")){
                    List<String> list = new ArrayList<String>();
                    list.add("Carte Visa / Mastercard");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("GUINEE")){
                    List<String> list = new ArrayList<String>();
                    list.add("Orange Money");
                    list.add("MTN Mobile Money");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("GUINÉE-BISSAU")){
                    List<String> list = new ArrayList<String>();
                    list.add("Carte Visa / Mastercard");
                    list.add("Wari");
                    list.add("Werstern-Union");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("GUINÉE ÉQUATORIALE")){
                    List<String> list = new ArrayList<String>();
                    list.add("Carte Visa / Mastercard");
                    list.add("Werstern-Union");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("MALI")){
                    List<String> list = new ArrayList<String>();
                    list.add("Orange Money");
                    list.add("Wari");
                    list.add("Carte Visa / Mastercard");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("NIGER")){
                    List<String> list = new ArrayList<String>();
                    list.add("MOOV Money");
                    list.add("Al IZZA");
                    list.add("BNIF-AFUWA");
                    list.add("NITA");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("NIGERIA")){
                    List<String> list = new ArrayList<String>();
                    list.add("Carte Visa / Mastercard");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Three country names share the same method list.
                if (pays.equals("RÉPUBLIQUE CENTRAFRICAINE") || pays.equals("RÉPUBLIQUE DÉMOCRATIQUE DU CONGO") || pays.equals("RÉPUBLIQUE DU CONGO")){
                    List<String> list = new ArrayList<String>();
                    list.add("Carte Visa / Mastercard");
                    list.add("Werstern-Union");
                    list.add("RIA");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("SENEGAL")){
                    List<String> list = new ArrayList<String>();
                    list.add("Orange Money");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("TOGO")){
                    List<String> list = new ArrayList<String>();
                    list.add("MOOV Money");
                    list.add("MTN Mobile Money");
                    list.add("Carte Visa / Mastercard");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (pays.equals("TCHAD")){
                    List<String> list = new ArrayList<String>();
                    list.add("Carte Visa / Mastercard");
                    list.add("Wari");
                    list.add("Werstern-Union");
                    try {
                        adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
                        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        modePaiementSpinner.setAdapter(adapter2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Updates modePaiement and the button label: card or "Paypal" keep the continue label,
        // every other method shows the send-request label.
        modePaiementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                modePaiement = arg0.getItemAtPosition(arg2).toString();
                if (modePaiement.equals("Carte Visa / Mastercard") || modePaiement.equals("Paypal")){
                    val.setText(R.string.continuer);
                } else {
                    val.setText(R.string.envoyez_ma_requ_te);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // Default preferences are a separate store from the app-named file; only the "pays" key is
        // used here, written by gmail after a valid submit.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        String defaultValue = "none";
        String recupPays = defaultPrefs.getString("pays", defaultValue);
        // "none" means no country was ever saved. getPosition returns -1 for a name absent from
        // the adapter, and the cast requires the country spinner's adapter to be an ArrayAdapter,
        // or a ClassCastException is thrown.
        if (!recupPays.equals("none")) {
            ArrayAdapter myAdap = (ArrayAdapter) designationspinner.getAdapter();
            int spinnerPosition = myAdap.getPosition(recupPays);
            // Selecting the saved country lets its listener rebuild the payment-method list as if
            // the user had picked it.
            designationspinner.setSelection(spinnerPosition);
        }
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setTitle(R.string.transfert);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    // Query values are URL-encoded so user input cannot add or change parameters
    private static String encode(Object value) {
        // String.valueOf turns null into the text "null", so an unset country or mode reaches the
        // URL as "null"; UTF-8 is always supported, so the raw-text fallback is not expected to
        // run. Example: "GUINÉE-BISSAU" encodes to "GUIN%C3%89E-BISSAU", and a space becomes "+".
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Takes a View so it can serve as the button's click handler; it runs the whole submit flow on
     * the UI thread except the enqueued request.
     */
    public void gmail(View v) {
        // Incremented on every press, before any network or field check.
        gerant_main.updateTime += 1;

        String secteurr = "";
        // Treated as online only when an active network exists and reports both available and
        // connected.
        ConnectivityManager cm = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo(); 
        boolean isConnected = false;
        if(netinfo != null && netinfo.isAvailable() &&  netinfo.isConnected())
            isConnected = true;
        // Offline path: shows a toast and opens the web view on a fixed page; nothing is
        // validated, sent or saved.
        if(!isConnected)
        {
            Toast.makeText(getApplicationContext(), "Veuillez vous connecter à internet pour continuer", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getBaseContext(), paiement_webview.class);

            intent.putExtra("url", "https://accounting.example");
            intent.putExtra("titre", "Paiement");

            startActivity(intent);
        }
        else 
        {
            // Every field except sector is required; an empty sector is sent and mailed as "".
            if (TextUtils.isEmpty(vi.getText()) || TextUtils.isEmpty(entr.getText()) || TextUtils.isEmpty(no.getText()) || TextUtils.isEmpty(pre.getText()) || TextUtils.isEmpty(em.getText()) || TextUtils.isEmpty(commen.getText())) {
                Toast.makeText(transfert.this, R.string.remplissage_champs, Toast.LENGTH_LONG).show();
            } else {
                // Saved before the request so onCreate can reselect this country on the next
                // visit.
                defaultPrefs.edit().putString("pays", pays).apply();
                if (!TextUtils.isEmpty(sec.getText())) {
                    secteurr = sec.getText().toString();
                }
                // Disabled for the steps below and re-enabled at the end of this same handler.
                val.setEnabled(false);

                ApiClient client;
                // Lazily creates the shared client under the class lock so concurrent callers end
                // up with a single instance.
                synchronized (ApiClient.class) {
                    if (ApiClient.instance == null) {
                        ApiClient.instance = new ApiClient();
                    }
                    client = ApiClient.instance;
                }
                // Arguments are full name as "nom prenom", email, last name alone, the stored
                // mobile, the plan and the sector. enqueue runs the call asynchronously; the code
                // below does not wait for it, and neither callback updates the screen.
                client.retrofit.create(ApiService.class).submitLicenceRequest(no.getText().toString() + " " + pre.getText().toString(), em.getText().toString(), no.getText() + "", mobile, licencePlan, secteurr).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String d = response.body();

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });

                // Reads the shop count and licence end date, then closes the helper before
                // continuing.
                final ComptableDbHelper dbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                dbHelper.openReadableDatabase();
                int nbr = dbHelper.countBoutiques();
                String enddate = dbHelper.getLicenceEnd();
                dbHelper.close();

                // Same file as prefs; pv_max is overwritten with the current shop count.
                SharedPreferences dd = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE);
                int pv_max = dd.getInt("pv_max", 1);
                dd.edit().putInt("pv_max", nbr).apply();

                String gmailbody = "";

                // The version code is fetched only on API 28 and later; on older devices
                // gerant_main.versionCode keeps whatever it already held.
                try {
                    // getLongVersionCode needs API 28
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PackageManager pkgManager = getApplicationContext().getPackageManager();
                        PackageInfo pkgInfo = pkgManager.getPackageInfo(getPackageName(), 0);
                        gerant_main.versionCode = pkgInfo.getLongVersionCode();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    // Referrer id from the "parrain" key, prefixed with its label; with no stored
                    // value it becomes just the label.
                    String parrain_id = "PARRAIN_ID : "+dd.getString("parrain", "");
                    String code_utm = "utm_source=google-play&utm_medium=organic";
                    if (parrain_id.equals(code_utm)){
                        parrain_id = ""+parrain_id;
                    }
                    // One labelled line per value, ending with the referrer line and
                    // gerant_main.statsSummary; if anything throws, gmailbody stays "".
                    gmailbody = "API VERSION "+gerant_main.versionCode + " ( pv ) " + "\n\n" +"PAYS : " + pays + "\n" +"VILLE : " + vi.getText() + "\n" +"ENTREPRISE : " + entr.getText() + "\n" + "POINT DE VENTE : "+nbr + "\n" +"SECTEUR : " + secteurr + "\n" +"MODE DE PAIMENT : " + modePaiement + "\n" + "NOM : " + no.getText() + "\n" + "PRENOM : " + pre.getText() + "\n" + "EMAIL : " + em.getText() + "\n" +"CONTACT : "+ commen.getText() +"\n"+ "PLAN : "+licencePlan + "\n" + "MONTANT : " + montant + "\n" + "EXPIRATION : " + enddate + "\n" + parrain_id + "\n" + gerant_main.statsSummary;
                } catch (Exception e) {e.printStackTrace();}

                // Receives the mail body and the entered email address.
                new FeedbackMailTask().execute(gmailbody, em.getText().toString());

                // Saves the form so the next onCreate prefills it; the contact number goes under
                // "numero_wh", not "mobile".
                dd.edit().putString("VILLE", vi.getText().toString()).apply();
                dd.edit().putString("ENTREPRISE", entr.getText().toString()).apply();
                dd.edit().putString("SECTEUR", sec.getText().toString()).apply();
                dd.edit().putString("NOM", no.getText().toString()).apply();
                dd.edit().putString("PRENOM", pre.getText().toString()).apply();
                dd.edit().putString("EMAIL", em.getText().toString()).apply();
                dd.edit().putString("numero_wh", commen.getText().toString()).apply();

                Intent intent = new Intent(getBaseContext(), paiement_webview.class);

                // Each text value goes through encode so spaces, accents and "&" cannot break the
                // query; the amount is appended as the integer montant2, which is 0 when parsing
                // failed in onCreate.
                intent.putExtra("url", "https://payments.example/pay/index.php?pays="+encode(pays)+"&ville="+encode(vi.getText())+"&nom="+encode(no.getText())+"&prenom="+encode(pre.getText())+"&email="+encode(em.getText())+"&numero="+encode(commen.getText().toString())+"&abonnement="+encode(licencePlan)+"&montant="+montant2+"&mode="+encode(modePaiement)+"");

                intent.putExtra("titre", "Paiement");

                startActivity(intent);

                // Re-enabled right after starting the web view, so the button is usable again when
                // the user returns.
                val.setEnabled(true);
            }
        }
    }
    /**
     * The up arrow finishes this screen; every item, including home, is still passed to super,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
