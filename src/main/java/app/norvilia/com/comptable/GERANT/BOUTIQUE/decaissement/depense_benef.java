/*
 * Shows the expenses recorded against profit for one chosen day, with their total in the
 * configured currency, and lets the user pick another day or delete an entry. onCreate reads the
 * currency, sets the day to today, opens the database helper and calls refresh. refresh queries
 * the expense rows for selectedDay, fills the parallel lists and rebinds the list adapter. The
 * date label opens a calendar, behind a password dialog when the "vente_anterieur_secure"
 * preference is on. Picking a day updates selectedDate and selectedDay and calls refresh again.
 * Views, lists and the helper are static so refresh can run without an activity reference.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DepenseBenefCancelListener;
import app.dialog.DepenseBenefConfirmListener;
import app.dialog.DialogTitles;
import app.dialog.ExpenseDialogFragment;
import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;
import validation.FieldValidator;
import notifier.BanqueNotifier;
import text.format.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class depense_benef extends AppCompatActivity {

    /**
     * Static so the static refresh can write to it. onCreate must assign it before the first
     * refresh; otherwise the resulting exception is swallowed by refresh's catch.
     */
    public static TextView totalView;
    public static ListView productListView;

    public static ComptableDbHelper database;
    public static ArrayList<String> reasons = new ArrayList<>();
    /**
     * Parallel lists: index i in reasonNames, costs and times describes the same expense row.
     * refresh clears and refills all three together so they stay aligned.
     */
    public static ArrayList<String> reasonNames = new ArrayList<>();
    public static ArrayList<String> costs = new ArrayList<>();
    public static ArrayList<String> times = new ArrayList<>();

    /**
     * The day in dd-MM-yyyy form, used as the query key by refresh. onCreate and the calendar
     * listener keep it in step with selectedDate.
     */
    public static String selectedDay;

    public SharedPreferences prefs;
    public TextView dateView;
    public Dialog dateDialog;
    public static Date selectedDate = new Date();
    /**
     * Sum of the whole-unit costs currently listed; each refresh resets it to zero before adding.
     */
    public static long total;
    /**
     * Value of the "devise" preference, or "FCFA" when unset; refresh chooses the format of the
     * total from it.
     */
    public static String currency;

    public depense_benef() {
        new HashMap<>();
    }

    @Override
    public void onBackPressed() {
        // Closes the helper's database before leaving the screen. A new creation reopens it
        // through openReadableDatabase in onCreate.
        database.database.close();

        // When gerant_main flags a pending dialog, a BanqueNotifier is built with this activity
        // and the flag is cleared, so it fires only once.
        if (gerant_main.dialogShown){

            new BanqueNotifier(this);
            gerant_main.dialogShown = false;


        }

        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The database is closed for every menu item, not only the home button, and before the
        // notifier check.
        database.database.close();
        if (menuItem.getItemId() == android.R.id.home) {
            if (gerant_main.dialogShown){

                new BanqueNotifier(this);
                gerant_main.dialogShown = false;


            }
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depense_benef);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        currency = pref.getString("devise", "FCFA");


        // Counts a visit under the key "depense_benef" through gerant_main.
        gerant_main.incrementMonitoringCounter("depense_benef");

        // Each creation starts on the current day and replaces any day left in the static field by
        // an earlier instance.
        selectedDate = new Date();
        dateView = (TextView) findViewById(R.id.date_active);

        String formattedDate = DateFormatter.format2("EEEE ,  dd-MM-yyyy", selectedDate);
        dateView.setText(formattedDate);

        // When true, changing the day needs the password stored under "passe". The value is read
        // once here, so a later change to the preference applies only on the next creation.
        Boolean secure = pref.getBoolean("vente_anterieur_secure",false);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!secure) {
                    showDatePicker();
                }else {
                    final Dialog dialog = new Dialog(depense_benef.this);
                    dialog.setContentView(R.layout.securite_enter_pass);



                    final LinearLayout btn_unlock =(LinearLayout) dialog.findViewById(R.id.btn_unlock);

                    final EditText pass = (EditText) dialog.findViewById(R.id.pass);
                    Button confirmer   = (Button) dialog.findViewById(R.id.confirmer);
                    Button annuler   = (Button) dialog.findViewById(R.id.annuler);



                    btn_unlock.setVisibility(View.VISIBLE);

                    annuler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    confirmer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // An empty field keeps the dialog open with no message. Otherwise the
                            // dialog is dismissed whether or not the password matched.
                            if (!FieldValidator.isEmpty(pass)) {

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                String passe = prefs.getString("passe","");

                                // Plain string comparison of the typed text against the "passe"
                                // preference; a match opens the calendar.
                                if (pass.getText().toString().equals(passe)) {
                                    showDatePicker();
                                    dialog.dismiss();
                                }else {
                                    Toast.makeText(depense_benef.this, "incorrect",Toast.LENGTH_SHORT).show();
                                }



                                dialog.dismiss();

                            }

                        }
                    });
                    dialog.show();

                }

            }
        });
        prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        prefs.getString("MODE", "");

        database = ComptableDbHelper.getInstance(getApplicationContext());
        database.openReadableDatabase();

        // Only the dd-MM-yyyy output is kept; it becomes the first selectedDay and matches the
        // format the calendar listener builds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf0 = new SimpleDateFormat("MM");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");

        String currentDate = sdf.format(selectedDate);
        sdf0.format(selectedDate);
        sdf1.format(selectedDate);


        selectedDay = currentDate;


        totalView = (TextView) findViewById(R.id.total);
        productListView  = (ListView) findViewById(R.id.liste_produits);

        // Loads today's list before the item click listener is attached.
        refresh();

        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
                // Reads the lowercase "mode" key. The value "superviseur" blocks deletion and
                // shows a message instead.
                String mode = prefs.getString("mode", "");

                if (mode.equals("superviseur")) {

                    Toast.makeText(getBaseContext(), "Indisponible en mode Superviseur.", Toast.LENGTH_LONG).show();
                }else {

                    //get the inner layout in order to get selected elements
                    TextView productNameView = (TextView) view.findViewById(R.id.nom_produit);
                    TextView quantityView = (TextView) view.findViewById(R.id.quantite);
                    TextView timeView = (TextView) view.findViewById(R.id.time);


                    // Name, quantity and time come from the tapped row's visible text, not from
                    // the backing lists. They are handed to the confirm listener.
                    final String productName = productNameView.getText().toString();
                    final String quantity = quantityView.getText().toString();
                    final String heure = timeView.getText().toString();


                    final AlertDialog.Builder builder = new AlertDialog.Builder(depense_benef.this);
                    // Builds a title made of the "supprimer" string, the name and " ?", then shows
                    // confirm and close buttons whose listeners receive this activity.
                    DialogTitles.appendTitle(new StringBuilder().append(getString(R.string.supprimer)).append(" ").append(productName), " ?", builder)
                            .setPositiveButton(R.string.confirm, new DepenseBenefConfirmListener(depense_benef.this, quantity,heure,productName))
                            .setNegativeButton(R.string.fermer, new DepenseBenefCancelListener(depense_benef.this))
                            .show();
                }
            }
        });


        getSupportActionBar().setTitle(R.string.depense_benef);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



    }

    /**
     * Opens a calendar dialog. Choosing a day rewrites the date label, updates selectedDate and
     * selectedDay, reloads the list and closes the dialog.
     */
    public void showDatePicker() {

        dateDialog = new Dialog(this);
        dateDialog.setContentView(R.layout.dialog_date_choose);

        CalendarView datepick = (CalendarView) dateDialog.findViewById(R.id.calendarView);
        datepick.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {

                String fullDate = "";
                // CalendarView months are zero-based, so the index is raised by one before
                // formatting.
                month++;

                // Pads day and month to two digits so the text parses as dd-MM-yyyy. For example,
                // day 5 with month index 2 gives "05-03-" followed by the year.
                if (dayOfMonth < 10 && month < 10) {
                    fullDate = "0" + dayOfMonth + "-0" + month + "-" + year;
                } else if (dayOfMonth < 10) {
                    fullDate = "0" + dayOfMonth + "-" + month + "-" + year;
                } else if (month < 10) {
                    fullDate = dayOfMonth + "-0" + month + "-" + year;
                } else {
                    fullDate = dayOfMonth + "-" + month + "-" + year;
                }

                Date date = null;
                try {
                    date = new SimpleDateFormat("dd-MM-yyyy").parse(fullDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

               // If parsing failed, selectedDate becomes null and the formatting below throws. The
               // exception is printed, the label, selectedDay and list keep their old values, and
               // the dialog still closes.
               selectedDate = date;

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE ,  dd-MM-yyyy");
                    String formattedDate = sdf.format(date);
                    dateView.setText("" + formattedDate);

                    SimpleDateFormat sdfd = new SimpleDateFormat("dd-MM-yyyy");
                    selectedDay = sdfd.format(date);

                    refresh();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                dateDialog.dismiss();

            }
        });

        dateDialog.show();
    }

    /**
     * Static so it can be called without an activity reference. It needs database, selectedDay,
     * currency and both views, all set by onCreate. Rows whose "date" is "vide" are skipped. Each
     * other row adds its "motifs", whole-unit "cout" and "time" to the lists and its cost to
     * total.
     */
    public static void refresh(){

        Map<String, String > products;
        ArrayList<Map> list_products = database.getDepenseSurBeneficeByDate(selectedDay);
        try {

            reasonNames.clear();
            reasons.clear();
            costs.clear();
            times.clear();

            total = 0;


            for (int i = 0; i <= list_products.size() - 1; i++) {

                products = list_products.get(i);

                String date = products.get("date");

                if (!date.equals("vide")){

                    reasonNames.add(products.get("motifs"));
                    // The cost is parsed as a double and truncated toward zero. For example,
                    // "1500.75" is listed as 1500 and adds 1500 to total.
                    costs.add(""+ new Double(products.get("cout")).longValue());
                    times.add(products.get("time"));
                    total = total + new Double(products.get("cout")).longValue();

                }


            }

            // Picks a symbol or code for each currency name. For example, total 1500 with "NAIRA"
            // shows "₦ 1500", and an unknown name shows the number followed by the raw name.
            if (currency.equals("FCFA")){
                totalView.setText(total + " " + currency);
            } else if (currency.equals("FRANC GUINEEN")){
                totalView.setText(total + " GNF");
            } else if (currency.equals("NAIRA")){
                totalView.setText("₦ " + total);
            } else if (currency.equals("CEDIS")){
                totalView.setText("GH₵ " + total);
            } else if (currency.equals("SHILLING KENYA")){
                totalView.setText("KSh " + total);
            } else if (currency.equals("FRANC RWANDAIS")){
                totalView.setText(total + " RWF");
            } else {
                totalView.setText(total + " " + currency);
            }

            // A new adapter over the refilled lists replaces the old one, so the ListView redraws.
            decaissement.DualListAdapter customAdapter = new decaissement.DualListAdapter(reasonNames, costs, times);
            productListView.setAdapter(customAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Layout button handler. It shows a message when gerant_main.periodEnd equals
     * "licence_expire"; otherwise it opens ExpenseDialogFragment, tagged with the screen's title.
     */
    public void depense(View v) {

        if (gerant_main.periodEnd.equals("licence_expire")){
            Toast.makeText(getApplicationContext(), R.string.expire_indisponible, Toast.LENGTH_SHORT).show();
        }else {
            ExpenseDialogFragment fragment = new ExpenseDialogFragment();
            fragment.show(getSupportFragmentManager(), getString(R.string.depense_benef));
        }
    }
}
