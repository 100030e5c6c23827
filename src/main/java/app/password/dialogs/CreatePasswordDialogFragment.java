/*
 * Sets the app password through a dialog with a password field and a confirmation field.
 * onCreateDialog caches both fields and the default SharedPreferences before the confirm listener
 * can fire. The listener checks that both fields are filled and equal. It then stores the value
 * under "passe", the key the change and check dialogs read.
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

public class CreatePasswordDialogFragment extends DialogFragment {
    public EditText passwordField, confirmPasswordField;
    public SharedPreferences preferences;
    public View dialogView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = requireActivity().getLayoutInflater().inflate(R.layout.init_securite_enter_pass, null);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        passwordField = dialogView.findViewById(R.id.pass);
        confirmPasswordField = dialogView.findViewById(R.id.pass1);

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        try {
            // Any exception while building this chain is only logged; builder.create still runs
            // and returns whatever was configured up to that point.
            builder.setView(dialogView)
                    .setTitle("Créer un mot de passe")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           // Both fields must be non-empty before they are compared, so an empty
                           // password is never stored.
                           if (!TextUtils.isEmpty(passwordField.getText())
                                    && !TextUtils.isEmpty(confirmPasswordField.getText())) {
                                if (passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                                    // Writes without reading the key first, so any existing
                                    // password is overwritten. Success shows no toast; the dialog
                                    // simply closes.
                                    preferences.edit().putString("passe", passwordField.getText().toString()).apply();
                                    }

                                else {
                                    Toast.makeText(requireContext(), getString(R.string.errorpass), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                            }

                            }
                    }).setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        // Clicking close only dismisses the dialog; nothing is stored.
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
