/*
 * Closes the dialog stored on the manager screen when a view is clicked, so that field must be set
 * before the click.
 */
package app.listeners;

import android.view.View;

import app.norvilia.com.comptable.GERANT.gerant_main;

public class DismissDialogListener implements View.OnClickListener {

    public final gerant_main gerant;

    public DismissDialogListener(gerant_main gerant) {
        this.gerant = gerant;
    }

    @Override
    public void onClick(View view) {
        gerant.dialog.dismiss();
    }
}
