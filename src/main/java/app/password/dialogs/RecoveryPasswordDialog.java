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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;


/**
 * Opens the securite screen when the input matches either the local password or the current remote
 * recovery_pass. A recovery value that is used is replaced by a new code.
 */
public class RecoveryPasswordDialog extends androidx.fragment.app.DialogFragment {

    ArrayList<String> passwordList = new ArrayList<>();

    /**
     * recoveredPassword stays null until the first snapshot arrives. Until then no input can equal
     * it, so only the local password is accepted.
     */
    public String recoveredPassword, recoveryCode;
    public View dialogView;
    public EditText passwordField;
    public SharedPreferences preferences;
    public DatabaseReference database;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogView = requireActivity().getLayoutInflater().inflate(R.layout.securite_enter_pass, null);
        database = FirebaseDatabase.getInstance().getReference();

        // Initialisation du générateur de nombres aléatoires et création de l'objet SecureRandom
        Random random = new SecureRandom();
        // 36 symbols. Five draws give 36^5 = 60,466,176 possible codes.
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";

        // Générer un caractère aléatoire.
        char randomChar = chars.charAt(random.nextInt(chars.length()));

        // StringBuilder est une classe utilisée pour créer efficacement des chaînes de caractères de manière mutable.
        // Il permet de concaténer facilement plusieurs chaînes de caractères ensemble.
        StringBuilder randomStringBuilder = new StringBuilder();

        // Builds a five-character code, each character drawn uniformly from chars with
        // SecureRandom.
        for (int i = 0; i < 5; i++) {
            char randomCharInLoop = chars.charAt(random.nextInt(chars.length()));
            randomStringBuilder.append(randomCharInLoop);
        }

        // Initialisation de la chaîne de caractères de réinitialisation avec la chaîne aléatoire générée.
        recoveryCode = randomStringBuilder.toString();

        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Récupération du champ de saisie
        passwordField = dialogView.findViewById(R.id.pass);


        // Requete permettant d'ecouter la reference et de reconnaitre son evolution
        ValueEventListener listener = new ValueEventListener() {

            //Lorsque la reference evolue on recupere le mot de passe de récupération
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                    Object recoveryValue = snapshot.child("recovery_pass").getValue();
                    // A missing key is stored as null rather than the text "null", so typing
                    // "null" cannot match an absent recovery value.
                    recoveredPassword = recoveryValue != null ? String.valueOf(recoveryValue) : null;

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        // Listens on the database root, so recoveredPassword is refreshed on every change,
        // including the setValue made below.
        database.addValueEventListener(listener);



        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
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

                                    // Reached for either the local password or the recovery value.
                                    Intent intent = new Intent(requireActivity(), securite.class);
                                    startActivity(intent);

                                }else {

                                    // Mot de passe incorrect
                                    Toast.makeText(requireContext(), getString(R.string.code_incorrect), Toast.LENGTH_LONG).show();
                                }

                                // Le mot de passe de récupération utilisé est remplacé par un nouveau code
                                if (passwordField.getText().toString().equals(recoveredPassword)) {
                                    // Tested separately from the match above. The code is replaced
                                    // whenever the input equals the recovery value, even if it
                                    // also equals the local password. recoveryCode is generated
                                    // once per dialog creation, so repeated uses within one dialog
                                    // write the same code.
                                    database.child("recovery_pass").setValue(recoveryCode);
                                }

                            }else {

                                //champ de saisie vide
                                Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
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

            // Configuration errors are only printed, and create() still runs on the partly
            // configured builder.
            e.printStackTrace();
        }

        return builder.create();
    }
}
