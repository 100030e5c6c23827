/*
 * Shows a credit-sale entry dialog for one product and, on confirmation, writes the payment and
 * any remaining debt through the shared ComptableDbHelper. The caller fills the public fields
 * produit, quantite, total, prevpaye and initialClient before the dialog is created, because
 * onCreateDialog copies them into the views once. A text watcher keeps the remaining-amount view
 * in step with the typed payment. The confirm handler compares that payment with total to choose
 * between a fully paid path and a credit path. Both paths stamp their rows with one millisecond
 * key and then refresh the sales screen.
 */
package app.credit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.database.ComptableDbHelper;
import filter.RangeInputFilter;
import androidx.fragment.app.DialogFragment;
import validation.FieldValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * The fields are public so the host screen can set the sale values directly after constructing the
 * fragment; no arguments are read from a Bundle.
 */
public class CreditSaleDialog extends DialogFragment {

	/**
	 * Name pre-filled in the client search box when the dialog opens.
	 */
	public String initialClient;
	public ArrayList<String> clients = new ArrayList<String>();
	public TextView produit_credit;
	public TextView m_produit_credit;
	public TextView qu_produit_credit;
	public TextView m_restant_credit;

	public AutoCompleteTextView recherche;
	public EditText totalpaye;
	/**
	 * Amount already paid before this dialog; it is subtracted from total in the profit update and
	 * passed to both the cash-in and debt records.
	 */
	public double prevpaye = 0;
	public String produit;
	public double quantite;
	/**
	 * Whole sale amount; also the upper bound given to the payment filter and the remaining amount
	 * shown while the payment field is empty.
	 */
	public long total;
	public View v;
	public ComptableDbHelper database;
	public String date;

