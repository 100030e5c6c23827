/*
 * Reverses one channel sale, identified by its time stamp, when deletion is confirmed. It takes
 * the whole-unit amount back out of the cash and reads the matching encaissement_canal row for the
 * profit stored at sale time. It then returns the quantity to stock, gives the commission share
 * back to the channel and takes it off the benefice. Finally it deletes the rows with that time
 * from both receipt tables, along with the creance, and reloads the sales list.
 */
package canal.dialog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.ventes_canal_unite;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SaleDeleteListener implements DialogInterface.OnClickListener {

	public final ventes_canal_unite activity;
	public final String time;
	public final String quantity;
	public final String productName;
	public final String amount;

	public SaleDeleteListener(ventes_canal_unite activity, String productName, String quantity,
							  String amount, String time) {
		this.activity = activity;
		this.productName = productName;
		this.quantity = quantity;
		this.amount = amount;
		this.time = time;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Date now = new Date();
		SimpleDateFormat fulldate = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat shortdate2 = new SimpleDateFormat("MM");
		SimpleDateFormat shortdate22 = new SimpleDateFormat("yyyy");

		// Resets the shared list date to today before the reload at the end.
		ventes_canal_unite.selectedDate = fulldate.format(now);
		String shortdateMonth = shortdate2.format(now);
		String shortdateYear = shortdate22.format(now);

		ventes_canal_unite.database = ComptableDbHelper.getInstance(activity.getApplication());
		ComptableDbHelper database = ventes_canal_unite.database;
		database.openWritableDatabase();

		Map<String, String> channelMap = database.getCanalByName(this.productName);
		final double commission = Double.parseDouble(channelMap.get("commission"));
		// Stock after the reversal: the sold quantity goes back on top of what remains.
		final double stockQuantity = Double.parseDouble(channelMap.get("quantite_stock")) + Double.parseDouble(this.quantity);

		double caisseFinale = database.getCaisseBalance();
		double amountValue = (new Double(this.amount)).longValue();
		// The cash is lowered before the lookup; when no channel row matches, the old balance is
		// written back and the method returns.
		database.updateCaisse(caisseFinale - amountValue);

		// look up the channel receipt recorded for this sale
		Objects.requireNonNull(database);
		Cursor cursor;
		try {
			cursor = database.database.rawQuery("SELECT * FROM encaissement_canal" + multi_boutique.entrepriseSuffix + " WHERE time = ? ",
					new String[]{time});
		} catch (Exception exception) {
			exception.printStackTrace();
			cursor = null;
		}
		HashMap<String, String> data = new HashMap<>();
		if (cursor.moveToFirst()) {
			data.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
			data.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
			data.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
			data.put("quantite", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")));
			data.put("cout", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("co\u00fbt")));
			data.put("coutachat", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")));
		} else {
			data.put("nom", "vide");
			database.updateCaisse(caisseFinale);
			cursor.close();
			return;
		}
		cursor.close();

		// coutachat holds the profit stored by RevenueDialog, so amount minus it is the commission
		// share taken then: amount 200 with coutachat 180 gives 20 back to the commission and
		// takes 20 off the benefice.
		final double purchaseCost = Double.parseDouble((data.get("coutachat")));
		double benefice = database.getBenefice();
		database.updateChannelStock(this.productName, stockQuantity, commission +
				((new Double(this.amount)).longValue() - purchaseCost));

		database.updateBenefice(benefice - ((new Double(this.amount)).longValue() - purchaseCost));

		SQLiteDatabase db = database.database;
		if (db != null) {
			try {
				// Both receipt rows share the same time value, so one key removes the sale
				// everywhere it was logged.
				db.execSQL("DELETE FROM encaissement_canal" + multi_boutique.entrepriseSuffix + " where  time=?    ", new String[]{time});
				database.database.execSQL("DELETE FROM encaissement" + multi_boutique.entrepriseSuffix + " where  time=?    ", new String[]{time});
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		// Any creance stored under the same time is removed as well.
		database.deleteCreance(time);

		ventes_canal_unite.loadSales();
	}
}
