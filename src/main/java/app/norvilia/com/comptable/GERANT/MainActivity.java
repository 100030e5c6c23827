/*
 * Hosts the main screen around a navigation host whose three bottom-menu destinations are
 * top-level, so the action bar shows no up arrow on them. The nav_view bar is driven by the
 * NavController, while the separate nav_vieww bar sends its selections to a MainNavigationListener
 * bound to this activity.
 */
package app.norvilia.com.comptable.GERANT;

import android.os.Bundle;

import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.listeners.MainNavigationListener;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        // Must come after setContentView, since the nav host fragment is looked up in the inflated
        // layout.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);
        BottomNavigationView navigationView = findViewById(R.id.nav_vieww);
        navigationView.setOnNavigationItemSelectedListener(new MainNavigationListener(this));
    }
}
