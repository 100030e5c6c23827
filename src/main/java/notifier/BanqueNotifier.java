/*
 * Constructing the object starts the work: the constructor fixes the account key and a backup name
 * taken from the current time in milliseconds, then launches UploadTask. doInBackground uploads
 * the database file by FTP, and only a stored file leads on to recordBackup. onPostExecute writes
 * lastsave from the same backup name and updates the static views of sqlite_back_restore. The same
 * millisecond string names the remote file, is sent as date_time and is formatted for lastsave, so
 * the three stay in step.
 */
package notifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.norvilia.com.comptable.BACKUP.sdcard.sqlite_back_restore;
import app.norvilia.com.comptable.GERANT.gerant_main;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

// Online backup of the database: uploads comptable.db by FTP to the path that sqlite_back_restore's
// restore reads back (/ledger-service.example/database_mobile/<backup>_<user>.db), records the backup
// so that the backup list (extract_sauvegarde_log) returns it, writes "lastsave" and updates the
// progress views of sqlite_back_restore when that screen is open. Runs off the main thread.
public class BanqueNotifier {

    /**
     * The parent and this folder are created before each upload; makeDirectory results are
     * ignored, so an existing folder does not stop the upload.
     */
    public static final String BACKUP_FOLDER = "/ledger-service.example/database_mobile/";
    public static final String RECORD_URL = "https://ledger-service.example/insert_sauvegarde_log.php";

    /**
     * The application context is kept, so the task, which may outlive the calling screen, does not
     * hold that screen.
     */
    public final Context context;
    public final SharedPreferences prefs;
    public final String userId;
    public final String backupName;

    public BanqueNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        this.userId = backupUserId(prefs);
        this.backupName = String.valueOf(System.currentTimeMillis());
        new UploadTask().execute();
    }

    // Same account key as the backup list of sqlite_back_restore (recuperation_date_liste).
    public static String backupUserId(SharedPreferences prefs) {
        String mobile = prefs.getString("mobile", "");
        String userId = prefs.getString("user_id", "0");
        if (mobile != null && mobile.length() > 5) {
            return mobile;
        }
        try {
            if (Long.parseLong(userId) > 0L) {
                return userId;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "0";
    }

    public class UploadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            File file = context.getDatabasePath("comptable.db");
            // A missing database file ends the task with false, so the failure toast shows without
            // any network call.
            if (!file.exists()) {
                return false;
            }
            FTPClient ftpClient = new FTPClient();
            boolean uploaded = false;
            try {
                // Connection settings come from static fields of gerant_main.
                ftpClient.connect(gerant_main.ftpHost);
                if (ftpClient.login(gerant_main.ftpUser, gerant_main.ftpPassword)) {
                    // Passive mode and binary type are set before storing, since ASCII mode may
                    // alter the bytes of the SQLite file.
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    ftpClient.makeDirectory("/ledger-service.example");
                    ftpClient.makeDirectory(BACKUP_FOLDER);
                    InputStream inputStream = new FileInputStream(file);
                    // The remote name is <backupName>_<userId>.db inside BACKUP_FOLDER.
                    uploaded = ftpClient.storeFile(BACKUP_FOLDER + backupName + "_" + userId + ".db", inputStream);
                    inputStream.close();
                    ftpClient.logout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including a failed login or an exception.
                try {
                    if (ftpClient.isConnected()) {
                        ftpClient.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A backup counts as done only when both the upload and its record succeed.
            if (uploaded) {
                uploaded = recordBackup();
            }
            return uploaded;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // backupName is parsed back into a time, so lastsave shows the same instant as the
                // file name, in dd-MM-yyyy HH:mm form.
                String lastSave = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(Long.parseLong(backupName)));
                prefs.edit().putString("lastsave", lastSave).apply();
                // The state of sqlite_back_restore is static; its views and the toast are touched
                // only while that screen is marked active.
                if (sqlite_back_restore.active && sqlite_back_restore.lastSaveView != null) {
                    sqlite_back_restore.lastSaveView.setText(lastSave);
                }
            }
            // The progress views are hidden on success and on failure alike.
            if (sqlite_back_restore.active) {
                if (sqlite_back_restore.progressBar != null) {
                    sqlite_back_restore.progressBar.setVisibility(View.GONE);
                }
                if (sqlite_back_restore.loadText != null) {
                    sqlite_back_restore.loadText.setVisibility(View.GONE);
                }
                Toast.makeText(context, success ? "Sauvegarde effectuée" : "Échec de la sauvegarde", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Records the backup (user, date_time) on the server that lists the backups.
    public boolean recordBackup() {
        try {
            // The POST sends a form body user_id=<userId>&date_time=<backupName>, URL-encoded as
            // UTF-8.
            HttpURLConnection connection = (HttpURLConnection) new URL(RECORD_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8")
                    + "&" + URLEncoder.encode("date_time", "UTF-8") + "=" + URLEncoder.encode(backupName, "UTF-8"));
            writer.flush();
            writer.close();
            outputStream.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            // The reply body is read in full but only logged; success depends on the HTTP 200
            // status alone.
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            Log.v("sauvegarde", answer.toString());
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Any network or I/O error returns false, so onPostExecute reports failure.
            e.printStackTrace();
            return false;
        }
    }
}
