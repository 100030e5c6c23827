package app.listeners;

import app.norvilia.com.comptable.GERANT.gerant_main;

import o5.d_2;
import o5.i_2;

public class FcmTokenListener implements d_2<String> {

    public FcmTokenListener(gerant_main gerant) {
    }

    @Override
    public void a(i_2<String> task) {
        try {
            if (!task.q()) {
                System.out.println("Fetching FCM registration token failed");
                return;
            }

            String token = task.m();
            System.out.println("token");
            System.out.println(token);
            System.out.println("end token");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
