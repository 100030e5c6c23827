/*
 * Dialog button handler that only closes its dialog; the stored details_client is never used.
 */
package helpers;

import android.content.DialogInterface;

import app.norvilia.com.comptable.CLIENTS.details_client;

public class DismissListener implements DialogInterface.OnClickListener {

    public final details_client owner;

    public DismissListener(details_client owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
