package app.listeners;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.multi_boutique;

public class MultiBoutiqueCancelListener implements DialogInterface.OnClickListener {

    /**
     * The screen reference is not kept, because cancelling needs no state.
     */
    public MultiBoutiqueCancelListener(multi_boutique multiBoutique) {
    }

    // Nothing to do; the dialog closes on its own.
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
