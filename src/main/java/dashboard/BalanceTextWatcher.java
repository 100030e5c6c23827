/*
 * Shows, under the withdrawal amount field, the balance that would remain after the typed amount
 * is taken from the listed balance at the given index.
 */
package dashboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.norvilia.com.comptable.CLIENTS.ui.dashboard.DashboardFragment;

public class BalanceTextWatcher implements TextWatcher {
    public final int position;
    public final TextView balanceView;
    public final DashboardFragment dashboard;

    public BalanceTextWatcher(DashboardFragment dashboard, int position, TextView balanceView) {
        this.dashboard = dashboard;
        this.position = position;
        this.balanceView = balanceView;
    }

    public void afterTextChanged(Editable editable) {
        try {
            // Reads the fragment's amountField rather than the Editable passed in;
            // AdvanceDialogListener attaches this watcher to that same field. For example, a
            // balance of 5000 and an amount of 1200 show 3800.
            long newBalance = Long.parseLong(dashboard.balances.get(position)) - Long.parseLong(dashboard.amountField.getText().toString());
            if (newBalance < 0) {
                balanceView.setText("Nouveau Solde:0");
                // An amount above the balance is reset to 0. That setText fires this watcher
                // again, which replaces the label with the full balance, since the balance minus 0
                // is the balance.
                dashboard.amountField.setText("0");
                return;
            }
            balanceView.setText("Nouveau Solde: " + newBalance);
        } catch (NumberFormatException e) {
            // Empty or non-numeric amount text, or a non-numeric stored balance, shows 0 here.
            balanceView.setText("Nouveau Solde: 0");
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
