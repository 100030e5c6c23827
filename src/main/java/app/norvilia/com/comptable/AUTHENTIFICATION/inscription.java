/*
 * Creates an account in Firebase Authentication from an e-mail and a phone number made of the
 * country dialing code plus the typed digits. It then saves the new user id and contact details in
 * the app's private preferences. The "section" extra from the launching intent decides what
 * happens next. The save_restore and boot_restore sections ask Firebase Storage for the download
 * URL of the backup named after the phone, and hand the result to RestoreSuccessListener or
 * RestoreFailureListener. The licence section shows a notice and closes. The product, price and
 * image extras are only passed on to connexion when the user switches to sign-in, and the spinner
 * listener keeps the dialing-code label in step with the chosen country.
 */
package app.norvilia.com.comptable.AUTHENTIFICATION;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.concurrent.Executor;

import preferences.PreferenceStore;
import util.RestoreFailureListener;
import util.RestoreSuccessListener;

public class inscription extends AppCompatActivity {

    public EditText emailInput;
    public EditText phoneInput;
    public TextView codeText;
    public ProgressDialog progressDialog;
    /**
     * Replaced in onCreate by the "section" extra. The completion handler calls section.equals on
     * it, so the launching intent is expected to supply that extra.
     */
    public String section=" ";
    public FirebaseAuth auth;
    /**
     * Falls back to 0 when the launching intent carries no "prix" extra.
     */
    public long price;
    public String produit;
    public String url;
    public SharedPreferences prefs;
    public String phone;
    public Spinner PAYS;
    /**
     * Holds the last spinner selection; the local variable of the same name in the completion
     * handler shadows it.
     */
    public String pays="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);
        getSupportActionBar().setTitle(R.string.inscription);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        section=getIntent().getStringExtra("section");

        phoneInput = (EditText) findViewById(R.id.registr_phone);
        codeText = (TextView) findViewById(R.id.country_code);
        PAYS = (Spinner) findViewById(R.id.PAYS);

        produit=getIntent().getStringExtra("produit");
        price=getIntent().getLongExtra("prix",0);
        url=getIntent().getStringExtra("imgurl");

