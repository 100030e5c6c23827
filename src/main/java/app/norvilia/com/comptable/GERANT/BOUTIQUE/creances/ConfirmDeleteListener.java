/*
 * Handles a dialog button that deletes one credit entry. It opens the shared helper for writing,
 * removes the entry keyed by deleteListener.extra, subtracts deleteListener.payment from the cash
 * balance, finishes the parent screen and then calls creances.loadCredits.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.creances;

import android.content.DialogInterface;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final CreditDeleteClickListener deleteListener;

    public ConfirmDeleteListener(CreditDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        creances_individuelle.dbHelper.openWritableDatabase();

        creances_individuelle.dbHelper.deleteCreance(deleteListener.extra);

        //On Met a jour le montant dans la caisse
        double currentAmount = creances_individuelle.dbHelper.getCaisseBalance();
        // The cash is read and then rewritten: a balance of 10000 with a payment of 3000 leaves
        // 7000.
        creances_individuelle.dbHelper.updateCaisse(currentAmount - deleteListener.payment);

        // on reraffiche en finissant l'activité active
        deleteListener.parent.finish();
        creances.loadCredits();
    }
}
