/*
 * Adds stock and commission to an existing channel and logs the restock. The amounts come from the
 * activity's mLayout fields and are added to the activity's current qtes and commision. The totals
 * are saved under the typed name, and an approvisionnement row records the added quantity. The
 * name list is rebuilt before the database closes.
 */
package canal.dialog;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.database.ContentValuesBuilder;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.canal_unit_stock;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import validation.FieldValidator;
import parsing.NumberParser;
import text.format.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

public class StockRestockListener implements DialogInterface.OnClickListener {

	public final canal_unit_stock activity;
	public final EditText quantityInput;
	public final String productName;

	public StockRestockListener(canal_unit_stock activity, EditText quantityInput, String productName) {
		this.activity = activity;
		this.quantityInput = quantityInput;
		this.productName = productName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// These fields belong to the activity's layout; the dialog's quantityInput supplies only
		// the channel name.
		EditText quantityField = activity.mLayout.findViewById(R.id.quantite_stock);
		EditText commissionField = activity.mLayout.findViewById(R.id.commission);
		String mode = gerant_main.mode;
		activity.canal = quantityInput.getText().toString();

		// Name, quantity and commission must all be filled; any empty one ends the handler without
		// a message.
		if (!TextUtils.isEmpty(activity.canal)) {
			if (!FieldValidator.isEmpty(quantityField)) {
				if (!FieldValidator.isEmpty(commissionField)) {
					double quantityToAdd = NumberParser.parse(quantityField);
					double commissionToAdd = Double.parseDouble(commissionField.getText().toString());
					// The added commission counts toward the quantity as well: current qtes 800
					// and commision 80, with 1000 and 100 entered, give quantity 1900 and
					// commission 180.
					double totalQuantity = quantityToAdd + commissionToAdd + Double.parseDouble(activity.qtes);
					double addedCommission = NumberParser.parse(commissionField);
					double totalCommission = addedCommission + Double.parseDouble(activity.commision);

					activity.dbHelper.openWritableDatabase();
					// productName picks the row and the typed name replaces it, so a restock can
					// also rename the channel.
					activity.dbHelper.updateChannelByName(productName, activity.canal, totalQuantity, totalCommission);

					// record the restock in the supply history
					ComptableDbHelper dbHelper = activity.dbHelper;
					if (dbHelper.database != null) {
						Date now = new Date();
						// The history row stores the date as dd-MM-yyyy, the time in milliseconds
						// and only the entered quantity (1000 in the example), not the commission.
						String today = DateFormatter.format2("dd-MM-yyyy", now);
						long time = now.getTime();
						ContentValues values = ContentValuesBuilder.of("date", today);
						values.put("time", Long.valueOf(time));
						values.put("produit", productName);
						values.put("quantite", Double.valueOf(quantityToAdd));
						try {
							// A failed history insert is only printed; the channel totals are
							// already saved.
							dbHelper.database.insertOrThrow("approvisionnement" + multi_boutique.entrepriseSuffix, null, values);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}

					dialog.dismiss();
					Toast.makeText(activity.getBaseContext(), R.string.insert_effectue, Toast.LENGTH_LONG).show();
					activity.canal_unit.invalidateViews();
					ArrayList<String> canalNames = activity.dbHelper.getCanalNames();
					try {
						activity.nom.clear();
						for (int i = 0; i <= canalNames.size() - 1; i++) {
							String canalName = canalNames.get(i);
							activity.nom.add(canalName);
						}
						activity.canal_unit.invalidateViews();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					activity.dbHelper.database.close();
				}
			}
		}
	}
}
