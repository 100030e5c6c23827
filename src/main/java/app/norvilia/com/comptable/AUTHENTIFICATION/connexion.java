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

import c7.c_2;
import c7.j0_2;

import com.google.android.gms.common.internal.d_2;
import com.google.firebase.auth.FirebaseAuth;

import e5.ia_2;
import e5.lb_2;
import e5.nb;

import f.h_2;

import java.util.Random;
import java.util.concurrent.Executor;

import o5.i_2;
import o5.k_2;

import w6.e_2;

public class connexion extends h_2 {

  public EditText emailField;
    public TextView countryCodeView;
    public Spinner countrySpinner;
    public String phoneNumber;
    public EditText phoneField;
    public FirebaseAuth auth;
    public String country="";
    public String section=" ";
    public ProgressDialog progressDialog;
    public SharedPreferences prefs;
    public String userId;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);
        prefs=getBaseContext().getSharedPreferences("app.norvilia.com.comptable",0);
         s7.h_2.b().c();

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
                phoneNumber=countryCodeView.getText().toString().trim()+phoneField.getText().toString().trim();
                boolean connect=false;

                    //verifection du numero de telephone
                    connect=phoneNumber!=null && phoneNumber.length()>=2;
                    if(!connect){
                        phoneField.setError("votre numéro");
                    }


                //verifie si il et bien saisie
                connect=verifieEmail(email);
                if(!connect){
                    emailField.setError(getString(R.string.email_incorrect));
                }

                if(verifieEmail(email) && phoneNumber!=null && phoneNumber.length()>=2){
                    progressDialog.setMessage(getString(R.string.patientez));
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    auth=FirebaseAuth.getInstance();
                    final String mot_de_passe=phoneNumber;
                    //connexion par email, le numéro de téléphone sert de mot de passe
                    FirebaseAuth firebaseAuth=auth;
                    d_2.e(email);
                    d_2.e(mot_de_passe);
                    nb authApi=firebaseAuth.e;
                    e_2 firebaseApp=firebaseAuth.a;
                    String tenantId=firebaseAuth.j;
                    j0_2 signInCallback=new j0_2(firebaseAuth);
                    lb_2 signInRequest=new ia_2(email, mot_de_passe, tenantId, 1);
                    signInRequest.f(firebaseApp);
                    signInRequest.d(signInCallback);
                    authApi.a(signInRequest).c(connexion.this, new o5.d_2<c_2>() {
                        @Override
                        public void a(i_2<c_2> task) {
                            if(!task.q()){
                               progressDialog.dismiss();
                               Toast.makeText(getBaseContext(),R.string.auth_false,Toast.LENGTH_SHORT).show();
                            }
                            else{
                                //stockage des information de connexion dans le preference
                                progressDialog.dismiss();
                                String em=task.m().g().N();
                                userId=task.m().g().R();
                                prefs.edit().putString("userid",userId).apply();
                                prefs.edit().putString("authentification","yes").apply();
                                prefs.edit().putString("email",em).apply();
                                prefs.edit().putString("mobile",phoneNumber+"_simple").apply();
                                Random random=new Random();
                                int res=random.nextInt(800000);

                                if(section.equals("save_restore")||section.equals( "boot_restore")){

                                    String filename=phoneNumber+"_simple";
                                    String bddname="comptable_"+filename;
                                    //récupération de l'adresse de la base sauvegardée
                                    i_2<Uri> downloadTask=a9.c_2.c().e().d("DATABASES/" + bddname + ".db").e();
                                    Executor executor=k_2.a;
                                    downloadTask.g(executor, uri -> finish());
                                    downloadTask.e(executor, e -> {
                                        e.printStackTrace();
                                        Toast.makeText(getBaseContext(),getString(R.string.internet_conectioin),Toast.LENGTH_SHORT).show();
                                    });
                                }

                                else if(section.equals("licence")){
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
