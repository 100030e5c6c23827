/*
 * Builds a yearly report of amounts per product for the year in the launching intent's "annee"
 * extra. It reads each getEncaissementByDate row of every day, merges rows that share a product
 * name, sums quantity and amount per product, and lists products by decreasing amount under a
 * header row. Data moves through three sets of parallel lists: raw rows (product, quantiti,
 * coutt), one entry per unique product (produit, quantit, cou, plus numeric cout and quantite),
 * and sorted display lists (produit_trie, quantit_trie, cou_trie). The totals appear above the
 * list, and ExportExcelTask writes the sorted lists to an .xls file.
 */
package app.norvilia.com.comptable.COMPTABILITE.annuel.ui.RECETTES_annuel;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.COMPTABILITE.annuel.point_annuel_tabs;
import app.norvilia.com.comptable.COMPTABILITE.mensuel.ui.RECCETTES.ReccettesFragment;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jxl.WorkbookSettings;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.Label;

import text.format.DateFormatter;

import app.database.ComptableDbHelper;

import jxl.Workbook;

public class RecettesFragment_annuel extends Fragment {

    public ComptableDbHelper database;
    /**
     * year is overwritten with the intent's "annee" extra, and month with the "date" extra when
     * that is present; both only serve to name the exported file.
     */
    public String date,year,month;
    public long total_recette;
    public long total_quantite;
    /**
     * Per unique product, in order of first appearance: numeric sums in cout and quantite, and the
     * same sums as strings in produit, quantit and cou, which the sort below empties.
     */
    public ArrayList<Double> quantite= new ArrayList<Double>();
    public ArrayList<Long> cout= new ArrayList<Long>();



    public ArrayList<String> produit = new ArrayList<String>();
    public ArrayList<String> quantit = new ArrayList<String>();
    public ArrayList<String> cou = new ArrayList<String>();
    public ArrayList<String> produit_unique = new ArrayList<String>();
    /**
     * Raw rows for the whole year, one index per row across these three lists.
     */
    public ArrayList<String> product = new ArrayList<String>();
    public ArrayList<String> quantiti = new ArrayList<String>();
    public ArrayList<String> coutt = new ArrayList<String>();
    /**
     * Sorted display and export rows, with the header at index 0.
     */
    public ArrayList<String> produit_trie = new ArrayList<String>();
    public ArrayList<String> quantit_trie = new ArrayList<String>();
    public ArrayList<String> cou_trie = new ArrayList<String>();
    public TextView totalText,quantityText,productTitleText;
    public ListView listView;
    public ProgressBar progressBar;
    public ImageView imprimer;
    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        Date dt = new Date();
        String businessType;

        DateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
        DateFormat yearFormat = new SimpleDateFormat("yyyy");
        String strdate = dateFormat.format(dt);
        String year_date=(String) requireActivity().getIntent().getStringExtra("annee");


        month=DateFormatter.format2("MM",dt);
        year=DateFormatter.format2("yyyy",dt);

        String currentMode = gerant_main.mode;
        date=(  (String) requireActivity().getIntent().getStringExtra("date"));

        year=(String) requireActivity().getIntent().getStringExtra("annee");

