/*
 * After each price edit, either empties ventes.resultView when the price field is blank or lets
 * ventes.computeTotal work out the total.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import validation.FieldValidator;

/**
 * ventes, dialogue de recette Transport : le prix saisi recalcule le total (quantité x prix).
 */
public class PriceTextWatcher implements TextWatcher {
    public final ventes sales;

    public PriceTextWatcher(ventes sales) {
        this.sales = sales;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable text) {
        // Only the price field is tested here; the quantity field is not checked before
        // computeTotal runs.
        if (FieldValidator.isEmpty(sales.priceField)) {
            sales.resultView.setText("");
        } else {
            sales.computeTotal();
        }
    }
}
