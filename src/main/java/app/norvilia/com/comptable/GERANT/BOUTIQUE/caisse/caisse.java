/*
 * Runs the shop's cash-register screen: on creation it reads the currency and business type from
 * preferences, opens the shared database helper, and writes three formatted totals (cash balance,
 * profit, and their difference shown as capital) into static text views. A first-run tutorial can
 * highlight the add-funds view until the user taps it. Menu items open confirmation dialogs whose
 * button listeners are built with this activity, or launch the history screen. showAmounts repeats
 * the same formatting for totals passed in by its caller and writes to the same static views, so
 * onCreate must have run first.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import capital.ExtendCapitalDialog;
import capital.TotalsClickListener;
import capital.IdleClickListener;
import capital.RefreshClickListener;
import capital.PassiveClickListener;

import app.database.ComptableDbHelper;

import app.dialog.ExpenseDialogFragment;

import app.dialog2.ExpenseDialog;

import preferences.PreferenceStore;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.text.DecimalFormat;

/**  Classe qui s'occupe de l'activité de la caisse.
 * <ul><p>Les fonctionnalités incluent:</p>
 * <li>infos sur la caisse</li>
 * <li>historique de caisse</li>
 * <li>ajout de fond</li>
 * <li>retrait de fonds</li>
 * <li>remise à zéro de la caisse et du bénéfice net</li>
 * <li>recalcul des recettes et bénéfices</li>
 * </ul>
 * */
public class caisse extends AppCompatActivity {

