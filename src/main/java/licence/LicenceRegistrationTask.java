package licence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.norvilia.com.comptable.control_access;

/**
 * End of the setup (firstboot.completeSetup, initialisation_stock_caisse.start): the 7-day trial has just been
 * started by the caller. This dialog tells the user so, marks the setup as done (P "init" = "initialisé", so that
 * splash / welcome send every later start through the licence check) and leads on to control_access.
 * It grants nothing: no licence, no end date, no mode is written here.
 */
public class LicenceRegistrationTask extends DialogFragment {

    public LicenceRegistrationTask() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = requireContext().getSharedPreferences(
                "app.norvilia.com.comptable", Context.MODE_PRIVATE);
        String periodEnd = prefs.getString("periode_end", "");
        // the setup is done as soon as the trial is started and this notice shown
        prefs.edit().putString("init", "initialisé").apply();

        String message = "Votre période d'essai gratuite de 7 jours a commencé.";
        if (!periodEnd.equals("")) {
            message += "\nElle prendra fin le " + periodEnd + ".";
        }
        message += "\nVous pourrez acheter une licence à tout moment depuis le menu Licence.";

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Configuration terminée");
        builder.setMessage(message);
        builder.setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishSetup();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // setup done (init set above): this start and every later one go through the licence check
    public final void finishSetup() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent open = new Intent(activity, control_access.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(open);
        dismiss();
        activity.finish();
    }
}
