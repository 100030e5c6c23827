/*
 * Shows the expenses recorded for one day, filtered by a category spinner, with their total
 * written in the currency chosen in preferences. onCreate reads preferences, opens the shared
 * database helper and fills the spinner, either from gerant_main's labels or from a list that
 * depends on the business type, then calls loadEntries. loadEntries is static and works only on
 * static fields (db, the row lists, the views, dateString, total), so onCreate must set them all
 * before it runs. Tapping the date label opens a calendar, guarded by a password when a preference
 * asks for it; picking a day resets dateString and reloads. Tapping a row opens a delete
 * confirmation that passes that row's values to DecaissementConfirmListener.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.dialog.DecaissementCancelListener;
import app.dialog.DecaissementConfirmListener;
import app.dialog2.ExpenseDialog;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import notifier.BanqueNotifier;

import validation.FieldValidator;

import text.format.DateFormatter;

public class decaissement extends AppCompatActivity {


    /**
     * Static so the static loadEntries can query it.
     */
    public static ComptableDbHelper db;
    /**
     * Read from the "MODE" key of the app's private preferences; "mode limite" shows a warning
     * toast on leaving.
     */
    public String mode;
    /**
     * From the default preference "devise", "FCFA" when unset; it picks how loadEntries formats
     * the total.
     */
    public static String devise;
    public Dialog dateDialog;
    
	public static ArrayList<String> pendingNames = new ArrayList<String>();
	/**
	 * motifs, categories, costs and times are parallel lists: index i in each describes the same
	 * expense row, and loadEntries refills all four together.
	 */
	public static ArrayList<String> motifs = new ArrayList<String>();
    public static ArrayList<String> categories = new ArrayList<String>();
    /**
     * Backing list for the adapter built by fillCategorySpinner.
     */
    public static ArrayList<String> spinnerItems = new ArrayList<String>();
	public static ArrayList<String> costs = new ArrayList<String>();
	public static ArrayList<String> times = new ArrayList<String>();
  
    public ArrayAdapter<String> spinnerAdapter;
    public static Spinner categorySpinner;
     public static ListView listView;
	public static TextView totalView;
	/**
	 * Sum of the shown costs, each truncated to a whole number, recomputed from zero on each load.
	 */
	public static long total=0;
	/**
	 * Day key in dd-MM-yyyy form passed to getDecaissementByDate.
	 */
	public static String dateString;
	public static Date selectedDate=new Date();
	public TextView dateLabel;


    private HashMap<Integer,String> mIdMap = new HashMap<Integer,String>();
    /**
     * Leaving shows the limited-mode toast when needed and closes the helper's connection. If
     * gerant_main.dialogShown is set, it shows a BanqueNotifier and clears the flag, so the
     * notifier appears once per setting of the flag.
     */
    @Override
    public void onBackPressed() {
        //********mode limite
        if( mode.equals("mode limite")){
            try {
                Toast.makeText(this,R.string.limit_mode,  Toast.LENGTH_LONG).show();
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.database.close();
        if(gerant_main.dialogShown){
                new BanqueNotifier(this);
            gerant_main.dialogShown=false;
        }
        super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
          // Runs before the item is checked, so the connection is closed for any menu item, not
          // just home.
          db.database.close();
        switch (item.getItemId()) {
            case android.R.id.home:
                if( mode.equals("mode limite")){
                    try {
                        Toast.makeText(this, R.string.limit_mode,  Toast.LENGTH_LONG).show();
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Same once-only notifier handling as in onBackPressed.
                if(gerant_main.dialogShown){
                    new BanqueNotifier(this);
                    gerant_main.dialogShown=false;
                }

                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the day's rows, clears the four row lists and the total, then keeps rows matching
     * the spinner label, or every row when the label is "Dépenses globales". Each cost is parsed
     * as a Double and truncated; for example, "1500.75" is shown as 1500 and adds 1500 to the
     * total. Any exception is swallowed, leaving the lists as they were when it occurred.
     */
    public static void loadEntries(){
		// Requires the spinner to have an adapter and a selection, so it runs only after onCreate
		// sets one.
		String selectedCategoryLabel=categorySpinner.getSelectedItem().toString();


			ArrayList<Map>	listeDecaissement=db.getDecaissementByDate(dateString);
				try {
					categories.clear();
					motifs.clear();
					pendingNames.clear();
					costs.clear();
					times.clear();
					total=0;
					for (int i = 0; i <= listeDecaissement.size() - 1; i++) {
						Map<String, String> item = listeDecaissement.get(i);
						String date=item.get("date");
						// Rows whose date equals "vide" are never listed or totalled.
						if(!date.equals("vide")) {
							if(selectedCategoryLabel.equals("Dépenses globales")) {
									categories.add(item.get("categorie"));
									motifs.add(item.get("motifs"));
								    costs.add("" + (new Double(item.get("cout")).longValue()));
								    times.add(item.get("time"));
									   total=total+ ( new Double(item.get("cout"))).longValue();
							}else if(item.get("categorie").equals(selectedCategoryLabel)){
								categories.add(item.get("categorie"));
									motifs.add(item.get("motifs"));
								    costs.add("" + (new Double(item.get("cout")).longValue()));
								    times.add(item.get("time"));
									   total=total+ ( new Double(item.get("cout"))).longValue();
							}
						}
					}
					// FCFA and unknown currencies give "total name", FRANC GUINEEN gives "total
					// GNF", and NAIRA, CEDIS and SHILLING KENYA put a symbol first. DOLLAR groups
					// digits, so 1234567 becomes "$ 1,234,567" in a locale that uses commas.
					if(!devise.equals("FCFA")) {
						if (!devise.equals("FRANC GUINEEN")) {
						  if (devise.equals("NAIRA")) {
							totalView.setText("₦ " + total);
						  } else if (devise.equals("CEDIS")) {
							totalView.setText("GH₵ " + total);
						  } else if (devise.equals("SHILLING KENYA")) {
							totalView.setText("KSh " + total);
						  } else if (devise.equals("FRANC RWANDAIS")) {
							totalView.setText(total + " RWF");
						  } else if (devise.equals("DOLLAR")) {
							totalView.setText("$ " + new DecimalFormat("#,###,###").format(total));
						  } else {
							totalView.setText(total + " " + devise);
						  }
						} else {
						  totalView.setText(total + " GNF");
						}
					  } else {
						totalView.setText(total + " " + devise);
					}
					// A new adapter over the same static lists, so list positions match the
					// indexes used by the row click handler.
					DualListAdapter doubleAdapter = new DualListAdapter(motifs,costs,times);
					listView.setAdapter(doubleAdapter);
				} catch (Exception e) { }
    }
    /**
     * The parameter hides the static categories field; only spinnerItems is filled. Items are
     * copied, then a fresh adapter replaces the spinner's current one.
     */
    public final void fillCategorySpinner(ArrayList<String> categories){
		//on vide d'abord notre list
		spinnerItems.clear();
		//puis on y met nos elements
		for (int i=0;i<=categories.size()-1;i++){
			spinnerItems.add(categories.get(i));
		}
		//on reconstruit notre adapter pour le spinner
		spinnerAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		categorySpinner.setAdapter(spinnerAdapter);
	}
    
    /**
     * While gerant_main.periodEnd is "licence_expire", only a toast is shown; otherwise the
     * expense entry dialog opens as a fragment.
     */
    public void depense(View view){
		if(gerant_main.periodEnd.equals("licence_expire")){
				Toast.makeText(getApplicationContext(),R.string.expire_indisponible,Toast.LENGTH_SHORT).show();
		}else{

			 new ExpenseDialog().show(getSupportFragmentManager(),getString(R.string.decaissement));

		}
    	
    }
    
    /**
     * This screen is finished after starting the category screen, so it does not stay underneath
     * it.
     */
    public void modif_cat(View view){
		
	Intent intent=new Intent(getApplicationContext(), categorie_depense.class);
	//abandonnement de première activité
	startActivity(intent);
	finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decaissement);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        devise=prefs.getString("devise", "FCFA");
    // Mode 0 is the private file mode.
    SharedPreferences pref = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0); // 0 - for private mode
    mode=pref.getString("MODE","");
	selectedDate=new Date();
	dateLabel=(TextView)findViewById(R.id.date_active);
		gerant_main.incrementMonitoringCounter("decaissement");
	/////date par défaut
	String formatedDate = DateFormatter.format2("EEEE ,  dd-MM-yyyy", selectedDate);
	dateLabel.setText(formatedDate);

	//préférence
	final Boolean secure=prefs.getBoolean("vente_anterieur_secure",false);
	
	dateLabel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!secure){
				showDatePicker();
			}else{
				//demander le mot de passe
				final Dialog	passDialog=new Dialog(decaissement.this) ;
				passDialog.setContentView(R.layout.securite_enter_pass);
				//les elements graphiques
				LinearLayout btn_unlock=(LinearLayout) passDialog.findViewById(R.id.btn_unlock);
				final EditText text=(EditText) passDialog.findViewById(R.id.pass);
				Button confirmer=(Button) passDialog.findViewById(R.id.confirmer);
				Button annuler=(Button) passDialog.findViewById(R.id.annuler);
				//code contenu
				btn_unlock.setVisibility(View.VISIBLE);
				annuler.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						passDialog.dismiss();
					}
				});
				confirmer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The input is compared with the "passe" preference. Either way the dialog
						// is dismissed: after opening the calendar on a match, after a toast on a
						// mismatch. An empty field leaves it open.
						if(!FieldValidator.isEmpty(text)){
							String passwordInput=text.getText().toString();
							SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							String password=preferences.getString("passe", "");
							if(passwordInput.equals(password)){
								showDatePicker();
								passDialog.dismiss();
							}else{
								Toast.makeText(decaissement.this,"incorrect",Toast.LENGTH_SHORT).show();
							}
							passDialog.dismiss();
						}
					}
				});

				passDialog.show();

			}

		}
	});

	
        // Must come before loadEntries, which queries db.
        db=ComptableDbHelper.getInstance(getApplicationContext());
        db.openReadableDatabase();
        final SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
        final SimpleDateFormat format2 = new SimpleDateFormat("MM");
        final SimpleDateFormat format3 = new SimpleDateFormat("yyyy");
        dateString=format1.format(selectedDate);
		String mouth = format2.format(selectedDate);
		String year=format3.format(selectedDate);
		totalView=(TextView)findViewById(R.id.total);
	listView=(ListView)findViewById(R.id.liste_produits);
	categorySpinner=(Spinner) findViewById(R.id.categorie_dep);
     	// Default spinner items come from gerant_main.expenseCategoryLabels, which
     	// categorie_depense.refreshCategories fills with "Dépenses globales" followed by the
     	// stored categories.
     	ArrayAdapter<String> adapter=new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_spinner_item,gerant_main.expenseCategoryLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		categorySpinner.setAdapter(adapter);

     	// For Transport, the labels are replaced only when at least one vehicle exists; each label
     	// is "designation : immatriculation", for example "Camion : AB-12". Rows appear under such
     	// a label only when their categorie holds that exact text.
     	if(gerant_main.businessType.equals("Transport")){
			ArrayList<Map>  engins=db.getEnginsList();
			if(engins.size()>=1) {
				ArrayList<String> labels=new ArrayList<String>();
				labels.add("Dépenses globales");
				for(int i=0;i<=engins.size()-1;i++){
					labels.add(engins.get(i).get("designation")+" : "+engins.get(i).get("immatriculation"));
				}labels.add("Autres depenses");

				fillCategorySpinner(labels);
			}
		}else if(gerant_main.businessType.equals("Elevage (Production animal)")){
			ArrayList<String> animals=new ArrayList<String>();
			animals.add("Dépenses globales");
			for (Object animalName:db.getProductNames()){
				animals.add(String.valueOf(animalName));
			}animals.add("Autres depenses");
			if(animals.size()>=1){
				fillCategorySpinner(animals);
			}
			
		}else if(gerant_main.businessType.equals("Culture (Production végétal)")){
			ArrayList<String> crops=new ArrayList<String>();
			crops.add("Dépenses globales");
			for (Object cropName:db.getProductNames()){
				crops.add(String.valueOf(cropName));
			}crops.add("Autres depenses");
			if(crops.size()>=1){
				fillCategorySpinner(crops);
			}
		}
     	// Each new selection reloads the list with the new filter.
     	categorySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                loadEntries();
			}
          
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
			
      });

	////affiche de la liste
	loadEntries();
	 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
          // The position indexes the parallel lists as loadEntries last filled them.
          final String item=motifs.get(position);
		  final String costcost = costs.get(position);
		  final String timets = times.get(position);
		  final String categorie =categories.get(position);

              // The cost, category, time and motif are handed to the confirm listener, so it gets
              // every stored value of the row.
              new AlertDialog.Builder(decaissement.this)
				.setTitle(getString(R.string.supprimer)+" "+item+" ?")
                      .setPositiveButton(R.string.confirm, new DecaissementConfirmListener(decaissement.this,costcost,categorie,timets,item))
                      .setNegativeButton(R.string.fermer,new DecaissementCancelListener(decaissement.this))
                          .show();

    }
   	   });




	getSupportActionBar().setTitle(R.string.Decaissement);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

