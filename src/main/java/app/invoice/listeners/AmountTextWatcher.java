package app.invoice.listeners;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.R;
import filters.RangeInputFilter;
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
        sales.paymentInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "" + Long.parseLong(sales.totalInput.getText().toString()))});

        if(!FieldValidator.isEmpty(sales.paymentInput)) {
            long rest = Long.parseLong(sales.totalInput.getText().toString()) - Long.parseLong(sales.paymentInput.getText().toString());
            if(rest<0) {
                Toast.makeText(sales.getApplication(), sales.getString(R.string.versementctrl), Toast.LENGTH_LONG).show();
            }
            else {
                sales.remainingText.setText(rest+"");
            }
        }
        else {
            sales.remainingText.setText("Reste à payer : "+sales.totalInput.getText().toString());

        }

    }
}
