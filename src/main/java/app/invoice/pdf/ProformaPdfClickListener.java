/*
 * Builds a proforma invoice PDF when a view is clicked, using sale data held by the invoice screen
 * and four text fields, then opens the file in an external PDF viewer. The single click handler
 * reads earlier payments from the screen's database and draws a header with the company name,
 * contact fields, logo, title, date and client. It then draws the product table row by row across
 * as many pages as needed, and adds a totals block. Finally it writes the document to the app's
 * external Documents folder and dismisses the screen's dialog. Non-empty field values are saved to
 * the screen's shared preferences on each click, and the screen's dateValue, dateFormat and
 * policeSize fields are overwritten as a side effect.
 */
package app.invoice.pdf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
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

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Keeps no state of its own between clicks: every page, paint and layout cursor is local to
 * onClick, so each click builds a fresh document from the current field contents.
 */
public class ProformaPdfClickListener implements View.OnClickListener {
    /**
     * Source of the sale: the database, preferences, product lists, totals, logo, page width and
     * dialog; also the Context used to resolve storage and to start the viewer.
     */
    public final facture invoice;
    /**
     * The four input fields are read only at click time; each non-empty value is saved under its
     * own preference key before use.
     */
    public final TextInputEditText phoneField;
    public final TextInputEditText ifuField;
    public final TextInputEditText rccmField;
    public final TextInputEditText policeField;

    /**
     * Stores references only and reads no text, so edits made after construction still reach the
     * PDF.
     */
    public ProformaPdfClickListener(facture invoice, TextInputEditText phoneField, TextInputEditText ifuField, TextInputEditText rccmField, TextInputEditText policeField) {
        this.invoice = invoice;
        this.phoneField = phoneField;
        this.ifuField = ifuField;
        this.rccmField = rccmField;
        this.policeField = policeField;
    }