	public CreditSaleDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		v = inflater.inflate(R.layout.insertion_vente_credit, null);
		produit_credit = (TextView) v.findViewById(R.id.produit_credit);
		m_produit_credit = (TextView) v.findViewById(R.id.m_produit_credit);
		qu_produit_credit = (TextView) v
				.findViewById(R.id.qu_produit_credit);
		recherche = (AutoCompleteTextView) v.findViewById(R.id.recherche);
		recherche.setText(initialClient);
		totalpaye = (EditText) v.findViewById(R.id.totalpaye);
		m_restant_credit = (TextView) v.findViewById(R.id.m_restant_credit);
		produit_credit.setText("" + produit);
		qu_produit_credit.setText("" + quantite);
		m_produit_credit.setText("" + total);
		// Gives the payment field the bounds "0" and the total as text, e.g. "0" and "5000" for a
		// total of 5000.
		totalpaye.setFilters(new InputFilter[] { new RangeInputFilter("0", new StringBuilder("").append(total).toString()) });
		try {
			database = ComptableDbHelper
					.getInstance(getContext());
			database.openReadableDatabase();

			// The names of clients with debts feed both the autocomplete list and the later check
			// that decides whether a new debt header row is needed.
			ArrayList<Map> arraylist = database
					.getClientsEndettes();
			try {
				clients.clear();
				// Each map row holds a name under the "clients" key; an exception while copying
				// leaves the list with the names gathered so far.
				for (int i = 0; i <= arraylist.size() - 1; i++) {
					Map listItem = arraylist.get(i);
					clients.add((String) listItem.get("clients"));
				}
			} catch (Exception e) {

			}
			try {
				ArrayAdapter<String> adapter = new ArrayAdapter(getContext(),
						android.R.layout.simple_spinner_item, clients);

				recherche.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			totalpaye.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {
					if (FieldValidator.isEmpty(totalpaye))
						m_restant_credit.setText("" + total);
					else {
						// Remaining is total minus the typed payment, e.g. 5000 - 2000 shows 3000;
						// a result below zero keeps the previous remaining value on screen and
						// shows the versementctrl toast instead.
						long mrest = total
								- Long.parseLong(totalpaye.getText().toString());
						if (mrest >= 0)
							m_restant_credit.setText("" + mrest);
						else
							Toast.makeText(getContext(), getString(R.string.versementctrl),
									Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		try {
			builder.setView(v)
					.setTitle(R.string.recette)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// An empty client name stops the save and shows the
									// insertclient message, so nothing is written.
									if (!TextUtils.isEmpty(recherche.getText().toString())) {
										// An empty payment field counts as 0, which sends the sale
										// down the credit path unless total is also 0.
										long paye=0;
										if (!FieldValidator.isEmpty(totalpaye))
											paye = Long.parseLong(totalpaye.getText().toString());

										// The sale date comes from the date selected on the sales
										// screen, not the current time, and is kept in the date
										// field as dd-MM-yyyy.
										Date d1 = ventes.selectedDate;
										SimpleDateFormat sdf = new SimpleDateFormat(
												"dd-MM-yyyy");
										SimpleDateFormat sdf1 = new SimpleDateFormat(
												"MM");
										SimpleDateFormat sdf2 = new SimpleDateFormat(
												"yyyy");
										date = sdf.format(d1);
										sdf1.format(d1);
										sdf2.format(d1);
										// The current time in milliseconds, as text, tags every
										// row written by this one confirmation so they share a
										// key.
										String recordsep = new Date().getTime() + "";

										database = ComptableDbHelper.getInstance(getContext());
										database.openWritableDatabase();

										// The client is inserted first and its id is then looked
										// up by name; the id is passed as text to the cash-in
										// record.
										String clientid = "";
										if (!TextUtils.isEmpty(recherche.getText()))
										{
											database
													.insertClient(recherche.getText()
															.toString());
											clientid = String
													.valueOf(database
															.getClientIdByName(recherche.getText().toString()));
										}

										String clients_db = recherche.getText()
												.toString();

										// A payment equal to total leaves no debt: the cash
										// balance rises by the payment and profit is recomputed,
										// with no debt row written.
										if (total - paye == 0) {

											double benef_caisse = database
													.getBenefice();

											double caisse_calcul = database
													.getCaisseBalance();

											double a_encaisse = caisse_calcul + paye;

											{
												database.updateCaisse(a_encaisse);

												// New profit is the stored profit plus total minus
												// prevpaye, e.g. stored 10000, total 5000 and
												// prevpaye 1000 give 14000.
												database.updateBenefice(total
														- prevpaye + benef_caisse);

												database.addEncaissement(date,
														recordsep, produit,
														Double.parseDouble(qu_produit_credit.getText().toString()),
														paye, prevpaye, clientid);

												PreferenceManager
														.getDefaultSharedPreferences(
																getContext())
														.getString("prix_mode", "none");

											}
										} else {
											// yesornot becomes 1 when the typed name matches a
											// name in the indebted-client list loaded at creation;
											// only an unmatched name gets a debt header row via
											// insertClientDebt.
											int yesornot=0;
											try {
												for (int i = 0; i <= clients.size() - 1; i++) {
													if (clients.get(i).equals(
															recherche.getText()
																	.toString())) {
														yesornot=1;
													}
												}
											} catch (Exception e) {

											}
											if(yesornot==0) {
												database.insertClientDebt(date,
														recordsep, recherche
																.getText()
																.toString());

											}
											 // The debt row stores the client, product, quantity,
											 // prevpaye, total and this payment under the shared
											 // date and key.
											 database.insertCreance(
													date,
													recordsep,
													clients_db,
													produit,
													quantite,
													prevpaye,
													total,
													paye
											);

											 // On the credit path the cash balance still rises by
											 // the part paid now, e.g. a balance of 20000 plus a
											 // payment of 2000 gives 22000; profit is left
											 // unchanged here.
											 double caisse_calcul = database
										                .getCaisseBalance();

										        double a_encaisse = caisse_calcul + paye;

										database.getProductByName(produit);
										        {

													database.updateCaisse(a_encaisse);

													database.addEncaissement(date,
															recordsep, produit,
															Double.parseDouble(qu_produit_credit.getText().toString()),
															paye, prevpaye, clientid);
										}
								        
										}				

										// Both paths end by refreshing the sales screen and
										// setting gerant_main.dialogShown.
										ventes.refreshSales();
										gerant_main.dialogShown=true;
									} else {
										Toast.makeText(
												getContext(),
												getString(R.string.insertclient),
												Toast.LENGTH_LONG).show();
									}

								}
							})
					.setNegativeButton(R.string.fermer,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

								}
							}

							);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.create();
	}

}
