package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.stocks;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;

/** Issue 14: products, stock, purchases, production, inventory and histories, from the STOCK card. */
@RunWith(RobolectricTestRunner.class)
public class StockTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void negotiablePriceCatalogueAddsEditsSearchesAndDeletesTheSelectedProduct() {
        Activity hub = stockHub("Commerce", true);
        assertEquals(stocks.class, hub.getClass());
        produits list = (produits) open(hub, "Ajouter");

        list.findViewById(R.id.nouveau_produit).performClick();
        AlertDialog add = dialog();
        fill(add, R.id.nom_prod, "Riz");
        fill(add, R.id.prix, "500");
        fill(add, R.id.quantite, "12");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("500.0 0.0 12.0", product("Riz"));

        clickItem(list.findViewById(R.id.liste_produits), "Riz");
        AlertDialog edit = dialog();
        assertEquals("500.0", ((EditText) edit.findViewById(R.id.prix)).getText().toString());
        fill(edit, R.id.nom_prod, "Riz parfumé");
        fill(edit, R.id.prix, "650");
        fill(edit, R.id.quantite, "20");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("650.0 0.0 20.0", product("Riz parfumé"));
        assertEquals(null, product("Riz"));

        search(list, "parf");
        ListView shown = list.findViewById(R.id.liste_produits);
        assertEquals(1, shown.getAdapter().getCount());

        // the name field is edited before "Supprimer": the selected product is still the one deleted
        clickItem(shown, "Riz parfumé");
        AlertDialog delete = dialog();
        fill(delete, R.id.nom_prod, "Autre chose");
        press(delete, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(null, product("Riz parfumé"));
    }

