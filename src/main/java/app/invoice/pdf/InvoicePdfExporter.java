/*
 * Builds a PDF invoice for one sale when its button is clicked, then opens it in a PDF viewer and
 * closes the invoice screen. It reads the sale's items, totals, client name, title and logo from
 * the `facture` activity. The amount paid comes from the database rows for the sale time. Any
 * contact fields the user filled in are saved back to the activity's preferences. Pages are drawn
 * top to bottom: the header, then the item rows, which may spill onto later pages, then a totals
 * block. The finished file goes to app-specific external storage and is shared through a
 * FileProvider URI.
 */
package app.invoice.pdf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Click listener that keeps the invoice activity and its four input fields, so one click can both
 * read the inputs and render the PDF with the activity's data.
 */
public class InvoicePdfExporter implements View.OnClickListener {

    /**
     * Owning activity; it supplies the sale data, preferences, database, dialog and context, and
     * it also receives dateValue, dateFormat and policeSize written by onClick.
     */
    public final facture invoice;
    public final TextInputEditText phoneInput;
    public final TextInputEditText ifuInput;
    public final TextInputEditText rccmInput;
    public final TextInputEditText policeInput;

    /**
     * Stores the references only; no drawing or reading happens until onClick runs.
     */
    public InvoicePdfExporter(
            facture activity,
            TextInputEditText phoneInput,
            TextInputEditText ifuInput,
            TextInputEditText rccmInput,
            TextInputEditText policeInput
    ) {
        this.invoice = activity;
        this.phoneInput = phoneInput;
        this.ifuInput = ifuInput;
        this.rccmInput = rccmInput;
        this.policeInput = policeInput;
    }

