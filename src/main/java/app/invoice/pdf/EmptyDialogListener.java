/*
 * Dialog click handler that keeps no reference to the facture it is given and does nothing when
 * clicked.
 */
package app.invoice.pdf;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

public class EmptyDialogListener implements DialogInterface.OnClickListener {

    public EmptyDialogListener(facture facture) {
        //empty
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //do nothing
    }
}
