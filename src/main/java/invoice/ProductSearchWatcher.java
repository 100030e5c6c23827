/*
 * Reacts to the typed product name. It moves the spinner to the matching entry, then uses that
 * entry's index in productChoices to read the parallel lists productStocks, productIds,
 * productPrices and productImages. From these it fills the stock hint, stockRowId, the price field
 * and the image. The line total is recomputed last so it uses the price just set. Any exception
 * along the way resets the price, hint and image instead.
 */
package invoice;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import validation.FieldValidator;

/**
 * facture, ajout d'un produit en stock : le produit saisi est choisi dans la liste, son stock,
 * son prix de vente et son image sont affichés, puis le total de la ligne est recalculé.
 */
public class ProductSearchWatcher implements TextWatcher {

    public final facture facture;

    public ProductSearchWatcher(facture facture) {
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
            // The spinner is moved to the entry whose text equals the typed text, and the name is
            // then read back from the spinner rather than from the typed text.
            facture.spinner.setSelection(facture.productAdapter.getPosition("" + editable));
            facture.selectedName = facture.spinner.getSelectedItem().toString();

            // The index is shared by all the parallel product lists; a name that is not found
            // leaves the previous selection and fields as they were.
            int index = facture.productChoices.indexOf(facture.selectedName);
            if (index >= 0) {
                facture.selectedIndex = index;
                facture.productLayout.setHelperText("En Stock: " + facture.productStocks.get(index));
                try {
                    // An id that is not numeric stores -1 as stockRowId.
                    facture.stockRowId = Integer.parseInt(facture.productIds.get(index));
                } catch (Exception e) {
                    facture.stockRowId = -1;
                    e.printStackTrace();
                }
                // The price is cut to an integer, e.g. "1500.75" shows "1500"; a price that
                // truncates to zero or less clears the field.
                if ((int) Double.parseDouble(facture.productPrices.get(index)) > 0) {
                    facture.priceInput.setText("" + (int) Double.parseDouble(facture.productPrices.get(index)));
                } else {
                    facture.priceInput.setText("");
                }
                try {
                    byte[] data = facture.productImages.get(index);
                    if (data != null) {
                        facture.productImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                    } else {
                        // Without a stored image the view is made transparent, so the previous
                        // product's picture does not stay on screen.
                        facture.productImage.setImageResource(android.R.color.transparent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!FieldValidator.isEmpty(facture.quantityInput) && !FieldValidator.isEmpty(facture.priceInput)) {
                    facture.computeTotal();
                } else {
                    facture.resultView.setText("");
                }
            }
        } catch (Exception e) {
            // Failure path, e.g. an unparseable price: the price, hint and image are cleared, and
            // the total is recomputed only if both fields still hold text.
            facture.priceInput.setText("");
            facture.productLayout.setHelperText("");
            if (!FieldValidator.isEmpty(facture.quantityInput) && !FieldValidator.isEmpty(facture.priceInput)) {
                facture.computeTotal();
            } else {
                facture.resultView.setText("");
            }
            try {
                facture.productImage.setImageResource(android.R.color.transparent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
