/*
 * Restores the local comptable.db from a Firebase Storage backup chosen by the "mobile"
 * preference, then marks the app initialised and restarts into gerant_main. onCreate checks the
 * write-storage permission. If it is already granted, onCreate calls restoreDatabase directly.
 * Otherwise it requests the permission and onRequestPermissionsResult starts the restore once it
 * is granted. restoreDatabase downloads the backup to a temporary file and copies it over the
 * app's database file. It then records init, licence and periode_end, launches the main screen and
 * ends the process.
 */
package app.norvilia.com.comptable.BACKUP.restauration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import text.format.DateFormatter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import preferences.PreferenceStore;

public class firebase_import extends AppCompatActivity {
    public SharedPreferences preferences;
    public String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebaseimport);
        final Context context1 = getApplicationContext();
        preferences = context1.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        // Expected to hold the value inscription saved (phone plus "_simple"), so the storage path
        // in restoreDatabase names the same backup.
        mobile = preferences.getString("mobile","");
        /**********Demande de permission pour lécriture **************/

        try {
            if (ContextCompat.checkSelfPermission(context1,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {


                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Integer.parseInt("1"));


                }
            } else {
                restoreDatabase();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "vérification impossible", Toast.LENGTH_SHORT).show();

        }



    }


    public void restoreDatabase(){
        // Taken when the restore starts, not when it finishes, and captured as final so the
        // success callback can save it as periode_end.
        String and = DateFormatter.format2("dd-MM-yyyy HH:mm", new Date());
        final String timestamp = and;

        FirebaseStorage storage = FirebaseStorage.getInstance();

        String filename = "comptable_"+mobile;
        final StorageReference storageReference = storage.getReference().child("DATABASES/"+filename+".db");
        // Resolved against Environment.getDataDirectory(), this gives
        // /data/data/<package>/databases/comptable.db.
        final String tmpDb = "/data/"+ getPackageName()+"/databases/comptable.db";

        try {

            // The file goes in the default temp directory; the suffix "db" is appended without a
            // dot.
            final File localFile = File.createTempFile("comptable", "db");
            final Uri uri =Uri.fromFile( localFile);

            // Download the backup into the temporary file
            FileDownloadTask fileDownloadTask = storageReference.getFile(uri);
            fileDownloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {


                    try{
                        File data = Environment.getDataDirectory();
                        File currentDB = new File(data,tmpDb.toString());
                        FileChannel src = new FileInputStream(localFile).getChannel();
                        FileChannel dst = new FileOutputStream(currentDB).getChannel();
                        // FileOutputStream truncates the existing database file, and the whole
                        // download is then copied in from position 0.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();

                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "done"+e, Toast.LENGTH_SHORT).show();
                        Toast.makeText(getApplicationContext(), "done"+e, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(getApplicationContext(), "Restauration effectuée avec succès", Toast.LENGTH_SHORT).show();
                    /*******Retour sur la page d'accueilen enregistremant des variable*****/
                    PreferenceStore.putString(preferences,"init","initialisé");
                    // The licence is reset to the trial-period string, and periode_end receives
                    // the timestamp taken at the start.
                    preferences.edit().putString("licence",getString(R.string.periode_essai)).apply();
                    preferences.edit().putString("periode_end",timestamp).apply();
                    Intent in = new Intent(getApplicationContext(),gerant_main.class);
                    startActivity(in);
                    // finishAffinity clears the task. System.exit then ends the process, which
                    // drops in-memory state such as database handles opened before the file was
                    // replaced.
                    finishAffinity();
                    System.exit(0);

                }

            });
            fileDownloadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed download only shows an empty toast; nothing is retried.
                    Toast.makeText(getApplicationContext(), "" , Toast.LENGTH_SHORT).show();

                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Make sure it's our original WRITE_EXTERNAL_STORAGE request
        if (requestCode == Integer.parseInt("1")) {
            try{
                // An empty grantResults array, returned when the request is interrupted, is
                // handled as a refusal.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission de sauvegarde ", Toast.LENGTH_SHORT).show();

                    restoreDatabase();

                } else {
                    Toast.makeText(this, "Permission refusée impossible de restaurer vos données.", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "Erreur 002", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
