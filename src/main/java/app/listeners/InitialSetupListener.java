/*
 * When the dialog button is pressed, records initial setup as done in preferences, then follows up
 * according to the stored business type. Restaurants get a dialog suggesting a bar, whose buttons
 * open the multi-shop screen or close the dialog. The listed trade types start the add-stock
 * tutorial, and service-only businesses get nothing further.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import java.util.Objects;

import preferences.PreferenceStore;
import tutorial.TutorialHighlight;

public class InitialSetupListener implements DialogInterface.OnClickListener {

    public final gerant_main gerant;
    public final Activity activity;

    public InitialSetupListener(gerant_main gerant, Activity activity) {
        this.gerant = gerant;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceStore.putString(gerant_main.appPrefs, "init", "initialisé");
        // Types are compared as exact strings, so a type that matches no branch gets only the init
        // flag.
        if (!gerant_main.businessType.equals("Prestation de service")) {
            if (gerant_main.businessType.equals("Restauration")) {
                // The new dialog is stored on the manager so that DismissDialogListener can close
                // it later.
                Objects.requireNonNull(gerant).dialog = new Dialog(gerant);
                gerant.dialog.setContentView(R.layout.dialog_sugest_add_bar);
                Button b1 = gerant.dialog.findViewById(R.id.create_bar);
                Button b2 = gerant.dialog.findViewById(R.id.close);
                b1.setOnClickListener(new OpenMultiBoutiqueListener(gerant));
                b2.setOnClickListener(new DismissDialogListener(gerant));
                gerant.dialog.show();


            } else if (gerant_main.businessType.equals("Commerce") || gerant_main.businessType.equals("Commerce et Prestation de service") || gerant_main.businessType.equals("Production et commerce ")) {
                // The tutorial step is saved as start before the highlight is built for this
                // activity.
                gerant_main.appPrefs.edit().putString("tuto_add_stock", "start").apply();
                TutorialHighlight tuto = new TutorialHighlight("tuto_add_stock", activity);
            }
        }
    }
}
