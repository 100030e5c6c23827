/*
 * Builds a per-day accounting table for one month or a custom date range and shows profit totals.
 * onCreateView reads the period from the host activity's intent extras and opens the shared
 * ComptableDbHelper. For each day it sums receipts, paid invoice amounts, outflows and profit-side
 * expenses, and keeps a running sales margin in fields; along the way it deletes invoices whose
 * total is not positive. Days with receipts or outflows become rows in three parallel lists that
 * end in a TOTAL row and feed TripleRowAdapter. After the database is closed, the business type
 * from preferences decides which profit figure and extra totals are shown, and tapping a day row
 * opens the daily view for that date.
 */
package app.norvilia.com.comptable.COMPTABILITE.mensuel.ui.GLOBAL;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.COMPTABILITE.journalier.point_journalier;
import app.norvilia.com.comptable.GERANT.gerant_main;

import app.database.ComptableDbHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import viewmodel.MensuelViewModel;

/**
 * View references and running totals live in fields; onCreateView resets the totals and lists
 * before it computes, so they only describe the view built last.
 */
public class GlobalFragment extends Fragment {

    public View rootView;
    public ListView pointMensuelList;
    public TextView benefitText, expenseText, netBenefitText;

    public String month, year;
    /**
     * Parallel to revenueList and expenseList: index 0 is the header row, the middle entries are
     * days, and the last entry is the TOTAL row.
     */
    public ArrayList<String> dateList = new ArrayList<>();
    public ArrayList<String> revenueList = new ArrayList<>();
    public ArrayList<String> expenseList = new ArrayList<>();
    /**
     * Sum of the daily receipts over displayed rows only; days with no receipts and no outflows
     * add nothing.
     */
    public long totalRevenue;
    public long totalExpenses;
    public ComptableDbHelper database;
    /**
     * Holds the truncated cumulative margin after each day, unless the business-type check later
     * replaces it with receipts minus outflows.
     */
    public long totalBenefit;
    /**
     * Sum of the profit-side expenses (getDepenseSurBeneficeByDate) over every processed day,
     * including days that get no row.
     */
    public long purchaseTotal;
    public ProgressBar progressBar;

    /**
     * Cumulative margin (cout minus coutachat) of receipts without a matching creance, kept as a
     * double and truncated into totalBenefit.
     */
    public double stockValue;

    /**
     * 1 selects the custom range between startDate and endDate (both dd-MM-yyyy); any other value,
     * including the default 0, selects the month view.
     */
    public int periodType;
    public String startDate;
    public String endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MensuelViewModel dashboardViewModel = ViewModelProviders.of(this).get(MensuelViewModel.class);

        rootView = inflater.inflate(R.layout.activity_point_mensuel, container, false);

        SharedPreferences reglage = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Calendar calendar = Calendar.getInstance();
        Date date = new Date(), date1;
        String dateactu, monthactu;
        SimpleDateFormat formatdate, formatannee;
        // Default period is the current month as MM-yyyy, used when no month extra is given or
        // when it fails to parse.
        formatdate = new SimpleDateFormat("MM-yyyy");// format de la date
        dateactu = formatdate.format(date);
        formatdate = new SimpleDateFormat("MM");// format du mois
        monthactu = formatdate.format(date);
        formatannee = new SimpleDateFormat("yyyy");// format de l'annee
        final String anneeactu = formatannee.format(date);

        final String typeentreprise = gerant_main.mode;

        Intent intent = getActivity().getIntent();

