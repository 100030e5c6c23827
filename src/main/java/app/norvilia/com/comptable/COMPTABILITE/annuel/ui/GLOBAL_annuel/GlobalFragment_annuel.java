/*
 * Builds a yearly summary of receipts and expenses for the year in the launching intent's "annee"
 * extra. It queries the database for each day of all twelve months and totals one month at a time.
 * Receipts come from getEncaissementByDate rows and from invoice paid amounts, and expenses come
 * from getDecaissementByDate rows. Only months with activity get a row, followed by a TOTAL row,
 * in the three parallel lists mois, recette and depenses, which TripleListAdapter shows one index
 * per row. The net balance is formatted with the currency stored in shared preferences, and
 * tapping a month row opens the monthly screen for that month and year.
 */
package app.norvilia.com.comptable.COMPTABILITE.annuel.ui.GLOBAL_annuel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.COMPTABILITE.mensuel.point_mensuel_tabs;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.github.mikephil.charting.charts.BarChart;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.database.ComptableDbHelper;

public class GlobalFragment_annuel extends Fragment {

    public ComptableDbHelper database;
    public String year;
    /**
     * Parallel display columns: index 0 holds the header texts, then one entry per active month,
     * then the yearly total; all three must keep the same length because the adapter reads the
     * same index from each.
     */
    public ArrayList<String> mois = new ArrayList<String>();
    public ArrayList<String> recette = new ArrayList<String>();
    public ArrayList<String> depenses = new ArrayList<String>();

    public ProgressBar progressBar;
    public TextView totalText;
    /**
     * Yearly sums in currency units, reset on each onCreateView; carriedBalance starts at 0, so it
     * ends as receipts minus expenses.
     */
    public long totalReceipts,totalExpenses,carriedBalance;
    public ListView listView;
public View view_annuel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

    view_annuel= inflater.inflate(R.layout.activity_point_annuel,container,false);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String devise = prefs.getString("devise", "FCFA");
        Date dt = new Date();

        DateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
        DateFormat yearFormat = new SimpleDateFormat("yyyy");

        String strdate = dateFormat.format(dt);

        requireActivity().getIntent().getStringExtra("date");
        year=(String) requireActivity().getIntent().getStringExtra("annee");

        // cardContent and cardActionBtn are found by the same id, so both refer to one card, which
        // either business-type check below can make visible.
        CardView cardContent = view_annuel.findViewById(R.id.caissee);
        totalText = view_annuel.findViewById(R.id.caisse);
        CardView cardActionBtn = view_annuel.findViewById(R.id.caissee);
        listView = view_annuel.findViewById(R.id.pointmensuel);
        BarChart barChart=view_annuel.findViewById(R.id.chart);
         progressBar= view_annuel.findViewById(R.id.progress);
        String businessType = prefs.getString("type_entreprise","");

        if (businessType.equals("Restauration")){
            cardContent.setVisibility(View.VISIBLE);
        }

        String currentMode = gerant_main.mode;
        database = ComptableDbHelper.getInstance(requireActivity());
        // The database stays open across the whole day-by-day loop, including the invoice
        // deletions, and is closed through database.database.close() only once the list is built.
        database.openReadableDatabase();
        Calendar c = Calendar.getInstance();
        mois.clear();
        recette.clear();
        depenses.clear();
        // Lists and totals are cleared so that a re-created view starts from the header again
        // instead of appending to earlier rows.
        totalReceipts = 0;
        totalExpenses = 0;
        carriedBalance = 0;
        int start_date = 1;
        long total_recette=0;
        long total_depense=0;
        mois.add(getString(R.string.mois));
        recette.add(getString(R.string.recette));
        depenses.add(getString(R.string.depenses));

