package util;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import app.norvilia.com.comptable.AUTHENTIFICATION.inscription;
import app.norvilia.com.comptable.R;

/**
 * inscription.restoreDatabase: no backup address could be had (no backup for this account or no connection).
 * Same message as connexion's restore branch.
 */
public class RestoreFailureListener implements OnFailureListener {
    public final inscription owner;

    public RestoreFailureListener(inscription owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        Toast.makeText(owner.getBaseContext(), owner.getString(R.string.internet_conectioin), Toast.LENGTH_SHORT).show();
    }
}
