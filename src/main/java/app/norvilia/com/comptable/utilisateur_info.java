package app.norvilia.com.comptable;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.b_2;

import com.google.android.material.textfield.TextInputEditText;

import f.h_2;
import payment.BlankFieldChecker;

	public class utilisateur_info extends h_2{
		public TextInputEditText entreprise,ville,nom,prenom,numero;

		@Override
		public void onCreate(Bundle b){
			super.onCreate(b);
			setContentView(R.layout.activity_utilisateur_info);
			entreprise=(TextInputEditText) findViewById(R.id.entreprise);
			ville=(TextInputEditText) findViewById(R.id.ville);
			numero=(TextInputEditText) findViewById(R.id.numero);
			nom=(TextInputEditText) findViewById(R.id.nom);
			prenom=(TextInputEditText) findViewById(R.id.prenom);
			TextInputEditText emPloyé=(TextInputEditText) findViewById(R.id.employe);
			x().s(R.string.configuration);
			x().n(true);
			x().o(true);
		}public void continu(View v){
			if( !BlankFieldChecker.isBlank(entreprise)  && !BlankFieldChecker.isBlank(ville) && !BlankFieldChecker.isBlank(nom) && !BlankFieldChecker.isBlank(prenom)  && !BlankFieldChecker.isBlank(numero)){
				final SharedPreferences prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE);
				final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());
				sharedPref.edit().putString("entreprise",entreprise.getText().toString()).apply();
				prefs.edit().putString("ENTREPRISE",entreprise.getText().toString()).apply();
				sharedPref.edit().putString("ville",ville.getText().toString()).apply();
				prefs.edit().putString("ville",ville.getText().toString()).apply();
				prefs.edit().putString("NOM",nom.getText().toString()).apply();
				prefs.edit().putString("PRENOM",prenom.getText().toString()).apply();
				prefs.edit().putString("numero_wh",numero.getText().toString()).apply();
				prefs.edit().putString("employe",configuration.selectedOption).apply();
				b_2.a_2  da= new b_2.a_2(utilisateur_info.this);
				if(configuration.selectedOption.equals("Gérer et superviser mes employés à distance depuis mon téléphone ou mon ordinateur ( Internet necessaire )")){
					da.a.d="Version en temps réel";
					da.a.f="Nous vous proposons la version en temps réel qui est plus adaptée pour la gestion et la supersivion à distance des opérations éffectuées par vos employés.\nSouhaitez vous télécharger la version en temps réel ?";
					da.a.g="oui";da.a.h=new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							Uri gure= Uri.parse("market://details?id=com.example.realtime");
							Intent intent = new Intent(Intent.ACTION_VIEW,gure);
							startActivity(intent);
						}
					};
					da.a.i="non";da.a.j=new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							startActivity(new Intent(getApplicationContext(),firstboot.class));
                            finish();
						}
					};
				}else if(configuration.selectedOption.equals("Gérer uniquement depuis mon ordinateur ( Hors connexion )")){
					da.a.d="Version PC hors ligne";
					da.a.f="Veuillez accéder au lien suivant depuis votre ordinateur pour télécharger la version PC hors ligne:\nwww.desktop-app.example ";
					da.a.g="OK";da.a.h=new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							startActivity(new Intent(getApplicationContext(),firstboot.class));
                            finish();
						}
					};
				}else{
					startActivity(new Intent(this,firstboot.class));
                    finish();
					return;
				}
				da.f();
			}else
				Toast.makeText(this,R.string.remplissage,Toast.LENGTH_LONG).show();
		}@Override
			public boolean onOptionsItemSelected(MenuItem item){
			switch(item.getItemId()){
			case android.R.id.home:finish();
			}
			return super.onOptionsItemSelected(item);
		}


    }
