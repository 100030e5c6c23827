/*
 * Drives the multi-line invoice screen end to end under Robolectric. Each test calls newInvoice to
 * build a shop, walk from the welcome screen to the sales list and open a new invoice. It then
 * adds lines, pays, reopens, deletes or prints through the same dialogs a user would, and checks
 * tables, stock and cash box afterwards. newInvoice comes first in every test because it sets the
 * db and sales fields that count, licenceEnd and reopen read. The PdfPages shadow makes each
 * generated PDF file hold its drawn texts one per line, which pdf reads back.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;
import app.norvilia.com.comptable.welcome;

/** The multi-line invoice (facture) opened from ventes in mode_vente "multiple", and its PDFs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = InvoiceTest.PdfPages.class)
public class InvoiceTest {

    /**
     * Set by newInvoice once the home screen is up; count and licenceEnd query its database
     * directly, so they only work after newInvoice.
     */
    private ComptableDbHelper db;
    /**
     * The sales list that opened the invoice; reopen reads its list rows and its next started
     * activity.
     */
    private ventes sales;

    @Before
    public void freshInstall() {
        // Called before every test method, ahead of the newInvoice each test begins with.
        Screens.freshInstall();
    }

    @Test
    public void newInvoiceAddsLinesFromStockAndRefusesMoreThanTheStock() {
        facture invoice = newInvoice("Commerce");
        // The invoice row exists as soon as the screen opens, unpaid and with a zero total, keyed
        // by the invoice's saleTime.
        assertEquals(1, count("factures", "time='" + invoice.saleTime + "' AND paye=0 AND total=0"));

        Dialog line = openLine(invoice);
        ((EditText) line.findViewById(R.id.recherche)).setText("Riz");
        // Price and stock helper come from the product search, so they are read only after
        // Screens.idle.
        Screens.idle();
        // Riz was inserted at 1000 a unit with 10 in stock, so 3 units give 3000 and leave 7.
        assertEquals("1000", text(line, R.id.prix));
        assertEquals("En Stock: 10.0", String.valueOf(((TextInputLayout) line.findViewById(R.id.layoutproduit)).getHelperText()));
        ((EditText) line.findViewById(R.id.quantite)).setText("3");
        assertEquals("3000", text(line, R.id.result));
        assertEquals("Stock restant: 7", String.valueOf(((TextInputLayout) line.findViewById(R.id.layoutproduit1)).getHelperText()));
        line.findViewById(R.id.ajouter).performClick();
        Screens.idle();

        // coutachat is quantity times the buying price, 3 × 500 = 1500; the line carries the
        // invoice's time, which is how count finds it.
        assertEquals(1, count("encaissement", "time='" + invoice.saleTime + "' AND produits='Riz' AND quantite=3 AND coût=3000 AND coutachat=1500"));
        // Stock is taken off when the line is added, before any payment.
        assertEquals("7.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(1, ((ListView) invoice.findViewById(R.id.liste_produits)).getAdapter().getCount());
        assertEquals(3000, invoice.totalAmount);

        // 8 is more than the 7 left: the toast names the product, and neither the stock nor the
        // line rows change.
        addLine(invoice, "Riz", "8");
        assertEquals(invoice.getString(R.string.quantite_insufisante) + " Riz", ShadowToast.getTextOfLatestToast());
        assertEquals("7.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(1, count("encaissement", "time='" + invoice.saleTime + "'"));
    }

    @Test
    public void aRestaurantInvoiceTakesItsLinesFromTheMenus() {
        // With the Restauration type the search reads the menus row that newInvoice inserted, not
        // the products.
        facture invoice = newInvoice("Restauration");
        Dialog line = openLine(invoice);
        ((EditText) line.findViewById(R.id.recherche)).setText("Poulet braisé");
        Screens.idle();
        // 2500 is that menu row's prix_vente; 2 portions give 5000.
        assertEquals("2500", text(line, R.id.prix));
        ((EditText) line.findViewById(R.id.quantite)).setText("2");
        assertEquals("5000", text(line, R.id.result));
        line.findViewById(R.id.ajouter).performClick();
        Screens.idle();

        assertEquals(1, count("encaissement", "time='" + invoice.saleTime + "' AND produits='Poulet braisé' AND quantite=2 AND coût=5000"));
        assertEquals(5000, invoice.totalAmount);
        // Paying in cash puts the whole 5000 in the cash box and records the invoice as fully
        // paid.
        pay(invoice, "en espèce", null, null);
        assertEquals(5000, db.getCaisseBalance(), 0);
        assertEquals(1, count("factures", "time='" + invoice.saleTime + "' AND paye=5000 AND total=5000"));
    }

    @Test
    public void inLimitedModeALinePassingTheDayCapOf50000IsRefused() {
        facture invoice = newInvoice("Commerce");
        // A 45000 sale is already booked for the invoice's date, so only 5000 more fits under the
        // 50000 cap.
        db.addEncaissement(invoice.saleDate, "1", "Sucre", 1, 45000, 40000, "");
        // MODE lives in a separately named preference file, not in the default preferences used
        // elsewhere.
        Screens.app().getSharedPreferences("app.norvilia.com.comptable", 0).edit().putString("MODE", "mode limite").commit();

        // 6 × 1000 = 6000 would bring the day to 51000, over the cap, so the line is refused with
        // a toast and a notice dialog.
        addLine(invoice, "Riz", "6");
        assertEquals(invoice.getString(R.string.seuilrecette), ShadowToast.getTextOfLatestToast());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Mode limité", shadowOf(notice).getTitle().toString());
        assertEquals(0, count("encaissement", "time='" + invoice.saleTime + "'"));
        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));

        // 5 × 1000 = 5000 brings the day to exactly 50000, which is accepted, so reaching the cap
        // is allowed.
        addLine(invoice, "Riz", "5");
        assertEquals(1, count("encaissement", "time='" + invoice.saleTime + "' AND coût=5000"));
        assertEquals("5.0", db.getProductByName("Riz").get("quantite_stock"));
    }

    @Test
    public void removingALineGivesItsStockBack() {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        addLine(invoice, "Huile", "2");
        // Huile had 5 in stock; 2 sold leave 3.
        assertEquals("3.0", db.getProductByName("Huile").get("quantite_stock"));

        ListView list = invoice.findViewById(R.id.liste_produits);
        // populateItems lays out the rows so getChildAt works; row order is not assumed, so
        // Huile's row is found by its product text.
        shadowOf(list).populateItems();
        int row = "Huile".equals(((TextView) list.getChildAt(0).findViewById(R.id.produit)).getText().toString()) ? 0 : 1;
        // A row click asks for confirmation; only the positive button removes the line.
        list.performItemClick(list.getChildAt(row), row, 0);
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();

        // Huile's 2 units go back to stock, and only the 3000 Riz line remains in the list and the
        // total.
        assertEquals("5.0", db.getProductByName("Huile").get("quantite_stock"));
        assertEquals(0, count("encaissement", "produits='Huile'"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(3000, invoice.totalAmount);
    }

    @Test
    public void leavingAnUnpaidInvoiceOffersPaymentOrDropsItsLinesWithoutTouchingTheLicence() {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        // The licence rows are snapshotted to show that dropping the lines leaves them unchanged.
        String licence = licenceEnd();

        // Back on an unpaid invoice opens a dialog whose ajouter leads to the payment dialog
        // showing the 3000 due; annuler there keeps the invoice open.
        invoice.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.ajouter).performClick();
        Screens.idle();
        assertEquals("3000", text(ShadowDialog.getLatestDialog(), R.id.total));
        ShadowDialog.getLatestDialog().findViewById(R.id.annuler).performClick();

        // A second back, then annuler in the leave dialog, closes the invoice and undoes its
        // lines.
        invoice.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.annuler).performClick();
        Screens.idle();
        assertTrue(invoice.isFinishing());
        // Riz is back to 10, no line rows remain and nothing reached the cash box.
        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(0, count("encaissement", "time='" + invoice.saleTime + "'"));
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals(licence, licenceEnd());
    }

    @Test
    public void finalisingInCashFillsTheCashBoxAndTheProfit() {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        addLine(invoice, "Huile", "2");
        pay(invoice, "en espèce", null, null);

        assertTrue(invoice.isFinishing());
        // Cash sale: 3000 + 4000 = 7000 in the cash box; profit is (1000−500)×3 + (2000−1500)×2 =
        // 1500 + 1000.
        assertEquals(7000, db.getCaisseBalance(), 0);
        assertEquals(1500 + 1000, db.getBenefice(), 0);
        assertEquals(1, count("factures", "time='" + invoice.saleTime + "' AND paye=7000 AND total=7000 AND paiement='en espèce'"));
        // A where clause of 1 makes count cover every row, so a cash sale leaves no credit at all.
        assertEquals(0, count("creances", "1"));
    }

    @Test
    public void finalisingOnCreditRecordsTheClientAndAnInvoiceCredit() {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        // On credit with 1000 paid out of 3000, the cash box gets only the 1000 and the profit
        // stays 0.
        pay(invoice, "à crédit", "Awa Client", "1000");

        assertTrue(invoice.isFinishing());
        assertEquals(1000, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        String client = db.getClientIdByName("Awa Client");
        // The client is saved with the phone number that pay types in, and is linked to the
        // invoice by id.
        assertEquals(1, count("clientele", "nom='Awa Client' AND contact='97000000'"));
        assertEquals(1, count("factures", "time='" + invoice.saleTime + "' AND paye=1000 AND total=3000 AND client_id='" + client + "'"));
        // The credit row uses the product FACTURE and carries the full 3000 cost and the 1000
        // paid.
        assertEquals(1, count("creances", "time='" + invoice.saleTime + "' AND clients='Awa Client' AND produit='FACTURE' AND coût=3000 AND versement=1000"));
    }

    @Test
    public void deletingAnInvoiceRestoresStockCashAndProfitButNotTheLicence() {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        pay(invoice, "en espèce", null, null);
        String licence = licenceEnd();

        // Deletion goes through the invoice reopened from the sales list, since the paid one has
        // finished.
        facture reopened = reopen(invoice.saleTime);
        shadowOf(reopened).clickMenuItem(R.id.supprimer);
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.code_sup)).setText("1234");
        code.findViewById(R.id.suppression).performClick();
        // A wrong code is refused with a toast naming the expected code, and the invoice stays.
        assertEquals("Veuillez saisir le code 2135 pour supprimer", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("factures", "time='" + invoice.saleTime + "'"));
        ((EditText) code.findViewById(R.id.code_sup)).setText("2135");
        code.findViewById(R.id.suppression).performClick();
        Screens.idle();

        assertTrue(reopened.isFinishing());
        // The right code undoes the whole sale: stock back to 10, cash and profit back to 0,
        // invoice and lines gone, licence untouched.
        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals(0, count("factures", "time='" + invoice.saleTime + "'"));
        assertEquals(0, count("encaissement", "time='" + invoice.saleTime + "'"));
        assertEquals(licence, licenceEnd());
    }

    @Test
    public void aSecuredCreditInvoiceIsDeletedWithThePasswordAndTakesBackOnlyThePaidPart() {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        pay(invoice, "à crédit", "Awa Client", "1000");
        // With vente_anterieur_secure on, deletion asks for the stored passe in place of the code
        // dialog.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
                .putBoolean("vente_anterieur_secure", true).putString("passe", "4321").commit();

        facture reopened = reopen(invoice.saleTime);
        // Menu, confirmation and password dialog are gone through twice: 0000 is rejected, then
        // 4321 matches passe.
        for (String password : new String[]{"0000", "4321"}) {
            shadowOf(reopened).clickMenuItem(R.id.supprimer);
            Screens.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle();
            Dialog lock = ShadowDialog.getLatestDialog();
            ((EditText) lock.findViewById(R.id.pass)).setText(password);
            lock.findViewById(R.id.confirmer).performClick();
            Screens.idle();
            // Only the wrong attempt is checked inside the loop; the outcome of the right one is
            // checked after it.
            if (password.equals("0000")) {
                assertEquals("incorrect", ShadowToast.getTextOfLatestToast());
                assertEquals(1, count("factures", "time='" + invoice.saleTime + "'"));
            }
        }

        assertTrue(reopened.isFinishing());
        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));
        // Only the 1000 actually paid had reached the cash box, so taking it back leaves 0, and
        // the credit row goes too.
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals(0, count("creances", "time='" + invoice.saleTime + "'"));
        assertEquals(0, count("factures", "time='" + invoice.saleTime + "'"));
        assertEquals(0, count("encaissement", "time='" + invoice.saleTime + "'"));
    }

    @Test
    public void anInvoiceReopenedFromTheSalesListIsEditedAndPaidAgain() {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        pay(invoice, "à crédit", "Awa Client", "1000");

        facture reopened = reopen(invoice.saleTime);
        assertEquals("Awa Client", ((TextView) reopened.findViewById(R.id.client)).getText().toString());
        // The reopened invoice shows its client and the amount paid so far.
        assertEquals("1000.0", ((TextView) reopened.findViewById(R.id.totalp)).getText().toString());
        // The add-line button stays hidden until Modifier la facture is pressed.
        assertEquals(View.GONE, reopened.findViewById(R.id.fba).getVisibility());
        Screens.byText(reopened, "Modifier la facture").performClick();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.fba).getVisibility());
        addLine(reopened, "Huile", "1");
        // 3000 of Riz plus 1 × 2000 of Huile.
        assertEquals(5000, reopened.totalAmount);
        pay(reopened, "à crédit", "Awa Client", "2000");

        // Both lines share the invoice's time, and the credit and invoice rows under that time
        // carry the new 5000 total and 2000 paid.
        assertEquals(2, count("encaissement", "time='" + invoice.saleTime + "'"));
        assertEquals(1, count("creances", "time='" + invoice.saleTime + "' AND coût=5000 AND versement=2000"));
        assertEquals(1, count("factures", "time='" + invoice.saleTime + "' AND paye=2000 AND total=5000"));
    }

    @Test
    public void invoiceAndProformaPdfsAreWrittenWithTheShopHeader() throws IOException {
        facture invoice = newInvoice("Commerce");
        addLine(invoice, "Riz", "3");
        String quote = pdf(invoice, R.id.pro_format);
        // Before any payment the proforma's net to pay is the whole 3000.
        assertTrue(quote, quote.contains("FACTURE PROFORMA N°1\n") && quote.contains("Net à Payer : \n3000\n"));
        pay(invoice, "à crédit", "Awa Client", "1000");

        // Each pass reopens the paid invoice, so both PDFs show the client and the 2000 still owed
        // after 1000 of 3000 was paid.
        for (int menu : new int[]{R.id.imprimer, R.id.pro_format}) {
            facture reopened = reopen(invoice.saleTime);
            String content = pdf(reopened, menu);
            // Proforma and invoice differ in the IFU label, the title, and the Sous total versus
            // Versement line.
            boolean proforma = menu == R.id.pro_format;
            for (String line : new String[]{"Boutique Awa", "CONTACT: 22990000000", "RCCM: RB/COT/1", "Awa Client", "Riz", "1000.0", "3.0",
                    "3000", "Net à Payer : ", "2000", proforma ? "IFU: IFU123" : "IFU/IDU/NINEA: IFU123",
                    proforma ? "FACTURE PROFORMA N°1" : "FACTURE N°1", proforma ? "Sous total" : "Versement"}) {
                // contains(line + "\n") needs each string to end one drawn text, since
                // nativeWriteTo puts a newline after every text.
                assertTrue(line + " in\n" + content, content.contains(line + "\n"));
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Screens.app());
        // The header dialog's values are kept in the default preferences as they were typed.
        assertEquals("22990000000", prefs.getString("facture_tel", ""));
        assertEquals("IFU123", prefs.getString("facture_ifu", ""));
        assertEquals("RB/COT/1", prefs.getString("facture_rccm", ""));
        assertEquals("30", prefs.getString("facture_police", ""));
    }

    // ---- helpers ----

    /** PdfDocument has no native side under Robolectric: its pages are recording canvases and the file gets their texts. */
    @Implements(PdfDocument.class)
    public static class PdfPages {
        /**
         * Static and shared by every PdfDocument; it is cleared whenever a document is created, so
         * it holds only the latest document's pages.
         */
        static final List<Canvas> pages = new ArrayList<>();
        @RealObject private PdfDocument real;

        @Implementation
        protected long nativeCreateDocument() {
            // Clearing here keeps pages of an earlier PDF out of the next file; the returned 1 is
            // the handle the document keeps.
            pages.clear();
            return 1;
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // A bitmap-backed canvas of the page's size; its ShadowCanvas records each drawn text
            // in order.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            pages.add(canvas);
            // Reflection builds the Page around the recording canvas and makes it the real
            // document's current page.
            PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
            ReflectionHelpers.setField(real, "mCurrentPage", page);
            return page;
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // The file is plain UTF-8 text: a %PDF line, then each page's texts one per line, each
            // page closed by a %page line.
            StringBuilder text = new StringBuilder("%PDF\n");
            for (Canvas page : pages) {
                ShadowCanvas shadow = Shadow.extract(page);
                for (int i = 0; i < shadow.getTextHistoryCount(); i++) text.append(shadow.getDrawnTextEvent(i).text).append('\n');
                text.append("%page\n");
            }
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Setup, products in stock, pref mode_vente "multiple", then home → ventes card → FAB → facture. */
    private facture newInvoice(String type) {
        Screens.setUp(type);
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("mode_vente", "multiple").commit();
        // welcome reaches the manager home in two Screens.next steps.
        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity home = Screens.next(Screens.next(start));
        assertEquals(gerant_main.class, home.getClass());
        db = ComptableDbHelper.getInstance(Screens.app());
        // Riz buys at 500, sells at 1000, 10 in stock; Huile buys at 1500, sells at 2000, 5 in
        // stock; the tests' totals and profits rest on these numbers.
        db.insertProduct("Riz", 500, 1000, 10, 0, null);
        db.insertProduct("Huile", 1500, 2000, 5, 0, null);
        ContentValues menu = new ContentValues();
        menu.put("name", "Poulet braisé");
        menu.put("prix_achat", 0);
        menu.put("prix_vente", 2500);
        menu.put("quantite_vendue", 0);
        // The menu goes straight into the shop's suffixed menus table, the same suffix count uses.
        db.database.insertOrThrow("menus" + multi_boutique.entrepriseSuffix, null, menu);
        ((View) home.findViewById(R.id.cl_vente).getParent()).performClick();
        sales = (ventes) Screens.next(home);
        sales.findViewById(R.id.nouveau_vente).performClick();
        return (facture) Screens.next(sales);
    }

    private static Dialog openLine(facture invoice) {
        // The invoice's own nouveau_vente button opens the line dialog.
        invoice.findViewById(R.id.nouveau_vente).performClick();
        Screens.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void addLine(facture invoice, String product, String quantity) {
        Dialog line = openLine(invoice);
        ((EditText) line.findViewById(R.id.recherche)).setText(product);
        Screens.idle();
        ((EditText) line.findViewById(R.id.quantite)).setText(quantity);
        line.findViewById(R.id.ajouter).performClick();
        Screens.idle();
    }

    /** Menu finalisation → dialog_recette_facture1: payment mode, client, paid part → ajouter. */
    private static void pay(facture invoice, String mode, String client, String paid) {
        shadowOf(invoice).clickMenuItem(R.id.finalisation);
        Screens.idle();
        Dialog payment = ShadowDialog.getLatestDialog();
        Spinner modes = payment.findViewById(R.id.paiement);
        // Selects the spinner item equal to mode; an unknown mode leaves the selection unchanged.
        for (int i = 0; i < modes.getCount(); i++) if (modes.getItemAtPosition(i).equals(mode)) modes.setSelection(i);
        Screens.idle();
        // Client, phone and paid part are filled only when a client is given, and the phone is
        // always 97000000.
        if (client != null) {
            ((EditText) payment.findViewById(R.id.client_nom)).setText(client);
            ((EditText) payment.findViewById(R.id.cl_tel)).setText("97000000");
            ((EditText) payment.findViewById(R.id.totalpaye)).setText(paid);
        }
        payment.findViewById(R.id.ajouter).performClick();
        Screens.idle();
    }

    /** The sales list shows the invoice; its row opens facture with the extras time and delete. */
    private facture reopen(long time) {
        // The static refresh reloads the sales list so the just-saved invoice appears.
        ventes.refreshSales();
        ListView list = sales.findViewById(R.id.liste_produits);
        shadowOf(list).populateItems();
        // The row is matched by its time text; if several match the last one wins, and no match
        // fails the test.
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (String.valueOf(time).equals(((TextView) list.getChildAt(i).findViewById(R.id.time)).getText().toString())) row = i;
        }
        assertTrue("invoice row in the sales list", row >= 0);
        list.performItemClick(list.getChildAt(row), row, 0);
        // The row starts facture with both extras set to the invoice time, and the test builds
        // that activity itself from the intent.
        Intent intent = shadowOf(sales).getNextStartedActivity();
        assertEquals(facture.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(time), intent.getStringExtra("time"));
        assertEquals(String.valueOf(time), intent.getStringExtra("delete"));
        return Robolectric.buildActivity(facture.class, intent).setup().get();
    }

    /** Menu imprimer / pro_format → dialog_facture_ref_entreprise → ajouter; the file and the chooser it opens; returns its texts. */
    private static String pdf(facture invoice, int menu) throws IOException {
        File pdf = new File(invoice.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "facture " + invoice.factureId + ".pdf");
        // Deleting any earlier file first makes the exists check prove that this call wrote it.
        pdf.delete();
        shadowOf(invoice).clickMenuItem(menu);
        Screens.idle();
        Dialog header = ShadowDialog.getLatestDialog();
        ((EditText) header.findViewById(R.id.tel_entreprise)).setText("22990000000");
        ((EditText) header.findViewById(R.id.ifu)).setText("IFU123");
        ((EditText) header.findViewById(R.id.rccm)).setText("RB/COT/1");
        ((EditText) header.findViewById(R.id.police_fact)).setText("30");
        header.findViewById(R.id.ajouter).performClick();
        Screens.idle();

        assertTrue(pdf + " written", pdf.exists());
        // The file is offered through a chooser that wraps a PDF view intent whose URI comes from
        // the app's file provider.
        Intent chooser = shadowOf(invoice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("app.norvilia.com.comptable.provider", view.getData().getAuthority());
        // Returns the texts PdfPages recorded, decoded as UTF-8.
        return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8);
    }

    private String licenceEnd() {
        // Rows are joined as licence=fin in licence order, so two snapshots compare equal when
        // nothing changed.
        try (Cursor c = db.database.rawQuery("SELECT licence, fin FROM licence ORDER BY licence", null)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) rows.append(c.getString(0)).append('=').append(c.getString(1)).append(';');
            // At least one row is required, so two empty snapshots cannot pass as equal.
            assertTrue("a licence row", rows.length() > 0);
            return rows.toString();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int count(String table, String where) {
        // The shop suffix is appended to the table name, and where is pasted in as raw SQL.
        try (Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM " + table + multi_boutique.entrepriseSuffix
                + " WHERE " + where, null)) {
            // COUNT(*) always yields exactly one row, so moveToFirst cannot leave the cursor
            // empty.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
