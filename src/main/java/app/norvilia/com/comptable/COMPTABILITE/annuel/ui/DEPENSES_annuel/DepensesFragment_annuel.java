/*
 * Shows one year's expenses grouped by motive, with the year coming from the launching intent, and
 * exports that grouping to an .xls spreadsheet. onCreateView fills the category spinner according
 * to gerant_main.businessType and then calls refreshExpenses, which runs again on each spinner
 * selection. refreshExpenses queries the database for every day string of the year, keeps the rows
 * of the chosen category, sums them per motive and sorts the motives by amount, highest first,
 * into lot, choses and args. A header row sits at index 0 of those three lists, and they feed both
 * the list adapter and ExportTask, so an export always reflects the last refresh.
 */
package app.norvilia.com.comptable.COMPTABILITE.annuel.ui.DEPENSES_annuel;

import jxl.Workbook;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.COMPTABILITE.mensuel.ui.DEPENSES.DepensesFragment;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;


import jxl.WorkbookSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class DepensesFragment_annuel extends Fragment {
    /**
     * year and annee_comptable both hold the "annee" intent extra; year builds the query date
     * strings and annee_comptable names the export file, while current_mois is today's two-digit
     * month.
     */
    public String year, current_mois, annee_comptable;
    /**
     * Each row's cost string is parsed as a double and truncated to long before being added.
     */
    public long tb, cdecaissementvalue; // the year's single expenses and expenses on profit
    /**
     * total is the sum of every motive's amount shown in solde_cumule; total_avance only ever has
     * the local all added to it, which stays 0.
     */
    public long total, total_avance;
    public TextView solde_cumule;
    public Spinner depence_categorie;
    public ComptableDbHelper maBaseSQLite;
    /**
     * montantlist gets one sum per distinct motive, and its size sets how many passes the sort
     * loop makes.
     */
    public ArrayList<Long> montantlist = new ArrayList<>(), somme_delament = new ArrayList<>();
    /**
     * lestdate, list_motifs and list_cout run parallel per expense row; list_depenses,
     * list_quantite and list_montant run parallel per motive and are emptied by the sort; lot,
     * choses and args hold the sorted rows after their header entry.
     */
    public ArrayList<String> list_depenses = new ArrayList<>(), list_quantite = new ArrayList<>(), list_montant = new ArrayList<>(), liste_des_categorie = new ArrayList<>(), list_motifs = new ArrayList<>(), lestdate = new ArrayList<>(), list_cout = new ArrayList<>(), list_comptebqr = new ArrayList<>(), args = new ArrayList<>(), lot = new ArrayList<>(), dep_decais = new ArrayList<>(), choses = new ArrayList<>();
    public TextView depenses, decaissement;
    public ListView liste_depense;
    public View v;
    /**
     * Rebuilt from empty on each list item click and used as the dialog message.
     */
    public String details = "";
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_notifications, container, false);

        Date currentTime = new Date();
        SimpleDateFormat formatteur = new SimpleDateFormat("MM-yyyy");
        SimpleDateFormat formatteur_1 = new SimpleDateFormat("yyyy");
        String date = formatteur.format(currentTime);
        // The launching intent must carry "annee", since year is spliced into every date string
        // queried.
        annee_comptable = year = requireActivity().getIntent().getStringExtra("annee");

        current_mois = new SimpleDateFormat("MM").format(currentTime);

        String business = gerant_main.mode;

        LinearLayout responsable_depence_decais = (LinearLayout) v.findViewById(R.id.frame_c_depence_decais);
        solde_cumule = (TextView) v.findViewById(R.id.frame_total);
        depenses = (TextView) v.findViewById(R.id.frame_depenses);
        decaissement = (TextView) v.findViewById(R.id.frame_decaissement);
        depence_categorie = (Spinner) v.findViewById(R.id.categorie_dep);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        ImageView imprim_depense = (ImageView) v.findViewById(R.id.imprim_depense);


        imprim_depense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task reads lot, choses and args as left by the last refreshExpenses call.
                new DepensesFragment_annuel.ExportTask().execute();
                Toast.makeText (requireContext(), "exportation en cours, veuillez patienter...", Toast.LENGTH_LONG).show();

            }
        });

        // These default labels remain only when none of the business-type branches below replaces
        // the adapter.
        ArrayAdapter<String> opteurs = new ArrayAdapter<String>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                gerant_main.expenseCategoryLabels);

        opteurs.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        depence_categorie.setAdapter(opteurs);

        maBaseSQLite=ComptableDbHelper.getInstance(requireActivity());
        maBaseSQLite.openReadableDatabase();
        // Each branch builds "Dépenses globales" first and "Autres depenses" last; for Transport
        // with no vehicles the default labels are kept.
        if (gerant_main.businessType.equals("Transport")) {
            ArrayList liste_vehicules = maBaseSQLite.getEnginsList();
            if (liste_vehicules.size() >= 1) {

                ArrayList<String> mock_transport_categorie = new ArrayList<>();
                mock_transport_categorie.add("Dépenses globales");
                {
                    int position = 0;
                    while (position <= liste_vehicules.size() - 1) {
                        // Entries read "designation : immatriculation", and an expense's categorie
                        // must equal this text exactly to match it in refreshExpenses.
                        mock_transport_categorie.add(((Map) liste_vehicules.get(position)).get("designation") + " : " + ((Map) liste_vehicules.get(position)).get("immatriculation"));
                        position += 1;
                    }
                }
                mock_transport_categorie.add("Autres depenses");
                populateCategorySpinner(mock_transport_categorie);

            }


        } else if (gerant_main.businessType.equals("Elevage (Production animal)")) {
            ArrayList<String> categories = new ArrayList<>();

            categories.add("Dépenses globales");
            for (Object production : maBaseSQLite.getProductNames()) {
                categories.add(String.valueOf(production));
            }
            categories.add("Autres depenses");

            if (categories.size() >= 1) {
                populateCategorySpinner(categories);
            }


        } else if (gerant_main.businessType.equals("Culture (Production végétal)")) {
            ArrayList<String> categories = new ArrayList<>();

            categories.add("Dépenses globales");
            for (Object production : maBaseSQLite.getProductNames()) {
                categories.add(String.valueOf(production));
            }
            categories.add("Autres depenses");

            if (categories.size() >= 1) {
                populateCategorySpinner(categories);
            }

        }

        // Each selection recomputes everything synchronously on the UI thread, and the progress
        // bar is hidden again at the end of that same call.
        depence_categorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                progressBar.setVisibility(View.VISIBLE);
                refreshExpenses();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // liste_depense must be found before refreshExpenses runs, because that method sets its
        // adapter.
        liste_depense = (ListView) v.findViewById(R.id.pointmensuel);

        list_depenses.clear();
        list_quantite.clear();
        list_montant.clear();

        total = 0;

        total_avance = 0;
        // The first refresh uses whatever item the spinner currently has selected.
        refreshExpenses();

        return v;
    }

    /**
     * Rebuilds every list and total from scratch, so it can run repeatedly without accumulating
     * stale rows.
     */
    public void refreshExpenses() {

        list_depenses.clear();
        list_quantite.clear();
        list_montant.clear();

        total = 0;

        total_avance = 0;


        lestdate.clear();
        list_motifs.clear();
        list_cout.clear();
        montantlist.clear();
        somme_delament.clear();
        liste_des_categorie.clear();

        // The exact spinner text is the filter; "Dépenses globales" disables filtering.
        String candidate = depence_categorie.getSelectedItem().toString();
        tb = 0; cdecaissementvalue = 0;

        // parcourt chaque jour de l'année choisie, au format jj-MM-aaaa
        for (int bts = 1; bts <= 12; bts++) {
            // Builds dd-MM-yyyy by padding the day and month, e.g. bts 3, dto 7 gives "07-0" then
            // "3-" plus the year, i.e. "07-03-"; 12 x 31 = 372 strings with three queries each.
            for (int dto = 1; dto <= 31; dto++) {
                String d_m_m;
                if (dto < 10) {
                    if (bts >= 10) {
                        d_m_m = "0" + dto + "-";
                    } else {
                        d_m_m = "0" + dto + "-0";
                    }
                } else {
                    if (bts >= 10) {
                        d_m_m = "" + dto + "-";
                    } else {
                        d_m_m = "" + dto + "-0";
                    }
                }

                String mon_moi = d_m_m + bts + "-" + year;
                ArrayList<Map> depenses_jour = maBaseSQLite.getDecaissementByDate(mon_moi);
                // Costs are truncated per row, so "12.9" adds 12.
                for (Map m : maBaseSQLite.getDecaissementUniqueByDate(mon_moi)) tb += Double.valueOf((String) m.get("cout")).longValue();
                for (Map m : maBaseSQLite.getDepenseSurBeneficeList(mon_moi)) cdecaissementvalue += Double.valueOf((String) m.get("cout")).longValue();
                // An exception on any row, such as a missing field or bad number, abandons that
                // day's remaining rows, while rows already added stay.
                try {
                    for (int p = 0; p <= depenses_jour.size() - 1; p++) {
                        // Rows whose date field is "vide" are skipped.
                        if (((String) depenses_jour.get(p).get("date")).equals("vide")) {

                        } else {
                            if (candidate.equals("Dépenses globales")) {
                                lestdate.add((String) depenses_jour.get(p).get("date"));

                                list_motifs.add((String) depenses_jour.get(p).get("motifs"));

                                list_cout.add((String) depenses_jour.get(p).get("cout"));


                            } else if (((String) depenses_jour.get(p).get("categorie")).equals(candidate)) {

                                lestdate.add((String) depenses_jour.get(p).get("date"));

                                list_motifs.add((String) depenses_jour.get(p).get("motifs"));

                                list_cout.add((String) depenses_jour.get(p).get("cout"));
                            }
                        }

                    }

                } catch (
                        Exception e) {


                }
            }
        }

        // liste des motifs sans doublons
        int i = 0;
        // Keeps motives in first-appearance order by checking each against the ones already
        // collected.
        while (i <= list_motifs.size() - 1) {

            boolean wanada = true;
            for (int x = 0; x <= liste_des_categorie.size() - 1; x++) {

                if (list_motifs.get(i).equals(liste_des_categorie.get(x))) {

                    wanada = false;

                }
            }

            if (wanada) {

                liste_des_categorie.add(list_motifs.get(i));

            }
            i = i + 1;
        }


        // Counts and sums each motive's rows, e.g. motifs [A, B, A] with costs [100, 50, 20.5]
        // give A: 2 rows, 120 and B: 1 row, 50.
        for (int c = 0; c <= liste_des_categorie.size() - 1; c++) {
            int nbre = 0;
            long montant_somme = 0;
            long all = 0;
            for (int w = 0; w <= list_motifs.size() - 1; w++) {
                if (list_motifs.get(w).equals(liste_des_categorie.get(c))) {

                    // extraire les infos de cette categorie

                    montant_somme = Double.valueOf(list_cout.get(w)).longValue() + montant_somme;
                    nbre = nbre + 1;
                }

            }

            list_depenses.add(liste_des_categorie.get(c));
            list_quantite.add("" + nbre);
            list_montant.add("" + montant_somme);

            total = total + montant_somme;
            total_avance = total_avance + all;
            montantlist.add(montant_somme);
            somme_delament.add(0L);


        }

        /*******************TRIE DU SOMME LIST ****************/
        lot.clear();
        choses.clear();
        args.clear();

        String cessionaire, min_cessionaire;

        // Index 0 of lot, choses and args is the header row; the click handler skips it, and the
        // export writes it as the first sheet row.
        min_cessionaire = cessionaire = getString(R.string.designation);
        lot.add(cessionaire);
        min_cessionaire = getString(R.string.nombre);
        choses.add(min_cessionaire);
        min_cessionaire = getString(R.string.depense);
        args.add(min_cessionaire);

        i = 0;
        // Selection sort: each pass takes the largest remaining amount, appends it and removes it
        // from the source lists, e.g. [50, 120, 0] yields 120, 50, then 0 because i_max defaults
        // to index 0 when nothing exceeds 0; ties keep the earlier motive.
        while (i <= montantlist.size() - 1) {

            int i_max = 0;

            long file_max = 0;
            for (int w = 0; w <= list_montant.size() - 1; w++) {
                if (Double.valueOf(list_montant.get(w)).longValue() > file_max) {
                    file_max = Double.valueOf(list_montant.get(w)).longValue();
                    i_max = w;

                }


            }

            lot.add(list_depenses.get(i_max));
            choses.add(list_quantite.get(i_max));
            args.add(list_montant.get(i_max));

            list_depenses.remove(i_max);
            list_quantite.remove(i_max);
            list_montant.remove(i_max);
            i = i + 1;
        }


        // The currency preference defaults to "FCFA"; unknown values are appended as-is after the
        // amount, and grouping separators follow the default locale.
        String devise = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("devise", "FCFA");
        DecimalFormat formatteur_montant = new DecimalFormat("#,###,###");
        String montant_total;
        if (devise.equals("FCFA")) {
            montant_total = formatteur_montant.format(total) + " " + devise;
        } else if (devise.equals("FRANC GUINEEN")) {
            montant_total = formatteur_montant.format(total) + " GNF";
        } else if (devise.equals("NAIRA")) {
            montant_total = "\u20a6 " + formatteur_montant.format(total);
        } else if (devise.equals("CEDIS")) {
            montant_total = "GH\u20b5 " + formatteur_montant.format(total);
        } else if (devise.equals("SHILLING KENYA")) {
            montant_total = "KSh " + formatteur_montant.format(total);
        } else if (devise.equals("FRANC RWANDAIS")) {
            montant_total = formatteur_montant.format(total) + " RWF";
        } else if (!devise.equals("DOLLAR")) {
            montant_total = formatteur_montant.format(total) + " " + devise;
        } else {
            montant_total = "$ " + formatteur_montant.format(total);
        }
        solde_cumule.setText("" + montant_total);

        // These two totals ignore the category filter and are shown unformatted.
        depenses.setText(cdecaissementvalue + " ");
        decaissement.setText(tb + " ");

        DepensesFragment.ReportAdapter notificationAdapter;

        // Reuses the monthly fragment's adapter on the sorted lists, with dep_decais and
        // list_comptebqr passed as they stand.
        notificationAdapter = new DepensesFragment.ReportAdapter(lot, choses, args, dep_decais, list_comptebqr);
        liste_depense.setAdapter(notificationAdapter);

        progressBar.setVisibility(View.GONE);

        AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {


                details = "";
                String detail_line;
                int w = 0;
                while (w <= list_motifs.size() - 1) {
                    // Gathers every row whose motive equals the clicked designation into lines of
                    // "date :    amount".
                    if (list_motifs.get(w).equals(lot.get(position))) {
                        long cout = Double.valueOf(list_cout.get(w)).longValue();
                        String devise = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("devise", "FCFA");
                        DecimalFormat formatteur_montant = new DecimalFormat("#,###,###");
                        String montant;
                        if (devise.equals("FCFA")) {
                            montant = formatteur_montant.format(cout) + " " + devise;
                        } else if (devise.equals("FRANC GUINEEN")) {
                            montant = formatteur_montant.format(cout) + " GNF";
                        } else if (devise.equals("NAIRA")) {
                            montant = "\u20a6 " + formatteur_montant.format(cout);
                        } else if (devise.equals("CEDIS")) {
                            montant = "GH\u20b5 " + formatteur_montant.format(cout);
                        } else if (devise.equals("SHILLING KENYA")) {
                            montant = "KSh " + formatteur_montant.format(cout);
                        } else if (devise.equals("FRANC RWANDAIS")) {
                            montant = formatteur_montant.format(cout) + " RWF";
                        } else if (!devise.equals("DOLLAR")) {
                            montant = formatteur_montant.format(cout) + " " + devise;
                        } else {
                            montant = "$ " + formatteur_montant.format(cout);
                        }
                        detail_line =
                                details + "" + lestdate.get(w) + " :    " + montant +
                                        "\n\n";
                        details = detail_line;
                    }
                    w = w + 1;
                }


                // The header row opens no dialog; the title shows the motive and its sorted total
                // from args.
                if (!lot.get(position).equals(getString(R.string.designation))) {
                    AlertDialog.Builder build = new AlertDialog.Builder(
                            requireContext());
                    build.setMessage(details)
                            .setTitle("depenses " + lot.get(position) + "  ( " + args.get(position)
                                    +
                                    " ) ");

                    build.show();
                }

            }
        };
        liste_depense.setOnItemClickListener(mMessageClickedHandler);


    }

    public ArrayList<String> dropdownOptions = new ArrayList<String>();
    public ArrayAdapter<String> dropdownAdapter;

    /**
     * Copies the categories into the shared dropdownOptions field and sets a fresh adapter.
     */
    public final void populateCategorySpinner(ArrayList<String> categories) {
        int counter = 0;
        dropdownOptions.clear();
        while (counter <= categories.size() - 1) {
            dropdownOptions.add(categories.get(counter));
            counter += 1;
        }
        dropdownAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, dropdownOptions);
        dropdownAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        depence_categorie.setAdapter(dropdownAdapter);
    }

    /**
     * Writes the sorted grouping to a spreadsheet in the app's external Documents directory and
     * then offers to open it.
     */
    public class ExportTask extends AsyncTask<String, Integer, String> {
        public String path = "";
        public File file;
        public boolean okay = true;


        @Override
        public void onPreExecute() {
        }


        @Override
        public String doInBackground(String... arg0) {
            ContextWrapper cw1 = new ContextWrapper(requireContext());
            // The directory is created when absent before the file is placed in it.
            path=cw1.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
            File file = new File(path);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // The name holds the current month and accounting year, so exports in the same month
            // reuse one name.
            this.file = new File(file,"Point_des_dépenses_annuelle"+current_mois+"_"+annee_comptable+".xls");

            WorkbookSettings wbSettings = new WorkbookSettings();

            wbSettings.setLocale(new Locale("fr", "FR"));

            try {
                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(this.file, wbSettings);
                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = workbook.createSheet("Rapport dépenses", 0);
                // Rows start at index 1, so sheet row 0 stays empty and the header entry of lot
                // lands in row 1.
                int z =1;
                for(int i =0;i<lot.size();i++) {
                    ((WritableSheet) sheet).setColumnView(0, 20);
                    ((WritableSheet) sheet).setColumnView(1, 15);
                    ((WritableSheet) sheet).setColumnView(2, 15);

                    ((WritableSheet) sheet).addCell(new Label(0, z, lot.get(i)));
                    ((WritableSheet) sheet).addCell(new Label(1, z, choses.get(i)));
                    ((WritableSheet) sheet).addCell(new Label(2, z, args.get(i)));
                    z = z + 1;


                }

                // The workbook must be written before close for the cells to reach the file.
                workbook.write();
                workbook.close();


                File pdfFile = new File(String.valueOf(this.file));

                Intent intentPdfViewer = new Intent(Intent.ACTION_VIEW);


                // The authority string must match a FileProvider declared by the app, and the read
                // flag lets the chosen viewer open the file.
                intentPdfViewer.setDataAndType(FileProvider.getUriForFile(requireContext(), "app.norvilia.com.comptable.provider", pdfFile),"application/vnd.ms-excel");
                intentPdfViewer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent intentShareFile = Intent.createChooser(intentPdfViewer, "Ouvrir le rapport");

                startActivity(intentShareFile);


            } catch (Exception e) {
                // Any failure while writing or opening marks the export as failed for
                // onPostExecute.
                Log.e("MainActivity", e.getMessage(), e);
                okay = false;
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // doInBackground always returns "", so okay alone decides which message appears.
            if(result.isEmpty() && okay){
                Toast.makeText(requireContext(),"Rapport excel exporté avec succès ", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(requireContext(),"Exportation échouée! " +
                        "\n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