        // When the monthly screen passed a month name, that name replaces the numeric month in the
        // file name.
        if(date!=null){
            month=date;
            Date monthdate = null;
            try {
                monthdate = new SimpleDateFormat("MMMM",Locale.FRENCH).parse(date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(monthdate);
                cal.get(Calendar.MONTH);
                cal.get(Calendar.MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        productTitleText = root.findViewById(R.id.total_article_title);
        totalText =root.findViewById(R.id.frame_recette);
        quantityText =root.findViewById(R.id.frame_quantite);
        progressBar=root.findViewById(R.id.progress);
        imprimer=root.findViewById(R.id.imprim_recette);
        view=root;
        listView = root.findViewById(R.id.pointmensuel);

       // The export runs as a background task that reads the sorted lists built further down in
       // this method.
       imprimer.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               new ExportExcelTask().execute();
               Toast.makeText(requireContext(), "exportation en cours, veuillez patienter...", Toast.LENGTH_LONG).show();
           }
       });

        businessType=gerant_main.businessType;

        // Only the title above the article total depends on the business type; every type is
        // totalled the same way.
        if(businessType.equals("Transport")){
            productTitleText.setText("Prestations");
        }else if(businessType.equals("Elevage (Production animal)")||businessType.equals("Culture (Production végétal)")) {

            productTitleText.setText("Ventes");
        }


        database = ComptableDbHelper.getInstance(requireActivity());
        database.openReadableDatabase();

        int start_date = 1;

        produit.clear();
        quantit.clear();
        cou.clear();
        product.clear(); quantiti.clear(); coutt.clear(); produit_unique.clear(); cout.clear(); quantite.clear();
        total_recette=0;
        total_quantite=0;
        // Keys use year_date, the intent's "annee" value, zero-padded as "dd-MM-" plus the year,
        // e.g. day 5 of month 11 gives "05-11-"; all 31 days are queried for each month.
        for(int i = 1; i <=12; i++){


            // every possible day of the month, as a "dd-MM-yyyy" key
            for(int j = start_date; j <= 31; j++) {
                String date;

                if (j<10) {

                    if (i < 10) {
                        date = "0" + j + "-0" + i + "-" + year_date;
                    } else {
                        date = "0" + j + "-" + i + "-" + year_date;
                    }

                }else {

                    if (i < 10) {
                        date = j + "-0" + i + "-" + year_date;
                    } else {
                        date = j + "-" + i + "-" + year_date;
                    }

                }

                ArrayList<Map<String, String>> daily_encaissement = (ArrayList) database.getEncaissementByDate(date);
                ArrayList<Map<String, String>> daily_decaissement = (ArrayList) database.getDecaissementByDate(date);

                // Rows dated "vide" are skipped; an exception while reading a day stops only that
                // day's remaining rows.
                try {
                    for (int h = 0; h<=daily_encaissement.size()-1; h++) {
                        Map<String, String> datum_encaissement = daily_encaissement.get(h);
                        if(!datum_encaissement.get("date").equals("vide")) {
                            product.add(datum_encaissement.get("produit"));
                            quantiti.add(datum_encaissement.get("quantite"));
                            coutt.add(datum_encaissement.get("cout"));
                        }
                    }

                }catch (Exception e){}

            }

        }



        for (int i=0;i<=product.size()-1;i++){
            // isExist stays true when no earlier unique name matches, so each name is kept once,
            // in order of first appearance; names are compared exactly, so any difference in case
            // or spacing makes a separate product.
            Boolean isExist=true;
            for(int j=0;j<=produit_unique.size()-1;j++){
                if(product.get(i).equals(produit_unique.get(j))){
                 isExist=false;
                }
            }
            if(isExist){
                produit_unique.add(product.get(i)) ;
            }
        }


        // Sums every raw row for one unique name. Example: costs "1000" and "2500" with quantities
        // "2" and "1.5" give total 3500 and quantity 3.5, stored as "3500" and "3.5"; each cost is
        // truncated to whole units before it is added.
        for(int i=0;i<=produit_unique.size()-1;i++){
            double article_quantity=0;
            long total=0;
            for(int j=0;j<=product.size()-1;j++){

                if(product.get(j).equals(produit_unique.get(i))){
                    total=total+new Double(coutt.get(j)).longValue();
                    article_quantity = new Double(quantiti.get(j)) + article_quantity;
                }
            }

            produit.add(produit_unique.get(i));
            quantit.add(article_quantity+"");
            cou.add(total+"");
            total_recette=total_recette+total;

            // The quantity total is cast to long after each product, dropping fractions as it
            // goes: products with 3.5 and 2.5 give 3, then 5, not 6.
            total_quantite=(long)(total_quantite+article_quantity);
            cout.add(total);
            quantite.add(article_quantity);
        }

        quantit_trie.clear();
        cou_trie.clear();
        produit_trie.clear();
       produit_trie.add(getString(R.string.produit));
       quantit_trie.add(getString(R.string.quantit));
       cou_trie.add(getString(R.string.recette));

        // products ordered by decreasing revenue
        for(int i=0;i<=cout.size()-1;i++) {

            // Selection by repeated maximum: each pass takes the largest amount left in cou,
            // copies that product's three strings to the sorted lists and removes them, and
            // cout.size() does not shrink, so there is one pass per product. Amounts 500, 2000 and
            // 800 come out as 2000, 800, 500. The strict > keeps the first of equal amounts, and
            // when every remaining amount is 0 or less, position 0 is taken.
            long maxvalue=0;
            int maxvalueposition=0;
            for (int j = 0; j <= cou.size()-1; j++) {
                if(new Double(cou.get(j)).longValue()>maxvalue){
                    maxvalue=new Double(cou.get(j)).longValue();
                    maxvalueposition=j;
                }

            }

            produit_trie.add(produit.get(maxvalueposition));
            quantit_trie.add(quantit.get(maxvalueposition));
            cou_trie.add(cou.get(maxvalueposition));
            produit.remove(maxvalueposition);
            quantit.remove(maxvalueposition);
            cou.remove(maxvalueposition);

        }

        // revenue shown with the symbol of the chosen currency
        String devise = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA");
        long revenue = total_recette; // its own total: annualRevenue is only set after this tab is made
        // Known currency settings get their symbol or code before or after the number; any other
        // value is appended as stored.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String revenueLabel;
        if (devise.equals("FCFA")) {
            revenueLabel = formatter.format(revenue) + " " + devise;
        } else if (devise.equals("FRANC GUINEEN")) {
            revenueLabel = formatter.format(revenue) + " GNF";
        } else if (devise.equals("NAIRA")) {
            revenueLabel = "\u20a6 " + formatter.format(revenue);
        } else if (devise.equals("CEDIS")) {
            revenueLabel = "GH\u20b5 " + formatter.format(revenue);
        } else if (devise.equals("SHILLING KENYA")) {
            revenueLabel = "KSh " + formatter.format(revenue);
        } else if (devise.equals("FRANC RWANDAIS")) {
            revenueLabel = formatter.format(revenue) + " RWF";
        } else if (devise.equals("DOLLAR")) {
            revenueLabel = "$ " + formatter.format(revenue);
        } else {
            revenueLabel = formatter.format(revenue) + " " + devise;
        }
        totalText.setText(revenueLabel+" ");
        // The quantity shown is the truncated long total, not the decimal sums stored per product.
        quantityText.setText(total_quantite+" ");

       // ReportAdapter from the monthly revenue screen displays the three sorted lists, header
       // first.
       ReccettesFragment.ReportAdapter adapter = new ReccettesFragment.ReportAdapter(produit_trie, quantit_trie, cou_trie);
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);
        database.database.close();

