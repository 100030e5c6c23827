/*
 * Undoes a recorded sale once the user confirms the deletion. It writes the selected date into the
 * shared date key, then looks up the product and any credit entry with the same sale time. A plain
 * sale lowers the cash balance, removes its margin from profit, deletes the receipt, invoice,
 * credit and tracking rows, and restocks. A credit sale lowers the cash balance, then either
 * restores a repayment into the credit or deletes the credit, deletes the receipt and restocks.
 * Both paths end by refreshing the sales list.
 */
package app.invoice.listeners;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeleteSaleConfirmListener implements DialogInterface.OnClickListener {
    public final ventes sales;
    /**
     * These strings are bound, together with the date key, as parameters of the receipt lookup and
     * delete, so they must match the stored values as text.
     */
    public final String product;
    public final String time;
    public final String cost;
    public final String quantity;

    public DeleteSaleConfirmListener(ventes sales, String product,
                                     String time, String cost, String quantity) {
        this.sales = sales;
        this.product = product;
        this.time = time;
        this.cost = cost;
        this.quantity = quantity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Date date = ventes.selectedDate;
        SimpleDateFormat mDateformat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat mMonthformat = new SimpleDateFormat("MM");
        SimpleDateFormat mYearformat = new SimpleDateFormat("yyyy");
        // dateKey is a static field shared with the sales screen, so it is overwritten here before
        // the lookups and deletes that read it.
        ventes.dateKey = mDateformat.format(date);
        String moisdate_V_s = mMonthformat.format(date);
        String annee_V_s = mYearformat.format(date);

        ventes.dbHelper.openWritableDatabase();
        Map<String, String> map = ventes.dbHelper.getProductByName(product);
        Map<String, String> map2 = ventes.dbHelper.getCreanceByTime(time);
        // A credit lookup whose date is the marker "vide" selects the plain-sale path; any other
        // date means a credit entry exists for this sale time.
        if (map2.get("date").equals("vide")) {

            // The cost is cut to a whole number before it is subtracted, so a cost of "1500.75"
            // takes 1500 off the balance.
            double newbudget = ventes.dbHelper.getCaisseBalance() - new Double(cost).longValue();
            ventes.dbHelper.updateCaisse(newbudget);

            Cursor cursor;
            // If the query throws, the cursor stays null and the map gets only the "nom" marker,
            // so the profit change below is skipped.
            try {
                cursor = ventes.dbHelper.database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix
                        + " WHERE date = ? and time = ? and produits = ? and quantite = ? and coût = ? ",
                        new String[]{ventes.dateKey, time, product, quantity, cost});
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }
            Map<String, String> map1 = new HashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                map1.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                map1.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                map1.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                map1.put("quantite", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")));
                map1.put("cout", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("coût")));
                map1.put("coutachat", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")));
            } else {
                map1.put("nom", "vide");
            }
            if (cursor != null) cursor.close();

            // Take this sale's margin back out of the profit
            if (map1.containsKey("coutachat")) {
                double coutachat = Double.parseDouble(map1.get("coutachat"));
                // The margin is the sale price minus the purchase cost. A cost of 1500 with a
                // purchase cost of 1000 lowers profit by 500.
                double newprofit = ventes.dbHelper.getBenefice() - (new Double(cost).longValue() - coutachat);
                ventes.dbHelper.updateBenefice(newprofit);
            }

            ventes.dbHelper.deleteEncaissement(ventes.dateKey, time, product, quantity, cost);
            ventes.dbHelper.deleteFacture(time);
            ventes.dbHelper.deleteCreance(time);
            ventes.dbHelper.deleteFicheDeSuivi(time);
            try {
                // Stock is given back by adding the sold quantity, so 8 in stock plus 2 sold gives
                // 10. A missing or non-numeric stock value is caught, and the stock is then left
                // unchanged.
                double oldstock = Double.parseDouble(map.get("quantite_stock"));
                double qte = Double.parseDouble(quantity);
                double newstock = oldstock + qte;

                ventes.dbHelper.updateProductStock(product, newstock);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            double newbudget = ventes.dbHelper.getCaisseBalance() - new Double(cost).longValue();
            ventes.dbHelper.updateCaisse(newbudget);
            // A repayment row is recognised by its product text. Its cost is taken off the
            // credit's paid amount, so paid 3000 minus 1000 gives 2000 and the debt reopens.
            if (product.contains("reglement crédit par ")) {
                try {
                    double ressteapreq = Double.parseDouble(map2.get("versement"));
                    long nv = new Double(ressteapreq).longValue() - new Double(cost).longValue();

                    ventes.dbHelper.updateCreanceVersement(time, nv);

                    Toast.makeText(sales, "Versement restitué dans crédit client", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ventes.dbHelper.deleteCreance(time);
            }
            ventes.dbHelper.deleteEncaissement(ventes.dateKey, time, product, quantity, cost);
            try {
                double oldstock = Double.parseDouble(map.get("quantite_stock"));
                double qte = Double.parseDouble(quantity);
                double newstock = oldstock + qte;

                ventes.dbHelper.updateProductStock(product, newstock);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        ventes.refreshSales();
    }
}
