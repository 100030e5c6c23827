/*
 * Builds a one-day cash report for the current day and links to the monthly, yearly, daily and
 * custom-range reports. onCreate runs once per opening: it reads today's collections and invoices
 * from the shared ComptableDbHelper, adds up revenue and cash-sale margin into the revenue,
 * balance and profit fields, and writes both sums into text views using the currency stored in
 * default preferences. The compt_* methods are click handlers that either open a picker dialog or
 * start another report activity, passing the chosen period as Intent extras. The home and back
 * handlers show a toast when the stored MODE is "mode limite" and then leave the screen.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.norvilia.com.comptable.COMPTABILITE.annuel.point_annuel_tabs;
import app.norvilia.com.comptable.COMPTABILITE.journalier.daychooser;
import app.norvilia.com.comptable.COMPTABILITE.mensuel.point_mensuel_tabs;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;
import text.format.DateFormatter;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * revenue, profit and balance start at zero and are only accumulated in onCreate; selectedDate is
 * written only by the month dialog's confirm button, and startdate_chosen is shared by both
 * calendar listeners of the custom-range dialog.
 */
public class bilan extends AppCompatActivity {
    public long revenue;
    public long profit;
    public Activity activity;
    public Dialog dialog;
    public Dialog dateDialog;
    public double balance;
    public String mode;
    public ComptableDbHelper database;
    public String selectedDate;
    public String dateToday;
    public View view;
    public TextView startDate_text;
    public TextView endDate_text;
    public String startdate_chosen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilan);
        gerant_main.incrementMonitoringCounter("bilan");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String accepted_devise = pref.getString("devise", "FCFA");
        // MODE comes from the named preferences file with an empty default, so the mode.equals
        // checks in the home and back handlers always have a non-null string.
        this.mode = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0)
                .getString("MODE", "");
        getSupportActionBar().setTitle(R.string.bilan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Date dat = new Date();//initializes to todays date
        SimpleDateFormat formdate = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat formmonth = new SimpleDateFormat("MM");
        SimpleDateFormat formyear = new SimpleDateFormat("yyyy");
        this.dateToday = formdate.format(dat);
        String ment = formmonth.format(dat);
        String annee = formyear.format(dat);
        ComptableDbHelper instance = ComptableDbHelper.getInstance(getApplication());
        this.database = instance;
        // The database is opened writable because the invoice loop below may delete rows, not just
        // read them.
        instance.openWritableDatabase();
        TextView bilan = findViewById(R.id.rapport);
        TextView chi = findViewById(R.id.revenus_journalier);
        TextView ben = findViewById(R.id.benef);
        LinearLayout benefice = findViewById(R.id.benefice_section);
        bilan.setText(getString(R.string.rapoort_du) + " " + this.dateToday);
        // Only the profit row is hidden for these business types; profit is still computed and
        // written into its text view.
        if (gerant_main.businessType.equals("Restauration") || gerant_main.businessType.equals("Prestation de service") || gerant_main.businessType.equals("Transport") || gerant_main.businessType.equals("Elevage (Production animal)") || gerant_main.businessType.equals("Culture (Production végétal)")) {
            benefice.setVisibility(View.GONE);
        }
        // Each row is a map of string fields; a "date" value of "vide" marks a placeholder row
        // rather than a real collection.
        ArrayList encaissement2 = this.database.getEncaissementByDate(this.dateToday);
        for (int i = 0; i <= encaissement2.size() - 1; i++) {
            Map hashMap = (Map) encaissement2.get(i);
            if (!((String) hashMap.get("date")).equals("vide")) {
                // A collection counts as a cash sale when the credit lookup by the same "time" key
                // returns a map whose date is "vide", meaning no credit record exists for it.
                boolean isnoncredit = ((String) ((HashMap) this.database.getCreanceByTime((String) hashMap.get("time"))).get("date")).equals("vide");
                try {
                    if (isnoncredit) {
                        // Collections that have an invoice with the same time are skipped here
                        // because the invoice loop below adds that invoice's paid amount instead,
                        // so counting both would double it.
                        if (!this.database.factureExists((String) hashMap.get("time"))) {
                            // longValue truncates the parsed amount, so a cost of "1500.75" adds
                            // 1500 to revenue.
                            this.revenue += new Double((String) hashMap.get("cout")).longValue();
                        }
                        // Margin is added for cash sales only, e.g. cout "1500" and coutachat
                        // "1000" add 500 to balance; credit sales raise revenue but never balance.
                        double parseDouble = (Double.parseDouble((String) hashMap.get("cout")) - Double.parseDouble((String) hashMap.get("coutachat"))) + this.balance;
                        this.balance = parseDouble;
                    } else if (!this.database.factureExists((String) hashMap.get("time"))) {
                        this.revenue += new Double((String) hashMap.get("cout")).longValue();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                // This "0" text is replaced further down, because the revenue view is always
                // rewritten after both loops.
                chi.setText("0 " + accepted_devise);
            }
            // profit is refreshed from balance on every iteration and truncated toward zero; with
            // an empty list it stays 0.
            this.profit = (long) this.balance;
        }
        // Invoices are handled after collections, so a deletion made here only changes the figures
        // from the next opening of the screen.
        ArrayList factures2 = this.database.getFacturesByDate(this.dateToday);
        for (int i2 = 0; i2 <= factures2.size() - 1; i2++) {
            Map hashMap2 = (Map) factures2.get(i2);
            if (!((String) hashMap2.get("date")).equals("vide")) {
                // The total is truncated before the test, so totals such as "0.9" or "-0.5" both
                // become 0 and lead to deletion instead of adding the paid amount.
                if (new Double((String) hashMap2.get("total")).longValue() > 0) {
                    revenue += new Double((String) hashMap2.get("paye")).longValue();
                } else {
                    // For an invoice whose total is not positive, the collection with the same
                    // time is deleted first and then the invoice itself, so opening this screen
                    // changes stored data.
                    this.database.deleteEncaissementByTime((String) hashMap2.get("time"));
                    this.database.deleteFacture((String) hashMap2.get("time"));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("");
        // Revenue formatting: the "#,###,###" pattern groups digits by three using the default
        // locale's separator, and each known currency name maps to a fixed prefix or suffix.
        long a = revenue;
        Context context = getApplicationContext();
        // Re-reads the same "devise" preference as accepted_devise, with "FCFA" as the default.
        String devise = PreferenceManager.getDefaultSharedPreferences(context).getString("devise", "FCFA");
        String s;
        String sb2;
        String format;
        // FCFA and any unrecognised currency name both end up as the number, a space, and the
        // stored name itself.
        if (!devise.equals("FCFA")) {

            if (devise.equals("FRANC GUINEEN")) {
                StringBuilder amount = new StringBuilder();
                amount.append(new DecimalFormat("#,###,###").format(a));
                amount.append(" GNF");
                s = amount.toString();
            } else if (devise.equals("NAIRA")) {
                // With NAIRA and a revenue of 25000 the text becomes "₦ 25,000" in an English
                // locale.
                sb2 = new StringBuilder().append("₦ ").toString();
                format = new DecimalFormat("#,###,###").format(a);
                s = sb2 + format;
            } else if (devise.equals("CEDIS")) {
                sb2 = new StringBuilder().append("GH₵ ").toString();
                format = new DecimalFormat("#,###,###").format(a);
                s = sb2 + format;
            } else if (devise.equals("SHILLING KENYA")) {
                sb2 = new StringBuilder().append("KSh ").toString();
                format = new DecimalFormat("#,###,###").format(a);
                s = sb2 + format;
            } else if (devise.equals("FRANC RWANDAIS")) {
                StringBuilder amount = new StringBuilder();
                amount.append(new DecimalFormat("#,###,###").format(a));
                amount.append(" RWF");
                s = amount.toString();
            } else if (devise.equals("DOLLAR")) {
                sb2 = new StringBuilder().append("$ ").toString();
                format = new DecimalFormat("#,###,###").format(a);
                s = sb2 + format;
            } else {
                StringBuilder amount = new StringBuilder();
                amount.append(new DecimalFormat("#,###,###").format(a));
                amount.append(" ");
                amount.append(devise);
                s = amount.toString();
            }
        } else {
            StringBuilder amount = new StringBuilder();
            amount.append(new DecimalFormat("#,###,###").format(a));
            amount.append(" ");
            amount.append(devise);
            s = amount.toString();
        }
        sb.append(s);
        chi.setText(sb.toString());
        StringBuilder sb0 = new StringBuilder();
        sb0.append("");
        // Profit is formatted with the same currency rules as revenue; a negative profit keeps its
        // minus sign after the prefix, e.g. "$ -1,500" for DOLLAR.
        long b = profit;
        Context context1 = getApplicationContext();
        String devise1 = PreferenceManager.getDefaultSharedPreferences(context1).getString("devise", "FCFA");
        String s1;
        String sb3;
        String format1;

        if (!devise1.equals("FCFA")) {

            if (devise1.equals("FRANC GUINEEN")) {
                StringBuilder amount = new StringBuilder();
                amount.append(new DecimalFormat("#,###,###").format(b));
                amount.append(" GNF");
                s1 = amount.toString();
            } else if (devise1.equals("NAIRA")) {
                sb3 = new StringBuilder().append("₦ ").toString();
                format1 = new DecimalFormat("#,###,###").format(b);
                s1 = sb3 + format1;
            } else if (devise1.equals("CEDIS")) {
                sb3 = new StringBuilder().append("GH₵ ").toString();
                format1 = new DecimalFormat("#,###,###").format(b);
                s1 = sb3 + format1;
            } else if (devise1.equals("SHILLING KENYA")) {
                sb3 = new StringBuilder().append("KSh ").toString();
                format1 = new DecimalFormat("#,###,###").format(b);
                s1 = sb3 + format1;
            } else if (devise1.equals("FRANC RWANDAIS")) {
                StringBuilder amount = new StringBuilder();
                amount.append(new DecimalFormat("#,###,###").format(b));
                amount.append(" RWF");
                s1 = amount.toString();
            } else if (devise1.equals("DOLLAR")) {
                sb3 = new StringBuilder().append("$ ").toString();
                format1 = new DecimalFormat("#,###,###").format(b);
                s1 = sb3 + format1;
            } else {
                StringBuilder amount = new StringBuilder();
                amount.append(new DecimalFormat("#,###,###").format(b));
                amount.append(" ");
                amount.append(devise1);
                s1 = amount.toString();
            }
        } else {
            StringBuilder amount = new StringBuilder();
            amount.append(new DecimalFormat("#,###,###").format(b));
            amount.append(" ");
            amount.append(devise1);
            s1 = amount.toString();
        }
        sb0.append(s1);
        ben.setText(sb0.toString());
    }

    public void compt_months(View view) {
        Date dat = new Date();
        final SimpleDateFormat formmonth = new SimpleDateFormat("MMMM");
        final SimpleDateFormat formyear = new SimpleDateFormat("yyyy");
        String ment = formmonth.format(dat);
        String annee = formyear.format(dat);
        // The inflated picker is kept in the view field, so each call replaces the one from any
        // earlier dialog.
        this.view = getLayoutInflater().inflate(R.layout.month_picker, null);
        Spinner spinner = (Spinner) this.view.findViewById(R.id.mois);
        // Preselects the current month by matching the adapter's entries against the month name
        // from the default locale; this relies on the layout's spinner having an ArrayAdapter.
        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(ment));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.mois));
        alertDialog.setView(this.view);
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen month is stored in the field as well, which is the value
                // compt_personnalise later sends as its "date" extra.
                selectedDate = spinner.getSelectedItem().toString();
                Intent intent = new Intent(getApplicationContext(), point_mensuel_tabs.class);
                intent.putExtra("date", selectedDate);
                // The year sent is always the current one, so this dialog only opens months of
                // this year.
                intent.putExtra("annee", annee);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // The negative button has an empty listener, so cancelling just closes the dialog.
        alertDialog.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void compt_years(View view) {
        this.view = getLayoutInflater().inflate(R.layout.year_picker, null);
        // The current year as a "yyyy" string is used only to preselect the matching spinner
        // entry.
        String anne = DateFormatter.format2("yyyy", new Date());
        final Spinner spinner = (Spinner) this.view.findViewById(R.id.annee);
        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(anne));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.anne));
        alertDialog.setView(this.view);
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), point_annuel_tabs.class);
                // The monthly report is not involved here; only the selected year string is passed
                // to the yearly report.
                intent.putExtra("annee", spinner.getSelectedItem().toString());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void compt_days(View view) {
        // Day selection happens entirely in the daychooser activity, with no extras passed.
        startActivity(new Intent(getBaseContext(), daychooser.class));
    }

    public void compt_personnalise(View view) {
        final String annee = DateFormatter.format2("yyyy", new Date());
        // The activity reference is kept in a field so the anonymous listeners below can create
        // the calendar dialogs from it.
        this.activity = this;
        this.dialog = new Dialog(activity);
        this.dialog.setContentView(R.layout.dialog_rapport_perso);
        startDate_text = (TextView) this.dialog.findViewById(R.id.debut);
        endDate_text = (TextView) this.dialog.findViewById(R.id.fin);
        SimpleDateFormat formdate = new SimpleDateFormat("dd-MM-yyyy");
        // Both fields start at today's date in dd-MM-yyyy form, the same pattern the confirm
        // handler parses.
        this.startDate_text.setText(formdate.format(new Date()));
        this.endDate_text.setText(formdate.format(new Date()));
        Button confirmer= (Button) dialog.findViewById(R.id.confirmer);

            confirmer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {

                        // Parsing uses the French locale and the same dd-MM-yyyy pattern that the
                        // calendar listeners write.
                        Date date1 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).parse(startDate_text.getText().toString());
                        Date date2 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).parse(endDate_text.getText().toString());

                        long timeInMilliSeconds1 = date1.getTime();
                        long timeInMilliSeconds2 = date2.getTime();
                        // Dividing epoch milliseconds by 86,400,000 gives a whole day number, so
                        // the two dates can be compared by days regardless of the time of day.
                        long date1_day = timeInMilliSeconds1 / (24 * 60 * 60 * 1000);
                        long date2_day = timeInMilliSeconds2 / (24 * 60 * 60 * 1000);

                        // The end must be strictly later: same-day dates give 0 and are rejected
                        // with a toast, while dates one day apart give 1 and are accepted.
                        if (date2_day - date1_day > 0) {
                            Intent intent = new Intent(getApplicationContext(), point_mensuel_tabs.class);
                            // selectedDate here is whatever the month dialog last stored, or null
                            // if it was never confirmed during this activity's life.
                            intent.putExtra("date", selectedDate);
                            intent.putExtra("annee", annee);
                            // The custom range reuses the monthly report screen, with the
                            // personalise flag set to 1 and the range sent as the two dd-MM-yyyy
                            // strings.
                            intent.putExtra("personalise", 1);
                            intent.putExtra("personalise_debut", "" + startDate_text.getText().toString());
                            intent.putExtra("personalise_fin", "" + endDate_text.getText().toString());
                            startActivity(intent);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getBaseContext(),
                                    "La deuxieme date doit etre supérieur à la premiere ",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            startDate_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A new calendar dialog is created on each tap and stored in dateDialog,
                    // replacing the previous reference.
                    dateDialog = new Dialog(activity);
                    dateDialog.setContentView(R.layout.dialog_date_choose);
                    CalendarView cal = (CalendarView) dateDialog.findViewById(R.id.calendarView);
                    cal.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

                        @Override
                        public void onSelectedDayChange(CalendarView view, int year, int month,
                                                        int day) {
                            // CalendarView months are zero-based, so month+1 is shown, and days or
                            // months below 10 get a leading zero; day 5 with month index 2 gives
                            // "05-03-" followed by the year.
                            if (day < 10 && month + 1 < 10) {
                                String dateChoose = "0" + day + "-0" + (month + 1) + "-" + year;
                                startdate_chosen = dateChoose;
                            } else if (day < 10) {
                                String dateChoose = "0" + day + "-" + (month + 1) + "-" + year;
                                startdate_chosen = dateChoose;
                            } else  if (month + 1 < 10) {
                                String dateChoose = day + "-0" + (month + 1) + "-" + year;
                                startdate_chosen = dateChoose;
                            } else {
                                String dateChoose = day + "-" + (month + 1) + "-" + year;
                                startdate_chosen = dateChoose;
                            }
                            // The formatted value goes through the shared startdate_chosen field
                            // before being copied into the start text view.
                            startDate_text.setText(startdate_chosen);
                            dateDialog.dismiss();
                        }
                    });
                    dateDialog.show();
                }
            });

            endDate_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The end date picker mirrors the start date picker and builds its text in the
                    // same dd-MM-yyyy format.
                    dateDialog = new Dialog(activity);
                    dateDialog.setContentView(R.layout.dialog_date_choose);
                    CalendarView cal = (CalendarView) dateDialog.findViewById(R.id.calendarView);
                    cal.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

                        @Override
                        public void onSelectedDayChange(CalendarView view, int year, int month,
                                                        int day) {
                            if (day < 10 && month + 1 < 10) {
                                String dateChoose = "0" + day + "-0" + (month + 1) + "-" + year;
                                // The end date is also built in startdate_chosen, so that field
                                // holds whichever date was picked last, start or end.
                                startdate_chosen = dateChoose;
                            } else if (day < 10) {
                                String dateChoose = "0" + day + "-" + (month + 1) + "-" + year;
                                startdate_chosen = dateChoose;
                            } else  if (month + 1 < 10) {
                                String dateChoose = day + "-0" + (month + 1) + "-" + year;
                                startdate_chosen = dateChoose;
                            } else {
                                String dateChoose = day + "-" + (month + 1) + "-" + year;
                                startdate_chosen = dateChoose;
                            }
                            // Only the end text view receives this value, which the confirm
                            // handler reads as the end of the range.
                            endDate_text.setText(startdate_chosen);
                            dateDialog.dismiss();
                        }

                    });
                    dateDialog.show();
                }
            });

            // The custom-range dialog is shown only after all three listeners are attached.
            dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home arrow is handled here; in limited mode a toast is shown before the
        // activity closes.
        if (menuItem.getItemId() == android.R.id.home) {
            if (this.mode.equals("mode limite")) {
                try {
                    Toast.makeText(this, R.string.limit_mode, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
        // super is still called after finish, and its result is returned for every menu item,
        // including home.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // The limited-mode toast comes before handing the event to the back dispatcher, which then
        // performs the normal back action.
        if (mode.equals("mode limite")) {
            try {
                Toast.makeText(this, R.string.limit_mode, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    public void topvendu(View view) {

        // The top-sales dialog is shown as a fragment, with the localized "ventes" string used as
        // its fragment tag.
        new dialogs.TopSalesDialog()

            .show(
                    getSupportFragmentManager(),
                    getString(R.string.ventes)
            );
    }


}
