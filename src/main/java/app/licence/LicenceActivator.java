/*
 * Exposes native actions to JavaScript running in a WebView: each method marked
 * @JavascriptInterface can be called from the page. The constructor reads the customer profile
 * once from a private preferences file. Each of the four activation methods takes the same steps,
 * in slightly different orders: compute an end date, store licence, end date and mode in
 * preferences, update the local database, show a toast, start an ActivationLogTask, register the
 * licence with the remote API through Retrofit, and write a Firebase message. A server answer to
 * that registration opens showExitDialog, whose button ends the app.
 */
package app.licence;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.Toast;

import app.norvilia.com.comptable.LICENCE.transfert;
import app.norvilia.com.comptable.R;
import app.database.ComptableDbHelper;
import com.google.firebase.database.FirebaseDatabase;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import api.ApiClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LicenceActivator
{
    public Context context;
    public Activity activity;
    public ComptableDbHelper database ;
    public SharedPreferences prefs;
    public String mobile;
    public String ville;
    public String entreprise;
    public String secteur;
    public String nom;
    public String prenom;
    public String email;
    public String montant;
    /**
     * Grows by one CALL_PHONE entry each time opencall finds the permission missing, so repeated
     * calls send duplicate entries in the request.
     */
    public ArrayList<String> permissions = new ArrayList<>();

    /**
     * Profile values are copied once here, so later changes to the preferences file are not seen
     * by this instance; missing keys become empty strings. These upper-case keys live in a
     * different file from the lower-case entreprise, ville and pays that the activation methods
     * read from default preferences.
     */
    public LicenceActivator(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        prefs = context.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        mobile = prefs.getString("mobile","");
        ville = prefs.getString("VILLE","");
        entreprise = prefs.getString("ENTREPRISE","");
        secteur = prefs.getString("SECTEUR","");
        nom = prefs.getString("NOM","");
        prenom = prefs.getString("PRENOM","");
        email = prefs.getString("EMAIL","");
        montant = prefs.getString("MONTANT","");
    }

    @JavascriptInterface
    public void close(){
        activity.finish();
    }
    @JavascriptInterface
    public void code_activation()
    {
        try
        {
            // If currentActivity is null this throws: the catch shows the exception text in a
            // toast, and this activity stays open because the finish call below is skipped.
            transfert.currentActivity.finish();
            Toast.makeText(context,"Insérez votre code d'activation",Toast.LENGTH_LONG).show();
            activity.finish();
        }
        catch (Exception e)
        {
            Toast.makeText(context," "+e,Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void openWhatsApp() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String url = "https://wa.me/00000000000";
        // With no app able to open the link, startActivity throws ActivityNotFoundException out of
        // this method.
        sendIntent.setData(Uri.parse(url));
        context.startActivity(sendIntent);
    }
    @JavascriptInterface
    public void opencall(String number){
        try {
            // Uri.encode escapes characters such as # and spaces, so the whole number stays inside
            // the tel: URI.
            String uri = "tel:" + Uri.encode(number);
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            // ask for the call permission when it is not granted yet
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=  PackageManager.PERMISSION_GRANTED) {
                String[] toArray = new String[permissions.size()];
                // toArray was sized before the add, so toArray allocates a new array; with an
                // empty list the preset length is 0 and the result holds the one new entry.
                permissions.add(Manifest.permission.CALL_PHONE);
                toArray = permissions.toArray(toArray);

                // The permission request does not wait for the user, so startActivity runs at
                // once; without the permission ACTION_CALL throws SecurityException, which the
                // catch below prints.
                ActivityCompat.requestPermissions(activity, toArray, 1);
                Toast.makeText(context,"Veuillez autoriser pour continuer.",Toast.LENGTH_LONG).show();
            }
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void openmail(String subject,String body){

        String to ="support@ledger-app.example";
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps; the chooser is shown
        // with no title.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",to, null));
        email.putExtra(Intent.EXTRA_SUBJECT,subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(email, null));
    }

    public void showExitDialog() {
        // Built on the activity rather than the plain context because a Dialog needs an activity
        // window.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_code_avtive);
        Button validation = dialog.findViewById(R.id.validation);
        validation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this task's activities, and System.exit then ends the
                // whole process.
                activity.finishAffinity();
                System.exit(0);
            }
        });
        dialog.show();
    }



    @JavascriptInterface
    public void un_mois(){
        try {
            // This local prefs is the default preferences file and shadows the field, so the
            // writes below use this.prefs to reach the private file read in the constructor;
            // missing location keys become NA.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String boutique = prefs.getString("entreprise", "NA");
            String lieu = prefs.getString("ville", "NA");
            String pays = prefs.getString("pays", "NA");



            Date currentTime = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // Calendar rolls over month ends: activating on day 20 of a 31-day month gives day 19
            // of the next month. The start date sent to the API is formatted from the same
            // currentTime.
            calendar.add(Calendar.DATE, 30);
            String end = sdf.format(calendar.getTime());
            // Licence name and end date go through separate apply calls, each queued for an
            // asynchronous write to disk.
            this.prefs.edit().putString("licence", context.getString(R.string.mensuelle)).apply();
            this.prefs.edit().putString("periode_end", end).apply();
            database = ComptableDbHelper.getInstance(context);
            // The database must be open before the update calls; if any of them throws, the close
            // below is skipped and the catch only prints the trace.
            database.openWritableDatabase();
            database.updateTrialLicence(end);
            this.prefs.edit().putString("MODE", "licence").apply();
            // pv_max defaults to 1 when it was never stored and is passed to updateLicence as
            // text, so 3 becomes "3".
            int pv_max = this.prefs.getInt("pv_max",1);
            database.updateLicence(""+pv_max);
            int boutiques = database.countBoutiques();
            // The per-boutique licence name is updated only when more than one boutique exists.
            if(boutiques>1){
                database.updateBoutiqueLicence(context.getString(R.string.mensuelle));
            }
            database.database.close();
            Toast.makeText(context,"licence activée",Toast.LENGTH_LONG).show();

                // Sends the motive and country to the logging endpoint off the main thread;
                // doInBackground ignores the empty array.
                new ActivationLogTask("Activation licence mensuelle",pays).execute(new String[0]);
            // Sends the start date, the constructor's profile, a duration of 30 days, montant and
            // the end date. Retrofit delivers callbacks on the main thread; onResponse fires for
            // any HTTP answer, error statuses included, so the exit dialog opens whenever the
            // server replies, while onFailure covers network and conversion errors.
            ApiClient.getInstance().getService().registerLicence(sdf.format(currentTime),nom, prenom, pays,ville, entreprise,secteur,email,mobile,30,montant,end).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String message = response.body();
                    showExitDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(context, "error : " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            // Overwrites the single message node, so only the latest activation text remains, for
            // example Activation NA depuis le NA(NA) when all three keys are missing.
            FirebaseDatabase.getInstance().getReference().child("message").setValue("Activation "+boutique+
                    " depuis le " + pays + "(" + lieu + ")");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void un_an(){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String boutique = prefs.getString("entreprise", "NA");
            String lieu = prefs.getString("ville", "NA");
            String pays = prefs.getString("pays", "NA");
            // Points to the same file as this.prefs, through a new reference because the name
            // prefs is taken by the default preferences.
            SharedPreferences pref = this.context.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
            Date currentTime = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // 366 days, so in a common year the end falls one day after the same calendar date
            // next year.
            calendar.add(Calendar.DATE, 366);
            String end = sdf.format(calendar.getTime());
            pref.edit().putString("licence", context.getString(R.string.licence_annuel)).apply();
            pref.edit().putString("periode_end", end).apply();
            database = ComptableDbHelper.getInstance(context);
            database.openWritableDatabase();
            database.updateTrialLicence(end);
            pref.edit().putString("MODE", "licence").apply();
            int pv_max = pref.getInt("pv_max",1);
            database.updateLicence(""+pv_max);
            int boutiques = database.countBoutiques();
            if(boutiques>1){
                database.updateBoutiqueLicence(context.getString(R.string.licence_annuel));
            }
            database.database.close();
            // Unlike un_mois, the Firebase write comes before the log task and the API call, so an
            // exception thrown while starting either of those does not skip it.
            FirebaseDatabase.getInstance().getReference().child("message").setValue("Activation "+boutique+
                    " depuis le " + pays + "(" + lieu + ")");
            Toast.makeText(context,R.string.licence_annuelle,Toast.LENGTH_LONG).show();

            new ActivationLogTask("Activation licence annuelle",pays).execute(new String[0]);
            // Same registration as un_mois, with a duration of 366 days.
            ApiClient.getInstance().getService().registerLicence(sdf.format(currentTime),nom,prenom,pays,ville,entreprise,secteur,email,mobile,366,montant,end).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String message = response.body();
                    showExitDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(context, "error : " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @JavascriptInterface
    public void illimite(){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String boutique = prefs.getString("entreprise", "NA");
            String lieu = prefs.getString("ville", "NA");
            String pays = prefs.getString("pays", "NA");
            SharedPreferences pref = context.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
            Date currentTime = new Date(System.currentTimeMillis());
            // Only formats the start date sent to the API; this plan computes no end date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            // The illimite string resource is stored as both licence and periode_end, so here
            // periode_end holds text rather than a dd-MM-yyyy date.
            pref.edit().putString("licence", context.getString(R.string.illimite)).apply();
            pref.edit().putString("periode_end", context.getString(R.string.illimite)).apply();
            database = ComptableDbHelper.getInstance(context);
            database.openWritableDatabase();
            database.updateTrialLicence(context.getString(R.string.illimite));
            pref.edit().putString("MODE", "licence").apply();
            int pv_max = pref.getInt("pv_max",1);
            database.updateLicence(""+pv_max);
            int boutiques = database.countBoutiques();
            if(boutiques>1){
                database.updateBoutiqueLicence(context.getString(R.string.illimite));
            }
            database.database.close();
            FirebaseDatabase.getInstance().getReference().child("message").setValue("Activation "+boutique+
                    " depuis le " + pays + "(" + lieu + ")");
            Toast.makeText(context,R.string.licence_illimit,Toast.LENGTH_LONG).show();

            new ActivationLogTask("Activation licence illimitée",pays).execute(new String[0]);
            // Registers a duration of 0 days and the fixed text illimité as the end, not the
            // string resource stored locally.
            ApiClient.getInstance().getService().registerLicence(sdf.format(currentTime),nom,prenom,pays,ville,entreprise,secteur,email,mobile,0,montant,"illimité").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String message = response.body();
                    showExitDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(context, "error : " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @JavascriptInterface
    public void trois_mois(){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String boutique = prefs.getString("entreprise", "NA");
            String lieu = prefs.getString("ville", "NA");
            String pays = prefs.getString("pays", "NA");
            Date currentTime = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // 90 days rather than three calendar months, so the end day of the month shifts with
            // the lengths of the months crossed.
            calendar.add(Calendar.DATE, 90);
            String end = sdf.format(calendar.getTime());
            // Writes go through this.prefs to the private file, as in un_mois, because the local
            // prefs is the default file.
            this.prefs.edit().putString("licence", context.getString(R.string.trimestre)).apply();
            this.prefs.edit().putString("periode_end", end).apply();
            database = ComptableDbHelper.getInstance(context);
            database.openWritableDatabase();
            database.updateTrialLicence(end);
            this.prefs.edit().putString("MODE", "licence").apply();
            int pv_max = this.prefs.getInt("pv_max",1);
            database.updateLicence(""+pv_max);
            int boutiques = database.countBoutiques();
            if(boutiques>1){
                database.updateBoutiqueLicence(context.getString(R.string.trimestre));
            }
            database.database.close();
            Toast.makeText(context,R.string.licence_trimestre,Toast.LENGTH_LONG).show();
            new ActivationLogTask("Activation licence trimestrielle",pays).execute(new String[0]);
            // Registration uses a duration of 90 and the computed end; the Firebase write below
            // runs only if nothing above threw.
            ApiClient.getInstance().getService().registerLicence(sdf.format(currentTime),nom, prenom, pays,ville, entreprise,secteur,email,mobile,90,montant,end).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String message = response.body();
                    showExitDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(context, "error : " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });


            FirebaseDatabase.getInstance().getReference().child("message").setValue("Activation "+boutique+
                    " depuis le " + pays + "(" + lieu + ")");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * An inner class, so each task reads the enclosing instance's entreprise when it runs and
     * keeps that instance reachable until the task finishes.
     */
    public class ActivationLogTask extends AsyncTask {
        public final String pays;
        public final String motif;

        public ActivationLogTask(String motif, String pays) {
            this.motif = motif;
            this.pays = pays;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object[] objects) {


            String response = "";
            try {
                String data;
                // stock, caisse and commentaire are always sent empty; a motif of Activation
                // licence mensuelle is encoded as motif=Activation+licence+mensuelle.
                data = URLEncoder.encode("motif", "UTF-8") + "=" + URLEncoder.encode(motif, "UTF-8") + "&" +
                        URLEncoder.encode("stock", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("caisse", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("commentaire", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("pays", "UTF-8") + "=" + URLEncoder.encode(pays, "UTF-8") + "&" +
                        URLEncoder.encode("entreprise", "UTF-8") + "=" + URLEncoder.encode(entreprise, "UTF-8");

                URL url = new URL("https://ledger-app.example/logs_abonnements.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                // An HTTP error status makes this throw, which leads to a null result.
                InputStream inputStream = conn.getInputStream();
                BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line;
                while ((line = buffReader.readLine()) != null) {
                    response += line;
                }
                buffReader.close();
                inputStream.close();
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = ( String) o;

        }
    }
}
