// Stand-in: this file stands in for Firebase (com.google.firebase:firebase-common), which no registry here
// serves. Same package, names and signatures as the real public API. There is no FirebaseInitProvider here:
// the default app is made on first use, as the provider would have made it at start.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static FirebaseApp defaultApp;

    private final String name;
    private Context applicationContext;

    private FirebaseApp(String name, Context context) {
        this.name = name;
        this.applicationContext = context;
    }

    @Nullable
    public static synchronized FirebaseApp initializeApp(@NonNull Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(DEFAULT_APP_NAME, app);
        } else if (defaultApp.applicationContext == null) {
            defaultApp.applicationContext = app;
        }
        return defaultApp;
    }

    @NonNull
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(DEFAULT_APP_NAME, null);
        }
        return defaultApp;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * As in the real library, for tests: forgets the apps. Here it also puts the stand-in services back to
     * their start state (database tree reloaded from the seed, no account signed in or stored, new messaging
     * token). Files stored by the Storage stand-in stay on disk.
     */
    public static void clearInstancesForTest() {
        synchronized (FirebaseApp.class) {
            defaultApp = null;
        }
        String[] standIns = {
                "com.google.firebase.database.LocalTree",
                "com.google.firebase.auth.LocalAccounts",
                "com.google.firebase.messaging.FirebaseMessaging"};
        for (String className : standIns) {
            try {
                Method reset = Class.forName(className).getDeclaredMethod("resetStandIn");
                reset.setAccessible(true);
                reset.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot reset " + className, e);
            }
        }
    }
}
