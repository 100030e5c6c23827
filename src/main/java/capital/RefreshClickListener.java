/*
 * On click, zeroes the stored capital and profit through the register's database, then shows zeros
 * on the register.
 */
package capital;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;

public class RefreshClickListener implements DialogInterface.OnClickListener {

    public final caisse cashRegister;

    public RefreshClickListener(caisse caisse) {
        this.cashRegister = caisse;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored values are reset before the display is updated.
        cashRegister.database.resetFinances(0L, 0L);
        cashRegister.showAmounts(0L, 0L);
    }
}
