/*
 * Dialog button handler whose constructor drops the given register and whose click callback
 * performs no action.
 */
package capital;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;

public class PassiveClickListener implements DialogInterface.OnClickListener {

    public PassiveClickListener(caisse caisse) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
