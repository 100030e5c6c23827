/*
 * Shows one day's accounts in two tabs, receipts and expenses, for the day passed in the "date"
 * extra. The export menu item reads that day's encaissements and fills the static lists and the
 * two totals, then asks for storage permission and starts ExportReportTask. The task builds an
 * .xls sheet in the background only from those lists and totals, so they must be filled before
 * execute is called. It then opens the file through FileProvider in an app chooser, and
 * onPostExecute reports the outcome with a toast.
 */
package app.norvilia.com.comptable.COMPTABILITE.journalier;

import jxl.Workbook;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;

import jxl.WorkbookSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jxl.write.Label;
import jxl.write.WritableWorkbook;

import androidx.fragment.app.FragmentPagerAdapter;

import jxl.write.WritableSheet;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import revenue.RevenueFragment;

public class point_journalier extends AppCompatActivity {


    public SectionsPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public String selectedDay;
    public ComptableDbHelper database;
    /**
     * Parallel lists: index i in each describes the same sale. They are static, so every instance
     * shares them, and each export clears and refills them.
     */
    public static ArrayList<String> quantities = new ArrayList<>();
    public static ArrayList<String> products = new ArrayList<>();
    public static ArrayList<String> costs = new ArrayList<>();
    public static ArrayList<String> times = new ArrayList<>();
    /**
     * totalSales adds each sale's cost. netProfit adds cost minus purchase cost only for sales
     * with no matching creance. Each amount is cut to a whole number before it is added.
     */
    public long totalSales;
    public long netProfit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_journalier);
        Intent intent= getIntent();
        // This same string names the day in the title, in the database queries and in the report
        // file name.
        selectedDay= intent.getStringExtra("date");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);


        String title=gerant_main.mode;

        getSupportActionBar().setTitle(selectedDay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_point_journalier, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if (id == R.id.export) {

            database = ComptableDbHelper.getInstance(this);
            database.openReadableDatabase();
            // Entries whose "date" is "vide" are treated as placeholders and skipped below.
            ArrayList<Map> elist = database.getEncaissementByDate(selectedDay);

            try {

            // Clearing first stops a second export from appending to the rows of an earlier one.
            products.clear();
            quantities.clear();
            costs.clear();
            times.clear();
                 totalSales=0;
                 netProfit=0;
                for(int i = 0; i<=elist.size()-1; i++){

                    Map<String, String> map=elist.get(i);
                    if(!map.get("date").equals("vide")){
                        products.add(map.get("produit"));
                        quantities.add(map.get("quantite"));
                        costs.add(map.get("cout"));
                        times.add(map.get("time"));

                        // Looks up a creance recorded at the same time as the sale. A "vide" date
                        // means no credit, so the sale also counts toward profit.
                        Map<String,String > mapcredit= (HashMap) database.getCreanceByTime(map.get("time"));
                        try {
                            if(mapcredit.get("date").equals("vide")){
                                // With cout "1500.75" and coutachat "1000", totalSales grows by
                                // 1500 and netProfit by 500. A credit sale grows only totalSales.
                                totalSales=totalSales+(new Double(map.get("cout")).longValue());
                                netProfit=netProfit+ ((long) (Double.parseDouble(map.get("cout"))-Double.parseDouble(map.get("coutachat"))));
                            }else {
                                totalSales=totalSales+(new Double(map.get("cout")).longValue());
                            }
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                    }

                }

                try{
                    // Asks for WRITE_EXTERNAL_STORAGE only when it is not granted and no rationale
                    // is due. Request code 1 is matched in onRequestPermissionsResult.
                    if (!(ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(this, "vérification impossible", Toast.LENGTH_SHORT).show();
                }


                // The task starts at once, without waiting for the permission answer. It writes to
                // the app's own external Documents folder.
                ExportReportTask exportReportTask= new ExportReportTask();
                exportReportTask.execute();
            }catch(Exception e){

            }


            // Closing here is possible because the task reads only the static lists and the
            // totals, not the database.
            database.database.close();

        }

        // Control always falls through to super, even after finish or an export.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 comes from the export request. A grant needs no action, and a refusal only shows
        // a toast.
        if (requestCode == 1) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "Permission de sauvegarde refusée", Toast.LENGTH_SHORT).show();
                }
                return;
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "Erreur 002", Toast.LENGTH_SHORT).show();
            }



        }
    }

    /**
     * Supplies two pages. Position 0 is RevenueFragment and any other position gives
     * DayExpensesFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new RevenueFragment();
            }
            return new DayExpensesFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles match the page order in getItem. Positions other than 0 and 1 get no title.
            switch (position) {
                case 0:
                    return getString(R.string.recette);

                case 1:
                    return getString(R.string.depenses);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }


    }

    /** Onglet « Dépenses » : les décaissements du jour (même extra "date" que RevenueFragment). */
    public static class DayExpensesFragment extends ListFragment {

        /**
         * Builds one line per décaissement as "motifs : cost devise". The cost is grouped by
         * thousands with no decimals, so 1234567.4 shows as 1,234,567 under an English locale.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setEmptyText("Aucune dépense ce jour");
            String day = requireActivity().getIntent().getStringExtra("date");
            // The currency suffix is read from the default shared preferences under "devise", with
            // "FCFA" when it is unset.
            String devise = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("devise", "FCFA");
            ComptableDbHelper db = ComptableDbHelper.getInstance(requireContext());
            db.openReadableDatabase();
            ArrayList<String> lines = new ArrayList<>();
            for (Map expense : db.getDecaissementByDate(day)) {
                // Placeholder rows are dropped. If none remain, the empty text set above is shown.
                if (!"vide".equals(expense.get("date"))) {
                    lines.add(expense.get("motifs") + " : "
                            + new DecimalFormat("#,###,###").format(Double.parseDouble((String) expense.get("cout"))) + " " + devise);
                }
            }
            setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
        }
    }

    /**
     * Writes the report from the shared lists and totals on a background thread, then opens it.
     */
    public class ExportReportTask extends AsyncTask<String, Void, Object> {
        public File reportFile;
        /**
         * doInBackground sets success to false on any exception. onPostExecute treats the export
         * as successful only if success is still true and the returned string is empty.
         */
        public boolean success = true;
        public String directoryPath = "";

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(String... args) {

            String response = "";

            ContextWrapper wrapper = new ContextWrapper(getBaseContext());
            File file = wrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            directoryPath = file.toString();
            File dir = new File(directoryPath);
            // Creates the Documents folder and any missing parents before the workbook file is
            // created in it.
            if (!dir.exists())
                dir.mkdirs();



            // The name depends only on the day, so exporting the same day again writes to the same
            // file.
            reportFile= new File (dir,  "bilan_" +selectedDay+  ".xls" );
            WorkbookSettings wbSettings = new WorkbookSettings();
            // French locale for the jxl workbook settings.
            wbSettings.setLocale(new Locale("fr", "FR"));
            try {
                WritableWorkbook wb;
                wb = Workbook.createWorkbook(reportFile, wbSettings);

                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = (WritableSheet) wb.createSheet("rapport", 0);

                // Row 0 holds the headers for columns 0 to 2: quantity, product and cost.
                Label label=new Label(0,0, "QUANTITE");
                sheet.addCell(label);

                label = new Label(1, 0, "PRODUITS");
                sheet.addCell(label);

                label = new Label(2, 0, "COUT");
                sheet.addCell(label);

                int lgn=1;
                // Sale rows start at row 1. Column widths are set on each pass with the same
                // values.
                for(int i=0; i<=products.size()-1; i++){
                    sheet.setColumnView(0, 11);
                    sheet.setColumnView(1, 25);
                    sheet.setColumnView(2, 15);
                    label = new Label(0, lgn, quantities.get(i));
                    sheet.addCell(label);
                    label = new Label(1, lgn, products.get(i));
                    sheet.addCell(label);
                    label = new Label(2, lgn, costs.get(i));
                    sheet.addCell(label);
                    lgn++;
                }

                // totals start three rows below the row after the last product
                label= new Label(1,lgn+3, "TOTAL DES VENTES");
                sheet.addCell(label);
                label= new Label(2,lgn+3, totalSales+"");
                sheet.addCell(label);

                // Three products fill rows 1 to 3 and leave lgn at 4, so TOTAL DES VENTES lands on
                // row 7 and BENEFICE NET on row 8.
                label= new Label(1,lgn+4, "BENEFICE NET");
                sheet.addCell(label);
                label= new Label(2,lgn+4, netProfit+"");
                sheet.addCell(label);

                // Cells are only saved to the file by write, and close releases the workbook
                // afterwards.
                wb.write();
                wb.close();

                File file2 = new File(String.valueOf(reportFile));
                Intent expenseIntent= new Intent(Intent.ACTION_VIEW);
                // The authority string must match the FileProvider declared for the app. The
                // content URI together with FLAG_GRANT_READ_URI_PERMISSION lets the chosen app
                // read the file.
                Uri photoURI = FileProvider.getUriForFile(point_journalier.this.getBaseContext(),
                        "app.norvilia.com.comptable.provider",
                        file2);
                expenseIntent.setDataAndType(photoURI, "application/vnd.ms-excel");
                expenseIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent shareIntent = Intent.createChooser(expenseIntent, "Ouvrir le rapport");
                startActivity(shareIntent);
            } catch (Exception ex) {
                // Any exception while writing the workbook or launching the chooser sets the flag
                // and returns a non-empty response.
                success = false;
                response = "  ";
                ex.printStackTrace();
            }


            return response;
        }
        @Override
        public void onPostExecute(Object result) {



            // Any other outcome shows the message asking for storage access.
            if ( ((String) result).isEmpty()&& success){

                Toast.makeText(getApplication(), "Rapport excel exporté avec succès " , Toast.LENGTH_LONG).show();

            }else{

                Toast.makeText(getApplication(), "Exportation échouée! \n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres.", Toast.LENGTH_LONG).show();
            }

        }
    }




}