    /**
     * Runs in a fixed order: header, row list, paged rows, totals, file write, then viewer launch.
     * Any exception that escapes the inner handlers is caught by the outer catch, which only
     * prints the stack trace, so the click ends with no PDF and no message.
     */
    @Override
    public void onClick(View view) {
        try {
            // Row numbers start at 1 and advance only for rows that carry a price, so wrapped
            // designation lines are not numbered.
            int NUM_DEBUT = 1;
            // Page size in PDF points; every y coordinate below and the page-break limit of
            // 2010-60=1950 depend on these values.
            int  largeur = 1200,hauteur = 2010;
            // The date is also stored on the activity, because the DATE and HEURE lines below
            // format invoice.dateValue, not this local.
            Date date = new Date(invoice.saleTime);
            invoice.dateValue = date;
            // Each row whose date is not "vide" overwrites paye, so the last such row wins. With
            // no such row, paye stays 0 and the sale is shown as credit unless the total is also
            // 0.
            long paye = 0L;
            ArrayList<Map> LIS = invoice.db.getFactureByTime(String.valueOf(invoice.saleTime));
            for (int i=0;i<=LIS.size()-1;i++){
                Map Lig = LIS.get(i);
                if (!((String)Lig.get("date")).equals("vide")) {
                    paye = Double.valueOf((String)Lig.get("paye")).longValue();
                }
            }
            // Ind draws the contact lines and the table, and Inb draws the title and the invoice
            // number; their style changes are cumulative, so the order of the setters below
            // matters.
            PdfDocument Mt = new PdfDocument();
            Paint Ind = new Paint();
            Paint Inb = new Paint();
            // The first page is number 1; later pages get their numbers from PAGECOU.
            PageInfo pageInfo = new PageInfo.Builder(largeur,hauteur,1).create();
            Page page = Mt.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Inb.setTextSize(70);
            // The company title comes from preferences and falls back to the default string when
            // none is saved.
            String titre = invoice.invoicePrefs.getString("entreprise", "Comptable Personnel");
            int TAILLEDL = 80;
            // Long titles are drawn at size 40 in chunks of 40 characters; shorter ones are drawn
            // in one bold line at size 70.
            if (titre.length()>50){
                Inb.setTextSize( 40);
                // This is the ceiling of length/40, and it is at least 2 here because the length
                // is over 50. Example: 95 characters gives 95/40=2 plus remainder 15, so 3 lines:
                // [0,40), [40,80), [80,95).
                int nombreLigne = titre.length()/40;
                if (titre.length()%40>0){
                    nombreLigne++;
                }
                String [] LT = new String[nombreLigne];
                int Debut = 0,Fin = 40;
                if (nombreLigne>1){
                    for (int co=0;co<nombreLigne;co++){
                        int SUIV = co+1;
                        // The last chunk ends at the title length instead of Fin, so substring
                        // does not run past the end.
                        if (SUIV==nombreLigne){Fin=titre.length();}
                        LT[co]=titre.substring(Debut,Fin);
                        // Lines sit at y=80,130,180,230,280, so at most 5 chunks (200 characters)
                        // are drawn and the rest is dropped.
                        if (TAILLEDL<300){
                            canvas.drawText(""+titre.substring(Debut,Fin), 40, TAILLEDL, Inb);
                            TAILLEDL+=50;
                        }
                        Debut+=40;
                        Fin+=40;
                    }
                }
            }else {
                // Both branches draw the same bold line at size 70 at y=80.
                if (titre.length()>20){
                    Inb.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    canvas.drawText(""+titre, 40, TAILLEDL, Inb);
                }else{
                    Inb.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    canvas.drawText(""+titre, 40, TAILLEDL, Inb);
                }
                TAILLEDL+=50;
            }
            // Contact lines use size 30 in blue. Each value is saved to preferences before it is
            // drawn, so the next invoice can reuse it.
            Ind.setColor(Color.rgb(0,113,180));
            Ind.setTextSize(30);
            if (!TextUtils.isEmpty(phoneInput.getText()) ){
                invoice.invoicePrefs.edit().putString("facture_tel", phoneInput.getText().toString()).apply();
                canvas.drawText("CONTACT: " + phoneInput.getText().toString(), 40, TAILLEDL, Ind);
            }
            // The y position advances even when the field is empty, so the RCCM line keeps its
            // place under a blank gap.
            TAILLEDL+=40;
            if (!TextUtils.isEmpty(ifuInput.getText())){
                invoice.invoicePrefs.edit().putString("facture_ifu", ifuInput.getText().toString()).apply();
                canvas.drawText("IFU/IDU/NINEA: "+ ifuInput.getText().toString(), 40, TAILLEDL, Ind);
            }
            TAILLEDL+=40;
            if (!TextUtils.isEmpty(rccmInput.getText())){
                invoice.invoicePrefs.edit().putString("facture_rccm", rccmInput.getText().toString()).apply();
                canvas.drawText("RCCM: "+ rccmInput.getText().toString(), 40, TAILLEDL, Ind);
            }
            if (!TextUtils.isEmpty(policeInput.getText())) {
                invoice.invoicePrefs.edit().putString("facture_police", policeInput.getText().toString()).apply();
                invoice.policeSize=Integer.parseInt(policeInput.getText().toString().trim());
            }
            Ind.setColor(Color.rgb(0,113,180));
            Ind.setTextSize(30);
            Ind.setTextAlign(Paint.Align.RIGHT);
            // The logo is drawn with its top-left corner at x=950, y=10. Its text-free drawing
            // does not depend on Inb's text settings.
            canvas.drawBitmap(invoice.scaledLogo, largeur-250, 10, Inb);
            Inb.setTextAlign(Paint.Align.CENTER);
            Inb.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
            Inb.setTextSize(60);
            // Inb is centred here, so the invoice number is centred on x=950, under the logo.
            canvas.drawText("FACTURE N°"+invoice.factureId, largeur-250,300, Inb);
            Ind.setTextAlign(Paint.Align.LEFT);
            // From here on, Ind uses the chosen font size in black for the date, client and table.
            // It keeps the previous policeSize when the font field was empty.
            Ind.setTextSize(invoice.policeSize);
            Ind.setColor(Color.BLACK);
            // Replaces the activity's shared dateFormat twice, first for the date line and then
            // for the time line, so after this method it holds the time pattern.
            invoice.dateFormat = new SimpleDateFormat("dd/MM/yy");
            canvas.drawText("DATE : "+invoice.dateFormat.format(invoice.dateValue), largeur-290,350, Ind);
            invoice.dateFormat = new SimpleDateFormat("HH:mm:ss");
            canvas.drawText("HEURE : "+invoice.dateFormat.format(invoice.dateValue), largeur-290,400, Ind);
            canvas.drawText("Nom du Client :", 20,450, Ind);
            if(!TextUtils.isEmpty(invoice.clientView.getText())){
                canvas.drawText(invoice.clientView.getText().toString(), 20,510, Ind);
            }
            // Only the header box is outlined; the style goes back to FILL right after, so the
            // text and the orange total boxes are filled.
            Ind.setStyle(Paint.Style.STROKE);
            Ind.setStrokeWidth(2);
            canvas.drawRect(20,580,invoice.maxWidth-20,650, Ind);
            Ind.setTextAlign(Paint.Align.LEFT);
            Ind.setStyle(Paint.Style.FILL);
            // The column x positions 40, 200, 700, 900 and the right edge maxWidth-40 are reused
            // by every item row below, so moving a header means moving the matching row draws.
            canvas.drawText("N°",40,620, Ind);
            canvas.drawText("DESIGNATION",200,620, Ind);
            canvas.drawText("PRIX U.",700,620, Ind);
            canvas.drawText("QTE",900,620, Ind);
            canvas.drawText("TOTAL",1050,620, Ind);
            // Separator lines sit 20 points left of each column label except the first.
            canvas.drawLine(180,580,180,630, Ind);
            canvas.drawLine(680,580,680,630, Ind);
            canvas.drawLine(880,580,880,630, Ind);
            canvas.drawLine(1030,580,1030,630, Ind);
            // Three parallel lists, one entry per printed line: DESI holds the text and QTE/TOT
            // hold the quantity and total, or "" for a wrapped continuation line. The same index
            // refers to the same line in all three.
            ArrayList<String> QTE = new ArrayList<>();
            ArrayList<String> DESI = new ArrayList<>();
            ArrayList<String> TOT = new ArrayList<>();
            // Reads productNames, quantities and costs by the same index, so those activity lists
            // must line up item for item.
            for (int X=0;X<invoice.productNames.size();X++){
                String designation = invoice.productNames.get(X);
                // Designations wrap every 25 characters. Example: 60 characters gives 60/25=2 plus
                // remainder 10, so 3 lines [0,25), [25,50), [50,60). Only the first line keeps the
                // quantity and cost.
                int Debut = 0,Fin = 25;
                int nombreLigne = designation.length()/25;
                if (designation.length()%25>0){
                    nombreLigne++;
                }
                String [] LT = new String[nombreLigne];
                if (nombreLigne>1){
                    for (int co=0;co<nombreLigne;co++){
                        int SUIV = co+1;
                        if (SUIV==nombreLigne){Fin=designation.length();}
                        LT[co]=designation.substring(Debut,Fin);
                        Debut+=25;
                        Fin+=25;
                    }
                }
                if (nombreLigne>1){
                    for (int co=0;co<nombreLigne;co++){
                        if (co==0){
                            DESI.add(LT[co]);
                            QTE.add(invoice.quantities.get(X));
                            TOT.add(invoice.costs.get(X));
                        }else{
                            DESI.add(LT[co]);
                            QTE.add("");
                            TOT.add("");
                        }
                    }
                }else{
                    // Names of 25 characters or fewer, including an empty one (nombreLigne 0), are
                    // added as a single line.
                    DESI.add(designation);
                    QTE.add(invoice.quantities.get(X));
                    TOT.add(invoice.costs.get(X));
                }
            }
            // TAILLE3LIGNE is the y of the next row: page 1 rows start at 700 under the header,
            // and later pages start at 70.
            int noLi=NUM_DEBUT,TAILLE3LIGNE=700;
            // d indexes DESI/QTE/TOT, and PAGECOU is the number of the page being drawn. page is
            // used for page 1 and pageWar for every later page.
            int d=0,PAGECOU=1;
            // true once the first page has been finished
            boolean pageSuite = false;
            // true when the next line needs a new page
            boolean newPa = false;
            Page pageWar = null;
            PageInfo pageInfoWar = null;
            Canvas canvasWar = null;
            // Each pass draws one line and advances d; the pass with d equal to the line count
            // draws the totals and breaks out.
            while(true){
                //-----------------------------------------------------------------DERNIER-----------------------------
                if (d==(DESI.size())){
                    // the last line filled the previous page
                    if (newPa){
                        // This starts the page that the last row's overflow asked for, so the
                        // totals have a canvas to draw on.
                        pageWar = Mt.startPage(new PageInfo.Builder(largeur,hauteur,PAGECOU).create());
                        canvasWar = pageWar.getCanvas();
                        newPa = false;
                    }
                    // The paid block reaches y+250 and the credit block y+350; starting it past
                    // 1750 or 1600 would run below 2000 or 1950, so the current page is finished
                    // and the totals move to a fresh page at y=70.
                    if (TAILLE3LIGNE>(paye==invoice.totalAmount ? 1750 : 1600)){
                        if (d==DESI.size()){
                            // The page being finished is page while PAGECOU is 1 and pageWar after
                            // that; finishing the wrong one would leave a started page open.
                            if (PAGECOU==1){
                                Mt.finishPage(page);
                            }else{
                                Mt.finishPage(pageWar);
                                PAGECOU++;
                            }
                        }
                        // After this step PAGECOU is above 1, so the totals below draw on
                        // canvasWar.
                        PAGECOU++;
                        pageInfoWar = new PageInfo.Builder(largeur,hauteur,PAGECOU).create();
                        pageWar = Mt.startPage(pageInfoWar);
                        canvasWar = pageWar.getCanvas();
                        TAILLE3LIGNE=70;
                    }
                    try {
                        // Page 1 totals go on canvas and later pages on canvasWar; the two
                        // branches draw the same layout.
                        if (PAGECOU==1){
                            // Fully paid: sub total, the sale's payment mode, and an orange box
                            // with the total at size 50.
                            if (paye==invoice.totalAmount){
                                canvas.drawLine(680,TAILLE3LIGNE,(invoice.maxWidth-20),TAILLE3LIGNE, Ind);
                                canvas.drawText("Sous total",700,TAILLE3LIGNE+50, Ind);
                                canvas.drawText(":",900,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(""+invoice.totalAmount,invoice.maxWidth-40,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                canvas.drawText("Paiement",700,TAILLE3LIGNE+100, Ind);
                                canvas.drawText(":",900,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(""+invoice.paymentMode ,invoice.maxWidth-40,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                Ind.setColor(Color.rgb(247,147,30));
                                canvas.drawRect(680,TAILLE3LIGNE+150,(invoice.maxWidth-20),TAILLE3LIGNE+250, Ind);
                                Ind.setColor(Color.BLACK);
                                Ind.setTextSize(50);
                                Ind.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText("Total : ",700,TAILLE3LIGNE+215, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(""+invoice.totalAmount,invoice.maxWidth-40,TAILLE3LIGNE+215, Ind);
                            }else{
                                // Part paid: the payment shows as CREDIT, plus the amount paid,
                                // and the box shows total minus paid. Example: total 10000 and
                                // paid 4000 print "Net à Payer : 6000".
                                canvas.drawLine(680,TAILLE3LIGNE,(invoice.maxWidth-20),TAILLE3LIGNE, Ind);
                                canvas.drawText("Sous total",700,TAILLE3LIGNE+50, Ind);
                                canvas.drawText(":",900,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(""+invoice.totalAmount,invoice.maxWidth-40,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                canvas.drawText("Paiement",700,TAILLE3LIGNE+100, Ind);
                                canvas.drawText(":",900,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText("CREDIT" ,invoice.maxWidth-40,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                canvas.drawText("Versement",700,TAILLE3LIGNE+150, Ind);
                                canvas.drawText(":",900,TAILLE3LIGNE+150, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(paye+" " ,invoice.maxWidth-40,TAILLE3LIGNE+150, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                Ind.setColor(Color.rgb(247,147,30));
                                canvas.drawRect(680,TAILLE3LIGNE+250,(invoice.maxWidth-20),TAILLE3LIGNE+350, Ind);
                                Ind.setColor(Color.BLACK);
                                Ind.setTextSize(50);
                                Ind.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText("Net à Payer : ",700,TAILLE3LIGNE+315, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(""+(invoice.totalAmount-paye),invoice.maxWidth-40,TAILLE3LIGNE+315, Ind);
                            }

                        }else{
                            if (paye==invoice.totalAmount){
                                canvasWar.drawLine(680,TAILLE3LIGNE,(invoice.maxWidth-20),TAILLE3LIGNE, Ind);
                                canvasWar.drawText("Sous total",700,TAILLE3LIGNE+50, Ind);
                                canvasWar.drawText(":",900,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvasWar.drawText(""+invoice.totalAmount,invoice.maxWidth-40,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                canvasWar.drawText("Paiement",700,TAILLE3LIGNE+100, Ind);
                                canvasWar.drawText(":",900,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvasWar.drawText(""+invoice.paymentMode ,invoice.maxWidth-40,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                Ind.setColor(Color.rgb(247,147,30));
                                canvasWar.drawRect(680,TAILLE3LIGNE+150,(invoice.maxWidth-20),TAILLE3LIGNE+250, Ind);
                                Ind.setColor(Color.BLACK);
                                Ind.setTextSize(50);
                                Ind.setTextAlign(Paint.Align.LEFT);
                                canvasWar.drawText("Total : ",700,TAILLE3LIGNE+215, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvasWar.drawText(""+invoice.totalAmount,invoice.maxWidth-40,TAILLE3LIGNE+215, Ind);
                            }else{
                                canvasWar.drawLine(680,TAILLE3LIGNE,(invoice.maxWidth-20),TAILLE3LIGNE, Ind);
                                canvasWar.drawText("Sous total",700,TAILLE3LIGNE+50, Ind);
                                canvasWar.drawText(":",900,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvasWar.drawText(""+invoice.totalAmount,invoice.maxWidth-40,TAILLE3LIGNE+50, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                canvasWar.drawText("Paiement",700,TAILLE3LIGNE+100, Ind);
                                canvasWar.drawText(":",900,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvasWar.drawText("CREDIT" ,invoice.maxWidth-40,TAILLE3LIGNE+100, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                canvasWar.drawText("Versement",700,TAILLE3LIGNE+150, Ind);
                                canvasWar.drawText(":",900,TAILLE3LIGNE+150, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvasWar.drawText(paye+" " ,invoice.maxWidth-40,TAILLE3LIGNE+150, Ind);
                                Ind.setTextAlign(Paint.Align.LEFT);

                                Ind.setColor(Color.rgb(247,147,30));
                                canvasWar.drawRect(680,TAILLE3LIGNE+250,(invoice.maxWidth-20),TAILLE3LIGNE+350, Ind);
                                Ind.setColor(Color.BLACK);
                                Ind.setTextSize(50);
                                Ind.setTextAlign(Paint.Align.LEFT);
                                canvasWar.drawText("Net à Payer : ",700,TAILLE3LIGNE+315, Ind);
                                Ind.setTextAlign(Paint.Align.RIGHT);
                                canvasWar.drawText(""+(invoice.totalAmount-paye),invoice.maxWidth-40,TAILLE3LIGNE+315, Ind);
                            }
                        }
                    }catch (Exception e){
                        // A drawing failure in the totals is printed and the loop still ends, so
                        // the pages drawn so far are written.
                        e.printStackTrace();
                    }
                    break;
                }
                try {
                    // pageSuite switches rows from page 1's canvas to the canvasWar of later
                    // pages. newPa delays starting the next page until a row actually needs it.
                    if (pageSuite){
                        if (newPa){
                            pageWar = Mt.startPage(new PageInfo.Builder(largeur,hauteur,PAGECOU).create());
                            canvasWar = pageWar.getCanvas();
                            newPa = false;
                        }
                        // A non-empty total marks an item's first line, which gets a number and
                        // prices; continuation lines print only designation text.
                        if (!(TOT.get(d).equals(""))){
                            canvasWar.drawText("" + (noLi), 40, TAILLE3LIGNE, Ind);
                            canvasWar.drawText("" + (DESI.get(d)), 200, TAILLE3LIGNE, Ind);
                            // The unit price is the total as a long divided by the quantity as a
                            // double, so it prints as a decimal. Example: total "1500" and
                            // quantity "3" give 500.0. A non-numeric value throws and is handled
                            // by the catch below.
                            canvasWar.drawText("" + (new Double(TOT.get(d)).longValue() / new Double(QTE.get(d))) + "", 700, TAILLE3LIGNE, Ind);
                            canvasWar.drawText("" + (QTE.get(d)), 900, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.RIGHT);
                            canvasWar.drawText("" + (new Double(TOT.get(d)).longValue()), invoice.maxWidth - 40, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.LEFT);
                            noLi++;
                            d++;
                            TAILLE3LIGNE+=80;
                            // When the next y passes 1950, this page is finished now and the next
                            // one is started lazily at the top of the following pass.
                            if ((TAILLE3LIGNE>(hauteur-60))){
                                PAGECOU++;
                                TAILLE3LIGNE=70;
                                newPa = true;
                                Mt.finishPage(pageWar);
                            }
                        }else {
                            // Empty strings in the price and number columns keep the continuation
                            // line aligned without drawing anything.
                            canvasWar.drawText("", 40, TAILLE3LIGNE, Ind);
                            canvasWar.drawText("" + (DESI.get(d)) + "",200, TAILLE3LIGNE, Ind);
                            canvasWar.drawText("", 700, TAILLE3LIGNE, Ind);
                            canvasWar.drawText("", 900, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.RIGHT);
                            canvasWar.drawText("", invoice.maxWidth-40, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.LEFT);
                            d++;
                            TAILLE3LIGNE+=80;
                            if ((TAILLE3LIGNE>(hauteur-60))){
                                PAGECOU++;
                                TAILLE3LIGNE=70;
                                newPa = true;
                                Mt.finishPage(pageWar);
                            }
                        }
                    }else{
                        // Page 1 rows use the same rules as later pages, with the two branch cases
                        // in reverse order.
                        if ((TOT.get(d).equals(""))){
                            canvas.drawText("", 40, TAILLE3LIGNE, Ind);
                            canvas.drawText("" + (DESI.get(d)) + "", 200, TAILLE3LIGNE, Ind);
                            canvas.drawText("", 700, TAILLE3LIGNE, Ind);
                            canvas.drawText("", 900, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText("", invoice.maxWidth - 40, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.LEFT);
                        }else{
                            canvas.drawText(""+(noLi), 40, TAILLE3LIGNE, Ind);
                            canvas.drawText("" + (DESI.get(d)), 200, TAILLE3LIGNE, Ind);
                            canvas.drawText("" + (new Double(TOT.get(d)).longValue() / new Double(QTE.get(d))) + "", 700, TAILLE3LIGNE, Ind);
                            canvas.drawText("" + (QTE.get(d)), 900, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText("" + (new Double(TOT.get(d)).longValue()), invoice.maxWidth-40, TAILLE3LIGNE, Ind);
                            Ind.setTextAlign(Paint.Align.LEFT);
                            noLi++;
                        }
                        // Both branches advance here, so a continuation line takes 80 points of
                        // height like an item line.
                        d++;
                        TAILLE3LIGNE+=80;
                        // The first overflow finishes page 1, sets pageSuite, and lets later rows
                        // use pageWar.
                        if ((TAILLE3LIGNE>(hauteur-60))){
                            PAGECOU++;
                            pageSuite = true;
                            TAILLE3LIGNE=70;
                            newPa = true;
                            Mt.finishPage(page);
                        }
                    }
                }catch (Exception e){
                    // A failed line is skipped by advancing d, so the loop still reaches the
                    // totals instead of retrying the same index forever.
                    e.printStackTrace();
                    d++;
                }
            }
            // Finishes whichever page the totals were drawn on: page 1 if no break happened,
            // otherwise the last pageWar.
            if (PAGECOU==1){
                Mt.finishPage(page);
            }else{
                Mt.finishPage(pageWar);
            }
            File file;
            String path;
            Context c = invoice.getBaseContext();
            ContextWrapper cw = new ContextWrapper(c);
            // Uses the app-specific Documents folder on external storage, which the file name
            // below is built on.
            path = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
            file = new File(path);
            try {
                if (!file.exists()){
                    file.mkdirs();
                }
                // One file per invoice id, so exporting the same invoice again overwrites its PDF.
                String pdfPath = path+"/facture "+invoice.factureId+".pdf";
                File outputFile = new File(pdfPath);
                // Permission is requested before the check. From KitKat on the check passes
                // without it, since this app-specific folder needs no storage permission there.
                invoice.requestStoragePermission();
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT || androidx.core.content.ContextCompat.checkSelfPermission(invoice.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
                {
                    if (!file.exists()){
                        file.mkdirs();
                    }
                    // The document is written and then closed; after close, Mt cannot be written
                    // again.
                    Mt.writeTo(new FileOutputStream(outputFile));
                    // close the document
                    Mt.close();
                    File pdffile = new File(pdfPath);
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    // The viewer gets a content URI from the app's FileProvider, not a file path,
                    // along with a read grant on that URI.
                    Uri apkURI = FileProvider.getUriForFile(
                            invoice.getBaseContext(),"app.norvilia.com.comptable.provider",pdffile);
                    target.setDataAndType(apkURI,"application/pdf");
                    target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent intent = Intent.createChooser(target, "Ouvrir la facture");
                    invoice.startActivity(intent);
                }else{
                    // Without permission the method returns before the dialog is dismissed, so the
                    // user can retry from the same screen.
                    Toast.makeText(invoice.getApplicationContext(),"Veuillez confirmer l'autorisation et ressayez ",Toast.LENGTH_LONG).show();
                    return;
                }
            }catch (Exception e){
                // Write or viewer-launch failures show the error, ask for permission again and
                // return, leaving the dialog and activity open.
                e.printStackTrace();
                Toast.makeText(invoice.getApplicationContext(),"Veuillez confirmer l'autorisation et ressayez. "+e,Toast.LENGTH_LONG).show();
                invoice.requestStoragePermission();
                return;
            }
            // Only reached after the viewer has launched: this closes the dialog, refreshes the
            // sales list and finishes the invoice activity.
            invoice.dialog.dismiss();
            ventes.refreshSales();
            invoice.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
