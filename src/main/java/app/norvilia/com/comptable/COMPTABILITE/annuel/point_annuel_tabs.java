/*
 * Builds a yearly summary of receipts and expenses for the year passed in the "annee" extra, and
 * can export that summary to a spreadsheet. onCreate queries the database one day at a time and
 * fills three parallel lists (label, recettes, depenses). Each list gets a header row, then one
 * row per month that had any activity, then a TOTAL row. ExportTask later writes those same lists
 * row by row into an .xls sheet and offers it to a viewer app, so the lists must be filled before
 * an export starts. The menu also opens the ranking screen for the selected year and asks for
 * storage permission before exporting.
 */
package app.norvilia.com.comptable.COMPTABILITE.annuel;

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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.performance.toprentable;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.appcompat.app.AppCompatActivity;

import jxl.WorkbookSettings;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import jxl.Workbook;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

public class point_annuel_tabs extends AppCompatActivity {
    /**
     * The three lists are parallel: index k of label, recettes and depenses describes the same
     * row, and the export relies on all three having the same size.
     */
    public ArrayList<String> label = new ArrayList<>();
    public ArrayList<String> recettes = new ArrayList<>();
    public ArrayList<String> depenses = new ArrayList<>();
    public String year;
    /**
     * Static, so the last computed yearly receipts stay readable from other classes after this
     * screen has been created.
     */
    public static long annualRevenue;
    public ComptableDbHelper database;
    public String selectedYear;
    /**
     * exerciceTotal sums receipts, exerciceTotalD sums expenses, and exTotal holds their
     * difference.
     */
    public long exerciceTotal=0;
    public long exerciceTotalD=0;
    public long exTotal=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_annuel_tabs);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);



        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String devise = preferences.getString("devise","FCFA");

        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MM-yyyy");
        SimpleDateFormat ann = new SimpleDateFormat("yyyy");
        String currentMonth = df.format(date);

        // If the extra is absent, year is null and every date string built below ends in "null".
        year = getIntent().getStringExtra("annee");
        selectedYear = year;
        String currentDate = getIntent().getStringExtra("date");
        String mode = gerant_main.mode;

        database = ComptableDbHelper.getInstance(this);
        // The database stays open for every query and delete in the loop and is closed through its
        // field once the totals are built.
        database.openReadableDatabase();
        Calendar calendar = Calendar.getInstance();
        label.clear();
        recettes.clear();
        depenses.clear();

        exerciceTotal = 0;
        exerciceTotalD = 0;
        exTotal = 0;

        // Index 0 of each list is a header row, which the export writes as the first line of the
        // sheet.
        label.add(getString(R.string.mois));
        recettes.add(getString(R.string.recette));
        depenses.add(getString(R.string.depenses));

        // p runs over months 1 to 12 and j over days 1 to 31, so non-existent days such as the
        // 31st of February are queried too and simply return nothing.
        for (int p = 1; p <= 12; p++) {
            long rec = 0;
            long dep = 0;
            String mois;
            for (int j = 1; j <= 31; j++)
            {

                // Builds a dd-MM-yyyy key with zero padding; for example j=5 and p=3 give "05-03-"
                // followed by the year.
                if(j < 10) {
                    if(p<10){
                        mois = "0" + j + "-0" + p + "-" + selectedYear;}
                    else{
                        mois = "0" + j + "-" + p + "-" + selectedYear;}
                }
                else{
                    if(p<10){
                        mois = j+ "-0" +   p + "-" + selectedYear;}
                    else{
                        mois = j+ "-" +   p + "-" + selectedYear;}
                }

                ArrayList<Map> encaissements = database.getEncaissementByDate(mois);
                ArrayList<Map> decaissements = database.getDecaissementByDate(mois);

                // One try covers all three loops for a day, so an exception (a null date or an
                // unparsable amount) skips the rest of that day's rows, while amounts already
                // added stay counted.
                try{

                    for (int k =0; k <= encaissements.size()-1; k++) {
                        Map groupMap = encaissements.get(k);
                        String cout = (String) groupMap.get("cout");
                        String date1 = (String) groupMap.get("date");
                        String time = (String) groupMap.get("time");
                        // Rows whose date is "vide" are ignored in all three loops.
                        if(!date1.equals("vide")){
                            // Receipts whose time matches an invoice are skipped, so the invoice's
                            // paid amount, added in the next loop, is counted only once.
                            if(!database.factureExists(time)){
                                // Converting through Double and longValue drops any fraction, so
                                // "1250.75" adds 1250.
                                rec += new Double(cout).longValue();
                            }
                        }
                    }

                    ArrayList<Map> factures = database.getFacturesByDate(mois);

                    for (int k =0; k <= factures.size()-1; k++) {
                        Map groupMap = factures.get(k);
                        String paye_ = (String) groupMap.get("paye");
                        String total_ = (String) groupMap.get("total");
                        String date1 = (String) groupMap.get("date");
                        String time = (String) groupMap.get("time");
                        if(!date1.equals("vide")){
                            // Only invoices with a positive total count, and they add the amount
                            // paid rather than the total.
                            if(new Double(total_).longValue()>0) {
                                rec += new Double(paye_).longValue();
                            }
                            else {
                                // invoices without a positive total are removed
                                database.deleteEncaissementByTime(time);
                                database.deleteFacture(time);

                            }
                        }
                    }

                    // Expenses are summed with no invoice check.
                    for (int k =0; k <= decaissements.size()-1; k++) {
                        Map groupMap = decaissements.get(k);
                        String coutD = (String) groupMap.get("cout");
                        String date1 = (String) groupMap.get("date");
                        if(!date1.equals("vide")){

                            dep += new Double(coutD).longValue();
                        }
                    }

                }

                catch (Exception exc){
                }

            }
            // Months with neither receipts nor expenses get no row, so a list index does not map
            // to a month number; p=3 gives the third French month name, "mars".
            if(rec>0 || dep>0) {
                label.add(new DateFormatSymbols(Locale.FRENCH).getMonths()[p - 1]);
                recettes.add(rec + "");
                depenses.add(dep + "");
                exerciceTotal += rec;
                exerciceTotalD += dep;
            }
        }

        annualRevenue = exerciceTotal;

        // The TOTAL row equals the sum of every month, since the months that were left out
        // contributed zero.
        label.add("TOTAL");
        recettes.add(exerciceTotal + "");
        depenses.add(exerciceTotalD + "");

        // Net result: for example, 500000 in receipts and 320000 in expenses give 180000. It is
        // not added to the lists.
        exTotal+=exerciceTotal-exerciceTotalD;

        database.database.close();

        getSupportActionBar().setTitle(R.string.point_annuel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The up arrow in the action bar simply closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.export){

            try{
                // Permission is requested only when it is missing and no rationale should be
                // shown. The export starts right after without waiting for the answer, and a
                // failed write is reported by ExportTask's toast.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
            catch (Exception exc){
                exc.printStackTrace();
                Toast.makeText(this,"vérification impossible",Toast.LENGTH_SHORT).show();
            }
            new ExportTask().execute(new String[0]);
        }

        else if (id == R.id.camion_rent){

            Intent i = new Intent(this, toprentable.class);
            // The best_client extra tells toprentable which entry was chosen (5 here, 1 below);
            // both entries pass the selected year.
            i.putExtra("best_client",5);
            i.putExtra("year",selectedYear);
            startActivity(i);


        }

        else if (id == R.id.client_plus_rentable){

            Intent i = new Intent(this, toprentable.class);
            i.putExtra("best_client",1);
            i.putExtra("year",selectedYear);
            startActivity(i);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.point_annuel,menu);
        // The truck entry is made visible only for the Transport business type; otherwise it keeps
        // the visibility set in the menu resource.
        if(gerant_main.businessType.equals("Transport")) {
            menu.findItem(R.id.camion_rent).setVisible(true);
        }
        return true;
    }

    /**
     * Runs the file writing off the main thread and reads the outer activity's lists and year
     * directly.
     */
    public class ExportTask extends AsyncTask{
        public File reportFile;
        public boolean success=true;

        public String exportDir = "";

        @Override
        public void onPreExecute(){
        }
        @Override
        public Object doInBackground(Object[] objects) {
            ContextWrapper cw = new ContextWrapper(getBaseContext());
            // Uses the app's own external Documents directory, creating it if needed.
            exportDir = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
            File file = new File(exportDir);
            if (!file.exists())
            {
                file.mkdirs();
            }

            // The name depends only on the year, so exporting the same year again overwrites the
            // earlier file.
            reportFile = new File(file,"bilan_annuel_"+year+".xls");

            WorkbookSettings ews = new WorkbookSettings();
            ews.setLocale(new Locale("fr", "FR"));
            try {
                WritableWorkbook workbook = Workbook.createWorkbook(reportFile,ews);
                WritableSheet sheet = workbook.createSheet("rapport", 0);


                // Writing starts at sheet row 1, so row 0 stays empty and list index k lands on
                // row k+1.
                int row = 1;

                for (int k=0; k <label.size();k++) {
                    WritableSheet sheetWriter = (WritableSheet) sheet;
                    // jxl widths are in characters: 11 for the month column and 15 for each amount
                    // column.
                    sheetWriter.setColumnView(0,11);
                    sheetWriter.setColumnView(1,15);
                    sheetWriter.setColumnView(2,15);


                    // Amounts are written as text labels, not numeric cells, because the lists
                    // hold strings.
                    sheetWriter.addCell(new Label(0,row,label.get(k)));

                    sheetWriter.addCell(new Label(1,row,recettes.get(k)));
                    sheetWriter.addCell(new Label(2,row,depenses.get(k)));

                    row++;
                }
                workbook.write();
                workbook.close();

                File filelocation = new File(String.valueOf(reportFile));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match a FileProvider declared for the app, and the
                // read-permission flag lets the chosen viewer open the file.
                Uri path = FileProvider.getUriForFile(point_annuel_tabs.this.getBaseContext(),"app.norvilia.com.comptable.provider",filelocation);
                intent.setDataAndType(path, "application/vnd.ms-excel");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent pi = Intent.createChooser(intent, "Ouvrir le rapport");
                startActivity(pi);
            }
            catch (Exception ex)
            {
                Log.e("MainActivity", ex.getMessage(), ex);
                // Any failure while writing or opening the file clears success, which selects the
                // failure toast.
                success = false;
            }

            // The result is always an empty string, so only success decides which message
            // onPostExecute shows.
            return "";
        }


        @Override
        public void onPostExecute(Object objects){

            if (((String) objects).isEmpty() && success){
                Toast.makeText(getApplication(), "Rapport excel exporté avec succès ",Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getApplication(), "Exportation échouée! \n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres.",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case 1: {
                    // A grant needs no action here, because the export was already started when
                    // the permission was requested.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        Toast.makeText(getApplicationContext(), "Permission de sauvegarde refusée", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

            }
        }

        catch (Exception exc){
            exc.printStackTrace();
            Toast.makeText(this,"Erreur 002",Toast.LENGTH_SHORT).show();
        }
    }
}
