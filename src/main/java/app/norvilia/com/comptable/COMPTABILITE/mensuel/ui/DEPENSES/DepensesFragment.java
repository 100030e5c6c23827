/*
 * Builds a monthly or custom-range expense report: it reads expense records day by day from
 * ComptableDbHelper, groups them by motif, sums each group and shows the groups in a ListView
 * sorted by decreasing amount, under a header row. onCreateView and the category spinner's
 * listener fill the parallel lists motifs, dates and couts, and updateTable turns them into the
 * display lists categories_poduits, categorieCode and designation. ReportAdapter renders those
 * display lists, and ExportTask writes them to an .xls file. All of this state lives in public
 * mutable fields. Because updateTable only appends to its working lists and totals, each caller
 * clears them before calling it.
 */
package app.norvilia.com.comptable.COMPTABILITE.mensuel.ui.DEPENSES;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;
import text.format.DateFormatter;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.WritableSheet;
import jxl.write.Label;
import jxl.write.WritableWorkbook;
import androidx.lifecycle.ViewModelProviders;
import viewmodel.ReportViewModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Every field is shared across onCreateView, the spinner listener, updateTable and ExportTask, and
 * none of them are synchronized, including the ones the background export reads.
 */
public class DepensesFragment extends Fragment {


    public View rootView;

    /**
     * totalView shows the formatted sum of all groups, depensesView shows cdecaissementvalue and
     * decaissementView shows tb, the last two as raw numbers.
     */
    public TextView totalView,depensesView,decaissementView;
    /**
     * temp2Total accumulates the group sums inside updateTable. It has to be zeroed before each
     * reload, otherwise totals from the previous selection would carry over.
     */
    public long tempTotal,temp2Total;
    public Spinner categorySpinner;
    public LinearLayout cdecaissementLayout;
    public ProgressBar load;
    public ListView tableau;
    public ImageView imprim;
    public ComptableDbHelper db;
    /**
     * mois has the form "MM-yyyy" and is appended to a two-digit day to build the "dd-MM-yyyy"
     * keys passed to the database queries.
     */
    public   String mois;
    /**
     * Intent extra holding a month name, parsed later with the French "MMMM" pattern. When it is
     * null, the current month is used.
     */
    public   String date;
    public  String annee;
    // month and year used in the exported file name
    public   String moisRapport;
    public   String anneeRapport;
    /**
     * 1 selects the custom range given by cdebut and cfin (both "dd-MM-yyyy"). Any other value
     * selects the 31-day month walk.
     */
    public int mode;
    public   String cdebut;
    public   String cfin;
    /**
     * sommeList gets one entry per distinct motif, and its size sets how many passes the sort in
     * updateTable makes.
     */
    public ArrayList<Long> countList = new ArrayList<Long>();
    public ArrayList<Long> sommeList = new ArrayList<Long>();
    /**
     * categories, nombres and cout are parallel by index: motif, record count and summed cost as
     * strings. The sort in updateTable empties them as it consumes them.
     */
    public ArrayList<String> categories = new ArrayList<String>();
    public ArrayList<String> nombres = new ArrayList<String>();;
    public ArrayList<String> cout = new ArrayList<String>();
    /**
     * motifs, dates and couts are parallel, and index i of each describes the same raw record.
     * motifs2 holds the distinct motifs in first-seen order.
     */
    public  ArrayList<String> motifs = new ArrayList<>();
    public  ArrayList<String> motifs2 = new ArrayList<>();
    public  ArrayList<String> dates = new ArrayList<>();
    public  ArrayList<String> couts = new ArrayList<>();
    /**
     * Motif of each record returned by getDecaissementUniqueByDate, collected in onCreateView
     * only.
     */
    public  ArrayList<String> capitaux = new ArrayList<>();

    /**
     * Motif of each record returned by getDepenseSurBeneficeList.
     */
    public ArrayList<String> decomposition = new ArrayList<>();
    /**
     * Each of these is overwritten with one day's query result, so only the last queried day is
     * kept.
     */
    public  ArrayList<Map> cap = new ArrayList<>();
    public ArrayList<Map>  cdecaissement = new ArrayList<>();
    /**
     * cdecaissementvalue sums the cost of every depense-sur-benefice record, and tb sums the cost
     * of every unique decaissement record. Both are computed only in onCreateView and are not
     * reset by the spinner listener.
     */
    public long cdecaissementvalue = 0;
    public long tb = 0;
    public  String info = "";

