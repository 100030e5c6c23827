/*
 * Keeps the payment field and the remaining-balance label of the sales screen in step with the
 * total shown in the result view. After each edit it caps the payment at that total with a range
 * filter. It then shows the total minus the payment, or the whole total as still owed when the
 * payment field is empty. The total and the payment are both parsed as whole numbers.
 */
package app.invoice.listeners;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.R;
import filter.RangeInputFilter;
import validation.FieldValidator;

public class AmountTextWatcher implements TextWatcher {
    public final ventes sales;

    public AmountTextWatcher(ventes sales) {
        this.sales = sales;
    }
    @Override
    public void beforeTextChanged(CharSequence mTitre, int start, int before, int count) {}
    @Override
    public void onTextChanged(CharSequence mTitre, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable mTitre) {
        // The payment may not exceed the total amount
        sales.totalPaidField.setFilters(new InputFilter[]{new RangeInputFilter("0", "" + Long.parseLong(sales.resultView.getText().toString()))});

        if(!FieldValidator.isEmpty(sales.totalPaidField)) {
            // For example, a total of 5000 and a payment of 1200 give 3800. A negative rest only
            // shows a toast and leaves the label as it was.
            long rest = Long.parseLong(sales.resultView.getText().toString()) - Long.parseLong(sales.totalPaidField.getText().toString());
            if(rest<0) {
                Toast.makeText(sales.getApplication(), sales.getString(R.string.versementctrl), Toast.LENGTH_LONG).show();
            }
            else {
                sales.remainingView.setText(rest+"");
            }
        }
        else {
            sales.remainingView.setText("Reste à payer : "+sales.resultView.getText().toString());

        }

    }
}