        auth = FirebaseAuth.getInstance();
        progressDialog = new ProgressDialog(inscription.this);
        Context context1 = getBaseContext();
        // This is the same preferences file that firebase_import reads "mobile" from, so values
        // written here feed the later restore.
        prefs = context1.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        emailInput =  findViewById(R.id.registr_email);
         TextView  opensession = findViewById(R.id.seconnecter);
        opensession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes on all four extras so connexion gets the same context, and finish()
                // removes the registration screen from the back stack.
                Intent intent = new Intent(inscription.this,connexion.class);
                intent.putExtra("section",section);
                intent.putExtra("produit",produit);
                intent.putExtra("prix",price);
                intent.putExtra("imgurl",url);
                startActivity(intent);
                finish();
            }
        });

       final Button inscr =  findViewById(R.id.registr_btn);
        inscr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = emailInput.getText().toString();
                // The prefix counts toward the six-character minimum. With "+229" shown, two typed
                // digits already pass (for example "+229" + "97" = "+22997").
                phone = codeText.getText().toString().trim() + phoneInput.getText().toString().trim();
                if(!(phone != null && phone.length() >= 6)){
                    phoneInput.setError("votre numéro");
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.setError(getString(R.string.email_incorrect));
                }
                // Both checks run before this return, so both field errors can appear at the same
                // time.
                if (!(phone != null  && phone.length() >= 6) || !Patterns.EMAIL_ADDRESS.matcher(email).matches() ) {
                    return;
                }


                progressDialog.setMessage(getString(R.string.patientez));
                progressDialog.show();
                // Touches outside the dialog no longer dismiss it while account creation is
                // pending.
                progressDialog.setCanceledOnTouchOutside(false);

                // Create the account with the e-mail, the phone number serving as password
                auth.createUserWithEmailAndPassword(email, phone).addOnCompleteListener(inscription.this, new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Every failure shows the same R.string.utilise message, whatever the
                        // cause.
                        if (!task.isSuccessful()) {
                            progressDialog.dismiss();
                            Toast.makeText(getBaseContext(), R.string.utilise,  Toast.LENGTH_LONG).show();

                        }

                        else
                        {
                            progressDialog.dismiss();
                            Toast.makeText(getBaseContext(), R.string.effectue, Toast.LENGTH_LONG).show();
                            task.getResult().getUser().getEmail();
                            String uidfire=task.getResult().getUser().getUid();
                            PreferenceStore.putString(prefs,"user_id",uidfire);
                            // The "yes" flag and the uid go through PreferenceStore, while e-mail
                            // and mobile are written directly with apply().
                            PreferenceStore.putString(prefs,"authentification","yes");
                            prefs.edit().putString("email",email).apply();
                            // The "_simple" suffix is part of the stored value. The same string is
                            // passed to restoreDatabase and read back by firebase_import, so both
                            // build the same storage path.
                            prefs.edit().putString("mobile",phone+"_simple").apply();
                            final  SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
                            String entreprise = sharedPreferences.getString("entreprise", "NA");
                            String ville = sharedPreferences.getString("ville", "NA");
                            String pays = sharedPreferences.getString("pays", "NA");
                            // Any section other than these three leaves the activity open with
                            // nothing more to do.
                            if (section.equals("save_restore")||section.equals("boot_restore")){
                                restoreDatabase(phone+"_simple");

                            }
                            else if (section.equals("licence")){

                                Toast.makeText(getApplicationContext(),getString(R.string.verif_phone),Toast.LENGTH_LONG).show();
                                finish();
                            }

                        }
                    }
                });

            }

        });

        PAYS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                pays = adapterView.getItemAtPosition(pos).toString();
                pays = PAYS.getSelectedItem().toString();

                // Each name is matched exactly and case-sensitively against the spinner entry. For
                // example, "TOGO" sets "+228", and a name with no branch leaves the previous code
                // in place.
                if(pays.equals("BENIN")){
                    codeText.setText("+229");
                }
                if(pays.equals("BURKINA-FASO")){
                    codeText.setText("+226");
                }
                if(pays.equals("CAMEROUN")){
                    codeText.setText("+237");
                }
                if(pays.equals("COTE DIVOIRE")){
                    codeText.setText("+225");
                }
                if(pays.equals("GABON")){
                    codeText.setText("+241");
                }
                if(pays.equals("GHANA")){
                    codeText.setText("+233");
                }
                if(pays.equals("GUINEE")){
                    codeText.setText("+224");
                }
                if(pays.equals("GUINÉE-BISSAU")){
                    codeText.setText("+245");
                }
                if(pays.equals("GUINÉE ÉQUATORIALE")){
                    codeText.setText("+240");
                }
                if(pays.equals("MALI")){
                    codeText.setText("+223");
                }
                if(pays.equals("NIGER")){
                    codeText.setText("+227");
                }
                if(pays.equals("NIGERIA")){
                    codeText.setText("+234");
                }
                if(pays.equals("RÉPUBLIQUE CENTRAFRICAINE")){
                    codeText.setText("+236");
                }
                if(pays.equals("RÉPUBLIQUE DÉMOCRATIQUE DU CONGO")){
                    codeText.setText("+243");
                }
                if(pays.equals("RÉPUBLIQUE DU CONGO")){
                    codeText.setText("+242");
                }
                if(pays.equals("SENEGAL")){
                    codeText.setText("+221");
                }
                if(pays.equals("TCHAD")){
                    codeText.setText("+235");
                }
                if(pays.equals("TOGO")){
                    codeText.setText("+228");
                }

            }
            @Override
            public void  onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    //Restauration de la base de donnees
    public void restoreDatabase(String mobile){

        FirebaseStorage storage = FirebaseStorage.getInstance();

        String filename = "comptable_"+mobile;
        final StorageReference storageReference = storage.getReference().child("DATABASES/"+filename+".db");

        Task<Uri> downloadUrlTask = storageReference.getDownloadUrl();
        // Running the listeners on the main thread lets them update the UI directly.
        Executor executor = TaskExecutors.MAIN_THREAD;
        downloadUrlTask.addOnSuccessListener(executor, new RestoreSuccessListener(this));
        downloadUrlTask.addOnFailureListener(executor, new RestoreFailureListener(this));

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow closes the screen, and the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
