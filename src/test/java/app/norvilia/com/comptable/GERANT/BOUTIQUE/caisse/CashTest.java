package app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.categorie_depense;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;
import app.norvilia.com.comptable.welcome;

/** Cash box, expenses, expense categories and expenses on profit, from gerant_main's cards (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

    private ComptableDbHelper db;

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void cashBoxShowsTheAmountsInTheShopCurrencyAndTakesFunds() {
        Activity home = home("Commerce", "NAIRA");
        Activity box = open(home, R.id.cl_caisse);
        assertEquals(caisse.class, box.getClass());
        assertEquals("₦ 0", text(box, R.id.caisse));
        assertEquals("₦ 0", text(box, R.id.benef));
        assertEquals("₦ 0", text(box, R.id.capital));

        Screens.byText(box, "Ajouter des fonds").performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.description)).setText("Apport du gérant");
        ((EditText) add.findViewById(R.id.rajout)).setText("25000");
        ((Switch) add.findViewById(R.id.switch1)).setChecked(true);
        click(add, AlertDialog.BUTTON_POSITIVE);

        assertEquals(25000, db.getCaisseBalance(), 0);
        assertEquals("₦ " + money(25000), text(box, R.id.caisse));
        assertEquals("₦ " + money(25000), text(box, R.id.capital));
        assertEquals(1, count("historique_versement", "categorie='caisse'"));
        // recorded as takings under its own description, not under the amount
        assertEquals(1, count("encaissement", "produits='Apport du gérant' AND coût=25000 AND coutachat=25000"));
    }

    @Test
    public void menuRecalculatesTheCashBoxAndResetsItToZero() {
        Activity home = home("Commerce", "FCFA");
        String day = today();
        db.addEncaissement(day, "1", "Riz", 2, 10000, 6000, "");
        db.insertDecaissementUnique(day, "2", "Stock", 3000);
        db.insertDepenseSurBenefice(day, "3", "Repas", 1000);
        Activity box = open(home, R.id.cl_caisse);

        shadowOf(box).clickMenuItem(R.id.caiss);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // caisse = takings - capital expenses - profit expenses; profit = margins - profit expenses
        assertEquals(6000, db.getCaisseBalance(), 0);
        assertEquals(3000, db.getBenefice(), 0);
        assertEquals(money(6000) + " FCFA", text(box, R.id.caisse));
        assertEquals(money(3000) + " FCFA", text(box, R.id.benef));

        shadowOf(box).clickMenuItem(R.id.caisse);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(6000, db.getCaisseBalance(), 0);
        shadowOf(box).clickMenuItem(R.id.caisse);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getCaisseBalance(), 0);
        assertEquals(0, db.getBenefice(), 0);
        assertEquals("0 FCFA", text(box, R.id.capital));
    }

    private Activity home(String type, String currency) {
        Screens.setUp(type);
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("devise", currency).commit();
        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity home = Screens.next(Screens.next(start));
        assertEquals(gerant_main.class, home.getClass());
        db = ComptableDbHelper.getInstance(Screens.app());
        return home;
    }

    private static Activity open(Activity home, int cardTitle) {
        ((View) home.findViewById(cardTitle).getParent()).performClick();
        return Screens.next(home);
    }

    private static AlertDialog dialog() {
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Screens.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String money(long amount) {
        return new DecimalFormat("#,###,###").format(amount);
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    private int count(String table, String where) {
        try (Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM " + table + multi_boutique.entrepriseSuffix
                + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
