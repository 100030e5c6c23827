/*
 * An accounting app's backup screen that replaces the local SQLite file comptable.db with a copy
 * downloaded over FTP, lists a user's backup dates fetched by HTTP POST, resets the database, and
 * logs the account out. Both FTP tasks download into a sibling ".import" file and rename it over
 * the database only when the transfer succeeds, then report through setStatus into the shared
 * status string. importto waits on that string after starting BackupTask; RestoreTask instead
 * reports through restoreSucceeded, which its onPostExecute reads. The tasks and the activity
 * share the static progressBar and loadText views, and the restore menu checks credentials against
 * gerant_main.restaurationSnapshot before starting RestoreTask.
 */
package app.norvilia.com.comptable.BACKUP.sdcard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import notifier.BanqueNotifier;
import common.InfoDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.ComptableDbHelper;

import backup.dialog.RestoreItemClickListener;

import preferences.PreferenceStore;

import text.format.DateFormatter;

public class sqlite_back_restore extends AppCompatActivity {
  /**
   * Written by RestoreTask.doInBackground on the worker thread and read in its onPostExecute on
   * the UI thread; it starts false and is not reset between restores.
   */
  public boolean restoreSucceeded = false;
  public static TextView lastSaveView;
  public String country;
  public String accountNumber;
  public String password;
  public String mobile;
  public String section = "";

