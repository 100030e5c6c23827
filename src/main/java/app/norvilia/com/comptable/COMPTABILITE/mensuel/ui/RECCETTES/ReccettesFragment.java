/*
 * Builds a revenue report from recorded receipts. It reads rows either for each day of one month
 * or for a custom date range given by the launching Intent, groups them by product, and sums
 * quantity and revenue. It then orders products by revenue, highest first, into three column lists
 * with a header row and shows them in a list with overall totals. ExportTask later writes those
 * same column lists to an .xls file and offers to open it, so an export only has data after
 * onCreateView has filled the columns.
 */
package app.norvilia.com.comptable.COMPTABILITE.mensuel.ui.RECCETTES;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import jxl.Workbook;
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
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import androidx.lifecycle.ViewModelProviders;

import viewmodel.ReccettesViewModel;

public class ReccettesFragment extends Fragment {
    /**
     * Starts as the two-digit current month but is replaced by the raw month text from the Intent
     * when one is given; it is used in the export file name.
     */
    public String month;
    public String currentYear;
    public String yearExtra;
    public String monthExtra;

    /**
     * Sum of all product quantities, truncated to a whole number after each addition.
     */
    public long totalQuantity;
    public long totalRevenue;
    public ImageView printImage;

    public ArrayList<Double> quantities = new ArrayList<>();
    public ArrayList<Long> revenues = new ArrayList<>();

    /**
     * Per-product values in first-seen order; the sorting loop empties these three lists as it
     * moves entries into the column lists.
     */
    public ArrayList<String> productNames = new ArrayList<>();
    public ArrayList<String> quantityTexts = new ArrayList<>();
    public ArrayList<String> revenueTexts = new ArrayList<>();

    public ProgressBar progressBar;
    public ListView listView;