/**
 * Builds a new calendar dialog on each call.
 */
public void showDatePicker(){
	dateDialog=new Dialog(this);
	dateDialog.setContentView(R.layout.dialog_date_choose);
	CalendarView calendarView=(CalendarView)dateDialog.findViewById(R.id.calendarView);
	calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
		@Override
		public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
			// CalendarView months start at 0, so index 2 becomes 3. Day 5 in that month is then
			// padded to "05-03-" followed by the year, matching the dd-MM-yyyy pattern.
			month=month+1;
			String dateComplet="";
			if(dayOfMonth<10&&month<10){
				dateComplet=	"0"+dayOfMonth +"-"+"0"+month+"-"+year;
			}else if(dayOfMonth<10) {
				dateComplet=	"0"+dayOfMonth +"-"+month+"-"+year;
			}else if(month<10){
				dateComplet=	dayOfMonth +"-"+"0"+month+"-"+year;
			}else{
				dateComplet=	dayOfMonth +"-"+month+"-"+year;
			}

			// This local variable hides the field; the field is set from it just below.
			Date selectedDate = null;
			try {
				selectedDate = new SimpleDateFormat("dd-MM-yyyy").parse(dateComplet);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			decaissement.this.selectedDate=selectedDate;
				try {
					final SimpleDateFormat format0 = new SimpleDateFormat("EEEE ,  dd-MM-yyyy");
					String isoDate = format0.format(selectedDate);
					dateLabel.setText(""+isoDate);
					///nagestion de la date et affichage
					final SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
					// The new day key is set before loadEntries, which reads it.
					dateString=format1.format(selectedDate);
					loadEntries();
				} catch (Exception e) {
					e.printStackTrace();
				}
			// The calendar closes after any day change, whether or not the reload succeeded.
			dateDialog.dismiss();
		}
	});
	dateDialog.show();
}




	/**
	 * Row i shows names[i], amounts[i] and dates[i]. The row count comes from names, so the other
	 * two lists must be at least as long. The lists are held as passed, not copied.
	 */
	public static class DualListAdapter extends BaseAdapter {

		public final ArrayList<String> names;
		public final ArrayList<String> amounts;
		public final ArrayList<String> dates;

		public DualListAdapter(ArrayList<String> names, ArrayList<String> amounts, ArrayList<String> dates) {

			this.names = names;
			this.amounts = amounts;
			this.dates = dates;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated only when none is given.
			if (view == null) {
				final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				view = layoutInflater.inflate(R.layout.adapter_item_dual, parent, false);
			}
			
			final String nameProduct= names.get(position);
			final String amount=amounts.get(position);
			final String date=dates.get(position);
			
			final TextView product = (TextView) view.findViewById(R.id.nom_produit);
		 	final TextView qtte = (TextView) view.findViewById(R.id.quantite);
		 	final TextView time= (TextView) view.findViewById(R.id.time);

			
				product.setText(nameProduct);
				qtte.setText(amount);
				time.setText(date);

				
			return view;
		}

	}


   
   
   
   

}
