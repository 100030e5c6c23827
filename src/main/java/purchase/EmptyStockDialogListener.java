/*
 * A dialog button handler whose click does nothing; the activity passed to its constructor is not
 * stored.
 */
package purchase;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

public class EmptyStockDialogListener implements DialogInterface.OnClickListener {
    public EmptyStockDialogListener(sm_approvisionnement approvisionnement) {}
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
