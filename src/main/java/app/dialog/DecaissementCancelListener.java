/*
 * Click listener for the cancel choice of a decaissement dialog; the constructor ignores its
 * argument and onClick does nothing, so no data changes.
 */
package app.dialog;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;

public class DecaissementCancelListener implements DialogInterface.OnClickListener{
    public DecaissementCancelListener(decaissement decaissement) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