    /**
     * Runs the whole build in one pass. Any exception that reaches the outer catch is only
     * printed, so no file is written and the dialog is not dismissed on that path.
     */
    @Override
    public void onClick(View view) {
        Paint myPaint;
        PdfDocument.Page myPage;
        PdfDocument myPdfDocument;
        Canvas canvas;
        // Stays 0 when no payment entry qualifies; the totals block then shows the full
        // totalAmount as the amount due.
        long dateReste = 0;
        try {
            invoice.dateValue = new Date(invoice.saleTime);
            // Payment entries are looked up by the sale time, passed as a string key.
            ArrayList<Map> lesReglement = invoice.db.getFactureByTime(String.valueOf(invoice.saleTime));
            for (int i = 0; i <= lesReglement.size()-1; i++) {
                Map unReglement = lesReglement.get(i);
                // Entries whose date is the literal "vide" are skipped; each later qualifying
                // entry overwrites dateReste, so it ends up holding the "paye" of the last one
                // rather than a sum.
                if (!((String) unReglement.get("date")).equals("vide")){
                    dateReste = new Double((String) unReglement.get("paye")).longValue();
                }
            }

            myPdfDocument = new PdfDocument();
            myPaint = new Paint();
            Paint titrePaint = new Paint();



            // Pages are 1200 by 2010 units; later pages are built with the same size so
            // coordinates stay valid across pages.
            PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(1200, 2010, 1).create();
            myPage = myPdfDocument.startPage(myPageInfo);
            canvas = myPage.getCanvas();
            titrePaint.setTextSize(70);



            // Vertical cursor for the header block; it starts at 80 and moves down 50 per
            // company-name line and 40 per contact field.
            int hauteurEntreprise = 80;
            String nom_entreprise = invoice.invoicePrefs.getString("entreprise", "Comptable Personnel");
            if (nom_entreprise.length() > 50) {
                // Long company names are wrapped over lines of 40 characters
                titrePaint.setTextSize(40);
                // Chunk count is the length divided by 40, rounded up: a 95-character name gives 2
                // + 1 = 3 chunks covering 0-40, 40-80 and 80-95.
                String[] tailleEntreprise = new String[(nom_entreprise.length() / 40) + ((nom_entreprise.length() % 40 > 0) ? 1 : 0)];
                // Always true here, since a name longer than 50 characters needs at least two
                // chunks.
                if (tailleEntreprise.length > 1) {
                    int i2 = 0;
                    int j = 40;
                    for (int k = 0; k < tailleEntreprise.length; k++) {
                        // The final chunk runs to the end of the string so that substring never
                        // reads past the length.
                        tailleEntreprise[k] = nom_entreprise.substring(i2, k + 1 == tailleEntreprise.length ? nom_entreprise.length() : j);
                        // Lines are drawn at 80, 130, 180, 230 and 280 only, so at most five lines
                        // appear and the rest of a very long name is dropped.
                        if (hauteurEntreprise < 300) {
                            canvas.drawText("" + nom_entreprise.substring(i2, k + 1 == tailleEntreprise.length ? nom_entreprise.length() : j), 40.0f, (float) hauteurEntreprise, titrePaint);
                            hauteurEntreprise += 50;
                        }
                        i2 += 40;
                        j += 40;
                    }
                }
            } else if (nom_entreprise.length() > 20) {
                titrePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                canvas.drawText("" + nom_entreprise, 40.0f, (float) hauteurEntreprise, titrePaint);
                hauteurEntreprise += 50;
            } else {
                titrePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                canvas.drawText("" + nom_entreprise, 40.0f, (float) hauteurEntreprise, titrePaint);
                hauteurEntreprise += 50;
            }
            myPaint.setColor(Color.rgb(0, 113, 180));
            myPaint.setTextSize(30.0f);
            // Leaving a field empty skips both the preference save and the drawn line, but the
            // cursor still advances by 40 so later lines keep their place.
            if (!TextUtils.isEmpty(phoneField.getText())){
                this.invoice.invoicePrefs.edit().putString("facture_tel", this.phoneField.getText().toString()).apply();
                canvas.drawText("CONTACT: " + this.phoneField.getText().toString(), 40.0f, (float) hauteurEntreprise, myPaint);
            }
            hauteurEntreprise += 40;
            if (!TextUtils.isEmpty(this.ifuField.getText())) {
                this.invoice.invoicePrefs.edit().putString("facture_ifu", this.ifuField.getText().toString()).apply();
                canvas.drawText("IFU: " + this.ifuField.getText().toString(), 40.0f, (float) hauteurEntreprise, myPaint);
            }
            // RCCM uses a separate cursor 40 below IFU; nothing drawn later reads either cursor.
            int hauteurEntreprise2 = hauteurEntreprise + 40;
            if (!TextUtils.isEmpty(this.rccmField.getText())) {
                this.invoice.invoicePrefs.edit().putString("facture_rccm", this.rccmField.getText().toString()).apply();
                canvas.drawText("RCCM: " + this.rccmField.getText().toString(), 40.0f, (float) hauteurEntreprise2, myPaint);
            }
            if (!TextUtils.isEmpty(this.policeField.getText())) {
                this.invoice.invoicePrefs.edit().putString("facture_police", this.policeField.getText().toString()).apply();
                // The trimmed text becomes the body text size used from the date line onward;
                // non-numeric text throws here and ends the build in the outer catch.
                this.invoice.policeSize = Integer.parseInt(this.policeField.getText().toString().trim());
            }
            myPaint.setColor(Color.rgb(0, 113, 180));
            myPaint.setTextSize(30.0f);
            myPaint.setTextAlign(Paint.Align.RIGHT);
            // Logo sits at the top right with its corner at (950, 10), independent of how many
            // header lines were drawn.
            canvas.drawBitmap(this.invoice.scaledLogo, 950.0f, 10.0f, titrePaint);
            titrePaint.setTextAlign(Paint.Align.CENTER);
            // Style 2 is italic; the title is centred on x = 950 at a fixed height of 300.
            titrePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 2));
            titrePaint.setTextSize(60.0f);
            canvas.drawText("FACTURE PROFORMA N°" + this.invoice.factureId, 950.0f, 300.0f, titrePaint);
            myPaint.setTextAlign(Paint.Align.LEFT);
            myPaint.setTextSize((float) this.invoice.policeSize);
            // -16777216 is opaque black in ARGB form, used for all body text from here on.
            myPaint.setColor(-16777216);
            // The screen's dateFormat is replaced twice, first for the date and then for the time,
            // both taken from dateValue set at the start.
            this.invoice.dateFormat = new SimpleDateFormat("dd/MM/yy");
            canvas.drawText("DATE : " + this.invoice.dateFormat.format(this.invoice.dateValue), 910.0f, 350.0f, myPaint);
            this.invoice.dateFormat = new SimpleDateFormat("HH:mm:ss");
            canvas.drawText("HEURE : " + this.invoice.dateFormat.format(this.invoice.dateValue), 910.0f, 400.0f, myPaint);
            canvas.drawText("Nom du Client :", 20.0f, 450.0f, myPaint);
            if (!TextUtils.isEmpty(this.invoice.clientView.getText())) {
                canvas.drawText(this.invoice.clientView.getText().toString(), 20.0f, 510.0f, myPaint);
            }
            myPaint.setStyle(Paint.Style.STROKE);
            myPaint.setStrokeWidth(2.0f);
            // The header box spans the page width minus 20 on each side; columns and the
            // right-aligned totals use maxWidth from the screen.
            canvas.drawRect(20.0f, 580.0f, (float) (this.invoice.maxWidth - 20), 650.0f, myPaint);
            myPaint.setTextAlign(Paint.Align.LEFT);
            myPaint.setStyle(Paint.Style.FILL);
            canvas.drawText("N°", 40.0f, 620.0f, myPaint);
            canvas.drawText("DESIGNATION", 200.0f, 620.0f, myPaint);
            canvas.drawText("PRIX U.", 700.0f, 620.0f, myPaint);
            canvas.drawText("QTE", 900.0f, 620.0f, myPaint);
            canvas.drawText("TOTAL", 1050.0f, 620.0f, myPaint);
            // Column separators sit 20 units left of each label, between the five columns N°,
            // designation, unit price, quantity and total.
            canvas.drawLine(180.0f, 580.0f, 180.0f, 630.0f, myPaint);
            canvas.drawLine(680.0f, 580.0f, 680.0f, 630.0f, myPaint);
            canvas.drawLine(880.0f, 580.0f, 880.0f, 630.0f, myPaint);
            canvas.drawLine(1030.0f, 580.0f, 1030.0f, 630.0f, myPaint);
            // Numbers products, not printed lines: it grows only on rows that carry a cost, so
            // wrapped continuation lines get no number.
            int increment_quantite = 1;
            // The three lists run in parallel, one entry per printed line: quantity, designation
            // text and cost, indexed together by incrementPage below.
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            ArrayList arrayList3 = new ArrayList();
            // Long designations are split into lines of 25 characters; only the first line carries quantity and total
            for (int i3 = 0; i3 < this.invoice.productNames.size(); i3++) {
                String array_designation = this.invoice.productNames.get(i3);
                // Line count is the length divided by 25, rounded up: a 60-character name gives 3
                // lines, covering 0-25, 25-50 and 50-60.
                String[] tailleDesignation = new String[((array_designation.length() / 25) + ((array_designation.length() % 25 > 0) ? 1 : 0))];
                // Names of 25 characters or fewer, and empty names, give fewer than two chunks and
                // are added whole by the else branch.
                if (tailleDesignation.length > 1) {
                    int i4 = 0;
                    int j2 = 25;
                    for (int k2 = 0; k2 < tailleDesignation.length; k2++) {
                        tailleDesignation[k2] = array_designation.substring(i4, k2 + 1 == tailleDesignation.length ? array_designation.length() : j2);
                        i4 += 25;
                        j2 += 25;
                    }
                }
                if (tailleDesignation.length > 1) {
                    for (int i5 = 0; i5 < tailleDesignation.length; i5++) {
                        if (i5 == 0) {
                            arrayList2.add(tailleDesignation[i5]);
                            // Continuation lines carry empty quantity and cost strings; the
                            // drawing loop uses the empty cost to recognise them.
                            arrayList.add((String) this.invoice.quantities.get(i3));
                            arrayList3.add((String) this.invoice.costs.get(i3));
                        } else {
                            arrayList2.add(tailleDesignation[i5]);
                            arrayList.add("");
                            arrayList3.add("");
                        }
                    }
                } else {
                    arrayList2.add(array_designation);
                    arrayList.add((String) this.invoice.quantities.get(i3));
                    arrayList3.add((String) this.invoice.costs.get(i3));
                }
            }
            // Page state for the loop: nouvellePage and nouveauCanvas are the current later page,
            // nouveauTest = 1 means a page must be opened before the next draw, i6 is the y of the
            // next row, boole marks that the first page is full, and numeroPage counts pages.
            PdfDocument.Page nouvellePage = null;
            Canvas nouveauCanvas = null;
            int nouveauTest = 0;
            int i6 = 700;
            boolean boole = false;
            int numeroPage = 1;
            int incrementPage = 0;
            // Exits only through the return after the file step; each pass either draws one row
            // or, once rows run out, finishes the document.
            while (true) {
                // Reached once every line is drawn, or at once when there are no products; the
                // totals block is then placed under the last row.
                if (incrementPage >= arrayList2.size()) {
                    // The last row filled a page: open the following one for the totals
                    if (nouveauTest != 0) {
                        nouvellePage = myPdfDocument.startPage(new PdfDocument.PageInfo.Builder(1200, 2010, numeroPage).create());
                        nouveauCanvas = nouvellePage.getCanvas();
                        nouveauTest = 0;
                    }
                    // Leaves room for the totals block: the paid-in-full block ends 200 below i6
                    // and the other ends 250 below, so with i6 at 1750 or 1600 they end at 1950 or
                    // 1850.
                    if (i6 > (dateReste == this.invoice.totalAmount ? 1750 : 1600)) {
                        // The loop moves incrementPage up by one at a time, so this matches on
                        // every pass that reaches it; the current page is closed before a new one
                        // starts.
                        if (incrementPage == arrayList2.size()) {
                            if (numeroPage == 1) {
                                myPdfDocument.finishPage(myPage);
                            } else {
                                myPdfDocument.finishPage(nouvellePage);
                                numeroPage++;
                            }
                        }
                        int numeroPage2 = numeroPage + 1;
                        nouvellePage = myPdfDocument.startPage(new PdfDocument.PageInfo.Builder(1200, 2010, numeroPage2).create());
                        nouveauCanvas = nouvellePage.getCanvas();
                        // Totals on a fresh page start near its top, at y = 70.
                        i6 = 70;
                        numeroPage = numeroPage2;
                    }
                    try {
                        // Page 1 still uses the canvas of the first page; any later page uses the
                        // canvas of the latest opened page.
                        if (numeroPage == 1) {
                            // When the last payment equals the total, the block shows "Total";
                            // otherwise it shows "Net à Payer" with the remaining amount.
                            if (dateReste == this.invoice.totalAmount) {
                                canvas.drawLine(680.0f, (float) i6, (float) (this.invoice.maxWidth - 20), (float) i6, myPaint);
                                canvas.drawText("Sous total", 700.0f, (float) (i6 + 50), myPaint);
                                canvas.drawText(":", 900.0f, (float) (i6 + 50), myPaint);
                                myPaint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText("" + this.invoice.totalAmount, (float) (this.invoice.maxWidth - 40), (float) (i6 + 50), myPaint);
                                myPaint.setTextAlign(Paint.Align.LEFT);
                                myPaint.setColor(Color.rgb(247, 147, 30));
                                // The paint is in fill style here, so the orange band is solid,
                                // and the amount in black size 50 is drawn over it 65 below its
                                // top edge.
                                canvas.drawRect(680.0f, (float) (i6 + 50 + 50), (float) (this.invoice.maxWidth - 20), (float) (i6 + 50 + 50 + 100), myPaint);
                                myPaint.setColor(-16777216);
                                myPaint.setTextSize(50.0f);
                                myPaint.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText("Total : ", 700.0f, (float) (i6 + 50 + 50 + 65), myPaint);
                                myPaint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText("" + this.invoice.totalAmount, (float) (this.invoice.maxWidth - 40), (float) (i6 + 50 + 50 + 65), myPaint);
                            } else {
                                canvas.drawLine(680.0f, (float) i6, (float) (this.invoice.maxWidth - 20), (float) i6, myPaint);
                                canvas.drawText("Sous total", 700.0f, (float) (i6 + 50), myPaint);
                                canvas.drawText(":", 900.0f, (float) (i6 + 50), myPaint);
                                myPaint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText("" + this.invoice.totalAmount, (float) (this.invoice.maxWidth - 40), (float) (i6 + 50), myPaint);
                                myPaint.setTextAlign(Paint.Align.LEFT);
                                myPaint.setColor(Color.rgb(247, 147, 30));
                                canvas.drawRect(680.0f, (float) (i6 + 50 + 100), (float) (this.invoice.maxWidth - 20), (float) (i6 + 50 + 100 + 100), myPaint);
                                myPaint.setColor(-16777216);
                                myPaint.setTextSize(50.0f);
                                myPaint.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText("Net à Payer : ", 700.0f, (float) (i6 + 50 + 100 + 65), myPaint);
                                myPaint.setTextAlign(Paint.Align.RIGHT);
                                // Amount due is totalAmount minus dateReste: a 10000 total with
                                // 4000 paid shows 6000.
                                canvas.drawText("" + (this.invoice.totalAmount - dateReste), (float) (this.invoice.maxWidth - 40), (float) (i6 + 50 + 100 + 65), myPaint);
                            }
                        } else if (dateReste == this.invoice.totalAmount) {
                            nouveauCanvas.drawLine(680.0f, (float) i6, (float) (this.invoice.maxWidth - 20), (float) i6, myPaint);
                            nouveauCanvas.drawText("Sous total", 700.0f, (float) (i6 + 50), myPaint);
                            nouveauCanvas.drawText(":", 900.0f, (float) (i6 + 50), myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            nouveauCanvas.drawText("" + this.invoice.totalAmount, (float) (this.invoice.maxWidth - 40), (float) (i6 + 50), myPaint);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                            myPaint.setColor(Color.rgb(247, 147, 30));
                            nouveauCanvas.drawRect(680.0f, (float) (i6 + 50 + 50), (float) (this.invoice.maxWidth - 20), (float) (i6 + 50 + 50 + 100), myPaint);
                            myPaint.setColor(-16777216);
                            myPaint.setTextSize(50.0f);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                            nouveauCanvas.drawText("Total : ", 700.0f, (float) (i6 + 50 + 50 + 65), myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            nouveauCanvas.drawText("" + this.invoice.totalAmount, (float) (this.invoice.maxWidth - 40), (float) (i6 + 50 + 50 + 65), myPaint);
                        } else {
                            nouveauCanvas.drawLine(680.0f, (float) i6, (float) (this.invoice.maxWidth - 20), (float) i6, myPaint);
                            nouveauCanvas.drawText("Sous total", 700.0f, (float) (i6 + 50), myPaint);
                            nouveauCanvas.drawText(":", 900.0f, (float) (i6 + 50), myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            nouveauCanvas.drawText("" + this.invoice.totalAmount, (float) (this.invoice.maxWidth - 40), (float) (i6 + 50), myPaint);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                            myPaint.setColor(Color.rgb(247, 147, 30));
                            nouveauCanvas.drawRect(680.0f, (float) (i6 + 50 + 100), (float) (this.invoice.maxWidth - 20), (float) (i6 + 50 + 100 + 100), myPaint);
                            myPaint.setColor(-16777216);
                            myPaint.setTextSize(50.0f);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                            nouveauCanvas.drawText("Net à Payer : ", 700.0f, (float) (i6 + 50 + 100 + 65), myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            nouveauCanvas.drawText("" + (this.invoice.totalAmount - dateReste), (float) (this.invoice.maxWidth - 40), (float) (i6 + 50 + 100 + 65), myPaint);
                        }
                    } catch (Exception e) {
                        // A drawing failure is only printed; the page is still finished and saved
                        // without a complete totals block.
                        e.printStackTrace();
                    }
                    // Closes whichever page received the totals, which must happen before writeTo.
                    if (numeroPage == 1) {
                        myPdfDocument.finishPage(myPage);
                    } else {
                        myPdfDocument.finishPage(nouvellePage);
                    }
                    Context baseContext = this.invoice.getBaseContext();
                    // App-specific external Documents folder, created on first use.
                    String dossier = new ContextWrapper(baseContext).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
                    File file = new File(dossier);
                    try {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // File name depends only on the invoice id, so a later PDF for the same id
                        // replaces the earlier file.
                        String str = dossier + "/facture " + this.invoice.factureId + ".pdf";
                        File file2 = new File(str);
                        // Only below KitKat is the storage permission requested; from KitKat on,
                        // writing goes ahead without a check.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            this.invoice.requestStoragePermission();
                        }
                        // A result of 0 is PERMISSION_GRANTED.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT || androidx.core.content.ContextCompat.checkSelfPermission(this.invoice.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            myPdfDocument.writeTo(new FileOutputStream(file2));
                            // The document must be closed after writing and cannot be reused; the
                            // next click builds a new one.
                            myPdfDocument.close();
                            File file3 = new File(str);
                            Intent intent3 = new Intent(Intent.ACTION_VIEW);
                            // The viewer receives a content URI from the app's FileProvider rather
                            // than a file path, and the read-grant flag lets it open the file.
                            Uri uriForFile = FileProvider.getUriForFile(this.invoice.getBaseContext(), "app.norvilia.com.comptable.provider", file3);
                            intent3.setDataAndType(uriForFile, "application/pdf");
                            intent3.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            this.invoice.startActivity(Intent.createChooser(intent3, "Ouvrir la facture"));
                        } else {
                            Toast.makeText(this.invoice.getApplicationContext(), "Veuillez confirmer l'autorisation et ressayez ", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any failure while saving or opening is shown in a toast with the
                        // exception text, and the permission is requested again.
                        e.printStackTrace();
                        Toast.makeText(this.invoice.getApplicationContext(), "Veuillez confirmer l'autorisation et ressayez. " + e, Toast.LENGTH_LONG).show();
                        this.invoice.requestStoragePermission();
                    }
                    // Reached after the save attempt whether or not it succeeded.
                    this.invoice.dialog.dismiss();
                    return;
                }
                if (boole) {
                    // Rows after the first page go to pages opened on demand
                    try {
                        // Set after the previous later page filled up: opens the next page lazily,
                        // only when a row is actually there to draw.
                        if (nouveauTest != 0) {
                            nouvellePage = myPdfDocument.startPage(new PdfDocument.PageInfo.Builder(1200, 2010, numeroPage).create());
                            nouveauCanvas = nouvellePage.getCanvas();
                            nouveauTest = 0;
                        }
                        // An empty cost marks a continuation line, so only its designation text is
                        // drawn.
                        if (((String) arrayList3.get(incrementPage)).equals("")) {
                            nouveauCanvas.drawText("", 40.0f, (float) i6, myPaint);
                            nouveauCanvas.drawText("" + ((String) arrayList2.get(incrementPage)) + "", 200.0f, (float) i6, myPaint);
                            nouveauCanvas.drawText("", 700.0f, (float) i6, myPaint);
                            nouveauCanvas.drawText("", 900.0f, (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            nouveauCanvas.drawText("", (float) (this.invoice.maxWidth - 40), (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                        } else {
                            nouveauCanvas.drawText("" + increment_quantite, 40.0f, (float) i6, myPaint);
                            nouveauCanvas.drawText("" + ((String) arrayList2.get(incrementPage)), 200.0f, (float) i6, myPaint);
                            // Unit price is cost divided by quantity as a double: cost "1500" with
                            // quantity "3" shows 500.0, and a quantity of "0" shows Infinity
                            // rather than throwing.
                            nouveauCanvas.drawText("" + (new Double((String) arrayList3.get(incrementPage)).longValue() / new Double((String) arrayList.get(incrementPage)).doubleValue()), 700.0f, (float) i6, myPaint);
                            nouveauCanvas.drawText("" + ((String) arrayList.get(incrementPage)), 900.0f, (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            nouveauCanvas.drawText("" + new Double((String) arrayList3.get(incrementPage)).longValue(), (float) (this.invoice.maxWidth - 40), (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                            increment_quantite++;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        // A row that fails to draw is skipped without moving i6, so the next row
                        // takes its place.
                        incrementPage++;
                        continue;
                    }
                    incrementPage++;
                    i6 += 80;
                    // Later pages start rows at 70 and close after the 24th row, when i6 reaches
                    // 1990.
                    if (i6 > 1950) {
                        numeroPage++;
                        nouveauTest = 1;
                        try {
                            myPdfDocument.finishPage(nouvellePage);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        i6 = 70;
                    }
                } else {
                    try {
                        if (((String) arrayList3.get(incrementPage)).equals("")) {
                            canvas.drawText("", 40.0f, (float) i6, myPaint);
                            canvas.drawText((String) arrayList2.get(incrementPage), 200.0f, (float) i6, myPaint);
                            canvas.drawText("", 700.0f, (float) i6, myPaint);
                            canvas.drawText("", 900.0f, (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText("", (float) (this.invoice.maxWidth - 40), (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                        } else {
                            canvas.drawText("" + increment_quantite, 40.0f, (float) i6, myPaint);
                            canvas.drawText("" + ((String) arrayList2.get(incrementPage)), 200.0f, (float) i6, myPaint);
                            canvas.drawText("" + (new Double((String) arrayList3.get(incrementPage)).longValue() / new Double((String) arrayList.get(incrementPage)).doubleValue()), 700.0f, (float) i6, myPaint);
                            canvas.drawText("" + ((String) arrayList.get(incrementPage)), 900.0f, (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText("" + new Double((String) arrayList3.get(incrementPage)).longValue(), (float) (this.invoice.maxWidth - 40), (float) i6, myPaint);
                            myPaint.setTextAlign(Paint.Align.LEFT);
                            increment_quantite++;
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                        incrementPage++;
                        continue;
                    }
                    incrementPage++;
                    i6 += 80;
                    // The first page starts rows at 700 and closes after its 16th row, when i6
                    // reaches 1980.
                    if (i6 > 1950) {
                        numeroPage++;
                        nouveauTest = 1;
                        // From here on rows go to later pages, which are opened lazily through
                        // nouveauTest.
                        boole = true;
                        try {
                            myPdfDocument.finishPage(myPage);
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        i6 = 70;
                    }
                }
            }
        } catch (Exception e3) {
            // Errors such as a non-numeric payment amount or font size end here, leaving the
            // dialog open and writing no file.
            e3.printStackTrace();
        }
    }
}
