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

import app.norvilia.com.comptable.Comptable_web.LoginActivity;
import app.norvilia.com.comptable.Comptable_web.registrationActivity;
import app.norvilia.com.comptable.R;

import c7.i0_2;
import c7.r_2;
import c7.s_2;
import c7.t_2;

import com.google.android.gms.common.internal.d_2;
import com.google.firebase.auth.FirebaseAuth;

import e5.tb;

import f.h_2;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import o5.k_2;

import w6.f_2;

public class authentification extends h_2 {
    public FirebaseAuth auth;
    public Button registerButton;
    public TextView countryCodeView;
    public EditText phoneField;
    public EditText codeField;
    public Spinner countrySpinner;
    public ProgressBar progressBar;
    public LinearLayout codeLayout;
    public String phoneNumber;
    public SharedPreferences prefs;
    public String section=" ";
    public String country="";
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

        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplication());
        String a=preferences.getString("pays","none");
        if(!a.equals("none")){
            countrySpinner.setSelection(adapter.getPosition(a));
            updateCountryCode();
        }
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country = parent.getItemAtPosition(position).toString();
                updateCountryCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        x().t("Vérification");
        x().n(true);
        x().o(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //verification du code envoyé par sms
    public void verifielecode(View view) {
        String code=codeField.getText().toString().trim();
        if(code!=null){
            verifyPhone(code);
        }
    }
    public void inscription(View view){
        if(section.equals("boot_restore")){
            Intent intent =new Intent(getBaseContext(), LoginActivity.class);
            intent.putExtra("section","save_restore");
            startActivity(intent);
        }
        else{
            Intent intent =new Intent(getBaseContext(), registrationActivity.class);
            intent.putExtra("section","save_restore");
            startActivity(intent);
            finish();
        }
    }


    public void envoyer_code(View view) {

        //verification si le champ est dabord rempli
        fullNumber=countryCodeView.getText().toString().trim()+phoneField.getText().toString().trim();
        if(fullNumber.isEmpty() || fullNumber.length()<9){
            phoneField.setError("Inserez un numéro valide");
            phoneField.requestFocus();
        }
        else{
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
            Long timeoutSeconds=unit.convert(timeout.longValue(), unit);
            t_2 verificationCallbacks=callbacks;
            d_2.i(firebaseAuth, "FirebaseAuth instance cannot be null");
            d_2.i(timeoutSeconds, "You must specify an auto-retrieval timeout; please call #setTimeout()");
            d_2.i(verificationCallbacks, "You must specify callbacks on your PhoneAuthOptions. Please call #setCallbacks()");
            d_2.i(this, "You must specify an Activity on your PhoneAuthOptions. Please call #setActivity()");
            Executor executor=k_2.a;
            if(timeoutSeconds<0L || timeoutSeconds>120L){
                throw new IllegalArgumentException("We only support 0-120 seconds for sms-auto-retrieval timeout");
            }
            d_2.f(number, "The given phoneNumber is empty. Please set a non-empty phone number with #setPhoneNumber()");
            d_2.b(true, "You cannot require sms validation without setting a multi-factor session.");
            d_2.b(true, "A phoneMultiFactorInfo must be set for second factor sign-in.");
            d_2.e(number);
            long timeoutValue=timeoutSeconds;
            Objects.requireNonNull(this, "null reference");
            if(!tb.c(number, verificationCallbacks, this, executor)){
                firebaseAuth.m.a(firebaseAuth, number, this, firebaseAuth.h()).d(new i0_2(firebaseAuth, number, timeoutValue, unit, verificationCallbacks, this, executor, false));
            }
        }
    }

    public t_2 callbacks = new t_2() {
        @Override
        public void d(f_2 e) {
            Toast.makeText(getApplicationContext(), "Veuillez réessayer ", Toast.LENGTH_LONG).show();
            if(section.equals("boot_restore")){
                Intent intent =new Intent(getBaseContext(), LoginActivity.class);
                intent.putExtra("section","save_restore");
                startActivity(intent);
            }
            else{
                Intent intent =new Intent(getBaseContext(), registrationActivity.class);
                intent.putExtra("section","save_restore");
                startActivity(intent);
                finish();
            }

        }

        @Override
        public void b(String s, s_2 forceResendingToken) {
            phoneNumber=s;
        }


        @Override
        public void c(r_2 phoneAuthCredential) {
            String code=phoneAuthCredential.n;
            if(code!=null){
                codeField.setText(code);
                verifyPhone(code);

            }
        }
    };

    public final void verifyPhone(String codeField){
        try {
            r_2 credentiel = r_2.P(phoneNumber, codeField);
            auth.c(credentiel).c(this, task -> {
                if(task.q()){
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
