/*
 * Recomputes the total field as price times quantity when the watched text changes, and stores the
 * parsed price in the activity's amount for the later save. It first detaches
 * activity.totalWatcher from the total field, so writing the total does not trigger that watcher;
 * the watcher is not added back here.
 */
package purchase;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

import java.text.DecimalFormat;

public class TotalAmountWatcher implements TextWatcher {
    public final sm_approvisionnement activity;
    public final EditText totalView;
    public final EditText quantityField;
    public final EditText priceField;

    public TotalAmountWatcher(sm_approvisionnement activity, EditText totalView,
                              EditText quantityField, EditText priceField) {
        this.activity = activity;
        this.totalView = totalView;
        this.quantityField = quantityField;
        this.priceField = priceField;
    }

    public void afterTextChanged(Editable editable) {
        try {
            totalView.removeTextChangedListener(activity.totalWatcher);
            // The toast appears only when quantity and price are both empty. With just one empty,
            // parseDouble throws and the catch clears the total.
            if (TextUtils.isEmpty(quantityField.getText().toString())
                    && TextUtils.isEmpty(priceField.getText().toString())) {
                Toast.makeText(activity.getBaseContext(),
                        "Veuilez préciser la quantité ",
                        Toast.LENGTH_LONG).show();
            } else {
                // For example, price 12.5 × quantity 3 = 37.5, which "#0 " prints as "38 " after
                // half-even rounding, with a trailing space.
                DecimalFormat df1 = new DecimalFormat("#0 ");
                activity.amount = Double.parseDouble(priceField.getText().toString());
                totalView.setText(df1.format(Double.parseDouble(priceField.getText().toString())
                        * Double.parseDouble(quantityField.getText().toString())) + "");
            }
        } catch (Exception e) {
            // Any parse failure clears the total. If only the quantity failed, amount already
            // holds the new price.
            totalView.setText("");
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
