/*
 * When a product is picked in the spinner, records its name and list index in facture and fills
 * the price field with its price cut to a whole number.
 */
package invoice;

import android.view.View;
import android.widget.AdapterView;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

/**
 * facture, ajout d'un produit en stock : le produit choisi dans la liste propose son prix de vente.
 */
public class ProductSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final facture facture;

    public ProductSpinnerListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        facture.selectedName = spinner.getItemAtPosition(position).toString();

        // Looked up by name in productChoices, so the spinner position need not equal the list
        // index; an unknown name changes nothing.
        int index = facture.productChoices.indexOf(facture.selectedName);
        if (index >= 0) {
            facture.selectedIndex = index;
            // For example, a price of "250.9" shows "250", while a price that truncates to 0
            // clears both the price field and the helper text.
            if ((int) Double.parseDouble(facture.productPrices.get(index)) > 0) {
                facture.priceInput.setText("" + (int) Double.parseDouble(facture.productPrices.get(index)));
            } else {
                facture.priceInput.setText("");
                facture.productLayout.setHelperText("");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //empty
    }
}
