/*
 * Positive handler of the menu edit dialog. It stores the field's text as the activity's menuName
 * and runs a DELETE on the menus table through the shared helper's database. It then refills the
 * activity's list l from getMenuNames and redraws productList.
 */
package p2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import app.database.ComptableDbHelper;

import java.util.ArrayList;

// "Supprimer" button of the menu edit dialog (MENU): deletes the dish named in the field
// and reloads the list.
public class DeleteMenuListener implements DialogInterface.OnClickListener {

	public final MENU activity;
	public final EditText nameInput;

	public DeleteMenuListener(MENU activity, EditText nameInput) {
		this.activity = activity;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The name is taken untrimmed, so it is matched exactly, spaces included.
		activity.menuName = nameInput.getText().toString();
		activity.database = ComptableDbHelper.getInstance(activity.getApplicationContext());
		activity.database.openWritableDatabase();
		SQLiteDatabase db = activity.database.database;
		if (db != null) {
			try {
				// The table is chosen by appending multi_boutique.entrepriseSuffix; the name is
				// bound as a parameter.
				db.execSQL("DELETE FROM menus" + multi_boutique.entrepriseSuffix + " where name=?", new String[]{activity.menuName});
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		Toast.makeText(activity.getBaseContext(), "Menu supprimé", Toast.LENGTH_LONG).show();

		ArrayList<String> list = activity.database.getMenuNames();
		// Errors while refilling are swallowed, leaving the list as it was.
		try {
			activity.l.clear();
			for (int i = 0; i <= list.size() - 1; i++) {
				activity.l.add(list.get(i));
			}
			activity.productList.invalidateViews();
		} catch (Exception ignored) {
		}
		gerant_main.dialogShown = true;
	}
}
