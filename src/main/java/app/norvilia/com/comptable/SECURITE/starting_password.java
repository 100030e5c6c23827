/*
 * Lock screen. deverouiller compares the typed text with "passe" from the default preferences and,
 * on a match, opens the realtime web page, the shop chooser or the access screen. Which screen
 * opens depends on the stored mode and on the number of shops. onCreate builds a random
 * five-character code into code_retrieve. Separate buttons open the contact screen or an email
 * chooser for a password reset request.
 */
package app.norvilia.com.comptable.SECURITE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.LICENCE.paiement_webview;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.control_access;

import androidx.appcompat.app.AppCompatActivity;

import app.database.ComptableDbHelper;

import java.security.SecureRandom;
import java.util.Random;

import app.password.dialogs.PasswordResetListener;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class starting_password extends AppCompatActivity
{
    public EditText et;
    public SharedPreferences sp;
    public String passe;
    public String boutique;
    public String username;
    /**
     * Holds the email body built by retrievepasse; it stays empty until that method runs.
     */
    public String mdp_oublie = "";
    public String mailSubject = "Réinitialisation mot de passe.";

    public DatabaseReference databaseNode;
    /** Vérifie le mot de passe saisi puis ouvre l'écran suivant
     * @param arg0, vue bouton
     * */
    public void deverouiller(View arg0)
    {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        String correct = sp.getString("passe", "");
        passe = et.getText().toString();
        // Mode is read from the named preference file, not the default one; an absent key gives ""
        // and takes the local database path.
        boutique = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable",MODE_PRIVATE).getString("mode","");
        // A new PasswordResetListener is attached to the Firebase root on every call, before and
        // regardless of the password check.
        databaseNode = FirebaseDatabase.getInstance().getReference();
        PasswordResetListener valueListener = new PasswordResetListener(this);
        databaseNode.addValueEventListener(valueListener);
        // The comparison is exact and case-sensitive; when no password is stored, an empty entry
        // matches "".
        if (passe.equals(correct))
        {
            Intent resuprim;
            if(boutique.equals("realtime"))
            {
                resuprim = new Intent(this.getBaseContext(),paiement_webview.class);
                resuprim.putExtra("url","https://rt.accounting.example");
                resuprim.putExtra("titre","Version realtime");
            }else
            {
                ComptableDbHelper comptableDbHelper = ComptableDbHelper.getInstance(getApplicationContext());
                comptableDbHelper.openReadableDatabase();
                // More than one shop opens the chooser; zero or one shop goes straight to
                // control_access.
                int iw = comptableDbHelper.countBoutiques();
                if (iw > 1)// Plus d'une boutique dans le même gérant
                {
                    resuprim = new Intent(this, multi_boutique.class);
                } else
                {
                    resuprim = new Intent(this, control_access.class);
                }
            }
            startActivity(resuprim);
            finish();
        }else
        {
            // On a mismatch the screen stays open and the error is shown on the field.
            et.setError("Incorrect");
        }

    }
    /**
     * Assigned in onCreate to five characters drawn from 36 symbols, giving 36^5 = 60,466,176
     * possible codes.
     */
    public String code_retrieve;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        et = (EditText)findViewById(R.id.conn_password);


        Random r = new SecureRandom();
        String alphadig = "abcdefghijklmnopqrstuvwxyz0123456789";
        char c = alphadig.charAt(r.nextInt(alphadig.length()));
        //Crée un code de 5 caractères
        StringBuilder code = new StringBuilder();
        // Each pass draws an independent uniform index from 0 to 35 with SecureRandom.
        for(int k = 0; k<5; k++)
        {
            code.append(alphadig.charAt(r.nextInt(alphadig.length())));
        }
        code_retrieve = code.toString();


        getSupportActionBar().setTitle(R.string.comptable_personnel);
    }

    /**
     * @param view
     * Ouvre l'écran de contact
     */
    public void Contact(View view)
    {
        Intent contact = new Intent(this.getBaseContext(),app.norvilia.com.comptable.CONTACTS.contacts.class);
        startActivity(contact);
    }

    public void retrievepasse(View view)
    {
        // Missing pays, ville or entreprise values become empty strings in the body.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplication());
        String pays = sp.getString("pays", "");
        String ville = sp.getString("ville", "");
        String entreprise = sp.getString("entreprise", "");
        String informations = "\n" + "Pays : " + pays +
                "\nVille : " +ville + "\nEntreprise : " + entreprise;
        mdp_oublie = informations;

        //Envoyer par mail une demande de réinitialisation du mot de passe
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        email.putExtra(Intent.EXTRA_TEXT, mdp_oublie);
        startActivity(Intent.createChooser(email, null));


    }

}
