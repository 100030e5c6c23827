package app.norvilia.com.comptable.GERANT;

import android.os.Bundle;

import app.norvilia.com.comptable.R;

import base.BaseActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.listeners.MainNavigationListener;

import navigation.NavController;
import navigation.Navigation;

import navigationui.NavConfig;
import navigationui.NavUi;
import navigationui.ToolbarNavListener;

public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        NavConfig appBarConfiguration = new NavConfig.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        navController.addOnDestinationChangedListener(new ToolbarNavListener(this,appBarConfiguration));

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);
        NavUi.setupWithNavController(bottomNavigationView, navController);
        BottomNavigationView navigationView = findViewById(R.id.nav_vieww);
        navigationView.setOnNavigationItemSelectedListener(new MainNavigationListener(this));
    }
}
