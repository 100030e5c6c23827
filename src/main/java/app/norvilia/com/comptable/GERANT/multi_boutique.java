/*
 * Lets the manager pick, add or pay for sale points kept in the local database. reloadPvList fills
 * three index-aligned lists for PvAdapter. Tapping a row stores that sale point's name, selling
 * settings, reference and table suffix in preferences, then opens either the initialisation screen
 * or the access-control screen and closes this one. new_boutique reads the licence limit, and
 * showActivationDialog then either offers a paid upgrade priced per added sale point or creates a
 * newly named sale point. The static entrepriseSuffix is state other classes can read.
 */
package app.norvilia.com.comptable.GERANT;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norvilia.com.comptable.LICENCE.transfert;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.control_access;
import app.norvilia.com.comptable.initialisation_stock_caisse;

import expiry.ExpiryNotifier;

import androidx.appcompat.app.AppCompatActivity;

import app.database.ComptableDbHelper;

import java.util.ArrayList;
import java.util.Map;

import app.licence.FeedbackMailTask;

import app.listeners.SalePointActivationCallback;

import preferences.PreferenceStore;

import recycler.RecyclerItemClickHelper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import validation.FieldValidator;

import views.ViewInflater;

public class multi_boutique extends AppCompatActivity {
    /**
     * Table suffix of the current sale point: "" for id 1 or below, otherwise "_" plus the id,
     * e.g. id 3 gives "_3"; it is mirrored to the "entreprise_select" preference.
     */
    public static String entrepriseSuffix = "";
    /**
     * Name of the last tapped sale point, readable from other classes.
     */
    public static String selectedEntreprise = "";

    public RecyclerView pvList;
    public ComptableDbHelper database;
    /**
     * pvCount is set by new_boutique from countBoutiques; selectedPvId is the id parsed from the
     * tapped row.
     */
    public int pvCount, selectedPvId = 0;
    /**
     * These three lists are index-aligned with RecyclerView positions, so
     * pvInitStates.get(position) matches the tapped row.
     */
    public ArrayList<String> pvIds = new ArrayList<>();
    public ArrayList<String> pvNames = new ArrayList<>();
    public ArrayList<String> pvInitStates = new ArrayList<>();
    public Spinner designationSpinner;
    /**
     * licenceLimit is filled from the licence table in new_boutique; newLicenceCount is replaced
     * by the spinner choice before it is used.
     */
    public int licenceLimit,newLicenceCount = 2;
    public SharedPreferences prefs;
    /**
     * Filled from the price text just before ajout_pv_request sends it as the "montant" extra.
     */
    public String amountText = "";
    public DatabaseReference requestExecutor;
    /**
     * Text of the upgrade request mailed by ajout_pv_request.
     */
    public String paymentMessage = "";
    public Boolean enabled = false;

    public multi_boutique() {
        // Root reference of the Firebase Realtime Database, on which the activation-code listener
        // is registered.
        requestExecutor = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_boutique);

        pvList = findViewById(R.id.list_pv);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Re-saves whatever suffix the static field still holds from an earlier selection, or ""
        // in a fresh process.
        prefs.edit().putString("entreprise_select", entrepriseSuffix).apply();

        pvList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        pvList.setItemAnimator(new DefaultItemAnimator());

        database = ComptableDbHelper.getInstance(getApplicationContext());
        // Opened writable because row taps and the new-sale-point dialog create tables and insert
        // rows.
        database.openWritableDatabase();

        reloadPvList();

