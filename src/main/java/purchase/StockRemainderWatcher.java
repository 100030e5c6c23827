/*
 * Keeps a remaining-amount view equal to the price field minus the cost field as text changes.
 * Before each change, it caps the cost field with a RangeInputFilter from 0 up to the current
 * price text. An empty cost counts as 0. When the price or quantity is empty, a toast is shown
 * instead of an update.
 */
package purchase;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

import validation.FieldValidator;
import parsing.NumberParser;
import filter.RangeInputFilter;

public class StockRemainderWatcher implements TextWatcher {
    public final sm_approvisionnement activity;
    public final EditText priceField;
    public final EditText costField;
    public final EditText quantityField;
    public final TextView remainingView;

    public StockRemainderWatcher(sm_approvisionnement activity, EditText priceField,
                                 EditText costField, EditText quantityField, TextView remainingView) {
        this.activity = activity;
        this.priceField = priceField;
        this.costField = costField;
        this.quantityField = quantityField;
        this.remainingView = remainingView;
    }

    public void afterTextChanged(Editable editable) {
        double amount = FieldValidator.isEmpty(costField) ?
                0.0 : NumberParser.parse(costField);
        // The toast is shown on every change while either field is empty, so typing into a blank
        // form can show it repeatedly.
        if (FieldValidator.isEmpty(priceField) || FieldValidator.isEmpty(quantityField)) {
            Toast.makeText(activity.getBaseContext(), "Veuilez préciser la quantité et le coût ", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Appending a double prints a decimal, so a price of 5000 and a cost of 1200 show
            // "3800.0". A non-numeric price is caught and only printed, which leaves the old text.
            remainingView.setText((Double.parseDouble(priceField.getText().toString()) - amount) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // This runs before each edit, so the bound follows the price as it stood before that
        // keystroke. Without a price, no new bound is set and any earlier filter stays. When set,
        // the new array replaces all of the cost field's filters.
        if (FieldValidator.isEmpty(priceField)) {
            return;
        }
        // the cost may not exceed the price entered
        costField.setFilters(
                new InputFilter[]{
                        new RangeInputFilter(
                                "0",
                                new StringBuilder("")
                                        .append(priceField.getText().toString().trim()).toString())
                }
        );
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
