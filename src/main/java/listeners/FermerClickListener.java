/*
 * Negative-button handler that only dismisses the dialog; the held controle_stock is not read by
 * onClick.
 */
package listeners;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle.controle_stock;

/**
 * controle_stock, product status dialog, button "Fermer": closes the dialog.
 */
public class FermerClickListener implements DialogInterface.OnClickListener {

    public final controle_stock activity;

    public FermerClickListener(controle_stock activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