    /**
     * The display columns, parallel by index: categories_poduits is the motif, categorieCode the
     * count and designation the amount. Index 0 is always the header row.
     */
    public ArrayList<String> categorieCode = new ArrayList<>();
    public ArrayList<String> designation = new ArrayList<>();
    public ArrayList<String> entrees = new ArrayList<>();
    public ArrayList<String> categories_poduits = new ArrayList<>();

    /**
     * Labels backing the spinner adapter that setCategorySpinner installs.
     */
    public ArrayList<String> items =new ArrayList<>() ;
    public ArrayAdapter< String > adapter_spinner_categorie;


    /**
     * Turns the raw parallel lists into grouped, sorted display rows, updates the three totals and
     * rebinds the ListView. Any exception is printed and skips the rest, including hiding the
     * progress bar.
     */
    public void updateTable() {
        sommeList.clear();
        countList.clear();
        motifs2.clear();

        try {
            // Deduplication by equals in O(n²). A null motif throws here.
            for (int f = 0; f <= motifs.size() - 1; f++){
                Boolean nouveau = true;
                for(int v = 0; v <= motifs2.size() - 1; v++){
                    if(motifs.get(f).equals(motifs2.get(v))){
                        nouveau = false;
                    }
                }
                if(nouveau){
                    motifs2.add(motifs.get(f));
                }

            }


                // For each distinct motif, adds up the costs of its records. Example: motifs
                // [Loyer, Eau, Loyer] with couts ["1500.7", "300", "2000"] gives Loyer = 1500 +
                // 2000 = 3500 with cmp 2, and Eau = 300 with cmp 1.
                for(int v = 0; v <= motifs2.size() - 1; v++) {
                    long somme = 0;
                    int cmp = 0;
                    for(int f = 0; f <= motifs.size() - 1; f++){
                        if(motifs.get(f).equals(motifs2.get(v))){
                           // The cast truncates each record toward zero before it is added, so
                           // fractions never accumulate. "1500.7" counts as 1500.
                           somme +=(long) (Double.valueOf(couts.get(f)).doubleValue() );
                           cmp++;
                        }

                    }
                    categories.add(motifs2.get(v));
                    nombres.add(""+cmp);
                    cout.add(""+somme);
                    temp2Total += (long) (somme );
                    tempTotal +=(long) (0);
                    sommeList.add(somme);
                    countList.add((long) (  0 ));

                }

            // The display lists are rebuilt from scratch, and the header labels take index 0 so
            // that the data rows start at 1.
            categories_poduits.clear();
            categorieCode.clear();
            designation.clear();
            entrees.clear();

            categories_poduits.add(getString(R.string.designation));
            categorieCode.add(getString(R.string.nombre));
            designation.add(getString(R.string.depense));
            entrees.add("date");

                // sort the categories by decreasing amount
                for(int v = 0; v <= sommeList.size() - 1; v++) {
                    long max = 0;
                    int index = 0;
                    for(int f = 0; f <= cout.size() - 1; f++) {
                        if (max < Double.valueOf(cout.get(f)).longValue()){
                            max = Double.valueOf(cout.get(f)).longValue() ;
                            index = f;
                        }
                    }
                    categories_poduits.add(categories.get(index));
                    categorieCode.add(nombres.get(index));
                    designation.add(cout.get(index));
                    categories.remove(index);
                    nombres.remove(index);
                    cout.remove(index);
                }






            // Only the grand total goes through formatmount. The other two values are shown as
            // plain longs.
            totalView.setText( ""+ formatmount( temp2Total, requireContext()) );
            depensesView.setText(cdecaissementvalue + " ");
            decaissementView.setText(tb + " ");

            // Exact string match on the stored business type. For these two types the decaissement
            // block is hidden, although its values are still set.
            String typeEntreprise = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("type_entreprise", "");
            if (typeEntreprise.equals("Prestation de service") || typeEntreprise.equals("Restauration")) {
                cdecaissementLayout.setVisibility(View.GONE);
            }
            // Only the first three lists reach the rows. The last two constructor arguments are
            // not stored.
            ReportAdapter adaptere = new ReportAdapter(categories_poduits, categorieCode, designation, capitaux, decomposition);
            tableau.setAdapter(adaptere);
            load.setVisibility(View.GONE);
            // A fresh listener replaces the old one on every update. A click collects every raw
            // record whose motif equals the clicked row's motif, one "date : formatted amount"
            // line per record.
            tableau.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    info = "";
                    for(int f = 0; f <= motifs.size() - 1; f++) {
                        if(motifs.get(f).equals(categories_poduits.get(position))){
                            info += "" + dates.get(f) + " :    " + formatmount(  Double.valueOf(couts.get(f)).longValue(), requireContext()) + "\n\n";
                        }
                    }
                    // The header row is recognised by its label and opens no dialog.
                    // designation.get(position) in the title is the group's summed amount as a
                    // string.
                    if(!categories_poduits.get(position).equals( getString(R.string.designation)   )) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage( info )
                                .setTitle("depenses " + categories_poduits.get(position) + "  ( "+designation.get(position) + " ) ");
                         builder.show();
                    }
                }
            });






        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders each row's three text columns from lists whose references it keeps, so it always
     * shows their current contents.
     */
    public static class ReportAdapter extends BaseAdapter {
        public final ArrayList<String> designations, nombres, couts;



        public ReportAdapter(final ArrayList<String> designations, final ArrayList<String> noms, final ArrayList<String> codeProduit, final ArrayList<String> depenseSurBeneficeList, final ArrayList<String> cdecaissementuniques) {
            this.designations = designations;

            this.nombres = noms;
            this.couts = codeProduit;



        }

        @Override
        public int getCount() {
            // The row count comes from designations alone, so the other two lists must be at least
            // as long or getView throws.
            return designations.size();
        }

        @Override
        public Object getItem(int position) {
            return designations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view;
            // A row view is inflated only when none is offered for reuse. A recycled view is
            // simply overwritten with the new texts.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_triple_custm2, parent, false);
            } else {
                view = convertView;
            }

            // The designation string goes into the view with id nombre, code into produit and cout
            // into cout.
            String designation = designations.get(position);
            String code = nombres.get(position);
            String cout = couts.get(position);

            ((TextView) view.findViewById(R.id.nombre)).setText(designation);
            ((TextView) view.findViewById(R.id.produit)).setText(code);
            ((TextView) view.findViewById(R.id.cout)).setText(cout);

            return view;
        }
    }

    /**
     * Sets the period from intent extras, wires the views, spinner and export button, loads every
     * record of the period without a category filter, and builds the first table before returning
     * the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ReportViewModel depensesViewModel =
                ViewModelProviders.of(this).get(ReportViewModel.class);

        rootView = inflater
                .inflate(R.layout.fragment_notifications, container, false);
        // Defaults to the current month. moisRapport and anneeRapport only name the exported file.
        Date d = new Date();
        mois = DateFormatter.format2("MM-yyyy",d);
        moisRapport = DateFormatter.format2("MM",d);
        anneeRapport = DateFormatter.format2("yyyy",d);
        String gerantType = gerant_main.mode;
         date = requireActivity().getIntent().getStringExtra("date");
        annee = requireActivity().getIntent().getStringExtra("annee");
        // The month name is parsed in French. Example: "mars" gives Calendar.MONTH 2, then 3, so
        // mois becomes "03-" followed by annee. If parsing fails, mois keeps the current month
        // while moisRapport already holds the raw extra.
        if(date != null){
            moisRapport = date;
            if (annee != null) anneeRapport = annee;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.FRENCH);
                Date monthDate = sdf.parse(date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(monthDate);
                // Months below 10 get a leading zero so the keys keep the "dd-MM-yyyy" shape the
                // queries use.
                if ( (cal.get(Calendar.MONTH)+1) < 10 ){
                    mois = "0" + (cal.get(Calendar.MONTH)+1) +   "-" + annee ;
                }
                else{
                    mois = "" + (cal.get(Calendar.MONTH)+1)+ "-" + annee;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        cdecaissementLayout = rootView.findViewById(R.id.frame_c_depence_decais);
       totalView = (TextView) rootView.findViewById(R.id.frame_total);
        depensesView = (TextView) rootView.findViewById(R.id.frame_depenses);
        decaissementView = (TextView) rootView.findViewById(R.id.frame_decaissement);

        categorySpinner    = (Spinner) rootView.findViewById(R.id.categorie_dep);
        load = (ProgressBar) rootView.findViewById(R.id.progress);
        imprim = (ImageView) rootView.findViewById(R.id.imprim_depense);

        // Starts with the generic labels from gerant_main. The business-type branches below may
        // replace them.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_spinner_item, gerant_main.expenseCategoryLabels);
        adapter.setDropDownViewResource (android.R.layout.simple_dropdown_item_1line);
        categorySpinner.setAdapter ( adapter);


        // The export runs off the main thread and writes whatever the display lists hold at that
        // moment.
        imprim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ExportTask().execute(new String[0]);
                Toast.makeText(requireContext(), "exportation en cours, veuillez patienter...", Toast.LENGTH_LONG).show();
            }
        });

        // Shared helper instance, opened for reading before the queries that follow.
        db = ComptableDbHelper.getInstance(requireActivity());
        db.openReadableDatabase();

        // For Transport, the labels become "Dépenses globales", one "designation :
        // immatriculation" entry per vehicle, then "Autres depenses". With no vehicles the generic
        // labels stay.
        if(gerant_main.businessType.equals("Transport")){
            ArrayList<Map> engins = db.getEnginsList();
            if(engins.size() >= 1) {
                ArrayList<String> e = new ArrayList<>();
                e.add("Dépenses globales");
                for (int u = 0; u <= engins.size()-1; u++) {
                        e.add(engins.get(u).get("designation") + " : " + engins.get(u).get("immatriculation"));
                }
                e.add("Autres depenses");
                setCategorySpinner(e);
            }
        }
        else{
            // The list always holds the two fixed labels around the product names, so the size
            // check passes and the spinner is replaced.
            if(gerant_main.businessType.equals("Elevage (Production animal)")){
            ArrayList<String> produits = new ArrayList<>();
            produits.add("Dépenses globales");
                for (Object code:   db.getProductNames() ) {
                    produits.add(String.valueOf(code) );
                }
                produits.add("Autres depenses");
                if(produits.size() >= 1) {
                    setCategorySpinner(produits);
                }

            }
            else{
                // Same label construction as the livestock branch, built from the same product
                // names.
                if(gerant_main.businessType.equals("Culture (Production végétal)")){
                    ArrayList<String> produits = new ArrayList<>();
                    produits.add("Dépenses globales");
                    for (Object code:   db.getProductNames() ) {
                        produits.add(String.valueOf(code) );
                    }
                    produits.add("Autres depenses");
                    if(produits.size() >= 1) {
                        setCategorySpinner(produits);
                    }

                }
            }
        }
        // Selecting a label reloads the raw records. "Dépenses globales" keeps every record, and
        // any other label keeps only records whose "categorie" equals it. The working lists and
        // the group totals are cleared, but cdecaissementvalue and tb keep their values from
        // onCreateView.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                String valeurRecuperee = adapterView.getItemAtPosition(pos).toString();
                load.setVisibility(View.VISIBLE);
                categories.clear();
                 nombres.clear();
                 cout.clear();
                 tempTotal = 0;
                 temp2Total = 0;

                motifs.clear();
                couts.clear();
                dates.clear();
                // mode is read when a selection happens, so it holds the value assigned later in
                // onCreateView.
                if (mode == 1) {
                    try {
                        SimpleDateFormat dft = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH);
                        Date debut = dft.parse(cdebut);
                        Date finale = dft.parse(cfin);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(debut);
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(finale);


                        // Get the represented date in milliseconds
                        long millis1 = debut.getTime();

                        long millis2 = finale.getTime();

                        // Integer division turns each instant into an epoch day number, and adding
                        // one includes both ends. Example: equal start and end dates give 0 + 1 =
                        // 1 day. An end date before the start gives 0 or less, and nothing is
                        // loaded.
                        long jours = millis2 / 86400000 - millis1 / 86400000;


                        jours += 1;
                        if (jours > 0) {
                            for (int f = 0; f < jours; f++) {
                                // The first pass uses the start date itself, and each later pass
                                // moves the calendar forward one day.
                                if (f != 0) {
                                    cal.add(Calendar.DATE, 1);
                                }
                                long timeInMillis = cal.getTimeInMillis();
                                Date dt1 = new Date(timeInMillis);
                                // Formats the day in the same "dd-MM-yyyy" shape as the stored
                                // dates.
                                SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy");

                                String dateInput = spf.format(dt1);

                                // Rows whose date is the literal "vide" are skipped. The inner
                                // catch silently drops the rest of a day whose rows fail, while
                                // the loop moves on to the next day.
                                ArrayList<Map> d = db.getDecaissementByDate(dateInput);
                                try {
                                    for (int j = 0; j <= d.size() - 1; j++) {
                                        Map map = d.get(j);
                                        String t = (String) map.get("date");
                                        if (!t.equals("vide")) {
                                            if (valeurRecuperee.equals("Dépenses globales")) {
                                                dates.add((String) map.get("date"));
                                                motifs.add((String) map.get("motifs"));
                                                couts.add((String) map.get("cout"));
                                            }else if (( (String) map.get("categorie") ).equals( valeurRecuperee)) {
                                                dates.add((String) map.get("date"));
                                                motifs.add((String) map.get("motifs"));
                                                couts.add((String) map.get("cout"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }


                } else {

                    // Month mode always tries days 01 to 31, so short months also produce keys
                    // such as "31-" plus mois, which are queried like any other.
                    for (int f = 1; f <= 31; f++) {
                        String dat = "";
                        if (f < 10) {
                            dat = "0" + f + "-" + mois;
                        } else {
                            dat = f + "-" + mois;
                        }
                        ArrayList<Map> d = db.getDecaissementByDate(dat);
                        try {
                            for (int j = 0; j <= d.size() - 1; j++) {
                                Map map = d.get(j);
                                String t = (String) map.get("date");
                                if (t.equals("vide")) {

                                } else {
                                    if (valeurRecuperee.equals("Dépenses globales")) {
                                        dates.add((String) map.get("date"));
                                        motifs.add((String) map.get("motifs"));
                                        couts.add((String) map.get("cout"));
                                    }else if (( (String) map.get("categorie") ).equals( valeurRecuperee)) {
                                        dates.add((String) map.get("date"));
                                        motifs.add((String) map.get("motifs"));
                                        couts.add((String) map.get("cout"));
                                    }

                                }
                            }

                        } catch (Exception e) {

                        }

                    }
                }
                // Rebuilds the table from the filtered records. The totals were zeroed above.
                updateTable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }

        });
        // The ListView is looked up here, before the first updateTable call that binds it.
        tableau = (ListView) rootView.findViewById(R.id.pointmensuel);
        categories.clear();
        nombres.clear();
        cout.clear();
        tempTotal = 0;
        temp2Total = 0;
        // Resets the decaissement totals before the initial load adds to them.
        cdecaissementvalue = 0;
        tb = 0;
        /// ajout personalise
         mode = requireActivity().getIntent().getIntExtra("personalise",0);
         cdebut = requireActivity().getIntent().getStringExtra("personalise_debut");
         cfin = requireActivity().getIntent().getStringExtra("personalise_fin");
        // Same day walk as the listener, but with no category filter, and each day also adds its
        // unique decaissement and depense-sur-benefice records to capitaux, decomposition, tb and
        // cdecaissementvalue.
        if (mode == 1) {
            try{
                SimpleDateFormat dft = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH );
                Date debut = dft.parse( cdebut ) ;
                Date finale = dft.parse( cfin ) ;

                Calendar cal = Calendar.getInstance();
                cal.setTime(debut);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(finale);


                // Get the represented date in milliseconds
                long millis1 = debut.getTime() ;

                long millis2 = finale.getTime();

                long jours = millis2 / 86400000 - millis1 / 86400000;

                jours = jours + 1 ;
                if( jours > 0) {
                    for (int f = 0; f < jours; f++) {
                        if (f != 0) {
                            cal.add(Calendar.DATE, 1);
                        }
                        long timeInMillis = cal.getTimeInMillis();
                        Date dt1 = new Date(timeInMillis);
                        SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy");

                        String dateInput = spf.format(dt1);

                        ArrayList<Map> d1 = db.getDecaissementByDate(dateInput);
                        // cap and cdecaissement are replaced every day, and only the motif lists
                        // and the sums carry over between days.
                        cap = db.getDecaissementUniqueByDate(dateInput);
                        cdecaissement = db.getDepenseSurBeneficeList(dateInput);
                        try {
                            for (int j = 0; j <= d1.size() - 1; j++) {
                                Map map = d1.get(j);
                                String t = (String) map.get("date");
                                if (t.equals("vide")) {

                                } else {
                                    dates.add((String) map.get("date"));
                                    motifs.add((String) map.get("motifs"));
                                    couts.add((String) map.get("cout"));
                                }
                            }

                            for (int g = 0; g <= cap.size() - 1; g++) {
                                Map map = cap.get(g);
                                capitaux.add((String) map.get("motifs"));


                                // Each cost is parsed as a Double and truncated before it is
                                // added, as in updateTable.
                                tb += (long) (Double.valueOf((String) map.get("cout")).doubleValue());

                            }
                            for (int g = 0; g <= cdecaissement.size() - 1; g++) {
                                Map map = cdecaissement.get(g);
                                decomposition.add((String) map.get("motifs"));
                                cdecaissementvalue += (long) (Double.valueOf((String) map.get("cout")).doubleValue());

                            }
                        } catch (Exception e) {
                        }

                    }
                }

            }
            catch (Exception exc){
                exc.printStackTrace();
            }
        }
        else {
            // Same 01 to 31 key construction as the listener's month mode, with the extra
            // accumulation of the two totals.
            for (int f = 1; f <= 31; f++) {
                String dat = "";
                if (f < 10) {
                    dat = "0" + f + "-" + mois;
                } else {
                    dat = f + "-" + mois;
                }
                ArrayList<Map> d1 = db.getDecaissementByDate(dat);
                cap = db.getDecaissementUniqueByDate(dat);
                cdecaissement = db.getDepenseSurBeneficeList(dat);
                try {
                    for (int j = 0; j <= d1.size() - 1; j++) {
                        Map map = d1.get(j);
                        String t = (String) map.get("date");
                        if (t.equals("vide")) {

                        } else {
                            motifs.add((String) map.get("motifs"));
                            dates.add((String) map.get("date"));
                            couts.add((String) map.get("cout"));
                        }
                    }

                    for (int g = 0; g <= cap.size() - 1; g++) {
                        Map map = cap.get(g);
                        capitaux.add((String) map.get("motifs"));


                        tb += (long) (Double.valueOf((String) map.get("cout")).doubleValue());

                    }
                    for (int g = 0; g <= cdecaissement.size() - 1; g++) {
                        Map map = cdecaissement.get(g);
                        decomposition.add((String) map.get("motifs"));
                        cdecaissementvalue += (long) (Double.valueOf((String) map.get("cout")).doubleValue());

                    }
                } catch (Exception e) {
                }
            }
        }

        // First fill of the table, from the unfiltered records.
        updateTable();
        return rootView;
    }

    /**
     * Copies the labels into items and installs a new adapter, replacing whatever adapter the
     * spinner had before.
     */
    public final void  setCategorySpinner(ArrayList<String> produits){
        items.clear();
        for (int f = 0; f <= (produits.size() - 1 ); f++) {
            items.add(produits.get(f) );
        }
        adapter_spinner_categorie = new ArrayAdapter< String >(requireContext(), android.R.layout.simple_spinner_item, items) ;
        adapter_spinner_categorie.setDropDownViewResource (android.R.layout.simple_dropdown_item_1line);
         categorySpinner.setAdapter ( adapter_spinner_categorie);
    }

    /**
     * Writes the current display table to an .xls file and offers to open it. success records
     * whether writing failed.
     */
    public class ExportTask extends AsyncTask {

        public String documentsPath = "";
        public File fichier = null;
        public boolean success = true;
        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Writes into the app-specific external Documents directory and creates it when
            // missing.
            ContextWrapper wrapper = new ContextWrapper(requireContext());
            File file = wrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            documentsPath = file.toString();
            File dir = new File(documentsPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name combines moisRapport and anneeRapport, so in range mode it still names
            // the month rather than the range.
            fichier = new File(dir, "Point_des_dépenses " + moisRapport + "_"  + anneeRapport + ".xls");
            WorkbookSettings wbSettings = new WorkbookSettings();
            wbSettings.setLocale(new Locale("fr", "FR"));

            try {
                WritableWorkbook w = Workbook.createWorkbook(fichier, wbSettings);

                WritableSheet sheet = w.createSheet("Rapport dépenses", 0);
                // The data starts at row 1, so row 0 stays empty and the header labels land on row
                // 1 with the grouped rows below. Each row puts motif, count and amount in columns
                // 0 to 2, and the column widths are set again on every pass.
                int row = 1;
                for (int i = 0; i < categories_poduits.size(); i++) {
                    WritableSheet sheetImpl = (WritableSheet) sheet;
                    sheetImpl.setColumnView(0, 20);
                    sheetImpl.setColumnView(1, 15);
                    sheetImpl.setColumnView(2, 15);

                    Label designationCell = new Label(0, row, categories_poduits.get(i));
                    sheetImpl.addCell(designationCell);

                    Label coutCell = new Label(1, row, categorieCode.get(i));
                    sheetImpl.addCell(coutCell);

                    Label venteCell = new Label(2, row, designation.get(i));
                    sheetImpl.addCell(venteCell);

                    row++;
                }


                // The workbook must be written and closed before the viewer opens it. The file is
                // shared through the FileProvider authority with read permission granted to the
                // chosen app.
                w.write();
                w.close();
                File f = new File(String.valueOf(fichier));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(requireContext(), "app.norvilia.com.comptable.provider", f), "application/vnd.ms-excel");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent j = Intent.createChooser(intent, "Ouvrir le rapport");
                startActivity(j);

            } catch (Exception e) {
                // Any failure in creating, writing or opening the file only clears success.
                // doInBackground returns "" either way.
                Log.e("MainActivity", e.getMessage(), e);
                success = false;
            }

            return "";
        }

        @Override
        public void onPostExecute(Object o) {
            // The returned string is always empty, so success alone decides which toast appears.
            if (((String) o).isEmpty() && success) {
                Toast.makeText(
                        requireContext(), "Rapport excel exporté avec succès ", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        requireContext(), "Exportation échouée! \n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres.", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Formats an amount with the currency chosen in the preferences
    private static String formatmount(long montant, Context context) {
        // The amount is grouped in thousands with the default locale's separator, and a symbol or
        // code is placed according to the stored currency. Example: 1234567 with "DOLLAR" gives "$
        // " followed by the grouped number, while the default "FCFA" appends " FCFA".
        String devise = PreferenceManager.getDefaultSharedPreferences(context).getString("devise", "FCFA");
        String valeur = new DecimalFormat("#,###,###").format(montant);
        if (devise.equals("FRANC GUINEEN")) {
            return valeur + " GNF";
        } else if (devise.equals("NAIRA")) {
            return "\u20a6 " + valeur;
        } else if (devise.equals("CEDIS")) {
            return "GH\u20b5 " + valeur;
        } else if (devise.equals("SHILLING KENYA")) {
            return "KSh " + valeur;
        } else if (devise.equals("FRANC RWANDAIS")) {
            return valeur + " RWF";
        } else if (devise.equals("DOLLAR")) {
            return "$ " + valeur;
        }
        // FCFA and any other currency: amount followed by the currency name
        return valeur + " " + devise;
    }

}