        month = intent.getStringExtra("date");
        year = intent.getStringExtra("annee");
        // The "date" extra is a full French month name and "annee" the year; on a parse failure
        // dateactu keeps the current month.
        if (month != null) {
            try {
                date1 = new SimpleDateFormat("MMMM", Locale.FRENCH).parse(month);
                calendar.setTime(date1);

                // Calendar.MONTH is zero-based, so one is added and single digits are padded to
                // match the MM form: "mars" gives MONTH 2, then 3, then "03-" followed by the
                // year.
                if (calendar.get(Calendar.MONTH) + 1 < 10) {
                    dateactu = "0" + (calendar.get(Calendar.MONTH) + 1) + "-" + year;
                } else {
                    dateactu = (calendar.get(Calendar.MONTH) + 1) + "-" + year;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        final LinearLayout linearLayout1 = rootView.findViewById(R.id.DP);
        final LinearLayout linearLayout2 = rootView.findViewById(R.id.BN);

        benefitText = rootView.findViewById(R.id.benef);
        expenseText = rootView.findViewById(R.id.depbenef);
        netBenefitText = rootView.findViewById(R.id.benefnet);
        pointMensuelList = rootView.findViewById(R.id.pointmensuel);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Opened for reading before the queries; the handle is closed only after both loops,
        // including the invoice deletions, have finished.
        database = ComptableDbHelper.getInstance(getActivity());
        database.openReadableDatabase();

        // Cleared so that a re-created view does not append its rows after the previous ones.
        dateList.clear();
        revenueList.clear();
        expenseList.clear();
        totalRevenue = 0;
        totalExpenses = 0;
        totalBenefit = 0;
        stockValue = 0;
        purchaseTotal = 0; // a re-created view counts from zero again
        // Header row at index 0; its labels come from string resources, so they follow the app
        // language.
        dateList.add(getString(R.string.date));
        revenueList.add(getString(R.string.recettes));
        expenseList.add(getString(R.string.depenses));
        periodType = getActivity().getIntent().getIntExtra("personalise", 0);
        startDate = getActivity().getIntent().getStringExtra("personalise_debut");
        endDate = getActivity().getIntent().getStringExtra("personalise_fin");
        if (periodType == 1) {
            try {
                // Both bounds must be dd-MM-yyyy; a null or malformed bound throws into the outer
                // catch, which skips the whole range and leaves only the header and a zero TOTAL
                // row.
                Date date2 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).parse(startDate);
                Date date3 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).parse(endDate);

                Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
                start.setTime(date2);
                end.setTime(date3);

                // Epoch milliseconds divided by 86,400,000 give a day index; days is inclusive, so
                // equal bounds give 1 and three consecutive dates give 3, while an end before the
                // start gives no iterations.
                long p1 = date2.getTime();
                p1 = p1 / (60 * 60 * 1000) / 24;

                long p2 = date3.getTime();
                p2 = p2 / (60 * 60 * 1000) / 24;

                long days = p2 - p1 + 1;

                if (days > 0) {
                    for (int i = 0; i < days; i++) {
                        // The first pass uses the start date unchanged and each later pass moves
                        // one day forward, so pass i handles start plus i days.
                        if (i != 0) {
                            start.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String dateequal = dateFormat.format(new Date(start.getTimeInMillis()));

                        ArrayList<Map> map1;
                        ArrayList<Map> map2;
                        ArrayList<Map> map3;

                        // All three queries are keyed by the dd-MM-yyyy string; rows whose date
                        // field is "vide" are skipped in every loop below.
                        map1 = database.getEncaissementByDate(dateequal);
                        map2 = database.getDecaissementByDate(dateequal);
                        map3 = database.getDepenseSurBeneficeByDate(dateequal);

                        try {
                            // Receipts for this one day; it only reaches the totals if the day
                            // gets a row.
                            long recette1 = 0;
                            for (int m = 0; m <= map1.size() - 1; m++) {
                                Map<String, String> map = map1.get(m);
                                if (!map.get("date").equals("vide")) {

                                    // The same time key is looked up as a creance; a "vide" date
                                    // means none exists, and only then does the sale add margin.
                                    Map<String, String> map4 = (HashMap) database.getCreanceByTime(map.get("time"));

                                    if (map4.get("date").equals("vide")) {
                                        try {
                                            // A receipt that has an invoice is left out here
                                            // because the invoice loop below adds its paid amount
                                            // instead, so the sale is counted once.
                                            if (!database.factureExists(map.get("time"))) {
                                                // new Double(...).longValue() drops the fraction:
                                                // "1500.75" adds 1500.
                                                recette1 = recette1 + (new Double(map.get("cout"))).longValue();
                                            }

                                            // Margin is added whether or not an invoice exists; if
                                            // cout parses but coutachat does not, the receipt is
                                            // already counted and only the margin is lost for that
                                            // row.
                                            stockValue = stockValue + (Double.parseDouble(map.get("cout")) - Double.parseDouble(map.get("coutachat")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // With a creance the receipt still counts as revenue but
                                        // adds no margin.
                                        try {
                                            if (!database.factureExists(map.get("time"))) {
                                                recette1 = recette1 + (new Double(map.get("cout"))).longValue();
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                            // Invoices add what was paid (paye), not their total, so a partly paid
                            // invoice adds only the part already paid.
                            ArrayList<Map> facture = database.getFacturesByDate(dateequal);
                            for (int p = 0; p <= facture.size() - 1; p++) {
                                Map map = facture.get(p);
                                if (!((String) map.get("date")).equals("vide")) {
                                    // The total is truncated first, so "0.5" counts as 0, and that
                                    // invoice and its receipt are deleted from the database.
                                    if ((new Double((String) map.get("total"))).longValue() > 0) {
                                        recette1 = recette1 + (new Double((String) map.get("paye"))).longValue();
                                    } else {
                                        database.deleteEncaissementByTime((String) map.get("time"));
                                        database.deleteFacture((String) map.get("time"));
                                    }
                                }
                            }

                            // Outflows for the day; they are shown in the expense column and
                            // summed into totalExpenses.
                            long dep1 = 0;
                            for (int m = 0; m <= map2.size() - 1; m++) {
                                Map<String, String> map = map2.get(m);
                                if (!(map.get("date")).equals("vide")) {
                                    dep1 = dep1 + (new Double((map.get("cout")))).longValue();
                                }
                            }

                            // Profit-side expenses are kept apart from dep1; they never appear in
                            // the table and only feed purchaseTotal.
                            long dep2 = 0;
                            for (int m = 0; m <= map3.size() - 1; m++) {
                                Map<String, String> map = map3.get(m);
                                if (!(map.get("date")).equals("vide")) {
                                    dep2 = dep2 + (new Double((map.get("cout")))).longValue();
                                }
                            }

                            // Updated every day, even without a row, so after the loop it carries
                            // the margin of all days processed; additions made before an exception
                            // later that day remain in stockValue.
                            totalBenefit = (long) stockValue;
                            // A day gets a row only with receipts or outflows; a day with only
                            // profit-side expenses still reaches purchaseTotal on the next
                            // statement.
                            if (recette1 > 0 || dep1 > 0) {
                                dateList.add(dateequal);
                                revenueList.add(recette1 + "");
                                expenseList.add(dep1 + "");
                                totalRevenue = totalRevenue + recette1;
                                totalExpenses = totalExpenses + dep1;
                            }
                            purchaseTotal = purchaseTotal + dep2;
                        } catch (Exception e) {
                            // une entree invalide fait sauter le reste de la journee
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Days 1 to 31 are tried for every month; a date that cannot exist, such as day 31 of
            // a 30-day month, is queried like any other and only shows if it returns data.
            for (int i = 1; i <= 31; i++) {
                String dateequal;
                if (i < 10) {
                    // Days are padded to two digits: i = 5 gives "05-" before the month and year.
                    dateequal = "0" + i + "-" + dateactu;
                } else {
                    dateequal = i + "-" + dateactu;
                }

                ArrayList<Map> map1;
                ArrayList<Map> map2;
                ArrayList<Map> map3;

                map1 = database.getEncaissementByDate(dateequal);
                map2 = database.getDecaissementByDate(dateequal);
                map3 = database.getDepenseSurBeneficeByDate(dateequal);

                // Same per-day accounting as the custom-range loop, including the invoice
                // deletions and the day skipped when an exception is thrown.
                try {
                    long recette1 = 0;
                    for (int m = 0; m <= map1.size() - 1; m++) {
                        Map<String, String> map = map1.get(m);
                        if (!map.get("date").equals("vide")) {

                            Map<String, String> map4 = (HashMap) database.getCreanceByTime(map.get("time"));

                            if (map4.get("date").equals("vide")) {
                                try {
                                    if (!database.factureExists(map.get("time"))) {
                                        recette1 = recette1 + (new Double(map.get("cout"))).longValue();
                                    }

                                    stockValue = stockValue + (Double.parseDouble(map.get("cout")) - Double.parseDouble(map.get("coutachat")));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    if (!database.factureExists(map.get("time"))) {
                                        recette1 = recette1 + (new Double(map.get("cout"))).longValue();
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    ArrayList<Map> facture = database.getFacturesByDate(dateequal);
                    for (int p = 0; p <= facture.size() - 1; p++) {
                        Map map = facture.get(p);
                        if (!((String) map.get("date")).equals("vide")) {
                            if ((new Double((String) map.get("total"))).longValue() > 0) {
                                recette1 = recette1 + (new Double((String) map.get("paye"))).longValue();
                            } else {
                                database.deleteEncaissementByTime((String) map.get("time"));
                                database.deleteFacture((String) map.get("time"));
                            }
                        }
                    }

                    long dep1 = 0;
                    for (int m = 0; m <= map2.size() - 1; m++) {
                        Map<String, String> map = map2.get(m);
                        if (!(map.get("date")).equals("vide")) {
                            dep1 = dep1 + (new Double((map.get("cout")))).longValue();
                        }
                    }

                    long dep2 = 0;
                    for (int m = 0; m <= map3.size() - 1; m++) {
                        Map<String, String> map = map3.get(m);
                        if (!(map.get("date")).equals("vide")) {
                            dep2 = dep2 + (new Double((map.get("cout")))).longValue();
                        }
                    }

                    // The cumulative margin is copied into the profit figure after each of the 31
                    // days.
                    totalBenefit = (long) stockValue;
                    if (recette1 > 0 || dep1 > 0) {
                        dateList.add(dateequal);
                        revenueList.add(recette1 + "");
                        expenseList.add(dep1 + "");
                        totalRevenue = totalRevenue + recette1;
                        totalExpenses = totalExpenses + dep1;
                    }
                    // Added outside the row condition so that profit-side expenses count on every
                    // day.
                    purchaseTotal = purchaseTotal + dep2;
                } catch (Exception e) {
                    // une entree invalide fait sauter le reste de la journee
                }
            }
        }

        // Closing row: its two amounts are the sums of the day rows above it.
        dateList.add("TOTAL");
        revenueList.add(totalRevenue + "");
        expenseList.add(totalExpenses + "");

        // The adapter keeps the three list references as given, so the lists must stay the same
        // length.
        TripleRowAdapter adapter = new TripleRowAdapter(dateList, revenueList, expenseList);
        pointMensuelList.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);

        // Nothing after this reads the database; all later figures come from the fields.
        database.database.close();

        // An unset type gives "", which matches neither group below: the margin stays as profit
        // and the DP and BN blocks keep their layout visibility.
        String agile2 = reglage.getString("type_entreprise", "");

        if (agile2.equals("Restauration") || agile2.equals("Prestation de service") || agile2.equals("Transport")
                || agile2.equals("Elevage (Production animal)") || agile2.equals("Culture (Production végétal)")) {
            // For these types, profit is receipts minus outflows instead of margin: 50000 in
            // receipts and 20000 in outflows give 30000.
            totalBenefit = totalRevenue - totalExpenses;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The currency preference defaults to FCFA.
        String formatnombre = sp.getString("devise", "FCFA");
        String benef = "";

        // "#,###,###" groups digits in threes with the default locale's separator and shows no
        // decimals; 1234567 gives "1,234,567" in an English locale, followed by " FCFA".
        if (formatnombre.equals("FCFA")) {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef += " FCFA";
        } else if (formatnombre.equals("FRANC GUINEEN")) {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef += " GNF";
        } else if (formatnombre.equals("NAIRA")) {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef = "₦ " + benef;
        } else if (formatnombre.equals("CEDIS")) {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef = "GH₵ " + benef;
        } else if (formatnombre.equals("SHILLING KENYA")) {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef = "KSh " + benef;
        } else if (formatnombre.equals("FRANC RWANDAIS")) {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef += " RWF";
        } else if (formatnombre.equals("DOLLAR")) {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef = "$ " + benef;
        } else {
            DecimalFormat format = new DecimalFormat("#,###,###");
            benef = format.format(totalBenefit);
            benef += " " + formatnombre;
        }

        benefitText.setText(benef);

        // Commerce types also see the profit-side expenses and a net figure, in the DP and BN
        // blocks.
        if ((agile2.equals("Commerce"))
                || (agile2.equals("Commerce et Prestation de service"))
                || (agile2.equals("Production et commerce"))) {

            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);

            // Reads the same preference again, so the same currency applies to all three amounts.
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            formatnombre = sp.getString("devise", "FCFA");
            String benef2 = "";

            if (formatnombre.equals("FCFA")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 += " FCFA";
            } else if (formatnombre.equals("FRANC GUINEEN")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 += " GNF";
            } else if (formatnombre.equals("NAIRA")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 = "₦ " + benef2;
            } else if (formatnombre.equals("CEDIS")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 = "GH₵ " + benef2;
            } else if (formatnombre.equals("SHILLING KENYA")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 = "KSh " + benef2;
            } else if (formatnombre.equals("FRANC RWANDAIS")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 += " RWF";
            } else if (formatnombre.equals("DOLLAR")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 = "$ " + benef2;
            } else {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef2 = format.format(purchaseTotal);
                benef2 += " " + formatnombre;
            }

            expenseText.setText(benef2);

            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            formatnombre = sp.getString("devise", "FCFA");
            String benef3 = "";

            // Net equals profit minus profit-side expenses: a margin of 30000 and purchases of
            // 8000 give 22000; a negative result is shown with a minus sign.
            if (formatnombre.equals("FCFA")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 += " FCFA";
            } else if (formatnombre.equals("FRANC GUINEEN")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 += " GNF";
            } else if (formatnombre.equals("NAIRA")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 = "₦ " + benef3;
            } else if (formatnombre.equals("CEDIS")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 = "GH₵ " + benef3;
            } else if (formatnombre.equals("SHILLING KENYA")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 = "KSh " + benef3;
            } else if (formatnombre.equals("FRANC RWANDAIS")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 += " RWF";
            } else if (formatnombre.equals("DOLLAR")) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 = "$ " + benef3;
            } else {
                DecimalFormat format = new DecimalFormat("#,###,###");
                benef3 = format.format(totalBenefit - purchaseTotal);
                benef3 += " " + formatnombre;
            }

            netBenefitText.setText(benef3);

        }


        // The position indexes the same list the adapter shows, so a row's date can be read back
        // from dateList.
        pointMensuelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header and closing rows are recognized by their text; the header's text
                // comes from R.string.date.
                if (dateList.get(position).equals("DATE") || dateList.get(position).equals("TOTAL")) {

                } else {
                    // The daily view gets the row's dd-MM-yyyy string under the same "date" key
                    // this fragment reads its month name from.
                    Intent intent = new Intent(getActivity(), point_journalier.class);
                    intent.putExtra("date", dateList.get(position));
                    startActivity(intent);
                }
            }
        });


        return rootView;
    }

    /**
     * Shows one row per index of three parallel string lists: date, receipts and outflows.
     */
    public static class TripleRowAdapter extends BaseAdapter {

        /**
         * The three lists are read by the same index, so revenues and expenses must hold at least
         * as many entries as dates.
         */
        public final ArrayList<String> dates, revenues, expenses;

        public TripleRowAdapter(ArrayList<String> dates, ArrayList<String> revenues, ArrayList<String> expenses) {
            this.dates = dates;
            this.revenues = revenues;
            this.expenses = expenses;
        }

        /**
         * Row count comes from dates alone.
         */
        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        /**
         * Every row reports id 0; the click listener uses the position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is, and a new one is inflated only when none is
            // offered; all three texts are set every time, so old values never stay.
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_triple_custm, parent, false);

            String date = dates.get(position);
            String revenue = revenues.get(position);
            String expense = expenses.get(position);

            TextView dateC = convertView.findViewById(R.id.nombre);
            dateC.setText(date);

            TextView revenueC = convertView.findViewById(R.id.produit);
            revenueC.setText(revenue);

            TextView expenseC = convertView.findViewById(R.id.cout);
            expenseC.setText(expense);

            return convertView;
        }
    }

}
