/*
 * Positive-button handler of the deletion confirmation. It deletes by the record's time key
 * through the activity's shared database helper, then switches that helper back to read mode and
 * reloads the list through the activity.
 */
package listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;

/**
 * historique (all restockings, cat 0), confirmation "supprimer <quantité> <produit> ?":
 * deletes that restocking record (approvisionnement row of that time) and reloads the list.
 */
public class DeleteRecordListener implements DialogInterface.OnClickListener {

    public final historique activity;
    public final String productName;
    public final double quantity;
    public final String time;

    public DeleteRecordListener(historique activity, String productName, double quantity, String time) {
        this.activity = activity;
        this.productName = productName;
        this.quantity = quantity;
        this.time = time;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.database.openWritableDatabase();
        // The time string alone selects the row; productName serves only the toast.
        activity.database.deleteApprovisionnement(time);
        gerant_main.dialogShown = true;
        Toast.makeText(activity.getApplicationContext(), "Supprimé : " + productName, Toast.LENGTH_LONG).show();
        dialog.dismiss();
        // Reopened in read mode before the list is reloaded from the same helper.
        activity.database.openReadableDatabase();
        activity.loadAllPurchases();
    }
}
