package expiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.norvilia.com.comptable.LICENCE.licence;

// Notice that the licence has expired, that the day's takings ceiling of "mode limite" is reached,
// or that a feature is unavailable in "mode limite"; it leads to the licence screen and writes no licence state.
public class ExpiryNotifier {

    public final Context context;

    public ExpiryNotifier(Context context) {
        this.context = context;
    }

    // The licence (or trial) has ended.
    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Licence expirée")
                .setMessage("Votre période d'utilisation est terminée. Activez une licence pour continuer à utiliser cette section.")
                .setCancelable(true)
                .setPositiveButton("Activer une licence", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLicence();
                    }
                })
                .setNegativeButton("Plus tard", null)
                .show();
    }

    // limitReached: true = the day's takings ceiling (50 000) of "mode limite" is reached;
    // false = the feature is unavailable in "mode limite".
    public void show(boolean limitReached) {
        String message = limitReached
                ? "Le plafond de recettes journalières (50 000) du mode limité est atteint. Activez une licence pour enregistrer d'autres ventes aujourd'hui."
                : "Cette fonctionnalité est indisponible en mode limité. Activez une licence pour y accéder.";
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Mode limité")
                .setMessage(message)
                .setPositiveButton("Activer une licence", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLicence();
                    }
                })
                .setNegativeButton("Fermer", null)
                .show();
    }

    // Opens the licence screen (LICENCE/licence).
    public void openLicence() {
        Intent intent = new Intent(context, licence.class);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Activity findActivity(Context ctx) {
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }
}
