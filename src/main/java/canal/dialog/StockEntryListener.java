/*
 * Saves edits to an existing channel: the row named productName gets the typed name, quantity and
 * commission. The activity's name list is then rebuilt from the table and the database closed.
 */
package canal.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.CANAL_UNIT.canal_unit_stock;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import validation.FieldValidator;
import parsing.NumberParser;

import java.util.ArrayList;

public class StockEntryListener implements DialogInterface.OnClickListener {

	public final canal_unit_stock activity;
	public final EditText nameInput;
	public final EditText quantityInput;
	public final EditText commissionInput;
	public final String productName;

	public StockEntryListener(canal_unit_stock activity, EditText nameInput, EditText quantityInput, EditText commissionInput, String productName) {
		this.activity = activity;
		this.nameInput = nameInput;
		this.quantityInput = quantityInput;
		this.commissionInput = commissionInput;
		this.productName = productName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String mode = gerant_main.mode;
		activity.canal = nameInput.getText().toString();

		// If any of the three fields is empty, nothing is written and no toast appears.
		if (!TextUtils.isEmpty(activity.canal) &&
				!FieldValidator.isEmpty(quantityInput) && !FieldValidator.isEmpty(commissionInput)) {

			activity.dbHelper.openWritableDatabase();
			// productName picks the row and activity.canal becomes its name, so renaming and
			// changing values happen in one call; quantity and commission are passed as typed,
			// without adding the stored values.
			activity.dbHelper.updateChannelByName(productName, activity.canal,
					NumberParser.parse(quantityInput), NumberParser.parse(commissionInput));
			dialog.dismiss();
			Toast.makeText(activity.getBaseContext(), R.string.insert_effectue, Toast.LENGTH_LONG).show();
			activity.canal_unit.invalidateViews();
			// Rebuilding from the table lets a renamed channel show under its new name.
			ArrayList<String> canalNames = activity.dbHelper.getCanalNames();
			try {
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
}
