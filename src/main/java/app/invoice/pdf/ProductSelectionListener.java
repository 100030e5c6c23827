/*
 * Spinner listener that stores the chosen product name on the facture and fills the price field
 * from the matching menuPrices entry.
 */
package app.invoice.pdf;

import android.view.View;
import android.widget.AdapterView;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

public class ProductSelectionListener implements AdapterView.OnItemSelectedListener {

    public final facture facture;

    public ProductSelectionListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        facture.selectedName = spinner.getItemAtPosition(position).toString();

        for (String e : facture.productChoices) {
            if (e.equals(facture.selectedName)){
                // indexOf returns the first occurrence, so duplicate names share the first one's
                // price.
                int getindexquantite = facture.productChoices.indexOf(e);

                // The price is truncated to an int, so "9.99" shows 9 and "0.4" counts as zero and
                // empties the field. No total is computed here, unlike in the text watcher.
                if ((int)Double.parseDouble(facture.menuPrices.get(getindexquantite)) > 0) {
                    facture.priceInput.setText("" + (int)Double.parseDouble(facture.menuPrices.get(getindexquantite)));
                } else {
                    facture.priceInput.setText("");
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //empty
    }
}
