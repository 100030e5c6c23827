/*
 * Keeps the sale form in step with the text typed into the watched field. The text picks the
 * matching spinner item, and that product's entry in menuPrices fills the price field. The total
 * is then recomputed when quantity and price are both filled. Any exception clears the price and
 * either blanks the result or recomputes it.
 */
package app.invoice.pdf;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

public class AmountTextWatcher implements TextWatcher {

    public final facture facture;
    
    public AmountTextWatcher(facture facture) {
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
        try {
            // The typed text is looked up as a spinner item. The name then read back from the
            // spinner, not the raw text, drives the price lookup below.
            facture.spinner.setSelection(facture.productAdapter.getPosition(""+editable));
            facture.selectedName = facture.spinner.getSelectedItem().toString();

            for (String e : facture.productChoices) {
                if (e.equals(facture.selectedName)){
                    // indexOf gives the first match, so a duplicated product name always takes the
                    // first name's price.
                    int getindexquantite = facture.productChoices.indexOf(e);

                    // The price string is truncated to an int before testing, so "12.7" gives 12
                    // and "0.5" gives 0, which clears the price field.
                    if ((int)Double.parseDouble(facture.menuPrices.get(getindexquantite)) > 0) {
                        facture.priceInput.setText("" + (int)Double.parseDouble(facture.menuPrices.get(getindexquantite)));
                        if (!TextUtils.isEmpty(facture.quantityInput.getText().toString()) && !TextUtils.isEmpty(facture.priceInput.getText().toString())){
                            facture.computeTotal();
                        }else{
                            // If quantity is empty, any old total is blanked instead of left
                            // stale.
                            facture.resultView.setText("");
                        }

                    } else {
                        facture.priceInput.setText("");
                    }
                }
            }

        } catch (Exception e) {
            facture.priceInput.setText("");
            if (validation.FieldValidator.isEmpty(facture.quantityInput) || validation.FieldValidator.isEmpty(facture.priceInput)){
                facture.resultView.setText("");
            }else{
                facture.computeTotal();
            }

            e.printStackTrace();
        }
    }
}
