/*
 * Builds a one-page PDF invoice for one sale when its view is clicked, and also stores an HTML
 * copy of the same invoice on the sales screen. The sale row and its payment rows are fetched by
 * the sale's timestamp through the screen's shared database helper. The company header, dates,
 * client name, item row and totals are then drawn onto a canvas. Typed header fields are saved to
 * preferences before the HTML is built, so the HTML reads the fresh values. The PDF is written to
 * the app's documents folder and opened through a chooser, and the screen's dialog is dismissed
 * last.
 */
package app.invoice.listeners;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Click handler that receives everything it needs as final fields at construction. Each click
 * re-reads the sale from the database and overwrites the screen's saleDate, dateFormat, fontSize
 * and invoiceHtml.
 */
public class InvoicePdfClickListener implements View.OnClickListener {

    public final ventes salesActivity;
    /**
     * Sale time in milliseconds, held as a string. It is the lookup key for the sale row and,
     * parsed to long, for the payment rows, so it must be numeric or Long.parseLong throws.
     */
    public final String timestamp;
    public final SharedPreferences preferences;
    public final TextInputEditText phoneField;
    public final TextInputEditText ifuField;
    public final TextInputEditText rccmField;
    public final TextInputEditText policeField;
    /**
     * Item text, quantity and total as passed in. The credit branch takes price and quantity
     * figures from the database row and uses only designation and quantity from here; the cash
     * branch computes everything from these strings.
     */
    public final String designation;
    public final String quantity;
    public final String total;

    public InvoicePdfClickListener(ventes salesActivity, String timestamp, SharedPreferences preferences,
                                   TextInputEditText phoneField, TextInputEditText ifuField,
                                   TextInputEditText rccmField, TextInputEditText policeField,
                                   String designation, String quantity, String total) {
        this.salesActivity = salesActivity;
        this.timestamp = timestamp;
        this.preferences = preferences;
        this.phoneField = phoneField;
        this.ifuField = ifuField;
        this.rccmField = rccmField;
        this.policeField = policeField;
        this.designation = designation;
        this.quantity = quantity;
        this.total = total;
    }

