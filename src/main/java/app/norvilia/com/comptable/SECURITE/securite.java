/*
 * Security settings screen that hosts a preference fragment built from R.xml.securite. Its
 * action-bar menu has a change_pass item that opens a password dialog. The up arrow simply
 * finishes the activity.
 */
package app.norvilia.com.comptable.SECURITE;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;

import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import app.password.dialogs.ChangePasswordDialogFragment;

public class securite extends AppCompatActivity
{

    @Override
    public void onBackPressed()
    {
        // This only delegates to the dispatcher, so no settings are saved here, unlike the
        // preference screen.
        getOnBackPressedDispatcher().onBackPressed();
    }
    public static class SecurityFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.securite);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securite);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame,new SecurityFragment());
        transaction.commit();
        getSupportActionBar().setTitle(R.string.securite);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_passe, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }else
        {
            if (id == R.id.change_pass)
            {
                // An empty or absent "passe" in the default preferences means no password exists
                // yet, so the create dialog is shown; otherwise the change dialog is shown.
                androidx.fragment.app.DialogFragment frag = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("passe", "").isEmpty()
                        ? new app.password.dialogs.CreatePasswordDialogFragment() : new ChangePasswordDialogFragment();
                frag.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
            }
        }

        // Every item, the handled ones included, is also passed on to super.
        return super.onOptionsItemSelected(item);
    }
}
