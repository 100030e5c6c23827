/*
 * Click handler that dismisses the dialog given to its constructor.
 */
package expiry;

import android.app.Dialog;
import android.view.View;

// "Annuler" of the limited-mode notice: closes it.
public class ExpiryCancelListener implements View.OnClickListener {

    public final ExpiryNotifier notifier;
    public final Dialog dialog;

    public ExpiryCancelListener(ExpiryNotifier notifier, Dialog dialog) {
        this.notifier = notifier;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
