/*
 * Signs a user in with an email address, using their full phone number as the password, and stores
 * the account details in preferences. A click validates both fields and starts FirebaseAuth email
 * sign-in. On success it writes user_id, authentification, email and mobile to the
 * "app.norvilia.com.comptable" preferences. The section extra from the launching intent then picks
 * the exit: the restore sections look up a saved database file in Firebase Storage and close once
 * it is found, and "licence" closes after a message. The country spinner sets the prefix that is
 * put in front of the typed number.
 */
package app.norvilia.com.comptable.AUTHENTIFICATION;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.Random;
import java.util.concurrent.Executor;

public class connexion extends AppCompatActivity {

  public EditText emailField;
    public TextView countryCodeView;
    public Spinner countrySpinner;
    /**
     * Prefix plus typed number, for example "+229" and "97000000" give "+22997000000"; it serves
     * as the password and as the key of the backup file name.
     */
    public String phoneNumber;
    public EditText phoneField;
    public FirebaseAuth auth;
    public String country="";
    /**
     * Read from the launching intent and compared after sign-in against "save_restore",
     * "boot_restore" and "licence".
     */
    public String section=" ";
    public ProgressDialog progressDialog;
    public SharedPreferences prefs;
    /**
     * Firebase uid of the signed-in account, also saved under "user_id".
     */
    public String userId;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);
        prefs=getBaseContext().getSharedPreferences("app.norvilia.com.comptable",0);
         FirebaseDatabase.getInstance().getReference();

         section=getIntent().getStringExtra("section");
        countrySpinner=(Spinner)findViewById(R.id.PAYS);
        emailField=findViewById(R.id.conn_email);
        phoneField=findViewById(R.id.registr_phone);
        countryCodeView=(TextView)findViewById(R.id.country_code);
        progressDialog=new ProgressDialog(this);
        final String produit_cmd=getIntent().getStringExtra("produit");
        final long prixunitcmd=getIntent().getLongExtra("prix",0);
        Button btnn_conexion=(Button)findViewById(R.id.connexion_btn);
        btnn_conexion.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String email=emailField.getText().toString();
                // The prefix label comes first, so the password depends on the chosen country as
                // well as on the digits typed.
                phoneNumber=countryCodeView.getText().toString().trim()+phoneField.getText().toString().trim();
                boolean connect=false;

                    //verifection du numero de telephone
                    connect=phoneNumber!=null && phoneNumber.length()>=2;
                    // Each check marks its own field, so both errors can show at once; connect is
                    // then overwritten by the email check, and the test below is what decides
                    // sign-in.
                    if(!connect){
                        phoneField.setError("votre numéro");
                    }


                //verifie si il et bien saisie
                connect=verifieEmail(email);
                if(!connect){
                    emailField.setError(getString(R.string.email_incorrect));
                }

                // Both conditions are tested again here: a valid email, and at least two
                // characters of prefix plus number.
                if(verifieEmail(email) && phoneNumber!=null && phoneNumber.length()>=2){
                    progressDialog.setMessage(getString(R.string.patientez));
                    progressDialog.show();
                    // Touching outside does not close the dialog, so it stays until the sign-in
                    // result dismisses it.
                    progressDialog.setCanceledOnTouchOutside(false);
                    // auth is only assigned here, after validation has passed.
                    auth=FirebaseAuth.getInstance();
                    final String mot_de_passe=phoneNumber;
                    //connexion par email, le numéro de téléphone sert de mot de passe
                    FirebaseAuth firebaseAuth=auth;
                    // The phone string is the password, so sign-in succeeds only for an account
                    // created with this exact email and number; the listener is bound to this
                    // activity.
                    firebaseAuth.signInWithEmailAndPassword(email, mot_de_passe).addOnCompleteListener(connexion.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // On failure the dialog closes and a message appears; the user stays
                            // here and can try again.
                            if(!task.isSuccessful()){
                               progressDialog.dismiss();
                               Toast.makeText(getBaseContext(),R.string.auth_false,Toast.LENGTH_SHORT).show();
                            }
                            else{
                                //stockage des information de connexion dans le preference
                                progressDialog.dismiss();
                                String em=task.getResult().getUser().getEmail();
                                userId=task.getResult().getUser().getUid();
                                // Each value is written through its own apply(); mobile gets the
                                // "_simple" suffix, for example "+22997000000_simple", the same
                                // string used for the backup name below.
                                prefs.edit().putString("user_id",userId).apply();
                                prefs.edit().putString("authentification","yes").apply();
                                prefs.edit().putString("email",em).apply();
                                prefs.edit().putString("mobile",phoneNumber+"_simple").apply();
                                Random random=new Random();
                                int res=random.nextInt(800000);

                                // Both restore sections look up the backup; a section other than
                                // these and "licence" leaves the user on this screen after
                                // sign-in.
                                if(section.equals("save_restore")||section.equals( "boot_restore")){

                                    String filename=phoneNumber+"_simple";
                                    String bddname="comptable_"+filename;
                                    //récupération de l'adresse de la base sauvegardée
                                    Task<Uri> downloadTask=FirebaseStorage.getInstance().getReference().child("DATABASES/" + bddname + ".db").getDownloadUrl();
                                    Executor executor=TaskExecutors.MAIN_THREAD;
                                    // Success closes this screen, and failure keeps it open with a
                                    // connection message; both listeners run on the main thread so
                                    // they can touch the UI.
                                    downloadTask.addOnSuccessListener(executor, uri -> finish());
                                    downloadTask.addOnFailureListener(executor, e -> {
                                        e.printStackTrace();
                                        Toast.makeText(getBaseContext(),getString(R.string.internet_conectioin),Toast.LENGTH_SHORT).show();
                                    });
                                }

                                else if(section.equals("licence")){
                                    // For "licence", signing in is all that is needed: a message
                                    // appears and the screen closes.
                                    Toast.makeText(getApplicationContext(), getString(R.string.verif_phone), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }
                    });

                }
            }
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country = parent.getItemAtPosition(position).toString();
                // The label is read again from the spinner's current selection; the mapping below
                // is the same as updateCountryCode in authentification, for example "TOGO" gives
                // "+228", and an unlisted label keeps the old prefix.
                country=countrySpinner.getSelectedItem().toString();
                if(country.equals("BENIN")){
                    countryCodeView.setText("+229");
                }

                if(country.equals("BURKINA-FASO")){
                    countryCodeView.setText("+226");
                }

                if(country.equals("CAMEROUN")){
                    countryCodeView.setText("+237");
                }
                if(country.equals("COTE DIVOIRE")){
                    countryCodeView.setText("+225");
                }
                if(country.equals("GABON")){
                    countryCodeView.setText("+241");
                }
                if(country.equals("GHANA")){
                    countryCodeView.setText("+233");
                }
                if(country.equals("GUINEE")){
                    countryCodeView.setText("+224");
                }
                if(country.equals("GUINÉE-BISSAU")){
                    countryCodeView.setText("+245");
                }
                if(country.equals("GUINÉE ÉQUATORIALE")){
                    countryCodeView.setText("+240");
                }
                if(country.equals("MALI")){
                    countryCodeView.setText("+223");
                }
                if(country.equals("NIGER")){
                    countryCodeView.setText("+227");
                }
                if(country.equals("NIGERIA")){
                    countryCodeView.setText("+234");
                }
                if(country.equals("RÉPUBLIQUE CENTRAFRICAINE")){
                    countryCodeView.setText("+236");
                }
                if(country.equals("RÉPUBLIQUE DÉMOCRATIQUE DU CONGO")){
                    countryCodeView.setText("+243");
                }
                if(country.equals("RÉPUBLIQUE DU CONGO")){
                    countryCodeView.setText("+242");
                }

                if(country.equals("SENEGAL")){
                    countryCodeView.setText("+221");
                }
                if(country.equals("TCHAD")){
                    countryCodeView.setText("+235");
                }

                if(country.equals("TOGO")){
                    countryCodeView.setText("+228");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Returns false for null; otherwise the whole untrimmed string must match Android's
     * EMAIL_ADDRESS pattern, so an empty entry or one with surrounding spaces fails.
     */
    private boolean verifieEmail(String email){
        boolean isEmailValid = false;
        if (email == null) {

            isEmailValid = false;
        } else {

            isEmailValid = android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        return isEmailValid;
    }


}
