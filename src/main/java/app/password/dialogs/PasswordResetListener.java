package app.password.dialogs;

import app.norvilia.com.comptable.SECURITE.starting_password;

import s7.b_2;
import s7.o_2;

public class PasswordResetListener implements o_2 {
    public final starting_password owner;

    public PasswordResetListener(starting_password owner) {
        this.owner = owner;
    }

    @Override
    public void a(s7.a_2 snapshot) {
        // Récupérer la valeur du mot de passe de récupération
        owner.username = String.valueOf(snapshot.a("recovery_pass").d());

        // Vérifier si le mot de passe saisi correspond au mot de passe de récupération
        if (owner.enteredPassword.equals(owner.username)) {
            // Enregistrer le nouveau mot de passe dans les préférences
            owner.defaultPrefs.edit().putString("passe", owner.enteredPassword).apply();
            // Notifier l'utilisateur du succès de la réinitialisation
            owner.passwordField.setError("Réinitialisation éffectuée avec succès.");
            // Réinitialiser le champ dans la base de données avec le code de réinitialisation
            owner.session.d("recovery_pass").f(owner.resetCode);
        }
    }

    @Override
    public void b(b_2 error) {
        // Aucune action en cas d'annulation
    }
}
