/*
 * Collects a company name, town, surname, first name and number from a form, saves them to shared
 * preferences once all five are filled, and moves the user to the next setup step. Saving and
 * navigation happen in continu, which takes a View and reads the fields bound in onCreate. continu
 * branches on configuration.selectedOption, so that value must be set before continu runs.
 * Depending on it, continu either shows a dialog about another app version or goes straight to
 * firstboot.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import validation.FieldValidator;

	public class utilisateur_info extends AppCompatActivity{
		/**
		 * Bound in onCreate and read by continu, so continu must not be called before onCreate has
		 * run.
		 */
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
			getSupportActionBar().setTitle(R.string.configuration);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}public void continu(View v){
			// FieldValidator must report every one of the five fields as non-empty. If any is
			// empty, nothing is saved and the toast in the else branch is shown.
			if( !FieldValidator.isEmpty(entreprise)  && !FieldValidator.isEmpty(ville) && !FieldValidator.isEmpty(nom) && !FieldValidator.isEmpty(prenom)  && !FieldValidator.isEmpty(numero)){
				// Two stores are written: this private named file and the default preferences.
				// Company and town go into both. The company key differs in case between them
				// ("ENTREPRISE" here, "entreprise" there), so readers of either key find it.
				final SharedPreferences prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", MODE_PRIVATE);
				final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());
				sharedPref.edit().putString("entreprise",entreprise.getText().toString()).apply();
				prefs.edit().putString("ENTREPRISE",entreprise.getText().toString()).apply();
				sharedPref.edit().putString("ville",ville.getText().toString()).apply();
				prefs.edit().putString("ville",ville.getText().toString()).apply();
				prefs.edit().putString("NOM",nom.getText().toString()).apply();
				prefs.edit().putString("PRENOM",prenom.getText().toString()).apply();
				prefs.edit().putString("numero_wh",numero.getText().toString()).apply();
				// The chosen option text is stored verbatim, so later readers compare against the
				// same exact string.
				prefs.edit().putString("employe",configuration.selectedOption).apply();
				// The dialog is shown only for the two recognised options. The final else branch
				// returns before da.show().
				AlertDialog.Builder  da= new AlertDialog.Builder(utilisateur_info.this);
				// Remote-management choice: "oui" opens the store listing without finishing this
				// screen, so back returns here. "non" continues to firstboot and closes this
				// screen.
				if(configuration.selectedOption.equals("Gérer et superviser mes employés à distance depuis mon téléphone ou mon ordinateur ( Internet necessaire )")){
					da.setTitle("Version en temps réel");
					da.setMessage("Nous vous proposons la version en temps réel qui est plus adaptée pour la gestion et la supersivion à distance des opérations éffectuées par vos employés.\nSouhaitez vous télécharger la version en temps réel ?");
					da.setPositiveButton("oui",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							// The market: scheme asks the store app to open the details page for
							// that package id.
							Uri gure= Uri.parse("market://details?id=com.example.realtime");
							Intent intent = new Intent(Intent.ACTION_VIEW,gure);
							startActivity(intent);
						}
					});
					da.setNegativeButton("non",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							startActivity(new Intent(getApplicationContext(),firstboot.class));
                            finish();
						}
					});
				}else if(configuration.selectedOption.equals("Gérer uniquement depuis mon ordinateur ( Hors connexion )")){
					// Offline-PC choice: the single OK button continues to firstboot and closes
					// this screen.
					da.setTitle("Version PC hors ligne");
					da.setMessage("Veuillez accéder au lien suivant depuis votre ordinateur pour télécharger la version PC hors ligne:\nwww.desktop-app.example ");
					da.setPositiveButton("OK",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							startActivity(new Intent(getApplicationContext(),firstboot.class));
                            finish();
						}
					});
				}else{
					// Any other option skips the dialog entirely and goes straight to firstboot.
					startActivity(new Intent(this,firstboot.class));
                    finish();
					return;
				}
				da.show();
			}else
				Toast.makeText(this,R.string.remplissage,Toast.LENGTH_LONG).show();
		}@Override
			public boolean onOptionsItemSelected(MenuItem item){
			switch(item.getItemId()){
			// The up arrow closes the screen. There is no break, so control then reaches the super
			// call, whose result is returned.
			case android.R.id.home:finish();
			}
			return super.onOptionsItemSelected(item);
		}


    }