        // i is the month number, 1 to 12; total_recette and total_depense collect that month's
        // amounts and are reset at the start of each pass.
        for(int i = 1; i <= 12; i++){
            total_recette=0;
            total_depense=0;

            // every possible day of the month, as a "dd-MM-yyyy" key
            for(int j = start_date; j <= 31; j++) {
                String date;

                // Day and month are zero-padded to two digits, e.g. day 5 of month 11 gives
                // "05-11-" followed by the year; days up to 31 are queried for every month,
                // including days such as 30 February.
                if (j<10){

                    if(i<10){
                        date= "0"+j+"-0"+i+"-"+year;
                    }else {
                        date= "0"+j+"-"+i+"-"+year;
                    }

                }else {

                    if(i<10){
                        date= j+"-0"+i+"-"+year;
                    }else {
                        date= j+"-"+i+"-"+year;
                    }

                }

                ArrayList<Map<String, String>> daily_encaissement = (ArrayList) database.getEncaissementByDate(date);
                ArrayList<Map<String, String>> daily_decaissement = (ArrayList) database.getDecaissementByDate(date);

                    // An exception while reading a day's rows, for example a non-numeric amount,
                    // stops that day's remaining rows from counting, and the loop goes on with the
                    // next day.
                    try {
                        for (int h = 0; h<=daily_encaissement.size()-1; h++) {
                            Map<String, String> datum_encaissement = daily_encaissement.get(h);
                            // Rows whose date is "vide" are skipped; a row adds its cost only when
                            // factureExists returns false for its time, while invoices add their
                            // "paye" amount in the next loop.
                            if(!datum_encaissement.get("date").equals("vide")) {
                                if (database.factureExists(datum_encaissement.get("time")) == false) {
                                    // Amounts are parsed as Double and truncated toward zero, so
                                    // "1250.75" adds 1250.
                                    total_recette = total_recette + new Double(datum_encaissement.get("cout")).longValue();
                                }

                            }
                        }

                        ArrayList<Map<String, String>> daily_facture = (ArrayList) database.getFacturesByDate(date);
                        for (int h = 0; h<=daily_facture.size()-1; h++) {
                            Map<String, String> datum_facture = daily_facture.get(h);
                            if(!datum_facture.get("date").equals("vide")) {
                                // An invoice with a positive total adds what was paid, not its
                                // total; one whose total is zero or less is deleted along with the
                                // rows sharing its time, so opening this screen also changes the
                                // database.
                                if (new Double(datum_facture.get("total")).longValue() > 0) {
                                    total_recette = total_recette + new Double(datum_facture.get("paye")).longValue();
                                } else {
                                    database.deleteEncaissementByTime(datum_facture.get("time"));
                                    database.deleteFacture(datum_facture.get("time"));
                                }
                            }
                        }

                        for (int h = 0; h<=daily_decaissement.size()-1; h++) {
                            Map<String, String> datum_decaissement = daily_decaissement.get(h);
                            if(!datum_decaissement.get("date").equals("vide")) {
                                total_depense = total_depense + new Double(datum_decaissement.get("cout")).longValue();
                            }

                        }
                    } catch (Exception e) {

                    }


                }

            // Months with no receipts and no expenses get no row, so list positions do not match
            // month numbers; a month is stored by its French name, e.g. i = 3 gives "mars".
            if (total_recette > 0||total_depense > 0) {

                mois.add(new DateFormatSymbols(Locale.FRENCH).getMonths()[i-1]);
                recette.add(total_recette + "");
                depenses.add(total_depense + "");
                totalReceipts = totalReceipts + total_recette;
                totalExpenses = totalExpenses + total_depense;
            }
            total_recette=0;
            total_depense=0;
        }


        mois.add("TOTAL");

        recette.add(totalReceipts + "");
        depenses.add(totalExpenses + "");

        // Example: receipts 150000 and expenses 40000 give 110000, which is then grouped in
        // thousands with the default locale's separator.
        carriedBalance = carriedBalance + totalReceipts - totalExpenses;

        // balance shown with the symbol of the chosen currency
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String totalLabel;
        // Each known currency setting maps to its symbol or code, placed before or after the
        // number; any other value is appended as stored.
        if (devise.equals("FCFA")) {
            totalLabel = formatter.format(carriedBalance) + " " + devise;
        } else if (devise.equals("FRANC GUINEEN")) {
            totalLabel = formatter.format(carriedBalance) + " GNF";
        } else if (devise.equals("NAIRA")) {
            totalLabel = "\u20a6 " + formatter.format(carriedBalance);
        } else if (devise.equals("CEDIS")) {
            totalLabel = "GH\u20b5 " + formatter.format(carriedBalance);
        } else if (devise.equals("SHILLING KENYA")) {
            totalLabel = "KSh " + formatter.format(carriedBalance);
        } else if (devise.equals("FRANC RWANDAIS")) {
            totalLabel = formatter.format(carriedBalance) + " RWF";
        } else if (devise.equals("DOLLAR")) {
            totalLabel = "$ " + formatter.format(carriedBalance);
        } else {
            totalLabel = formatter.format(carriedBalance) + " " + devise;
        }
        totalText.setText(totalLabel);


        TripleListAdapter adapter = new TripleListAdapter(mois, recette,depenses);

        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        database.database.close();

        if(businessType.equals("Restauration")||businessType.equals("Prestation de service")||businessType.equals("Transport")||businessType.equals("Elevage (Production animal)")||businessType.equals("Culture (Production végétal)")) {
            cardActionBtn.setVisibility(View.VISIBLE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                // Rows labelled "MOIS" or "TOTAL" open nothing; a month row passes its French name
                // as "date" and this screen's year as "annee".
                if(!mois.get(position).equals("MOIS")&&!mois.get(position).equals("TOTAL")){
                    Intent mensuel;
                    mensuel = new Intent(requireActivity(), point_mensuel_tabs.class);
                    mensuel.putExtra("date",mois.get(position));
                    mensuel.putExtra("annee",year);
                    startActivity(mensuel);
                }
            }
        });
        return view_annuel;
    }

    /**
     * Shows three parallel lists side by side, one row per index; the count comes from list1, so
     * list2 and list3 must be at least as long.
     */
    public class TripleListAdapter extends BaseAdapter {
        public final ArrayList<String> list1;
        public final ArrayList<String> list2;
        public final ArrayList<String> list3;

        public TripleListAdapter(ArrayList<String> l1, ArrayList<String> l2,ArrayList<String> l3) {
            this.list1 = l1;
            this.list2 = l2;
            this.list3 = l3;
        }

        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only their three texts are replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_triple_custm, parent, false);
            }

            String item1 = list1.get(position);
            String item2 = list2.get(position);
            String item3 = list3.get(position);


            TextView textView1 = convertView.findViewById(R.id.nombre);
            textView1.setText(item1);

            TextView textView2 = convertView.findViewById(R.id.produit);
            textView2.setText(item2);


            TextView textView3 = convertView.findViewById(R.id.cout);
            textView3.setText(item3);


            return convertView;
        }
    }


}
