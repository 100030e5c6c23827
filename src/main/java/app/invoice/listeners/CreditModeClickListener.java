/*
 * Switches the open sales dialog into credit mode: it hides the payment and cash sections and the
 * continue button, shows the credit section and the add button, and disables the search view. It
 * also sets the remaining label to the full total, since no payment is taken here.
 */
package app.invoice.listeners;

import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.R;

public class CreditModeClickListener implements View.OnClickListener {
    public final ventes sales;

    public CreditModeClickListener(ventes sales) {
        this.sales = sales;
    }

    @Override
    public void onClick(View v) {
        sales.dialog.findViewById(R.id.paiement_section).setVisibility(View.GONE);
        sales.dialog.findViewById(R.id.espece_section).setVisibility(View.GONE);
        sales.dialog.findViewById(R.id.creance_section).setVisibility(View.VISIBLE);
        sales.dialog.findViewById(R.id.ajouter).setVisibility(View.VISIBLE);
        sales.dialog.findViewById(R.id.continuer).setVisibility(View.GONE);
        sales.dialog.findViewById(R.id.recherche).setEnabled(false);
        sales.remainingView.setText("Reste à payer : " + sales.resultView.getText().toString());
    }
}
