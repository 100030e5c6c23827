/*
 * Builds one day's takings screen for the date passed in the host activity's intent. It reads that
 * day's sale entries and invoices through the shared database helper, then sums revenue, item
 * count and profit. It also fills four static parallel lists that back the sales list adapter, and
 * writes formatted totals into static text views. All of this is rebuilt from scratch in each
 * onCreateView. Tapping a row either opens the invoice screen, for rows with a blank quantity, or
 * shows a dialog with the sale's time and client name via getSeller and getSoldAt.
 */
package revenue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RevenueFragment extends Fragment {

	/**
	 * Parallel lists: index i across quantities, products, costs and times describes one list row,
	 * so every add must touch all four together; being static, they are shared by every instance.
	 */
	public static ArrayList<String> quantities = new ArrayList<String>();
	public static ArrayList<String> products = new ArrayList<String>();
	public static ArrayList<String> costs = new ArrayList<String>();
	public static ArrayList<String> times = new ArrayList<String>();

	/**
	 * Static and reassigned in getSeller as well as in onCreateView.
	 */
	public static ComptableDbHelper database;

	public static String date;
	public static TextView totalView, countView, profitView;
	public static ListView revenueList;
	

	
	/**
	 * Whole-number totals rebuilt on each onCreateView; each amount is truncated to long before it
	 * is added.
	 */
	public long revenue = 0;
	public long itemCount = 0;
	public long profit = 0;
	/**
	 * Set once any sale entry not marked "vide" is seen, and gates the first count label.
	 */
	public Boolean loaded = false;
	public Boolean hasInvoices = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_revenus1, container, false);	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Missing currency preference falls back to "FCFA", which is also the format used for
		// unknown currencies below.
		String devise = prefs.getString("devise", "FCFA");

		date = getActivity().getIntent().getStringExtra("date");
		revenueList = (ListView) rootView.findViewById(R.id.revenuslist);
		totalView = (TextView) rootView.findViewById(R.id.total);
		profitView = (TextView) rootView.findViewById(R.id.benef);
		LinearLayout ben_layout = (LinearLayout) rootView.findViewById(R.id.benf_layout);
		countView = (TextView) rootView.findViewById(R.id.nbre_article);

		// Restaurant businesses hide the whole profit block, though profit is still computed.
		if (prefs.getString("type_entreprise", "").equals("Restauration")) {
			ben_layout.setVisibility(View.GONE);
		}
		database = ComptableDbHelper.getInstance(getContext());
		database.openReadableDatabase();
		ArrayList<Map> mapList = database.getEncaissementByDate(date);
		
	
		// Any exception escaping this block lands in the empty catch after it, leaving the
		// remaining views and the list adapter unset.
		try{

			// The lists are static, so without clearing, rows from an earlier render would pile
			// up.
			products.clear(); 
			quantities.clear(); 
			costs.clear(); 
			times.clear(); 		
			
			revenue = 0;
			profit = 0;
			itemCount = 0;
			
			int ii = 0;
				
			while (ii <= mapList.size() - 1) {

				Map map = mapList.get(ii);

				// Entries whose date is "vide" are skipped and do not set loaded.
				if(((String) map.get("date")).equals("vide")) {
				}
				else {
					// A sale entry linked to no invoice by its time is listed and counted here; an
					// invoiced entry adds only profit, since its invoice row later adds the
					// revenue.
					if(! database.factureExists((String) map.get("time"))) {
						products.add((String) map.get("produit")); 
						quantities.add((String) map.get("quantite")); 
						costs.add((String) map.get("cout")); 
						times.add((String) map.get("time")); 

						Map<String, String> creanceMap = database.getCreanceByTime((String) map.get("time"));
						// sales without an open credit also count towards the profit
						if(((String) creanceMap.get("date")).equals("vide")) {
							try {
								revenue = revenue + (new Double((String) map.get("cout")).longValue());
								// Compound assignment casts the double back to long, so a quantity
								// of "2.5" adds 2.
								itemCount += new Double((String) map.get("quantite"));
								profit = profit + ((long) (Double.parseDouble((String) map.get("cout")) - Double.parseDouble((String) map.get("coutachat"))));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						else {
							// A sale with a credit record adds to revenue and count but never to
							// profit.
							try {
								revenue = revenue + (new Double((String) map.get("cout")).longValue());
								itemCount += new Double((String) map.get("quantite"));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}


					}
					else {
						
						Map<String, String> creanceMap = database.getCreanceByTime((String)map.get("time"));
						if(((String) creanceMap.get("date")).equals("vide")) {
							try {

								profit = profit + ((long) (Double.parseDouble((String) map.get("cout")) - Double.parseDouble((String) map.get("coutachat"))));

							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						
					}
					loaded = true;
				}
				
				ii++;
			}

			if(loaded) {
				countView.setVisibility(View.VISIBLE);
				// More than one item uses gerant_main.tableName as the label, otherwise itemName;
				// e.g. 1 gives itemName.
				if(itemCount > 1) {
					countView.setText(itemCount+" "+gerant_main.tableName);
				}
				else {
					countView.setText(itemCount+" "+gerant_main.itemName);						
				}
			}

			// Invoices of the same day are appended after the sale rows in the same lists.
			ArrayList<Map> invoiceList = database.getFacturesByDate(date);
			
			int i = 0;
			while (i <= invoiceList.size() - 1) {

				Map map = invoiceList.get(i);

				if(((String) map.get("date")).equals("vide")) {
				}
				else {
					// Only invoices with a positive total become rows; the blank quantity is what
					// the click handler uses to recognise an invoice row.
					if(new Double((String) map.get("total")).longValue() > 0) {
						products.add("Facture "+(String) map.get("facture")); 
						quantities.add(""); 
						// The cost column and the revenue both take the paid amount, not the
						// total.
						costs.add((String) map.get("paye")); 
						times.add((String) map.get("time"));  
						revenue = revenue + (new Double((String) map.get("paye")).longValue());
					}
					else {
						// empty invoices are removed together with their sale entries
						database.deleteEncaissementByTime((String) map.get("time"));
						database.deleteFacture((String) map.get("time"));
					}
						// Counts every invoice not marked "vide", including the empty ones just
						// deleted.
						itemCount ++;
						hasInvoices = true;
					
				}
				
				
				i++;
			}
					
				// Rewrites the count label so it includes invoices; it overwrites the text set
				// after the sale loop.
				if(hasInvoices) {
					countView.setVisibility(View.VISIBLE);
					if(itemCount > 1) {
						countView.setText(itemCount+" "+gerant_main.tableName);
					}
					else {
						countView.setText(itemCount+" "+gerant_main.itemName);						
					}
				}
			

				// "#,###,###" groups digits with the locale's separator; e.g. 1234567 shows as
				// "1,234,567 FCFA" in an English locale.
				if(devise.equals("FCFA")) {
					totalView.setText(""+new DecimalFormat("#,###,###").format(revenue)+" "+devise); 
				}
				else if(devise.equals("FRANC GUINEEN")) {
					totalView.setText(""+new DecimalFormat("#,###,###").format(revenue)+" GNF"); 
				}
				else if(devise.equals("NAIRA")) {
					totalView.setText("₦ "+new DecimalFormat("#,###,###").format(revenue)); 
				}
				else if(devise.equals("CEDIS")) {
					totalView.setText("GH₵ "+new DecimalFormat("#,###,###").format(revenue)); 
				}
				else if(devise.equals("SHILLING KENYA")) {
					totalView.setText("KSh "+new DecimalFormat("#,###,###").format(revenue)); 
				}
				else if(devise.equals("FRANC RWANDAIS")) {
					totalView.setText(""+new DecimalFormat("#,###,###").format(revenue)+" RWF"); 
				}
				else if(devise.equals("DOLLAR")) {
					totalView.setText("$ "+new DecimalFormat("#,###,###").format(revenue)); 
				}
				else {
					totalView.setText(""+new DecimalFormat("#,###,###").format(revenue)+" "+devise); 
				}
				
				
				// Same currency layout as the total, applied to profit before any expense
				// deduction.
				if(devise.equals("FCFA")) {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" "+devise); 
				}
				else if(devise.equals("FRANC GUINEEN")) {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" GNF"); 
				}
				else if(devise.equals("NAIRA")) {
					profitView.setText("₦ "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else if(devise.equals("CEDIS")) {
					profitView.setText("GH₵ "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else if(devise.equals("SHILLING KENYA")) {
					profitView.setText("KSh "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else if(devise.equals("FRANC RWANDAIS")) {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" RWF"); 
				}
				else if(devise.equals("DOLLAR")) {
					profitView.setText("$ "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" "+devise); 
				}


			// The adapter receives the lists in the order quantities, times, products, costs, so
			// the argument order must match its constructor.
			ventes.SalesAdapter adapater = new ventes.SalesAdapter(quantities, times, products, costs); 
			revenueList.setAdapter(adapater);
			
			// transport businesses subtract the day's expenses from the profit
			if(gerant_main.businessType.equals("Transport")) {
				ArrayList<Map> mapList2 = database.getDecaissementByDate(date);
				int jj = 0;
				while(jj <= mapList2.size() - 1) {
					Map map = mapList2.get(jj);
	
					if(((String) map.get("date")).equals("vide")) {
					}
					else {
						// Each expense is truncated to long before subtracting; a bad number here
						// goes to the outer catch, leaving the profit view at its pre-expense
						// value.
						profit = profit - ((long) (Double.parseDouble((String) map.get("cout"))));
					}
					jj++;
				}
	
				// Profit is written again because the expense deduction happened after the first
				// write.
				if(devise.equals("FCFA")) {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" "+devise); 
				}
				else if(devise.equals("FRANC GUINEEN")) {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" GNF"); 
				}
				else if(devise.equals("NAIRA")) {
					profitView.setText("₦ "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else if(devise.equals("CEDIS")) {
					profitView.setText("GH₵ "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else if(devise.equals("SHILLING KENYA")) {
					profitView.setText("KSh "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else if(devise.equals("FRANC RWANDAIS")) {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" RWF"); 
				}
				else if(devise.equals("DOLLAR")) {
					profitView.setText("$ "+new DecimalFormat("#,###,###").format(profit)); 
				}
				else {
					profitView.setText(""+new DecimalFormat("#,###,###").format(profit)+" "+devise); 
				}
				
			}
			
		}
		
		catch(Exception e) {}

		
		// Values are read from the tapped row's views, not from the static lists.
		revenueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {


				TextView productLabel = (TextView) arg1.findViewById(R.id.produit);
				TextView quantityLabel = (TextView) arg1.findViewById(R.id.nombre);
				TextView costLabel = (TextView) arg1.findViewById(R.id.cout);
				TextView timeLabel = (TextView) arg1.findViewById(R.id.time);

				String itemName = productLabel.getText().toString();
				String itemQuantity = quantityLabel.getText().toString();
				String itemPrice = costLabel.getText().toString();
				String itemTime = timeLabel.getText().toString();
				
				// invoice rows have no quantity
				if(itemQuantity.equals("")) {
					Intent viewfacture = new Intent(getContext(), facture.class);
					viewfacture.putExtra("time",itemTime);
					// The "delete" extra is set to "vide" for invoices opened from this screen.
					viewfacture.putExtra("delete","vide");
					startActivity(viewfacture);
				}
				else {
					
					// The time text must parse as a whole number of milliseconds, since getSoldAt
					// turns it into a clock time.
					getSeller(Long.parseLong(itemTime));

				}


			}
		}); 
		
		
		return rootView;

	}

	/**
	 * Loads every sale entry with this time; the client name of the last entry not marked "vide"
	 * wins. It then shows a titled dialog with a close button.
	 */
	private void getSeller(long time) {
		
		String sold = getSoldAt(time);
		String seller = "";

		database = ComptableDbHelper.getInstance(getContext());
		database.openReadableDatabase();
		ArrayList<Map> mapList = database.getEncaissementByTime(time);

		int i = 0;
		
		while (i <= mapList.size() - 1) {

			Map map = mapList.get(i);

			if(((String) map.get("date")).equals("vide")) {
			}
			else {
				 seller = database.getClientNameById((String) map.get("client_id"));
			}
			i++;
		}
		
		// A name of one character or less counts as no seller, so the title shows only the time.
		if(seller.length() > 1) {
			new AlertDialog.Builder(getContext())
			.setTitle("Vendue a "+sold+" par "+seller)
			.setNegativeButton(" FERMER ", new SellerDialogCloseListener(this)).show();
		}
		else {

			new AlertDialog.Builder(getContext())
			.setTitle("Vendue a "+sold)
			.setNegativeButton(" FERMER ", new DialogCloseListener(this)).show();
		}
	}
	
	/**
	 * Formats epoch milliseconds as "HH:mm" in the device's default time zone and returns null if
	 * formatting throws; e.g. 0 in UTC gives "00:00".
	 */
	private String getSoldAt(long time) {
		SimpleDateFormat spf=new SimpleDateFormat("HH:mm");
		Date date = new Date(time);
		String newDateString = null;
		try {
			newDateString = spf.format(date);
        } catch(Exception e) {
            e.printStackTrace();
        }
		
		return newDateString;
	}

}