    @Override
    public void onClick(View view) {
        ArrayList<Map> list;
        HashMap<String, String> sale;

        // Conversion du timestamp
        long milliseconds = Long.parseLong(timestamp);
        // saleDate is stored on the activity because every later date format in this method reads
        // it from there.
        salesActivity.saleDate = new Date(milliseconds);

        // Récupération de la vente
        sale = (HashMap<String, String>) ventes.dbHelper.getCreanceByTime(timestamp);
        // This value picks the branch below: any value other than "vide" selects the credit
        // layout.
        String date = sale.get("date");

        // Récupération du client
        list = ventes.dbHelper.getEncaissementByTime(Long.parseLong(timestamp));
        String client_name = "";
        // Scans every payment row, and each row whose "date" is not "vide" overwrites the client
        // name. The last such row wins, and an empty list leaves the name blank.
        for (int y = 0; y <= (list.size() - 1); y++) {
            Map client = list.get(y);
            if (!((String) client.get("date")).equals("vide")) {
                client_name = ventes.dbHelper.getClientNameById((String) client.get("client_id"));
            }
        }

        // Création du document PDF
        PdfDocument document = new PdfDocument();
        // paint draws the blue header details and later the black body; title draws the company
        // name, the logo bitmap and the FACTURE heading.
        Paint paint = new Paint();
        Paint title = new Paint();
        // Page size in PDF points; the single page is number 1, and all coordinates below are
        // absolute within it.
        int pageWidth = 1200, pageHeight = 2010;

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        // Gestion du nom de l'entreprise
        int text_nav_position = 80;
        title.setTextSize(70);
        String ligne = preferences.getString("entreprise", "Comptable Personnel");

        // Découpage en blocs si trop grand
        if (ligne.length() > 50) {
            title.setTextSize(40);
            int k = ligne.length() / 40;
            if (ligne.length() % 40 > 0) {
                k++;
            }
            String[] postab = new String[k];
            if (k > 1) {
                int k2t = 0, k2 = 40;
                for (int k4 = 0; k4 < k; k4++) {
                    // The last slice ends at the string length instead of k2, so substring never
                    // runs past the end.
                    k2 = k4 + 1 == k ? ligne.length() : k2;
                    postab[k4] = ligne.substring(k2t, k2);
                    int skiprows = 50;
                    // Drawing stops once the cursor reaches 300, so at most five slices appear, at
                    // y = 80 to 280.
                    if (text_nav_position < 300) {
                        canvas.drawText((new StringBuilder()).append("").append(ligne.substring(k2t, k2))
                                .toString(), 40, text_nav_position, title);
                        text_nav_position += skiprows;
                    }
                    k2t += 40;
                    k2 += 40;
                }
            }
        } else {
            // Names of 21 to 50 characters are drawn bold at size 50 on one line; 20 or fewer keep
            // size 70. Both paths move the cursor down 50.
            if (ligne.length() > 20) {
                title.setTextSize(50);
                title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText((new StringBuilder()).append("").append(ligne).toString(), 40,
                        text_nav_position, title);
            } else {
                title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText((new StringBuilder()).append("").append(ligne).toString(), 40,
                        text_nav_position, title);
            }
            text_nav_position += 50;
        }

        // Informations d'en-tête
        paint.setColor(Color.rgb(0, 113, 180));
        paint.setTextSize(30);

        // Each filled header field is saved before it is drawn. apply updates the in-memory
        // preferences at once, so the HTML built below already sees the new value.
        if (!TextUtils.isEmpty(phoneField.getText())) {
            preferences.edit().putString("facture_tel", phoneField.getText().toString()).apply();
            canvas.drawText((new StringBuilder()).append("CONTACT: ")
                    .append(phoneField.getText().toString()).toString(), 40, text_nav_position, paint);
            // The phone and IFU lines each push the cursor down 50; the RCCM line is drawn at the
            // cursor without moving it.
            text_nav_position += 50;
        }
        if (!TextUtils.isEmpty(ifuField.getText())) {
            preferences.edit().putString("facture_ifu", ifuField.getText().toString()).apply();
            canvas.drawText((new StringBuilder()).append("IFU/IDU/NINEA: ")
                    .append(ifuField.getText().toString()).toString(), 40, text_nav_position, paint);
            text_nav_position += 50;
        }
        if (!TextUtils.isEmpty(rccmField.getText())) {
            preferences.edit().putString("facture_rccm", rccmField.getText().toString()).apply();
            canvas.drawText((new StringBuilder()).append("RCCM: ")
                    .append(rccmField.getText().toString()).toString(), 40, text_nav_position, paint);
        }
        // This field holds a text size. It is stored trimmed and parsed with Integer.parseInt,
        // which throws NumberFormatException on non-numeric input; when the field is empty, the
        // activity's existing fontSize stays.
        if (!TextUtils.isEmpty(policeField.getText())) {
            preferences.edit().putString("facture_police", policeField.getText().toString().trim()).apply();
            salesActivity.fontSize = Integer.parseInt(policeField.getText().toString().trim());
        }

        // Logo
        paint.setColor(Color.rgb(0, 113, 180));
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The logo is drawn with the title paint before that paint's alignment, typeface and size
        // change below.
        canvas.drawBitmap(salesActivity.scaledBitmap, 950, 10, title);

        title.setTextAlign(Paint.Align.CENTER);
        title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        title.setTextSize(60);
        // With centre alignment, "FACTURE" is centred on x = 1050 at baseline 300.
        canvas.drawText("FACTURE", 1050, 300, title);

        // Date et heure
        int date_vers = 350;
        paint.setTextAlign(Paint.Align.LEFT);
        // Date, time, client and table text all use the size from the police field, or the
        // activity's current value when that field was empty.
        paint.setTextSize(salesActivity.fontSize);
        paint.setColor(Color.BLACK);

        // Format DD/MM/YY
        salesActivity.dateFormat = new SimpleDateFormat("dd/MM/yy");
        canvas.drawText((new StringBuilder()).append("DATE : ")
                .append(salesActivity.dateFormat.format(salesActivity.saleDate)).toString(),
                pageWidth - 290, date_vers, paint);
        date_vers += 50;

        // From here dateFormat holds HH:mm:ss. gmttime and the HTML HEURE entry rely on that
        // pattern, so both must be read before the file-name format replaces it below.
        salesActivity.dateFormat = new SimpleDateFormat("HH:mm:ss");
        canvas.drawText((new StringBuilder()).append("HEURE : ")
                .append(salesActivity.dateFormat.format(salesActivity.saleDate)).toString(),
                pageWidth - 290, date_vers, paint);
        date_vers += 100;

        // Nom du client
        String gmttime = salesActivity.dateFormat.format(salesActivity.saleDate);
        canvas.drawText("Nom du Client :", 20, date_vers, paint);
        date_vers += 60;
        canvas.drawText((new StringBuilder()).append("").append(client_name).toString(),
                20, date_vers, paint);

        // Préparation HTML pour l'export
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        // HTML header values come from preferences, so an empty input field falls back to the
        // value saved by an earlier invoice, or to a single space if none was saved. The table is
        // left open; each branch appends the body row and closes it.
        salesActivity.invoiceHtml = (new StringBuilder())
                .append("<html><body>")
                .append("<h1>").append(preferences.getString("entreprise", "Comptable Personnel")).append("</h1>")
                .append("<h4>CONTACT: ").append(preferences.getString("facture_tel", " ")).append("</h4>")
                .append("<h4>IFU: ").append(preferences.getString("facture_ifu", " ")).append("</h4>")
                .append("<h4>RCCM: ").append(preferences.getString("facture_rccm", " ")).append("</h4>")
                .append("<h4>FACTURE ").append("</h4>")
                .append("<h4>DATE: ").append(sdf.format(salesActivity.saleDate)).append("</h4>")
                .append("<h4>HEURE: ").append(salesActivity.dateFormat.format(salesActivity.saleDate)).append("</h4>")
                .append("<h4>Nom du Client: ").append(client_name).append("</h4>")
                .append("<table>                                     <thead>\n                                    <tr>\n                                        <th>DESIGNATION</th>\n                                        <th>PRIX U.</th>\n                                        <th>TOTAL</th>\n                                    </tr>\n                                    </thead>")
                .toString();

        // En-tête tableau
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // The header box spans x = 20 to imageSize - 20. The vertical dividers at 180, 680, 880
        // and 1030 sit 20 left of each column's text start.
        canvas.drawRect(20, 780, salesActivity.imageSize - 20, 860, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("N°", 40, 830, paint);
        canvas.drawText("DESIGNATION", 200, 830, paint);
        canvas.drawText("PRIX U.", 700, 830, paint);
        canvas.drawText("QTE", 900, 830, paint);
        canvas.drawText("TOTAL", 1050, 830, paint);
        canvas.drawLine(180, 790, 180, 840, paint);
        canvas.drawLine(680, 790, 680, 840, paint);
        canvas.drawLine(880, 790, 880, 840, paint);
        canvas.drawLine(1030, 790, 1030, 840, paint);

        // Contenu de la vente (avec ou sans crédit)
        int xp = 950, skipy = 50;
        if (!date.equals("vide")) {
            // The amount already paid, truncated to a whole number; for example, "500.75" gives
            // 500.
            long relicat = new Double(sale.get("versement")).longValue();
            canvas.drawText("1", 40, xp, paint);

            // Gestion du texte de description
            if (designation.length() > 25) {
                int k = designation.length() / 25;
                if (designation.length() % 25 > 0) {
                    k++;
                }
                String[] postab = new String[k];
                if (k > 1) {
                    int k2t = 0, k2 = 25;
                    for (int k4 = 0; k4 < k; k4++) {
                        k2 = k4 + 1 == k ? designation.length() : k2;
                        postab[k4] = designation.substring(k2t, k2);
                        k2t += 25;
                        k2 += 25;
                    }
                }
                int rowY = xp;
                for (int k3 = 0; k3 < k; k3++) {
                    canvas.drawText((new StringBuilder()).append(postab[k3]).append("").toString(), 200, rowY, paint);
                    rowY += skipy;
                }
            } else {
                canvas.drawText((new StringBuilder()).append(designation).append("").toString(), 200, xp, paint);
            }

            salesActivity.invoiceHtml = (new StringBuilder()).append(salesActivity.invoiceHtml)
                    .append(" <tbody  >  <tr>  <td> ")
                    .append(designation).append(" * ").append(quantity)
                    .append(" </td> <td> ").append(new Double(sale.get("coût")).longValue() / new Double(sale.get("quantite")))
                    .append(" </td> <td> ").append(sale.get("coût"))
                    .append(" </td></tr> </tbody  > </table>").toString();

            canvas.drawText(""
                    + (new Double(sale.get("coût")).longValue() / new Double(sale.get("quantite"))), 700, xp, paint);
            canvas.drawText((new StringBuilder()).append(sale.get("quantite")).append("").toString(),
                    900, xp, paint);
            // Amounts are right-aligned at imageSize - 40, and alignment returns to left
            // afterwards so the next labels start at their x.
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText((new StringBuilder()).append(sale.get("coût")).append("").toString(),
                    salesActivity.imageSize - 40, xp, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            // Sous-totaux et crédit
            canvas.drawLine(680, 1200, salesActivity.imageSize - 20, 1200, paint);
            canvas.drawText("Sous total", 700, 1250, paint);
            canvas.drawText(":", 900, 1250, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("" + (String) sale.get("coût"), salesActivity.imageSize - 40, 1250, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Paiement", 700, 1300, paint);
            canvas.drawText(":", 900, 1300, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("CREDIT", salesActivity.imageSize - 40, 1300, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            // Versement
            canvas.drawText("Versement", 700, 1350, paint);
            canvas.drawText(":", 900, 1350, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("" + relicat + " ", salesActivity.imageSize - 40, 1350, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            // Total
            paint.setColor(Color.rgb(247, 147, 30));
            canvas.drawRect(680, 1400, salesActivity.imageSize - 20, 1500, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(50);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Net à Payer : ", 700, 1465, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // Net to pay is the truncated cost minus the amount paid; for example, 1500 - 500 =
            // 1000.
            canvas.drawText("" + (new Double(sale.get("coût")).longValue() - relicat), salesActivity.imageSize - 40, 1465, paint);

            // Credit totals are appended after the closed table.
            salesActivity.invoiceHtml = (new StringBuilder())
                    .append(salesActivity.invoiceHtml)
                    .append("<h4>Sous total : ").append((String) sale.get("coût"))
                    .append(" </h4>")
                    .append("<h4>Paiement : CREDIT ").append("</h4>")
                    .append("<h4>Versement: ").append(relicat).append("</h4>")
                    .append("<h4>Net à Payer : ").append(new Double(sale.get("coût")).longValue() - relicat).append("</h4>")
                    .toString();

        } else {
            // Vente sans crédit
            canvas.drawText("1", 40, xp, paint);

            // Gestion description
            if (designation.length() > 25) {
                int k = designation.length() / 25;
                if (designation.length() % 25 > 0) {
                    k++;
                }
                String[] postab = new String[k];
                if (k > 1) {
                    int k2 = 25, k2t = 0;
                    for (int k4 = 0; k4 < k; k4++) {
                        k2 = k4 + 1 == k ? designation.length() : k2;
                        postab[k4] = designation.substring(k2t, k2);
                        k2t += 25;
                        k2 += 25;
                    }
                }
                int rowY = xp;
                for (int k3 = 0; k3 < k; k3++) {
                    canvas.drawText((new StringBuilder()).append(postab[k3]).append("").toString(), 200, rowY, paint);
                    rowY += skipy;
                }
            } else {
                canvas.drawText((new StringBuilder()).append(designation).append("").toString(), 200, xp, paint);
            }

            salesActivity.invoiceHtml = (new StringBuilder()).append(salesActivity.invoiceHtml)
                    .append(" <tbody  >  <tr>  <td> ").append(designation).append(" * ").append(quantity)
                    .append(" </td> <td> ").append((double) new Double(total).longValue() / new Double(quantity))
                    .append(" </td> <td> ").append(total)
                    .append(" </td></tr> </tbody  > </table>").toString();

            canvas.drawText("" + ((double) new Double(total).longValue() / new Double(quantity)), 700, xp, paint);
            canvas.drawText((new StringBuilder()).append(quantity).append("").toString(), 900, xp, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText((new StringBuilder()).append(total).append("").toString(), salesActivity.imageSize - 40, xp, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            // Sous-totaux
            canvas.drawLine(680, 1200, salesActivity.imageSize - 20, 1200, paint);
            canvas.drawText("Sous total", 700, 1250, paint);
            canvas.drawText(":", 900, 1250, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("" + total, salesActivity.imageSize - 40, 1250, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Paiement", 700, 1300, paint);
            canvas.drawText(":", 900, 1300, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("ESPECE", salesActivity.imageSize - 40, 1300, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            // Total
            paint.setColor(Color.rgb(247, 147, 30));
            // The cash total box sits 50 higher than the credit one because there is no
            // payment-made line above it.
            canvas.drawRect(680, 1350, salesActivity.imageSize - 20, 1450, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(50);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Total : ", 700, 1415, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("" + total, salesActivity.imageSize - 40, 1415, paint);

            salesActivity.invoiceHtml = (new StringBuilder()).append(salesActivity.invoiceHtml)
                    .append("<h4>Sous total : ").append(total).append(" </h4>")
                    .append("<h4>Paiement : ESPECE ").append("</h4>")
                    .append("<h4>Total: ").append(total).append("</h4>")
                    .toString();
        }

        // Finalisation du document
        salesActivity.invoiceHtml = (new StringBuilder())
                .append(salesActivity.invoiceHtml)
                .append(" </body></html>")
                .toString();

        // The page must be finished before writeTo; anything drawn on the canvas after this point
        // does not reach the file.
        document.finishPage(page);

        // Sauvegarde du fichier
        String root = new ContextWrapper(salesActivity.getBaseContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        salesActivity.requestStoragePermission();

        salesActivity.dateFormat = new SimpleDateFormat("dd MM yy ");
        // File name is "facture ", the date as "dd MM yy " and a space, then gmttime as HH:mm:ss.
        // This leaves two spaces between date and time and puts colons in the name.
        String targetPdf = root + "/facture " + salesActivity.dateFormat.format(salesActivity.saleDate) + " " + gmttime + ".pdf";
        File filePath = new File(targetPdf);

        try {
            // The document is closed only after a successful write.
            document.writeTo(new FileOutputStream(filePath));
            document.close();
            File file = new File(targetPdf);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile needs a FileProvider registered under this authority whose paths cover
            // the documents directory. The read grant lets the chosen viewer open the content URI.
            Uri uri = FileProvider.getUriForFile(salesActivity.getBaseContext(), "app.norvilia.com.comptable.provider", file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent3 = Intent.createChooser(intent, "Ouvrir la facture");
            salesActivity.startActivity(intent3);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(salesActivity.getApplicationContext(), "Veuillez confirmer l'autorisation et ressayez ", Toast.LENGTH_LONG).show();
            salesActivity.requestStoragePermission();
        }

        // Runs after both success and failure, closing the activity's dialog.
        salesActivity.dialog.dismiss();
    }
}
