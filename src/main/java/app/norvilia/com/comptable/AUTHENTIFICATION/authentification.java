/*
 * Verifies a phone number by SMS with Firebase phone authentication, then sends the user on to the
 * next screen. The user picks a country, and updateCountryCode writes its dialing prefix into a
 * label. envoyer_code joins that prefix to the typed number and starts verification with the
 * shared callbacks object. onCodeSent stores the identifier that verifyPhone needs, so a code can
 * only be checked after that callback has run. A code retrieved automatically and a typed code
 * both go through verifyPhone. Success, or a failed verification, ends in the routing that
 * inscription makes from the section extra.
 */
package app.norvilia.com.comptable.AUTHENTIFICATION;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class authentification extends AppCompatActivity {
    public FirebaseAuth auth;
    public Button registerButton;
    public TextView countryCodeView;
    public EditText phoneField;
    public EditText codeField;
    public Spinner countrySpinner;
    public ProgressBar progressBar;
    public LinearLayout codeLayout;
    /**
     * Holds the first argument of onCodeSent, which verifyPhone passes to
     * PhoneAuthProvider.getCredential as the verification identifier; it stays null until a code
     * has been sent.
     */
    public String phoneNumber;
    public SharedPreferences prefs;
    /**
     * Overwritten in onCreate by the launching intent's "section" extra; "boot_restore" routes to
     * connexion, and any other value routes to inscription.
     */
    public String section=" ";
    public String country="";
    /**
     * Prefix plus local number, for example "+229" and "97000000" give "+22997000000"; built in
     * envoyer_code and handed to Firebase.
     */
    public String fullNumber=" ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenfication);

        phoneField=(EditText)findViewById(R.id.registr_phone);
        countryCodeView=(TextView)findViewById(R.id.country_code);
        registerButton=(Button) findViewById(R.id.registr_btn);
        codeLayout=(LinearLayout)findViewById(R.id.code_champ);
        codeField=(EditText)findViewById(R.id.code);
        countrySpinner=(Spinner)findViewById(R.id.PAYS);
        Button valider_btn=(Button)findViewById(R.id.valider);
        progressBar=findViewById(R.id.comptable_progress_bar);
        auth=FirebaseAuth.getInstance();
        section=getIntent().getStringExtra("section");
        //chargement des pays
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplication(),
                R.array.pays, android.R.layout.simple_spinner_item);
        // Afficher la liste avec un type dropdown.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Appliquer l'adapter our le spinner
        countrySpinner.setAdapter(adapter);
        prefs=getBaseContext().getSharedPreferences("app.norvilia.com.comptable",0);

        // The last chosen country is read from the default preferences under "pays"; "none" means
        // nothing was saved, and the spinner is left as the adapter set it.
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplication());
        String a=preferences.getString("pays","none");
        if(!a.equals("none")){
            // The saved label must equal an entry of R.array.pays for getPosition to find it;
            // updateCountryCode then writes the matching prefix right away.
            countrySpinner.setSelection(adapter.getPosition(a));
            updateCountryCode();
        }
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection change refreshes the prefix label, so a later envoyer_code uses
                // the newly chosen country.
                country = parent.getItemAtPosition(position).toString();
                updateCountryCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getSupportActionBar().setTitle("Vérification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar back arrow is handled; it finishes this activity.
        switch (item.getItemId()){

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //verification du code envoyé par sms
    public void verifielecode(View view) {
        // Takes the code the user typed and checks it through verifyPhone, the same path an
        // automatically retrieved code follows.
        String code=codeField.getText().toString().trim();
        if(code!=null){
            verifyPhone(code);
        }
    }
    /**
     * With section "boot_restore" this opens connexion and keeps this activity alive; otherwise it
     * opens inscription and finishes this one. Both receive section "save_restore", and the view
     * argument is not read, which is why verifyPhone can pass null.
     */
    public void inscription(View view){
        if(section.equals("boot_restore")){
            Intent intent =new Intent(getBaseContext(), connexion.class);
            intent.putExtra("section","save_restore");
            startActivity(intent);
        }
        else{
            Intent intent =new Intent(getBaseContext(), inscription.class);
            intent.putExtra("section","save_restore");
            startActivity(intent);
            finish();
        }
    }


    public void envoyer_code(View view) {

        //verification si le champ est dabord rempli
        fullNumber=countryCodeView.getText().toString().trim()+phoneField.getText().toString().trim();
        // The combined string needs at least nine characters: "+229" plus "12345" gives
        // "+22912345", length 9, which passes. A shorter result marks the phone field with an
        // error and sends nothing.
        if(fullNumber.isEmpty() || fullNumber.length()<9){
            phoneField.setError("Inserez un numéro valide");
            phoneField.requestFocus();
        }
        else{
            // The code field appears and the send button is hidden and disabled, so this screen
            // starts only one verification.
            codeLayout.setVisibility(View.VISIBLE);
            registerButton.setEnabled(false);
            registerButton.setVisibility(View.INVISIBLE);
            codeField.requestFocus();
            //envoi du code de vérification par sms (délai de récupération automatique : 60 secondes)
            FirebaseAuth firebaseAuth=auth;
            Objects.requireNonNull(firebaseAuth, "null reference");
            String number=fullNumber;
            Long timeout=60L;
            TimeUnit unit=TimeUnit.SECONDS;
            PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks=callbacks;
            // Firebase sends the SMS and reports to callbacks; within the 60-second timeout it may
            // also read the code itself and call onVerificationCompleted.
            PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(firebaseAuth).setPhoneNumber(number).setTimeout(timeout, unit).setActivity(this).setCallbacks(verificationCallbacks).build());
        }
    }

    /**
     * Receives the results of verifyPhoneNumber; a typed code can only be checked once onCodeSent
     * has supplied the identifier stored in phoneNumber.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(getApplicationContext(), "Veuillez réessayer ", Toast.LENGTH_LONG).show();
            // On failure the user is routed exactly as inscription does, using the same section
            // rule.
            if(section.equals("boot_restore")){
                Intent intent =new Intent(getBaseContext(), connexion.class);
                intent.putExtra("section","save_restore");
                startActivity(intent);
            }
            else{
                Intent intent =new Intent(getBaseContext(), inscription.class);
                intent.putExtra("section","save_restore");
                startActivity(intent);
                finish();
            }

        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            phoneNumber=s;
        }


        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            String code=phoneAuthCredential.getSmsCode();
            // getSmsCode can be null when the credential arrives without an SMS code; in that case
            // nothing is filled in or checked here.
            if(code!=null){
                codeField.setText(code);
                verifyPhone(code);

            }
        }
    };

    /**
     * The parameter holds the SMS code, not the view of the same name. The credential built from
     * phoneNumber and this code signs the user in; success moves on through inscription(null) and
     * failure shows a retry message, with the listener tied to this activity.
     */
    public final void verifyPhone(String codeField){
        try {
            PhoneAuthCredential credentiel = PhoneAuthProvider.getCredential(phoneNumber, codeField);
            auth.signInWithCredential(credentiel).addOnCompleteListener(this, task -> {
                if(task.isSuccessful()){
                    inscription(null);
                }
                else{
                    Toast.makeText(getApplicationContext(), "Veuillez réessayer ", Toast.LENGTH_LONG).show();
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),getString(R.string.internet_conectioin),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps the selected spinner label to its dialing prefix, for example "SENEGAL" gives "+221".
     * Matching is exact, accents and case included, and a label not listed leaves the previous
     * prefix in countryCodeView.
     */
    public final void updateCountryCode(){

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

}
