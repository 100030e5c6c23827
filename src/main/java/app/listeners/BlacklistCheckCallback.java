package app.listeners;

import app.norvilia.com.comptable.GERANT.gerant_main;

import s7.a_2;
import s7.b_2;
import s7.o_2;

/**
 * Handles the result of checking whether the current user is blacklisted.
 */
public class BlacklistCheckCallback implements o_2 {

    public final gerant_main gerant;

    // --------------------------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------------------------

    public BlacklistCheckCallback(gerant_main gerant) {
        this.gerant = gerant;
    }

    // --------------------------------------------------------------------------------------------
    // Listener callbacks
    // --------------------------------------------------------------------------------------------

    @Override
    public void a(a_2 dataSnapshot) {
        try {
            for (a_2 dataSnapshot1 : dataSnapshot.b()) {
                dataSnapshot1.d();
                if (gerant.userId.equals(dataSnapshot1.d().toString())) {
                    gerant_main.appPrefs.edit().putString("periode_end", "licence_expire").apply();
                    try {
                        String key = dataSnapshot1.c();
                        gerant_main.database.d("Black_list/" + key).f(gerant.userId + "_lock");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(b_2 databaseError) {
    }
}
