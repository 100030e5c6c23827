/*
 * Opens the dashboard's withdrawal dialog for one listed name. It stamps the current date and time
 * on the shared DashboardFragment, inflates the dialog, and fills in the name and its total
 * balance. It then attaches a BalanceTextWatcher for the live remaining balance and a
 * WithdrawClickListener for the confirm button. Both of those read the fields and date stamps
 * stored on the fragment here, so this click must run before either of them fires.
 */
package dashboard;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import app.norvilia.com.comptable.CLIENTS.ui.dashboard.DashboardFragment;
import app.norvilia.com.comptable.R;

import java.util.Date;
import java.util.Objects;

import text.format.DateFormatter;

public class AdvanceDialogListener implements View.OnClickListener {
    public final int position;
    public final DashboardFragment dashboard;

    public AdvanceDialogListener(DashboardFragment dashboard, int position) {
        this.dashboard = dashboard;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        DashboardFragment dashboardFragment = dashboard;
        int index = position;
        Objects.requireNonNull(dashboardFragment);
        Date date = new Date();
        // The date text and millisecond timestamp taken here are what WithdrawClickListener writes
        // into the history, so the entry records when the dialog opened, not when the withdrawal
        // was confirmed.
        dashboardFragment.dateText = DateFormatter.format2("dd-MM-yyyy", date);
        dashboardFragment.timeStamp = "" + date.getTime();
        // requireActivity throws if the fragment is no longer attached, so no dialog is built
        // then.
        dashboardFragment.addDialog = new Dialog(dashboardFragment.requireActivity());
        dashboardFragment.addDialog.setContentView(R.layout.dialog_soustract_avance);
        dashboardFragment.nameField = (AutoCompleteTextView) dashboardFragment.addDialog.findViewById(R.id.client_nom);
        dashboardFragment.amountField = (EditText) dashboardFragment.addDialog.findViewById(R.id.montant);
        TextView totalView = (TextView) dashboardFragment.addDialog.findViewById(R.id.total);
        TextView remainingView = (TextView) dashboardFragment.addDialog.findViewById(R.id.reste);
        // The same index selects from positiveNames and balances, so both lists must stay aligned
        // and hold more than index entries.
        dashboardFragment.nameField.setText(dashboardFragment.positiveNames.get(index));
        totalView.setText(dashboardFragment.balances.get(index) + " FCFA");
        dashboardFragment.amountField.addTextChangedListener(new BalanceTextWatcher(dashboard, position, remainingView));
        dashboardFragment.addDialog.findViewById(R.id.ajouter).setOnClickListener(new WithdrawClickListener(dashboard, position));
        dashboard.addDialog.show();
        // The choice dialog is closed only after the new dialog is shown, and choiceDialog must
        // already exist on the fragment.
        dashboard.choiceDialog.dismiss();
    }
}
