/*
 * Text watcher on the product field of the loss dialog, built from either stock screen. The two
 * constructors differ only in which screen fields they copy and which loss method they wrap. On
 * each change, the watcher looks the typed name up in the screen's name list and uses the same
 * index in the parallel price and stock lists. It fills the price field, then runs the screen's
 * loss computation when both the quantity and the price are filled.
 */
package loss;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.stocks;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.sm_stocks;

import java.util.ArrayList;

/**
 * Perte d'articles endommagés (stocks / sm_stocks) : le produit saisi remplit le prix d'achat
 * et affiche la quantité en stock, puis recalcule la valeur de la perte.
 */
public class ProductSearchWatcher implements TextWatcher {

    public final AutoCompleteTextView searchInput;
    public final EditText quantityInput;
    public final EditText priceInput;
    public final TextView resultView;
    public final TextInputLayout productLayout;
    public final ArrayList<String> productNames;
    /**
     * Parallel to productNames, as is stockQuantities: index i in each list belongs to the same
     * product.
     */
    public final ArrayList<String> purchasePrices;
    public final ArrayList<String> stockQuantities;
    /**
     * Wraps computeLoss or computeLossValue, so afterTextChanged does not need to know which
     * screen it serves.
     */
    public final Runnable computeLoss;

    public ProductSearchWatcher(final stocks screen) {
        this.searchInput = screen.searchView;
        this.quantityInput = screen.quantityInput;
        this.priceInput = screen.priceInput;
        this.resultView = screen.resultView;
        this.productLayout = screen.productLayout;
        this.productNames = screen.productNames;
        this.purchasePrices = screen.purchasePrices;
        this.stockQuantities = screen.stockQuantities;
        this.computeLoss = new Runnable() {
            @Override
            public void run() {
                screen.computeLoss();
            }
        };
    }

    public ProductSearchWatcher(final sm_stocks screen) {
        this.searchInput = screen.searchField;
        this.quantityInput = screen.quantityField;
        this.priceInput = screen.priceField;
        this.resultView = screen.resultView;
        this.productLayout = screen.productLayout;
        this.productNames = screen.productNames;
        this.purchasePrices = screen.purchasePrices;
        this.stockQuantities = screen.stockQuantities;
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
        try {
            // Exact match after trimming; an unknown or partial name clears the price, the result
            // and the helper text.
            int index = productNames.indexOf(editable.toString().trim());
            if (index < 0) {
                priceInput.setText("");
                resultView.setText("");
                // The helper-text updates are skipped when the screen supplies no layout.
                if (productLayout != null) {
                    productLayout.setHelperText("");
                }
                return;
            }
            if (productLayout != null) {
                productLayout.setHelperText("En Stock: " + stockQuantities.get(index));
            }
            double price = Double.parseDouble(purchasePrices.get(index));
            if (price > 0) {
                // The price is truncated to whole units, so 1250.75 is shown as 1250. A zero or
                // negative price leaves the field empty, so no loss is computed.
                priceInput.setText("" + new Double(price).longValue());
            } else {
                priceInput.setText("");
            }
            // The price field was just set above, so this test reads the new value.
            if (quantityInput.getText().toString().trim().length() > 0 && priceInput.getText().toString().trim().length() > 0) {
                computeLoss.run();
            } else {
                resultView.setText("");
            }
        } catch (Exception e) {
            // An unparsable price in the list ends here, with the price field cleared.
            priceInput.setText("");
            e.printStackTrace();
        }
    }
}
