/*
 * Like TotalAmountWatcher, recomputes price times quantity when the watched text changes and
 * stores the parsed price in activity.amount. It writes the rounded total to both the editable
 * total field and a separate label.
 */
package purchase;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

import java.text.DecimalFormat;

public class TotalTextWatcher implements TextWatcher {
    public final sm_approvisionnement activity;
    public final EditText totalField;
    public final EditText quantityField;
    public final EditText priceField;
    public final TextView totalLabel;

    public TotalTextWatcher(sm_approvisionnement activity, EditText totalField,
                            EditText quantityField, EditText priceField, TextView totalLabel) {
        this.activity = activity;
        this.totalField = totalField;
        this.quantityField = quantityField;
        this.priceField = priceField;
        this.totalLabel = totalLabel;
    }

    public void afterTextChanged(Editable editable) {
        try {
            // Detaches activity.totalWatcher from the total field so the setText calls below do
            // not re-enter it; it is not reattached here.
            totalField.removeTextChangedListener(activity.totalWatcher);
            // Only both fields empty leads to the toast. One empty field makes parseDouble throw,
            // which ends in the catch.
            if (TextUtils.isEmpty(quantityField.getText().toString())
                    && TextUtils.isEmpty(priceField.getText().toString())) {

                Toast.makeText(activity.getBaseContext(), "Veuilez préciser la quantité ", Toast.LENGTH_LONG).show();
            } else {
                // For example, price 1000 × quantity 2.5 = 2500, shown as "2500 " in both views.
                DecimalFormat df1 = new DecimalFormat("#0 ");
                activity.amount = Double.parseDouble(priceField.getText().toString());
                // The product is parsed and computed separately for each view, with the same
                // pattern, so both show the same text.
                totalField.setText(df1.format(Double.parseDouble(priceField.getText().toString()) * Double.parseDouble(quantityField.getText().toString())) + "");
                totalLabel.setText(df1.format(Double.parseDouble(priceField.getText().toString()) * Double.parseDouble(quantityField.getText().toString())) + "");

            }
        } catch (Exception e) {
            // On failure only the field is cleared; the label keeps its previous total.
            totalField.setText("");
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
