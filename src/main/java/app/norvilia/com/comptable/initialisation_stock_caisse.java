/*
 * Lets the user enter the opening cash amount and, for businesses that hold goods, start entering
 * stock or a menu. onCreate adapts the screen to the default preference type_entreprise. On a
 * first visit, when init_stock is false, it points a TourGuide tooltip at the add control. start
 * stores the cash amount in finances. It then either marks the selected shop initialised and opens
 * the main screen, or starts a 7-day trial and shows the licence dialog. stock records that the
 * tooltip was seen and opens the product screen that matches the business type and price mode.
 */
package app.norvilia.com.comptable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import app.database.ComptableDbHelper;

import licence.LicenceRegistrationTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class initialisation_stock_caisse extends AppCompatActivity {
    public EditText editTextCaisse;
    public SharedPreferences prefs;
    public TextView ajout;
    public TourGuide tooltip;
    public ComptableDbHelper db;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialisation_stock_caisse);

        editTextCaisse = (EditText) findViewById(R.id.caisse);
        Context context = getApplicationContext();

        prefs = context.getSharedPreferences(
                "app.norvilia.com.comptable", Context.MODE_PRIVATE);

        boolean ini_stock = prefs.getBoolean("init_stock", false);
        ajout = (TextView) findViewById(R.id.ajout);
        String title = getString(R.string.stock_init);

        SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String type_entreprise = default_prefs.getString("type_entreprise", "");
        // Service businesses have no stock, so the add control is hidden and the title becomes
        // "Initialisation".
        if(type_entreprise.equals("Prestation de service")){
            ajout.setVisibility(View.INVISIBLE);
            title = "Initialisation";

        } else {
            TourGuide tutorialOverlay;

            if (type_entreprise.equals("Restauration")) {
                ajout.setText("Ajouter le MENU");
                // First visit for a restaurant: the tooltip is kept in the tooltip field so
                // stock() can remove it.
                if (!ini_stock) {

                    ToolTip tutorialContent = new ToolTip();
                    tutorialContent.setTitle("");
                    tutorialContent.setDescription(getString(R.string.init_msg_menu));
                    tutorialContent.setShadow(true);
                    Pointer tutorialStyle = new Pointer();
                    tutorialStyle.setColor(Color.parseColor("#FF00ABDF"));
                    tutorialOverlay = TourGuide.init(this);
                    tutorialOverlay.with(TourGuide.Technique.Click);
                    tutorialOverlay.setPointer(tutorialStyle);
                    tutorialOverlay.setToolTip(tutorialContent);
                    Overlay tutorialBackground = new Overlay();
                    tutorialBackground.setBackgroundColor(Color.parseColor("#0BACACAC"));
                    tutorialOverlay.setOverlay(tutorialBackground);
                    tutorialOverlay.playOn(ajout);
                    tooltip = tutorialOverlay;

                } else {
                    // The action bar is set up here because the return that follows skips the
                    // shared setup at the end.
                    getSupportActionBar().setTitle(title);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    return;

                }
            } else if (!ini_stock) {
                ToolTip tutorialContent = new ToolTip();
                tutorialContent.setTitle("");
                tutorialContent.setDescription(getString(R.string.init_msg));
                tutorialContent.setShadow(true);
                Pointer tutorialStyle = new Pointer();
                tutorialStyle.setColor(Color.parseColor("#FF00ABDF"));
                tutorialOverlay = TourGuide.init(this);
                tutorialOverlay.with(TourGuide.Technique.Click);
                tutorialOverlay.setPointer(tutorialStyle);
                tutorialOverlay.setToolTip(tutorialContent);
                Overlay tutorialBackground = new Overlay();
                tutorialBackground.setBackgroundColor(Color.parseColor("#0BACACAC"));
                tutorialOverlay.setOverlay(tutorialBackground);
                tutorialOverlay.playOn(ajout);
                tooltip = tutorialOverlay;
            } else {
                getSupportActionBar().setTitle(title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                return;

            }
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void start(View v) {

        long tresor = 0, beneficef = 0;

        db = ComptableDbHelper.getInstance(getApplication());

        db.openWritableDatabase();

        // An empty field stores 0 as cash.
        if (editTextCaisse.getText().toString().isEmpty()) {
            db.insertFinances(tresor, beneficef);
        } else {
            try {
                // Negative values parse. Text such as "12a", or a number beyond the long range,
                // shows "La valeur 12a n'est pas correct" and returns before any trial or shop
                // change.
                tresor = Long.parseLong(editTextCaisse.getText().toString());
                db.insertFinances(tresor, beneficef);
            } catch (NumberFormatException e) {
                String val = (editTextCaisse.getText().toString() + " n'est pas correct");
                String msg = "La valeur " + val;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                return;
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // number of days to add
        c.add(Calendar.DATE, 7);
        String date_trial = sdf.format(c.getTime());

        // When multi_boutique.entrepriseSuffix has more than one character, no new trial starts.
        // Only the selected shop is flagged as initialised.
        if(multi_boutique.entrepriseSuffix.length()>1){
            SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(this);

            db.updateBoutiqueInitialise(multi_boutique.selectedEntreprise);
            db.database.close();
            String permanent_prix = default_prefs.getString("prix_mode", "none");
            Intent open_main = new Intent(this, gerant_main.class);
            startActivity(open_main);

            finish();
        } else {
            // Otherwise the trial label and end date go to both prefs and the database before the
            // licence dialog is shown.
            prefs.edit().putString("licence", getString(R.string.periode_essai)).apply();
            prefs.edit().putString("periode_end", date_trial).apply();
            db.insertTrialLicence(date_trial);
            db.database.close();
            FragmentManager fragmentManager = getSupportFragmentManager();
            new LicenceRegistrationTask().show(fragmentManager, "");

        }
    }

    public void stock(View v) {
        // Removes the tutorial overlay if one was shown.
        if (tooltip != null) {
            tooltip.cleanUp();
        }
        // Saving init_stock true makes the next visit skip the tooltip.
        prefs.edit().putBoolean("init_stock", true).apply();
        SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String permanent_prix = default_prefs.getString("prix_mode", "none");
        String type_entreprise = default_prefs.getString("type_entreprise", "");


        Intent open;
        if(type_entreprise.equals("Restauration")){
            open = new Intent(getBaseContext(), MENU.class);
            startActivity(open);
        }else {
            // A price mode that matches neither resource string opens no screen.
            if(permanent_prix.equals(getString(R.string.prixdeventenegociable))){
                open = new Intent(getBaseContext(), produits.class);
                startActivity(open);
            }
            if(permanent_prix.equals(getString(R.string.fixes_non_n_gociable))){
                open = new Intent(getBaseContext(), sm_produits.class);
                startActivity(open);
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow only closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
