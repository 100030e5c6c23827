/*
 * A dialog button listener whose click has no effect. The constructor ignores its sales argument.
 */
package app.invoice.listeners;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener(ventes sales) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
