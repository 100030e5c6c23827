package listeners;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;

/**
 * historique, record deletion confirmation, button "Fermer": closes the dialog, deletes nothing.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public final historique activity;

    public CancelClickListener(historique activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
