/*
 * Shows the signed-in business's affiliate commission and its referred clients, and lets it share
 * a referral link or ask to withdraw its commission. onCreate resolves a reference id from private
 * preferences, using the user id or else the mobile number, and opens the login screen when
 * neither is found; otherwise it starts two background POST requests. ClientListTask fills the
 * client list and count, while BalanceTask fills the commission label and commisionTotal, which
 * retrait later checks against a currency-dependent minimum. Both tasks share the progress dialog
 * that BalanceTask's constructor opens, and each task dismisses it when it finishes.
 */
package app.norvilia.com.comptable.AFFILIATION;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.licence.FeedbackMailTask;
import app.norvilia.com.comptable.AUTHENTIFICATION.connexion;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import validation.FieldValidator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class affiliation extends AppCompatActivity {

    /**
     * Rows built by ClientListTask, one string per referred client, used as the list adapter's
     * data.
     */
    public String[] resultItems;
    /**
     * Commission parsed from the balance response; it stays 0 until BalanceTask succeeds, so
     * retrait refuses any withdrawal before then.
     */
    public long  commisionTotal;
    /**
     * Opened by BalanceTask's constructor and dismissed by the onPostExecute of both tasks; both
     * calls act on this one dialog.
     */
    public ProgressDialog progressDialog;
    public TextView tcomision;
    public SharedPreferences prefs;
   /**
    * Reference sent to both endpoints and appended to the shared link; resolved in onCreate.
    */
   public String ref_entreprise =null;



    @Override
    public void onBackPressed()
    {
        // Closes the screen directly, without calling the default back handling.
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiliation);
        gerant_main.incrementMonitoringCounter("affiliation");


        prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);

        // A missing user id yields the default literal "null", which the next test catches.
        ref_entreprise = prefs.getString("user_id", "null");



        // Falls back to the stored mobile number when no user id is stored.
        if(ref_entreprise == null || ref_entreprise=="null")
            try
            {
                ref_entreprise = prefs.getString("mobile","");

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


        // An empty mobile number also counts as no reference, so the login screen opens with
        // section "affiliation" and no request is sent.
        if(ref_entreprise==null ||ref_entreprise=="null" || ref_entreprise.isEmpty()) {
            Intent intent = new Intent(getBaseContext(), connexion.class);
            intent.putExtra("section","affiliation");
            startActivity(intent);
        }

        else {

            // The two requests run independently and write to separate views and fields; only the
            // progress dialog is shared between them.
            new ClientListTask().execute();
            new BalanceTask().execute();
        }

        // Assigned before BalanceTask's onPostExecute can run, because that callback is queued on
        // the main thread after onCreate returns.
        tcomision= (TextView)findViewById(R.id.total_com);


        getSupportActionBar().setTitle("Affiliation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id= item.getItemId();
        switch (id)
        {
            // The action bar's up arrow closes the screen like the back button; the event is still
            // passed to the superclass afterwards.
            case  android.R.id.home :
                finish();
                break;


            default :
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares promotional text through any app that accepts plain text, with the reference id
     * appended as the link's referrer value.
     */
    public void partager_application(View view)
    {
        Intent partager = new Intent();
        partager.setAction(Intent.ACTION_SEND);
        String content  = "Optimisez la gestion de votre entreprise avec Comptable Personnel. cliquez ici pour télécharger : https://play.google.com/store/apps/details?id=app.norvilia.com.comptable&referrer=";

        content+=ref_entreprise;

        partager.putExtra(Intent.EXTRA_TEXT,content);
        partager.setType("text/plain");
        startActivity(partager);
    }

    public void  retrait(View view)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                this.getApplication());

        // The currency falls back to FCFA when none is stored.
        String devise = sharedPref.getString("devise","FCFA");

        // Minimum withdrawal by currency: 80000 for GNF, 10 for "$" or DOLLAR, and 5000 otherwise.
        // For example, with GNF and a commission of 50000, the toast shows the 80000 minimum and
        // no dialog opens.
        long min = 5000;

        if("GNF".equals(devise))
            min = 80000;
        else
            if(devise == "FCFA" || devise == "FCFA")
                min = 5000;

        if("$".equals(devise) || "DOLLAR".equals(devise))
            min = 10;


        if(commisionTotal>=min) {
            // Reuses the client-assistance dialog layout, hiding its first panel and showing the
            // third, which holds the WhatsApp number field.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_assistance_client);
            ((LinearLayout)dialog.findViewById(R.id.assistance1)).setVisibility(View.GONE);
            ((LinearLayout)dialog.findViewById(R.id.assistance3)).setVisibility(View.VISIBLE);

            final EditText whc = dialog.findViewById(R.id.user_num_wh);

            Button ajouter = (Button)dialog.findViewById(R.id.ajouter);
            Button  annuler = dialog.findViewById(R.id.cancel);

            annuler.setText("annuler");
            ajouter.setText("Confirmer");

            annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            ajouter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With an empty WhatsApp field, the click does nothing and the dialog stays
                    // open.
                    if(FieldValidator.isEmpty(whc)==false) {

                        String emailTo = "https://ledger-app.example/affiliation/retrait_affiliation.php";

                        // Reloads the private preferences into the shared field before reading the
                        // contact details.
                        prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);

                        String mobile = prefs.getString("mobile","");
                        String ville = prefs.getString("VILLE","");
                        String entreprise = prefs.getString("ENTREPRISE","");
                        String secteur = prefs.getString("SECTEUR","");
                        String nom = prefs.getString("NOM","");
                        String prenom = prefs.getString("PRENOM","");
                        String indicatif_pays = sharedPref.getString("pays", "none");//valeur par defaut si la valeur n'a pas été enrégistré

                        String wh = whc.getText().toString();


                        // Builds a plain-text request such as "X Y souhaite retirer sa commission
                        // de:7500", followed by country, city, mobile and WhatsApp lines.
                        String message = nom+" "+prenom+" souhaite retirer sa commission de:";

                        message += commisionTotal;
                        message+="\nPAYS:" + indicatif_pays;
                        message+="\nVILLE:" + ville;
                        message+="\nNUMERO:" + mobile;
                        message+="\nWhatsapp:" + wh;



                        // The message is passed as the first argument and the endpoint as the
                        // third; the toast and the dismissal follow at once, without waiting for
                        // the send to finish.
                        FeedbackMailTask m = new FeedbackMailTask();
                        m.execute(message,"",emailTo);
                        Toast.makeText(getApplicationContext(),"envoyé",Toast.LENGTH_SHORT).show();

                        dialog.dismiss();


                    }
                }
            });

            dialog.show();
        }

        else
            Toast.makeText(getApplicationContext(),"Retrait minumum   "+min,Toast.LENGTH_SHORT).show();

    }


    /**
     * Fetches the business's commission and shows it in tcomision.
     */
    public class BalanceTask extends AsyncTask {

        String reponse = null;
        String[] resultItems; // the balance keeps its own items: ClientListTask lists the activity's resultItems

        public BalanceTask()
        {
            // Shown as soon as the task object is created in onCreate, so it covers both requests;
            // the last two arguments make it indeterminate and cancelable.
            progressDialog = ProgressDialog.show(affiliation.this, "Chargement solde..." , null, true, true);
        }

        @Override
        public void onPreExecute()
        {

        }

        @Override
        public Object doInBackground(Object[] params)
        {



            String data = "";

            URL url = null;

            HttpURLConnection httpURLConnection = null;


            // A stored user_id_temp replaces the reference id for this lookup only; ClientListTask
            // always sends ref_entreprise.
            String id_recherche = ref_entreprise;

            String dummy = prefs.getString("user_id_temp", "null");

            if (!dummy.equals("null")){
                id_recherche = prefs.getString("user_id_temp", "null");
            }


            try
            {
                url = new URL("https://ledger-app.example/affiliation/check_affilie_comm.php");

                //Ouvrir une connexion
                httpURLConnection=(HttpURLConnection) url.openConnection();

                //Passer la requete par POST
                httpURLConnection.setRequestMethod("POST");

                //Lire la réponse du serveur
                httpURLConnection.setDoInput(true);

                //Envoyer des valeurs au serveur
                httpURLConnection.setDoOutput(true);

                //Stocker les données a envoyer
                OutputStream output = httpURLConnection.getOutputStream();

                //Ecrire la requête
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(output,"UTF-8"));

                // The body is a single form-encoded pair; encoding escapes characters such as "+"
                // in a phone number, which becomes "%2B".
                String checkKey = "ref_entreprise";//La clé est le nom dont doit entrer le code php
                String yyy =id_recherche;//La valeur
                //synthese de la requete
                data = URLEncoder.encode(checkKey,"UTF-8")+"="+URLEncoder.encode(yyy,"UTF-8");

                //envoyer au page php
                bufferedWriter.write(data);

                bufferedWriter.flush();

                //fermer le canal
                bufferedWriter.close();

                //fermer le canal de sortie
                output.close();

                //Lire la réponse du serveur
                InputStream ips = httpURLConnection.getInputStream();

                // The response is decoded as ISO-8859-1, and its lines are joined with no
                // separator.
                BufferedReader reader= new BufferedReader(new InputStreamReader(ips,"iso-8859-1"));

                String line ="";

                reponse = new String();

                while ((line=reader.readLine())!=null)//si line pas null il ya une donnée, on lit line
                {
                    reponse+=line;
                }
                reader.close();//fermer le lecteur

                ips.close();//fermer le canal

                httpURLConnection.disconnect();//fermer la connexion httpURLConnection

                //traitement des données recupérées
                JSONArray jsonArray = null;

                // Each array element must carry a "commission" field; a missing field throws, and
                // the catch turns that into a null response.
                if(!(reponse==null)){
                    if(!(reponse=="null")){

                        jsonArray = new JSONArray(reponse);
                        resultItems = new String[jsonArray.length()];
                        for(int i=0; i<jsonArray.length();i++){
                            JSONObject jsonObject  = jsonArray.getJSONObject(i);

                            resultItems[i] = jsonObject.getString("commission");
                        }
                    }
                }

            }catch (Exception e)
            {
                e.printStackTrace();
                // Any network or parsing failure returns null, so onPostExecute leaves the label
                // and commisionTotal unchanged.
                reponse = null;
            }

            return reponse;
        }


        @Override
        public void onPostExecute(Object result)
        {
            String s = (String)result;
            //AFFICHAGE
            try {

                if(!(s==null) ) {
                    if(!(s=="null")){

                        // Only the first element is used. For [{"commission":"7500"}], the label
                        // shows "7500 FCFA" and commisionTotal becomes 7500. An empty array throws
                        // before either is set, and a non-numeric value leaves the label set while
                        // commisionTotal keeps its old value.
                        tcomision.setText(resultItems[0]+" FCFA");

                        commisionTotal = Long.parseLong(resultItems[0]);//commission uniquement

                    }
                }

                // The dialog is dismissed on both the success path and the failure path.
                progressDialog.dismiss();
            }catch (Exception e)
            {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the referred clients and fills the list view and the client count.
     */
    public class ClientListTask extends AsyncTask {

        String reponse = null;

        public ClientListTask()
        {
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Object doInBackground(Object[] params)
        {



            String data = "";

            URL url = null;

            HttpURLConnection httpURLConnection = null;


            String id_recherche = ref_entreprise;
                try
                {


                    url = new URL("https://ledger-app.example/affiliation/check_affilie_client.php");

                    //Ouvrir une connexion
                    httpURLConnection=(HttpURLConnection) url.openConnection();

                    //Passer la requete par POST
                    httpURLConnection.setRequestMethod("POST");

                    //Lire la réponse du serveur
                    httpURLConnection.setDoInput(true);

                    //Envoyer des valeurs au serveur
                    httpURLConnection.setDoOutput(true);

                    //Stocker les données a envoyer
                    OutputStream output = httpURLConnection.getOutputStream();

                    //Ecrire la requête
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(output,"UTF-8"));

                    String checkKey = "ref_entreprise";//La clé est le nom dont doit entrer le code php
                    String yyy =id_recherche;//La valeur
                    //synthese de la requete
                    data = URLEncoder.encode(checkKey,"UTF-8")+"="+URLEncoder.encode(yyy,"UTF-8");

                    //envoyer au page php
                    bufferedWriter.write(data);

                    bufferedWriter.flush();

                    //fermer le canal
                    bufferedWriter.close();

                    //fermer le canal de sortie
                    output.close();

                    //Lire la réponse du serveur
                    InputStream ips = httpURLConnection.getInputStream();

                    BufferedReader reader= new BufferedReader(new InputStreamReader(ips,"iso-8859-1"));

                    String line ="";

                    reponse = new String();

                    while ((line=reader.readLine())!=null)//si line pas null il ya une donnée, on lit line
                    {
                        reponse+=line;
                    }
                    reader.close();//fermer le lecteur

                    ips.close();//fermer le canal

                    httpURLConnection.disconnect();//fermer la connexion httpURLConnection

                    //traitement des données recupérées
                    JSONArray jsonArray = null;

                    // Parsing is skipped for null, the text "null" or an empty body, and
                    // resultItems keeps its previous contents.
                    if(!(reponse==null) && !(reponse.equals("null")) && !(TextUtils.isEmpty(reponse))){

                        try {
                            jsonArray = new JSONArray(reponse);

                            resultItems = new String[jsonArray.length()];
                            for(int i=0; i<jsonArray.length();i++){
                                JSONObject jsonObject  = jsonArray.getJSONObject(i);

                                // Each row is nom, a space, prenom, six underscores, then
                                // expiration; for example, A, B and X give "A B______X".
                                resultItems[i] = jsonObject.getString("nom")+" "+jsonObject.getString("prenom");
                                resultItems[i] += "______"+jsonObject.getString("expiration");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    // A failure returns null, so onPostExecute changes neither the list nor the
                    // count.
                    reponse = null;
                }


            return reponse;
        }


        @Override
        public void onPostExecute(Object result)
        {
            String s = (String)result;
            //AFFICHAGE
            try {

                // Dismissed first, so the shared dialog closes even while BalanceTask is still
                // running.
                progressDialog.dismiss();

                if(!(s==null) && !(s=="null")) {


                    JSONArray jsonArray = null;
                    try {
                        // The body is parsed again only to count clients; an empty body throws
                        // here, and the list is left unset.
                        jsonArray = new JSONArray(s);

                        ListView liste= (ListView) findViewById(R.id.liste_produits);

                        // The adapter shows the rows built in doInBackground, in the order the
                        // server returned them.
                        liste .setAdapter(new ArrayAdapter(affiliation.this, android.R.layout.simple_list_item_1, resultItems));



                        // With zero clients, the count label keeps its layout text.
                        if(jsonArray.length()>0)
                            ((TextView)findViewById(R.id.nbre_client)).setText(jsonArray.length()+" Clients");




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }

            }catch (Exception e)
            {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

}
