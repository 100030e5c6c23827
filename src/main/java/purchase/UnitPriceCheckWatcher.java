/*
 * Derives a unit price as total divided by quantity whenever the watched text changes. It shows
 * the result with two decimals and stores the unrounded value in activity.amount. It first
 * detaches activity.unitWatcher from the unit price field so writing there does not re-run that
 * watcher.
 */
package purchase;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

import java.text.DecimalFormat;

public class UnitPriceCheckWatcher implements TextWatcher {
    public final sm_approvisionnement activity;
    public final EditText unitPriceView;
    public final EditText quantityField;
    public final EditText totalField;

    public UnitPriceCheckWatcher(sm_approvisionnement activity, EditText unitPriceView,
                                 EditText quantityField, EditText totalField) {
        this.activity = activity;
        this.unitPriceView = unitPriceView;
        this.quantityField = quantityField;
        this.totalField = totalField;
    }

    public void afterTextChanged(Editable editable) {
        try {
            unitPriceView.removeTextChangedListener(activity.unitWatcher);
            if (TextUtils.isEmpty(quantityField.getText().toString())) {
            }
            // Either field empty shows the toast and leaves both the view and amount unchanged.
            if (TextUtils.isEmpty(quantityField.getText().toString()) ||
                    TextUtils.isEmpty(totalField.getText().toString())) {
                Toast.makeText(
                        activity.getBaseContext(),
                        "Veuilez préciser la quantité ",
                        Toast.LENGTH_LONG).show();
                return;
            }
            DecimalFormat df1 = new DecimalFormat("#0.00");
            // amount keeps full precision while the view is rounded; for example, total 1000 over
            // quantity 3 stores 333.333… and shows "333.33".
            activity.amount = Double.parseDouble(totalField.getText().toString()) /
                    Double.parseDouble(quantityField.getText().toString());

            // A quantity of 0 gives an infinite double rather than an exception, so the catch
            // below is not reached in that case.
            unitPriceView.setText(df1.format(Double.parseDouble(totalField.getText().toString()) / Double.parseDouble(quantityField.getText().toString())) + "");
        } catch (Exception e) {
            // Non-numeric total or quantity text clears the unit price view.
            unitPriceView.setText("");
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