    /**
     * Set only in onCreate, so it stays null until then; the Up handler in onOptionsItemSelected
     * closes it.
     */
    public ComptableDbHelper database;
    /**
     * Static, so these always hold the views bound by the most recently created instance, and
     * showAmounts writes into whichever screen last ran onCreate.
     */
    public static TextView caisseTotal, capitalTotal, benefTotal;
    /**
     * Together with benefZone, hidden in onCreate for some business types so that only the cash
     * balance stays visible.
     */
    public LinearLayout capitalZone;
    public CardView benefZone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_caisse);

        // A private preference file separate from the default preferences read below; it only
        // holds the tutorial flag here.
        final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        gerant_main.incrementMonitoringCounter("caisse");

        // With no currency saved the default "FCFA" applies, which selects the first branch of
        // each formatting chain.
        String devise = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("devise", "FCFA");

        // The empty default matches none of the five types tested below, so both zones stay
        // visible.
        String type_entreprise = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("type_entreprise", "");

        // The tutorial runs only while the flag is exactly "start"; a missing key gives the empty
        // default and skips it.
        if (sharedPreferences.getString("tuto_add_fund", "").equals("start")) {
            TapTarget viewTutorialBuilder = TapTarget.forView((findViewById(R.id.caisse_view)), "Veuillez cliquer ici pour ajouter des fonds ", "");
            viewTutorialBuilder.outerCircleColor(R.color.grey_200);
            viewTutorialBuilder.outerCircleAlpha(0.96f);
            viewTutorialBuilder.targetCircleColor(R.color.white);
            viewTutorialBuilder.titleTextSize(18);
            viewTutorialBuilder.titleTextColor(R.color.white);
            viewTutorialBuilder.descriptionTextSize(10);
            viewTutorialBuilder.descriptionTextColor(R.color.redsky);
            viewTutorialBuilder.titleTextColor(R.color.colorPrimary);
            viewTutorialBuilder.descriptionTextColor(R.color.colorPrimary);
            viewTutorialBuilder.textTypeface(Typeface.SANS_SERIF);
            viewTutorialBuilder.dimColor(R.color.black);
            viewTutorialBuilder.drawShadow(true);
            // With cancelable(false) an outside tap does not dismiss the overlay, so the only way
            // out is tapping the target, which is where the flag gets updated.
            viewTutorialBuilder.cancelable(false);
            viewTutorialBuilder.tintTarget(true);
            viewTutorialBuilder.transparentTarget(true);
            viewTutorialBuilder.targetRadius(60);
            TapTargetView.showFor(this, viewTutorialBuilder, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView overlay) {
                    overlay.dismiss(true);
                    // Switching the flag to "end" stops the tutorial on later launches; until the
                    // target is tapped it shows again on every onCreate.
                    PreferenceStore.putString(sharedPreferences, "tuto_add_fund", "end");
                }

            });
        }


        // The three action bar calls enable the Up arrow, which onOptionsItemSelected handles
        // through android.R.id.home.
        getSupportActionBar().setTitle(R.string.caisse);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        caisseTotal = findViewById(R.id.caisse);
        capitalZone = findViewById(R.id.capital_zone);
        benefZone = findViewById(R.id.benef_zone);
        benefTotal = findViewById(R.id.benef);
        capitalTotal = findViewById(R.id.capital);

        // Exact, case-sensitive string matches; any other business type, including one with
        // different spelling or accents, keeps profit and capital visible.
        if (type_entreprise.equals("Prestation de service")
                || type_entreprise.equals("Restauration")
                || type_entreprise.equals("Culture (Production végétal)")
                || type_entreprise.equals("Elevage (Production animal)")
                || type_entreprise.equals("Transport")
        ) {
            // INVISIBLE hides the zones but keeps their layout space, so the cash view does not
            // shift.
            benefZone.setVisibility(View.INVISIBLE);
            capitalZone.setVisibility(View.INVISIBLE);
        }

        // Uses the application rather than the activity as context for the shared helper, then
        // opens it for writing before the balance queries.
        database = ComptableDbHelper.getInstance(getApplication());
        database.openWritableDatabase();

        // The casts to long drop any fractional part before formatting, so the pattern below never
        // needs decimal digits.
        long caisse = (long) database.getCaisseBalance();
        long benef = (long) database.getBenefice();

        // Picks a currency label by exact match and groups digits with the default locale's
        // separator; for caisse 1250000 this gives "1,250,000 FCFA" in an English locale, "₦
        // 1,250,000" for NAIRA, "$ 1,250,000" for DOLLAR, and the saved name after the number for
        // any unlisted currency.
        caisseTotal.setText(devise.equals("FCFA") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse))
                        .append(" ").append("FCFA").toString() : devise.equals("FRANC GUINEEN") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse))
                        .append(" ").append("GNF").toString() : devise.equals("NAIRA") ?
                new StringBuilder().append("₦ ")
                        .append(new DecimalFormat("#,###,###").format(caisse)).toString() : devise.equals("CEDIS") ?
                new StringBuilder().append("GH₵ ")
                        .append(new DecimalFormat("#,###,###").format(caisse)).toString() : devise.equals("SHILLING KENYA") ?
                new StringBuilder().append("KSh ")
                        .append(new DecimalFormat("#,###,###").format(caisse)).toString() : devise.equals("FRANC RWANDAIS") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse))
                        .append(" ").append("RWF").toString() : !devise.equals("DOLLAR") ? new StringBuilder().
                        append(new DecimalFormat("#,###,###").format(caisse)).append(" ")
                        .append(devise).toString() : new StringBuilder().append("$ ").
                        append(new DecimalFormat("#,###,###").format(caisse)).toString()
        );

        // Same chain as the balance, applied to the profit; a negative profit keeps
        // DecimalFormat's leading minus, as in "-5,000 FCFA".
        benefTotal.setText(devise.equals("FCFA") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(benef))
                        .append(" ").append("FCFA").toString() : devise.equals("FRANC GUINEEN") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(benef)).append(" ")
                        .append("GNF").toString() : devise.equals("NAIRA") ?
                new StringBuilder().append("₦ ")
                        .append(new DecimalFormat("#,###,###").format(benef)).toString() : devise.equals("CEDIS") ?
                new StringBuilder().append("GH₵ ")
                        .append(new DecimalFormat("#,###,###").format(benef)).toString() : devise.equals("SHILLING KENYA") ?
                new StringBuilder().append("KSh ")
                        .append(new DecimalFormat("#,###,###").format(benef)).toString() : devise.equals("FRANC RWANDAIS") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(benef))
                        .append(" ").append("RWF").toString() : !devise.equals("DOLLAR") ? new StringBuilder().
                        append(new DecimalFormat("#,###,###").format(benef)).append(" ")
                        .append(devise).toString() : new StringBuilder().append("$ ").
                        append(new DecimalFormat("#,###,###").format(benef)).toString()
        );

        // Capital is not stored but derived as balance minus profit: caisse 800000 and benef
        // 300000 give "500,000 FCFA"; when profit exceeds the balance the result is negative and
        // shown with a minus.
        capitalTotal.setText(devise.equals("FCFA") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse - benef))
                        .append(" ").append("FCFA").toString() : devise.equals("FRANC GUINEEN") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse - benef))
                        .append(" ").append("GNF").toString() : devise.equals("NAIRA") ?
                new StringBuilder().append("₦ ")
                        .append(new DecimalFormat("#,###,###").format(caisse - benef)).toString() : devise.equals("CEDIS") ?
                new StringBuilder().append("GH₵ ")
                        .append(new DecimalFormat("#,###,###").format(caisse - benef)).toString() : devise.equals("SHILLING KENYA") ?
                new StringBuilder().append("KSh ")
                        .append(new DecimalFormat("#,###,###").format(caisse - benef)).toString() : devise.equals("FRANC RWANDAIS") ?
                new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse - benef))
                        .append(" ").append("RWF").toString() : !devise.equals("DOLLAR") ? new StringBuilder().
                        append(new DecimalFormat("#,###,###").format(caisse - benef)).append(" ")
                        .append(devise).toString() : new StringBuilder().append("$ ").
                        append(new DecimalFormat("#,###,###").format(caisse - benef)).toString()
        );
    }



    /**
     * Inflates the screen's menu; returning true makes it display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.caisse, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Asks to confirm that receipts and profits will be recalculated; the work itself is left
        // to TotalsClickListener, and IdleClickListener handles the cancel button.
        if (id == R.id.caiss) {
            new AlertDialog.Builder(this)
                    .setMessage("Les recettes et bénéfices seront recalculés.Voulez vous continuez ?")
                    .setPositiveButton(R.string.confirm, new TotalsClickListener(this))
                    .setNegativeButton(R.string.fermer, new IdleClickListener(this))
                    .show();

        }

        // This is a separate chain from the check above, but the ids differ, so at most one dialog
        // or the history launch happens per selection.
        if (id == R.id.caisse) {
            // The menu item shares its id name with the balance TextView looked up in onCreate;
            // this dialog asks to confirm that cash and net profit will be reset to zero, with
            // RefreshClickListener on the confirm button.
            new AlertDialog.Builder(this)
                    .setMessage("La caisse et le bénéfice net seront remis à zéro."
                            + "Voulez vous continuez ?")
                    .setPositiveButton(R.string.confirm, new RefreshClickListener(this))
                    .setNegativeButton(R.string.fermer, new PassiveClickListener(this)
)
                    .show();
        } else if (id == R.id.historique) {
            // Opens the history activity from the stock package and passes it the integer extra
            // "cat" with value 7.
            Intent intent122 = new Intent(caisse.this.getBaseContext(), historique.class);
            intent122.putExtra("cat", 7);
            startActivity(intent122);
        }

        // The Up arrow closes the shared database helper before finishing, so nothing in this
        // activity may use database after this point.
        if (item.getItemId() == android.R.id.home) {

            database.close();
            finish();
        }


        // Every branch falls through here, so the result is always the base class's answer rather
        // than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws the three totals from values supplied by the caller instead of querying the
     * database, using the same currency rules as onCreate; capital is again derived as caisse
     * minus benef.
     */
    public void showAmounts(long caisse, long benef) {

        try {
            // Reads the currency preference again on every test rather than caching it, so a
            // currency changed since onCreate is honoured; for FCFA the label is the stored value
            // itself, which gives the same text as onCreate.
            caisseTotal.setText(
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FCFA") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse)).append(" ").append(
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .getString("devise", "FCFA")).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FRANC GUINEEN") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse)).append(" ").append("GNF").toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("NAIRA") ?
                            new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(caisse)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("CEDIS") ?
                            new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(caisse)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("SHILLING KENYA") ?
                            new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(caisse)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FRANC RWANDAIS") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse)).append(" ").append("RWF").toString() : !PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("DOLLAR") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse)).append(" ").append(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA")).toString() : new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(caisse)).toString()
            );

            // Identical chain applied to the profit figure.
            benefTotal.setText(
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FCFA") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(benef)).append(" ").append(
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .getString("devise", "FCFA")).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FRANC GUINEEN") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(benef)).append(" ").append("GNF").toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("NAIRA") ?
                            new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(benef)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("CEDIS") ?
                            new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(benef)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("SHILLING KENYA") ?
                            new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(benef)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FRANC RWANDAIS") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(benef)).append(" ").append("RWF").toString() : !PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("DOLLAR") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(benef)).append(" ").append(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA")).toString() : new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(benef)).toString()
            );

            // Capital is recomputed from the two arguments, for example caisse 120000 and benef
            // 20000 give "100,000" followed by the currency label.
            capitalTotal.setText(
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FCFA") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse - benef)).append(" ").append(
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .getString("devise", "FCFA")).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FRANC GUINEEN") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse - benef)).append(" ").append("GNF").toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("NAIRA") ?
                            new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(caisse - benef)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("CEDIS") ?
                            new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(caisse - benef)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("SHILLING KENYA") ?
                            new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(caisse - benef)).toString() : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("FRANC RWANDAIS") ?
                            new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse - benef)).append(" ").append("RWF").toString() : !PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA").equals("DOLLAR") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(caisse - benef)).append(" ").append(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("devise", "FCFA")).toString() : new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(caisse - benef)).toString()
            );
        } catch (Exception e) {
            // Any failure, such as the static views still being null because no instance has run
            // onCreate, is only printed, so the labels keep their previous text.
            e.printStackTrace();
        }
    }


    /**
     * appelé quand on veut faire une dépense sur le bénéfice.
     * @param v {@link View}
     */
    public void decaissement_benef(View v) {
        // The dialog is given "benef" so it knows which fund the expense draws on, and the string
        // resource serves as the fragment tag.
        ExpenseDialogFragment dialogFragment = new ExpenseDialogFragment("benef");
        dialogFragment.show(getSupportFragmentManager(), getString(R.string.depense_benef));

    }


    /**
     * appelé quand on veut travailler avec le capital.
     * @param v {@link View}
     */
    public void decaissement_cap(View v) {
        // Uses a different dialog class from decaissement_benef, configured with "capital" as the
        // fund, and tagged with the disbursement string.
        ExpenseDialog dialogFragment = new ExpenseDialog("capital");
        dialogFragment.show(getSupportFragmentManager(), getString(R.string.decaissement));
    }


    /**
     * appelé quand on veut modifier la caisse.
     * @param v {@link View}
     */
    public void modifie_caisse(View v) {
        // Opens the capital dialog with no arguments, so everything it changes is decided inside
        // that dialog.
        ExtendCapitalDialog dialog = new ExtendCapitalDialog();
        dialog.show(getSupportFragmentManager(), "");

    }
}
