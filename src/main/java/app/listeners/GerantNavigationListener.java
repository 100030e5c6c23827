/*
 * Handles bottom navigation on the manager screen by swapping a new supplier, client or tutorial
 * fragment into the activity's root content view. Each swap is added to the back stack, so Back
 * returns to the previous view. Selecting home changes nothing, and any unknown item is reported
 * as unhandled.
 */
package app.listeners;

import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
                // Home is accepted as selected but opens nothing.
                break;
            case R.id.navigation_fournisseur:
                FragmentManager fragmentManager = gerant.fragmentManager;
                FragmentTransaction ft2 = fragmentManager.beginTransaction();
                FournisseurFragment factureFrag = new FournisseurFragment();
                ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Replacing android.R.id.content places the fragment over the whole activity
                // content. addToBackStack(null) lets Back undo the transaction.
                ft2.replace(android.R.id.content, factureFrag);
                ft2.addToBackStack(null);
                ft2.commit();
                break;
            case R.id.navigation_clientele:
                fragmentManager = gerant.fragmentManager;
                ft2 = fragmentManager.beginTransaction();
                ClientFragment client = new ClientFragment();
                // Clients open with a fade, while suppliers and the tutorial use the open
                // transition.
                ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft2.replace(android.R.id.content, client);
                ft2.addToBackStack(null);
                ft2.commit();
                break;
            case R.id.navigation_aide:
                String mode = gerant_main.mode;
                // This branch takes the activity's own support fragment manager instead of the
                // stored field.
                FragmentManager fragmentManage = gerant.getSupportFragmentManager();
                TutorialFragment tuto2 = new TutorialFragment();
                FragmentTransaction ft = fragmentManage.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(android.R.id.content, tuto2);
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                // Returning false tells the bar not to mark the item as selected.
                return false;
        }
        return true;
    }
}
