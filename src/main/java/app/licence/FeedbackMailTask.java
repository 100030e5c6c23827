/*
 * Posts a form-encoded message and sender address to a fixed HTTP endpoint on a background thread
 * and returns the server's reply as one string, or null when the request fails. A non-empty third
 * execute argument replaces that endpoint and is also kept in replyTo, which onPostExecute reads
 * after doInBackground finishes.
 */
package app.licence;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class FeedbackMailTask extends AsyncTask {

    /**
     * Stays empty unless doInBackground receives a non-empty third argument; it is written on the
     * worker thread and read on the main thread in onPostExecute.
     */
    public String replyTo = "";

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object doInBackground(Object[] objects) {

        String to = "https://vendor-site.example/cdrc/comptable_pc/mail.php";
        // Both values must be Strings; these casts sit outside any try, so a non-String argument
        // makes the task throw.
        String message = (String) objects[0];
        String from = (String) objects[1];
        // an optional third argument replaces the endpoint
        try{
            // With only two arguments this index throws and the catch keeps the default endpoint;
            // an empty string keeps it too.
            if (((String) objects[2]).length()>0){
                to = (String) objects[2];
                replyTo = (String) objects[2];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String response = "";
        try {
            String data;
            // URLEncoder turns spaces into plus signs, so message "a b" from "x@y" is sent as
            // message=a+b&email=x%40y.
            data = URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8") + "&" +
                    URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(from, "UTF-8");
            URL url = new URL(to);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write( data );
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            // For an HTTP error status this throws IOException, so the method returns null instead
            // of the error body.
            InputStream inputStream = conn.getInputStream();
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
            String line;
            // readLine drops line endings, so a multi-line reply comes back joined with no
            // separator.
            while ((line = buffReader.readLine()) != null) {
                response += line;
            }
            buffReader.close();
            inputStream.close();

            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            response = null;
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    @Override
    public void onPostExecute(Object o) {

        String replyToMail = replyTo;

    }
}
