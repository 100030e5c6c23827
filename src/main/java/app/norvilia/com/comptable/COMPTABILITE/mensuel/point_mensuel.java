/*
 * Builds a monthly accounting report: for each day 1 to 31 of the current month, or of a month
 * named in the launching intent, it reads receipts, disbursements and expenses charged on profit
 * from the database. Days with receipts or disbursements become rows, and a TOTAL row follows;
 * ReportAdapter shows them. Profit comes from margins on receipts that are not debts, or from
 * revenue minus expenses for one business type. The parallel lists filled in onCreate are then
 * read by the adapter, by the row click that opens the daily report, and by ExportTask, which
 * writes them to an .xls file and offers to open it.
 */
package app.norvilia.com.comptable.COMPTABILITE.mensuel;

import jxl.Workbook;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.database.ComptableDbHelper;
import jxl.write.WritableSheet;
import app.norvilia.com.comptable.COMPTABILITE.journalier.point_journalier;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import jxl.WorkbookSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jxl.write.Label;
import jxl.write.WritableWorkbook;

import text.format.DateFormatter;

public class point_mensuel extends AppCompatActivity {

    /**
     * Targets for profit, expenses charged on profit, and net profit; they are filled only once
     * the daily loop has finished.
     */
    public TextView depense_benefice, benefice, benefice_net;
    /**
     * These three lists are parallel: index i in each describes the same row, with index 0 the
     * header labels and the last index the TOTAL row.
     */
    public ArrayList<String> dates = new ArrayList<>();
    public ArrayList<String> revenues = new ArrayList<>();
    public ArrayList<String> expenses = new ArrayList<>();
    public ComptableDbHelper database;
    /**
     * monat ends up either as two digits from today or as the month name from the intent, while
     * nbreanne is always the current year; both go into the export file name.
     */
    public String date, annee, monat, nbreanne;