    public View rootView;
    public ArrayList<String> uniqueProducts = new ArrayList<>();
    /**
     * Raw receipt rows as three parallel lists, one entry per row read, before any grouping.
     */
    public ArrayList<String> productList = new ArrayList<>();
    public ArrayList<String> quantityList = new ArrayList<>();
    public ArrayList<String> costList = new ArrayList<>();
    /**
     * Value 1 selects the custom start/end date range; any other value selects the monthly scan.
     */
    public int personalised;
    public String startDate;
    public String endDate;
    /**
     * Sorted report columns with the header label at index 0; the adapter and ExportTask both read
     * them.
     */
    public ArrayList<String> productColumn = new ArrayList<>();
    public ArrayList<String> quantityColumn = new ArrayList<>();
    public ArrayList<String> revenueColumn = new ArrayList<>();
    public TextView titleView;
    public TextView recetteView;
    public TextView quantiteView;
    public ComptableDbHelper database;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        ReccettesViewModel homeViewModel = ViewModelProviders.of(this).get(ReccettesViewModel.class);
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Date currentDate = new Date();
        // The "MM-yyyy" form matches the end of the "dd-MM-yyyy" date keys built in the monthly
        // loop.
        String currentMonth = new SimpleDateFormat("MM-yyyy").format(currentDate);
        month = new SimpleDateFormat("MM").format(currentDate);
        currentYear = new SimpleDateFormat("yyyy").format(currentDate);
        String mode = gerant_main.mode;
        monthExtra = requireActivity().getIntent().getStringExtra("date");
        yearExtra = requireActivity().getIntent().getStringExtra("annee");
        if (monthExtra != null) {
            month = monthExtra;
            try {
                // The extra is read as a full French month name, e.g. "mars" gives Calendar.MONTH
                // 2, so currentMonth becomes "03-" followed by yearExtra.
                Date date = new SimpleDateFormat("MMMM", Locale.FRENCH).parse(monthExtra);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                if (cal.get(Calendar.MONTH) + 1 < 10) {
                    currentMonth = "0" + (cal.get(Calendar.MONTH) + 1) + '-' + yearExtra;
                } else currentMonth = "" + (cal.get(Calendar.MONTH) + 1) + '-' + yearExtra;
            } catch (ParseException e) {
                // If the name does not parse, currentMonth keeps the current month while month
                // still holds the extra's text.
                e.printStackTrace();
            }
        }
        titleView = rootView.findViewById(R.id.total_article_title);
        recetteView = rootView.findViewById(R.id.frame_recette);
        printImage = rootView.findViewById(R.id.imprim_recette);
        quantiteView = rootView.findViewById(R.id.frame_quantite);
        progressBar = rootView.findViewById(R.id.progress);
        listView = rootView.findViewById(R.id.pointmensuel);
        printImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExportTask().execute();
                Toast.makeText(requireContext(), "exportation en cours, veuillez patienter...", Toast.LENGTH_LONG).show();
            }
        });
        // Only these three business types change the title; any other keeps the layout's text.
        if (gerant_main.businessType.equals("Transport")) {
            titleView.setText("Prestations");
        } else if (gerant_main.businessType.equals("Elevage (Production animal)") || gerant_main.businessType.equals("Culture (Production végétal)")) {
            titleView.setText("Ventes");
        }
        database = ComptableDbHelper.getInstance(requireActivity());
        database.openReadableDatabase();
        // Fields outlive the view, so the lists and totals are reset each time the view is rebuilt
        // to avoid counting rows twice.
        productNames.clear();
        quantityTexts.clear();
        revenueTexts.clear();
        productList.clear(); quantityList.clear(); costList.clear(); uniqueProducts.clear(); revenues.clear(); quantities.clear();

        totalRevenue = 0;
        totalQuantity = 0;
        personalised = requireActivity().getIntent().getIntExtra("personalise", 0);
        startDate = requireActivity().getIntent().getStringExtra("personalise_debut");
        endDate = requireActivity().getIntent().getStringExtra("personalise_fin");
        if (personalised == 1) {
            try {
                Date startingDate = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).parse(startDate);
                Date endDate1 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).parse(endDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startingDate);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(endDate1);
                long t1 = startingDate.getTime();
                long t2 = endDate1.getTime();
                // Whole-day counts come from dividing epoch milliseconds by the milliseconds in a
                // day, and adding 1 makes the range inclusive: start 01-05 and end 03-05 of the
                // same year give 3 days. An end date before the start gives zero or less, and
                // nothing is read.
                long diffDays = t2 / (24 * 60 * 60 * 1000) - t1 / (24 * 60 * 60 * 1000);
                diffDays = diffDays + 1;

                if (diffDays > 0) {
                    for (int i = 0; i < diffDays; i++) {
                        // The first pass uses the start date itself; later passes step one day
                        // forward.
                        if (i != 0) calendar.add(Calendar.DATE, 1);
                        String myDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date(calendar.getTimeInMillis()));
                        // Rows whose date is "vide" are skipped, and any exception while reading a
                        // day's rows is ignored so the remaining days are still read.
                        ArrayList<Map> dataList = database.getEncaissementByDate(myDate);
                        try {
                            for (int j = 0; j <= dataList.size() - 1; j++) {
                                Map dataMap = dataList.get(j);
                                if (!((String) dataMap.get("date")).equals("vide")) {
                                    productList.add((String) dataMap.get("produit"));
                                    quantityList.add((String) dataMap.get("quantite"));
                                    costList.add((String) dataMap.get("cout"));
                                }
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }

            } catch (Exception e) {
                // A start or end date that does not parse leaves the row lists empty, so the
                // report shows only the header.
                e.printStackTrace();
            }
        } else {

            // Days 01 to 31 are queried for every month, including days the month does not have.
            for (int i = 1; i <= 31; i++) {
                StringBuilder day = new StringBuilder();
                if (i < 10) day.append("0");
                String myDate = day.append(i).append("-").append(currentMonth).toString();
                ArrayList<Map> dataList = database.getEncaissementByDate(myDate);
                try {
                    for (int j = 0; j <= dataList.size() - 1; j++) {
                        Map dataMap = dataList.get(j);
                        if (!((String) dataMap.get("date")).equals("vide")) {
                            productList.add((String) dataMap.get("produit"));
                            quantityList.add((String) dataMap.get("quantite"));
                            costList.add((String) dataMap.get("cout"));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Keeps the first occurrence of each product name, in the order the rows were read.
        for (int i = 0; i <= productList.size() - 1; i++) {
            Boolean isUnique = true;
            for (int j = 0; j <= uniqueProducts.size() - 1; j++) {
                if (productList.get(i).equals(uniqueProducts.get(j))) {
                    isUnique = false;
                }
            }
            if (isUnique) uniqueProducts.add(productList.get(i));
        }
        for (int i = 0; i <= uniqueProducts.size() - 1; i++) {
            long cost = 0;
            double quantity = 0;
            for (int j = 0; j <= productList.size() - 1; j++) {
                if (productList.get(j).equals(uniqueProducts.get(i))) {
                    // Each row's cost is truncated before it is added, e.g. "1500.7" and "200"
                    // give 1700, while quantities keep their fractions.
                    cost = new Double(costList.get(j)).longValue() + cost;
                    quantity = new Double(quantityList.get(j)) + quantity;
                }
            }
            productNames.add(uniqueProducts.get(i));
            quantityTexts.add("" + quantity);
            revenueTexts.add("" + cost);
            totalRevenue = totalRevenue + cost;
            // The running total is cast after each addition: 0 + 1.5 gives 1, then 1 + 1.5 gives
            // 2.
            totalQuantity = (long) (totalQuantity + quantity);
            revenues.add(cost);
            quantities.add(quantity);
        }
        productColumn.clear();
        quantityColumn.clear();
        revenueColumn.clear();
        // Header labels go in first so they stay at index 0 of each column.
        productColumn.add(getString(R.string.produit));
        quantityColumn.add(getString(R.string.quantit));
        revenueColumn.add(getString(R.string.recette));
        // Selection sort by revenue: each pass finds the largest remaining revenue, appends that
        // product's three values to the columns and removes them from the source lists. Because
        // the comparison is strict and starts at 0, ties keep the earlier entry. When every
        // remaining revenue is 0, index 0 is taken. For example, revenues 200, 500, 200 come out
        // as 500, then the first 200, then the second.
        for (int i = 0; i <= revenues.size() - 1; i++) {
            long cost = 0;
            int index = 0;
            for (int j = 0; j <= revenueTexts.size() - 1; j++) {
                if (new Double(revenueTexts.get(j)).longValue() > cost) {
                    cost = new Double(revenueTexts.get(j)).longValue();
                    index = j;
                }
            }
            productColumn.add(productNames.get(index));
            quantityColumn.add(quantityTexts.get(index));
            revenueColumn.add(revenueTexts.get(index));
            productNames.remove(index);
            quantityTexts.remove(index);
            revenueTexts.remove(index);
        }
        // total revenue shown with the currency chosen in the preferences
        String devise = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA");
        String revenueText;
        // Known currency names are shown with their symbol or code before or after the amount; any
        // other value is appended as stored. The pattern groups digits by thousands using the
        // default locale's separator.
        if (devise.equals("FCFA")) {
            revenueText = new DecimalFormat("#,###,###").format(totalRevenue) + " " + devise;
        } else if (devise.equals("FRANC GUINEEN")) {
            revenueText = new DecimalFormat("#,###,###").format(totalRevenue) + " GNF";
        } else if (devise.equals("NAIRA")) {
            revenueText = "₦ " + new DecimalFormat("#,###,###").format(totalRevenue);
        } else if (devise.equals("CEDIS")) {
            revenueText = "GH₵ " + new DecimalFormat("#,###,###").format(totalRevenue);
        } else if (devise.equals("SHILLING KENYA")) {
            revenueText = "KSh " + new DecimalFormat("#,###,###").format(totalRevenue);
        } else if (devise.equals("FRANC RWANDAIS")) {
            revenueText = new DecimalFormat("#,###,###").format(totalRevenue) + " RWF";
        } else if (devise.equals("DOLLAR")) {
            revenueText = "$ " + new DecimalFormat("#,###,###").format(totalRevenue);
        } else {
            revenueText = new DecimalFormat("#,###,###").format(totalRevenue) + " " + devise;
        }
        recetteView.setText("" + revenueText + " ");
        quantiteView.setText("" + totalQuantity + " ");
        ReportAdapter adapter = new ReportAdapter(productColumn, quantityColumn, revenueColumn);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        // Closes the connection opened above through the helper's database field, after every
        // query has finished.
        database.database.close();
        return rootView;
    }

    /**
     * The three lists must have the same length; the row count comes from the first list only.
     */
    public static class ReportAdapter extends BaseAdapter {
        public final ArrayList<String> firstColumn;
        public final ArrayList<String> secondColumn;
        public final ArrayList<String> thirdColumn;

        public ReportAdapter(ArrayList<String> firstColumn, ArrayList<String> secondColumn, ArrayList<String> thirdColumn) {
            this.firstColumn = firstColumn;
            this.secondColumn = secondColumn;
            this.thirdColumn = thirdColumn;
        }


        @Override
        public int getCount() {
            return firstColumn.size();
        }

        @Override
        public Object getItem(int position) {

            return firstColumn.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates a new one only
            // otherwise.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_triple_custm2, parent, false);
            }
            String o1 = firstColumn.get(position);
            String o2 = secondColumn.get(position);
            String o3 = thirdColumn.get(position);

            // The first column fills the view with id "nombre", the second "produit" and the third
            // "cout".
            TextView num = row.findViewById(R.id.nombre);
            num.setText(o1);
            TextView libell = row.findViewById(R.id.produit);
            libell.setText(o2);
            TextView spend = row.findViewById(R.id.cout);
            spend.setText(o3);

            return row;
        }
    }

    /**
     * Runs off the main thread, reads the fragment's column lists and the month and year fields,
     * and reports the outcome in onPostExecute through the success flag.
     */
    public class ExportTask extends AsyncTask<String, String, String> {
        public String path = "";
        public File reportFile;
        public boolean success;

        public ExportTask(){
            success = true;
        }
        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... strings) {
            // Files go in the app's own external documents folder, which is created when it is
            // missing.
            String root = new ContextWrapper(requireContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
            path = root;
            File myDir = new File(root);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // The name uses month, which is either two digits or the month text from the Intent,
            // and yearExtra when present, otherwise the current year.
            reportFile = new File(myDir, "Point_des_recettes " + month + "_" + (yearExtra != null ? yearExtra : currentYear) + ".xls");


            // workbook settings
            WorkbookSettings ws = new WorkbookSettings();
            ws.setLocale(new Locale("fr", "FR"));

            //create workbook
            try {
                WritableWorkbook workbook = Workbook.createWorkbook(reportFile, ws);

                //create sheet
                WritableSheet sheet = workbook.createSheet("Rapport recette", 0);

                // one row per entry, header row first
                int rowCount = 1;
                for (int i = 0;i<productColumn.size();i++) {
                        WritableSheet sheetImpl = (WritableSheet) sheet;
                        // The column widths are set again on every pass, always with the same
                        // values.
                        sheetImpl.setColumnView(0, 20);
                        sheetImpl.setColumnView(1, 15);
                        sheetImpl.setColumnView(2, 15);
                        Label produit = new Label(0, rowCount, productColumn.get(i));
                        sheetImpl.addCell(produit);
                        Label quantite = new Label(1, rowCount, quantityColumn.get(i));
                        sheetImpl.addCell(quantite);
                        Label cout = new Label(2, rowCount, revenueColumn.get(i));
                        sheetImpl.addCell(cout);
                        rowCount++;
                }

                //save excel file
                workbook.write();
                workbook.close();

                //open file
                File f = new File(String.valueOf(reportFile));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match a FileProvider declared by the app; the
                // read-permission flag lets the chosen viewer open the content URI.
                Uri apkURI = FileProvider.getUriForFile(requireContext(), "app.norvilia.com.comptable.provider", f);
                intent.setDataAndType(apkURI, "application/vnd.ms-excel");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent intent1 = Intent.createChooser(intent, "Ouvrir le rapport");
                startActivity(intent1);
            } catch (Exception e) {
                Log.e("MainActivity", e.getMessage(), e);
                // success starts true and the catch runs at most once per task, so a failure sets
                // it to false.
                success = !success;
            }
            return "";
        }

        @Override
        public void onPostExecute(String completed) {
            // doInBackground always returns an empty string, so the message chosen here depends
            // only on success.
            if (completed.isEmpty() && success) {
                Toast.makeText(requireContext(), "Rapport excel exporté avec succès ", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(requireContext(), "Exportation échouée! \n Veuillez autoriser l'accès à votre memoire de stockage dans les paramètres.", Toast.LENGTH_LONG).show();
        }
    }
}
