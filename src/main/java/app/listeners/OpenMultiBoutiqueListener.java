package app.listeners;

import android.content.Intent;
import android.view.View;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;

public class OpenMultiBoutiqueListener implements View.OnClickListener {

    public final gerant_main gerant;

    public OpenMultiBoutiqueListener(gerant_main gerant) {
        this.gerant = gerant;
    }

    @Override
    public void onClick(View view) {
        // Starts the multi-shop screen, then finishes the manager screen so that Back does not
        // return to it. The intent is built from the application context.
        Intent multi_b = new Intent(gerant.getApplicationContext(), multi_boutique.class);
        gerant.startActivity(multi_b);
        gerant.finish();
    }
}
