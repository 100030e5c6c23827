/*
 * Dialog button handler that starts the menu screen from the sales screen, whichever button was
 * pressed.
 */
package app.invoice.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;

public class ReturnToMenuListener implements DialogInterface.OnClickListener {

    public final ventes salesActivity;

    public ReturnToMenuListener(ventes salesActivity) {
        this.salesActivity = salesActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Starts from the base context; the sales activity is not finished here.
        Intent myIntent = new Intent(salesActivity.getBaseContext(), MENU.class);
        salesActivity.startActivity(myIntent);
    }
}
