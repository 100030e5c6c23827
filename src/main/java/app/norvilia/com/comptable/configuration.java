/*
 * Presets the setup form from the static selectedOption and the default preferences. continuer
 * then checks that a management option was chosen, writes the other choices back and opens
 * utilisateur_info. Presets are applied in onCreate before the country listener is attached. The
 * listener skips its first call when it only reports the preset country, so a currency saved by
 * hand survives reopening the screen. Later country changes pick the currency from a fixed country
 * table.
 */
package app.norvilia.com.comptable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First setup screen (started by welcome and splash while P "init" is not "initialisé").
 * The user picks how he wants to manage his business (selectedOption, read by utilisateur_info) and the business
 * settings of his first shop (D prefs type_entreprise, devise, pays, prix_mode, mode_vente), then goes on to
 * utilisateur_info. The setup is ended by firstboot (trial) and LicenceRegistrationTask (init): nothing of that here.
 */
public class configuration extends AppCompatActivity {

    // the management options: utilisateur_info compares the two last ones word for word
    public static final String OPTION_TELEPHONE = "Gérer uniquement depuis mon téléphone ( Hors connexion )";
    public static final String OPTION_DISTANCE = "Gérer et superviser mes employés à distance depuis mon téléphone ou mon ordinateur ( Internet necessaire )";
    public static final String OPTION_PC = "Gérer uniquement depuis mon ordinateur ( Hors connexion )";

    /**
     * Spinner order. Values are stored as their text, and select maps that text back to a
     * position.
     */
    public static final String[] TYPES_ENTREPRISE = {"Commerce", "Prestation de service", "Restauration",
            "Commerce et Prestation de service", "Production et commerce", "Transport",
            "Elevage (Production animal)", "Culture (Production végétal)"};
    public static final String[] DEVISES = {"FCFA", "FRANC GUINEEN", "NAIRA", "CEDIS", "SHILLING KENYA",
            "FRANC RWANDAIS", "DOLLAR"};

    /**
     * A static field, so it lasts only as long as the process. "" means no option has been chosen,
     * and then no radio is preset.
     */
    public static String selectedOption = "";

    public RadioButton optionTelephone, optionDistance, optionPc;
    public RadioButton prixNegociableRadio, prixFixeRadio, singulierRadio, multipleRadio;
    public Spinner typeEntreprise, devise, pays;
    public SharedPreferences defaultPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        optionTelephone = (RadioButton) findViewById(R.id.option_telephone);
        optionDistance = (RadioButton) findViewById(R.id.option_distance);
        optionPc = (RadioButton) findViewById(R.id.option_pc);
        optionTelephone.setText(OPTION_TELEPHONE);
        optionDistance.setText(OPTION_DISTANCE);
        optionPc.setText(OPTION_PC);

        typeEntreprise = (Spinner) findViewById(R.id.type_entreprise);
        devise = (Spinner) findViewById(R.id.devise);
        pays = (Spinner) findViewById(R.id.pays);
        final String[] countries = getResources().getStringArray(R.array.pays);
        typeEntreprise.setAdapter(spinnerAdapter(TYPES_ENTREPRISE));
        devise.setAdapter(spinnerAdapter(DEVISES));
        pays.setAdapter(spinnerAdapter(countries));

        prixNegociableRadio = (RadioButton) findViewById(R.id.prix_de_vente_negociable);
        prixFixeRadio = (RadioButton) findViewById(R.id.prix_de_vente_non_negociable);
        singulierRadio = (RadioButton) findViewById(R.id.singulier);
        multipleRadio = (RadioButton) findViewById(R.id.multiple);

        // a second pass through the setup shows what was chosen the first time
        if (selectedOption.equals(OPTION_DISTANCE)) optionDistance.setChecked(true);
        else if (selectedOption.equals(OPTION_PC)) optionPc.setChecked(true);
        else if (selectedOption.equals(OPTION_TELEPHONE)) optionTelephone.setChecked(true);
        // A saved value missing from the list, such as the "" default for pays, leaves the spinner
        // on its first entry.
        select(typeEntreprise, TYPES_ENTREPRISE, defaultPrefs.getString("type_entreprise", "Commerce"));
        select(pays, countries, defaultPrefs.getString("pays", ""));
        select(devise, DEVISES, defaultPrefs.getString("devise", "FCFA"));
        // prix_mode holds the text of a string resource, so it is compared with that same
        // resource. Any other value, a missing one included, presets the negotiable price.
        if (defaultPrefs.getString("prix_mode", "").equals(getString(R.string.fixes_non_n_gociable)))
            prixFixeRadio.setChecked(true);
        else
            prixNegociableRadio.setChecked(true);
        if (defaultPrefs.getString("mode_vente", "singulier").equals("multiple"))
            multipleRadio.setChecked(true);
        else
            singulierRadio.setChecked(true);

        // the currency follows the country chosen (it can still be changed by hand)
        final int shownCountry = pays.getSelectedItemPosition();
        // shownCountry is read after the preset select, so it is the position the listener's first
        // call is expected to report.
        pays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call only reports the country shown at start: keep the currency saved with it
                boolean shownAtStart = firstCall && position == shownCountry;
                firstCall = false;
                // Example: with pays GHANA and devise FCFA saved, the first call reports GHANA and
                // the currency stays FCFA; picking NIGERIA later switches it to NAIRA.
                if (shownAtStart) return;
                String country = countries[position];
                // Every country not named in this chain gets FCFA.
                if (country.equals("GUINEE")) select(devise, DEVISES, "FRANC GUINEEN");
                else if (country.equals("NIGERIA")) select(devise, DEVISES, "NAIRA");
                else if (country.equals("GHANA")) select(devise, DEVISES, "CEDIS");
                else if (country.equals("RÉPUBLIQUE DÉMOCRATIQUE DU CONGO")) select(devise, DEVISES, "DOLLAR");
                else select(devise, DEVISES, "FCFA");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.configuration);
        }
    }

    public void continuer(View v) {
        // When no option radio is checked, nothing is saved and the screen stays open.
        if (optionTelephone.isChecked()) {
            selectedOption = OPTION_TELEPHONE;
        } else if (optionDistance.isChecked()) {
            selectedOption = OPTION_DISTANCE;
        } else if (optionPc.isChecked()) {
            selectedOption = OPTION_PC;
        } else {
            Toast.makeText(this, "Veuillez choisir votre mode de gestion", Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences.Editor editor = defaultPrefs.edit();
        // The texts shown in the spinners are saved, which is the form select matches on the next
        // pass.
        editor.putString("type_entreprise", typeEntreprise.getSelectedItem().toString());
        editor.putString("devise", devise.getSelectedItem().toString());
        editor.putString("pays", pays.getSelectedItem().toString());
        if (prixFixeRadio.isChecked())
            editor.putString("prix_mode", getString(R.string.fixes_non_n_gociable));
        else
            editor.putString("prix_mode", getString(R.string.prixdeventenegociable));
        editor.putString("mode_vente", multipleRadio.isChecked() ? "multiple" : "singulier");
        // apply updates the in-memory preferences at once, so utilisateur_info sees the values
        // even before they reach disk.
        editor.apply();

        // This screen is not finished, so going back returns to it with the choices still set.
        startActivity(new Intent(this, utilisateur_info.class));
    }

    public final ArrayAdapter<String> spinnerAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static void select(Spinner spinner, String[] items, String value) {
        // The match is exact and case-sensitive; a value not found leaves the current selection
        // unchanged.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