    /**
     * Totals are whole units because every amount is truncated with longValue before it is added.
     */
    public long revenue_total, depense_total, depense_examen_total, benefice_total;
    /**
     * purchase_total keeps the fractional margin over the whole month and is truncated only when
     * it is copied into benefice_total.
     */
    public ListView list; public double purchase_total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_mensuel);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.getString("devise", "FCFA");

        Date now = new Date();
        // currentDate is "MM-yyyy"; each day key is built as "dd-" plus this value.
        String currentDate = DateFormatter.format2("MM-yyyy", now);
        monat = DateFormatter.format2("MM", now);
        nbreanne = DateFormatter.format2("yyyy", now);
        String mode_visiteur = gerant_main.mode;

        ReportAdapter adapter;
        date = getIntent().getStringExtra("date");
        annee = getIntent().getStringExtra("annee");
        // A French month name such as "mars" parses to Calendar.MONTH 2 and becomes "03-" plus
        // annee; if parsing fails, currentDate stays on today's month while monat already holds
        // the name.
        if (date != null) {
            monat = date;
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", Locale.FRENCH);
            try {
                java.util.Date dateInput = dateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateInput);
                // Calendar.MONTH is zero-based, hence the +1; the padding keeps the key at two
                // digits so it matches the stored dd-MM-yyyy dates.
                if ((calendar.get(Calendar.MONTH) + 1) < 10) {
                    currentDate = "0" + (calendar.get(Calendar.MONTH) + 1) + "-" + annee;
                } else {
                    currentDate = "" + (calendar.get(Calendar.MONTH) + 1) + "-" + annee;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        LinearLayout depenses_impots = (LinearLayout) findViewById(R.id.DP);
        LinearLayout benefit_net = (LinearLayout) findViewById(R.id.BN);
        benefice = (TextView) findViewById(R.id.benef);
        depense_benefice = (TextView) findViewById(R.id.depbenef);
        benefice_net = (TextView) findViewById(R.id.benefnet);
        list = (ListView) findViewById(R.id.pointmensuel);
        database = ComptableDbHelper.getInstance(this);
        // The database stays open for all 31 days of queries and is closed only after the adapter
        // is set.
        database.openReadableDatabase();
        dates.clear();
        revenues.clear();
        expenses.clear();
        revenue_total = 0;
        depense_total = 0;
        benefice_total = 0;
        purchase_total = 0;
        // Header labels go in first, so adapter position 0 is the header row.
        dates.add(getString(R.string.date));
        revenues.add(getString(R.string.recettes));
        expenses.add(getString(R.string.depenses));
        String debut;
        // All 31 keys are tried even when the month is shorter; a key becomes a row only if its
        // queries return amounts.
        for (int yuo = 1; yuo <= 31; yuo++) {
            StringBuilder string = new StringBuilder();
            if (yuo < 10) {
                string.append(0);
            }
            // Day 5 with currentDate "03-" plus a year gives the key "05-03-" plus that year.
            string.append(yuo).append("-").append(currentDate);
            debut = string.toString();
            ArrayList<Map> recette = database.getEncaissementByDate(debut);
            ArrayList<Map> depense = database.getDecaissementByDate(debut);
            ArrayList<Map> depense_benefici = database.getDepenseSurBeneficeByDate(debut);
            try {
                long jma = 0;
                for (int y = 0; y <= recette.size() - 1; y++) {
                    Map<String, String> etalon = recette.get(y);
                    // Entries whose date is "vide" are skipped, so they add nothing.
                    if (etalon.get("date").equals("vide")) {
                    } else {
                        // A receipt that has a debt recorded at the same "time" still counts as
                        // revenue but adds no margin.
                        Map<String, String> creance = database.getCreanceByTime(etalon.get("time"));
                        boolean sans_creance = creance.get("date").equals("vide");
                        try {
                            if (sans_creance) {
                                // longValue truncates, so "1500.75" counts as 1500.
                                jma += new Double(etalon.get("cout")).longValue();
                                // Margin only counts for receipts that are not debts
                                purchase_total += Double.parseDouble(etalon.get("cout")) - Double.parseDouble(etalon.get("coutachat"));
                            } else {
                                jma += new Double(etalon.get("cout")).longValue();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                long total_dep = 0;
                for (int y = 0; y <= depense.size() - 1; y++) {
                    Map<String, String> etalon = depense.get(y);
                    if (etalon.get("date").equals("vide")) {
                    } else {
                        // A NumberFormatException here is not caught locally: the outer catch
                        // drops the whole day, including the receipts already summed for it.
                        total_dep += new Double(etalon.get("cout")).longValue();
                    }
                }
                long total_dep_benef = 0;
                for (int y = 0; y <= depense_benefici.size() - 1; y++) {
                    Map<String, String> etalon = depense_benefici.get(y);
                    if (etalon.get("date").equals("vide")) {
                    } else {
                        total_dep_benef += new Double(etalon.get("cout")).longValue();

                    }
                }
                // This is overwritten on every day, so after the loop it holds the month's
                // truncated margin.
                benefice_total = (long) purchase_total;
                // A day with only expenses on profit gets no row, but its amount still reaches
                // depense_examen_total.
                if (jma > 0 || total_dep > 0) {
                    dates.add(debut);
                    String recette_jma = "" + jma;
                    String depense_jour = "" + total_dep;

                    revenues.add(recette_jma);
                    expenses.add(depense_jour);
                    revenue_total += jma;
                    depense_total += total_dep;
                }
                depense_examen_total += total_dep_benef;
            } catch (Exception e) {
            }
        }
        // The TOTAL row keeps the lists the same length, which the adapter and the export rely on.
        dates.add("TOTAL");
        String recette = "" + revenue_total;
        String depense = "" + depense_total;
        revenues.add(recette);
        expenses.add(depense);
        adapter = new ReportAdapter(dates, revenues, expenses);
        list.setAdapter(adapter);
        database.database.close();
        String user_devise = preferences.getString("type_entreprise", "");
        // For "Restauration" the margin is replaced by revenue minus expenses, e.g. 50000 - 20000
        // = 30000.
        if (user_devise.equals("Restauration")) {
            benefice_total = revenue_total - depense_total;
        }
        benefice.setText(format_monnaie(benefice_total, getApplicationContext()));
        // Only these three business types show expenses on profit and net profit; otherwise both
        // layouts keep the visibility set in the layout file.
        if (user_devise.equals("Commerce") || user_devise.equals("Commerce et Prestation de service") || user_devise.equals("Production et commerce")) {

            depenses_impots.setVisibility(View.VISIBLE);
            benefit_net.setVisibility(View.VISIBLE);
            depense_benefice.setText(format_monnaie(depense_examen_total, getApplicationContext()));
            benefice_net.setText(format_monnaie(benefice_total - depense_examen_total, getApplicationContext()));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and TOTAL rows are recognised by their text; any other row holds a
                // dd-MM-yyyy key, which is passed on as the daily report's "date" extra.
                if (dates.get(position).equals("DATE") || dates.get(position).equals("TOTAL")) {
                    // nothing just happen
                } else {
                    Intent intent = new Intent(getApplicationContext(), point_journalier.class);
                    intent.putExtra("date", dates.get(position));
                    startActivity(intent);
                }
            }
        });
        getSupportActionBar().setTitle(R.string.point_mensuel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // Formats an amount with the currency chosen in the preferences.
    private static String format_monnaie(long montant, Context context) {
        // "#,###,###" groups thousands with the separator of the default locale, so 1234567 shows
        // as three groups.
        String devise = PreferenceManager.getDefaultSharedPreferences(context).getString("devise", "FCFA");
        String formatted = new DecimalFormat("#,###,###").format(montant);
        // Currencies without their own branch fall through to the "amount devise" form, the same
        // as FCFA.
        if (devise.equals("FCFA")) {
            return formatted + " " + devise;
        } else if (devise.equals("FRANC GUINEEN")) {
            return formatted + " GNF";
        } else if (devise.equals("NAIRA")) {
            return "\u20a6 " + formatted;
        } else if (devise.equals("CEDIS")) {
            return "GH\u20b5 " + formatted;
        } else if (devise.equals("SHILLING KENYA")) {
            return "KSh " + formatted;
        } else if (devise.equals("FRANC RWANDAIS")) {
            return formatted + " RWF";
        } else if (devise.equals("DOLLAR")) {
            return "$ " + formatted;
        }
        return formatted + " " + devise;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The export starts right after the permission request without waiting for the user's
        // answer; it writes to the app's own external files folder.
        if (item.getItemId() == R.id.export) {
            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // No explanation is shown and the permission is not requested again
                    } else {
                        // Request code 1 is matched in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, ("vérification impossible"), Toast.LENGTH_SHORT).show();
            }
            // execute runs doInBackground on a worker thread and then onPostExecute on the main
            // thread.
            new point_mensuel.ExportTask().execute(new String[0]);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.point_mensuel, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant does nothing visible; a denial or an empty result only shows a toast.
        switch (requestCode) {
            case 1: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        Toast.makeText(getApplicationContext(), "Permission de sauvegarde refusée", Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, ("Erreur 002"), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Reads the three parallel lists by position, so all three must have the same size as dates.
     */
    public class ReportAdapter extends BaseAdapter {
        public final ArrayList<String> dates;
        public final ArrayList<String> recettes;
        public final ArrayList<String> depenses;

        public ReportAdapter(ArrayList<String> dates, ArrayList<String> recettes, ArrayList<String> depenses) {
            this.dates = dates;
            this.recettes = recettes;
            this.depenses = depenses;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused and only its three texts are replaced.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_triple_custm, parent, false);
            }

            String date = dates.get(position);
            String recette = recettes.get(position);
            String depense = depenses.get(position);

            TextView dateView = (TextView) view.findViewById(R.id.nombre);
            dateView.setText(date);
            TextView recetteView = (TextView) view.findViewById(R.id.produit);
            recetteView.setText(recette);
            TextView depenseView = (TextView) view.findViewById(R.id.cout);
            depenseView.setText(depense);

            return view;
        }
    }

    /**
     * Writes the report lists to an .xls file off the main thread, then sends the file to a
     * viewer.
     */
    public class ExportTask extends AsyncTask {
        public File file;
        public boolean success = true;
        public String path = "";

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            ContextWrapper cw = new ContextWrapper(point_mensuel.this.getBaseContext());
            // The app-specific Documents folder is under external storage.
            File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            path = directory.toString();
            directory = new File(path);

            if (!directory.exists()) {
                directory.mkdirs();
            }

            // When a month name was passed, the file name becomes "bilan_" plus that name, "_",
            // and the current year.
            file = new File(path, "bilan_" + monat + "_" + nbreanne + ".xls");
            WorkbookSettings wbSettings = new WorkbookSettings();

            wbSettings.setLocale(new Locale("fr", "FR"));

            try {
                WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = workbook.createSheet("rapport", 0);

                //Loop over column and lines
                int debut = 1;
                // Sheet rows start at 1, so the first sheet row stays empty and list index i lands
                // in row i+1; the column widths are set again on every pass.
                for (int i = 0; i < dates.size(); i++) {
                    ((WritableSheet) sheet).setColumnView(0, 11);
                    ((WritableSheet) sheet).setColumnView(1, 15);
                    ((WritableSheet) sheet).setColumnView(2, 15);
                    Label label = new Label(0, debut, dates.get(i));
                    ((WritableSheet) sheet).addCell(label);
                    label = new Label(1, debut, revenues.get(i));
                    ((WritableSheet) sheet).addCell(label);
                    label = new Label(2, debut, expenses.get(i));
                    ((WritableSheet) sheet).addCell(label);
                    debut++;
                }


                // write puts the cells into the file and close releases it; this must happen
                // before the file is shared.
                workbook.write();
                workbook.close();
                final File file2 = new File(String.valueOf(file));

                // get uri for the file using FileProvider

                Uri path2_ = FileProvider.getUriForFile(
                        point_mensuel.this.getBaseContext(),
                        "app.norvilia.com.comptable.provider",file2);

                // The content URI comes from the FileProvider authority, and the read grant lets
                // the chosen app open a file that is otherwise private to this app.
                Intent intents = new Intent(Intent.ACTION_VIEW);
                intents.setDataAndType(path2_, "application/vnd.ms-excel");
                intents.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent intent2 = Intent.createChooser(intents, "Ouvrir le rapport");
                startActivity(intent2);


            } catch (Exception e) {
                // Any failure, including creating the workbook, the FileProvider lookup or
                // starting the viewer, marks the export as failed.
                Log.e("MainActivity", e.getMessage(), e);
                success = false;
            }
            // The result is always empty, so onPostExecute decides only by success.
            return "";
        }

        @Override
        public void onPostExecute(Object object) {
            // The failure toast suggests allowing storage access for every kind of error.
            if (((String) object).isEmpty() && success) {
                Toast.makeText(getApplication(), "Rapport excel exporté avec succès ", Toast
                        .LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplication(), "Exportation échouée! \n Veuillez autoriser l'accès " +
                        "à votre memoire de stockage dans les paramètres.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
