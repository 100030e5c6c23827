/*
 * Robolectric tests of the ventes screen: each test opens it through openSales for a business
 * type, then drives the sale dialogs by typing into fields and pressing the positive button. The
 * business type decides which dialog the add button opens: SaleDialogFragment for Commerce,
 * ServiceSaleDialog, RevenueDialog, or the activity's own transport dialog. Choosing the credit
 * payment hands the sale to a follow-up credit dialog. Each test then checks the cash box, the
 * profit, the stock and the encaissement and creances rows, and the daily list with its labels.
 * The db field is assigned inside openSales, so row and every direct insert need openSales to have
 * run first.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.vente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CalendarView;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.credit.dialog.CreditSaleDialog;
import app.credit.dialog.CreditSaleDialog2;
import app.credit.dialog.RevenueDialog;
import app.credit.dialog.SaleDialogFragment;
import app.credit.dialog.ServiceSaleDialog;
import app.credit.dialog.StockCreditSaleDialog;
import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.PdfWriter;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /**
     * Null until openSales runs; shared by the direct inserts and by row.
     */
    ComptableDbHelper db;

    /**
     * Each test starts from a fresh install, so the cash box, the profit and the client ids begin
     * empty.
     */
    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void cashSaleOfAStockProduct() {
        // Commerce makes the add button open SaleDialogFragment.
        ventes sales = openSales("Commerce");
        // Riz has purchase price 1000, sale price 1500 and 10 in stock.
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);

        // Payment 0 is cash; a null price keeps the product's 1500, so the result is 2 × 1500 =
        // 3000.
        Dialog sale = newStockSale(sales, "Riz", "2", null, "Awa Client", 0);
        assertEquals("3000", text(sale, R.id.result));
        confirm(sale);

        // Stock drops from 10 to 8.
        assertEquals("8.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(3000, db.getCaisseBalance(), 0);
        // Profit is 3000 - 2 × 1000 = 1000.
        assertEquals(1000, db.getBenefice(), 0);
        // The typed client name is created as client 1 by the sale.
        assertEquals("1", db.getClientIdByName("Awa Client"));
        assertEquals("Riz|2|3000|2000|1", row("SELECT produits, quantite, coût, coutachat, client_id FROM encaissement"));
        assertEquals("3,000 FCFA", ((TextView) sales.findViewById(R.id.total)).getText().toString());
        // The day's list now holds this one sale.
        assertEquals(1, ((ListView) sales.findViewById(R.id.liste_produits)).getAdapter().getCount());

        db.insertProduct("Riz rouge", 200, 300, 10, 0, null);     // typed Riz, then picked Riz rouge from the list: Riz rouge is sold
        Dialog picked = newStockSale(sales, "Riz", "2", null, "", 0);
        android.widget.Spinner designation = picked.findViewById(R.id.designation);
        // The spinner choice wins over the typed text: Riz rouge is sold.
        designation.setSelection(((android.widget.ArrayAdapter<String>) designation.getAdapter()).getPosition("Riz rouge"));
        Screens.idle();
        confirm(picked);
        // 2 × 300 = 600 sold, against 2 × 200 = 400 purchase cost.
        assertEquals("Riz rouge|2|600|400", row("SELECT produits, quantite, coût, coutachat FROM encaissement WHERE produits='Riz rouge'"));
        assertEquals("8.0", db.getProductByName("Riz rouge").get("quantite_stock"));
    }

    @Test
    public void aSaleUnderThePurchasePriceOverTheStockOrWithAnEmptyFieldIsNotRecorded() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);

        // At 900 each the profit is 2 × (900 - 1000) = -200, so a warning dialog appears whose
        // negative button sells at a loss.
        confirm(newStockSale(sales, "Riz", "2", "900", "", 0));
        AlertDialog loss = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Votre bénéfice: -200.0", text(loss, R.id.profit));
        assertEquals("vendre à perte", loss.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button leaves the sale unrecorded, as the checks at the end show.
        loss.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // 11 is more than the 10 in stock, so the toast names the product.
        confirm(newStockSale(sales, "Riz", "11", null, "", 0));
        assertEquals(sales.getString(R.string.quantite_insufisante) + " Riz", ShadowToast.getTextOfLatestToast());

        // An empty price is refused with the calcul_avant toast.
        confirm(newStockSale(sales, "Riz", "2", "", "", 0));
        assertEquals(sales.getString(R.string.calcul_avant), ShadowToast.getTextOfLatestToast());

        // None of the three attempts changed the stock, the cash box, the profit or the takings.
        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals("0", row("SELECT count(*) FROM encaissement"));
    }

    @Test
    public void creditSaleOfAStockProduct() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);

        // Payment 1 is credit, which hands the sale to StockCreditSaleDialog, prefilled with the
        // client and the 3000 total.
        confirm(newStockSale(sales, "Riz", "2", null, "Kodjo", 1));
        StockCreditSaleDialog credit = fragment(sales, StockCreditSaleDialog.class);
        Dialog dialog = credit.getDialog();
        assertEquals("Kodjo", text(dialog, R.id.recherche));
        assertEquals("3000", text(dialog, R.id.m_produit_credit));
        type(dialog, R.id.totalpaye, "1000");
        // Remaining = 3000 - 1000 = 2000.
        assertEquals("2000", text(dialog, R.id.m_restant_credit));
        confirm(dialog);

        assertEquals("8.0", db.getProductByName("Riz").get("quantite_stock"));
        // Only the 1000 paid enters the cash box, and no profit is booked while the credit is
        // open.
        assertEquals(1000, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        // The client is listed among indebted clients.
        assertEquals("Kodjo", row("SELECT clients FROM clients_endettes"));
        assertEquals("Kodjo|Riz|2|2000|3000|1000",
                row("SELECT clients, produit, quantite, coût_achat, coût, versement FROM creances"));
        // The takings row records the amount paid as coût, with the full purchase cost of 2000.
        assertEquals("Riz|1000|2000", row("SELECT produits, coût, coutachat FROM encaissement"));
    }

    @Test
    public void deleteASaleWithTheCodeGivesBackCaisseProfitStockAndCredit() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);
        // One cash sale of 2 (3000) and one credit sale of 1 with 500 paid: 3000 + 500 = 3500.
        confirm(newStockSale(sales, "Riz", "2", null, "", 0));
        confirm(newStockSale(sales, "Riz", "1", null, "Kodjo", 1));
        type(fragment(sales, StockCreditSaleDialog.class).getDialog(), R.id.totalpaye, "500");
        confirm(fragment(sales, StockCreditSaleDialog.class).getDialog());
        assertEquals(3500, db.getCaisseBalance(), 0);

        // Position 0 is the cash sale of 2, as the amounts after deletion show.
        Dialog code = askToDelete(sales, 0);
        type(code, R.id.code_sup, "1234");
        code.findViewById(R.id.suppression).performClick();
        // A wrong code leaves both sales in place, and the toast names the code expected.
        assertEquals("Veuillez saisir le code 2135 pour supprimer", ShadowToast.getTextOfLatestToast());
        assertEquals("2", row("SELECT count(*) FROM encaissement"));
        type(code, R.id.code_sup, "2135");
        code.findViewById(R.id.suppression).performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation title names the product of the line.
        assertEquals("Supprimer Riz ?", shadowOf(sure).getTitle().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // 3500 - 3000 = 500 in cash, the 1000 profit is reversed, and stock goes from 7 back to 9.
        assertEquals(500, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals("9.0", db.getProductByName("Riz").get("quantite_stock"));
        // Only the credit sale's takings row, with its 500, is left.
        assertEquals("Riz|500", row("SELECT produits, coût FROM encaissement"));

        // Deleting the credit sale also removes its creances row, takes its 500 out of cash and
        // returns stock to 10.
        code = askToDelete(sales, 0);
        type(code, R.id.code_sup, "2135");
        code.findViewById(R.id.suppression).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals("0|0", row("SELECT (SELECT count(*) FROM encaissement), (SELECT count(*) FROM creances)"));
        assertEquals(0, ((ListView) sales.findViewById(R.id.liste_produits)).getAdapter().getCount());
    }

    @Test
    public void withSecuredSalesTheDeleteAsksThePassword() {
        // With the vente_anterieur_secure flag and a password, deletion asks for the password
        // instead of the code.
        ventes sales = openSales("Commerce", "0000");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);
        confirm(newStockSale(sales, "Riz", "2", null, "", 0));

        Dialog password = askToDelete(sales, 0);
        type(password, R.id.pass, "1111");
        password.findViewById(R.id.confirmer).performClick();
        // A wrong password shows "incorrect" and keeps the sale.
        assertEquals("incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("1", row("SELECT count(*) FROM encaissement"));

        password = askToDelete(sales, 0);
        type(password, R.id.pass, "0000");
        password.findViewById(R.id.confirmer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("0", row("SELECT count(*) FROM encaissement"));
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));
    }

    @Test
    public void inLimitedModeASalePastTheDailyCapIsRefused() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 100, 0, null);
        // Switches the app to the limited mode, written with commit.
        Screens.app().getSharedPreferences("app.norvilia.com.comptable", 0).edit().putString("MODE", "mode limite").commit();

        // 30 × 1500 = 45000 is accepted.
        confirm(newStockSale(sales, "Riz", "30", null, "", 0));
        assertEquals(45000, db.getCaisseBalance(), 0);
        // Four more (6000) are refused with the seuilrecette toast and a "Mode limité" dialog;
        // cash, stock (100 - 30 = 70) and takings are unchanged.
        confirm(newStockSale(sales, "Riz", "4", null, "", 0));
        assertEquals(sales.getString(R.string.seuilrecette), ShadowToast.getTextOfLatestToast());
        assertEquals("Mode limité", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(45000, db.getCaisseBalance(), 0);
        assertEquals("70.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals("1", row("SELECT count(*) FROM encaissement"));
    }

    @Test
    public void theDaysJournalFollowsTheChosenDateWithItsTotalsOrderAndLabels() throws Exception {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);
        confirm(newStockSale(sales, "Riz", "2", null, "", 0));
        confirm(newStockSale(sales, "Riz", "1", null, "", 0));
        ListView list = sales.findViewById(R.id.liste_produits);
        // The article count adds the quantities 2 + 1, and the total is 3000 + 1500 = 4500.
        assertEquals("3 articles", text(sales, R.id.nbre_article));
        assertEquals("4,500 FCFA", text(sales, R.id.total));
        // Each click reverses the list order with a toast; the adapter items are the quantities,
        // so the first item moves from 2.0 to 1.0 and back.
        shadowOf(sales).clickMenuItem(R.id.invert);
        assertEquals("Ordre décroisaant", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", list.getAdapter().getItem(0));
        shadowOf(sales).clickMenuItem(R.id.invert);
        assertEquals("2.0", list.getAdapter().getItem(0));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // dd-MM-yyyy matches how the tests store dates, so yesterday's invoice can be inserted
        // under that day.
        String day = new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime());
        db.database.execSQL("INSERT INTO factures (date, time, paye, total, client_id) VALUES (?, '1', 5000, 5000, '')", new Object[]{day});
        pickDate(sales, yesterday);
        // The date label uses the pattern "EEEE ,  dd-MM-yyyy".
        assertEquals(new SimpleDateFormat("EEEE ,  dd-MM-yyyy").format(yesterday.getTime()), text(sales, R.id.date_active));
        assertEquals(1, list.getAdapter().getCount());
        // On a day with invoices the list shows invoices: one invoice totalling 5,000.
        assertEquals("1 facture", text(sales, R.id.nbre_article));
        assertEquals("5,000 FCFA", text(sales, R.id.total));

        // The currency is changed before returning to today, so the reloaded total is shown as "$
        // 4,500".
        PreferenceManager.getDefaultSharedPreferences(sales).edit().putString("devise", "DOLLAR").commit();
        pickDate(sales, Calendar.getInstance());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("3 articles", text(sales, R.id.nbre_article));
        assertEquals("$ 4,500", text(sales, R.id.total));
    }

    @Test
    public void aThirdSaleToOneClientProposesMultiLineInvoices() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);
        // Nine other clients exist before Awa's sales.
        for (int i = 1; i <= 9; i++) db.insertClient("Client " + i);
        confirm(newStockSale(sales, "Riz", "1", null, "Awa", 0));
        confirm(newStockSale(sales, "Riz", "1", null, "Awa", 0));
        // The third sale to the same client brings up the activer_facture proposal.
        confirm(newStockSale(sales, "Riz", "1", null, "Awa", 0));
        AlertDialog proposal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sales.getString(R.string.activer_facture), shadowOf(proposal).getMessage().toString());
        proposal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Accepting stores mode_vente = multiple, after which the add button starts the facture
        // activity.
        assertEquals("multiple", PreferenceManager.getDefaultSharedPreferences(sales).getString("mode_vente", ""));
        sales.findViewById(R.id.nouveau_vente).performClick();
        assertEquals(facture.class.getName(), shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceSaleInCashAndOnCreditKeepsTheUnitPrice() {
        // A service business opens ServiceSaleDialog, where a new service name, price and quantity
        // are typed: 2000 × 3 = 6000.
        ventes sales = openSales("Prestation de service");
        sales.findViewById(R.id.nouveau_vente).performClick();
        Dialog cash = fragment(sales, ServiceSaleDialog.class).getDialog();
        type(cash, R.id.recherche, "Coupe");
        type(cash, R.id.prix, "2000");
        type(cash, R.id.quantite, "3");
        type(cash, R.id.client_nom, "Ali");
        assertEquals("6000", text(cash, R.id.result));
        confirm(cash);
        assertEquals(6000, db.getCaisseBalance(), 0);
        // A service has no purchase cost, so the whole 6000 is profit and coutachat is 0.
        assertEquals(6000, db.getBenefice(), 0);
        assertEquals("Coupe|3|6000|0|1", row("SELECT produits, quantite, coût, coutachat, client_id FROM encaissement"));
        // The sale saves the unit price under the service name.
        assertEquals("2000", row("SELECT prix_vente FROM services WHERE name = 'Coupe'"));

        sales.findViewById(R.id.nouveau_vente).performClick();
        ServiceSaleDialog second = fragment(sales, ServiceSaleDialog.class);
        Dialog onCredit = second.getDialog();
        type(onCredit, R.id.recherche, "Coupe");
        // Typing the known service fills its saved price back in as 2000.0.
        assertEquals("2000.0", text(onCredit, R.id.prix));
        type(onCredit, R.id.client_nom, "Ali");
        // Selecting credit hands over to CreditSaleDialog with the client prefilled; the quantity
        // is left at 1.
        second.paymentSpinner.setSelection(1);
        confirm(onCredit);
        Dialog credit = fragment(sales, CreditSaleDialog.class).getDialog();
        assertEquals("Ali", text(credit, R.id.recherche));
        type(credit, R.id.totalpaye, "500");
        confirm(credit);
        // 6000 + 500 paid = 6500, with a creances row for the 1500 still due.
        assertEquals(6500, db.getCaisseBalance(), 0);
        assertEquals("Ali|Coupe|1|0|2000|500", row("SELECT clients, produit, quantite, coût_achat, coût, versement FROM creances"));
        assertEquals("Ali", row("SELECT clients FROM clients_endettes"));
        // The credit sale also writes a takings row, which makes two.
        assertEquals("2", row("SELECT count(*) FROM encaissement"));
    }

    @Test
    public void restaurantMenuSaleAfterTheFirstMenuIsAdded() {
        ventes sales = openSales("Restauration");
        // With no menu yet, the add button shows a dialog whose positive button opens MENU.
        sales.findViewById(R.id.nouveau_vente).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MENU menu = (MENU) Screens.next(sales);
        menu.findViewById(R.id.nouveau_produit).performClick();
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.nom_prod)).setText("Tiep");
        ((EditText) add.findViewById(R.id.prix)).setText("2500");
        // Adds the menu Tiep at 2500.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        sales.findViewById(R.id.nouveau_vente).performClick();
        // Now the add button opens RevenueDialog: 2 × 2500 = 5000.
        Dialog cash = fragment(sales, RevenueDialog.class).getDialog();
        type(cash, R.id.recherche, "Tiep");
        type(cash, R.id.quantite, "2");
        assertEquals("5000", text(cash, R.id.result));
        confirm(cash);
        assertEquals(5000, db.getCaisseBalance(), 0);
        assertEquals("Tiep|2|5000|0", row("SELECT produits, quantite, coût, coutachat FROM encaissement"));

        sales.findViewById(R.id.nouveau_vente).performClick();
        RevenueDialog second = fragment(sales, RevenueDialog.class);
        type(second.getDialog(), R.id.recherche, "Tiep");
        type(second.getDialog(), R.id.quantite, "1");
        type(second.getDialog(), R.id.client_nom, "Ali");
        // Credit payment hands over to CreditSaleDialog2.
        second.paymentSpinner.setSelection(1);
        confirm(second.getDialog());
        Dialog credit = fragment(sales, CreditSaleDialog2.class).getDialog();
        type(credit, R.id.totalpaye, "1000");
        confirm(credit);
        // 5000 + 1000 paid = 6000.
        assertEquals(6000, db.getCaisseBalance(), 0);
        assertEquals("Ali|Tiep|2500|1000", row("SELECT clients, produit, coût, versement FROM creances"));
    }

    @Test
    public void transportRevenueWritesCaisseServiceVehicleSheetAndCredit() {
        ventes sales = openSales("Transport");
        // The activity's own dialog is used for transport; the first attempt is made before any
        // vehicle exists.
        fillTransport(sales, "Course", "Ali", "5000", "2");
        sales.dialog.findViewById(R.id.ajouter).performClick();
        // The sale is not recorded then, and nothing enters the cash box.
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals("0", row("SELECT count(*) FROM encaissement"));
        // Dismissing it lets the next fillTransport open a fresh dialog.
        sales.dialog.dismiss();

        // Registers a vehicle whose plate is AB-123.
        db.insertEngin("Toyota", "AB-123", "S1", null);
        fillTransport(sales, "Course", "Ali", "5000", "2");
        ((EditText) sales.dialog.findViewById(R.id.engin)).setText("Toyota : AB-123");
        // 2 × 5000 = 10000.
        assertEquals("10000", text(sales.dialog, R.id.result));
        sales.dialog.findViewById(R.id.ajouter).performClick();
        assertEquals(10000, db.getCaisseBalance(), 0);
        assertEquals(10000, db.getBenefice(), 0);
        assertEquals("Course|2|10000|1", row("SELECT produits, quantite, coût, client_id FROM encaissement"));
        assertEquals("5000", row("SELECT prix_vente FROM services WHERE name = 'Course'"));
        // The vehicle sheet row is keyed by the plate and records the trip as a revenue.
        assertEquals("AB-123|recette|Course|2|10000", row("SELECT animal_id, categorie, designation, quantite, cout FROM fiche_de_suivi"));

        // The price is left empty, so the 5000 saved for Course fills it in: quantity 1 gives
        // 5000.
        fillTransport(sales, "Course", "Ali", "", "1");
        assertEquals("5000", text(sales.dialog, R.id.result));
        sales.paymentSpinner.setSelection(1);
        Screens.idle();
        // Choosing credit shows the continuer button, which opens the credit section of the same
        // dialog.
        assertEquals(View.VISIBLE, sales.dialog.findViewById(R.id.continuer).getVisibility());
        sales.dialog.findViewById(R.id.continuer).performClick();
        assertEquals(View.VISIBLE, sales.dialog.findViewById(R.id.creance_section).getVisibility());
        type(sales.dialog, R.id.total_paye, "2000");
        // 5000 - 2000 = 3000 left to pay.
        assertEquals("3000", text(sales.dialog, R.id.reste_pay));
        sales.dialog.findViewById(R.id.ajouter).performClick();
        // 10000 + 2000 paid = 12000.
        assertEquals(12000, db.getCaisseBalance(), 0);
        assertEquals("Ali|Course|5000|2000", row("SELECT clients, produit, coût, versement FROM creances"));
    }

    @Test
    @Config(shadows = PdfWriter.class)
    public void oneSaleInvoiceIsWrittenAsPdfInTheDocumentsFolder() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Huile", 1000, 1500, 10, 0, null);
        // Half a unit on credit: 0.5 × 1500 = 750, with 250 paid below, leaves the 500 that the
        // invoice shows as Net à Payer.
        confirm(newStockSale(sales, "Huile", "0.5", null, "Kodjo", 1));
        Dialog credit = fragment(sales, StockCreditSaleDialog.class).getDialog();
        type(credit, R.id.totalpaye, "250");
        confirm(credit);

        ListView list = sales.findViewById(R.id.liste_produits);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The line dialog's ajouter button opens the invoice header dialog, kept in sales.dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ajouter).performClick();
        Dialog header = sales.dialog;
        type(header, R.id.tel_entreprise, "22997000000");
        type(header, R.id.ifu, "IFU 42");
        // Confirming the header saves the phone number, writes the PDF and offers it through a
        // chooser intent.
        header.findViewById(R.id.ajouter).performClick();

        assertEquals("22997000000", PreferenceManager.getDefaultSharedPreferences(sales).getString("facture_tel", ""));
        // Exactly one non-empty file named "facture ... .pdf" is expected in the app's Documents
        // folder.
        File[] pdfs = sales.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().startsWith("facture ") && pdfs[0].getName().endsWith(".pdf"));
        assertTrue(pdfs[0].length() > 0);
        assertTrue(sales.invoiceHtml.contains("Huile * 0.5") && sales.invoiceHtml.contains("Net à Payer : 500"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(sales).getNextStartedActivity().getAction());
    }

    // ---- helpers ----

    /** Opens the transport revenue dialog from the add button and fills it. */
    static void fillTransport(ventes sales, String service, String client, String price, String quantity) {
        // Transport sales use sales.dialog, opened by the add button.
        sales.findViewById(R.id.nouveau_vente).performClick();
        type(sales.dialog, R.id.recherche, service);
        type(sales.dialog, R.id.client_nom, client);
        // An empty price is not typed, so the dialog keeps the price it fills in itself.
        if (!price.isEmpty()) type(sales.dialog, R.id.prix, price);
        type(sales.dialog, R.id.quantite, quantity);
    }

    /** Picks a day in the date dialog that the date label opens. */
    static void pickDate(ventes sales, Calendar day) throws Exception {
        // The date label opens a dialog held in sales.dialog that contains the calendar.
        sales.findViewById(R.id.date_active).performClick();
        CalendarView calendar = sales.dialog.findViewById(R.id.calendarView);
        Field delegate = CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object d = delegate.get(calendar);
        Class<?> c = d.getClass();
        // Climbs from the delegate's runtime class until a class declares the listener field, then
        // calls it with a zero-based month.
        while (true) {
            try {
                Field listener = c.getDeclaredField("mOnDateChangeListener");
                listener.setAccessible(true);
                ((CalendarView.OnDateChangeListener) listener.get(d)).onSelectedDayChange(calendar,
                        day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                return;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a line of the day's list, then "supprimer la vente"; returns the code dialog. */
    static Dialog askToDelete(ventes sales, int position) {
        ListView list = sales.findViewById(R.id.liste_produits);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Dialog line = ShadowDialog.getLatestDialog();
        line.findViewById(R.id.annuler).performClick();
        // Returns the code dialog, or the password dialog when sales are secured.
        return ShadowDialog.getLatestDialog();
    }

    ventes openSales(String businessType) {
        return openSales(businessType, null);
    }

    /** The setup, then gerant_main's sales card; a password also secures the sales (as the security screen does). */
    ventes openSales(String businessType, String password) {
        // setUp's result is left behind by Screens.next, which returns the home screen.
        Activity licenceCheck = Screens.setUp(businessType);
        Activity home = Screens.next(licenceCheck);
        // The password and the secure flag are written before ventes opens.
        if (password != null) {
            PreferenceManager.getDefaultSharedPreferences(home).edit()
                    .putString("passe", password).putBoolean("vente_anterieur_secure", true).commit();
        }
        home.findViewById(R.id.tut_vente).performClick();
        ventes sales = (ventes) Screens.next(home);
        // db is assigned only here, after ventes is open.
        db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        return sales;
    }

    /** Opens the stock sale dialog from the add button and fills it; price null keeps the product's price. */
    Dialog newStockSale(ventes sales, String product, String quantity, String price, String client, int payment) {
        sales.findViewById(R.id.nouveau_vente).performClick();
        // Idles so the fragment is attached before it is looked up.
        Screens.idle();
        SaleDialogFragment fragment = fragment(sales, SaleDialogFragment.class);
        Dialog dialog = fragment.getDialog();
        type(dialog, R.id.recherche, product);
        if (price != null) type(dialog, R.id.prix, price);
        type(dialog, R.id.quantite, quantity);
        type(dialog, R.id.client_nom, client);
        // 0 selects cash and 1 credit, as the tests use them.
        fragment.paymentSpinner.setSelection(payment);
        return dialog;
    }

    static <T extends Fragment> T fragment(ventes sales, Class<T> type) {
        // Idles first so fragments shown by the last click are attached; when several match, the
        // last one listed wins, and null means none was found.
        Screens.idle();
        T found = null;
        for (Fragment f : sales.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        return found;
    }

    static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    String row(String sql) {
        // Same row format as the credits tests, but read through the db field, so openSales must
        // have run.
        try (Cursor c = db.database.rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(c.getString(i));
            return out.toString();
        }
    }
}
