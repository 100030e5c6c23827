/*
 * Watches the quantity field of the invoice screen. When both quantity and price have text, it
 * asks facture to recompute the line total and shows the stock that will remain after this sale.
 * Otherwise it blanks the total and the stock hint.
 */
package invoice;

import android.text.Editable;
import android.text.TextWatcher;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.gerant_main;
import validation.FieldValidator;

/**
 * facture, ajout d'un produit en stock : la quantité saisie recalcule le total de la ligne
 * et affiche le stock qui restera.
 */
public class ProductQuantityWatcher implements TextWatcher {

    public final facture facture;

    public ProductQuantityWatcher(facture facture) {
        this.facture = facture;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //empty
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //empty
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!FieldValidator.isEmpty(facture.quantityInput) && !FieldValidator.isEmpty(facture.priceInput)) {
            facture.computeTotal();
            try {
                // Remaining stock is the selected product's stock minus the typed quantity, e.g.
                // "20" and "3" show 17. It goes negative when the quantity exceeds the stock.
                double stock = Double.parseDouble(facture.productStocks.get(facture.selectedIndex))
                        - Double.parseDouble(facture.quantityInput.getText().toString());
                facture.secondaryProductLayout.setHelperText("Stock restant: " + gerant_main.formatWholeNumber(stock));
            } catch (Exception e) {
                // An unparseable stock or quantity, or no stock entry at selectedIndex, only
                // clears the hint; the total computed above stays.
                facture.secondaryProductLayout.setHelperText("");
                e.printStackTrace();
            }
        } else {
            facture.resultView.setText("");
            facture.secondaryProductLayout.setHelperText("");
        }
    }
}
