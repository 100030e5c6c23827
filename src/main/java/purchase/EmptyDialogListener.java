/*
 * Undoes a pending basket on the approvisionnement screen. For each product name, it adds the
 * matching pending quantity back to that product's stored stock, then empties the four pending
 * lists.
 */
package purchase;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

public class EmptyDialogListener implements DialogInterface.OnClickListener {
    public final sm_approvisionnement activity;
    public EmptyDialogListener(sm_approvisionnement approvisionnement) {
        this.activity = approvisionnement;
    }
    public void onClick(DialogInterface dialogInterface, int which) {
        // cancelled production: the raw materials taken for the basket go back to the stock
        activity.database.openWritableDatabase();
        // productNames and quantities are read by the same index, so they must have the same
        // length and order.
        for (int i = 0; i < activity.productNames.size(); i++) {
            String name = activity.productNames.get(i);
            activity.database.updateProductStock(name, Double.parseDouble(activity.database.getProductByName(name).get("quantite_stock")) + Double.parseDouble(activity.quantities.get(i)));
        }
        // The lists are cleared only after every stock write; a parse failure midway throws before
        // this line and leaves them intact.
        activity.quantities.clear(); activity.times.clear(); activity.productNames.clear(); activity.costs.clear();
    }
}
