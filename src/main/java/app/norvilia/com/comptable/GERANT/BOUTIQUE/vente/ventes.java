/*
 * Shows one day's sales and invoices for a shop manager, and sends the add button to the entry
 * flow that suits the business type. refreshSales reads receipt rows and invoice rows for dateKey
 * from the shared database helper. It fills the static parallel lists, the total and the count
 * label, then binds them through SalesAdapter to two list views. It depends on the static views,
 * activity, preferences and dbHelper that onCreate sets before calling it. Changing the date and
 * toggling the order call it again to redraw. Tapping a row opens either the invoice screen or a
 * dialog to print or delete that sale, and several helper listeners receive this activity to reach
 * its public fields.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.vente;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.TRANSPORT.transport;
import app.norvilia.com.comptable.GERANT.gerant_main;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.credit.dialog.RevenueDialog;
import app.credit.dialog.SaleDialogFragment;
import app.credit.dialog.ServiceSaleDialog;
import app.database.ComptableDbHelper;
import app.dialog.DialogTitles;
import app.invoice.listeners.AmountTextWatcher;
import app.invoice.listeners.CreditModeClickListener;
import app.invoice.listeners.SecureActionClickListener;
import app.invoice.listeners.DeleteSaleConfirmListener;
import app.invoice.listeners.DismissClickListener;
import app.invoice.listeners.NoOpDialogListener;
import app.invoice.listeners.PaymentSpinnerListener;
import listeners.PriceTextWatcher;
import app.invoice.listeners.InvoiceRefDialogListener;
import app.invoice.listeners.ProductChoiceDialogListener;
import listeners.QuantityTextWatcher;
import app.invoice.listeners.ReturnToMenuListener;
import app.invoice.listeners.SaveSaleClickListener;
import listeners.SearchTextWatcher;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import validation.FieldValidator;

import preferences.PreferenceStore;

import notifier.BanqueNotifier;

import text.format.DateFormatter;


import tutorial.TutorialDialog;

import views.ViewInflater;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import util.AppExitHelper;

public class ventes extends AppCompatActivity {

    /**
     * Static so that the static refreshSales can reach the activity. onCreate sets it, and it is
     * used to read the currency and to build the multi-sale prompt.
     */
    public static Activity activity;
    /**
     * Named preference store "app.norvilia.com.comptable" opened with mode 0 (private). It holds
     * the tutorial flags, the "mode" value checked on row taps and the state of the multi-sale
     * proposal.
     */
    public static SharedPreferences appPrefs;
    public static TextView totalView, articleCountView;
    public static ListView salesListView;
    public static ListView invoiceListView;
    /**
     * Four parallel lists for the main list view: entry i in quantities, designations, costs and
     * times describes the same row. Invoice rows carry an empty quantity, which the adapter and
     * the row tap use to tell them apart from simple sales.
     */
    public static ArrayList<String> quantities = new ArrayList();
    public static ArrayList<String> designations = new ArrayList<>();
    public static ArrayList<String> costs = new ArrayList<>();
    public static ArrayList<String> times = new ArrayList<>();
    /**
     * Day key in dd-MM-yyyy form, used to query receipts and invoices. It must be set before
     * refreshSales runs.
     */
    public static String dateKey;
    /**
     * Recomputed from zero by refreshSales. rowCount adds the units sold plus one per invoice;
     * totalAmount adds truncated sale costs and truncated paid invoice amounts.
     */
    public static long rowCount, totalAmount;
    /**
     * Parallel lists for the second list view, holding every receipt row of the day, including
     * those that belong to invoices.
     */
    public static ArrayList<String> invoiceQuantities = new ArrayList<>();
    public static ArrayList<String> invoiceDesignations = new ArrayList<>();
    public static ArrayList<String> invoiceCosts = new ArrayList<>();
    public static ArrayList<String> invoiceTimes = new ArrayList<>();
    /**
     * Client ids of simple sales only, used to spot a client with three or more sales. Once
     * invoice rows are appended, it is no longer parallel to the display lists.
     */
    public static ArrayList<String> clientIds = new ArrayList<>();
    /**
     * Default shared preferences: the currency, sale mode, secured-date flag, enterprise type and
     * stored password are read from here.
     */
    public static SharedPreferences defaultPrefs;
    public static ComptableDbHelper dbHelper;
    public static Date selectedDate = new Date();
    /**
     * When true, SalesAdapter reverses the lists it receives in place, so the shown order is the
     * opposite of the database order.
     */
    public static boolean reverseOrder = false;
    /**
     * Set during refreshSales when at least one invoice exists for the day; it switches the count
     * label to invoice wording.
     */
    public static Boolean invoiceMode = Boolean.FALSE;
    public static Boolean hasArticles = Boolean.FALSE;
    /**
     * Raised when the duplicate-client scan finds a client with three or more sales, and cleared
     * once the user answers the prompt.
     */
    public static Boolean showMultiPrompt = Boolean.FALSE;
    /**
     * Request code that onActivityResult compares against for picked images.
     */
    public static int imageRequestCode = 1;
    /**
     * Widgets of the Transport sale dialog. They are assigned when that dialog is built and read
     * by computeTotal and by the listeners that receive this activity.
     */
    public EditText quantityField, priceField, totalPaidField;
    public TextView resultView, remainingView;
    public Button toggleListButton;
    public Spinner paymentSpinner;
    public Dialog dialog;
    public Date saleDate;
    public DateFormat dateFormat;
    public Uri imageUri;
    public Bitmap imageBitmap, scaledBitmap;
    public ImageView imageView;
    public String enterpriseType, saleMode;
    public TextView dateText;
    public AutoCompleteTextView searchField, engineField, clientField;
    public RelativeLayout floatingBar;
    public SpeedDialView speedDial;
    public FloatingActionButton addButton;
    /**
     * Tracks which of the two list views the toggle button is showing.
     */
    public boolean showingSoldList = false;
    /**
     * Loaded from "vente_anterieur_secure". When true, the stored password is needed before
     * another date can be chosen.
     */
    public Boolean securedMode = Boolean.FALSE;
    /**
     * Multiplier used by computeTotal; it falls back to 1 when the quantity field is empty.
     */
    public double quantityFactor = 1;
    public int imageSize = 1200;
    public int fontSize = 35;
    public String invoiceHtml = "";

    public ventes() {
        HashMap<String, String> map = new HashMap();
        String defaultValue = "";
        enterpriseType = defaultValue;
        showingSoldList = false;
        securedMode = Boolean.FALSE;
        quantityFactor = 1;
        imageSize = 1200;
        fontSize = 35;
        invoiceHtml = "";
    }

    @Override
    public void onBackPressed() {
        // Closes the shared helper's database before leaving. If the manager screen flagged a
        // pending notice, it is shown once and the flag is cleared; then AppExitHelper handles the
        // exit.
        dbHelper.database.close();
        if (gerant_main.dialogShown) {
            new BanqueNotifier(this);
            gerant_main.dialogShown = false;
        }
        AppExitHelper.exit(this);
    }

    /**
     * The title is the localized delete word, a space, the designation and " ?". Confirming passes
     * the values to DeleteSaleConfirmListener in the order designation, time, cost, quantity,
     * which differs from this method's parameter order; cancelling uses NoOpDialogListener.
     */
    public static void confirmSaleDeletion(final ventes sales, final String designation, final String quantity, final String cost, final String time) {
        Objects.requireNonNull(sales);
        AlertDialog.Builder builder = new AlertDialog.Builder(sales);
        StringBuilder alertMessage = new StringBuilder();
        alertMessage.append(sales.getString(R.string.supprimer));
        alertMessage.append(" ");
        alertMessage.append(designation);
        DialogTitles.appendTitle(alertMessage, " ?", builder)
                .setPositiveButton(R.string.confirm, new DeleteSaleConfirmListener(sales, designation, time, cost, quantity))
                .setNegativeButton(R.string.fermer, new NoOpDialogListener(sales)).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vente_liste, menu);
        return true;
    }

    /**
     * Rebuilds both lists for dateKey in two separate try blocks, so a failure in the first still
     * lets the second run. The first pass merges simple sales and invoices into the main list and
     * computes the count and total. The second pass lists every receipt for the secondary list.
     * Exceptions are only printed.
     */
    public static void refreshSales() {

        try {

            // Labels start with article wording and switch to invoice wording below if any invoice
            // exists for the day.
            gerant_main.tableName = "articles";
            gerant_main.itemName = "article";
            invoiceMode = Boolean.FALSE;
            ArrayList<Map> encaissements = dbHelper.getEncaissementByDate(dateKey);
            designations.clear();
            quantities.clear();
            costs.clear();
            times.clear();
            clientIds.clear();
            // Counters restart at zero on every call, so repeated refreshes do not add up.
            totalAmount = 0;
            rowCount = 0;

            /* nombre pour les ventes simple uniquement */
            for (int i = 0; i <= encaissements.size() - 1; i++) {
                Map<String, String> data = encaissements.get(i);

                // Rows whose date is "vide" are skipped here and in every other query loop of this
                // activity.
                if (!data.get("date").equals("vide")) {

                    // Receipts that belong to an invoice are left out of the main list, because
                    // the invoice appears there as a single row from the second query.
                    if (!dbHelper.factureExists(data.get("time"))) {
                        designations.add(data.get("produit"));
                        quantities.add(data.get("quantite"));
                        costs.add(data.get("cout"));
                        times.add(data.get("time"));
                        clientIds.add(data.get("client_id"));

                        // Each quantity is parsed as a double and the running count is truncated
                        // after each addition: quantities 2 then 1.5 give 2, then (long)3.5 = 3.
                        rowCount = (long) ((double) rowCount + new Double(data.get("quantite")));
                        // Each cost is truncated before it is added, so "1500.75" contributes
                        // 1500.
                        totalAmount = totalAmount + new Double(data.get("cout")).longValue();
                    }

                    // Set for any non-"vide" receipt, including receipts tied to invoices.
                    hasArticles = Boolean.TRUE;

                }

            }

            /* nombre des factures uniquement ( mode multi vente ) */

            if (hasArticles) {
                articleCountView.setVisibility(View.VISIBLE);
                // The plural label is used above one: rowCount 3 shows "3 articles", rowCount 1
                // shows "1 article".
                if (rowCount > 1) {
                    articleCountView.setText(rowCount + " " + gerant_main.tableName);
                } else {
                    articleCountView.setText(rowCount + " " + gerant_main.itemName);
                }
            }

            ArrayList<Map> factures = dbHelper.getFacturesByDate(dateKey);
            for (int i = 0; i <= factures.size() - 1; i++) {
                Map<String, String> data = factures.get(i);
                if (!data.get("date").equals("vide")) {

                    // Only invoices with a positive total are listed. An invoice with a zero or
                    // negative total is deleted here, together with the receipts that share its
                    // time.
                    if (new Double(data.get("total")).longValue() > (long) 0) {

                        String client_name;
                        // If the name lookup fails, the name falls back to empty, which selects
                        // the plain "Facture N" label.
                        try {
                            client_name = dbHelper.getClientNameById(data.get("client_id"));
                        } catch (Exception e) {
                            client_name = "";
                            e.printStackTrace();
                        }

                        if (client_name.length() > 0) {
                            designations.add("Fact " + data.get("facture") + " ( " + client_name + " )");
                        } else {
                            designations.add("Facture " + data.get("facture"));
                        }
                        // The empty quantity marks this row as an invoice for SalesAdapter and for
                        // the row tap handler.
                        quantities.add("");
                        costs.add(data.get("paye"));
                        times.add(data.get("time"));

                        rowCount = rowCount + 1;
                        // The day total adds the paid amount, not the invoice total, truncated
                        // like the costs above.
                        totalAmount = totalAmount + new Double(data.get("paye")).longValue();
                    } else {
                        dbHelper.deleteEncaissementByTime(data.get("time"));
                        dbHelper.deleteFacture(data.get("time"));
                    }

                    invoiceMode = Boolean.TRUE;

                }

            }

            // When invoices exist, the count label is rewritten with invoice wording. It uses the
            // combined count of units and invoices.
            if (invoiceMode) {
                articleCountView.setVisibility(View.VISIBLE);
                gerant_main.tableName = "factures";
                gerant_main.itemName = "facture";
                if (rowCount > 1) {
                    articleCountView.setText(rowCount + " " + gerant_main.tableName);
                } else {
                    articleCountView.setText(rowCount + " " + gerant_main.itemName);
                }
            }

            /* total formaté selon la devise choisie */
            String devise = PreferenceManager.getDefaultSharedPreferences(activity).getString("devise", "FCFA");
            String totalText;
            // Every branch groups digits by three using the default locale's separator, then puts
            // a currency sign or code before or after. With totalAmount 1500000 and "DOLLAR", the
            // text is "$ 1,500,000" in a locale that groups with commas. An unknown currency name
            // is appended as it is.
            if (devise.equals("FCFA")) {
                totalText = new DecimalFormat("#,###,###").format(totalAmount) + " " + devise;
            } else if (devise.equals("FRANC GUINEEN")) {
                totalText = new DecimalFormat("#,###,###").format(totalAmount) + " GNF";
            } else if (devise.equals("NAIRA")) {
                totalText = "\u20a6 " + new DecimalFormat("#,###,###").format(totalAmount);
            } else if (devise.equals("CEDIS")) {
                totalText = "GH\u20b5 " + new DecimalFormat("#,###,###").format(totalAmount);
            } else if (devise.equals("SHILLING KENYA")) {
                totalText = "KSh " + new DecimalFormat("#,###,###").format(totalAmount);
            } else if (devise.equals("FRANC RWANDAIS")) {
                totalText = new DecimalFormat("#,###,###").format(totalAmount) + " RWF";
            } else if (devise.equals("DOLLAR")) {
                totalText = "$ " + new DecimalFormat("#,###,###").format(totalAmount);
            } else {
                totalText = new DecimalFormat("#,###,###").format(totalAmount) + " " + devise;
            }
            totalView.setText("" + totalText);

            // The adapter holds references to these same static lists rather than separate ones.
            SalesAdapter adapter = new SalesAdapter(quantities, times, designations, costs);
            salesListView.setAdapter(adapter);

            // The duplicate-client scan only runs while the multi-sale proposal has never been
            // answered, that is, while the stored value is still "init".
            if (appPrefs.getString("prposition_multi_vente", "init").equals("init")) {

                for (int i = 0; i < clientIds.size(); i++) {

                    // Ids of length 0 or 1 are skipped. For each remaining id, the inner loop
                    // counts equal ids, itself included, so a count above 2 means three sales for
                    // one client. For ids ["12","12","12"], the count reaches 3 at j = 2 and
                    // raises the prompt.
                    if (clientIds.get(i).length() > 1) {
                        int countDuplicate = 0;
                        for (int j = 0; j < clientIds.size(); j++) {

                            if (!showMultiPrompt) {
                                if (clientIds.get(i).equals(clientIds.get(j))) {
                                    countDuplicate++;
                                    if (countDuplicate > 2) {
                                        showMultiPrompt = Boolean.TRUE;
                                    }
                                }
                            }

                        }
                    }

                }

            }

            // Accepting stores "multiple" as the sale mode and records the answer; refusing
            // records "single". Either answer replaces "init", so the scan does not run again.
            if (showMultiPrompt) {

                new AlertDialog.Builder(activity)
                        .setMessage(R.string.activer_facture)
                        .setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceStore.putString(defaultPrefs, "mode_vente", "multiple");
                                appPrefs.edit().putString("prposition_multi_vente", "multiple").apply();
                                dialog.dismiss();
                                showMultiPrompt = Boolean.FALSE;
                            }
                        })
                        .setNegativeButton(R.string.non, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appPrefs.edit().putString("prposition_multi_vente", "single").apply();
                                dialog.dismiss();
                                showMultiPrompt = Boolean.FALSE;
                            }
                        }).show();

            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {

            // Second pass: every non-"vide" receipt of the day fills the secondary list, including
            // receipts that belong to invoices.
            ArrayList<Map> encaissements = dbHelper.getEncaissementByDate(dateKey);
            invoiceDesignations.clear();
            invoiceQuantities.clear();
            invoiceCosts.clear();
            invoiceTimes.clear();

            for (int i = 0; i <= encaissements.size() - 1; i++) {
                Map<String, String> data = encaissements.get(i);

                if (!data.get("date").equals("vide")) {
                    invoiceDesignations.add(data.get("produit"));
                    invoiceQuantities.add(data.get("quantite"));
                    invoiceCosts.add(data.get("cout"));
                    invoiceTimes.add(data.get("time"));
                }

            }

            SalesAdapter adapter = new SalesAdapter(invoiceQuantities, invoiceTimes, invoiceDesignations, invoiceCosts);
            invoiceListView.setAdapter(adapter);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Binds the views and preferences that the static refreshSales depends on, then calls it. The
     * order matters: refreshSales reads dateKey, dbHelper, the two list views, the count and total
     * views, and activity, and all of these are set before that call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventes);

        gerant_main.incrementMonitoringCounter("vente");

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefs.getString("devise", "FCFA");
        saleMode = defaultPrefs.getString("mode_vente", "none");
        appPrefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
        activity = this;
        getString(R.string.language);
        // The screen always opens on the current day.
        ventes.selectedDate = new Date();
        dateText = (TextView) findViewById(R.id.date_active);
        dateText.setText(DateFormatter.format2("EEEE , dd-MM-yyyy", ventes.selectedDate));
        securedMode = defaultPrefs.getBoolean("vente_anterieur_secure", false);
        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without secure mode, the calendar opens directly. Otherwise the entered password
                // must equal the "passe" preference first: an empty field does nothing, and a
                // wrong entry shows a toast and closes the dialog.
                if (!securedMode.booleanValue()) {
                    chooseDate();
                } else {
                    final Dialog entrerPass = new Dialog(ventes.this);
                    entrerPass.setContentView(R.layout.securite_enter_pass);
                    LinearLayout secured = (LinearLayout) entrerPass.findViewById(R.id.btn_unlock);
                    final EditText passf = (EditText) entrerPass.findViewById(R.id.pass);
                    Button confirmer = (Button) entrerPass.findViewById(R.id.confirmer);
                    Button annuler = (Button) entrerPass.findViewById(R.id.annuler);
                    secured.setVisibility(View.VISIBLE);
                    annuler.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            entrerPass.dismiss();
                        }
                    });
                    confirmer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            if (!FieldValidator.isEmpty(passf)) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                String passWord = prefs.getString("passe", "");
                                String currentPass = passf.getText().toString();

                                if (currentPass.equals(passWord)) {

                                    entrerPass.dismiss();
                                    chooseDate();
                                } else {
                                    Toast.makeText(ventes.this, "incorrect", Toast.LENGTH_SHORT).show();
                                }
                                entrerPass.dismiss();
                            }
                        }
                    });

                    entrerPass.show();
                }
            }
        });
        (dbHelper = ComptableDbHelper.getInstance(this.getApplicationContext())).openReadableDatabase();
        final SharedPreferences tuto_pref = this.getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
        String tuto = tuto_pref.getString("tuto_vente", "");

        // One-time hint about deleting a sale: it is shown when "tuto_vente_sup" is "start", and
        // the flag is then set to "end".
        if (tuto_pref.getString("tuto_vente_sup", "").equals("start")) {
            new TutorialDialog(this, "Cliquez sur la vente souhait\u00e9 \npuis cliquez sur le bouton supprimer");
            tuto_pref.edit().putString("tuto_vente_sup", "end").apply();
        }

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat df_ = new SimpleDateFormat("MM");
        SimpleDateFormat df__ = new SimpleDateFormat("yyyy");
        // dateKey uses the same dd-MM-yyyy form that chooseDate produces later.
        dateKey = df.format(selectedDate);
        df_.format(selectedDate);
        df__.format(selectedDate);

        totalView = (TextView) findViewById(R.id.total);
        articleCountView = (TextView) findViewById(R.id.nbre_article);
        salesListView = (ListView) findViewById(R.id.liste_produits);
        invoiceListView = (ListView) findViewById(R.id.liste_produits2);

        toggleListButton = (Button) findViewById(R.id.list_prod_vendu);
        // The list toggle is only offered in multiple-sale mode, where invoices and their
        // individual receipts appear in separate lists.
        if (saleMode.equals("multiple")) {
            toggleListButton.setVisibility(View.VISIBLE);
        }
        toggleListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps which list view is visible; the button text names the list that the next
                // tap will show.
                if (showingSoldList) {
                    salesListView.setVisibility(View.VISIBLE);
                    invoiceListView.setVisibility(View.GONE);
                    showingSoldList = false;
                    toggleListButton.setText("Liste des produits vendus");
                } else {
                    salesListView.setVisibility(View.GONE);
                    invoiceListView.setVisibility(View.VISIBLE);
                    showingSoldList = true;
                    toggleListButton.setText("Liste des factures");
                }
            }
        });

        speedDial = (SpeedDialView) findViewById(R.id.speedDial);
        floatingBar = (RelativeLayout) findViewById(R.id.fba);
        addButton = (FloatingActionButton) this.findViewById(R.id.nouveau_vente);
        enterpriseType = defaultPrefs.getString("type_entreprise", "");
        String title = getString(R.string.vente_day);

        // Enterprise type sets the title and how the speed dial is used. Mixed commerce and
        // service shows both entry actions in the speed dial and hides the floating bar. Pure
        // service and transport hide the speed dial and use the revenues title. Any other type
        // hides the speed dial and keeps the daily-sales title.
        if (enterpriseType.equals("Commerce et Prestation de service")) { // speedDial
            title = getString(R.string.recettes);
            floatingBar.setVisibility(View.INVISIBLE);
            speedDial.clearActionItems();

            speedDial.inflate(R.menu.recette);

            speedDial.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {

                @Override
                public boolean onActionSelected(SpeedDialActionItem actionItem) {

                    // The service action opens the service-sale dialog. The sales action goes
                    // through openNewSale, so the product and sale-mode checks still apply.
                    switch (actionItem.getId()) {

                        case R.id.service:
                            new ServiceSaleDialog()
                                    .show(getSupportFragmentManager(), getString(R.string.ventes));
                            break;

                        case R.id.ventes:
                            openNewSale();
                            break;
                    }
                    return false;
                }

            });

        } else if (enterpriseType.equals("Prestation de service") || enterpriseType.equals("Transport")) {
            speedDial.setVisibility(View.INVISIBLE);
            title = getString(R.string.recettes);
        } else {
            speedDial.setVisibility(View.INVISIBLE);
        }

        // Tutorial target on the add button, shown when "tuto_vente" is "start"; tapping it stores
        // "end" so it is not shown again. The values 10 and 60 are passed as the description text
        // size and the target radius.
        if (tuto.equals("start")) {

            int radius = 10;
            int alpha = 60;
            TapTarget tutorialBuilder = TapTarget.forView(addButton, "Veuillez cliquer sur le bouton", "");
            tutorialBuilder.outerCircleColor(R.color.grey_200);
            tutorialBuilder.outerCircleAlpha(0.96f);
            tutorialBuilder.targetCircleColor(R.color.white);
            tutorialBuilder.titleTextSize(18);
            tutorialBuilder.titleTextColor(R.color.white);
            tutorialBuilder.descriptionTextSize(radius);
            tutorialBuilder.descriptionTextColor(R.color.redsky);
            tutorialBuilder.titleTextColor(R.color.colorPrimary);
            tutorialBuilder.descriptionTextColor(R.color.colorPrimary);
            tutorialBuilder.textTypeface(Typeface.SANS_SERIF);
            tutorialBuilder.dimColor(R.color.black);
            tutorialBuilder.drawShadow(true);
            tutorialBuilder.cancelable(false);
            tutorialBuilder.tintTarget(true);
            tutorialBuilder.transparentTarget(true);
            tutorialBuilder.targetRadius(alpha);
            TapTargetView.Listener tutorialListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView userInformation) {
                    userInformation.dismiss(true);
                    PreferenceStore.putString(tuto_pref, "tuto_vente", "end");
                }
            };

            TapTargetView.showFor(this, tutorialBuilder, tutorialListener);

        }

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Routes the add button by enterprise type. The service and Transport branches
                // return early, so only the Restauration and default branches reach the speed dial
                // hiding at the end.
                if (enterpriseType.equals("Prestation de service")) {
                    new ServiceSaleDialog()
                            .show(getSupportFragmentManager(), getString(R.string.ventes));
                    return;
                } else if (enterpriseType.equals("Restauration")) {

                    ArrayList<String> menuNames = dbHelper.getMenuNames();
                    // A restaurant with no menu entries gets a prompt that leads to menu setup
                    // instead of a sale. This branch tests saleMode as read in onCreate, while
                    // openNewSale reads the preference again at call time.
                    if (menuNames.size() == 0) {

                        final View menuInputForm = getLayoutInflater().inflate(R.layout.insert_in_menu, null);
                        new AlertDialog.Builder(ventes.this).setView(menuInputForm)
                                .setPositiveButton(R.string.ajouter_modif_menu, new ReturnToMenuListener(ventes.this)).show();
                    } else {

                        if (saleMode.equals("multiple")) {

                            startActivity(new Intent(getApplicationContext(), facture.class));

                        } else {
                            RevenueDialog revenueFrag = new RevenueDialog();
                            revenueFrag.show(getSupportFragmentManager(), getString(R.string.ventes));
                        }

                    }
                } else if (enterpriseType.equals("Transport")) {

                    // Transport: builds the revenue dialog, assigns the public widget fields,
                    // fills the autocomplete sources, then attaches watchers and listeners that
                    // receive this activity.
                    dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.revenus_transport);
                    resultView = (TextView) dialog.findViewById(R.id.result);
                    priceField = (EditText) dialog.findViewById(R.id.prix);
                    quantityField = (EditText) dialog.findViewById(R.id.quantite);
                    totalPaidField = (EditText) dialog.findViewById(R.id.total_paye);
                    remainingView = (TextView) dialog.findViewById(R.id.reste_pay);
                    searchField = (AutoCompleteTextView) dialog.findViewById(R.id.recherche);
                    clientField = (AutoCompleteTextView) dialog.findViewById(R.id.client_nom);
                    engineField = (AutoCompleteTextView) dialog.findViewById(R.id.engin);
                    paymentSpinner = (Spinner) dialog.findViewById(R.id.paiement);

                    /* service adapter list */
                    ArrayList<String> serviceNames = dbHelper.getServiceNames();

                    try {

                        ArrayAdapter<String> ad = new ArrayAdapter(ventes.this, android.R.layout.simple_spinner_item, serviceNames);
                        ad.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        searchField.setAdapter(ad);

                        ArrayList<String> clientNames = dbHelper.getClientNames();
                        ArrayAdapter<String> adClient = new ArrayAdapter(ventes.this, android.R.layout.simple_spinner_item, clientNames);
                        adClient.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        clientField.setAdapter(adClient);

                        // transport's static designations, registrations and images lists are
                        // refilled in step with the engine labels, each label formed as
                        // "designation : immatriculation". An error while filling them leaves the
                        // engine field without an adapter, but the rest of the dialog is still set
                        // up.
                        ArrayList<Map> enginsData = dbHelper.getEnginsList();
                        transport.designations.clear();
                        transport.registrations.clear();
                        transport.images.clear();
                        ArrayList<String> enginNames = new ArrayList<>();
                        try {
                            for (int i = 0; i <= enginsData.size() - 1; i++) {

                                transport.designations.add("" + enginsData.get(i).get("designation"));
                                transport.registrations.add("" + enginsData.get(i).get("immatriculation"));
                                transport.images.add("" + enginsData.get(i).get("image"));
                                enginNames.add(enginsData.get(i).get("designation") + " : " + enginsData.get(i).get("immatriculation"));

                            }

                            ArrayAdapter<String> adEngin = new ArrayAdapter(ventes.this, android.R.layout.simple_spinner_item, enginNames);
                            adEngin.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                            engineField.setAdapter(adEngin);
                        } catch (Exception ignored) {

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The watchers are attached after the widget fields are assigned, because they
                    // receive this activity rather than the widgets themselves.
                    priceField.addTextChangedListener(new PriceTextWatcher(ventes.this));
                    searchField.addTextChangedListener(new SearchTextWatcher(ventes.this));
                    quantityField.addTextChangedListener(new QuantityTextWatcher(ventes.this));
                    totalPaidField.addTextChangedListener(new AmountTextWatcher(ventes.this));

                    Button addButton = (Button) dialog.findViewById(R.id.ajouter);
                    Button cancelButton = (Button) dialog.findViewById(R.id.annuler);
                    Button proposeCreditButton = (Button) dialog.findViewById(R.id.continuer);

                    paymentSpinner.setOnItemSelectedListener(new PaymentSpinnerListener(ventes.this));
                    cancelButton.setOnClickListener(new DismissClickListener(ventes.this));
                    proposeCreditButton.setOnClickListener(new CreditModeClickListener(ventes.this));
                    addButton.setOnClickListener(new SaveSaleClickListener(ventes.this));

                    dialog.show();
                    return;

                } else {
                    openNewSale();
                }

                // Reached only by the Restauration and default branches.
                speedDial.setVisibility(View.INVISIBLE);
            }
        });

        // First fill of both lists, placed after the views, dateKey and dbHelper are set.
        refreshSales();

        salesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In "superviseur" mode, rows cannot be opened.
                if (tuto_pref.getString("mode", "").equals("superviseur")) {
                    Toast.makeText(ventes.this.getBaseContext(), "Indisponible en mode Superviseur.", Toast.LENGTH_LONG).show();
                } else {

                    // The row's values are read back from the shown views, so the cost is the
                    // truncated whole number on screen, not the stored string.
                    TextView productName = (TextView) view.findViewById(R.id.produit);
                    TextView quantity = (TextView) view.findViewById(R.id.nombre);
                    TextView price = (TextView) view.findViewById(R.id.cout);
                    TextView time = (TextView) view.findViewById(R.id.time);

                    String productString = productName.getText().toString();
                    String quantityString = quantity.getText().toString();
                    String costString = price.getText().toString();
                    String timeString = time.getText().toString();

                    // An empty quantity marks an invoice row: the invoice screen opens with the
                    // row's time passed as both the "time" and "delete" extras.
                    if (quantityString.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), facture.class);
                        intent.putExtra("time", timeString);
                        intent.putExtra("delete", timeString);
                        startActivity(intent);

                    } else {
                        Dialog saleDialog = new Dialog(ventes.this);
                        saleDialog.setContentView(R.layout.dialog_delete_facture);
                        Button deleteButton = (Button) saleDialog.findViewById(R.id.annuler);
                        Button printButton = (Button) saleDialog.findViewById(R.id.ajouter);
                        TextView details = (TextView) saleDialog.findViewById(R.id.details);
                        printButton.setText("Imprimer la facture");
                        deleteButton.setText("supprimer la vente ");

                        // The time text holds epoch milliseconds and is shown as HH:mm in the
                        // dialog.
                        long saleTime = Long.parseLong(timeString);
                        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
                        Date saleDay = new Date(saleTime);
                        String hour;
                        try {
                            hour = hourFormat.format(saleDay);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hour = null;
                        }

                        String clientName = "";
                        // The client name comes from the last non-"vide" receipt with this time,
                        // and stays empty when none match.
                        ArrayList<Map> rows = dbHelper.getEncaissementByTime(Long.parseLong(timeString));
                        for (int i = 0; i <= rows.size() - 1; i++) {
                            Map row = rows.get(i);
                            if (!((String) row.get("date")).equals("vide")) {
                                clientName = dbHelper.getClientNameById((String) row.get("client_id"));
                            }
                        }
                        details.setText(clientName + "\n" + hour);
                        details.setVisibility(View.VISIBLE);

                        // Print and delete both receive the row's values and the dialog, so either
                        // can close it.
                        printButton.setOnClickListener(new InvoiceRefDialogListener(ventes.this, productString, quantityString, costString, timeString, saleDialog));
                        deleteButton.setOnClickListener(new SecureActionClickListener(ventes.this, saleDialog, productString, quantityString, costString, timeString));
                        saleDialog.show();
                    }

                }

            }});
        // The title was chosen above according to the enterprise type.
        this.getSupportActionBar().setTitle(title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            imageUri = intent.getData();

            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, 200, 200, false);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                String imageString = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

                defaultPrefs.edit().putString("imageuri", imageString).apply();

                imageView.setImageBitmap(imageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter over four parallel lists. getCount follows quantities, so the other three must be at
     * least as long. getItem returns the quantity, and every item id is 0.
     */
    public static class SalesAdapter extends BaseAdapter {
        public final ArrayList<String> quantities;
        public final ArrayList<String> designations;
        public final ArrayList<String> costs;
        public final ArrayList<String> times;

        @Override
        public Object getItem(int i) {
            return (String) quantities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getCount() {
            return quantities.size();
        }

        public SalesAdapter(ArrayList<String> quantities, ArrayList<String> times, ArrayList<String> designations, ArrayList<String> costs) {
            // Reversal happens in place on the lists passed in, so the static lists themselves
            // change order. refreshSales rebuilds them from the database before each new adapter,
            // so each refresh applies exactly one reversal.
            if (ventes.reverseOrder) {
                Collections.reverse(quantities);
                Collections.reverse(designations);
                Collections.reverse(costs);
                Collections.reverse(times);
            }
            this.quantities = quantities;
            this.designations = designations;
            this.costs = costs;
            this.times = times;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Recycled rows are reused, so every text and the quantity visibility are set on
                // each call to avoid stale values.
                view = ViewInflater.inflate(viewGroup, R.layout.adapter_item_triple_vente, viewGroup, false);
            }
            String quantity = quantities.get(i);
            String designation = designations.get(i);
            String cost = costs.get(i);
            String time = times.get(i);
            ((TextView) view.findViewById(R.id.nombre)).setText(quantity);
            ((TextView) view.findViewById(R.id.produit)).setText(designation);
            StringBuilder sb = new StringBuilder();
            sb.append("");
            // The cost is parsed as a double and truncated: "250.9" is shown as 250.
            sb.append(new Double(cost).longValue());
            ((TextView) view.findViewById(R.id.cout)).setText(sb.toString());
            ((TextView) view.findViewById(R.id.time)).setText(time);

            // Invoice rows hide the quantity view; sale rows show it again in case the view was
            // recycled from an invoice row.
            if (quantity.equals("")) {
                ((TextView) view.findViewById(R.id.nombre)).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.nombre)).setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the database and finishes this screen, after showing the pending notice if
        // one was flagged.
        if (item.getItemId() == android.R.id.home) {
            dbHelper.database.close();
            if (gerant_main.dialogShown) {
                new BanqueNotifier(this);
                gerant_main.dialogShown = false;
            }
            finish();
        }

        // Invert flips reverseOrder and rebuilds the lists, so the adapter applies or skips the
        // in-place reversal on fresh data.
        if (item.getItemId() == R.id.invert) {

            if (reverseOrder) {
                reverseOrder = false;
                refreshSales();
                Toast.makeText(this, "Ordre croissant", Toast.LENGTH_LONG).show();
            } else {
                reverseOrder = true;
                refreshSales();
                Toast.makeText(this, "Ordre d\u00e9croisaant", Toast.LENGTH_LONG).show();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has the single View parameter signature that Android requires for an onClick attribute in a
     * layout, and forwards to openNewSale.
     */
    public void ventes(View view) {
        openNewSale();
    }

    /**
     * With no products, a dialog offers to add one. Otherwise the sale mode is read again from the
     * default preferences at call time: "multiple" opens the invoice screen, and any other value
     * opens SaleDialogFragment.
     */
    public void openNewSale() {

        ArrayList<String> ventesData = dbHelper.getProductNames();
        if (ventesData.size() == 0) {

            final View view = getLayoutInflater().inflate(R.layout.insert_in_stock, null);
            new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ajouter_un_produit, new ProductChoiceDialogListener(this)).show();

        } else {

            appPrefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
            SharedPreferences appPrefs_multi_vente = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String vente_mode = appPrefs_multi_vente.getString("mode_vente", "none");

            if (vente_mode.equals("multiple")) {
                startActivity(new Intent(getApplicationContext(), facture.class));
            } else {
                SaleDialogFragment saleFrag = new SaleDialogFragment();
                saleFrag.show(getSupportFragmentManager(), getString(R.string.ventes));
            }

        }

    }

    /**
     * Asks for write access to external storage when it is not yet granted, using request code 1,
     * which onRequestPermissionsResult handles.
     */
    public void requestStoragePermission() {
        try {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Multiplies the quantity (1 when empty) by the price and shows the truncated product:
     * quantity 3 and price 250.5 give 751.5, shown as "751". With no price, the result stays
     * unchanged. An unparsable price shows a toast; an unparsable quantity throws, and the outer
     * catch only prints it.
     */
    public void computeTotal() {
        try {
            quantityFactor = 1;

            if (!TextUtils.isEmpty(quantityField.getText().toString())) {
                quantityFactor = Double.parseDouble(quantityField.getText().toString());
            }

            if (!TextUtils.isEmpty(priceField.getText().toString())) {
                try {
                    double res = quantityFactor * Double.parseDouble(priceField.getText().toString());
                    resultView.setText("" + new Double(res).longValue());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Valeur Incorrect", Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens a calendar dialog; picking a day moves the screen to that day and reloads both lists.
     */
    public void chooseDate() {

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_date_choose);

        CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendarView);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int day) {

                String month_ = "";
                // CalendarView gives a zero-based month, so month + 1 is used, and day or month
                // below 10 are zero-padded to build dd-MM-yyyy. Day 5 with month index 2 gives
                // "05-03-" followed by the year; month index 9 or more needs no padding.
                if (day < 10 && month < 9) {
                    month_ = "0" + day + "-0" + (month + 1) + "-" + year;
                } else if (day < 10) {
                    month_ = "0" + day + "-" + (month + 1) + "-" + year;
                } else if (month < 9) {
                    month_ = day + "-0" + (month + 1) + "-" + year;
                } else {
                    month_ = day + "-" + (month + 1) + "-" + year;
                }
                Date del = null;
                try {
                    del = new SimpleDateFormat("dd-MM-yyyy").parse(month_);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The parsed date becomes selectedDate and then dateKey, and the label is updated
                // before refreshSales reloads; the dialog closes afterwards.
                ventes.selectedDate = del;
                SimpleDateFormat df_ = null;
                try {
                    df_ = new SimpleDateFormat("EEEE ,  dd-MM-yyyy");
                    String datej = df_.format(del);
                    dateText.setText("" + datej);
                    df_ = new SimpleDateFormat("dd-MM-yyyy");
                    dateKey = df_.format(del);
                    refreshSales();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; a refusal or an empty result array shows a toast.
        switch (requestCode) {

            case 1:
                try {
                    if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        Toast.makeText(this, "Permission refus\u00e9e .", Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Erreur 002", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

}
