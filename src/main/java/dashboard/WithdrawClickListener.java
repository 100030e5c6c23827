/*
 * Confirms a withdrawal from the dialog built by AdvanceDialogListener. Unless the licence period
 * is marked expired, it subtracts the typed amount from the listed balance and saves the new
 * balance along with a history entry. It then lowers the cash box by the same amount, reloads the
 * list and closes the dialog. The name and amount fields and the date stamps it uses are those
 * AdvanceDialogListener stored on the shared fragment.
 */
package dashboard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.norvilia.com.comptable.CLIENTS.ui.dashboard.DashboardFragment;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

public class WithdrawClickListener implements View.OnClickListener {
    public final int position;
    public final DashboardFragment dashboard;

    public WithdrawClickListener(DashboardFragment dashboard, int position) {
        this.dashboard = dashboard;
        this.position = position;
    }

    public void onClick(View view) {
        if (gerant_main.periodEnd.equals("licence_expire")) {
            Toast.makeText(dashboard.requireContext(), R.string.expire_indisponible, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(dashboard.amountField.getText())
                && !TextUtils.isEmpty(dashboard.nameField.getText())) {
            // Any parse or database failure inside is only printed; no toast appears and the
            // dialog stays open.
            try {
                long balance = Long.parseLong(dashboard.balances.get(position));
                long withdrawn = Long.parseLong(dashboard.amountField.getText().toString());
                // For example, a balance of 5000 less a withdrawal of 1200 leaves 3800.
                long newBalance = balance - withdrawn;

                // The balance is saved under the name as it now reads in the name field, which is
                // not re-checked against the listed name at this position.
                dashboard.ledgerRepository.updateAvanceReliquat(
                        dashboard.nameField.getText().toString(),
                        newBalance + "", dashboard.section, dashboard.category);
                dashboard.ledgerRepository.addVersementHistory(
                        dashboard.dateText,
                        dashboard.timeStamp,
                        dashboard.section + "_" + dashboard.category,
                        dashboard.nameField.getText().toString()
                                + " \nRetrait de :  " + withdrawn
                                + "\nTotal " + dashboard.category
                                + " : " + newBalance);

                // The cash box is handled as a double while the balance is a long; for example,
                // 20000.0 less 1200 gives 18800.0.
                double caisseBalance = dashboard.ledgerRepository.getCaisseBalance();
                double remainingCaisse = caisseBalance - withdrawn;

                dashboard.ledgerRepository.updateCaisse(remainingCaisse);

                Toast.makeText(dashboard.requireContext(), "Défalqué avec succès", Toast.LENGTH_LONG).show();

                dashboard.refreshList();
                dashboard.addDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
