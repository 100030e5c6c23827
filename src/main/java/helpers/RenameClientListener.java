/*
 * Dialog button handler that renames a client from oldName to the trimmed text of the field, then
 * reloads the owning list. The boolean from renameClient chooses between the success toast and the
 * "name already exists" toast.
 */
package helpers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.CLIENTS.liste_clients;
import app.norvilia.com.comptable.GERANT.gerant_main;

public class RenameClientListener implements DialogInterface.OnClickListener {

    public final liste_clients owner;
    public final EditText nameField;
    public final String oldName;

    public RenameClientListener(liste_clients owner, EditText nameField, String oldName) {
        this.owner = owner;
        this.nameField = nameField;
        this.oldName = oldName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String newName = nameField.getText().toString().trim();
        // Blank input or an unchanged name returns at once, with no database access, no toast and
        // no refresh; e.g. " Ali " for oldName "Ali" trims to "Ali" and does nothing.
        if (TextUtils.isEmpty(newName) || newName.equals(oldName)) {
            return;
        }
        try {
            owner.database = ComptableDbHelper.getInstance(owner.getApplicationContext());
            owner.database.openWritableDatabase();
            // A false result is reported to the user as the new name already being taken.
            if (owner.database.renameClient(oldName, newName)) {
                gerant_main.dialogShown = true;
                Toast.makeText(owner, "Client renommé", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(owner, "Ce nom de client existe déjà", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after either outcome and after a logged exception, but not after the early return
        // above.
        owner.refreshList();
    }
}
