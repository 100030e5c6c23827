/*
 * Dialog button handler that does nothing: the constructor ignores the given register and onClick
 * is empty.
 */
package capital;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;

public class IdleClickListener implements DialogInterface.OnClickListener {

    public IdleClickListener(caisse caisse) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
