package util;

import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import app.norvilia.com.comptable.AUTHENTIFICATION.inscription;

/**
 * inscription.restoreDatabase: the backup of the account was found in the cloud storage
 * (its download address is given). As in connexion's restore branch, the account screen is closed.
 */
public class RestoreSuccessListener implements OnSuccessListener<Uri> {
    public final inscription owner;

    public RestoreSuccessListener(inscription owner) {
        // The inscription screen that shows the toast and is then closed.
        this.owner = owner;
    }

    @Override
    public void onSuccess(Uri uri) {
        // Only the presence of the backup matters; the download address is not read. The
        // application context keeps the toast valid after finish.
        Toast.makeText(owner.getApplicationContext(), "Sauvegarde trouvée pour ce compte", Toast.LENGTH_SHORT).show();
        owner.finish();
    }
}
