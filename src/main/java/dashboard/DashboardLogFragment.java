package dashboard;

import base.BaseFragment;
import base.DebugLogger;

public class DashboardLogFragment extends BaseFragment {
    public DashboardLogFragment() {
        new DebugLogger<>().setValue("This is dashboard fragment");
    }
}
