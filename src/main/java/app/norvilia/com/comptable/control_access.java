/*
 * Decides at start-up whether the licence or trial period still allows use, records the outcome,
 * and then opens the main manager screen. onCreate reads the stored licence label and takes the
 * end date from the database, or from the preference trial end when the database has none. It
 * compares that date, and if needed the "periode_end" preference, with the device clock. It then
 * starts LicenceCheckTask, which fetches a date over HTTP and applies the same expiry test to it.
 * parseDate and getExpiryDate both read dd-MM-yyyy text, and getExpiryDate reads the expiryDate
 * field that onCreate sets. When there is more than one shop, the licence label is also written to
 * the shop table.
 */
package app.norvilia.com.comptable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import app.database.ComptableDbHelper;

import app.licence.FeedbackMailTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class control_access extends AppCompatActivity {
    public SharedPreferences prefs;
    public static final int initialValue = 0;
    public String whatsappNumber = "22900000000";
    public ComptableDbHelper db;
    public String licenceStatus, expiryDate, periodEnd;
    /**
     * Days left before the licence ends, or -2 until onCreate computes it. It is static, so the
     * last value computed survives across instances.
     */
    public static long calculatedValue = -2;
    /**
     * Replaced by db.countBoutiques() in onCreate. Any value above 1 makes each licence change
     * also call updateBoutiqueLicence.
     */
    public int boutiqueCount = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_access);

        TextView licenceTextView, deadlineTextView;


        Context context = getApplicationContext();
        // The same private preferences file is read by firstboot, initialisation_stock_caisse and
        // splash.
        prefs = context.getSharedPreferences(
                "app.norvilia.com.comptable", Context.MODE_PRIVATE);
        String defaultValue = getString(R.string.periode_essai);
        // This is a snapshot taken once. The label tests later in onCreate compare this value, not
        // the labels written to prefs afterwards.
        licenceStatus = prefs.getString("licence", defaultValue);

        db = ComptableDbHelper.getInstance(getApplicationContext());
        db.openReadableDatabase();
        db.openWritableDatabase();

        boutiqueCount = db.countBoutiques();
        // With several shops, the selected shop's "details" column is copied into the default
        // preferences as type_entreprise. If several rows match, the last one wins, and an empty
        // value becomes "Commerce".
        if(boutiqueCount > 1){
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            String entreprise = multi_boutique.selectedEntreprise;
            String type_entreprise = "Période d'essai";
            try {
                Cursor cursor = db.database.rawQuery("SELECT * FROM boutiques WHERE name =? ", new String[]{entreprise});
                if (cursor.moveToFirst()) {
                    do {
                        type_entreprise = cursor.getString(cursor.getColumnIndexOrThrow("details"));
                    } while (cursor.moveToNext());
                }
                if(type_entreprise.equals("")) type_entreprise ="Commerce";
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultPreferences.edit().putString("type_entreprise", type_entreprise).apply();
        }


        expiryDate = db.getLicenceEnd();
        periodEnd = prefs.getString("periode_end", "no_licence");

        // When the database has no end date, the trial end kept in prefs is used and inserted as a
        // trial licence, so the next launch finds it in the database.
        if(expiryDate.equals("")) {
            expiryDate = prefs.getString("periode_end", "");
            db.insertTrialLicence(expiryDate);
        }

        // A stored "mode limite" is switched back to "licence" while today is not yet after the
        // expiry date.
        if((prefs.getString("MODE", "").equals("mode limite")) && !(new Date().after(getExpiryDate()))){
            prefs.edit().putString("MODE", "licence").apply();
        }

        licenceTextView = (TextView)findViewById(R.id.textView4);
        deadlineTextView = (TextView) findViewById(R.id.textView15);
        licenceTextView.setText(licenceStatus);
        deadlineTextView.setText(expiryDate);




        // For an unlimited licence, the date text is replaced by a far-future dd-MM-yyyy value so
        // later parsing still works. The main screen opens with no date check.
        if(expiryDate.equals(getString(R.string.illimite))){

            expiryDate = "01-12-2200";
            prefs.edit().putString("licence", getString(R.string.illimite)).apply();
            openMainScreen();
        }
        else if(!periodEnd.equals("licence_expire")) {
            try {
                // Both instants are turned into whole day numbers by integer division by the
                // milliseconds in a day. For example, an expiry 10 days ahead gives
                // calculatedValue 10, and an expiry 3 days past gives -3.
                long today = new Date().getTime() / (86400000);
                calculatedValue = (getExpiryDate().getTime() / (86400000)) - today;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Once the expiry date has passed, "no_licence" means no trial end is stored, so
                // the licence is marked ended. Otherwise periode_end can still extend access.
                if (new Date().after(getExpiryDate())) {

                    if(periodEnd.equals("no_licence")) {
                        prefs.edit().putString("licence", "Période d'essai terminée").apply();
                        if(boutiqueCount>1)db.updateBoutiqueLicence("Période d'essai terminée");
                        prefs.edit().putString("periode_end", "licence_expire").apply();

                    } else if (new Date().after(parseDate(periodEnd))){
                        prefs.edit().putString("licence", "Période d'essai terminée").apply();
                        if(boutiqueCount>1)db.updateBoutiqueLicence("Période d'essai terminée");
                        prefs.edit().putString("periode_end", "licence_expire").apply();
                    } else {

                        // periode_end still lies ahead, so the days left are counted from it
                        // instead. For example, an expiry five days ago and a periode_end four
                        // days ahead give calculatedValue 4.
                        try {
                            long today = new Date().getTime() / (86400000);
                            calculatedValue = (parseDate(periodEnd).getTime() / (86400000)) - today;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Both the literal French texts and their string resources count as ended
                        // labels. Any of the four is reset to "licence en cours" while access is
                        // still valid.
                        if ((licenceStatus.equals("Période d'essai terminée")) || (licenceStatus.equals(getString(R.string.essaie_end))) || (licenceStatus.equals("licence annuelle terminée") || (licenceStatus.equals(getString(R.string.annuel_end))))) {
                            prefs.edit().putString("licence", "licence en cours").apply();
                        }

                    }

                } else {

                    if ((licenceStatus.equals("Période d'essai terminée")) || (licenceStatus.equals(getString(R.string.essaie_end))) || (licenceStatus.equals("licence annuelle terminée") || (licenceStatus.equals(getString(R.string.annuel_end))))) {
                        prefs.edit().putString("licence", "licence en cours").apply();
                    }


                }

                // The main screen opens before the network check. The task's onPostExecute may
                // still mark the licence ended afterwards.
                openMainScreen();

                new LicenceCheckTask().execute();

            } catch (Exception e) {
                // Any failure in the checks sends the expiry text and the exception as feedback.
                // It then clears "init", which makes splash route to configuration on the next
                // launch, and ends the process.
                new FeedbackMailTask().execute(new String[]{expiryDate + "\n  " + e, "probleme"});

                prefs.edit().putString("init", "").apply();
                finishAffinity();
                System.exit(0);
            }
        } else {
            prefs.edit().putString("licence", "Période d'essai terminée").apply();
            if(boutiqueCount>1)db.updateBoutiqueLicence("Période d'essai terminée");
            prefs.edit().putString("periode_end", "licence_expire").apply();
            openMainScreen();
        }

        db.database.close();

    }

    /**
     * Raw AsyncTask: doInBackground yields the response body as a String, or null, and
     * onPostExecute reads it on the UI thread.
     */
    public class LicenceCheckTask extends AsyncTask{


        @Override
        public void onPreExecute(){
            //exécuter en premier


        }

        @Override
        public Object doInBackground(Object[] content){
            String code = null;
            try {
                String urlCJ = "https://time-server.example/hour/get_hour.php";

                // Créer la requête HTTP
                URL url = new URL(urlCJ);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // Obtenir les info de la connexion sous forme de flux
                InputStream in = con.getInputStream();
                // The response is decoded as ISO-8859-1.
                BufferedReader rd = new BufferedReader(new InputStreamReader(in, "iso-8859-1"));

                // Lire la reponse a partir du flux
                code = "";
                String line;
                while ((line = rd.readLine()) != null) {
                    // Lines are joined with no separator, so a one-line date such as dd-MM-yyyy
                    // arrives unchanged.
                    code += line;
                }
                rd.close();
                in.close(); // Fermer le flux
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or read failure gives null, which onPostExecute ends on.
                code = null;
            }

            return code;


        }

        @Override
        public void onPostExecute(Object result){
            //exécuter en dernier

            String date = ((String) result);
            Date licenceDate;
            try {
                // A null result throws here and is caught, so the method returns. Replies of 5
                // characters or fewer are also dropped as not being a date.
                if (date.length() <= 5) {
                    return;
                }
                // An unparsable reply makes parseDate return the expiry date itself. The after()
                // test below is then false, so nothing changes.
                licenceDate = parseDate(date);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // This is the same expiry decision as onCreate, driven by the server date instead
                // of the device clock. It only marks the licence ended; it neither resets labels
                // nor updates calculatedValue.
                if ((licenceDate.after(getExpiryDate()))) {

                    if(periodEnd.equals("no_licence")) {
                        prefs.edit().putString("licence", "Période d'essai terminée").apply();
                        if(boutiqueCount>1) {
                            String entreprise = multi_boutique.selectedEntreprise;
                            db.updateBoutiqueLicence("Période d'essai terminée");
                        }
                        prefs.edit().putString("periode_end", "licence_expire").apply();

                    } else if (licenceDate.after(parseDate(periodEnd))){
                        prefs.edit().putString("licence", "Période d'essai terminée").apply();
                        if(boutiqueCount>1){
                            String entreprise = multi_boutique.selectedEntreprise;
                            db.updateBoutiqueLicence("Période d'essai terminée");
                        }
                        prefs.edit().putString("periode_end", "licence_expire").apply();
                    }

                }

            } catch (Exception ignored){}

        }

    }


    /**
     * Parses dd-MM-yyyy text. On failure it returns getExpiryDate() instead of null, so a bad date
     * compares as equal to the expiry rather than after it.
     */
    public final Date parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Date licenceDate;
        try {
           licenceDate  = format.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
            licenceDate = getExpiryDate();
        }
        return licenceDate;
    }

   /**
    * Reparses the expiryDate field on every call, so it follows any change made in onCreate.
    * Returns null when the text does not match dd-MM-yyyy.
    */
   public final Date getExpiryDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Date expiryDate = null;
        try {
            expiryDate = format.parse(this.expiryDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return expiryDate;
    }

    /**
     * Button handler. An unlimited licence keeps its label; any other licence is marked as an
     * ended trial, in the shop table too when there are several shops. Either way the main screen
     * opens, and errors are shown in a toast.
     */
    public void continuee(View view) {
        try {
            if(expiryDate.equals(getString(R.string.illimite))){
                expiryDate = "01-12-2200";
                prefs.edit().putString("licence", getString(R.string.illimite)).apply();

            } else {
                prefs.edit().putString("licence", "Période d'essai terminée").apply();
                if (db.countBoutiques() > 1){
                    db.updateBoutiqueLicence("Période d'essai terminée");
                }
            }
            openMainScreen();

        }
        catch (Exception ex){
            Toast toast = Toast.makeText(this,"erreur detecté"+ex,Toast.LENGTH_LONG);
            toast.show();
        }
    }


    public void whatsapp(View v) {


        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        Uri calendarCacheUri = CalendarContract.CalendarCache.URI;
        // The chat link is built from whatsappNumber and opened with ACTION_VIEW.
        String url = "https://wa.me/"+whatsappNumber;
        sendIntent.setData(Uri.parse(url));
        startActivity(sendIntent);
    }

    public final void openMainScreen() {
        Intent open_main = new Intent(this, gerant_main.class);
        startActivity(open_main);
        // finish() removes this screen, so Back from the main screen does not return here.
        finish();
    }
}
