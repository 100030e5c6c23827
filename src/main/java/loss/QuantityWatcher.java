/*
 * Text watcher on the lost-quantity field, built from either stock screen and wrapping that
 * screen's loss computation in a Runnable. Each edit recomputes or clears the result, while
 * ProductSearchWatcher covers edits to the product field.
 */
package loss;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.stocks;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.sm_stocks;

/**
 * Perte d'articles endommagés (stocks / sm_stocks) : la quantité perdue saisie recalcule
 * la valeur de la perte (quantité x prix d'achat).
 */
public class QuantityWatcher implements TextWatcher {

    public final EditText quantityInput;
    public final EditText priceInput;
    public final TextView resultView;
    public final Runnable computeLoss;

    public QuantityWatcher(final stocks screen) {
        this.quantityInput = screen.quantityInput;
        this.priceInput = screen.priceInput;
        this.resultView = screen.resultView;
        this.computeLoss = new Runnable() {
            @Override
            public void run() {
                screen.computeLoss();
            }
        };
    }

    public QuantityWatcher(final sm_stocks screen) {
        this.quantityInput = screen.quantityField;
        this.priceInput = screen.priceField;
        this.resultView = screen.resultView;
        this.computeLoss = new Runnable() {
            @Override
            public void run() {
                screen.computeLossValue();
            }
        };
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
        // Both fields must hold text. Deleting the quantity, or a product without a price, clears
        // the result instead of computing a value; parsing is left to the wrapped method.
        if (quantityInput.getText().toString().trim().length() > 0 && priceInput.getText().toString().trim().length() > 0) {
            computeLoss.run();
        } else {
            resultView.setText("");
        }
    }
}