        RecyclerItemClickHelper.addTo(pvList).onItemClickListener = new RecyclerItemClickHelper.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView parent, int position, View view) {
                        // Reads back the id and state that PvAdapter wrote into the row, so the
                        // click uses the values shown on screen.
                        TextView nom = view.findViewById(R.id.nom);
                        TextView id = view.findViewById(R.id.id);
                        TextView initialiseur = view.findViewById(R.id.initialiseur);
                        String enterprise = nom.getText().toString();
                        String enterpriseId = id.getText().toString();
                        String initialiserEntreprise = initialiseur.getText().toString();
                        String enterpriseInit = pvInitStates.get(position);

                        PreferenceStore.putString(prefs,"entreprise",enterprise);

                        // Copies the tapped sale point's price mode, selling mode and currency
                        // into preferences; a value of two characters or fewer, such as "", is
                        // skipped and the previous preference stays.
                        ArrayList<Map> boutiquesList = database.getBoutiques();
                        for (int i = 0; i < boutiquesList.size(); i++) {
                            Map map = boutiquesList.get(i);
                            String boutique_name = (String) map.get("name");
                            if (boutique_name.equals(enterprise)) {
                                if (((String) map.get("prix_vente")).length() > 2) {
                                    prefs.edit().putString("prix_mode", (String) map.get("prix_vente")).apply();
                                }
                                if (((String) map.get("mode_vente")).length() > 2) {
                                    prefs.edit().putString("mode_vente", (String) map.get("mode_vente")).apply();
                                }
                                if (((String) map.get("devise")).length() > 2) {
                                    prefs.edit().putString("devise", (String) map.get("devise")).apply();
                                }
                                saveReferenceEntreprise(multi_boutique.this, enterprise);
                            }
                        }

                        selectedEntreprise = enterprise;

                        // A row not marked "initialisé" gets its tables created and goes to
                        // initialisation_stock_caisse; an initialised row goes straight to
                        // control_access.
                        if (!initialiserEntreprise.equals("initialisé")){
                            selectedPvId = Integer.parseInt(enterpriseId);

                            // Ids 0 and 1 both map to an empty suffix; the placeholder entry from
                            // reloadPvList carries id "0", so it also gets "".
                            if (selectedPvId > 1) {
                                entrepriseSuffix = "_" + selectedPvId;
                            } else {
                                entrepriseSuffix = "";
                            }

                            // The suffix is stored before the tables are created and the next
                            // screen starts.
                            prefs.edit().putString("entreprise_select", entrepriseSuffix).apply();

                            database.createAllTables();
                            saveReferenceEntreprise(multi_boutique.this, enterprise);
                            startActivity(new Intent(getApplicationContext(), initialisation_stock_caisse.class));
                        }
                        else {
                            selectedPvId = Integer.parseInt(enterpriseId);

                            if (selectedPvId > 1) {
                                entrepriseSuffix = "_" + selectedPvId;
                            } else {
                                entrepriseSuffix = "";
                            }

                            prefs.edit().putString("entreprise_select", entrepriseSuffix).apply();
                            saveReferenceEntreprise(multi_boutique.this, enterprise);

                            startActivity(new Intent(getApplicationContext(), control_access.class));
                        }
                        // Closing this screen means going back from the next one does not return
                        // to the picker.
                        finish();
                    }
                };
        RecyclerItemClickHelper.addTo(pvList).onItemLongClickListener = new RecyclerItemClickHelper.OnItemLongClickListener() {
                };
    }

    /**
     * Static helper that takes the activity explicitly: it looks up the reference for the given
     * sale point name and stores it under "ref_entreprise".
     */
    public static void saveReferenceEntreprise(multi_boutique multiBoutique, String enterprise) {
        String entrepriseRef = multiBoutique.database.getBoutiqueRef(enterprise);
        PreferenceStore.putString(multiBoutique.prefs, "ref_entreprise", entrepriseRef);
    }

    /**
     * Expects new_boutique to have set pvCount and licenceLimit first. When the count has reached
     * the limit it builds the upgrade dialog; otherwise it builds the form for naming a new sale
     * point.
     */
    public final void showActivationDialog() {
        AlertDialog.Builder dialog;
        if (pvCount >= licenceLimit) {
            dialog = new AlertDialog.Builder(this);
            View v2 =  getLayoutInflater().inflate(R.layout.add_pv,null);
            TextView entreprise_nbre = v2.findViewById(R.id.entreprise_nbre);
            TextView tarifs = v2.findViewById(R.id.tarifs);
            EditText code = v2.findViewById(R.id.code);
            // Licence kind from the app's named preferences file; it selects the price per added
            // sale point below.
            String licence = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE).getString("licence","Période d'essai");

            entreprise_nbre.setText("Licence actuelle : "+pvCount+" point de vente");
            // Plural wording once there is more than one sale point.
            if (pvCount>1){
                entreprise_nbre.setText("Licence actuelle : "+pvCount+" points de vente");
            }

            designationSpinner = v2.findViewById(R.id.designation);
            try {
                ArrayList<String> boutiques = new ArrayList<>();
                // Offers target sizes from pvCount + 1 up to 10: with pvCount 2 the spinner lists
                // 3 to 10, and with pvCount 10 or more the list is empty.
                for (int i = pvCount + 1; i <= 10; i++) {
                    boutiques.add(i+"");
                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                        getApplicationContext(), android.R.layout.simple_spinner_item, boutiques);

                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                designationSpinner.setAdapter(spinnerAdapter);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            designationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Price is per sale point added: the mensuelle, trimestre, licence_annuel and
                    // illimite strings give 700, 1500, 3000 and 10000 FCFA each, e.g. going from 2
                    // to 5 points on mensuelle costs 3 × 700 = 2100 FCFA. A licence matching none
                    // of them leaves tarifs unset here.
                    newLicenceCount = Integer.parseInt(parent.getItemAtPosition(position).toString());

                    if (licence.equals(getString(R.string.mensuelle))){
                        tarifs.setText(((newLicenceCount - pvCount) * 700) +" FCFA");
                    }
                    else if (licence.equals(getString(R.string.trimestre))){
                        tarifs.setText(((newLicenceCount - pvCount) * 1500) +" FCFA");
                    }
                    else if (licence.equals(getString(R.string.licence_annuel))){
                        tarifs.setText(((newLicenceCount - pvCount) * 3000) +" FCFA");
                    }
                    else if (licence.equals(getString(R.string.illimite))){
                        tarifs.setText(((newLicenceCount - pvCount) * 10000) +" FCFA");
                    }

                    paymentMessage = "Point de vente actuel : "+pvCount+" " +
                            "\nPasser à une licence de : "+newLicenceCount+" Points de vente " +
                            "\nTarifs : "+tarifs.getText().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            dialog.setView(v2)
                    .setTitle("Activer nouveau point de vente")
                    .setPositiveButton(R.string.paiement, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An empty price, as when no tariff line matched the licence, blocks
                            // the request and shows a toast instead.
                            if (!TextUtils.isEmpty(tarifs.getText().toString())){
                                // Re-reads the spinner and rebuilds the message at click time, so
                                // the request matches the current selection.
                                newLicenceCount = Integer.parseInt(designationSpinner.getSelectedItem().toString());
                                paymentMessage = "Point de vente actuel : "+pvCount+" " +
                                        "\nPasser à une licence de : "+newLicenceCount+" Points de vente " +
                                        "\nTarifs : "+tarifs.getText().toString();
                                amountText = tarifs.getText().toString();
                                // The TextView only fills the View parameter; ajout_pv_request
                                // does not read it.
                                ajout_pv_request(tarifs);
                            }else {
                                Toast.makeText(getApplicationContext(),"Veuillez insérer le nom de l'entreprise",Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.verifier_code, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (!FieldValidator.isEmpty(code)){
                                final String notification_code = code.getText().toString();
                                // Registers a listener on the database root with the entered code;
                                // the callback decides activation from the data it receives.
                                requestExecutor.addValueEventListener(
                                        new SalePointActivationCallback(multi_boutique.this, notification_code)
                                );
                            }
                            else {
                                Toast.makeText(getApplicationContext(),"Veuillez insérer votre code d'activation Point de vente",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        else {
            // Below the limit: asks for a name and a type and creates the sale point.
            dialog = new AlertDialog.Builder(this);
            View v =  getLayoutInflater().inflate(R.layout.rename_pv,null);
            EditText pv_name = v.findViewById(R.id.pv_name);
            Spinner designation = v.findViewById(R.id.designation);

            dialog.setView(v)
                    .setTitle("Nouveau point de vente")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!FieldValidator.isEmpty(pv_name)) {
                                // Comparison is exact and case-sensitive against the trimmed
                                // input, so "Shop " clashes with "Shop" but "shop" does not.
                                int exists = 0;
                                ArrayList<Map> boutiquesList = database.getBoutiques();
                                for (int i = 0; i < boutiquesList.size(); i++) {
                                    Map map = boutiquesList.get(i);
                                    String boutique_name = (String) map.get("name");
                                    if (boutique_name.equals(pv_name.getText().toString().trim())) {
                                        exists = 1;
                                    }
                                }

                                if (exists == 0) {
                                    database.insertBoutique(pv_name.getText().toString().trim()
                                            , designation.getSelectedItem().toString());

                                    // Re-reads the rows to find the id the database gave the new
                                    // name, e.g. id "4" makes entrepriseSuffix "_4" before its
                                    // tables are created.
                                    ArrayList<Map> mapArrayList = database.getBoutiques();
                                    for (int j=0;j < mapArrayList.size();j++){
                                        Map map = mapArrayList.get(j);
                                        if (((String) map.get("name")).equals(pv_name.getText().toString().trim())){
                                            String id = (String) map.get("id");
                                            entrepriseSuffix = "_" + id;
                                            database.createAllTables();

                                            // Seeds the new sale point with zero finance values
                                            // and marks it initialised, so a later tap sends it to
                                            // control_access.
                                            database.insertFinances(0, 0);
                                            database.updateBoutiqueInitialise(pv_name.getText().toString().trim());

                                            prefs.edit().putString("type_entreprise", designation.getSelectedItem().toString()).apply();
                                            // entrepriseSuffix keeps the new sale point's suffix
                                            // after the list reloads; the "entreprise_select"
                                            // preference is not updated here.
                                            reloadPvList();
                                        }
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Cette entreprise existe déjà", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getApplicationContext(),"Veuillez insérer le nom de l'entreprise",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

        dialog.show();
    }

    public void ajout_pv_request(View view) {
        // Records the requested size as "pv_max" before payment, mails the request text, then
        // hands the amount to the transfert screen.
        getApplicationContext().getSharedPreferences("app.norvilia.com.comptable",MODE_PRIVATE).edit().putInt("pv_max",newLicenceCount).apply();
        new FeedbackMailTask().execute(paymentMessage, "");

        Intent intent = new Intent(getBaseContext(), transfert.class);
        intent.putExtra("plan", "Activation point de vente");
        intent.putExtra("montant", amountText);
        startActivity(intent);
        finish();
    }

    /**
     * Takes a View so it can serve as a layout click handler. An ended trial or yearly licence
     * shows the expiry notice and stops; otherwise the sale-point limit is read and the dialog is
     * shown.
     */
    public void new_boutique(View view){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable",MODE_PRIVATE);
        String licence = pref.getString("licence","Période d'essai");
        if (licence.equals("Période d'essai terminée") || licence.equals(getString(R.string.essaie_end)) ||
                licence.equals("licence annuelle terminée") || licence.equals(getString(R.string.annuel_end)) ){
            new ExpiryNotifier(this).show(this);
        }
        else {

            pvCount = database.countBoutiques();
            // maximum number of sale points stored in the licence table
            String max_pv = "1";
            try {
                // Keeps the fin value of the last matching row; with no row the limit defaults to
                // "1".
                Cursor cursor = database.database.rawQuery("SELECT * FROM licence WHERE licence = 'entreprise_max'", null);
                String fin;
                if (cursor.moveToFirst()) {
                    do {
                        fin = cursor.getString(cursor.getColumnIndexOrThrow("fin"));
                    } while (cursor.moveToNext());
                } else {
                    fin = "1";
                }
                cursor.close();
                max_pv = fin;
            } catch (Exception ex) {
                // If the query fails, a row with fin '0' is inserted and max_pv stays "1" for this
                // call.
                database.database.execSQL("INSERT INTO licence (licence,fin) VALUES('entreprise_max','0')");
                ex.printStackTrace();
            }
            // Limit by stored value: "essai" gives 2, "expiré" gives 1, and any other value is
            // parsed, e.g. "3" gives 3.
            if (max_pv.equals("essai")){
                licenceLimit = 2;
                // In trial with two or more sale points, only an informational dialog is shown and
                // no upgrade is offered.
                if (pvCount>=2){
                    AlertDialog.Builder dialog =  new AlertDialog.Builder(this);
                    View v =  getLayoutInflater().inflate(R.layout.pv_gratuit,null);
                    TextView titre = v.findViewById(R.id.tex1);
                    TextView messages_alert = v.findViewById(R.id.tex2);
                    titre.setText("Période d'essai");
                    messages_alert.setText("Point de vente maximal atteint en période d'essai");

                    dialog.setView(v)
                            .setPositiveButton(R.string.continuer, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                    return;
                }
            }
            else {
                if (max_pv.equals("expiré")) {
                    licenceLimit = 1;
                }
                else {
                    licenceLimit = Integer.parseInt(max_pv);
                }
            }

            showActivationDialog();
        }
    }

    /**
     * Rebuilds the three lists from the database and sets a new PvAdapter. A row named "vide" is
     * replaced by inserting the sale point named in default preferences, marked initialised, plus
     * a licence row chosen from the licence kind. An exception stops the loop, but the adapter
     * still gets whatever was collected.
     */
    public void reloadPvList(){
        pvIds.clear();
        pvNames.clear();
        pvInitStates.clear();
        try {
            ArrayList<Map> boutiques = database.getBoutiques();
            for (int i = 0; i < boutiques.size(); i++) {
                Map map = boutiques.get(i);
                if (((String) map.get("name")).equals("vide")) {
                    SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String initialEntreprise = defaultPreferences.getString("entreprise","");
                    String entrepriseType = defaultPreferences.getString("type_entreprise","");
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE);
                    String licence = pref.getString("licence", "Période d'essai");

                    database.openWritableDatabase();
                    database.insertBoutique(initialEntreprise, entrepriseType);
                    database.updateBoutiqueInitialise(initialEntreprise);
                    // Trial writes "essai", an ended trial or yearly licence writes "expiré", and
                    // any other licence shows the bonus dialog and writes "2"; new_boutique turns
                    // these values into licenceLimit.
                    if (licence.equals("Période d'essai")) {
                        database.insertLicence("essai");
                    } else if (licence.equals("Période d'essai terminée") || licence.equals(getString(R.string.essaie_end))){
                        database.insertLicence("expiré");
                    } else if (licence.equals("licence annuelle terminée") || licence.equals(getString(R.string.annuel_end))){
                        database.insertLicence("expiré");
                    }else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        View v = getLayoutInflater().inflate(R.layout.pv_gratuit, null);
                        dialog.setView(v).setTitle("BONUS")
                                .setPositiveButton(R.string.continuer, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        database.insertLicence("2");
                    }
                    // The placeholder is listed with id "0", which a tap turns into an empty
                    // suffix.
                    pvIds.add("0");
                    pvNames.add(initialEntreprise);
                    pvInitStates.add("initialisé");
                }
                else {
                    pvIds.add((String) map.get("id"));
                    pvNames.add((String) map.get("name"));
                    pvInitStates.add((String) map.get("initialise"));
                }
            }
        }catch (Exception error){
            error.printStackTrace();
        }

        PvAdapter pvAdapter = new PvAdapter(pvIds,pvNames,pvInitStates);
        pvList.setAdapter(pvAdapter);
    }

    /**
     * Holds references to the activity's three lists, not copies; getItemCount uses ids, so the
     * lists must stay the same length.
     */
    public static class PvAdapter extends RecyclerView.Adapter {

        public ArrayList<String> ids;
        public ArrayList<String> names;
        public ArrayList<String> states;

        public PvAdapter(ArrayList<String> id,ArrayList<String> nom, ArrayList<String> state){
            ids = id;
            names = nom;
            states = state;
        }

        @Override
        public int getItemCount() {
            return ids.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns a PvViewHolder.
            PvViewHolder pvHolder = (PvViewHolder) holder;
            String name = names.get(position);
            String id = ids.get(position);
            String initialiser = states.get(position);

            pvHolder.nameText.setText(name);
            pvHolder.idText.setText(id);
            pvHolder.initialiserText.setText(initialiser);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(parent, R.layout.card_sp, parent, false);
            return new PvViewHolder(view);
        }
    }

    /**
     * Caches the three TextViews of a card_sp row; the click handler reads the same ids back from
     * the row view.
     */
    public static class PvViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView idText;
        public TextView initialiserText;

        public PvViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nom);
            idText = itemView.findViewById(R.id.id);
            initialiserText = itemView.findViewById(R.id.initialiseur);
        }

    }

}
