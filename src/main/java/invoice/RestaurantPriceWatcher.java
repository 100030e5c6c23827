/*
 * Keeps a menu line's total in step with the typed price. Each edit recomputes it through
 * facture.computeTotal when both quantity and price have text, and clears the shown total
 * otherwise.
 */
package invoice;

import android.text.Editable;
import android.text.TextWatcher;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import validation.FieldValidator;

/**
 * facture, ajout d'un menu (Restauration) : le prix saisi recalcule le total de la ligne.
 */
public class RestaurantPriceWatcher implements TextWatcher {

    public final facture facture;

    public RestaurantPriceWatcher(facture facture) {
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
        // Both fields are checked so that a stale total never stays shown once either one is
        // emptied.
        if (!FieldValidator.isEmpty(facture.quantityInput) && !FieldValidator.isEmpty(facture.priceInput)) {
            facture.computeTotal();
        } else {
            facture.resultView.setText("");
        }
    }
}
