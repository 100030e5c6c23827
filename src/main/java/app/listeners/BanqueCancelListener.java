package app.listeners;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.Banque;

public class BanqueCancelListener implements DialogInterface.OnClickListener {

    /**
     * The bank screen is accepted but not kept, because cancelling needs no state.
     */
    public BanqueCancelListener(Banque banque) {
    }

    // Nothing to do; the dialog closes on its own.
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
