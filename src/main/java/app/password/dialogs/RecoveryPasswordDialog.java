package app.password.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.SECURITE.securite;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import s7.b_2;
import s7.e_2;
import s7.h_2;
import s7.o_2;

import x7.n0_2;

public class RecoveryPasswordDialog extends q0.a_2 {

    ArrayList<String> passwordList = new ArrayList<>();

    public String recoveredPassword, recoveryCode;
    public View dialogView;
    public EditText passwordField;
    public SharedPreferences preferences;
    public e_2 database;


    @Override
    public Dialog l0(Bundle savedInstanceState) {

        dialogView = i().getLayoutInflater().inflate(R.layout.securite_enter_pass, null);
        database = h_2.b().c();

        // Initialisation du générateur de nombres aléatoires et création de l'objet SecureRandom
        Random random = new SecureRandom();
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";

        // Générer un caractère aléatoire.
        char randomChar = chars.charAt(random.nextInt(chars.length()));

        // StringBuilder est une classe utilisée pour créer efficacement des chaînes de caractères de manière mutable.
        // Il permet de concaténer facilement plusieurs chaînes de caractères ensemble.
        StringBuilder randomStringBuilder = new StringBuilder();

        for (int i = 0; i < 5; i++) {
            char randomCharInLoop = chars.charAt(random.nextInt(chars.length()));
            randomStringBuilder.append(randomCharInLoop);
        }

        // Initialisation de la chaîne de caractères de réinitialisation avec la chaîne aléatoire générée.
        recoveryCode = randomStringBuilder.toString();

        preferences = PreferenceManager.getDefaultSharedPreferences(m());
        // Récupération du champ de saisie
        passwordField = dialogView.findViewById(R.id.pass);


        // Requete permettant d'ecouter la reference et de reconnaitre son evolution
        o_2 listener = new o_2() {

            //Lorsque la reference evolue on recupere le mot de passe de récupération
            @Override
            public void a(s7.a_2 snapshot) {

                    recoveredPassword = String.valueOf(snapshot.a("recovery_pass").d());

            }

            @Override
            public void b(b_2 error) {

            }
        };
        database.a(new n0_2(database.a_5, listener, database.c()));



        AlertDialog.Builder builder = new AlertDialog.Builder(m());
        try{

            builder.setView(dialogView).
                    setTitle("Entrer votre mot de passe")
                    // Bouton (Oui/Ok)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Si le champ de saisie n'est pas vide
                            if (!TextUtils.isEmpty(passwordField.getText())){

                                // On récupère le mot de passe enregistré dans les préférences
                                String pwd = preferences.getString("passe", "");
                                // Si la saisie correspond au mot de passe enregistré ou au mot de passe de récupération

                                if (passwordField.getText().toString().equals(pwd) || passwordField.getText().toString().equals(recoveredPassword)){

                                    Intent intent = new Intent(i(), securite.class);
                                    j0(intent);

                                }else {

                                    // Mot de passe incorrect
                                    Toast.makeText(m(), y(R.string.code_incorrect), Toast.LENGTH_LONG).show();
                                }

                                // Le mot de passe de récupération utilisé est remplacé par un nouveau code
                                if (passwordField.getText().toString().equals(recoveredPassword)) {
                                    database.d("recovery_pass").f(recoveryCode);
                                }

                            }else {

                                //champ de saisie vide
                                Toast.makeText(m(), y(R.string.error), Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    // Bouton (Annuler/Cancel)
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ne rien faire ici
                        }
                    });
        }catch (Exception e){

            e.printStackTrace();
        }

        return builder.create();
    }
}
