/*
 * Click listener for the cancel choice of a depense_benef dialog; the constructor ignores its
 * argument and onClick does nothing, so no data changes.
 */
package app.dialog;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;

public class DepenseBenefCancelListener implements DialogInterface.OnClickListener{
    public DepenseBenefCancelListener(depense_benef DepenseBenef) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
