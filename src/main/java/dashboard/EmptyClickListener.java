/*
 * Clears the balance of one listed name. It writes 0 as the name's stored amount, logs a deletion
 * entry with the old amount in the transfer history, takes that amount out of the cash box, then
 * reloads the list and closes the choice dialog.
 */
package dashboard;

import android.view.View;

import app.norvilia.com.comptable.CLIENTS.ui.dashboard.DashboardFragment;
import text.format.DateFormatter;

import java.util.Date;

public class EmptyClickListener implements View.OnClickListener {
    public final DashboardFragment dashboard;
    public final int position;

    public EmptyClickListener(DashboardFragment dashboard, int position) {
        this.dashboard = dashboard;
        this.position = position;
    }

    // "supprimer": the name's balance goes to 0 and, as every deletion does, what it had put in the cash box comes out
    public void onClick(View view) {
        String name = dashboard.positiveNames.get(position);
        // The balance is parsed before any write, so a non-numeric value throws before the
        // database changes.
        long balance = Long.parseLong(dashboard.balances.get(position));
        Date date = new Date();
        dashboard.ledgerRepository.openWritableDatabase();
        dashboard.ledgerRepository.updateAvanceReliquat(name, "0", dashboard.section, dashboard.category);
        dashboard.ledgerRepository.addVersementHistory(DateFormatter.format2("dd-MM-yyyy", date), "" + date.getTime(),
                dashboard.section + "_" + dashboard.category, name + " \nSuppression de : " + balance + "\nTotal " + dashboard.category + " : 0");
        // The cash box is read after the history write. For example, a box of 20000 and a cleared
        // balance of 3000 leave 17000.
        dashboard.ledgerRepository.updateCaisse(dashboard.ledgerRepository.getCaisseBalance() - balance);
        // The list is reloaded only after all writes, so the row shows its zeroed balance.
        dashboard.refreshList();
        dashboard.choiceDialog.dismiss();
    }
}
