/*
 * Click handler that dismisses the dialog currently stored in the facture's dialog field.
 */
package app.invoice.pdf;

import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

public class DialogDismissListener implements View.OnClickListener{

    public final facture facture;
    
    public DialogDismissListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onClick(View view) {
        facture.dialog.dismiss();
    }
}
