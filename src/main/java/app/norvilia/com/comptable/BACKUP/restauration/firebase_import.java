package app.norvilia.com.comptable.BACKUP.restauration;

import a9.b_2;
import a9.c_2;
import a9.j_2;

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

import f.h_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import o5.e_2;
import o5.f_2;

import util.PreferenceStore;

import y.a_2;

public class firebase_import extends h_2 {
    public SharedPreferences preferences;
    public String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebaseimport);
        final Context context1 = getApplicationContext();
        preferences = context1.getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        mobile = preferences.getString("mobile","");
        /**********Demande de permission pour lécriture **************/

        try {
            if (z.a_2.a(context1,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (a_2.e(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {


                } else {

                    // No explanation needed, we can request the permission.

                    a_2.d(this,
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

        restoreDatabase();



    }


    public void restoreDatabase(){
        String and = DateFormatter.format2("dd-MM-yyyy HH:mm", new Date());
        final String timestamp = and;

        c_2 storage = c_2.c();

        String filename = "comptable_"+mobile;
        final j_2 storageReference = storage.e().d("DATABASES/"+filename+".db");
        final String tmpDb = "/data/"+ getPackageName()+"/databases/comptable.db";

        try {

            final File localFile = File.createTempFile("comptable", "db");
            final Uri uri =Uri.fromFile( localFile);

            // Download the backup into the temporary file
            b_2 fileDownloadTask = new b_2(storageReference, uri);
            if (fileDownloadTask.D(2, false)) {
                fileDownloadTask.F();
            }
            fileDownloadTask.t(new f_2<b_2.a_2>() {
                @Override
                public void e(b_2.a_2 taskSnapshot) {


                    try{
                        File data = Environment.getDataDirectory();
                        File currentDB = new File(data,tmpDb.toString());
                        FileChannel src = new FileInputStream(localFile).getChannel();
                        FileChannel dst = new FileOutputStream(currentDB).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();

                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "done"+e, Toast.LENGTH_SHORT).show();
                        Toast.makeText(getApplicationContext(), "done"+e, Toast.LENGTH_SHORT).show();
                    }

                    Toast.makeText(getApplicationContext(), "Restauration effectuée avec succès", Toast.LENGTH_SHORT).show();
                    /*******Retour sur la page d'accueilen enregistremant des variable*****/
                    PreferenceStore.putString(preferences,"init","initialisé");
                    preferences.edit().putString("licence",getString(R.string.periode_essai)).apply();
                    preferences.edit().putString("periode_end",timestamp).apply();
                    Intent in = new Intent(getApplicationContext(),gerant_main.class);
                    startActivity(in);
                    finishAffinity();
                    System.exit(0);

                }

            });
            fileDownloadTask.s(new e_2() {
                @Override
                public void d(Exception e) {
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
