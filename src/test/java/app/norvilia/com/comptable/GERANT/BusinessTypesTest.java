/*
 * Drives the screens that only some business types show (bank loans, Canal+ and unit channels,
 * livestock lots with their follow-up sheet, the restaurant menu, crops and transport vehicles).
 * It clicks, types into the latest dialog and presses its buttons, then checks the result by
 * counting rows in the shop's tables and reading the cash and profit balances. Each test first
 * reaches the home screen through home(type), which also sets the db field that count and db()
 * read, so home must come before them. count appends multi_boutique.entrepriseSuffix to every
 * table name, so counts look at the current shop's tables.
 */
package app.norvilia.com.comptable.GERANT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.canal_unit_stock;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.ventes_canal_unite;
import app.norvilia.com.comptable.GERANT.PRODUCTION.animal;
import app.norvilia.com.comptable.GERANT.PRODUCTION.details_production;
import app.norvilia.com.comptable.GERANT.PRODUCTION.vegetal;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.TRANSPORT.transport;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;
import app.norvilia.com.comptable.welcome;

/** The screens of particular business types, from their gerant_main card or stock button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessTypesTest {

    /**
     * Set by home(). count and db() dereference it, so a test that counts before calling home
     * would hit a null pointer.
     */
    private ComptableDbHelper db;

    /**
     * Runs before every test, so each one starts from the state Screens.freshInstall leaves rather
     * than from what an earlier test wrote.
     */
    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void bankLoanAddedRepaidFromTheCashBoxListedAndDeleted() {
        Activity home = home("Commerce");
        // The cash box starts at 100 000 here, and the 50 000 repayment below brings it down to 50
        // 000.
        db.resetFinances(100000, 0);
        Activity bank = card(home, "Crédit bancaire");
        assertEquals(Banque.class, bank.getClass());

        Screens.byText(bank, "Ajouter un prêt bancaire").performClick();
        Dialog add = dialog();
        type(add, R.id.banque_nom, "Ecobank");
        type(add, R.id.pret, "500000");
        type(add, R.id.paye, "100000");
        add.findViewById(R.id.ajouter).performClick();
        assertEquals(1, count("banque", "banque='Ecobank' AND pret='500000' AND total_paye='100000'"));
        // 500 000 lent less 100 000 already paid leaves 400 000. The expected text is written with
        // commas, then given the default locale's grouping separator so it matches the screen's
        // number formatting.
        assertEquals("400,000 FCFA".replace(",", sep()), text(bank, R.id.total));

        RecyclerView list = bank.findViewById(R.id.liste_banque);
        // A click on a loan row opens its action dialog; the next line chooses the repayment
        // action from it.
        item(list, 0);
        dialog().findViewById(R.id.dialog_versement).performClick();
        Dialog repay = dialog();
        type(repay, R.id.versement, "50000");
        ((Switch) repay.findViewById(R.id.switch1)).setChecked(true);
        // With switch1 on, the repayment is also booked as a cash-box outflow: the cash falls from
        // 100 000 to 50 000 and both decaissement tables get a 50 000 row.
        repay.findViewById(R.id.ajouter).performClick();
        assertEquals(1, count("banque", "banque='Ecobank' AND total_paye='150000'"));
        // The history line carries the running figures: 100 000 + 50 000 = 150 000 paid, and 500
        // 000 − 150 000 = 350 000 left.
        assertEquals(1, count("historique_versement", "categorie='banque' AND operation LIKE 'Ecobank%Versement de 50000%Total Payé: 150000%Reste: 350000'"));
        assertEquals(50000, db().getCaisseBalance(), 0);
        assertEquals(1, count("decaissement", "motifs='règlement prêt bancaire' AND categorie='Prêt bancaire' AND coût=50000"));
        assertEquals(1, count("decaissement_unique", "motifs='règlement prêt bancaire' AND coût=50000"));

        item(list, 0);
        dialog().findViewById(R.id.histor_banque).performClick();
        Activity history = Screens.next(bank);
        assertEquals(historique.class, history.getClass());
        // The only history entry is the repayment made above.
        assertEquals(1, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());

        item(list, 0);
        dialog().findViewById(R.id.dialog_delete).performClick();
        // The delete action asks for confirmation first, and the positive button gives it; after
        // that both the table and the on-screen list are empty.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("banque", "1"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void unitChannelAddedEditedRestockedAndDeletedFromTheStockButton() {
        Activity home = home("Commerce");
        Activity stock = card(home, "STOCK");
        Screens.byText(stock, "Canal+ / Unité").performClick();
        Activity channels = Screens.next(stock);
        assertEquals(canal_unit_stock.class, channels.getClass());

        // Canal+ gets 10 000 units and 500 commission units; Orange gets 1 000 units and none.
        addChannel(channels, "Canal+", "10000", "500");
        addChannel(channels, "Orange", "1000", "0");
        // The stored stock counts the commission units too: 10 000 + 500 = 10 500.
        assertEquals(1, count("canal_unit", "name='Canal+' AND quantite_stock=10500 AND commission=500"));
        ListView list = channels.findViewById(R.id.liste_produits);
        assertEquals(2, list.getAdapter().getCount());

        row(list, 1, false);                       // edit: name, units, commission
        Dialog edit = dialog();
        // Position 1 is Orange, whose 1 000 units come back formatted as a double, 1000.0.
        assertEquals("1000.0", ((EditText) edit.findViewById(R.id.quantite_stock)).getText().toString());
        type(edit, R.id.nom_prod, "MTN");
        type(edit, R.id.quantite_stock, "3000");
        type(edit, R.id.commission, "100");
        button(DialogInterface.BUTTON_POSITIVE);
        // An edit stores the typed stock as it is, 3 000, without adding the 100 commission units
        // the way creation does.
        assertEquals(1, count("canal_unit", "name='MTN' AND quantite_stock=3000 AND commission=100"));

        row(list, 1, true);                        // restock: units and commission units added
        Dialog restock = dialog();
        type(restock, R.id.quantite_stock, "1000");
        type(restock, R.id.commission, "50");
        button(DialogInterface.BUTTON_POSITIVE);
        // A restock adds both figures to the stock and the commission to the commission: 3 000 + 1
        // 000 + 50 = 4 050 and 100 + 50 = 150. The 1 000 units also land in approvisionnement.
        assertEquals(1, count("canal_unit", "name='MTN' AND quantite_stock=4050 AND commission=150"));
        assertEquals(1, count("approvisionnement", "produit='MTN' AND quantite=1000"));

        row(list, 1, false);                       // delete
        // On a row's short-click dialog, the negative button deletes the channel.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, count("canal_unit", "name='MTN'"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void unitSaleTakesTheCommissionShareAsProfitAndItsDeletionGivesEverythingBack() {
        Activity home = home("Commerce");
        // The channel screen is built on its own rather than opened from home; it writes to the
        // same database the sales screen reads.
        addChannel(Robolectric.buildActivity(canal_unit_stock.class).setup().get(), "Canal+", "10000", "500");
        Activity sales = card(home, "Canal+ / Unité");
        assertEquals(ventes_canal_unite.class, sales.getClass());

        sellUnits(sales, "2100");
        // 2100 units sold: 500 x 2100 / 10500 = 100 of commission is the profit
        assertEquals(1, count("canal_unit", "name='Canal+' AND quantite_stock=8400 AND commission=400"));
        // The sale of 2 100 less its 100 of profit is recorded as the purchase cost, 2 000, in
        // both the general and the channel sales tables.
        assertEquals(1, count("encaissement", "produits='Canal+' AND coût=2100 AND coutachat=2000"));
        assertEquals(1, count("encaissement_canal", "produits='Canal+' AND coût=2100 AND coutachat=2000"));
        assertEquals(2100, db().getCaisseBalance(), 0);
        assertEquals(100, db().getBenefice(), 0);
        ListView list = sales.findViewById(R.id.liste_produits);
        assertEquals(1, list.getAdapter().getCount());
        // Unlike the bank total, this one is shown without a grouping separator.
        assertEquals("2100 FCFA", text(sales, R.id.total));

        row(list, 0, false);
        // The positive button confirms deleting the sale, which puts stock, commission, cash and
        // profit back to their values before it.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("canal_unit", "name='Canal+' AND quantite_stock=10500 AND commission=500"));
        assertEquals(0, count("encaissement_canal", "1"));
        assertEquals(0, count("encaissement", "1"));
        assertEquals(0, db().getCaisseBalance(), 0);
        assertEquals(0, db().getBenefice(), 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void inLimitedModeUnitSalesComeOutOfTheChannelStockUpToTheDailyCap() {
        Activity home = home("Commerce");
        // 99 000 + 1 000 = 100 000 units in stock, 1 000 of them commission.
        addChannel(Robolectric.buildActivity(canal_unit_stock.class).setup().get(), "Canal+", "99000", "1000");
        // Limited mode is written to the preferences file the screens read, after the channel
        // exists and before the sales screen opens.
        Screens.app().getSharedPreferences("app.norvilia.com.comptable", 0).edit().putString("MODE", "mode limite").commit();
        ((gerant_main) home).openSection("Canal+ / Unité");
        // openSection, called on the home screen just above, starts the sales screen that
        // Screens.next picks up.
        Activity sales = Screens.next(home);

        sellUnits(sales, "20000");
        // 20 000 of 100 000 units take 1 000 × 20 000 / 100 000 = 200 commission units. That
        // leaves 100 000 − 20 000 = 80 000 in stock and 1 000 − 200 = 800 commission.
        assertEquals(1, count("canal_unit", "name='Canal+' AND quantite_stock=80000 AND commission=800"));
        assertEquals(20000, db().getCaisseBalance(), 0);
        assertEquals(1, count("encaissement_canal", "produits='Canal+' AND coût=20000"));
        assertEquals(1, ((ListView) sales.findViewById(R.id.liste_produits)).getAdapter().getCount());
        sellUnits(sales, "40000");                 // 60 000 in the day: over the 50 000 cap, refused
        // The refused sale leaves stock and cash as the first sale left them.
        assertEquals(1, count("canal_unit", "name='Canal+' AND quantite_stock=80000"));
        assertEquals(20000, db().getCaisseBalance(), 0);
    }

    @Test
    public void livestockLotWithItsPictureAndFollowUpSheetWhoseDeletionsAreReversed() throws Exception {
        Activity home = home("Elevage (Production animal)");
        // Cash starts at 100 000, so each expense and purchase on the sheet can be traced in it.
        db.resetFinances(100000, 0);
        Activity lots = card(home, "Production animale");
        assertEquals(animal.class, lots.getClass());

        Screens.byText(lots, "Ajouter").performClick();
        Dialog add = dialog();
        // The picture is picked before the form is filled, and the saved row must hold it as a
        // blob.
        pickPicture(lots, add.findViewById(R.id.logo));
        type(add, R.id.animal, "Poulets");
        type(add, R.id.quantite, "10");
        type(add, R.id.cout, "20000");
        type(add, R.id.cout_vente, "3500");
        add.findViewById(R.id.ajouter).performClick();
        // 20 000 paid for 10 heads makes a purchase price of 2 000 per head.
        assertEquals(1, count("produits", "name='Poulets' AND quantite_stock=10 AND prix_achat=2000 AND prix_vente=3500 AND typeof(image)='blob'"));

        Screens.byText(lots, "Contrôle du stock").performClick();
        Activity control = Screens.next(lots);
        row(control.findViewById(R.id.liste_produits), 0, false);
        // Clicking the lot's row in the stock control list opens its follow-up sheet, which shows
        // the picture saved with the lot.
        Activity sheet = Screens.next(control);
        assertEquals(details_production.class, sheet.getClass());
        assertTrue(((android.widget.ImageView) sheet.findViewById(R.id.imageView2)).getDrawable() != null);

        Screens.byText(sheet, "Dépenses").performClick();       // expense: cash out, unit cost raised
        Dialog expense = dialog();
        ((TextView) expense.findViewById(R.id.motif)).setText("Vaccins");
        expense.findViewById(R.id.ajouter).performClick();       // no amount yet: nothing is recorded
        assertEquals(0, count("decaissement", "1"));
        type(expense, R.id.cout, "5000");
        expense.findViewById(R.id.ajouter).performClick();
        assertEquals(1, count("decaissement", "motifs='Vaccins' AND categorie='Poulets' AND coût=5000"));
        // The 5 000 expense is spread over the 10 heads, (20 000 + 5 000) / 10 = 2 500, and the
        // cash falls to 95 000.
        assertEquals(1, count("produits", "name='Poulets' AND quantite_stock=10 AND prix_achat=2500"));
        assertEquals(95000, db().getCaisseBalance(), 0);

        // Short pauses separate the sheet entries in time; the list below is expected in
        // latest-first order.
        Thread.sleep(5);
        addHeads(sheet, "Naissance", "5", null);                 // births: cost diluted over 15
        Thread.sleep(5);
        addHeads(sheet, "Achat supplémentaire", "5", "3000");    // 5 bought at 3000: 15 000 paid
        // The births bring the stock to 15, with the 25 000 spread over them at about 1 666.67
        // each. The purchase adds 5 heads and 15 000, so 40 000 / 20 = 2 000, compared after ROUND
        // because the division can leave a fraction.
        assertEquals(1, count("produits", "name='Poulets' AND quantite_stock=20 AND ROUND(prix_achat)=2000"));
        assertEquals(1, count("decaissement", "categorie='Poulets' AND coût=15000"));
        // Cash goes from 95 000 to 80 000.
        assertEquals(80000, db().getCaisseBalance(), 0);
        Thread.sleep(5);
        Screens.byText(sheet, "Perte").performClick();
        Dialog loss = dialog();
        type(loss, R.id.quantit, "2");
        loss.findViewById(R.id.ajouter).performClick();
        assertEquals(1, count("produits", "name='Poulets' AND quantite_stock=18"));
        // There are four entries: the expense, the births, the purchase and the loss. The first
        // expense click, with no amount, added none.
        assertEquals(4, count("fiche_de_suivi", "1"));

        ListView list = sheet.findViewById(R.id.suivi);
        assertEquals(5, list.getAdapter().getCount());           // the day's header and its entries, latest first
        row(list, 2, false);                                       // the extra purchase: its 15 000 comes back, its 5 heads go
        button(DialogInterface.BUTTON_POSITIVE);
        // Deleting the purchase gives back its 15 000 (80 000 + 15 000) and takes its 5 heads off
        // the 18, leaving 13.
        assertEquals(95000, db().getCaisseBalance(), 0);
        assertEquals(0, count("decaissement", "coût=15000"));
        assertEquals(1, count("produits", "name='Poulets' AND quantite_stock=13"));
        // Each deletion refreshes the list, so the next-latest entry moves up to position 1, right
        // under the day's header.
        row(list, 1, false);                                       // the loss: 2 heads come back
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("produits", "name='Poulets' AND quantite_stock=15"));
        row(list, 1, false);                                       // the births: 5 heads go
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("produits", "name='Poulets' AND quantite_stock=10"));
        row(list, 1, false);                                       // the expense: 5 000 comes back
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(100000, db().getCaisseBalance(), 0);
        // All four entries are gone, and with the expense and the purchase removed, no cash
        // outflow is left.
        assertEquals(0, count("fiche_de_suivi", "1"));
        assertEquals(0, count("decaissement", "1"));
    }

    @Test
    public void restaurantDishesAddedWithPictureEditedSearchedDeletedAndBlockedInLimitedMode() {
        Activity home = home("Restauration");
        Activity menu = card(home, "Menu du restaurant");
        assertEquals(MENU.class, menu.getClass());

        menu.findViewById(R.id.nouveau_produit).performClick();
        Dialog add = dialog();
        // Only the first dish gets a picture, which the length(image) check below relies on.
        pickPicture(menu, add.findViewById(R.id.logo));
        type(add, R.id.nom_prod, "Attiéké poisson");
        type(add, R.id.prix, "1500");
        button(DialogInterface.BUTTON_POSITIVE);
        menu.findViewById(R.id.nouveau_produit).performClick();
        // dialog() returns the latest dialog on each call, so both fields are typed into the same
        // new form.
        type(dialog(), R.id.nom_prod, "Alloco");
        type(dialog(), R.id.prix, "500");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("menus", "name='Attiéké poisson' AND prix_vente=1500 AND length(image)>0"));
        ListView list = menu.findViewById(R.id.liste_produits);
        assertEquals(2, list.getAdapter().getCount());

        row(list, 0, false);                       // Alloco: new name and price, no picture kept from before
        type(dialog(), R.id.nom_prod, "Alloco œuf");
        type(dialog(), R.id.prix, "700");
        button(DialogInterface.BUTTON_POSITIVE);
        // The edited Alloco row still has no image because none was ever picked for it.
        assertEquals(1, count("menus", "name='Alloco œuf' AND prix_vente=700 AND image IS NULL"));

        // A MenuBuilder lets onCreateOptionsMenu inflate the options without a real action bar,
        // which gives access to the search view.
        androidx.appcompat.view.menu.MenuBuilder options = new androidx.appcompat.view.menu.MenuBuilder(menu);
        menu.onCreateOptionsMenu(options);
        ((android.widget.SearchView) options.findItem(R.id.recherche).getActionView()).setQuery("poisson", false);
        // The list is read after the query has filtered it to the one dish whose name contains
        // poisson.
        list = menu.findViewById(R.id.liste_produits);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Attiéké poisson", list.getAdapter().getItem(0));

        row(list, 0, false);
        // The negative button of the dish dialog deletes the dish.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, count("menus", "name='Attiéké poisson'"));

        Screens.app().getSharedPreferences("app.norvilia.com.comptable", 0).edit().putString("MODE", "mode limite").commit();
        // A new menu screen is opened after the preference change so that it starts in limited
        // mode.
        Activity limited = card(home, "Menu du restaurant");
        limited.findViewById(R.id.nouveau_produit).performClick();
        assertEquals("Indisponible en Mode limité.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() instanceof android.app.AlertDialog);   // the licence notice, not the dish form
        row(limited.findViewById(R.id.liste_produits), 0, false);
        assertTrue(dialog() instanceof android.app.AlertDialog);
        // Neither the add button nor the row click changed the table, so only Alloco œuf is left.
        assertEquals(1, count("menus", "1"));
    }

    @Test
    public void cropsAddedWithTheirPictureAreTheProductionsOfferedToExpenses() {
        Activity home = home("Culture (Production végétal)");
        Activity crops = card(home, "Production végétale");
        assertEquals(vegetal.class, crops.getClass());

        Screens.byText(crops, "Ajouter").performClick();
        Dialog add = dialog();
        pickPicture(crops, add.findViewById(R.id.logo));
        type(add, R.id.animal, "Maïs");
        add.findViewById(R.id.ajouter).performClick();
        Screens.byText(crops, "Ajouter").performClick();
        type(dialog(), R.id.animal, "Tomates");
        dialog().findViewById(R.id.ajouter).performClick();
        // Only Maïs has a picture; Tomates is saved without one, and both rows count.
        assertEquals(1, count("cultures", "name='Maïs' AND length(image)>0"));
        assertEquals(2, count("cultures", "1"));

        // The expense dialog lists every crop in the order added, then the fixed Autres depenses
        // entry.
        assertEquals(java.util.Arrays.asList("Maïs", "Tomates", "Autres depenses"), expenseCategories(home));
    }

    @Test
    public void vehiclesAddedAndEditedAppearInTheTransportSaleAndExpenseDialogs() {
        Activity home = home("Transport");
        Activity vehicles = card(home, "Transport");
        assertEquals(transport.class, vehicles.getClass());

        addVehicle(vehicles, "Camion", "AB-123", "S1");
        addVehicle(vehicles, "Bus", "CD-456", "S2");
        assertEquals(1, count("engins", "name='Camion' AND immatriculation='AB-123' AND serie='S1'"));
        ListView list = vehicles.findViewById(R.id.liste_produits);
        assertEquals(2, list.getAdapter().getCount());

        row(list, 1, false);                                       // listed by name: Bus, Camion
        Dialog edit = dialog();
        assertEquals("AB-123", ((EditText) edit.findViewById(R.id.immatriculation)).getText().toString());
        type(edit, R.id.immatriculation, "CD-456");               // another vehicle's plate: refused
        button(DialogInterface.BUTTON_POSITIVE);
        // The refused edit leaves the Camion row with its old plate.
        assertEquals(1, count("engins", "immatriculation='AB-123'"));
        row(list, 1, false);
        edit = dialog();
        type(edit, R.id.immatriculation, "AB-124");
        type(edit, R.id.prix, "5000000");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("engins", "name='Camion' AND immatriculation='AB-124' AND prix_achat=5000000"));

        // The sales card's title is read from the home screen's cl_vente view instead of being
        // written out.
        String vente = ((TextView) home.findViewById(R.id.cl_vente)).getText().toString();
        Activity sales = card(home, vente);
        sales.findViewById(R.id.nouveau_vente).performClick();
        // The sale dialog's vehicle field suggests each vehicle as its name and plate.
        android.widget.ListAdapter engins = ((android.widget.AutoCompleteTextView) dialog().findViewById(R.id.engin)).getAdapter();
        assertEquals(2, engins.getCount());
        // Index 1 is Camion with its edited plate, after Bus.
        assertEquals("Camion : AB-124", engins.getItem(1));
        // The expense categories list each vehicle as name : plate, with Autres depenses last at
        // index 2.
        assertEquals(java.util.Arrays.asList("Bus : CD-456", "Camion : AB-124", "Autres depenses"), expenseCategories(home));

        Dialog other = dialog();                                   // "Autres depenses" goes on no vehicle's sheet
        ((android.widget.Spinner) other.findViewById(R.id.categorie_dep)).setSelection(2);
        ((TextView) other.findViewById(R.id.motif)).setText("Loyer");
        type(other, R.id.cout, "1000");
        // The dialog left open by expenseCategories is saved with its positive button.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("decaissement", "motifs='Loyer'"));
        // The expense is recorded in decaissement, but no follow-up sheet row is written.
        assertEquals(0, count("fiche_de_suivi", "1"));
    }

    // ---------------------------------------------------------------- helpers

    private Activity home(String type) {
        // Screens.setUp receives the business type. welcome is then built and the two screens it
        // leads to are followed; the second one is the home screen.
        Screens.setUp(type);
        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity home = Screens.next(Screens.next(start));
        assertEquals(gerant_main.class, home.getClass());
        // The database helper is fetched here, once the app is set up, for count and db() to use.
        db = ComptableDbHelper.getInstance(Screens.app());
        return home;
    }

    /** Clicks the home card whose title reads so and returns the screen it opens. */
    private static Activity card(Activity home, String title) {
        ((View) Screens.byText(home, title).getParent()).performClick();
        return Screens.next(home);
    }


    /**
     * Fills the new-channel dialog with a name, units and commission units, then saves it with the
     * positive button.
     */
    private static void addChannel(Activity channels, String name, String units, String commission) {
        channels.findViewById(R.id.nouveau_produit).performClick();
        Dialog add = dialog();
        type(add, R.id.nom_prod, name);
        type(add, R.id.quantite_stock, units);
        type(add, R.id.commission, commission);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The amount typed into R.id.prix is the number of units sold: 2 100 units make a sale of 2
     * 100.
     */
    private static void sellUnits(Activity sales, String units) {
        sales.findViewById(R.id.nouveau_vente).performClick();
        Dialog sale = dialog();
        type(sale, R.id.prix, units);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private static void row(ListView list, int position, boolean longClick) {
        // populateItems makes the ListView build its child views so that getChildAt returns a row.
        // position is a child index, which matches the adapter position here because these lists
        // are never scrolled.
        shadowOf(list).populateItems();
        View child = list.getChildAt(position);
        if (longClick) list.getOnItemLongClickListener().onItemLongClick(list, child, position, 0);
        else list.performItemClick(child, position, 0);
        // Idling runs the work the click posted, such as showing a dialog or starting a screen.
        Screens.idle();
    }


    private static void addHeads(Activity sheet, String category, String heads, String unitPrice) {
        Screens.byText(sheet, "Naissance / achat supplémentaire").performClick();
        Dialog d = dialog();
        android.widget.Spinner categories = d.findViewById(R.id.categorie_add);
        // Births are the first spinner entry; any other category is taken as the second, the extra
        // purchase.
        categories.setSelection(category.equals("Naissance") ? 0 : 1);
        type(d, R.id.quantit, heads);
        // Only a purchase has a unit price; births pass null and leave the field empty.
        if (unitPrice != null) type(d, R.id.cout_ach, unitPrice);
        d.findViewById(R.id.ajouter).performClick();
        Screens.idle();
    }

    /** Clicks the picture view and answers the image picker with a small PNG. */
    private static void pickPicture(Activity screen, View picture) {
        picture.performClick();
        // The click started the image picker for a result, and its intent is needed to answer it.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // An 8 by 8 red bitmap compressed to PNG supplies the picture's bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Registering the stream with the shadow content resolver lets the screen open the URI and
        // read those PNG bytes.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK with the URI as data feeds the picture into the screen's result
        // handler.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Screens.idle();
    }


    private static void addVehicle(Activity vehicles, String name, String plate, String serial) {
        // Fills the new-vehicle dialog with name, plate and serial number, then saves it with the
        // positive button.
        vehicles.findViewById(R.id.nouveau_produit).performClick();
        Dialog add = dialog();
        type(add, R.id.nom_prod, name);
        type(add, R.id.immatriculation, plate);
        type(add, R.id.serie, serial);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** The categories of the expense dialog opened from the home screen's DECAISSEMENT card. */
    private static java.util.List<String> expenseCategories(Activity home) {
        Activity expenses = card(home, "DECAISSEMENT");
        Screens.byText(expenses, "Nouvelle dépense").performClick();
        // The spinner's entries are read by position, each turned into its text.
        android.widget.Spinner categories = dialog().findViewById(R.id.categorie_dep);
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < categories.getCount(); i++) items.add(String.valueOf(categories.getItemAtPosition(i)));
        return items;
    }

    private static void item(RecyclerView list, int position) {
        // RecyclerView creates its rows only on layout, so the list is measured and laid out in a
        // 1000 by 2000 area first. position is a child index.
        Screens.idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performClick();
        Screens.idle();
    }

    private static Dialog dialog() {
        // Idling first lets a dialog that the last click posted be shown before the latest one is
        // taken.
        Screens.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog, framework or androidx. */
    private static void button(int which) {
        Dialog d = dialog();
        // The screens use both framework and androidx AlertDialogs, which share no getButton
        // method, so the dialog's type decides the cast.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        Screens.idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String sep() {
        // Uses the default locale's grouping separator, so that expected amounts match the
        // screen's formatting.
        return String.valueOf(new java.text.DecimalFormatSymbols().getGroupingSeparator());
    }

    /** The screens close the shared database after their reads: reopen it as they do. */
    private ComptableDbHelper db() {
        // Reopens only when closed, so the test's reads always have an open database.
        if (!db.database.isOpen()) db.openWritableDatabase();
        return db;
    }

    private int count(String table, String where) {
        db();
        // The table name gets the current shop's suffix, and the where clause is pasted in as
        // given, so it must be valid SQL.
        try (Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM " + table + multi_boutique.entrepriseSuffix
                + " WHERE " + where, null)) {
            // COUNT(*) yields exactly one row, so moving to the first needs no check.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
