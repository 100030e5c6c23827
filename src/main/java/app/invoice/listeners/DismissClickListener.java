/*
 * Closes whichever dialog the sales screen's dialog field holds at the moment of the click.
 */
package app.invoice.listeners;

import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;

public class DismissClickListener implements View.OnClickListener {
    public final ventes sales;
    public DismissClickListener(ventes sales) {
        this.sales = sales;
    }

    @Override
    public void onClick(View v) {
        sales.dialog.dismiss();
    }
}
