/*
 * Routes each launch: an initialised app goes to the password screen when "secure" is on,
 * otherwise to control_access, and anything else goes to configuration. finish() keeps the splash
 * out of the back stack.
 */
package app.norvilia.com.comptable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.norvilia.com.comptable.SECURITE.starting_password;

public class splash extends AppCompatActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Context context = getApplicationContext();

        SharedPreferences reglages = context.getSharedPreferences(
                "app.norvilia.com.comptable", Context.MODE_PRIVATE);
        String defaultValue = "";
        String  init = reglages.getString("init", defaultValue);

        Intent intent;
        // control_access clears "init" when its licence check fails, which sends the next launch
        // back to configuration.
        if(init.equals("initialisé")) {
            SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean password_on = default_prefs.getBoolean("secure", false);

            if (password_on) {
                intent = new Intent(splash.this, starting_password.class);
            } else {
                intent = new Intent(splash.this, control_access.class);
            }

        } else {

            intent = new Intent(splash.this,configuration.class );
        }
        startActivity(intent);
        finish();
    }

}
