/*
 * Lets the user replace the stored app password through an AlertDialog with three text fields:
 * current password, new password and confirmation. onCreateDialog inflates the layout and caches
 * the fields and the default SharedPreferences in public members, then wires the confirm button.
 * The click listener reads those members, so they must be set before the dialog is shown. The
 * password lives in default preferences under the key "passe", which the create and check dialogs
 * also use.
 */
package app.password.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.R;

import androidx.fragment.app.DialogFragment;

public class ChangePasswordDialogFragment extends DialogFragment {
    public EditText oldPasswordField, newPasswordField, confirmPasswordField;
    public SharedPreferences preferences;
    public View dialogView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog.Builder.setView supplies the container;
        // the three fields are then looked up in this view.
        dialogView = requireActivity().getLayoutInflater().inflate(R.layout.change_securite_enter_pass, null);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        oldPasswordField = dialogView.findViewById(R.id.pass);
        newPasswordField = dialogView.findViewById(R.id.pass1);
        confirmPasswordField = dialogView.findViewById(R.id.pass11);

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                // The try only guards building the dialog. The click listeners run later, outside
                // it, so an exception thrown on click is not caught here.
                try {
                    builder.setView(dialogView)
                            .setTitle("Modifier votre mot de passe")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                            // Checks run in a fixed order, and the first failure
                                            // shows its own toast: any empty field, then a wrong
                                            // current password, then a new value that differs from
                                            // its confirmation.
                                            if (!TextUtils.isEmpty(oldPasswordField.getText())
                                                    && !TextUtils.isEmpty(newPasswordField.getText())
                                                    && !TextUtils.isEmpty(confirmPasswordField.getText())) {
                                                // An unset password reads as the empty default.
                                                // Empty input was rejected above, so nothing typed
                                                // can match it: a user with no stored password
                                                // always gets the incorrect-old-password toast.
                                                if (preferences.getString("passe", "").equals(oldPasswordField.getText().toString())) {
                                                    if (newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                                                        // apply writes asynchronously, so the success toast
                                                        // can appear before the value reaches disk. The
                                                        // dialog closes by itself after any positive click,
                                                        // whatever the outcome.
                                                        preferences.edit().putString("passe", newPasswordField.getText().toString()).apply();
                                                        Toast.makeText(requireContext(), getString(R.string.effectue), Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(requireContext(), getString(R.string.errorpass), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(requireContext(), getString(R.string.incorrect_ancien), Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }).setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                                        // Nothing to do on close, because AlertDialog dismisses
                                        // itself when either button is clicked.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });


                } catch (Exception e) {
                        e.printStackTrace();
                    }
        return builder.create();
    }
}
