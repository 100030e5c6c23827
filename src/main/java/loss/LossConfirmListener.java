/*
 * Confirm-button handler of the loss dialog, built from either stock screen by copying that
 * screen's dialog, database helper, input fields and name list, so one onClick serves both. A
 * click checks the product against the name list, parses the lost quantity and reads the stored
 * stock through the helper. It then writes the reduced stock and reports the value of the loss.
 * Each failed check shows a toast and returns without dismissing the dialog.
 */
package loss;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.stocks;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.sm_stocks;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Perte d'articles endommagés (stocks / sm_stocks) : retire du stock la quantité perdue.
 * updateProductStock inscrit le mouvement (stock initial, quantité sortie, nouveau stock)
 * dans le journal du stock.
 */
public class LossConfirmListener implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;
    public final ComptableDbHelper database;
    public final AutoCompleteTextView searchInput;
    public final EditText quantityInput;
    public final EditText priceInput;
    /**
     * Known product names of the screen; a typed name must match one of them exactly after
     * trimming.
     */
    public final ArrayList<String> productNames;

    public LossConfirmListener(stocks screen) {
        this.activity = screen;
        this.dialog = screen.lossDialog;
        this.database = screen.database;
        this.searchInput = screen.searchView;
        this.quantityInput = screen.quantityInput;
        this.priceInput = screen.priceInput;
        this.productNames = screen.productNames;
    }

    public LossConfirmListener(sm_stocks screen) {
        this.activity = screen;
        this.dialog = screen.lossDialog;
        this.database = screen.database;
        this.searchInput = screen.searchField;
        this.quantityInput = screen.quantityField;
        this.priceInput = screen.priceField;
        this.productNames = screen.productNames;
    }

    @Override
    public void onClick(View view) {
        String product = searchInput.getText().toString().trim();
        // contains is exact and case-sensitive, so a partial name left in the autocomplete field
        // is refused.
        if (!productNames.contains(product)) {
            Toast.makeText(activity, R.string.disponibilite_produit, Toast.LENGTH_LONG).show();
            return;
        }
        double lost;
        try {
            lost = Double.parseDouble(quantityInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "Veuillez saisir la quantité perdue", Toast.LENGTH_LONG).show();
            return;
        }
        // Zero or negative quantities get the same message as non-numbers.
        if (lost <= 0) {
            Toast.makeText(activity, "Veuillez saisir la quantité perdue", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            database.openWritableDatabase();
            Map<String, String> produit = database.getProductByName(product);
            double stock = Double.parseDouble(produit.get("quantite_stock"));
            // A loss cannot exceed the stored stock: with 5 in stock, a loss of 6 is refused and a
            // loss of 5 leaves 0.
            if (lost > stock) {
                Toast.makeText(activity, activity.getString(R.string.quantite_insufisante) + " " + product, Toast.LENGTH_LONG).show();
                return;
            }
            // Example: stock 12 and a loss of 2 writes 10. The value toast and the dismiss happen
            // only when the update reports success.
            if (database.updateProductStock(product, stock - lost)) {
                double price = 0;
                try {
                    price = Double.parseDouble(priceInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // An empty or unreadable price field falls back to the stored purchase price.
                    price = Double.parseDouble(produit.get("prix_achat"));
                }
                // The value is truncated to a whole number before grouping. For example, 2.5 lost
                // at 1000 gives 2500, which is shown with the locale's grouping separator.
                String value = new DecimalFormat("#,###,###").format(new Double(lost * price).longValue());
                Toast.makeText(activity, "Perte enregistrée : " + lost + " " + product + " (valeur " + value + ")", Toast.LENGTH_LONG).show();
                gerant_main.dialogShown = true;
                dialog.dismiss();
            } else {
                Toast.makeText(activity, " erreur detecté , modification du stock : " + product, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any other failure lands here, such as a missing stored stock value, and the dialog
            // stays open.
            e.printStackTrace();
            Toast.makeText(activity, "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();
        }
    }
}