        return root;
    }

    /**
     * Writes the sorted report to an .xls workbook in the app's external Documents folder, then
     * opens a chooser to view it; success turns false when any step inside the try throws, and
     * onPostExecute then shows the failure message.
     */
    public class ExportExcelTask extends AsyncTask<String, Void, String> {
        public boolean success = true;
        public File excelfile;
        public String sdcard = "";

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... args) {
            ContextWrapper contextwrapper = new ContextWrapper(requireContext());
            File directory = contextwrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            sdcard = directory.toString();
            File folderpath = new File(sdcard);
            if (!folderpath.exists()) {
                folderpath.mkdirs();
            }
            // The name joins month and year from onCreateView, e.g. month "mars" gives
            // "Point_des_recettes mars_" followed by the year and ".xls", so exporting the same
            // month and year again reuses that name.
            excelfile = new File(folderpath, "Point_des_recettes " + month + "_" + year + ".xls");
            WorkbookSettings wbSettings = new WorkbookSettings();
            wbSettings.setLocale(new Locale("fr", "FR"));
            try {
                WritableWorkbook writableWorkbook = Workbook.createWorkbook(excelfile, wbSettings);
                WritableSheet excelsheet = writableWorkbook.createSheet("Rapport recette", 0);
                int i = 0;

                // Writing at row i + 1 puts the header on sheet row 1 and leaves row 0 empty;
                // columns 0 to 2 hold product, quantity and amount as text labels, and the column
                // widths are set again on every pass.
                for (int j = i; j < produit_trie.size(); j++) {
                    excelsheet.setColumnView(0, 20);
                    excelsheet.setColumnView(1, 15);
                    excelsheet.setColumnView(2, 15);
                    Label name = new Label(0, i + 1, produit_trie.get(j));
                    Label quantity = new Label(1, i + 1, quantit_trie.get(j));
                    Label price = new Label(2, i + 1, cou_trie.get(j));
                    excelsheet.addCell(name);
                    excelsheet.addCell(quantity);
                    excelsheet.addCell(price);
                    i++;

                }
                writableWorkbook.write();
                writableWorkbook.close();
                File file = new File("" + excelfile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile succeeds only when this authority matches a FileProvider declared
                // by the app; the read flag lets the chosen spreadsheet app open the file.
                Uri ph_uri = FileProvider.getUriForFile(requireContext(), "app.norvilia.com.comptable.provider", file);
                intent.setDataAndType(ph_uri, "application/vnd.ms-excel");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Ouvrir le rapport");
                startActivity(chooser);

            } catch (Exception e) {
                Log.e("MainActivity", e.getMessage(), e);
                success = false;
            }
            // The result is always empty, so onPostExecute decides only from success.
            return "";
        }
        @Override
        public void onPostExecute(String r) {
            if (r.isEmpty() && success) {
                Toast.makeText(requireContext(), "Rapport excel exporté avec succès ", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(requireContext(), "Exportation échouée! \n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
