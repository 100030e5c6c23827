/*
 * Click handler that closes the facture's shared dialog field, whichever dialog it currently
 * holds.
 */
package app.invoice.pdf;

import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

/**
 * action de sortie
 */
public class CancelDialogListener implements View.OnClickListener{

    public final facture facture;
    
    public CancelDialogListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onClick(View view) {
        facture.dialog.dismiss();
    }
}
