/*
 * Positive handler of the menu edit dialog, created when the dialog opens, with the dish's old
 * name as the key. It updates the name, the price and, optionally, the image of the matching row
 * in the suffixed menus table, then refills and redraws the activity's list. Between opening and
 * confirming, LogoClickListener and MENU.onActivityResult may fill activity.imageBytes.
 */
package p2;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;
import parsing.NumberParser;
import validation.FieldValidator;

import java.util.ArrayList;

// "Modifier" button of the menu edit dialog (MENU): renames the dish, changes its sale price
// and, when a new picture was chosen (LogoClickListener), its image; then reloads the list.
public class EditMenuListener implements DialogInterface.OnClickListener {

	public final MENU activity;
	public final EditText nameInput;
	public final EditText priceInput;
	/**
	 * Key of the row to update, taken when the dialog opened, so a renamed dish is still found.
	 */
	public final String oldName;

	public EditMenuListener(MENU activity, EditText nameInput, EditText priceInput, String oldName) {
		this.activity = activity;
		this.nameInput = nameInput;
		this.priceInput = priceInput;
		this.oldName = oldName;
		// Built when the edit dialog opens: a picture chosen for an earlier dish must not be reused.
		activity.imageBytes = null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.menuName = nameInput.getText().toString().trim();

		// Both the name (trimmed) and the price must be filled; otherwise only a toast is shown.
		if (!TextUtils.isEmpty(activity.menuName) && !FieldValidator.isEmpty(priceInput)) {

			activity.database = ComptableDbHelper.getInstance(activity.getApplicationContext());
			activity.database.openWritableDatabase();
			SQLiteDatabase db = activity.database.database;
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("name", activity.menuName);
				// The price is stored as a double read from the field.
				values.put("prix_vente", NumberParser.parse(priceInput));
				// Without a newly picked picture, the image column is left unchanged.
				if (activity.imageBytes != null) {
					values.put("image", activity.imageBytes);
				}
				try {
					db.update("menus" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{oldName});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Cleared after use, so the next edit starts without a picture.
			activity.imageBytes = null;
			dialog.dismiss();
			Toast.makeText(activity.getBaseContext(), R.string.insert_effectue, Toast.LENGTH_LONG).show();

			// The list is refilled and redrawn as in DeleteMenuListener, with errors swallowed.
			ArrayList<String> list = activity.database.getMenuNames();
			try {
				activity.l.clear();
				for (int i = 0; i <= list.size() - 1; i++) {
					activity.l.add(list.get(i));
				}
				activity.productList.invalidateViews();
			} catch (Exception ignored) {
			}
			gerant_main.dialogShown = true;
		} else {
			Toast.makeText(activity.getBaseContext(), "Veuillez remplir tous les champs", Toast.LENGTH_LONG).show();
		}
	}
}
