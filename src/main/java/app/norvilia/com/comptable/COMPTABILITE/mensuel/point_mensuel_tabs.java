package app.norvilia.com.comptable.COMPTABILITE.mensuel;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.performance.toprentable;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.database.ComptableDbHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Shows the daily receipts and expenses of a month, or of a custom date range, and can export them
 * as one sheet.
 */
public class point_mensuel_tabs extends AppCompatActivity {

    public String month, monthYear,monthName ,annee,year;
    public ComptableDbHelper db;
    public double marge;
    public long totalrsc;
    public long totaldch;
    public long totaldepch;
    /**
     * label, r and d are parallel columns. Index i is one row, so all three must grow together or
     * the export's get(i) calls go out of step.
     */
    public ArrayList<String> label = new ArrayList<>();
    public ArrayList<String> r = new ArrayList<>();
    public ArrayList<String> d = new ArrayList<>();
    public int personalise = 0;
    public String datedebut, datefin;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            finish();

        }else if (id == R.id.export) {
            try {
                //verification dynamique de la permission d'écriture
                if (ContextCompat.checkSelfPermission(point_mensuel_tabs.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(point_mensuel_tabs.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Request code 1 is the one handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(point_mensuel_tabs.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},

                            1);

                }
            } catch (Exception E) {
                E.printStackTrace();
                Toast.makeText(point_mensuel_tabs.this, "vérification" +
                        " impossible", Toast.LENGTH_SHORT).show();
            }

        // The export starts right away, without waiting for the permission answer. It writes under
        // the app's own external files directory.
        new ExportExcelTask().execute();}else
        if (id == R.id.camion_rent) {
            Intent att = new Intent(point_mensuel_tabs.this, toprentable.class);
            // Both menu entries open toprentable and differ only by the best_client value; month
            // carries monthYear as MM-yyyy.
            att.putExtra("best_client", 5);
            att.putExtra("month",monthYear);
            startActivity(att);
        }else
        if (id == R.id.client_plus_rentable) {
            Intent att = new Intent(point_mensuel_tabs.this, toprentable.class);
            att.putExtra("best_client", 1);
            att.putExtra("month",monthYear);
            startActivity(att);
        }
        return super.onOptionsItemSelected(item);
    }





    /**
     * Writes label, r and d to an .xls file off the main thread, then offers it to a viewer.
     */
    public class ExportExcelTask extends AsyncTask {



        public File file;
        public boolean okk = true;

        @Override
        public void onPreExecute() {
        }
       public String folderpath = "";
        /**
         * cette méthode de la classe java   "AsyncTask"  permet d'executer tache
         * longues en arrière plan
         * pendant que l'utilisateur peut continuer d'utilisé son telephone
         *
         * @param args
         * @return object
         */
        @Override
        public Object doInBackground(Object[] args) {

                ContextWrapper cw = new ContextWrapper(getBaseContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

                File myDirectory = directory;
                folderpath =   directory.toString();
                if(!myDirectory.exists()) {
                    myDirectory.mkdirs();
                }
                // The file name uses month and the current year, never the annee extra. For month
                // "03" it is bilan_03_ followed by the four-digit year.
                file = new File(myDirectory,
                        "bilan_"+month+"_"+year+".xls");
                //choisir le format de sauvegarde
                WorkbookSettings wbSettings = new WorkbookSettings();
                wbSettings.setLocale(new Locale("fr", "FR"));
                try {
                    //Create the workbook
                    WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
                    //Create the worksheet
                    WritableSheet sheet = workbook.createSheet("rapport", 0);


                    // p starts at 1, so the first sheet row stays empty and list index i lands on
                    // sheet row i + 1.
                    int p=1;

                    // write report data obtained above
                    for (int i = 0; i < label.size(); i++) {
                        //choisir la taille des cellules
                        sheet.setColumnView(0, 11);
                        sheet.setColumnView(1,15);
                        sheet.setColumnView(2,15);
                        sheet.addCell(new
                                Label(0, p, label.get(i)));
                        sheet.addCell(new
                                Label(1, p,
                                r.get(i)));
                        sheet.addCell(new
                                Label(2, p,
                                d.get(i)));
                        p++;
                    }
                    // Write and close the workbook
                    workbook.write();
                    // close must follow write before the file is handed to another app.
                    workbook.close();


                    //intent d'ouverture du document excel
                    final File excel = new File(String.valueOf(file));
                    Intent intentShareFile = new Intent(Intent.ACTION_VIEW);
                    // The authority must match the one declared for the FileProvider, or
                    // getUriForFile throws and the export is reported as failed.
                    Uri fileURI = FileProvider.getUriForFile(
                            getBaseContext(),
                            "app.norvilia.com.comptable" +
                                    ".provider", excel);
                    intentShareFile.setDataAndType(fileURI, "application/vnd.ms-excel");
                    // Grants the chosen viewer read access to the content URI.
                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser =Intent.createChooser(intentShareFile,
                            "Ouvrir le rapport");
                    startActivity(chooser);

                }
                //afficher les exceptions lévés par le système
                catch (Exception e) {
                    Log.e("MainActivity", e.getMessage(), e);
                    // Any exception above marks the export as failed for onPostExecute.
                    okk = false;
                }
                return "";
        }

        @Override
        public void onPostExecute(Object result) {
            // doInBackground always returns "", so the outcome depends on okk alone. The storage
            // message is shown for any caught exception.
            if(((String) result).isEmpty() & okk) {
                Toast.makeText(getApplication(), "Rapport excel exporté avec succès "
                     , Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(getApplication(), "Exportation échouée!" +
                        " \n Veuillez autoriser l'accès à votre memoire de stockage dans les " +
                        "paramètres." , Toast.LENGTH_LONG).show();
            }
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_mensuel_tabs);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        //improt the current month and year from calendar object
        Date today = new Date();
        // monthYear is MM-yyyy, the suffix of every daily key.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
        String dateToStr = dateFormat.format(today.getTime());
        monthYear = dateToStr;
        month = new SimpleDateFormat("MM").format(today);
        year = new SimpleDateFormat("yyyy").format(today);

        String gestionnaire = gerant_main.mode;
        monthName =getIntent().getStringExtra("date");
        annee =getIntent().getStringExtra("annee");
        //verification des paramètres de filtre de la liste des ventes de la boutique
        if(monthName!=null) {
            // From here on month holds the name, not the number, so the export file is named with
            // the name.
            month = monthName;
            // The extra is a French month name. "mars" parses to Calendar.MONTH 2, which plus one
            // and zero-padding gives "03-" followed by the annee extra.
            SimpleDateFormat monthParse = new SimpleDateFormat("MMMM", Locale.FRENCH);
            Date date = null;
            try {
                date = monthParse.parse(monthName);

                //transformer le iso "mars" en monthiso "03"
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar.MONTH is zero-based, hence the +1 before padding.
                if (cal.get(Calendar.MONTH) + 1 < 10) {
                    monthYear = "0" + (cal.get(Calendar.MONTH) + 1) + "-" + annee;
                } else {
                    monthYear = (cal.get(Calendar.MONTH) + 1)
                            + "-" + annee;
                }
            } catch (ParseException e) {
                // On a parse failure monthYear keeps the current month while month keeps the raw
                // name.
                e.printStackTrace();
            }
        }


        //ouvrir la connection sqlLite en mode lecture seulement
        db = ComptableDbHelper.getInstance(this);
        // Opened once for every daily query and closed after the TOTAL row.
        db.openReadableDatabase();
        label.clear();
        r.clear();
        d.clear();

        totalrsc = 0;
        totaldch = 0;
        marge = 0.0;





        // Row 0 of the three lists is the header row, written to the sheet like any day row.
        label.add(getString(R.string.date));
        r.add(getString(R.string.recettes));
        d.add(getString(R.string.depenses));
        personalise = getIntent().getIntExtra("personalise", 0);
        datedebut = getIntent().getStringExtra("personalise_debut");
        datefin = getIntent().getStringExtra("personalise_fin");
            // Only personalise == 1 selects the custom range; any other value, including the
            // default 0, builds the month.
            if(personalise!=1) {
                //Enumerer chaque jour de la période
                for (int i = 1; i <= 31; i++) {
                    String jour = "";


                    //parcourir chaque jour de la periode
                    if (i < 10) {
                        jour = jour + 0;
                    }
                    jour = jour + i + "-" + monthYear;
                    //extraire les ventes, encaissements et décaissements
                    // de la base de donnée pour chaque itération


                    //Extraire et zone des recette du jour
                    ArrayList<Map> v = db.getEncaissementByDate(jour);
                    // Extraire et zone des dépenses impactant sur le bénéfice du jour
                    ArrayList<Map> dc = db.getDecaissementByDate(jour);
                    //Extraire et zone des dépenses non-impactant sur le bénéfice du jour
                    ArrayList<Map> dich = db.getDepenseSurBeneficeByDate(jour);
                    long rsc = 0;
                    long dep = 0;


                    //ajouter la somme des commandes du jour
                    int k = 0;
                    try {
                        //enumerer les commande du jour
                        for (k = 0; k <= v.size() - 1; k++) {
                            //Enumerer les éléments de la commande courante
                            Map mm = v.get(k);
                            // Rows whose date is "vide" are placeholders and are skipped in every
                            // list.
                            if (!((String) mm.get("date")).equals(
                                    "vide")) {

                                Map comm =
                                        db.getCreanceByTime((String) mm.get("time"));
                                if (((String) comm.get("date")).equals(
                                        "vide")) {
                                    try {
                                        //ajouter le montant de la commande au
                                        // total de la journée
                                        if (!db.factureExists((String) mm.get("time"))) {
                                            // longValue truncates, so "1250.75" counts as 1250.
                                            rsc = rsc + new Double((String) mm.get("cout")).longValue();
                                        }
                                        // The margin is added only when no creance exists for the
                                        // sale's time, even if an invoice exists. It is a double
                                        // shared by the whole period and never reset per day.
                                        marge = marge + (Double.parseDouble((String) mm.get("cout")) - Double.parseDouble(
                                                (String) mm.get("coutachat")));
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }

                                } else {
                                    try {
                                        //ajouter le montant de la commande au
                                        // total de la journée
                                        if (!db.factureExists((String) mm.get("time"))) {
                                            rsc = rsc + new Double((String) mm.get("cout")).longValue();
                                        }
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }
                        }

                        //factures
                        //ajouter la somme des factures du jour
                        ArrayList<Map> facts = db.getFacturesByDate(jour);
                        int h = 0;
                        for (h = 0; h <= facts.size() - 1; h++) {
                            //Enumerer les éléments de la facture courante
                            Map mm = facts.get(h);
                            if (!((String) mm.get("date")).equals(
                                    "vide")) {

                                //verification du terme de paiement de la facture
                                if (new Double((String) mm.get("total")).longValue() > 0) {
                                    //ajouter le montant de la facture au total de la journée
                                    rsc = rsc + new Double((String) mm.get("paye")).longValue();

                                }
                                else {
                                    // The day's encaissements were already read into v before this
                                    // delete, so they still count in this pass and are gone on the
                                    // next build.
                                    db.deleteFacture((String) mm.get("time"));
                                    db.deleteEncaissementByTime((String) mm.get("time"));
                                }
                            }
                        }


                        //ajouter la somme des dépenses avec impact sur le benefice  do jour
                        for (k = 0; k <= dc.size() - 1; k++) {
                            Map mm = dc.get(k);
                            if (!((String) mm.get("date")).equals(
                                    "vide")) {

                                dep = dep + new Double((String) mm.get("cout")).longValue();
                            }
                        }
                        //ajouter la somme des dépenses non impactant sur le bénéfice  do jour
                        long dich1 = 0;
                        for (k = 0; k <= dich.size() - 1; k++) {
                            Map mm = dich.get(k);
                            if (!((String) mm.get("date")).equals(
                                    "vide")) {

                                dich1 = dich1 + new Double((String) mm.get("cout")).longValue();
                            }
                        }
                        // A day gets a row and feeds the totals only when receipts or expenses are
                        // above zero. Both sides of the non-short-circuit | are always evaluated.
                        if (rsc > 0 | dep > 0) {
                            //enregistrer les données du jour dans la feuille de bilan
                            label.add(jour);
                            r.add(rsc + "");
                            d.add(dep + "");
                            totalrsc = totalrsc + rsc;
                            totaldch = totaldch + dep;
                        }
                        // Expenses that do not affect profit are summed even for days without a
                        // row. They never appear in the label, r or d lists.
                        totaldepch = totaldepch + dich1;

                    } catch (Exception E) {
                        // en cas d'erreur, le jour courant est ignoré
                    }
                }
            }else {
                //Pour les rapports personalisés
                SimpleDateFormat parseddebut = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH);
                SimpleDateFormat parsedfin = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH);
                Date date1= null;
                Date date2= null;
                try {
                    date1 = parseddebut.parse(datedebut);
                    date2 = parsedfin.parse(datefin);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date1);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(date2);

                    // Both dates become whole days since the epoch, and the range is inclusive.
                    // For example, a start on the 1st and an end on the 3rd give 3 passes. An end
                    // before the start gives none.
                    long cont= ((date1.getTime())/(1000*60*60*24));
                    final long impact2 = ((date2.getTime())/(1000*60*60*24));
                    for (int ic = 0; ic < impact2 - cont + 1; ic++) {
                        // The first pass uses the start date itself; every later pass moves one
                        // day forward.
                        if(ic!=0){
                            cal.add(Calendar.DATE, 1);
                        }
                        //ajouter pour chaque jour du rapport
                        //Extraire et zone des recette du jour
                        Date d = new Date(cal.getTimeInMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        String dateString = sdf.format(d);
                        ArrayList<Map> v = db.getEncaissementByDate(dateString);

                        // Extraire et zone des dépenses du jour
                        ArrayList<Map> c = db.getDecaissementByDate(dateString);
                        ArrayList<Map> dichh = db.getDepenseSurBeneficeByDate(dateString);
                        int k = 0;
                        long rsc = 0;
                        long dep = 0;

                        try {
                            //ajouter la somme des commandes du jour

                            //enumerer les commande du jour
                            for (k = 0; k <= v.size() - 1; k++) {
                                //Enumerer les éléments de la commande courante
                                Map mm = v.get(k);
                                if (!((String) mm.get("date")).equals(
                                        "vide")) {

                                    Map comm =
                                            db.getCreanceByTime((String) mm.get("time"));
                                    if (((String) comm.get("date")).equals(
                                            "vide")) {

                                        try {
                                            //ajouter le montant de la commande au
                                            // total de la journée
                                            if (!db.factureExists((String) mm.get("time"))) {
                                                rsc = rsc + new Double((String) mm.get("cout")).longValue();
                                            }
                                            marge = marge + (Double.parseDouble((String) mm.get("cout")) - Double.parseDouble(
                                                    (String) mm.get("coutachat")));
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }

                                    } else {
                                        //ajouter le montant de la commande au
                                        // total de la journée
                                        try {
                                            if (!db.factureExists((String) mm.get("time"))) {
                                                rsc = rsc + new Double((String) mm.get("cout")).longValue();
                                            }
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                }
                            }

                            //ajouter la somme des factures du jour

                            ArrayList<Map> facts = db.getFacturesByDate(dateString);
                            int h = 0;
                            for (h = 0; h <= facts.size() - 1; h++) {
                                //Enumerer les éléments de la facture courante
                                Map mm = facts.get(h);
                                if (!((String) mm.get("date")).equals(
                                        "vide")) {

                                    //verification du terme de paiement de la facture
                                    if (new Double((String) mm.get("total")).longValue() > 0) {
                                        //ajouter le montant de la facture au total de la journée
                                        rsc = rsc + new Double((String) mm.get("paye")).longValue();
                                    }
                                    else {
                                        db.deleteFacture((String) mm.get("time"));
                                        db.deleteEncaissementByTime((String) mm.get("time"));
                                    }
                                }
                            }

                            for (k = 0; k <= c.size() - 1; k++) {
                                Map mm = c.get(k);
                                if (!((String) mm.get("date")).equals(
                                        "vide")) {

                                    dep = dep + new Double((String) mm.get("cout")).longValue();
                                }
                            }
                            //depense, dechet non
                            //comptabilisés dans le benefice
                            //ajouter la somme des dépenses sans impact sur le benefice
                            // du jour

                            long dich = 0;
                            for (k = 0; k <= dichh.size() - 1; k++) {
                                Map mm = dichh.get(k);
                                if (!((String) mm.get("date")).equals(
                                        "vide")) {

                                    dich = dich + new Double((String) mm.get("cout")).longValue();
                                }
                            }
                            if (rsc > 0 | dep > 0) {
                                //enregistrer les données du jour dans la feuille de bilan
                                label.add(dateString);
                                r.add(rsc + "");
                                // The local Date named d shadows the field d, so this.d is needed
                                // to reach the expenses column; a bare d.add would not compile
                                // against a Date.
                                this.d.add(dep + "");
                                totalrsc = totalrsc + rsc;
                                totaldch = totaldch + dep;

                            }
                            totaldepch = totaldepch + dich;
                        } catch (Exception e) {
                            // en cas d'erreur, le jour courant est ignoré
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        //ajouter la ligne du total général de la période
    label.add("TOTAL");
    r.add(totalrsc+"");
    d.add(totaldch+"");
        //fermer la connection sqlLite
        db.closeDatabase();
    getSupportActionBar().setTitle(R.string.point_mensuel);
    //afficher le boutton retour à la page précédente
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.point_mensuel, menu);

        // The truck item is made visible only when the business type is "Transport".
        if(gerant_main.businessType.equals("Transport")){
            menu.findItem(R.id.camion_rent).setVisible(true);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                        //Si l'utiisateur accepte l'autorisation d'effectuer les sauvegardes

                    } else {

                        Toast.makeText(getApplicationContext(), "Permission de sauvegarde refusée"
                                , Toast.LENGTH_SHORT).show();
                        //Si l'utilisateur refuse l'autorisation

                    }
                    return;
                }catch (Exception ee){
                    ee.printStackTrace();
                    Toast.makeText(point_mensuel_tabs.this,
                            "Erreur 002",
                            Toast.LENGTH_SHORT).show();

                }

        }
    }}

}
