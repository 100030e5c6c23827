package app.password.dialogs;

import app.norvilia.com.comptable.SECURITE.starting_password;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * When recovery_pass on the node equals owner.passe, that value becomes the local password and the
 * remote value is replaced by owner.code_retrieve.
 */
public class PasswordResetListener implements ValueEventListener {
    public final starting_password owner;

    public PasswordResetListener(starting_password owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Récupérer la valeur du mot de passe de récupération
        Object recoveryValue = snapshot.child("recovery_pass").getValue();
        // owner.username is overwritten on every change. A missing value becomes the text "null",
        // which is why the test below checks recoveryValue itself for null.
        owner.username = String.valueOf(recoveryValue);

        // Vérifier si le mot de passe saisi correspond au mot de passe de récupération
        if (recoveryValue != null && owner.passe.equals(owner.username)) {
            // Enregistrer le nouveau mot de passe dans les préférences
            owner.sp.edit().putString("passe", owner.passe).apply();
            // Notifier l'utilisateur du succès de la réinitialisation
            owner.et.setError("Réinitialisation éffectuée avec succès.");
            // Réinitialiser le champ dans la base de données avec le code de réinitialisation
            owner.databaseNode.child("recovery_pass").setValue(owner.code_retrieve);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Aucune action en cas d'annulation
    }
}
