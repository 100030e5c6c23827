/*
 * Deletes the canal_unit row whose name matches the typed text, then rebuilds the activity's name
 * list from the database, redraws its list view and closes the database.
 */
package canal.dialog;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.canal_unit_stock;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import java.util.ArrayList;

public class StockDeleteListener implements DialogInterface.OnClickListener {

	public final canal_unit_stock activity;
	public final EditText quantityInput;

	public StockDeleteListener(canal_unit_stock activity, EditText quantityInput) {
		this.activity = activity;
		this.quantityInput = quantityInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String mode = gerant_main.mode;
		// The typed name is kept on the activity as canal; matching is exact, so a name with no
		// row deletes nothing and the list reload still runs.
		activity.canal = quantityInput.getText().toString();
		activity.dbHelper.openWritableDatabase();
		ComptableDbHelper dbHelper = activity.dbHelper;
		String name = activity.canal;
		SQLiteDatabase db = dbHelper.database;
		if (db != null) {
			try {
				db.execSQL("DELETE FROM canal_unit" + multi_boutique.entrepriseSuffix + " where name=?", new String[]{name});
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		ArrayList<String> canalNames = activity.dbHelper.getCanalNames();
		try {
			// The list is refilled from the table instead of edited in place, so it matches what
			// the delete left.
			activity.nom.clear();
			for (int i = 0; i <= canalNames.size() - 1; i++) {
				String canalName = canalNames.get(i);
				activity.nom.add(canalName);
			}
			activity.canal_unit.invalidateViews();
		} catch (Exception ignored) {
		}
		activity.dbHelper.database.close();
	}
}
