package app.norvilia.com.comptable.GERANT.BOUTIQUE.vente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.credit.dialog.SaleDialogFragment;
import app.credit.dialog.StockCreditSaleDialog;
import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    ComptableDbHelper db;

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void cashSaleOfAStockProduct() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);

        Dialog sale = newStockSale(sales, "Riz", "2", null, "Awa Client", 0);
        assertEquals("3000", text(sale, R.id.result));
        confirm(sale);

        assertEquals("8.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(3000, db.getCaisseBalance(), 0);
        assertEquals(1000, db.getBenefice(), 0);
        assertEquals("1", db.getClientIdByName("Awa Client"));
        assertEquals("Riz|2|3000|2000|1", row("SELECT produits, quantite, coût, coutachat, client_id FROM encaissement"));
        assertEquals("3,000 FCFA", ((TextView) sales.findViewById(R.id.total)).getText().toString());
        assertEquals(1, ((ListView) sales.findViewById(R.id.liste_produits)).getAdapter().getCount());
    }

    @Test
    public void aSaleUnderThePurchasePriceOverTheStockOrWithAnEmptyFieldIsNotRecorded() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);

        confirm(newStockSale(sales, "Riz", "2", "900", "", 0));
        AlertDialog loss = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Votre bénéfice: -200.0", text(loss, R.id.profit));
        assertEquals("vendre à perte", loss.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        loss.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        confirm(newStockSale(sales, "Riz", "11", null, "", 0));
        assertEquals(sales.getString(R.string.quantite_insufisante) + " Riz", ShadowToast.getTextOfLatestToast());

        confirm(newStockSale(sales, "Riz", "2", "", "", 0));
        assertEquals(sales.getString(R.string.calcul_avant), ShadowToast.getTextOfLatestToast());

        assertEquals("10.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals("0", row("SELECT count(*) FROM encaissement"));
    }

    @Test
    public void creditSaleOfAStockProduct() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);

        confirm(newStockSale(sales, "Riz", "2", null, "Kodjo", 1));
        StockCreditSaleDialog credit = fragment(sales, StockCreditSaleDialog.class);
        Dialog dialog = credit.getDialog();
        assertEquals("Kodjo", text(dialog, R.id.recherche));
        assertEquals("3000", text(dialog, R.id.m_produit_credit));
        type(dialog, R.id.totalpaye, "1000");
        assertEquals("2000", text(dialog, R.id.m_restant_credit));
        confirm(dialog);

        assertEquals("8.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals(1000, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals("Kodjo", row("SELECT clients FROM clients_endettes"));
        assertEquals("Kodjo|Riz|2|2000|3000|1000",
                row("SELECT clients, produit, quantite, coût_achat, coût, versement FROM creances"));
        assertEquals("Riz|1000|2000", row("SELECT produits, coût, coutachat FROM encaissement"));
    }

    @Test
    public void deleteASaleWithTheCodeGivesBackCaisseProfitStockAndCredit() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 10, 0, null);
        confirm(newStockSale(sales, "Riz", "2", null, "", 0));
        confirm(newStockSale(sales, "Riz", "1", null, "Kodjo", 1));
        type(fragment(sales, StockCreditSaleDialog.class).getDialog(), R.id.totalpaye, "500");
        confirm(fragment(sales, StockCreditSaleDialog.class).getDialog());
        assertEquals(3500, db.getCaisseBalance(), 0);

        Dialog code = askToDelete(sales, 0);
        type(code, R.id.code_sup, "1234");
        code.findViewById(R.id.suppression).performClick();
        assertEquals("Veuillez saisir le code 2135 pour supprimer", ShadowToast.getTextOfLatestToast());
        assertEquals("2", row("SELECT count(*) FROM encaissement"));
        type(code, R.id.code_sup, "2135");
        code.findViewById(R.id.suppression).performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Supprimer Riz ?", shadowOf(sure).getTitle().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(500, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals("9.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals("Riz|500", row("SELECT produits, coût FROM encaissement"));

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
    public void inLimitedModeASalePastTheDailyCapIsRefused() {
        ventes sales = openSales("Commerce");
        db.insertProduct("Riz", 1000, 1500, 100, 0, null);
        Screens.app().getSharedPreferences("app.norvilia.com.comptable", 0).edit().putString("MODE", "mode limite").commit();

        confirm(newStockSale(sales, "Riz", "30", null, "", 0));
        assertEquals(45000, db.getCaisseBalance(), 0);
        confirm(newStockSale(sales, "Riz", "4", null, "", 0));
        assertEquals(sales.getString(R.string.seuilrecette), ShadowToast.getTextOfLatestToast());
        assertEquals("Mode limité", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(45000, db.getCaisseBalance(), 0);
        assertEquals("70.0", db.getProductByName("Riz").get("quantite_stock"));
        assertEquals("1", row("SELECT count(*) FROM encaissement"));
    }

    // ---- helpers ----

    /** Clicks a line of the day's list, then "supprimer la vente"; returns the code dialog. */
    static Dialog askToDelete(ventes sales, int position) {
        ListView list = sales.findViewById(R.id.liste_produits);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Dialog line = ShadowDialog.getLatestDialog();
        line.findViewById(R.id.annuler).performClick();
        return ShadowDialog.getLatestDialog();
    }

    ventes openSales(String businessType) {
        Activity licenceCheck = Screens.setUp(businessType);
        Activity home = Screens.next(licenceCheck);
        home.findViewById(R.id.tut_vente).performClick();
        ventes sales = (ventes) Screens.next(home);
        db = ComptableDbHelper.getInstance(Screens.app());
        db.openWritableDatabase();
        return sales;
    }

    /** Opens the stock sale dialog from the add button and fills it; price null keeps the product's price. */
    Dialog newStockSale(ventes sales, String product, String quantity, String price, String client, int payment) {
        sales.findViewById(R.id.nouveau_vente).performClick();
        Screens.idle();
        SaleDialogFragment fragment = fragment(sales, SaleDialogFragment.class);
        Dialog dialog = fragment.getDialog();
        type(dialog, R.id.recherche, product);
        if (price != null) type(dialog, R.id.prix, price);
        type(dialog, R.id.quantite, quantity);
        type(dialog, R.id.client_nom, client);
        fragment.paymentSpinner.setSelection(payment);
        return dialog;
    }

    static <T extends Fragment> T fragment(ventes sales, Class<T> type) {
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
        try (Cursor c = db.database.rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(c.getString(i));
            return out.toString();
        }
    }
}
