package expiry;

import android.view.View;

// "Valider" of the limited-mode notice: opens the licence screen.
public class ExpiryConfirmListener implements View.OnClickListener {

    public final ExpiryNotifier notifier;

    public ExpiryConfirmListener(ExpiryNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onClick(View v) {
        notifier.openLicence();
    }
}
