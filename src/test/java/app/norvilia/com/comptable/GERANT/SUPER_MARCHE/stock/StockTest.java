/*
 * Robolectric tests that drive the stock screens of a freshly set-up shop the way a user would,
 * then check the results in the SQLite tables, the toasts and the exported files. Each test first
 * builds the stock hub through stockHub and then moves through activities and dialogs with the
 * helpers at the bottom. The helpers idle the main looper after each click, so posted dialogs,
 * toasts and started activities exist before they are inspected. Database checks go through the
 * ComptableDbHelper singleton returned by db(), and they format rows as space-joined strings so
 * that one assertEquals can compare several columns.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import jxl.Sheet;
import jxl.Workbook;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.stocks;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle.controle_stock;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.production.nouvelle_production;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.canal_unit_stock;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.PdfWriter;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;

/** Products, stock, purchases, production, inventory and histories, from the STOCK card. */
@RunWith(RobolectricTestRunner.class)
public class StockTest {

    /**
     * JUnit runs this before each test method, so every test inserts its own products, cash
     * balance and preferences on top of the same starting state.
     */
    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void negotiablePriceCatalogueAddsEditsSearchesAndDeletesTheSelectedProduct() {
        Activity hub = stockHub("Commerce", true);
        // With the negotiable price mode, the hub is the BOUTIQUE stocks class rather than
        // sm_stocks, and the product list that opens is produits.
        assertEquals(stocks.class, hub.getClass());
        produits list = (produits) open(hub, "Ajouter");

        list.findViewById(R.id.nouveau_produit).performClick();
        AlertDialog add = dialog();
        fill(add, R.id.nom_prod, "Riz");
        fill(add, R.id.prix, "500");
        fill(add, R.id.quantite, "12");
        add.findViewById(R.id.logo).performClick();
        // The logo click starts the picker for a result wrapped in a chooser, so the GET_CONTENT
        // action is read from the chooser's EXTRA_INTENT. receiveResult then hands the PNG's file
        // Uri back to the list activity.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        press(add, AlertDialog.BUTTON_POSITIVE);
        // In this mode the single price lands in prix_achat and prix_vente stays 0, which gives
        // "500.0 0.0 12.0".
        assertEquals("500.0 0.0 12.0", product("Riz"));
        // length() of the stored blob is above zero only if the picked picture was actually saved
        // with the product.
        assertTrue(Integer.parseInt(rows("SELECT length(image) FROM produits WHERE name='Riz'")) > 0);

        clickItem(list.findViewById(R.id.liste_produits), "Riz");
        AlertDialog edit = dialog();
        assertEquals("500.0", ((EditText) edit.findViewById(R.id.prix)).getText().toString());
        fill(edit, R.id.prix, "");                                 // the price cleared: nothing changes
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("500.0 0.0 12.0", product("Riz"));

        clickItem(list.findViewById(R.id.liste_produits), "Riz");
        edit = dialog();
        fill(edit, R.id.nom_prod, "Riz parfumé");
        fill(edit, R.id.prix, "650");
        fill(edit, R.id.quantite, "20");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("650.0 0.0 20.0", product("Riz parfumé"));
        assertEquals(null, product("Riz"));
        // The adapter's items are plain name strings, and the renamed product is now the only row.
        assertEquals("Riz parfumé", ((ListView) list.findViewById(R.id.liste_produits)).getAdapter().getItem(0));

        search(list, "parf");
        ListView shown = list.findViewById(R.id.liste_produits);
        assertEquals(1, shown.getAdapter().getCount());

        // the name field is edited before "Supprimer": the selected product is still the one deleted
        clickItem(shown, "Riz parfumé");
        AlertDialog delete = dialog();
        // Editing the name field before pressing the negative (delete) button checks that deletion
        // uses the row that was clicked, not the text in the field.
        fill(delete, R.id.nom_prod, "Autre chose");
        press(delete, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(null, product("Riz parfumé"));
    }

    @Test
    public void fixedPriceCatalogueKeepsSaleAbovePurchaseAndDeletesOnlyWithTheCode() {
        Activity hub = stockHub("Commerce", false);
        // sm_stocks is in this test's own package, so it needs no import.
        assertEquals(sm_stocks.class, hub.getClass());
        sm_produits list = (sm_produits) open(hub, "Ajouter");

        list.findViewById(R.id.nouveau_produit).performClick();
        AlertDialog add = dialog();
        fill(add, R.id.nom_prod, "Savon");
        fill(add, R.id.prix, "300");
        fill(add, R.id.prixvente, "250");
        fill(add, R.id.quantite, "40");
        press(add, AlertDialog.BUTTON_POSITIVE);
        // Sale 250 is below purchase 300, so the save is refused with this toast and no row is
        // written.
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
        // The negative button of the edit dialog does not delete at once. It opens a second dialog
        // that asks for a deletion code.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        Dialog code = dialog();
        fill(code, R.id.code_sup, "1234");
        click(code, R.id.suppression);
        // A wrong code only shows this toast, and the code dialog stays open for a second try.
        assertEquals("Veuillez saisir le code 2135 pour supprimer", ShadowToast.getTextOfLatestToast());
        fill(code, R.id.code_sup, "2135");
        click(code, R.id.suppression);
        // Even the right code deletes nothing yet. It raises a confirmation dialog, and only its
        // positive button removes the row.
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
        // Once the search finds the product, the dialog fills in its purchase price of 300,
        // because losses are valued at cost.
        assertEquals("300", ((TextView) loss.findViewById(R.id.prix)).getText().toString());
        fill(loss, R.id.quantite, "50");
        click(loss, R.id.confirmer);
        // 50 is more than the 40 in stock, so the loss is refused with the insufficient-quantity
        // message followed by the product name.
        assertEquals(hub.getString(R.string.quantite_insufisante) + " Savon", ShadowToast.getTextOfLatestToast());
        fill(loss, R.id.quantite, "3");
        // The result field updates as soon as the quantity changes: 3 x 300 = 900, before anything
        // is confirmed.
        assertEquals("900", ((TextView) loss.findViewById(R.id.result)).getText().toString());
        click(loss, R.id.confirmer);
        assertEquals("300.0 350.0 37.0", product("Savon"));
        // The journal row records the move as "sortie": 40 at the start, 3 out, 37 left.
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
        // The plain "Approvisionnement" button passes an empty nature extra; the finished-products
        // entry passes "produit_fini" instead.
        assertEquals("", restock.getIntent().getStringExtra("nature"));

        // cash: 10 at 400, the purchase price becomes (40 x 300 + 10 x 400) / 50
        clickItem(restock.findViewById(R.id.liste_produits), "Savon");
        AlertDialog cash = dialog();
        fill(cash, R.id.quantite, "10");
        fill(cash, R.id.c_unitaire, "400");
        // c_total is derived from the two fields, 10 x 400 = 4000, and is shown with a trailing
        // space.
        assertEquals("4000 ", ((TextView) cash.findViewById(R.id.c_total)).getText().toString());
        fill(cash, R.id.fournisseur, "Ets Kodjo");
        press(cash, AlertDialog.BUTTON_POSITIVE);
        // Confirming a cash purchase asks a second question about the disbursement; its positive
        // button is what writes the rows checked below.
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // "Decaissement ... ?" Oui
        // Weighted average: (40 x 300 + 10 x 400) / 50 = 16000 / 50 = 320. Stock goes from 40 to
        // 50 and the sale price stays 350.
        assertEquals("320.0 350.0 50.0", product("Savon"));
        assertEquals("10 400 Ets Kodjo", rows("SELECT quantite, coutachat, fournisseur FROM approvisionnement"));
        assertEquals("Ets Kodjo", rows("SELECT fournisseurs FROM fournisseurs"));
        assertEquals("Achat de marchandises 4000", rows("SELECT categorie, coût FROM decaissement"));
        assertEquals("4000", rows("SELECT coût FROM decaissement_unique"));
        // The cash balance goes from 10000 to 6000, because the full 4000 is paid out.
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
        // On credit the total is entered and the unit cost is derived from it: 2500 / 5 = 500.00,
        // shown with two decimals.
        assertEquals("500.00", ((TextView) credit.findViewById(R.id.c_unitaire)).getText().toString());
        fill(credit, R.id.fournisseur, "Ets Kodjo");
        fill(credit, R.id.total_paye, "1000");
        press(credit, AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The credit_fournisseur row keeps the full cost of 2500 and the 1000 paid now.
        assertEquals("Ets Kodjo Savon 5 2500 1000", rows("SELECT fournisseurs, produit, quantite, coût, versement FROM credit_fournisseur"));
        // Only the 1000 paid now leaves the cash: 6000 - 1000 = 5000.
        assertEquals(5000.0, db().getCaisseBalance(), 0);
        // (50 x 320 + 5 x 500) / 55 = 18500 / 55 does not divide evenly, so the average is
        // compared with a tolerance instead of as a string.
        assertEquals((50 * 320 + 5 * 500) / 55.0, Double.parseDouble(product("Savon").split(" ")[0]), 1e-9);
        // The sale price is unchanged and the quantity is 50 + 5 = 55.
        assertTrue(product("Savon").endsWith(" 350.0 55.0"));
    }

    @Test
    public void finishedProductAssemblyTakesRawMaterialsAndGivesThemBackOnCancel() {
        Activity hub = stockHub("Production et commerce", false);
        db().insertProduct("Sucre", 800, 900, 10, 0, null);
        db().insertProduct("Jus", 0, 500, 0, 0, null);
        sm_approvisionnement assembly = (sm_approvisionnement) open(hub, "Produits finis");
        // The "Produits finis" button opens the restock screen with nature "produit_fini", which
        // turns a product click into an assembly dialog.
        assertEquals("produit_fini", assembly.getIntent().getStringExtra("nature"));

        clickItem(assembly.findViewById(R.id.liste_produits), "Jus");
        AlertDialog production = dialog();
        fill(production, R.id.recherche, "Sucre");
        fill(production, R.id.quantitee_m, "2");
        click(production, R.id.ajoutez);
        // Adding 2 Sucre to the basket takes it out of stock at once (10 to 8), before the
        // production is confirmed.
        assertEquals("800.0 900.0 8.0", product("Sucre"));
        assertEquals(1, ((ListView) production.findViewById(R.id.list)).getAdapter().getCount());
        fill(production, R.id.quantite, "10");
        fill(production, R.id.c_unitaire, "170");
        press(production, AlertDialog.BUTTON_POSITIVE);
        // The finished product gets the entered unit cost of 170 as its purchase price and the
        // produced quantity of 10 as its stock. Its sale price of 500 is kept.
        assertEquals("170.0 500.0 10.0", product("Jus"));

        clickItem(assembly.findViewById(R.id.liste_produits), "Jus");
        production = dialog();
        fill(production, R.id.recherche, "Sucre");
        fill(production, R.id.quantitee_m, "3");
        click(production, R.id.ajoutez);
        assertEquals("800.0 900.0 5.0", product("Sucre"));
        press(production, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling with the negative button gives back the 3 Sucre taken by the unconfirmed
        // basket (5 to 8).
        assertEquals("800.0 900.0 8.0", product("Sucre"));

        // the search filters the screen's products, not the last basket
        search(assembly, "Ju");
        // Only "Jus" matches "Ju" among the screen's products.
        assertEquals(1, ((ListView) assembly.findViewById(R.id.liste_produits)).getAdapter().getCount());
    }

    @Test
    public void manufactureTakesRawMaterialsAndCashAndStocksTheProductAtItsCost() {
        Activity hub = stockHub("Production et commerce", false);
        db().insertProduct("Farine", 500, 0, 10, 0, null);
        db().updateCaisse(5000);
        Activity workshop = open(hub, "Nouvelle production");
        // The workshop opens on a dialog that names the product to make and the quantity to
        // produce.
        Dialog name = dialog();
        fill(name, R.id.recherche, "Pain");
        fill(name, R.id.quantite, "20");
        click(name, R.id.ajouter);

        Screens.byText(workshop, "Ajouter une matière première").performClick();
        Dialog material = dialog();
        fill(material, R.id.recherche, "Farine");
        fill(material, R.id.quantitee_m, "4");
        // The raw-material line is valued at its purchase price: 4 x 500 = 2000.0.
        assertEquals("2000.0", ((TextView) material.findViewById(R.id.result)).getText().toString());
        click(material, R.id.ajouter);

        // The terminer action lives in the toolbar menu, so it is triggered through menu() instead
        // of through a view click.
        menu(workshop).performIdentifierAction(R.id.terminer, 0);
        Dialog finish = dialog();
        // The unit cost proposed for Pain is the materials' total over the quantity made: 2000 /
        // 20 = 100.0.
        assertEquals("100.0", ((TextView) finish.findViewById(R.id.prix_achat)).getText().toString());
        fill(finish, R.id.prix_vente, "150");
        click(finish, R.id.ajouter);
        assertEquals("100.0 150.0 20.0", product("Pain"));
        // The Farine stock drops by the 4 used (10 to 6), and the cash also drops by their 2000
        // (5000 to 3000).
        assertEquals("500.0 0.0 6.0", product("Farine"));
        assertEquals(3000.0, db().getCaisseBalance(), 0);
        // The purchase row stores the product name, a newline and the total cost marker in one
        // column, followed by the quantity of 20.
        assertEquals("Pain\n( CP: 2000 ) 20", rows("SELECT produit, quantite FROM approvisionnement"));
        // Finishing the production closes the workshop activity.
        assertTrue(workshop.isFinishing());
    }

    @Test
    @Config(shadows = PdfWriter.class)
    public void inventoryMarksLowStockShowsAProductAndWritesThePdf() {
        Activity hub = stockHub("Production et commerce", false);
        // The low-stock threshold is stored as the string "5" in the default preferences, before
        // the inventory screen reads it.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("seuil_stock", "5").commit();
        db().insertProduct("Sucre", 800, 900, 3, 0, null);
        db().insertProduct("Jus", 170, 500, 40, 0, null);
        controle_stock inventory = (controle_stock) open(hub, "Contrôle du stock");

        // There are two products. Value at cost is 3 x 800 + 40 x 170 = 2400 + 6800 = 9,200.
        // startsWith leaves room for whatever follows the number.
        assertEquals("2", ((TextView) inventory.findViewById(R.id.totalprod)).getText().toString());
        assertTrue(((TextView) inventory.findViewById(R.id.total)).getText().toString().startsWith("9,200"));
        // a production business with fixed prices also sees the sale value of its stock
        assertEquals(View.VISIBLE, inventory.findViewById(R.id.textView133).getVisibility());
        // Value at sale price is 3 x 900 + 40 x 500 = 2700 + 20000 = 22,700.
        assertTrue(((TextView) inventory.findViewById(R.id.total_vente)).getText().toString().startsWith("22,700"));
        ListView list = inventory.findViewById(R.id.liste_produits);
        // Jus is row 0 and Sucre row 1. Only the row whose quantity is at or below the threshold
        // gets the tinted background; the other stays white.
        assertEquals(Color.parseColor("#403C0303"), background(list, 1)); // Sucre: 3 <= 5
        assertEquals(Color.WHITE, background(list, 0));

        clickItem(list, "Sucre");
        Dialog status = dialog();
        // The status dialog values Sucre's stock at cost: 3 x 800 = 2,400.
        assertTrue(((TextView) status.findViewById(R.id.valeur)).getText().toString().startsWith("2,400"));
        status.findViewById(R.id.historique_approv).performClick();
        Intent purchases = shadowOf(inventory).getNextStartedActivity();
        // The purchase-history button opens historique with cat 5 and the product name, the same
        // extras the last part of the history test uses directly.
        assertEquals(5, purchases.getIntExtra("cat", 0));
        assertEquals("Sucre", purchases.getStringExtra("produit"));
        press(status, AlertDialog.BUTTON_POSITIVE);

        // The write permission is granted first, so printing does not stop on a permission
        // request.
        shadowOf(inventory.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(inventory).performIdentifierAction(R.id.imprimer, 0);
        // Exactly one file whose name starts with "inventaire" must appear in the app's Documents
        // directory, and it must not be empty.
        File[] pdfs = inventory.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles((d, n) -> n.startsWith("inventaire"));
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].length() > 0);
        Intent chooser = shadowOf(inventory).getNextStartedActivity();
        // The toast text is the assertion message, so if no chooser was started, the failure shows
        // whatever the screen reported instead.
        assertNotNull(ShadowToast.getTextOfLatestToast(), chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer gets a content Uri under the app's provider authority with the encoded file
        // name, not a file Uri.
        assertEquals("content://app.norvilia.com.comptable.provider/documents/Documents/" + Uri.encode(pdfs[0].getName()), view.getData().toString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void purchaseHistoryDeletesARecordAndExportsTheExcelFile() throws Exception {
        Activity hub = stockHub("Commerce", false);
        ComptableDbHelper db = db();
        db.insertProduct("Savon", 300, 350, 40, 0, null);
        db.insertProduct("Riz", 500, 600, 10, 0, null);
        db.openWritableDatabase();
        db.insertApprovisionnement("01-12-2026", "Savon", 50, 400, 320, 10, "1000", "Ets Kodjo");
        db.insertApprovisionnement("02-12-2026", "Riz", 15, 550, 516, 5, "2000", "");
        historique history = (historique) open(hub, "Historique");
        ListView list = history.findViewById(R.id.list);
        // Both inserted purchase records are listed.
        assertEquals(2, list.getAdapter().getCount());

        clickItem(list, "Riz");
        // Clicking a history row and confirming deletes that record, and the list refreshes to the
        // one left.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Savon", rows("SELECT produit FROM approvisionnement"));
        assertEquals(1, list.getAdapter().getCount());

        menu(history).performIdentifierAction(R.id.print, 0);
        File xls = new File(history.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Historiques.xls");
        // The export runs off the main thread. The loop polls up to 100 times with 50 ms sleeps,
        // about five seconds, while the latest toast still starts with "exportation". It idles the
        // looper each time so the completion toast can be posted.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast().startsWith("exportation"); i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        assertEquals("Rapport excel exporté avec succès ", ShadowToast.getTextOfLatestToast());
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Two rows: a header row and the remaining Savon record, since the Riz record was deleted
        // above.
        assertEquals(2, sheet.getRows());
        // The first three columns of the data row are the date, the product and the quantity as a
        // decimal.
        assertEquals("01-12-2026 Savon 10.0", sheet.getCell(0, 1).getContents() + " " + sheet.getCell(1, 1).getContents()
                + " " + sheet.getCell(2, 1).getContents());

        // the stock journal (cat 8) is searchable
        historique journal = (historique) open(hub, "Journal du stock");
        search(journal, "riz");
        ListView rows = journal.findViewById(R.id.list);
        // A lowercase search still finds every journal row for Riz. The count is compared as a
        // string because rows() returns text.
        assertEquals(rows("SELECT count(*) FROM journal_du_stock WHERE produit='Riz'"), "" + rows.getAdapter().getCount());
        // At least two journal rows for Riz must exist, so the search is not passing on an empty
        // list.
        assertTrue(rows.getAdapter().getCount() >= 2);

        // the purchases of one product (cat 5), as controle_stock's status dialog opens them
        historique savon = Robolectric.buildActivity(historique.class,
                new Intent().putExtra("cat", 5).putExtra("produit", "Savon")).setup().get();
        ListView purchases = savon.findViewById(R.id.list);
        assertEquals(1, purchases.getAdapter().getCount());
        // getView is called with a null convertView, so it inflates a fresh row whose text can be
        // searched.
        assertNotNull(Screens.byText(purchases.getAdapter().getView(0, null, purchases), "Savon"));
    }

    @Test
    public void stockHubButtonsOpenTheirScreensAndLimitedModeBlocksAsWritten() {
        Activity hub = stockHub("Production et commerce", false);
        // Each entry holds a button label, the activity class it must start, and the expected
        // nature extra, or null when the extra is not checked.
        Object[][] buttons = {
                {"Ajouter", sm_produits.class, null}, {"Contrôle du stock", controle_stock.class, null},
                {"Approvisionnement", sm_approvisionnement.class, ""}, {"Historique", historique.class, null},
                {"Journal du stock", historique.class, null}, {"Approvisionnement en matières premières", sm_approvisionnement.class, ""},
                {"Produits finis", sm_approvisionnement.class, "produit_fini"}, {"Nouvelle production", nouvelle_production.class, null},
                {"Canal+ / Unité", canal_unit_stock.class, null}};
        for (Object[] button : buttons) {
            View view = Screens.byText(hub, (String) button[0]);
            while (!view.isClickable()) view = (View) view.getParent();
            view.performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            // The label is the assertion message, so a failure names the button that started the
            // wrong screen.
            assertEquals((String) button[0], ((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            if (button[2] != null) assertEquals(button[2], started.getStringExtra("nature"));
        }
        assertEquals(View.GONE, hub.findViewById(R.id.add_menu).getVisibility());

        // The mode is written to the named preferences file, and a new hub is built afterwards so
        // its onCreate reads the limited mode.
        Screens.app().getSharedPreferences("app.norvilia.com.comptable", 0).edit().putString("MODE", "mode limite").commit();
        db().insertProduct("Savon", 300, 350, 40, 0, null);
        Activity limited = Robolectric.buildActivity(sm_stocks.class).setup().get();
        Screens.byText(limited, "Canal+ / Unité").performClick();
        assertEquals("Indisponible en Mode limité.", ShadowToast.getTextOfLatestToast());
        // In limited mode this button shows only the toast and starts no activity.
        assertEquals(null, shadowOf(limited).getNextStartedActivity());

        sm_produits products = Robolectric.buildActivity(sm_produits.class).setup().get();
        products.findViewById(R.id.nouveau_produit).performClick();
        // This dialog is a framework AlertDialog, not the androidx one, so it is cast to that
        // class to read its title through the shadow.
        assertEquals("Mode limité", shadowOf((android.app.AlertDialog) dialog()).getTitle().toString());
        sm_approvisionnement restock = Robolectric.buildActivity(sm_approvisionnement.class,
                new Intent().putExtra("nature", "")).setup().get();
        clickItem(restock.findViewById(R.id.liste_produits), "Savon");
        // Restock still opens its dialog in limited mode, but the stock below stays at 300, 350
        // and 40 untouched.
        assertNotNull(dialog().findViewById(R.id.validation));
        assertEquals("300.0 350.0 40.0", product("Savon"));
    }

    @Test
    public void livestockVariantEditsTheCostPerHeadAndDeletesAfterConfirmation() {
        Activity hub = stockHub("Elevage (Production animal)", false);
        // A three-byte image is stored so the edit below can show whether the picture survives an
        // update with no new picture.
        db().insertProduct("Poulets", 1500, 2500, 10, 0, new byte[]{1, 2, 3});
        sm_produits herd = (sm_produits) open(hub, "Ajouter");
        // For livestock, the button that adds a new product is hidden.
        assertEquals(View.INVISIBLE, herd.findViewById(R.id.nouveau_produit).getVisibility());

        clickItem(herd.findViewById(R.id.liste_produits), "Poulets");
        Dialog animal = dialog();
        // The dialog shows the total cost of the herd, not the cost per head: 1500 x 10 = 15000.
        assertEquals("15000", ((TextView) animal.findViewById(R.id.cout)).getText().toString());
        fill(animal, R.id.quantite, "12");
        fill(animal, R.id.cout, "24000");
        click(animal, R.id.ajouter);
        // A new total of 24000 for 12 heads gives a purchase price of 24000 / 12 = 2000.0 per
        // head.
        assertEquals("2000.0 2500.0 12.0", product("Poulets"));
        assertEquals("010203", rows("SELECT hex(image) FROM produits WHERE name='Poulets'"));   // no new picture: the old one stays

        clickItem(herd.findViewById(R.id.liste_produits), "Poulets");
        click(dialog(), R.id.supprimer);
        // The delete button opens a confirmation, and only its positive button removes the row.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(null, product("Poulets"));
    }

    // ---- helpers ----

    /** A picture in the app's files, as a picker would hand it back. */
    static File picture() {
        // A 40 x 40 ARGB bitmap written as PNG is a real image file a picker could return; PNG
        // ignores the quality argument of 100.
        File file = new File(Screens.app().getFilesDir(), "riz.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An IOException fails the test right away instead of letting a missing picture show
            // up later as a confusing assertion.
            throw new AssertionError(e);
        }
        return file;
    }


    /** A new user's shop (fixed prices, or negotiable ones as the settings' prix_mode sets) clicks the STOCK card. */
    static Activity stockHub(String type, boolean negotiable) {
        // Screens.setUp returns the first screen for the given business type, and Screens.next
        // then moves to the activity each click starts.
        Activity licenceCheck = Screens.setUp(type);
        // prix_mode is written before the home and hub screens are built, and the first test
        // relies on that when it sees the BOUTIQUE hub.
        if (negotiable) {
            PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
                    .putString("prix_mode", Screens.app().getString(R.string.prixdeventenegociable)).commit();
        }
        Activity home = Screens.next(licenceCheck);
        assertEquals(gerant_main.class, home.getClass());
        // The STOCK card on the home screen is the tuto_add_stock view.
        home.findViewById(R.id.tuto_add_stock).performClick();
        return Screens.next(home);
    }

    static Activity open(Activity from, String buttonText) {
        View button = Screens.byText(from, buttonText);
        // The button label is the assertion message, so a missing button is named in the failure.
        assertNotNull(buttonText, button);
        while (!button.isClickable()) button = (View) button.getParent();
        button.performClick();
        return Screens.next(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog() {
        // Shows and clicks post their work, so the looper is idled first to make the newest dialog
        // the latest one. The unchecked cast lets callers take AlertDialog or Dialog; a wrong type
        // fails with a ClassCastException at the call.
        Screens.idle();
        return (T) ShadowDialog.getLatestDialog();
    }

    /** A button of the androidx or the framework AlertDialog. */
    static void press(Dialog dialog, int button) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button)).performClick();
        // The button's listener may post a follow-up dialog or toast, so the looper is idled
        // before the caller checks for it.
        Screens.idle();
    }

    /**
     * Clicks a view inside a dialog by id and idles the looper, like press but for views that are
     * not dialog buttons.
     */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Screens.idle();
    }

    /**
     * There is no idle here: text watchers run during setText, so derived fields such as result or
     * c_unitaire are already updated when fill returns.
     */
    static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * Lets a test click a list item by its text even when the ListView has not laid out its
     * children.
     */
    static void clickItem(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh from the adapter and searched for the text. The first
            // match is clicked with its position also used as its id.
            View row = adapter.getView(i, null, list);
            if (Screens.byText(row, text) != null) {
                list.performItemClick(row, i, i);
                Screens.idle();
                return;
            }
        }
        // Fails the test when no row contains the text, instead of clicking nothing.
        throw new AssertionError(text + " not in the list");
    }

    /**
     * Reads the background color of a row's quantity view. The cast fails unless the adapter set a
     * plain color on that view.
     */
    static int background(ListView list, int row) {
        View quantity = list.getAdapter().getView(row, null, list).findViewById(R.id.quantite);
        return ((ColorDrawable) quantity.getBackground()).getColor();
    }

    /**
     * Idles first so the options menu is created, then reads it from the toolbar that carries the
     * androidx action_bar id.
     */
    static Menu menu(Activity activity) {
        Screens.idle();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    /**
     * The query is set without submitting, so filtering depends on the search view's text-change
     * listener.
     */
    static void search(Activity activity, String text) {
        ((SearchView) menu(activity).findItem(R.id.recherche).getActionView()).setQuery(text, false);
        Screens.idle();
    }

    /**
     * Returns the shared helper singleton with its database opened for reading, so product() and
     * rows() can query its database field.
     */
    static ComptableDbHelper db() {
        ComptableDbHelper db = ComptableDbHelper.getInstance(Screens.app());
        db.openReadableDatabase();
        return db;
    }

    /** "prix_achat prix_vente quantite_stock" of a product, null when it is not in the table. */
    static String product(String name) {
        // The name is a bound argument, so names with quotes or accents are matched as they are.
        try (Cursor c = db().database.rawQuery("SELECT prix_achat, prix_vente, quantite_stock FROM produits WHERE name=?",
                new String[]{name})) {
            // The three columns are read as doubles and joined with spaces, as in "300.0 350.0
            // 40.0". The result is null when no row matches.
            return c.moveToFirst() ? c.getDouble(0) + " " + c.getDouble(1) + " " + c.getDouble(2) : null;
        }
    }

    /**
     * Joins the columns of a row with spaces and the rows with " | ", giving "" when the query
     * returns nothing. Any args are bound to the query's placeholders.
     */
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