  public SharedPreferences prefs;
  /**
   * Set true in onCreate and false when the user leaves through the back button or the home arrow.
   */
  public static boolean active;
  /**
   * Static, so these views belong to the most recently created instance of this screen; every task
   * and dialog here shows and hides them.
   */
  public static ProgressBar progressBar;
  public static TextView loadText;
  public static TextView referenceView;
  public static TextView versionView;
  /**
   * Stays empty until the restore dialog matches a stored entry; a non-empty value makes
   * RestoreTask write a new code to Firebase after a successful restore.
   */
  public String restoreUserId = "";
  public boolean restartAfterRestore;
  public String currentDate;
  /**
   * Volatile because setStatus writes it on an AsyncTask worker thread while waitForLogin spins on
   * it from the calling thread; without it the loop might never see the write.
   */
  public volatile String status = "";
  public Dialog dialog;
  public TextInputEditText backupField;
  public TextInputEditText backupPassField;
  public TextInputEditText loginField;
  public Button confirmButton;
  public EditText deleteCodeField;
  public String userId = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sqlite_back_restore);

    // Formatted once when the screen opens, so importto saves this opening time as "lastrestore",
    // not the moment the restore finished.
    currentDate = DateFormatter.format2("dd-MM-yyyy HH:mm", new Date());

    gerant_main.incrementMonitoringCounter("sauvegarde");
    active = true;
    progressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
    loadText = (TextView) findViewById(R.id.text_load);
    referenceView = findViewById(R.id.reference);
    versionView = findViewById(R.id.version_app);
    Button valider = findViewById(R.id.restauration_id);
    requestStoragePermission();

    prefs =
        getSharedPreferences(
            "app.norvilia.com.comptable", Context.MODE_PRIVATE);
    String xdate = prefs.getString("authentification", " ");
    String lastSave = prefs.getString("lastsave", "");
    String lastRestore = prefs.getString("lastrestore", "");
    try {
      String user_id = prefs.getString("user_id", "null");
      String reference = "";
      // Without a stored user_id the reference shown is the saved mobile number; otherwise the
      // fixed prefix is joined to the user_id.
      if (user_id == null || user_id == "null") {
        reference = prefs.getString("mobile", "");
      } else {
        reference = "00008678" + user_id;
      }
      referenceView.setText("REF : " + reference);
      versionView.setText("Ver : " + gerant_main.versionCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    loadPrefs();
    Boolean first = prefs.getBoolean("first", true);
    try {
      lastSaveView = (TextView) findViewById(R.id.lastsave);
      lastSaveView.setText("" + lastSave);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // getStringExtra returns null when the extra is absent; TextUtils.isEmpty treats null as
    // empty, so equals is only reached with a real value.
    section = getIntent().getStringExtra("section");
    if (!TextUtils.isEmpty(section)) {
      if (section.equals("boot_restore")) {
        // A "boot_restore" launch opens the backup date list at once; the view argument is not
        // used by the callee.
        recuperation_date_liste(loadText.getRootView());
      }
    }
    createDocumentsFolder();
    getSupportActionBar().setTitle(R.string.sauvegarde);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  /**
   * Shown by importto on a first run in place of a restore, it also hides the progress views that
   * importto has just made visible.
   */
  public final void showInfoDialog() {
    InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
    infoDialogFragment.message = "";
    infoDialogFragment.show(getSupportFragmentManager(), getString(R.string.infos));
    progressBar.setVisibility(View.GONE);
    loadText.setVisibility(View.GONE);
  }

  @Override
  public void onBackPressed() {
    active = false;
    getOnBackPressedDispatcher().onBackPressed();
  }

  /**
   * Creates the public Documents directory if missing; any failure is only logged, so callers go
   * on whether or not it exists.
   */
  public final void createDocumentsFolder() {
    try {
      File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
      File dir = new File(String.valueOf(path));
      if (!dir.exists()) {
        dir.mkdirs();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Blocks the calling thread until BackupTask reports. status is cleared first so a result left
   * by an earlier run is not taken as the new one; BackupTask.doInBackground calls setStatus on
   * each of its paths, which ends the loop.
   */
  public final void waitForLogin() {
    status = "";
    new BackupTask("", "", "", "").execute(new String[] {"login", ""});
    // Busy-waits until the download task has reported a status.
    int ok = 0;
    do {
      if (status.length() > 0) {
        ok++;
      }
    } while (ok == 0);
  }

  public void deconnect_account(View v) {}

  /**
   * Both messages are 16 characters long because the first is padded with four spaces. importto
   * tests startsWith("base trouvée"), which "base non trouvée" does not match, because its sixth
   * character is "n" and not "t".
   */
  public String setStatus(boolean x) {
    if (x) {
      status = "base trouvée    ";
    }
    if (!x) {
      status = "base non trouvée";
    }
    return status;
  }

  /**
   * Asks for a confirmation code, then wipes and reseeds the database. Only the exact code also
   * shown in the error toast is accepted; anything else leaves the dialog open with that toast.
   */
  public void delete(View v) {

    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_confirm_suppression);
    deleteCodeField = (EditText) dialog.findViewById(R.id.code_sup);
    TextView annuler = (TextView) dialog.findViewById(R.id.annuler);
    Button suppression = (Button) dialog.findViewById(R.id.suppression);

    suppression.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (!TextUtils.isEmpty(deleteCodeField.getText())
                && deleteCodeField.getText().toString().equals("2135")) {
              try {
                // Opens the database, drops every table, recreates them and seeds a finance row
                // with two zero amounts before closing it. An exception here is only logged, and
                // the toast and finish below still run.
                ComptableDbHelper dbHelper = ComptableDbHelper.getInstance(getApplication());
                dbHelper.openWritableDatabase();
                dbHelper.dropAllTables();
                dbHelper.recreateTables();
                dbHelper.insertFinances(0L, 0L);
                dbHelper.database.close();
              } catch (Exception e) {
                e.printStackTrace();
              }
              Toast.makeText(
                      getApplicationContext(),
                      R.string.reinitialisation_effectue,
                      Toast.LENGTH_SHORT)
                  .show();
              dialog.dismiss();
              finish();
            } else {
              Toast.makeText(
                      getApplicationContext(),
                      "Veuillez saisir le code 2135 pour supprimer",
                      Toast.LENGTH_LONG)
                  .show();
            }
          }
        });

    annuler.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
    dialog.show();
  }
  /**
   * The country, account number and password read here form the remote file name that BackupTask
   * downloads.
   */
  public final void loadPrefs() {
    prefs =
        getSharedPreferences(
            "app.norvilia.com.comptable", Context.MODE_PRIVATE);
    country = prefs.getString("PAYS", "");
    accountNumber = prefs.getString("NUMERO", "");
    mobile = prefs.getString("mobile", "");
    password = prefs.getString("PASS", "");
  }

  /**
   * Asks for the storage permission only when it is not granted and no rationale is due; request
   * code 1 is the code onRequestPermissionsResult checks for.
   */
  public void requestStoragePermission() {
    try {
      if (ContextCompat.checkSelfPermission(
                  this, "android.permission.WRITE_EXTERNAL_STORAGE")
              != PackageManager.PERMISSION_GRANTED
          && !ActivityCompat.shouldShowRequestPermissionRationale(
              this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        ActivityCompat.requestPermissions(
            this,
            new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
            1);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, "vérification impossible", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Downloads the file "<country> <accountNumber> <password>.db" from the remote "comptable perso"
   * folder using the fields loaded by loadPrefs. The constructor arguments are ignored.
   */
  public class BackupTask extends AsyncTask {
    public BackupTask(String xnumber, String xpassword, String givenMobile, String xId) {}

    @Override
    public void onPreExecute() {}

    /**
     * Downloading file in background thread
     */
    @Override
    public Object doInBackground(Object[] args) {
      String login = ((String[]) args)[0];
      try {
        FTPClient ftpclient1 = new FTPClient();
        ftpclient1.connect(gerant_main.ftpHost);
        boolean flag = ftpclient1.login(gerant_main.ftpUser, gerant_main.ftpPassword);
        if (flag) {
          ftpclient1.enterLocalPassiveMode();
          ftpclient1.setFileType(FTP.BINARY_FILE_TYPE);
          File path = Environment.getDataDirectory();
          String currentDBPath =
              "/data/"
                  + getApplication().getPackageName()
                  + "/databases/"
                  + "comptable.db";
          File file = getDatabasePath("comptable.db");
          boolean exists = false;

          exists = file.exists();

          File download = new File(file.getPath() + ".import"); // the database is replaced only by a found backup
          // The download goes to comptable.db.import, so a failed or partial transfer never
          // overwrites the live database.
          java.io.OutputStream outputstream = new FileOutputStream(download);
          boolean success =
              ftpclient1.retrieveFile(
                  "/comptable perso/"
                      + country
                      + " "
                      + accountNumber
                      + " "
                      + password
                      + ".db",
                  outputstream);
          outputstream.close();
          if (success) {
            Log.v("upload result", "succeeded");
          }
          // On success the temporary file replaces the database and the status reports whether
          // that rename worked. On failure the partial file is deleted and the status reports
          // "base non trouvée".
          if (success) success = download.renameTo(file);
          else download.delete();
          setStatus(success);
          // The session is logged out before the socket is closed, and only after the status is
          // set, so the waiting thread may resume before the disconnect finishes.
          ftpclient1.logout();

          ftpclient1.disconnect();
        } else {
          // A rejected FTP login is reported the same way as a missing backup.
          setStatus(false);
        }
      } catch (Exception e) {
        setStatus(false);
        e.printStackTrace();
      }

      return null;
    }

    @Override
    public void onPostExecute(Object o) {
    }
  }

  /**
   * Downloads "<backupName>_<login>.db" from the remote database_mobile folder. The constructor
   * stores its first argument as login and its second as backupName, so the restore menu's call
   * with (identifier, backup) gives, for "5551234" and "shop", the file "shop_5551234.db".
   */
  public class RestoreTask extends AsyncTask {
    public final String login;
    public final String backupName;

    public RestoreTask(String backup, String user) {
      login = backup;
      backupName = user;
    }
    /**
     * Shows the progress bar before starting the background thread
     */

    @Override
    public void onPreExecute() {
      // Runs on the UI thread before doInBackground, so the progress views appear before the
      // transfer starts.
      progressBar.setVisibility(View.VISIBLE);
      loadText.setVisibility(View.VISIBLE);
    }

    /**
     * Downloading file in background thread
     */
    @Override
    public Object doInBackground(Object[] args) {
      String restoreId = ((String[]) args)[0];
      try {
        FTPClient ftpclient1 = new FTPClient();
        ftpclient1.connect(gerant_main.ftpHost);
        boolean flag = ftpclient1.login(gerant_main.ftpUser, gerant_main.ftpPassword);
        if (flag) {
          ftpclient1.enterLocalPassiveMode();
          ftpclient1.setFileType(FTP.BINARY_FILE_TYPE);
          File path = Environment.getDataDirectory();
          String currentDBPath =
              "/data/"
                  + getApplication().getPackageName()
                  + "/databases/"
                  + "comptable.db";
          File file = getDatabasePath("comptable.db");
          boolean exists = false;

          exists = file.exists();

          // Checks that the file exists before opening the temporary file, so a missing backup
          // leaves nothing behind on disk.
          if (ftpclient1.listFiles("/ledger-service.example/database_mobile/" + backupName + "_" + login + ".db").length > 0) {

            File download = new File(file.getPath() + ".import");
            java.io.OutputStream outputstream = new FileOutputStream(download);
            restoreSucceeded =
                ftpclient1.retrieveFile(
                    "/ledger-service.example/database_mobile/"
                        + backupName + "_" + login + ".db",
                    outputstream);
            outputstream.close();
            // The same download-then-rename step as BackupTask: only a complete transfer plus a
            // successful rename counts as a restore.
            if (restoreSucceeded) restoreSucceeded = download.renameTo(file);
            else download.delete();
          } else {
            restoreSucceeded = false;
          }
          if (restoreSucceeded) {
            Log.v("upload result", "succeeded");
          }
          // If the FTP login is rejected, this block is skipped, so neither status nor
          // restoreSucceeded changes and onPostExecute reads the earlier value.
          setStatus(restoreSucceeded);
          ftpclient1.logout();
          ftpclient1.disconnect();
        }
      } catch (Exception e) {
        setStatus(false);
        e.printStackTrace();
      }

      return null;
    }

    @Override
    public void onPostExecute(Object o) {
      progressBar.setVisibility(View.INVISIBLE);
      loadText.setVisibility(View.INVISIBLE);
      if (restoreSucceeded) {
        // Marks the app as initialised so other screens can see that a database is in place.
        PreferenceStore.putString(prefs, "init", "initialisé");
        Toast.makeText(
                getApplicationContext(), "Restauration effectuée avec succès", Toast.LENGTH_SHORT)
            .show();
        // After a direct restore, the entry under restauration_direct/<id> gets a new
        // five-character code, each character a digit 1 to 9 (for example "48213"), in place of
        // the value the dialog just matched.
        if (restoreUserId.length() > 0){
          DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("restauration_direct/"+restoreUserId);
          Random r = new SecureRandom();
          char n = "123456789".charAt(r.nextInt(9));
          char n2 = "123456789".charAt(new SecureRandom().nextInt(9));
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < 5; i++) {
            sb.append("123456789".charAt(r.nextInt(9)));
          }
          ref.setValue(sb.toString());
        }
        // A direct restore ends every activity in the task and then the process, so the next
        // launch opens the replaced database file afresh.
        if (restartAfterRestore) {
          finishAffinity();
          System.exit(0);
        }
      } else {
        Toast.makeText(getApplicationContext(), "sauvegarde non accessible", Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.save_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The home arrow finishes the screen, but execution still falls through to the menu checks and
    // to super below.
    if (item.getItemId() == android.R.id.home) {
      active = false;
      this.finish();
    }

    // Opens the direct-restore dialog, which asks for an identifier, a backup name and a backup
    // password.
    if (id == R.id.restaure) {

      dialog = new Dialog(sqlite_back_restore.this);
      dialog.setContentView(R.layout.dialog_restauration_direct);
      loginField = (TextInputEditText) dialog.findViewById(R.id.identifiant);
      backupField = (TextInputEditText) dialog.findViewById(R.id.sauvegarde);
      backupPassField = (TextInputEditText) dialog.findViewById(R.id.pass_sauvegarde);

      confirmButton = (Button) dialog.findViewById(R.id.ajouter);

      confirmButton.setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // An empty identifier does nothing and gives no message. An empty backup name or
              // password skips the check as well, so the "incorrect" toast never appears in those
              // cases.
              if (TextUtils.isEmpty(loginField.getText())) {
              } else if (!TextUtils.isEmpty(backupField.getText())
                  && !TextUtils.isEmpty(backupPassField.getText())) {
                // The stored entry of the given login whose value matches the given password starts a restore
                // (there are none before the home screen has read them, at the first start)
                boolean correctTx = false;
                // Each child's key must equal the identifier exactly, and its value, turned into
                // text, must equal the trimmed password. Keys are unique within one Firebase
                // snapshot, so at most one child can start a restore.
                for (Object record : gerant_main.restaurationSnapshot == null ? new ArrayList<>() : (Iterable) gerant_main.restaurationSnapshot.getChildren()) {
                  DataSnapshot userRecord = (DataSnapshot) record;
                  DatabaseReference checkNode = userRecord.getRef();

                  Object passHash = userRecord.getValue();
                  try {
                    String codeOnFirebase =
                        String.valueOf(passHash);
                    String givenPass = backupPassField.getText().toString().trim();
                    String mobile_given = String.valueOf(checkNode.getKey());

                    if (givenPass.equals(codeOnFirebase) && mobile_given.equals(loginField.getText().toString())) {
                      restartAfterRestore = true;
                      restoreUserId = mobile_given;
                      correctTx = true;
                      new RestoreTask(loginField.getText().toString(), backupField.getText().toString())
                          .execute(new String[] {"login", ""});
                      dialog.dismiss();
                    }

                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                // Also shown when the snapshot is null or has no children, since then the loop
                // never runs.
                if (!correctTx) {
                  Toast.makeText(getBaseContext(), "incorrect", Toast.LENGTH_LONG).show();
                }
              }
            }
          });
      dialog.show();
    } else if (id == R.id.profil) {
      dialog = new Dialog(sqlite_back_restore.this);
      dialog.setContentView(R.layout.dialog_profil);
      loginField = (TextInputEditText) dialog.findViewById(R.id.identifiant);
      backupField = (TextInputEditText) dialog.findViewById(R.id.sauvegarde);
      backupPassField = (TextInputEditText) dialog.findViewById(R.id.pass_sauvegarde);

      mobile = prefs.getString("mobile", "");
      userId = prefs.getString("user_id", "0");

      String mobile_login = prefs.getString("mobile", "");

      if (mobile_login.length() < 2) {
        mobile_login = prefs.getString("numero_wh", "");
      }

      String reference = prefs.getString("EMAIL", "");

      if (mobile.length() > 5) {
        backupField.setVisibility(View.VISIBLE);
        backupField.setText(mobile);
      }

      if (userId.length() > 1) {
        loginField.setVisibility(View.VISIBLE);
        backupField.setVisibility(View.VISIBLE);
        backupPassField.setVisibility(View.VISIBLE);
        loginField.setText(reference);
        backupField.setText(mobile_login);
      }

      confirmButton = (Button) dialog.findViewById(R.id.ajouter);
      dialog.show();

      // The confirm button opens a logout confirmation rather than saving anything.
      confirmButton.setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              AlertDialog.Builder alertDialogBuilder =

                  new AlertDialog.Builder(sqlite_back_restore.this);

              // set title
              alertDialogBuilder.setTitle(getString(R.string.deconnexion));

              // set dialog message
              alertDialogBuilder
                  .setMessage(" Votre compte sera déconnecté . Vous ne pourrez plus effectuer de sauvegarde ?  ")
                  .setPositiveButton(
                      R.string.confirm,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                          // Setting "authentification" to "no" marks the account as logged out in
                          // preferences.
                          PreferenceStore.putString(prefs, "authentification", "no");

                          Toast.makeText(
                                  getApplicationContext(), "Compte deconnecté avec succès", 1)
                              .show();

                          // The listener's own parameter is also called dialog, so the profile
                          // dialog field has to be reached through the activity reference.
                          sqlite_back_restore.this.dialog.dismiss();

                          finish();
                        }
                      });
              // Choosing "no" only closes the alert; the profile dialog stays open.
              alertDialogBuilder.setNegativeButton(
                  R.string.non,
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // if this button is clicked, just close
                      // the dialog box and do nothing

                    }
                  });

              alertDialogBuilder.show();
            }
          });
    }
    return super.onOptionsItemSelected(item);
  }

  @SuppressLint("NewApi")
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {

    // Code 1 is the code requestStoragePermission uses. A grant needs no action, while a denial or
    // an empty result array only shows a toast.
    if (requestCode == 1) {

      try {

        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {

        } else {

          Toast.makeText(getApplicationContext(), "Permission de sauvegarde refusée", Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Erreur 002", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Raw "date_time" values from the last parsed server reply; displayDates holds their formatted
   * form at the same indexes.
   */
  public String[] saveDates;
  public String[] displayDates;

  /**
   * Posts the user id to the backup log service, parses the JSON array reply and shows each
   * entry's "date_time" as a list in a dialog.
   */
  public class FetchSaveListTask extends AsyncTask {

    public FetchSaveListTask() {}

    @Override
    public void onPreExecute() {}

    @Override
    public Object doInBackground(Object[] params) {
      String finalResult = null;
      try {
        String user_id = ((String[]) params)[0];
        URL url =
            new URL(
                "https://ledger-service.example/extract_sauvegarde_log.php");

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);

        OutputStream outputStream = httpURLConnection.getOutputStream();
        BufferedWriter bufferedWriter =
            new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        // A form-encoded body such as "user_id=42", with both name and value URL-encoded.
        String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
        bufferedWriter.write(data);
        bufferedWriter.flush();
        bufferedWriter.close();
        outputStream.close();

        InputStream inputStream = httpURLConnection.getInputStream();
        BufferedReader bufferedReader =
            new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
        StringBuilder sb = new StringBuilder();
        String response = "";
        while ((response = bufferedReader.readLine()) != null) {
          sb.append(response);
        }

        bufferedReader.close();
        inputStream.close();
        httpURLConnection.disconnect();
        finalResult = sb.toString();
        // A reply that is not a JSON array, or an entry without "date_time", throws here.
        // finalResult becomes null and saveDates keeps whatever it held before.
        JSONArray jsonArray = new JSONArray(sb.toString());

        saveDates = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          String dateTime = jsonObject.getString("date_time");
          saveDates[i] = dateTime;
        }

      } catch (Exception e) {
        e.printStackTrace();
        finalResult = null;
      }

      return finalResult;
    }

    @Override
    public void onPostExecute(Object result) {
      String finalResult = (String) result;
      // A null result is replaced by "ras", so the comparisons below never meet null.
      if (finalResult == null) {
        finalResult = "ras";
      }
      if (finalResult.equals("Fait")) {
      } else if (finalResult.equals("L'utilisateur n'est pas enregistre")) {

      } else {
      }
      Dialog dialog = new Dialog(sqlite_back_restore.this);
      dialog.setContentView(R.layout.dialog_save_list);
      try {
        // If no reply was ever parsed, saveDates is null. The exception is caught below, no dialog
        // appears, and the progress views are still hidden at the end.
        displayDates = new String[saveDates.length];

        for (int i = 0; i < saveDates.length; i++) {

          // Each value is read as epoch milliseconds; a value that is not numeric throws and
          // aborts the whole list.
          Date myCalDate = new Date(Long.parseLong(saveDates[i]));
          String displayDate =
              new SimpleDateFormat("EEEE ,  dd-MM-yyyy HH:mm").format(myCalDate);
          displayDates[i] = displayDate;
        }

        ListView saveList = (ListView) dialog.findViewById(R.id.save_list);

        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(
                sqlite_back_restore.this, android.R.layout.simple_list_item_1, displayDates);
        saveList.setAdapter(adapter);

        // Item clicks are handled by RestoreItemClickListener, which receives this activity and
        // the list dialog.
        saveList.setOnItemClickListener(
            new RestoreItemClickListener(
                sqlite_back_restore.this, dialog));

        dialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }

      progressBar.setVisibility(View.INVISIBLE);
      loadText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Picks the id to send: a stored mobile longer than 5 characters wins; otherwise a stored
   * numeric user_id above 0 is used. For mobile "" and user_id "42" it sends "42".
   */
  public void recuperation_date_liste(View v) {
    try {
      String selected_mobile_login = prefs.getString("mobile", "");
      String selected_user_Id = prefs.getString("user_id", "0");

      // An empty userId falls back to "0" before the preferences are checked, so the request
      // always carries some value.
      if (userId.length() < 1) {
        userId = "0";
      }
      if (selected_mobile_login.length() > 5) {
        userId = selected_mobile_login;
      } else if (Long.parseLong(selected_user_Id) > 0L) {
        userId = selected_user_Id;
      }

      progressBar.setVisibility(View.VISIBLE);
      loadText.setVisibility(View.VISIBLE);
      new FetchSaveListTask().execute(new String[] {userId});
    } catch (NumberFormatException e) {
      Toast.makeText(getApplicationContext(), "Erreur détectée ", Toast.LENGTH_SHORT).show();
      e.printStackTrace();
    }
  }

  public void export(View v) {
    // When gerant_main.periodEnd equals "licence_expire", a toast is shown and nothing else
    // happens.
    if (!gerant_main.periodEnd.equals("licence_expire")) {

      createDocumentsFolder();
      loadPrefs();
      String currentDBPath =
          String.valueOf(getDatabasePath("comptable.db"));

      requestStoragePermission();

      ConnectivityManager connectivityManager =
          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // With no connected network the progress views are hidden and a toast asks for a connection.
      // Otherwise the views are shown and a BanqueNotifier is created; nothing in this method
      // hides them again.
      if (networkInfo != null && networkInfo.isConnected()) {
        progressBar.setVisibility(View.VISIBLE);
        loadText.setVisibility(View.VISIBLE);
        try {
          BanqueNotifier not = new BanqueNotifier(getApplication());
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(this, "erreur 0001 " + e, Toast.LENGTH_SHORT).show();
        }
      } else {
        progressBar.setVisibility(View.GONE);
        loadText.setVisibility(View.GONE);
        Toast.makeText(this, "Veuillez vous connecter à internet.", Toast.LENGTH_SHORT).show();
      }

    } else {
      Toast.makeText(this, R.string.sauvegarde_indisponible, Toast.LENGTH_SHORT).show();
    }
  }

  public void synchro(View v) {
    AlertDialog.Builder adb = new AlertDialog.Builder(getApplicationContext());
    throw null;
  }

  /**
   * Restores from the FTP backup keyed by country, account number and password, unless the "first"
   * preference is still true, in which case the info dialog appears instead.
   */
  public void importto(View v) {
    createDocumentsFolder();

    loadPrefs();
    progressBar.setVisibility(View.VISIBLE);
    loadText.setVisibility(View.VISIBLE);
    Boolean premier = prefs.getBoolean("first", true);
    if (premier) {
      showInfoDialog();
    } else {

      requestStoragePermission();

      // Returns only after BackupTask has set status, so the status check below sees this run's
      // result.
      waitForLogin();
      String lastSave = prefs.getString("lastsave", "");
      String lastRestore = prefs.getString("lastrestore", "");

      // What the callers imply (restauration_firstboot.importto does the same after its download): report, keep the date.
      if (status.startsWith("base trouvée")) {
        Toast.makeText(this, R.string.restauration_effectue, Toast.LENGTH_SHORT).show();
        // lastrestore receives the time the screen was opened, and both values go through one
        // editor and a single apply.
        prefs.edit().putString("lastrestore", currentDate).putString("init", "initialisé").apply();
      } else {
        Toast.makeText(this, R.string.aucune_base, Toast.LENGTH_SHORT).show();
      }
      // These hide the progress views after the result toast, whichever message was shown.
      progressBar.setVisibility(View.GONE);
      loadText.setVisibility(View.GONE);
    }
  }
}
