/*
 * Dialog button handler that deletes the client named in the given text field and then reloads the
 * owning client list.
 */
package helpers;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.CLIENTS.liste_clients;
import app.norvilia.com.comptable.GERANT.gerant_main;

public class DeleteClientListener implements DialogInterface.OnClickListener {

    public final liste_clients owner;
    public final EditText nameField;

    public DeleteClientListener(liste_clients owner, EditText nameField) {
        this.owner = owner;
        this.nameField = nameField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The name is used exactly as typed, without trimming.
        String name = nameField.getText().toString();
        try {
            owner.database = ComptableDbHelper.getInstance(owner.getApplicationContext());
            owner.database.openWritableDatabase();
            owner.database.deleteClientByName(name);
            gerant_main.dialogShown = true;
            Toast.makeText(owner, name + " supprimé", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // A database failure is only logged and no toast appears, but refreshList below still
            // runs, so the list reloads in every case.
            e.printStackTrace();
        }
        owner.refreshList();
    }
}
