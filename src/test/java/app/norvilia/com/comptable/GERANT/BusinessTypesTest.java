package app.norvilia.com.comptable.GERANT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.Screens;
import app.norvilia.com.comptable.welcome;

/** The screens of particular business types, from their gerant_main card or stock button (issue 18). */
@RunWith(RobolectricTestRunner.class)
public class BusinessTypesTest {

    private ComptableDbHelper db;

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    @Test
    public void bankLoanAddedRepaidFromTheCashBoxListedAndDeleted() {
        Activity home = home("Commerce");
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
        assertEquals("400,000 FCFA".replace(",", sep()), text(bank, R.id.total));

        RecyclerView list = bank.findViewById(R.id.liste_banque);
        item(list, 0);
        dialog().findViewById(R.id.dialog_versement).performClick();
        Dialog repay = dialog();
        type(repay, R.id.versement, "50000");
        ((Switch) repay.findViewById(R.id.switch1)).setChecked(true);
        repay.findViewById(R.id.ajouter).performClick();
        assertEquals(1, count("banque", "banque='Ecobank' AND total_paye='150000'"));
        assertEquals(1, count("historique_versement", "categorie='banque' AND operation LIKE 'Ecobank%Versement de 50000%Total Payé: 150000%Reste: 350000'"));
        assertEquals(50000, db.getCaisseBalance(), 0);
        assertEquals(1, count("decaissement", "motifs='règlement prêt bancaire' AND categorie='Prêt bancaire' AND coût=50000"));
        assertEquals(1, count("decaissement_unique", "motifs='règlement prêt bancaire' AND coût=50000"));

        item(list, 0);
        dialog().findViewById(R.id.histor_banque).performClick();
        Activity history = Screens.next(bank);
        assertEquals(historique.class, history.getClass());
        assertEquals(1, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());

        item(list, 0);
        dialog().findViewById(R.id.dialog_delete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("banque", "1"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- helpers

    private Activity home(String type) {
        Screens.setUp(type);
        Activity start = Robolectric.buildActivity(welcome.class).setup().get();
        Activity home = Screens.next(Screens.next(start));
        assertEquals(gerant_main.class, home.getClass());
        db = ComptableDbHelper.getInstance(Screens.app());
        return home;
    }

    /** Clicks the home card whose title reads so and returns the screen it opens. */
    private static Activity card(Activity home, String title) {
        ((View) Screens.byText(home, title).getParent()).performClick();
        return Screens.next(home);
    }

    private static void item(RecyclerView list, int position) {
        Screens.idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performClick();
        Screens.idle();
    }

    private static Dialog dialog() {
        Screens.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog, framework or androidx. */
    private static void button(int which) {
        Dialog d = dialog();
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
        return String.valueOf(new java.text.DecimalFormatSymbols().getGroupingSeparator());
    }

    private int count(String table, String where) {
        try (Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM " + table + multi_boutique.entrepriseSuffix
                + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
