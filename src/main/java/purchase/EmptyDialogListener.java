package purchase;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

public class EmptyDialogListener implements DialogInterface.OnClickListener {
    public EmptyDialogListener(sm_approvisionnement approvisionnement) {}
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
