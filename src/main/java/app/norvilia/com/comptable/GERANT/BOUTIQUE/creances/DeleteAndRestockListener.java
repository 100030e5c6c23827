/*
 * Handles a dialog button that deletes a credit and returns its goods to stock. After removing the
 * credit keyed by deleteListener.extra, it branches on factureExists. Without an invoice, it
 * deletes the matching encaissement row and the follow-up sheet, then adds deleteListener.quantity
 * to the product named deleteListener.type. With an invoice, it restocks each encaissement
 * recorded at that time by that row's own quantity, then deletes those rows and the invoice. Both
 * branches subtract deleteListener.payment from the cash balance, finish the parent screen and
 * call creances.loadCredits.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.creances;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.norvilia.com.comptable.GERANT.multi_boutique;

import java.util.ArrayList;
import java.util.Map;

public class DeleteAndRestockListener implements DialogInterface.OnClickListener {
    public final CreditDeleteClickListener deleteListener;

    public DeleteAndRestockListener(CreditDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Suppression de la créance
        creances_individuelle.dbHelper.openWritableDatabase();

        creances_individuelle.dbHelper.deleteCreance(deleteListener.extra);

        if (!creances_individuelle.dbHelper.factureExists(deleteListener.extra)) {

            // il ne s'agit pas d'une facture : on supprime aussi dans encaissement
            SQLiteDatabase database = creances_individuelle.dbHelper.database;
            // When the helper has no database object, this raw delete is skipped, but the
            // follow-up sheet, stock and cash updates below still run.
            if (database != null) {
                try {
                    // The table name gets multi_boutique.entrepriseSuffix appended, while extra is
                    // passed as a bound argument rather than joined into the SQL.
                    database.execSQL("DELETE FROM encaissement" + multi_boutique.entrepriseSuffix + " where  time=?  ",
                            new String[]{deleteListener.extra});

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            creances_individuelle.dbHelper.deleteFicheDeSuivi(deleteListener.extra);

            // Ajout du produit supprimé au stock

            try {

                // Any failure in this block, such as a missing product or a non-numeric stock, is
                // printed and leaves the stock unchanged. The cash update still happens.
                Map<String, String> produit = creances_individuelle.dbHelper.getProductByName(deleteListener.type);

                String currentStock = produit.get("quantite_stock");

                // A stock of "5" with a quantity of 2 gives 7.0.
                double nouveau_stock = Double.parseDouble(currentStock) + deleteListener.quantity;

                creances_individuelle.dbHelper.updateProductStock(deleteListener.type, nouveau_stock);

            } catch (Exception e) {

                e.printStackTrace();
            }

            double currentAmount = creances_individuelle.dbHelper.getCaisseBalance();
            creances_individuelle.dbHelper.updateCaisse(currentAmount - deleteListener.payment);

        } else {

            // Here extra must parse as a long. Otherwise NumberFormatException escapes the handler
            // before the parent is finished.
            ArrayList<Map> encaissements = creances_individuelle.dbHelper.getEncaissementByTime(Long.parseLong(deleteListener.extra));

            for (int i = 0; i <= encaissements.size() - 1; i++) {

                Map<String, String> encaissement = encaissements.get(i);
                String Dencaissements = encaissement.get("date");

                // Rows whose date is "vide" are not restocked.
                if (!Dencaissements.equals("vide")) {

                    Map<String, String> productMap = creances_individuelle.dbHelper.getProductByName(encaissement.get("produit"));

                    // for the stock update
                    try {

                        String currentStock = productMap.get("quantite_stock");
                        // Each row restocks its own product by its own quantity, so a stock of
                        // "10" with a quantite of "3" becomes 13.0.
                        double nouveau_stock = Double.parseDouble(currentStock) +
                                    Double.parseDouble(encaissement.get("quantite"));

                        creances_individuelle.dbHelper.updateProductStock(encaissement.get("produit"), nouveau_stock);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }

            // on met a jour le montant de la caisse
            double currentAmount = creances_individuelle.dbHelper.getCaisseBalance();
            // The rows were read before the deletes below, because deleteEncaissementByTime
            // removes the very rows the loop needed.
            creances_individuelle.dbHelper.updateCaisse(currentAmount - deleteListener.payment);

            creances_individuelle.dbHelper.deleteEncaissementByTime(deleteListener.extra);
            creances_individuelle.dbHelper.deleteFacture(deleteListener.extra);

        }

        // on reraffiche en finissant l'activité active
        deleteListener.parent.finish();
        creances.loadCredits();
    }
}
