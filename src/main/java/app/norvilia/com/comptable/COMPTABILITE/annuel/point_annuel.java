/*
 * Builds a yearly summary for the current year. onCreate sums receipts and expenses from the
 * database day by day for each month and fills three parallel lists (month, revenue, expense).
 * These lists hold a header row, one row per month with activity, and a TOTAL row. They feed a
 * three-column list and, on the export menu item, ExcelExportTask, which writes them into an .xls
 * file and offers to open it. The net balance is shown in the currency chosen in preferences.
 * Tapping a month row opens the monthly view for that month and year.
 */
package app.norvilia.com.comptable.COMPTABILITE.annuel;

import jxl.Workbook;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import app.norvilia.com.comptable.COMPTABILITE.mensuel.point_mensuel_tabs;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jxl.WorkbookSettings;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class point_annuel extends AppCompatActivity {

    public ComptableDbHelper database;
    /**
     * mois, recette and depense are parallel: one index is one displayed row. Index 0 is the
     * header and the last index is TOTAL. The adapter and the export both rely on the three lists
     * having equal length.
     */
    public ArrayList<String> mois = new ArrayList<>();
    public ArrayList<String> recette = new ArrayList<>();
    public ArrayList<String> depense = new ArrayList<>();
    /**
     * Yearly totals in whole currency units; caisse ends as encaissement minus decaissement and
     * can be negative.
     */
    public long encaissement, decaissement, caisse;
    public ListView listView;
    /**
     * Both hold the current year as four digits. annee builds the query dates and the export file
     * name, and selected_annee is passed to the monthly view.
     */
    public String annee, selected_annee;
    public TextView totalView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_annuel);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String devise = sharedPref.getString("devise", "FCFA");

        Date d = new Date();
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-yyyy");
        SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy");

        String currentDate = dateFormat2.format(d);
        selected_annee = dateFormat4.format(d);

        annee = selected_annee;

        Intent intent = getIntent();
        currentDate = intent.getStringExtra("date");

        CardView caisseee = findViewById(R.id.caissee);
        totalView = findViewById(R.id.caisse);
        listView = findViewById(R.id.pointmensuel);

        String type_entreprise = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("type_entreprise", "");
        // The cash card is shown only when the type_entreprise preference equals "Restauration".
        if (type_entreprise.equals("Restauration")) {
            caisseee.setVisibility(View.VISIBLE);
        }

        String entreprise = gerant_main.mode;

        database = ComptableDbHelper.getInstance(point_annuel.this);
        // Every query of the loop below runs against this readable database, which is closed after
        // the adapter is set.
        database.openReadableDatabase();

        final Calendar myCalendar = Calendar.getInstance();
        ArrayList<Map> encaissement_list ;
        ArrayList<Map> decaissement_list ;

        mois.clear();
        recette.clear();
        depense.clear();
        encaissement = 0;
        decaissement = 0;
        caisse = 0;

        // The header row comes from string resources, so its text depends on the device language.
        mois.add(getString(R.string.mois));
        recette.add(getString(R.string.recette));
        depense.add(getString(R.string.depenses));

        long mois_recette, mois_depense;
        String date;
        // trier par mois
        for (int i =1; i<=12; i++){
            // The month accumulators restart at 0 for each month i from 1 to 12.
            mois_recette = 0;
            mois_depense = 0;

            // trier par jour
            for (int j =1;j<=31;j++){
                // obtenir la date
                if (j<10){
                    // Dates are built as dd-MM- followed by annee, with zero padding; day 5 of
                    // month 3 gives "05-03-" + annee, and day 15 of month 11 gives "15-11-" +
                    // annee. All 31 day numbers are queried for every month, including days the
                    // month does not have.
                    String zero = "0";
                    if (i>=10)
                        date = zero + j +"-"+ i + "-"+annee;
                    else
                        date = zero + j +"-"+ zero + i + "-"+annee;
                }
                else {
                    if (i>=10)
                        date = j +"-"+ i + "-"+annee;
                    else
                        date = j +"-"+ "0" + i + "-"+annee;
                }
                // Each call returns a list of maps, one per row, read below through the "date" and
                // "cout" keys.
                encaissement_list = database.getEncaissementByDate(date);
                decaissement_list = database.getDecaissementByDate(date);

                // Recette du jour
                try {
                    // If anything in this try block throws (a null list, a missing key, an
                    // unparsable cout), the empty catch drops the rest of that day. Amounts
                    // already added are kept.
                    for (int k = 0; k <= encaissement_list.size() - 1; k++) {
                        Map<String,String> encaissement_details = encaissement_list.get(k);
                        // Rows whose date field equals "vide" are skipped.
                        if (!encaissement_details.get("date").equals("vide")) {
                            // cout is parsed as a Double and truncated toward zero, so "1250.75"
                            // adds 1250.
                            mois_recette += new Double(encaissement_details.get("cout")).longValue();
                        }
                    }

                    //Depense du jour
                    for (int l = 0; l <= decaissement_list.size() - 1; l++) {
                        Map<String,String> decaissement_details = decaissement_list.get(l);
                        if (!decaissement_details.get("date").equals("vide")) {
                           mois_depense += new Double(decaissement_details.get("cout")).longValue();
                        }
                    }

                } catch (Exception e) {
                }

            // Calcul de la recette, depense, caisse
            }
            // Months with neither a positive revenue nor a positive expense get no row. List
            // positions therefore do not match month numbers, which is why the click handler
            // passes the month name.
            if (mois_recette>0 || mois_depense>0){
                // Month names are French and the array is zero-based, so i = 1 gives "janvier".
                mois.add(new DateFormatSymbols(Locale.FRENCH).getMonths()[i-1]);
                recette.add(mois_recette+"");
                depense.add(mois_depense+"");
                encaissement+=mois_recette;
                decaissement+=mois_depense;
            }
        }
        // The TOTAL row sums only the months that were listed above.
        mois.add("TOTAL");
        recette.add(encaissement+"");
        depense.add(decaissement+"");

        // caisse starts at 0 here, so it equals the year's net result.
        caisse +=(encaissement-decaissement);

        // Montant de la caisse dans la devise choisie
        String devise_caisse = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("devise", "FCFA");
        // The pattern groups thousands with the default locale's separator; 1234567 becomes
        // "1,234,567" in an English locale.
        String montant = new DecimalFormat("#,###,###").format(caisse);
        String total;
        // Known currency names get their own symbol or code before or after the amount. Any other
        // preference value, including the default "FCFA", is appended after a space.
        if (devise_caisse.equals("FRANC GUINEEN")) {
            total = montant + " GNF";
        } else if (devise_caisse.equals("NAIRA")) {
            total = "\u20a6 " + montant;
        } else if (devise_caisse.equals("CEDIS")) {
            total = "GH\u20b5 " + montant;
        } else if (devise_caisse.equals("SHILLING KENYA")) {
            total = "KSh " + montant;
        } else if (devise_caisse.equals("FRANC RWANDAIS")) {
            total = montant + " RWF";
        } else if (devise_caisse.equals("DOLLAR")) {
            total = "$ " + montant;
        } else {
            total = montant + " " + devise_caisse;
        }
        totalView.setText(total);

        // The adapter keeps references to the same three lists, not copies.
        TripleAdapter adapter = new TripleAdapter(mois, recette, depense);
        listView.setAdapter(adapter);

        database.database.close();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose month text is "MOIS" or "TOTAL" do not open anything.
                if (!mois.get(position).equals("MOIS")&& !mois.get(position).equals("TOTAL")) {
                    // The monthly view receives the French month name under "date" and the year
                    // under "annee".
                    Intent i = new Intent(point_annuel.this.getApplicationContext(), point_mensuel_tabs.class);
                    i.putExtra("date", mois.get(position));
                    i.putExtra("annee", selected_annee);
                    startActivity(i);


                }
            }

        });

        getSupportActionBar().setTitle(R.string.point_annuel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Home closes the activity. Export checks the storage permission, may request it, and then
     * starts ExcelExportTask in the same call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.export) {

            try {
                int permission = ContextCompat.checkSelfPermission(point_annuel.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // PERMISSION_GRANTED is 0, so any other value means the permission is not held.
                if (permission != 0) {
                    // We don't have permission so prompt the user
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(point_annuel.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The request is made only when no rationale should be shown. Request code
                        // 1 is the one onRequestPermissionsResult checks.
                        ActivityCompat.requestPermissions(point_annuel.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(point_annuel.this,"vérification impossible",Toast.LENGTH_SHORT).show();
            }

            new ExcelExportTask().execute();


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground writes the workbook and launches a chooser to open it, and it always returns
     * an empty string. Success or failure is carried by the success flag, which onPostExecute
     * reads on the UI thread to pick the toast.
     */
    public class ExcelExportTask extends AsyncTask<String, Void, Object> {
        public File reportFile;
        public boolean success = true;
        public String reportDir = "";

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Object result) {

            // result is always "", so the toast shown depends only on success.
            if (((String) result).isEmpty() && success) {
                Toast.makeText(getApplication(),"Rapport excel exporté avec succès ", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplication(), "Exportation échouée! \n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Object doInBackground(String... args) {

            ContextWrapper cw = new ContextWrapper(getBaseContext());
            // Uses the app's own external Documents directory and creates it if it does not exist.
            File dir = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            reportDir = dir.toString();

            File sd = new File(reportDir);
            if (!sd.exists()) {
                sd.mkdirs();
            }

            // One file per year, named "bilan_annuel_" + annee + ".xls", so exporting again for
            // the same year reuses the same path.
            reportFile = new File(sd, "bilan_annuel_" + annee + ".xls");

            String excelSheetName = "rapport";
            String excelFileName = reportFile.toString();

            WorkbookSettings wbSettings = new WorkbookSettings();
            // The workbook is created with a French locale.
            wbSettings.setLocale(new Locale("fr", "FR"));

            try {
                // Create a workbook with a single sheet holding one row per line of the list
                WritableWorkbook w = Workbook.createWorkbook(new File(excelFileName), wbSettings);

                WritableSheet sheet = w.createSheet(excelSheetName, 0);

                // Row l of the lists goes to sheet row l + 1, leaving sheet row 0 empty. The
                // column widths are set to the same values on every pass.
                for (int l = 0;l<mois.size();l++){

                    WritableSheet sheetImpl = (WritableSheet) sheet;
                    sheetImpl.setColumnView(0,11);
                    sheetImpl.setColumnView(1,15);
                    sheetImpl.setColumnView(2,15);


                    // Amounts are written as Label cells, so they are stored as text in the sheet.
                    sheetImpl.addCell(new Label(0, l+1, mois.get(l)));
                    sheetImpl.addCell(new Label(1, l+1, recette.get(l)));
                    sheetImpl.addCell(new Label(2, l+1, depense.get(l)));

                }
                // write must come before close for the content to reach the file.
                w.write();
                w.close();

                File file =new File(String.valueOf(reportFile));

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The authority string must match a FileProvider declared with that authority;
                // otherwise getUriForFile throws and the export is reported as failed.
                Uri uri = FileProvider.getUriForFile(getBaseContext(),
                        "app.norvilia.com.comptable.provider",
                        file);

                intent.setDataAndType(uri, "application/vnd.ms-excel");
                // The flag lets whichever app the user picks read the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Create intent to show chooser
                Intent chooser = Intent.createChooser(intent, "Ouvrir le rapport");

                startActivity(chooser);

            } catch (Exception e) {
                // Any failure in writing or opening the file sets success to false, so
                // onPostExecute shows the failure toast.
                Log.e("MainActivity", e.getMessage(), e);
                success = false;
            }

            return "";
        }
    }


    // ---------------------- Triple adapter --------------------------
    public class TripleAdapter extends BaseAdapter {
        /**
         * Parallel lists where one index is one row. The count comes from months, so revenues and
         * expenses must be at least as long.
         */
        public final ArrayList<String> months;
        public final ArrayList<String> revenues;
        public final ArrayList<String> expenses;

        public TripleAdapter(ArrayList<String> months, ArrayList<String> revenues, ArrayList<String> expenses) {
            this.months = months;
            this.revenues = revenues;
            this.expenses = expenses;
        }

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A new row is inflated only when there is no recycled view. The month text goes
                // to nombre, the revenue to produit and the expense to cout.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_triple_custm, parent, false);
            }
            String date = months.get(position);
            String recet = revenues.get(position);
            String depens = expenses.get(position);

            TextView tv3 = view.findViewById(R.id.nombre);
            tv3.setText(date);

            TextView tv = view.findViewById(R.id.produit);
            tv.setText(recet);

            TextView tv2 = view.findViewById(R.id.cout);
            tv2.setText(depens);


            return view;
        }
    }



    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the export item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.point_annuel, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Matches the request code 1 used when asking for storage permission. An empty result
        // array means the request was cancelled, and it is reported as a refusal like a denial.
        int REQUEST_CODE =1;
        if (requestCode == REQUEST_CODE){
            try {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"Permission de sauvegarde refusée", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(point_annuel.this,"Erreur 002",Toast.LENGTH_SHORT).show();
            }

    }

    }
}
