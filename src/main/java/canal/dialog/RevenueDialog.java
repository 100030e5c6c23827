/*
 * Records a sale of one channel product from a dialog. When the dialog is built, the spinner lists
 * the channels whose quantite_stock is above zero, and the MODE preference is read. On confirm,
 * computeProfit sets the profit and commission fields. The price is then added to the cash balance
 * and price minus profit to the benefice. The sale is logged in encaissement and
 * encaissement_canal under one millisecond time stamp, and the reduced stock and commission are
 * written. The entered price is also the amount taken from stock. In "mode limite" these steps run
 * only if the day's total stays within 50000.
 */
package canal.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.database.ComptableDbHelper;
import app.database.ContentValuesBuilder;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.ventes_canal_unite;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import stats.DailyTotals;
import validation.FieldValidator;
import expiry.ExpiryNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class RevenueDialog extends DialogFragment {

	public EditText priceInput;
	public View dialogView;

	public ComptableDbHelper database;
	/**
	 * Names of channels with stock above zero, filled once when the dialog is built; an empty list
	 * makes confirm show a toast instead of recording.
	 */
	public ArrayList<String> products = new ArrayList<>();
	public ArrayAdapter<String> productAdapter;
	public Spinner designationSpinner;
	public String selectedProduct;

	/**
	 * Set by computeProfit just before each recording and read by the confirm handler for the
	 * benefice, the receipts and the commission update.
	 */
	public double profit = 0.0;
	/**
	 * Channel commission as loaded by computeProfit; the value written back after a sale is this
	 * minus the sale's commission share.
	 */
	public double commission;
	public String date;
	/**
	 * MODE preference read once when the dialog is built; only "mode limite" enables the daily
	 * cap.
	 */
	public String mode;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

		dialogView = getActivity().getLayoutInflater()
				.inflate(R.layout.revenus_entre_canal_plus, null);
		priceInput = dialogView.findViewById(R.id.prix);
		try {
			database = ComptableDbHelper.getInstance(getContext());
			database.openReadableDatabase();

			ArrayList<String> canalNames = database.getCanalNames();
			try {
				products.clear();
				// A quantite_stock that fails to parse ends the loop inside the try, so the list
				// keeps only the channels already added.
				for (int i = 0; i <= canalNames.size() - 1; i++) {
					String canalName = canalNames.get(i);
					if (Double.parseDouble(database.getCanalByName(canalName).get("quantite_stock")) > 0.0) {
						products.add(canalName);
					}
				}
			} catch (Exception ignored) {
			}
			// The read handle is closed before the dialog shows; the confirm handler reopens the
			// database for writing.
			database.database.close();
			try {
				designationSpinner = dialogView.findViewById(R.id.designation);
				productAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, this.products);
				productAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				designationSpinner.setAdapter(productAdapter);
				// always throws, so the selection listener below is installed
				throw null;
			} catch (Exception exception) {
				exception.printStackTrace();
				designationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int
							position, long id) {
						// The confirm handler reads the spinner's selected item again, so
						// recording does not depend on this callback having run.
						selectedProduct = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		} catch (Exception exception) {
			exception.printStackTrace();

		}

		// A missing MODE key gives an empty string, which takes the unrestricted branch.
		SharedPreferences modeSharedPreferences = getActivity().getSharedPreferences("app.norvilia.com.comptable", 0);
		mode = modeSharedPreferences.getString("MODE", "");

		try {
			dialogBuilder
				.setView(dialogView)
				.setTitle(R.string.recette)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if(mode.equals("mode limite")) {
							// The day's running total before this sale, compared against the cap
							// below.
							long finalDailyTurnover = new DailyTotals(getContext()).total;
							if (products.size() > 0) {
								selectedProduct = designationSpinner.getSelectedItem().toString();
								Date now = new Date();
								SimpleDateFormat fulldate = new SimpleDateFormat("dd-MM-yyyy");
								SimpleDateFormat shortdate2 = new SimpleDateFormat("MM");
								SimpleDateFormat shortdate22 = new SimpleDateFormat("yyyy");

								date = fulldate.format(now);
								String shortdateMonth = shortdate2.format(now);
								String shortdateYear = shortdate22.format(now);
								// Millisecond time stamp shared by both receipt rows;
								// SaleDeleteListener finds and deletes a sale by this value.
								String time = String.valueOf(now.getTime());
								if (!FieldValidator.isEmpty(priceInput)) {
									Double doubleValue = new Double(priceInput.getText().toString());
									// The cap, cash and benefice use the price cut to whole units,
									// while computeProfit and the stock deduction use the full
									// value: 150.75 adds 150 to the cash but removes 150.75 from
									// stock.
									long longValue = doubleValue.longValue();
									long theorDailyturnover = finalDailyTurnover + longValue;
									String mode = gerant_main.mode;
									Context context = getContext();

									// Only a total above 50000 is refused: with 49000 already
									// taken, a price of 1000 passes, while 1001 shows the
									// threshold toast and the expiry notice and writes nothing.
									if(theorDailyturnover > 50000) {
										Toast.makeText(context, R.string.seuilrecette, Toast.LENGTH_LONG).show();
										(new ExpiryNotifier(getContext())).show(true);
									} else {
										database = ComptableDbHelper.getInstance(context);
										database.openWritableDatabase();
										// Must run before the reads below, which use the profit
										// and commission it sets.
										computeProfit(selectedProduct, Double.parseDouble(priceInput.getText().toString()));
										double finalCaisse = database.getCaisseBalance();
										double addedCaisse = doubleValue.longValue();
										finalCaisse += addedCaisse;
										double finalBenefice = database.getBenefice();
										// A negative remainder means the channel cannot cover the
										// amount, so the else branch writes nothing.
										double newStockQuantity = Double.parseDouble(database.getCanalByName(selectedProduct)
												.get("quantite_stock")) - Double.parseDouble(priceInput.getText().toString());

										if (newStockQuantity >= 0) {
											database.updateCaisse(finalCaisse);
											double addedBenefice = doubleValue.longValue();
											// The benefice rises by price minus profit, which is
											// the commission share; in the computeProfit example
											// that is 20.
											database.updateBenefice(finalBenefice + addedBenefice - profit);

											database.addEncaissement(date, String.valueOf(now.getTime()),
													selectedProduct, 1.0, doubleValue.longValue(), profit, "");

											double soldAmount = doubleValue.longValue();
											// the limited-mode sale is listed with the channel sales too
											ContentValues canalValues = ContentValuesBuilder.of("date", date, "time", time);
											canalValues.put("produits", selectedProduct);
											canalValues.put("quantite", Double.valueOf(1.0));
											canalValues.put("co\u00fbt", Double.valueOf(soldAmount));
											canalValues.put("coutachat", Double.valueOf(profit));
											try {
												// An insert failure is only printed; the cash,
												// benefice and encaissement writes above stay in
												// place.
												database.database.insertOrThrow("encaissement_canal" + multi_boutique.entrepriseSuffix, null, canalValues);
											} catch (Exception exception) {
												exception.printStackTrace();
											}
											// The commission drops by the same share the benefice
											// gained, so in the computeProfit example 100 becomes
											// 80 while stock goes from 1000 to 800.
											database.updateChannelStock(selectedProduct, newStockQuantity, (commission -
													(soldAmount - profit)));

											ventes_canal_unite.loadSales();
											gerant_main.dialogShown = true;
										} else {
											Toast.makeText(getContext(), getString(R.string.quantite_insufisante)
													+ " " + selectedProduct, Toast.LENGTH_LONG).show();
										}
									}
								} else {
									Toast.makeText(getContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getContext(), getString(R.string.insertproduit), Toast.LENGTH_LONG).show();
							}
						} else {
							// Unrestricted branch: the same steps as the limited one, without the
							// daily cap.
							if (products.size() > 0) {
								selectedProduct = designationSpinner.getSelectedItem().toString();
								Date now = new Date();
								SimpleDateFormat fulldate = new SimpleDateFormat("dd-MM-yyyy");
								SimpleDateFormat shortdate2 = new SimpleDateFormat("MM");
								SimpleDateFormat shortdate22 = new SimpleDateFormat("yyyy");

								date = fulldate.format(now);
								String shortdateMonth = shortdate2.format(now);
								String shortdateYear = shortdate22.format(now);
								String time = String.valueOf(now.getTime());
								if (!FieldValidator.isEmpty(priceInput)) {
									Double doubleValue = new Double(priceInput.getText().toString());
									Context context = getContext();
									database = ComptableDbHelper.getInstance(context);
									database.openWritableDatabase();
									computeProfit(selectedProduct, Double.parseDouble(priceInput.getText().toString()));
									double finalCaisse = database.getCaisseBalance();
									double addedCaisse = doubleValue.longValue();
									finalCaisse += addedCaisse;
									double finalBenefice = database.getBenefice();
									double newStockQuantity = Double.parseDouble(database.getCanalByName(selectedProduct)
											.get("quantite_stock")) - Double.parseDouble(priceInput.getText().toString());

									if (newStockQuantity >= 0) {
										database.updateCaisse(finalCaisse);
										double addedBenefice = doubleValue.longValue();
										database.updateBenefice(finalBenefice + addedBenefice - profit);

										database.addEncaissement(date, String.valueOf(now.getTime()),
												selectedProduct, 1.0, doubleValue.longValue(), profit, "");

										double soldAmount = doubleValue.longValue();
										// also record the sale in the channel receipts table
										if (database.database != null) {
											ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
											values.put("produits", selectedProduct);
											values.put("quantite", Double.valueOf(1.0));
											values.put("co\u00fbt", Double.valueOf(soldAmount));
											values.put("coutachat", Double.valueOf(profit));
											try {
												database.database.insertOrThrow("encaissement_canal" + multi_boutique.entrepriseSuffix, null, values);
											} catch (Exception exception) {
												exception.printStackTrace();
											}
										}

										database.updateChannelStock(selectedProduct, newStockQuantity, (commission -
												(soldAmount - profit)));

										ventes_canal_unite.loadSales();
										gerant_main.dialogShown = true;
									} else {
										Toast.makeText(getContext(), getString(R.string.quantite_insufisante)
												+ " " + selectedProduct, Toast.LENGTH_LONG).show();
									}

								} else {
									Toast.makeText(getContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getContext(), getString(R.string.insertproduit), Toast.LENGTH_LONG).show();
							}
						}
					}

				}).setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return dialogBuilder.create();
	}

	/**
	 * Loads the channel's stock and commission, stores the commission, and sets profit to the sale
	 * minus a commission share proportional to the amount sold. With stock 1000, commission 100
	 * and a sale of 200, profit is 200 - 100 * 200 / 1000 = 180. That leaves 20 charged to the
	 * commission, which keeps the commission-to-stock ratio at 0.1 after the update.
	 */
	public final void computeProfit(String product, double sold) {
		Map<String, String> channelMap = database.getCanalByName(product);
		final double stockQuantity = Double.parseDouble(channelMap.get("quantite_stock"));
		commission = Double.parseDouble(channelMap.get("commission"));
		profit = sold - (commission * sold) / stockQuantity;
	}
}
