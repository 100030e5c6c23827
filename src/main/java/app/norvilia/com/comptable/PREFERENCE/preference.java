/*
 * Settings screen that shows a preference fragment plus four radio buttons for price mode and sale
 * mode. onCreate checks the radios from the values in the default SharedPreferences. saveSettings
 * writes the checked choices back, then copies the company name, type, price mode, sale mode and
 * currency into a shop row of the database. Saving runs from the back key, the up arrow and the
 * commit button; back and up then open gerant_main and finish. Which row is written depends on the
 * static fields multi_boutique.entrepriseSuffix and multi_boutique.selectedEntreprise.
 */
package app.norvilia.com.comptable.PREFERENCE;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import app.database.ComptableDbHelper;
import app.database.ContentValuesBuilder;

import preferences.PreferenceStore;

public class preference extends AppCompatActivity
{
    /**
     * These four radios are assigned only in onCreate, and saveSettings dereferences all of them,
     * so saving before onCreate would fail.
     */
    public RadioButton prixNegociableRadio;
    public RadioButton prixFixeRadio;
    public RadioButton multipleRadio;
    public RadioButton singulierRadio;

    /**
     * A PreferenceFragment stores its values in the default SharedPreferences by default, which is
     * the store that saveSettings reads.
     */
    public static class SettingsFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }



    @Override
    public void onBackPressed()
    {
        // The dispatcher runs first; the settings are saved and gerant_main is started afterwards.
        getOnBackPressedDispatcher().onBackPressed();
        saveSettings();
        Intent intent = new Intent(this,gerant_main.class);
        startActivity(intent);
        finish();
    }
    public void saveSettings()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // The two price radios are tested independently. If neither is checked, prix_mode keeps
        // its previous value.
        if(prixNegociableRadio.isChecked())
        {
            sharedPreferences.edit().putString("prix_mode", getString(R.string.prixdeventenegociable)).apply();
        }
        if (prixFixeRadio.isChecked())
        {
            sharedPreferences.edit().putString("prix_mode", getString(R.string.fixes_non_n_gociable)).apply();
        }
        if(multipleRadio.isChecked())
        {
            PreferenceStore.putString(sharedPreferences, "mode_vente", "multiple");
        }
        if(singulierRadio.isChecked())
        {
            PreferenceStore.putString(sharedPreferences, "mode_vente", "singulier");
        }
        // These defaults apply when a key is absent. The default "NA" has length 2, so it passes
        // the length > 1 checks below and can be written as the shop name.
        String nom_entreprise = sharedPreferences.getString("entreprise","NA");
        String type_entreprise = sharedPreferences.getString("type_entreprise","Commerce");
        String prix_de_vente = sharedPreferences.getString("prix_mode",getString(R.string.prixdeventenegociable));
        String mode_vente = sharedPreferences.getString("mode_vente","singulier");
        String devise = sharedPreferences.getString("devise","FCFA");

        ComptableDbHelper comptableDbHelper = ComptableDbHelper.getInstance(getApplicationContext());
        comptableDbHelper.openWritableDatabase();
        int suffix = 0;
        try
        {
            // An entrepriseSuffix such as "_3" gives the id 3. An empty or non-numeric suffix
            // throws; the exception is printed and suffix stays 0, which selects the else branch.
            String id = multi_boutique.entrepriseSuffix.replace("_","");
            suffix = Integer.parseInt(id);
        }catch (Exception sfx)
        {
            sfx.printStackTrace();
        }

        if(suffix > 0)
        {
            // isEmpty is true when the name has two or more characters. Only names of zero or one
            // character reach the toast.
            boolean isEmpty = nom_entreprise.length() > 1;
            if(isEmpty)
            {
                if (comptableDbHelper.database != null)
                {
                    ContentValues contentValues = ContentValuesBuilder.of("name", nom_entreprise, "details", type_entreprise);
                    contentValues.put("prix_vente", prix_de_vente);
                    contentValues.put("mode_vente", mode_vente);
                    contentValues.put("devise", devise);
                    try
                    {
                        // This updates the boutiques row whose id equals suffix. Any exception is
                        // printed and swallowed, so the caller is never told of a failure.
                        comptableDbHelper.database.update("boutiques", contentValues, "id=" + suffix, null);
                    }catch (Exception up)
                    {
                        up.printStackTrace();
                    }

                }
            }else
            {
                Toast.makeText(this,"Aucun nom ajouté pour l'entreprise ",Toast.LENGTH_LONG).show();
            }
        }else
        {
            // When no numeric suffix was found, the update needs a selected company of at least
            // two characters. updateBoutique then gets "1" for an empty suffix, or the suffix
            // minus its first character (for example "_a" gives "a").
            if(multi_boutique.selectedEntreprise.length() > 1)
            {
                if(nom_entreprise.length() > 1)
                {
                    comptableDbHelper.updateBoutique(multi_boutique.entrepriseSuffix.isEmpty() ? "1" : multi_boutique.entrepriseSuffix.substring(1), nom_entreprise, type_entreprise, prix_de_vente, mode_vente, devise);
                }
            }
        }
        comptableDbHelper.close();
        // The saved toast shows whether or not a database write happened.
        Toast.makeText(this, R.string.enregistré,Toast.LENGTH_LONG).show();
    }
    public void commit(View view)
    {
        saveSettings();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        FragmentTransaction transaction =  getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame,new SettingsFragment());
        transaction.commit();

        prixNegociableRadio = (RadioButton)findViewById(R.id.prix_de_vente_negociable);
        prixFixeRadio = (RadioButton)findViewById(R.id.prix_de_vente_non_negociable);

        multipleRadio = (RadioButton)findViewById(R.id.multiple);
        singulierRadio = (RadioButton)findViewById(R.id.singulier);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String nom = sharedPreferences.getString("entreprise","NA");
        String prix_mode = sharedPreferences.getString("prix_mode","none");
        String devise = sharedPreferences.getString("devise","FCFA");
        String mode_vente = sharedPreferences.getString("mode_vente","none");

        // A missing key reads as "none", which matches neither string, so no radio is checked.
        if(prix_mode.equals(getString(R.string.prixdeventenegociable)))
        {
            prixNegociableRadio.setChecked(true);
        }
        if(prix_mode.equals(getString(R.string.fixes_non_n_gociable)))
        {
            prixFixeRadio.setChecked(true);
        }
        if(mode_vente.equals("multiple"))
        {
            multipleRadio.setChecked(true);
        }
        if(mode_vente.equals("singulier"))
        {
            singulierRadio.setChecked(true);
        }

        getSupportActionBar().setTitle(R.string.configuration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The up arrow saves, opens gerant_main and finishes; the item is still passed on to super
        // afterwards.
        if(item.getItemId() == android.R.id.home)
        {
            saveSettings();
            Intent intent = new Intent(this,gerant_main.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
