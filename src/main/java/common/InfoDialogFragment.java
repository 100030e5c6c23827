/*
 * Builds a plain alert whose title is the fragment's tag and whose message is the public message
 * field, which the caller sets before showing it.
 */
package common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

// Information dialog that shows its message (a default note on restoring backups when none is given).
public class InfoDialogFragment extends DialogFragment {

    public String message = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = message;
        // TextUtils.isEmpty is true for both null and "", so the default restore note is shown
        // whenever message was never set.
        if (TextUtils.isEmpty(text)) {
            text = "Pour restaurer vos données, connectez-vous à internet puis choisissez une sauvegarde dans la liste. "
                    + "La restauration remplace les données actuelles de l'application.";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(getTag())
                .setMessage(text)
                .setPositiveButton("OK", null)
                .create();
    }
}
