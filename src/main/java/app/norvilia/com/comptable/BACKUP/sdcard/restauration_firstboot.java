/*
 * Restores the app's SQLite database from a copy kept on an FTP server, but only once the "first"
 * preference is false. The importto button handler loads the country, number and password from
 * shared preferences and starts DatabaseDownloadTask. It then spins until that task writes
 * statusMessage, the one value the two threads share. The task fetches the remote file into the
 * public Documents folder. On success, importto copies that file over the local comptable.db,
 * records the restore and trial dates and opens gerant_main.
 */
package app.norvilia.com.comptable.BACKUP.sdcard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import common.InfoDialogFragment;

import text.format.DateFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

public class restauration_firstboot extends AppCompatActivity {
    /**
     * Written by the background download and polled by importto; volatile makes the task's write
     * visible to the polling thread. Empty means no answer yet.
     */
    public volatile String statusMessage = "";
    public SharedPreferences prefs;
    public ProgressBar progressBar;
    public TextView loadingText;
    /**
     * Formatted once in onCreate and saved as both the last restore time and the trial end.
     */
    public String currentDate;
    /**
     * Filled by loadPreferences from PAYS, NUMERO and PASS; together they form the remote backup
     * file name.
     */
    public String country, accountNumber, password;

    /**
     * Reloads preferences before the download starts, so the remote path is built from current
     * values.
     */
    public void importto(View view) {
        createBackupFolder();
        loadPreferences();

        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

        // The flag defaults to true, so a device that never stored it gets the info dialog and no
        // download.
        boolean isFirstRun = prefs.getBoolean("first", true);
        if (isFirstRun) {
            InfoDialogFragment infoDialog = new InfoDialogFragment();
            infoDialog.message = "";
            infoDialog.show(getSupportFragmentManager(), getString(R.string.infos));
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        } else {
            checkStoragePermission();
            // Cleared before the task starts, so the loop below waits for this run's answer rather
            // than an earlier one.
            statusMessage = "";
            // Inside the task, host and credentials come from gerant_main's static fields, not
            // from these arguments.
            new DatabaseDownloadTask("", "", "", "").execute(new String[]{"login", ""});
            int checkop = 0;
            // waits until the download task has reported a status
            while (checkop == 0) {
                // Any non-empty value ends the wait; the task sets one on every path, exceptions
                // included.
                if (statusMessage.length() > 0) {
                    checkop++;
                    File externalStorage = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)));
                    File internalStorage = Environment.getDataDirectory();
                    String backupDBPath = "/data/" + getPackageName() + "/databases/" + "comptable.db";
                    File externalDB = new File(externalStorage, "comptable.db");
                    File currentDB = getDatabasePath("comptable.db");

                    try {
                        // Failure messages start differently and go straight to the catch. This
                        // matters because the task may already have created or truncated the local
                        // file even when retrieval failed.
                        if (!statusMessage.startsWith("base trouvée")) throw new java.io.FileNotFoundException(statusMessage); // nothing downloaded: keep the database
                        FileChannel backupFileChannel = new FileInputStream(externalDB).getChannel();
                        FileChannel currentFileChannel = new FileOutputStream(currentDB).getChannel();
                        // Copies the whole downloaded file over the live database from offset 0.
                        // Opening the output stream has already truncated the old database.
                        currentFileChannel.transferFrom(backupFileChannel, 0, backupFileChannel.size());
                        backupFileChannel.close();
                        currentFileChannel.close();

                        Toast.makeText(this, R.string.restauration_effectue, Toast.LENGTH_SHORT).show();
                        // The same timestamp is stored here as lastrestore and below as
                        // periode_end.
                        prefs.edit().putString("lastrestore", currentDate).apply();

                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        // Marks the app initialised and sets the licence to the trial-period
                        // label.
                        prefs.edit().putString("init", "initialisé").apply();
                        prefs.edit().putString("licence", getString(R.string.periode_essai)).apply();
                        prefs.edit().putString("periode_end", currentDate).apply();

                        final Intent intent = new Intent(this, gerant_main.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.aucune_base, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Reads the same private preference file as onCreate; a missing key becomes an empty string in
     * the remote file name.
     */
    public final void loadPreferences() {
        prefs = getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        country = prefs.getString("PAYS", "");
        accountNumber = prefs.getString("NUMERO", "");
        password = prefs.getString("PASS", "");
    }

    public void checkStoragePermission() {
        try {
            // Asks only when the permission is missing and no rationale is due; if a rationale
            // should be shown, nothing is requested here.
            boolean shouldRequestPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldRequestPermission) {
                //Request Permission thru popup
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "vérification impossible", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restauration_firstboot);
        // Computed once per creation, so a restore records when the screen opened, not when the
        // copy finished.
        currentDate = DateFormatter.format2("dd-MM-yyyy HH:mm", new Date());
        progressBar = findViewById(R.id.circularProgressbar);
        loadingText = findViewById(R.id.text_load);
        prefs = getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        loadPreferences();
        checkStoragePermission();
        boolean isFirstRun = prefs.getBoolean("first", true);
        createBackupFolder(); // Create the folder if it doesn't exist
        getSupportActionBar().setTitle(R.string.restauration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] grants) {
        // Code 1 is the request made by checkStoragePermission; other codes are ignored.
        switch (reqCode) {
            case 1:
                try {
                    // An empty result array, as when the request is interrupted, is treated like a
                    // refusal.
                    if (grants.length <= 0 || grants[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplicationContext(), "Permission de sauvegarde refusée", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Erreur 002", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Creates the public Documents folder and any parents. Errors and a false mkdirs are ignored,
     * so a missing folder only shows up later as a failed download.
     */
    public final void createBackupFolder() {
        try {
            File folder = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Downloads the remote backup in the background. Its only output is statusMessage;
     * onPostExecute does nothing.
     */
    public class DatabaseDownloadTask extends AsyncTask<Object, Void, Object> {
        public DatabaseDownloadTask(String serverHost, String serverUser, String serverPass, String filePath) {
            super();
        }


        @Override
        public void onPostExecute(Object result) {
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object[] categoryParams) {
            String category = ((String[]) categoryParams)[0];
            try {
                FTPClient ftpClient = new FTPClient();
                // Connection settings are static fields of gerant_main.
                String serv = gerant_main.ftpHost;
                ftpClient.connect(serv);
                String ftpUser = gerant_main.ftpUser;
                String ftppass = gerant_main.ftpPassword;
                if (ftpClient.login(ftpUser, ftppass)) {
                    // Passive mode has the client open the data connection as well as the control
                    // one.
                    ftpClient.enterLocalPassiveMode();
                    // Binary mode keeps the database bytes unchanged; ASCII mode could rewrite
                    // line endings.
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    // Same Documents/comptable.db that importto copies from after a success.
                    File localFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)), "comptable.db");
                    OutputStream file = new FileOutputStream(localFile);
                    // For example, PAYS FR, NUMERO 123 and PASS abc give /comptable perso/FR 123
                    // abc.db.
                    String servfilepath = "/comptable perso/" + country + " " + accountNumber + " " + password + ".db";
                    // Streams the remote file into the local one and returns false when the
                    // transfer does not complete.
                    boolean uploadResult = ftpClient.retrieveFile(servfilepath, file);
                    file.close();
                    if (uploadResult) {
                        Log.v("upload result", "succeeded");
                    }
                    // The success text begins with the prefix that importto checks; its trailing
                    // spaces do not affect startsWith.
                    if (uploadResult) {
                        statusMessage = "base trouvée    ";
                    }
                    if (uploadResult == false) {
                        statusMessage = "base non trouvée";
                    }
                    ftpClient.logout();
                    ftpClient.disconnect();
                } else {
                    // A rejected login reports the same message as a missing file.
                    statusMessage = "base non trouvée";
                }
            } catch (Exception e) {
                // Any connection or file error still sets a status, which is what lets the polling
                // loop in importto end.
                statusMessage = "base non trouvée";
                e.printStackTrace();
            }
            // The return value carries nothing; callers learn the outcome only through
            // statusMessage.
            return null;
        }

    }

}
