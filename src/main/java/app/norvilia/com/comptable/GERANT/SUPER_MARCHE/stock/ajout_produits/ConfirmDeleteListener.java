/*
 * Second step of a delete: when the confirm button is pressed, removes the product named in the
 * wrapped listener from the database and reloads the owning screen's product list.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits;

import android.content.DialogInterface;

/**
 * Confirmation listener: deletes the product and refreshes the list.
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener listener;

    public ConfirmDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.owner.dbHelper.deleteProduct(listener.productName);
        sm_produits.refreshList(listener.owner);        }
    }
