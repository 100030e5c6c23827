/*
 * Recomputes an approvisionnement total as quantity times price whenever the watched text changes,
 * and writes it to both an editable total field and a display label. It also stores the parsed
 * price in the activity's amount field, which SaveStockDialogListener later saves as the purchase
 * cost.
 */
package purchase;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

import validation.FieldValidator;
import parsing.NumberParser;

import java.text.DecimalFormat;

public class ComputedTotalWatcher implements TextWatcher {
    public final sm_approvisionnement activity;
    public final EditText priceField;
    public final EditText quantityField;
    public final EditText totalView;
    public final TextView valueView;

    public ComputedTotalWatcher(sm_approvisionnement activity, EditText priceField,
                                EditText quantityField, EditText totalView, TextView valueView) {
        this.activity = activity;
        this.priceField = priceField;
        this.quantityField = quantityField;
        this.totalView = totalView;
        this.valueView = valueView;
    }

    public void afterTextChanged(Editable editable) {
        // Nothing is updated until both fields hold text, so the previous total stays shown.
        if (FieldValidator.isEmpty(priceField) || FieldValidator.isEmpty(quantityField)) {
            return;
        }
        // The "#0 " pattern prints no decimals and appends a space. For example, 3 × 250.5 =
        // 751.5, which rounds half-even to "752 ".
        DecimalFormat df1 = new DecimalFormat("#0 ");
        activity.amount = NumberParser.parse(priceField);
        // The quantity goes through Double.parseDouble, and nothing here catches a
        // NumberFormatException from non-numeric quantity text.
        totalView.setText(df1.format(Double.parseDouble(quantityField.getText().toString())
                * NumberParser.parse(priceField)) + "");
        valueView.setText(
                df1.format(
                        Double.parseDouble(quantityField.getText().toString())
                                * NumberParser.parse(priceField)) + "");
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
