/*
 * Hosts a screen whose content comes from a navigation graph driven by a bottom navigation bar,
 * and sets its title from the "titre" intent extra. The options menu offers Up, which closes the
 * screen. It also offers a history entry that opens historique with a section key built from the
 * launching intent's "section" and "categorie" extras.
 */
package app.norvilia.com.comptable.CLIENTS;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

public class avance_reliquat extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avance_reliquat);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        gerant_main.incrementMonitoringCounter("avance_reliquat");
        // Only navigation_home counts as a top-level destination, so the action bar shows an Up
        // arrow on every other destination of the graph.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        String name=getIntent().getStringExtra("titre");

        // getSupportActionBar is used without a null check, so the activity theme must supply an
        // action bar.
        this.getSupportActionBar().setTitle(name);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.avance_reliquat_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up closes the activity, but control still falls through to the history check and then to
        // the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (id == R.id.historique) {
            Intent intent = new Intent(getBaseContext(), historique.class);
            intent.putExtra("cat",6);
            // A missing extra is concatenated as the text null, so with neither extra set the key
            // becomes "null_null".
            intent.putExtra("section",getIntent().getStringExtra("section")+"_"+getIntent().getStringExtra("categorie"));
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


}
