/*
 * Toggles the dialog's add and continue buttons from the payment spinner. The item "en espèce"
 * shows add and hides continue, and any other item does the reverse. The choice is read from the
 * spinner field on the sales screen, not from the position argument.
 */
package app.invoice.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.R;

public class PaymentSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ventes sales;
    public PaymentSpinnerListener(ventes sales) {
        this.sales = sales;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = sales.paymentSpinner.getSelectedItem().toString();
        if (item.equals("en espèce")) {
            sales.dialog.findViewById(R.id.ajouter).setVisibility(View.VISIBLE);
            sales.dialog.findViewById(R.id.continuer).setVisibility(View.GONE);
        } else {
            sales.dialog.findViewById(R.id.ajouter).setVisibility(View.GONE);
            sales.dialog.findViewById(R.id.continuer).setVisibility(View.VISIBLE);

        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
