package util;

import android.app.Activity;

// Leaves a screen on back press (after the caller has closed its database and launched its backup).
public final class AppExitHelper {

    private AppExitHelper() {
    }

    public static void exit(Activity activity) {
        activity.finish();
    }
}
