package app.listeners;

import android.view.MenuItem;

import androidx.fragment.app.a_2;
import androidx.fragment.app.h_2;
import androidx.fragment.app.i_2;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import client.ClientFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import fournisseur.FournisseurFragment;
import tutorial.TutorialFragment;

public class GerantNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    public final gerant_main gerant;

    public GerantNavigationListener(gerant_main gerant) {
        this.gerant = gerant;
    }

    // Opens the selected section as a fragment over the content view.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home:
                break;
            case R.id.navigation_fournisseur:
                h_2 fragmentManager = gerant.fragmentManager;
                i_2 ft2 = new a_2(fragmentManager);
                FournisseurFragment factureFrag = new FournisseurFragment();
                ft2.f = 4097;
                ft2.c(android.R.id.content, factureFrag);
                ft2.e(null);
                ft2.f();
                break;
            case R.id.navigation_clientele:
                fragmentManager = gerant.fragmentManager;
                ft2 = new a_2(fragmentManager);
                ClientFragment client = new ClientFragment();
                ft2.f = 4099;
                ft2.c(android.R.id.content, client);
                ft2.e(null);
                ft2.f();
                break;
            case R.id.navigation_aide:
                String mode = gerant_main.mode;
                h_2 fragmentManage = gerant.s();
                TutorialFragment tuto2 = new TutorialFragment();
                a_2 ft = new a_2(fragmentManage);
                ft.f = 4097;
                ft.c(android.R.id.content, tuto2);
                ft.e(null);
                ft.f();
                break;
            default:
                return false;
        }
        return true;
    }
}
