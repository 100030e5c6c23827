package deletion;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;

/**
 * "Annuler" of the product deletion confirmation (sm_produits): closes the dialog, deletes nothing.
 */
public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final sm_produits owner;

    public CancelDeleteListener(sm_produits owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
