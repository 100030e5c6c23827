/*
 * Shows a dialog where the user enters an activation code and turns that code into a stored
 * licence end date. Tapping verify builds three random keys, attaches a connection-state listener
 * and a code-checking listener to the Firebase database, and handles one fixed code locally as a
 * seven-day trial that can be used once. activate() computes an end date from a number of days,
 * stores it in preferences and the local database, records the activation in Firebase and through
 * the API, then offers a restart. Fields set in onCreateDialog and in the click handler are read
 * later by activate(), saveActivation() and the listener classes, so the dialog must be created
 * and verify tapped first.
 */
package app.licence;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiClient;

import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.LICENCE.abonnement;
import app.norvilia.com.comptable.R;


import app.database.ComptableDbHelper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import androidx.fragment.app.DialogFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivationDialog extends DialogFragment {
    SharedPreferences prefs;
    View dialogView;
    EditText codeField;
    Button verifyButton;
    /**
     * Root reference of the Firebase database, assigned on each verify click; activate() and
     * saveActivation() write under it, so they depend on that click having happened.
     */
    public DatabaseReference dbRef;
    /**
     * Captured once when the dialog is built; activate() counts licence days from this moment, not
     * from when the code is confirmed.
     */
    Date startDate;
    ProgressBar progressBar;
    TextView statusText;
    /**
     * Filled only in the trial branch; otherwise LogActivationTask reports 0 for stock and 0.0 for
     * cash.
     */
    int stockCount = 0;
    int activationCount = 0;
    double cashBalance;

    String country;
    String companyName;
    String phone;
    String city;
    String enterpriseName;
    String sector;
    String lastName;
    String firstName;
    String email;
    String amount;
    SimpleDateFormat dateFormat;

    ComptableDbHelper database;
    boolean busy = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog builder attaches the view itself.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.insertcode, null);
        verifyButton = dialogView.findViewById(R.id.verifie);
        codeField = dialogView.findViewById(R.id.code);
        progressBar = dialogView.findViewById(R.id.circularProgressbar);
        statusText = dialogView.findViewById(R.id.text_load);

        startDate = new Date();
        // Day-month-year with two-digit day and month and a four-digit year; every end date stored
        // by this class uses this format.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Profile values default to an empty string when a key is absent; they feed the Firebase
        // activation record and the API registration call.
        prefs = getActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        phone = prefs.getString("mobile", "");
        city = prefs.getString("VILLE", "");
        enterpriseName = prefs.getString("ENTREPRISE", "");
        sector = prefs.getString("SECTEUR", "");
        lastName = prefs.getString("NOM", "");
        firstName = prefs.getString("PRENOM", "");
        email = prefs.getString("EMAIL", "");
        amount = prefs.getString("MONTANT", "");
        String userId = prefs.getString("user_id", "");

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder current_cle;
                // Three keys are built, each starting with a digit 1-9 and continuing with
                // characters from a 34-character set: the 25 lowercase letters other than 'o' plus
                // digits 1-9, so no key contains 'o' or '0'. nextInt(34) and nextInt(9) cover
                // exactly those sets.
                Random random = new SecureRandom();
                String valid = "abcdefghijklmnpqrstuvwxyz123456789";
                char char_valid = valid.charAt(random.nextInt(34));
                String val2 = "123456789";
                char char_valid2 = val2.charAt(new SecureRandom().nextInt(9));
                current_cle = new StringBuilder();
                // Seven characters: one leading digit then six from the full set, e.g. a digit
                // followed by six letters or digits.
                for (int i = 0; i < 7; i++) {
                    char char_index = i == 0 ? val2.charAt(random.nextInt(9)) : valid.charAt(random.nextInt(34));
                    current_cle.append(char_index);
                }
                final String cle = current_cle.toString();


                Random random1 = new SecureRandom();
                String valid1 = "abcdefghijklmnpqrstuvwxyz123456789";
                char char_valid1 = valid1.charAt(random1.nextInt(34));
                String val21 = "123456789";
                char char_valid21 = val21.charAt(new SecureRandom().nextInt(9));
                current_cle = new StringBuilder();
                // Same scheme with five characters for the second key.
                for (int i = 0; i < 5; i++) {
                    char char_index;
                    if (i == 0) {
                        char_index = val21.charAt(random1.nextInt(9));
                    } else {
                        char_index = valid1.charAt(random1.nextInt(34));
                    }
                    current_cle.append(char_index);
                }
                final String cle2 = current_cle.toString();
                Random random2 = new SecureRandom();
                String valid2 = "abcdefghijklmnpqrstuvwxyz123456789";
                char char_valid3 = valid2.charAt(random2.nextInt(34));

                String val212 = "123456789";
                char char_valid212 = val212.charAt(new SecureRandom().nextInt(9));

                current_cle = new StringBuilder();
                // Same scheme with six characters for the third key.
                for (int i = 0; i < 6; i++) {

                    char char_index;
                    if (i == 0) {
                        char_index = val212.charAt(random2.nextInt(9));
                    } else {
                        char_index = valid2.charAt(random2.nextInt(34));
                    }
                    current_cle.append(char_index);
                }

                final String cle3 = current_cle.toString();
                // Connectivity is sampled once at click time; when getActiveNetworkInfo returns
                // null the offline message below is skipped because the check needs a non-null
                // result.
                final ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                try {

                    dbRef = FirebaseDatabase.getInstance().getReference();
                    // An empty code only shows a toast; no listener is attached and nothing is
                    // written.
                    if (TextUtils.isEmpty(codeField.getText().toString())) {
                        Toast.makeText(getContext(), R.string.insert_code, Toast.LENGTH_LONG).show();
                    } else {

                        progressBar.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        // listen to the connection state; redirects to the web payment page when offline
                        FirebaseDatabase instance = FirebaseDatabase.getInstance();
                        // Firebase reports the client's connection state as a boolean at this
                        // special path; the listener fires with the current value and again on
                        // every change.
                        DatabaseReference connectionRef = instance.getReference(".info/connected");
                        connectionRef.addValueEventListener(new PaymentRedirectListener(ActivationDialog.this));

                        if (networkInfo != null && !networkInfo.isConnected()) {
                            statusText.setText("connexion impossible 1");
                            Toast.makeText(getContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
                        }
                        // The keys reach the checker in the order seven-, six-, then
                        // five-character.
                        ActivationCodeChecker codeChecker = new ActivationCodeChecker(ActivationDialog.this, cle, cle3, cle2);

                        // A value listener on the root receives a snapshot of the whole database
                        // on each change under it.
                        dbRef.addValueEventListener(codeChecker);

                        // Compared after trimming, so surrounding spaces are accepted, but the
                        // match is case-sensitive; this branch runs in addition to the checker
                        // attached above.
                        if (codeField.getText().toString().trim().equals("5hcwack")) {
                            prefs = getActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
                            boolean premierCode = false;
                            // The flag is set after the first trial, so a second use of the fixed
                            // code sends the user to the subscription screen instead.
                            if (prefs.getBoolean("licence_gratuit", premierCode)) {
                                Toast.makeText(getContext(), "Vous avez déjà bénéficié d'un code d'activation gratuit. ", Toast.LENGTH_LONG).show();
                                Intent abString = new Intent(getContext(), abonnement.class);
                                startActivity(abString);
                                progressBar.setVisibility(View.GONE);
                                statusText.setVisibility(View.GONE);
                            } else {
                                Date startDate = new Date();
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
                                Calendar c = Calendar.getInstance();
                                c.setTime(startDate);
                                // Calendar.add rolls over month and year ends, so seven days from
                                // the last days of a month lands in the next month.
                                c.add(Calendar.DATE, 7);
                                String endDate = formatDate.format(c.getTime());

                                database = ComptableDbHelper.getInstance(getActivity());
                                database.openWritableDatabase();
                                database.updateTrialLicence(endDate);
                                // Stock count and cash balance are read before the database is
                                // closed so the log task can send them.
                                stockCount = database.getProductNames().size();
                                cashBalance = database.getCaisseBalance();

                                prefs = getActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
                                // Each apply() commits asynchronously, but later reads of the same
                                // preferences object see the new values at once.
                                prefs.edit().putString("MODE", "licence").apply();
                                prefs.edit().putString("licence", getString(R.string.periode_essai)).apply();
                                prefs.edit().putString("periode_end", endDate).apply();
                                prefs.edit().putBoolean("licence_gratuit", true).apply();

                                database.database.close();

                                Toast.makeText(getContext(), R.string.active, Toast.LENGTH_LONG).show();
                                activationCount++;

                                progressBar.setVisibility(View.GONE);
                                statusText.setVisibility(View.GONE);
                                // Logged in the background; the restart dialog is shown without
                                // waiting for it.
                                new ActivationDialog.LogActivationTask("Activation licence gratuite", "").execute();

                                showRestartDialog();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the click path ends here with a no-connection toast and the
                    // progress indicators hidden.
                    e.printStackTrace();
                    Toast.makeText(getContext(), "aucune connexion", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);

                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        try {
            // The positive button has an empty label and a handler that does nothing.
            builder
                    .setView(dialogView)
                    .setTitle(R.string.activation)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.create();
    }

    /**
     * Extends the licence to startDate plus durationDays, e.g. 30 gives the date thirty days after
     * the dialog was created, formatted day-month-year. cleRef names the child under the root that
     * receives choix; typeLicence is stored as the licence label, shown in a toast and sent as the
     * log reason.
     */
    public void activate(int durationDays, String cleRef, String typeLicence, String choix) {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.DATE, durationDays);
        String endDate = dateFormat.format(c.getTime());

        //Save activation
        prefs.edit().putString("licence", typeLicence).apply();
        prefs.edit().putString("periode_end", endDate).apply();

        database = ComptableDbHelper.getInstance(getActivity());
        database.openWritableDatabase();

        database.updateTrialLicence(endDate);
        prefs.edit().putString("MODE", "licence").apply();
        // Defaults to 1 when no limit is stored, then passed to the database as text.
        int maxPVCount = prefs.getInt("pv_max", 1);
        database.updateLicence("" + maxPVCount);
        // Per-shop licences are updated only when more than one shop exists.
        if (database.countBoutiques() > 1) {
            if (multi_boutique.selectedEntreprise != null)
                database.updateBoutiqueLicence(typeLicence);
            else database.updateBoutiqueLicence(typeLicence);
        }

        database.database.close();

        dbRef.child(cleRef).setValue(choix);
        dbRef.child("message").setValue("Activation " + companyName + " " +
                "depuis le " + country + "(" + null + ")");
        // Adds a timestamped record under ACTIVATIONS in Firebase.
        saveActivation(durationDays);

        Toast.makeText(getContext(), typeLicence, Toast.LENGTH_LONG).show();
        activationCount++;

        new ActivationDialog.LogActivationTask(typeLicence, "").execute();

        // Runs asynchronously; onResponse fires for any HTTP reply, error codes included, so the
        // restart dialog appears whenever the server answers, while a network failure leaves the
        // user without it.
        final Call<String> response = ApiClient.getInstance().getService().registerActivation(
                dateFormat.format(startDate), lastName, firstName, country, city, enterpriseName, sector,
                email, phone, durationDays, amount, endDate);

        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String msg = response.body();
                showRestartDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

        // Hidden right after the call is queued, before the server replies.
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * OK closes every activity in the task and ends the process, so the next launch starts fresh
     * and reads the stored licence again.
     */
    public void showRestartDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_code_avtive);

        Button ok_button = dialog.findViewById(R.id.validation);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finishAffinity();
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * Each activation gets its own node keyed by the current time in milliseconds; every field is
     * a separate write under that node.
     */
    public final void saveActivation(int nbr_jours) {
        dbRef.child("message").setValue("Activation " + companyName + " " +
                "depuis le " + country + "(" + null + ")");
        try {
            //Write in Firebase data
            Date current_date = new Date();
            Long timestamp = current_date.getTime();
            dbRef.child("ACTIVATIONS/" + timestamp + "/NOM").setValue(lastName);
            dbRef.child("ACTIVATIONS/" + timestamp + "/PRENOM").setValue(firstName);
            dbRef.child("ACTIVATIONS/" + timestamp + "/PAYS").setValue(country);
            dbRef.child("ACTIVATIONS/" + timestamp + "/VILLE").setValue(null);
            dbRef.child("ACTIVATIONS/" + timestamp + "/PAIEMENT").setValue("");
            dbRef.child("ACTIVATIONS/" + timestamp + "/LICENCE").setValue(nbr_jours);

            dbRef.child("ACTIVATIONS/" + timestamp + "/MONTANT").setValue(amount);
            dbRef.child("ACTIVATIONS/" + timestamp + "/EMAIL").setValue(email);
            dbRef.child("ACTIVATIONS/" + timestamp + "/NUMERO").setValue(phone);
            dbRef.child("ACTIVATIONS/" + timestamp + "/ENTREPRISE").setValue(companyName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a summary of an activation to a logging script off the main thread; the comment
     * argument is not kept and the commentaire field is always sent empty.
     */
    class LogActivationTask extends AsyncTask {
        private final String reason;

        public LogActivationTask(String reason, String comment) {
            this.reason = reason;
        }

        protected void onPreExecute() {
        }

        /**
         * Builds a form-encoded body of motif, stock, caisse, commentaire, pays and entreprise,
         * then reads the reply; any exception, including URLEncoder.encode rejecting a null value,
         * returns null instead.
         */
        protected Object doInBackground(Object... arg0) {

            String result = "";
            try {
                // URL of your PHP script
                URL url = new URL("https://accounting.example/logs_abonnements.php");

                // Open a connection
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);

                // Write data to the request body
                OutputStream os = conn.getOutputStream();
                // The body is written before the response is read because getOutputStream must be
                // used before getInputStream on the same connection.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                StringBuilder data = new StringBuilder();

                data.append(URLEncoder.encode("motif", "UTF-8")).append("=");
                data.append(URLEncoder.encode(reason, "UTF-8")).append("&");

                data.append(URLEncoder.encode("stock", "UTF-8")).append("=");
                data.append(URLEncoder.encode("" + stockCount, "UTF-8")).append("&");

                data.append(URLEncoder.encode("caisse", "UTF-8")).append("=");
                data.append(URLEncoder.encode("" + cashBalance, "UTF-8")).append("&");

                data.append(URLEncoder.encode("commentaire", "UTF-8")).append("=");
                data.append(URLEncoder.encode("", "UTF-8")).append("&");

                data.append(URLEncoder.encode("pays", "UTF-8")).append("=");
                data.append(URLEncoder.encode(country, "UTF-8")).append("&");

                data.append(URLEncoder.encode("entreprise", "UTF-8")).append("=");
                data.append(URLEncoder.encode(companyName, "UTF-8"));


                writer.write(data.toString());
                writer.flush();
                writer.close();
                os.close();

                // Read the response
                BufferedReader reader = null;
                // For an HTTP error status this throws, and the catch returns null.
                InputStream in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line reply is joined into one string.
                    result += line;
                }
                reader.close();
                in.close();
                conn.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
            return result;
        }

        protected void onPostExecute(Object result) {

        }
    }


}
