/*
 * Passes the name at the given index to the fragment's add dialog and then closes the choice
 * dialog.
 */
package dashboard;

import android.view.View;

import app.norvilia.com.comptable.CLIENTS.ui.dashboard.DashboardFragment;

public class ClientSelectListener implements View.OnClickListener {
    public final int position;
    public final DashboardFragment dashboard;

    public ClientSelectListener(DashboardFragment dashboard, int position) {
        this.dashboard = dashboard;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        dashboard.showAddDialog(dashboard.positiveNames.get(position));
        dashboard.choiceDialog.dismiss();
    }
}
