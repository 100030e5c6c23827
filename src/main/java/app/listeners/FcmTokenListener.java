/*
 * Prints the fetched messaging registration token to standard output, or a failure line if the
 * task did not succeed. The screen passed to the constructor is not kept.
 */
package app.listeners;

import app.norvilia.com.comptable.GERANT.gerant_main;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FcmTokenListener implements OnCompleteListener<String> {

    public FcmTokenListener(gerant_main gerant) {
    }

    @Override
    public void onComplete(Task<String> task) {
        try {
            if (!task.isSuccessful()) {
                System.out.println("Fetching FCM registration token failed");
                return;
            }

            // getResult() is reached only after a successful task, and any exception is caught and
            // printed.
            String token = task.getResult();
            System.out.println("token");
            System.out.println(token);
            System.out.println("end token");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
