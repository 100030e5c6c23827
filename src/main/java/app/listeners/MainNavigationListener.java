/*
 * Accepts bottom navigation picks on the main screen without doing any work. Home, clients and
 * help are reported as selected, and every other item returns false so the bar does not mark it.
 * The activity passed in is not kept.
 */
package app.listeners;

import android.view.MenuItem;

import app.norvilia.com.comptable.GERANT.MainActivity;
import app.norvilia.com.comptable.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    public MainNavigationListener(MainActivity activity) {
    }

    // Only the known menu entries are accepted as selected.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.navigation_home:
                break;
            case R.id.navigation_clientele:
                break;
            case R.id.navigation_aide:
                break;
            default:
                return false;
        }
        return true;
    }
}