    @Test
    public void fixedPriceCatalogueKeepsSaleAbovePurchaseAndDeletesOnlyWithTheCode() {
        Activity hub = stockHub("Commerce", false);
        assertEquals(sm_stocks.class, hub.getClass());
        sm_produits list = (sm_produits) open(hub, "Ajouter");

        list.findViewById(R.id.nouveau_produit).performClick();
        AlertDialog add = dialog();
        fill(add, R.id.nom_prod, "Savon");
        fill(add, R.id.prix, "300");
        fill(add, R.id.prixvente, "250");
        fill(add, R.id.quantite, "40");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Erreur. le prix de vente doit être supérieur au prix d'achat.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, product("Savon"));

        list.findViewById(R.id.nouveau_produit).performClick();
        add = dialog();
        fill(add, R.id.nom_prod, "Savon");
        fill(add, R.id.prix, "300");
        fill(add, R.id.prixvente, "350");
        fill(add, R.id.quantite, "40");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("300.0 350.0 40.0", product("Savon"));

        clickItem(list.findViewById(R.id.liste_produits), "Savon");
        AlertDialog edit = dialog();
        fill(edit, R.id.prixvente, "400");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("300.0 400.0 40.0", product("Savon"));

        search(list, "sav");
        ListView shown = list.findViewById(R.id.liste_produits);
        assertEquals(1, shown.getAdapter().getCount());

        clickItem(shown, "Savon");
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        Dialog code = dialog();
        fill(code, R.id.code_sup, "1234");
        click(code, R.id.suppression);
        assertEquals("Veuillez saisir le code 2135 pour supprimer", ShadowToast.getTextOfLatestToast());
        fill(code, R.id.code_sup, "2135");
        click(code, R.id.suppression);
        assertEquals("300.0 400.0 40.0", product("Savon"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(null, product("Savon"));
    }

    @Test
    public void damagedGoodsLeaveTheStockAtTheirPurchaseValue() {
        Activity hub = stockHub("Commerce", false);
        db().insertProduct("Savon", 300, 350, 40, 0, null);

        hub.findViewById(R.id.cardperte).performClick();
        Dialog loss = dialog();
        fill(loss, R.id.recherche, "Savon");
        assertEquals("300", ((TextView) loss.findViewById(R.id.prix)).getText().toString());
        fill(loss, R.id.quantite, "50");
        click(loss, R.id.confirmer);
        assertEquals(hub.getString(R.string.quantite_insufisante) + " Savon", ShadowToast.getTextOfLatestToast());
        fill(loss, R.id.quantite, "3");
        assertEquals("900", ((TextView) loss.findViewById(R.id.result)).getText().toString());
        click(loss, R.id.confirmer);
        assertEquals("300.0 350.0 37.0", product("Savon"));
        assertEquals("Savon sortie 40.0 3.0 37.0", rows("SELECT produit, operation, initial, quantite, nouveau FROM journal_du_stock"
                + " WHERE produit='Savon' ORDER BY rowid DESC LIMIT 1"));
        assertFalse(loss.isShowing());
    }

    @Test
    public void restockPaidInCashOrOnCreditAveragesThePurchasePrice() {
        Activity hub = stockHub("Commerce", false);
        db().insertProduct("Savon", 300, 350, 40, 0, null);
        db().updateCaisse(10000);
        Activity restock = open(hub, "Approvisionnement");
        assertEquals("", restock.getIntent().getStringExtra("nature"));

        // cash: 10 at 400, the purchase price becomes (40 x 300 + 10 x 400) / 50
        clickItem(restock.findViewById(R.id.liste_produits), "Savon");
        AlertDialog cash = dialog();
        fill(cash, R.id.quantite, "10");
        fill(cash, R.id.c_unitaire, "400");
        assertEquals("4000 ", ((TextView) cash.findViewById(R.id.c_total)).getText().toString());
        fill(cash, R.id.fournisseur, "Ets Kodjo");
        press(cash, AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // "Decaissement ... ?" Oui
        assertEquals("320.0 350.0 50.0", product("Savon"));
        assertEquals("10 400 Ets Kodjo", rows("SELECT quantite, coutachat, fournisseur FROM approvisionnement"));
        assertEquals("Ets Kodjo", rows("SELECT fournisseurs FROM fournisseurs"));
        assertEquals("Achat de marchandises 4000", rows("SELECT categorie, coût FROM decaissement"));
        assertEquals("4000", rows("SELECT coût FROM decaissement_unique"));
        assertEquals(6000.0, db().getCaisseBalance(), 0);
        assertEquals("Savon Entré 40.0 10.0 50.0", rows("SELECT produit, operation, initial, quantite, nouveau FROM journal_du_stock"
                + " WHERE produit='Savon' ORDER BY rowid DESC LIMIT 1"));

        // credit: 5 for 2,500 in all, 1,000 paid now
        clickItem(restock.findViewById(R.id.liste_produits), "Savon");
        AlertDialog credit = dialog();
        ((android.widget.Spinner) credit.findViewById(R.id.paiement)).setSelection(1);
        Screens.idle();
        assertEquals(View.VISIBLE, credit.findViewById(R.id.ap_credit).getVisibility());
        fill(credit, R.id.quantite, "5");
        fill(credit, R.id.c_total, "2500");
        assertEquals("500.00", ((TextView) credit.findViewById(R.id.c_unitaire)).getText().toString());
        fill(credit, R.id.fournisseur, "Ets Kodjo");
        fill(credit, R.id.total_paye, "1000");
        press(credit, AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ets Kodjo Savon 5 2500 1000", rows("SELECT fournisseurs, produit, quantite, coût, versement FROM credit_fournisseur"));
        assertEquals(5000.0, db().getCaisseBalance(), 0);
        assertEquals((50 * 320 + 5 * 500) / 55.0, Double.parseDouble(product("Savon").split(" ")[0]), 1e-9);
        assertTrue(product("Savon").endsWith(" 350.0 55.0"));
    }

    @Test
    public void finishedProductAssemblyTakesRawMaterialsAndGivesThemBackOnCancel() {
        Activity hub = stockHub("Production et commerce", false);
        db().insertProduct("Sucre", 800, 900, 10, 0, null);
        db().insertProduct("Jus", 0, 500, 0, 0, null);
        sm_approvisionnement assembly = (sm_approvisionnement) open(hub, "Produits finis");
        assertEquals("produit_fini", assembly.getIntent().getStringExtra("nature"));

        clickItem(assembly.findViewById(R.id.liste_produits), "Jus");
        AlertDialog production = dialog();
        fill(production, R.id.recherche, "Sucre");
        fill(production, R.id.quantitee_m, "2");
        click(production, R.id.ajoutez);
        assertEquals("800.0 900.0 8.0", product("Sucre"));
        assertEquals(1, ((ListView) production.findViewById(R.id.list)).getAdapter().getCount());
        fill(production, R.id.quantite, "10");
        fill(production, R.id.c_unitaire, "170");
        press(production, AlertDialog.BUTTON_POSITIVE);
        assertEquals("170.0 500.0 10.0", product("Jus"));

        clickItem(assembly.findViewById(R.id.liste_produits), "Jus");
        production = dialog();
        fill(production, R.id.recherche, "Sucre");
        fill(production, R.id.quantitee_m, "3");
        click(production, R.id.ajoutez);
        assertEquals("800.0 900.0 5.0", product("Sucre"));
        press(production, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("800.0 900.0 8.0", product("Sucre"));

        // the search filters the screen's products, not the last basket
        search(assembly, "Ju");
        assertEquals(1, ((ListView) assembly.findViewById(R.id.liste_produits)).getAdapter().getCount());
    }

    @Test
    public void manufactureTakesRawMaterialsAndCashAndStocksTheProductAtItsCost() {
        Activity hub = stockHub("Production et commerce", false);
        db().insertProduct("Farine", 500, 0, 10, 0, null);
        db().updateCaisse(5000);
        Activity workshop = open(hub, "Nouvelle production");
        Dialog name = dialog();
        fill(name, R.id.recherche, "Pain");
        fill(name, R.id.quantite, "20");
        click(name, R.id.ajouter);

        Screens.byText(workshop, "Ajouter une matière première").performClick();
        Dialog material = dialog();
        fill(material, R.id.recherche, "Farine");
        fill(material, R.id.quantitee_m, "4");
        assertEquals("2000.0", ((TextView) material.findViewById(R.id.result)).getText().toString());
        click(material, R.id.ajouter);

        menu(workshop).performIdentifierAction(R.id.terminer, 0);
        Dialog finish = dialog();
        assertEquals("100.0", ((TextView) finish.findViewById(R.id.prix_achat)).getText().toString());
        fill(finish, R.id.prix_vente, "150");
        click(finish, R.id.ajouter);
        assertEquals("100.0 150.0 20.0", product("Pain"));
        assertEquals("500.0 0.0 6.0", product("Farine"));
        assertEquals(3000.0, db().getCaisseBalance(), 0);
        assertEquals("Pain\n( CP: 2000 ) 20", rows("SELECT produit, quantite FROM approvisionnement"));
        assertTrue(workshop.isFinishing());
    }

    // ---- helpers ----

    /** A new user's shop (fixed prices, or negotiable ones as the settings' prix_mode sets) clicks the STOCK card. */
    static Activity stockHub(String type, boolean negotiable) {
        Activity licenceCheck = Screens.setUp(type);
        if (negotiable) {
            PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
                    .putString("prix_mode", Screens.app().getString(R.string.prixdeventenegociable)).commit();
        }
        Activity home = Screens.next(licenceCheck);
        assertEquals(gerant_main.class, home.getClass());
        home.findViewById(R.id.tuto_add_stock).performClick();
        return Screens.next(home);
    }

    static Activity open(Activity from, String buttonText) {
        View button = Screens.byText(from, buttonText);
        assertNotNull(buttonText, button);
        while (!button.isClickable()) button = (View) button.getParent();
        button.performClick();
        return Screens.next(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog() {
        Screens.idle();
        return (T) ShadowDialog.getLatestDialog();
    }

    /** A button of the androidx or the framework AlertDialog. */
    static void press(Dialog dialog, int button) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button)).performClick();
        Screens.idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Screens.idle();
    }

    static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static void clickItem(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Screens.byText(row, text) != null) {
                list.performItemClick(row, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    static Menu menu(Activity activity) {
        Screens.idle();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    static void search(Activity activity, String text) {
        ((SearchView) menu(activity).findItem(R.id.recherche).getActionView()).setQuery(text, false);
        Screens.idle();
    }

    static ComptableDbHelper db() {
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openReadableDatabase();
        return db;
    }

    /** "prix_achat prix_vente quantite_stock" of a product, null when it is not in the table. */
    static String product(String name) {
        try (Cursor c = db().database.rawQuery("SELECT prix_achat, prix_vente, quantite_stock FROM produits WHERE name=?",
                new String[]{name})) {
            return c.moveToFirst() ? c.getDouble(0) + " " + c.getDouble(1) + " " + c.getDouble(2) : null;
        }
    }

    static String rows(String sql, String... args) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db().database.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                if (out.length() > 0) out.append(" | ");
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : " ").append(c.getString(i));
            }
        }
        return out.toString();
    }
}
