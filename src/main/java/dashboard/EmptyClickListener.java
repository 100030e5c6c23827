package dashboard;

import android.view.View;

import app.norvilia.com.comptable.CLIENTS.ui.dashboard.DashboardFragment;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(DashboardFragment dashboard) {

    }

    public void onClick(View view) {
    }
}
