/*
 * Undoes a sale when the dialog is confirmed. It adds the sold quantity back to the product's
 * stock. Only if that update succeeds does it delete the matching sale record and refresh the
 * list. The record is matched on ventes.selectedDate as dd-MM-yyyy, the reference, the product,
 * the quantity and the amount.
 */
package app.invoice.pdf;

import android.content.DialogInterface;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;

import java.util.Date;
import java.util.Map;

public class StockRestoreListener implements DialogInterface.OnClickListener {

    public final facture facture;
    public final String productName;
    public final String quantity;
    public final String amount;
    public final String reference;

    /**
     * The reference comes before the amount in the parameter order, unlike the field order, so
     * callers must pass them in that order.
     */
    public StockRestoreListener(facture facture,String productName, String quantity, String reference, String amount) {
        this.facture = facture;
        this.productName = productName;
        this.quantity = quantity;
        this.reference = reference;
        this.amount = amount;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String dateactuel;
        String moisactuel;
        String anneactuel;
        // The date comes from the date selected in ventes, not from the clock, so the restore
        // targets that day's records.
        Date today = ventes.selectedDate;

        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yyyy");
        java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("MM");
        java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyy");

        dateactuel = sdf.format(today);
        moisactuel = sdf1.format(today);
        anneactuel = sdf2.format(today);
        // This overwrites the facture's shared saleDate, which later sales made through the
        // facture also use.
        facture.saleDate = dateactuel;

        //select in produit
        facture.db.openReadableDatabase();

        Map<String, String> module = facture.db.getProductByName(productName);
        try {
            // For example, a stock of "10" plus a quantity of "2" gives 12.0. A missing or
            // unparsable value throws and is caught below.
            double final_qte = Double.parseDouble(module.get("quantite_stock")) + Double.parseDouble(quantity);
            boolean resultactualisestock = facture.db.updateProductStock(productName, final_qte);

            if (resultactualisestock) {

                //on retire aussi les items da la base donnees des ventes
                facture.db.deleteEncaissement(facture.saleDate, reference, productName, quantity, amount);
                facture.refreshList();

            } else {
                Toast.makeText(facture, " erreur detecté , modification du stock : " + facture.selectedName, Toast.LENGTH_LONG).show();
            }

        } catch (Exception w) {
            // A failure is only printed, so the user sees no message and nothing is deleted.
            w.printStackTrace();
        }
    }
}
