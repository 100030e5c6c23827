/*
 * Builds and settles one sales invoice, keyed by a millisecond timestamp in saleTime that tags the
 * invoice row, each sale line and any credit record. For a new invoice, onCreate writes the
 * invoice row. Each product or menu line chosen in the entry dialog goes through computeTotal and
 * addItemToSale, which lower stock and write a line, and refreshList then rebuilds the list and
 * running total from the database. showPaymentDialog books the total or a credit into the cash
 * balance and profit figures, while deleteSale and confirmClose give back stock and money for a
 * whole invoice. A stored invoice reopens read-only until edit_facture unlocks it.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import app.database.ComptableDbHelper;
import app.database.ContentValuesBuilder;
import app.credit.dialog.ServiceSaleDialog;
import app.dialog.DialogTitles;
import app.invoice.pdf.AmountTextWatcher;
import app.invoice.pdf.CancelDialogListener;
import app.invoice.pdf.DialogDismissListener;
import app.invoice.pdf.EmptyDialogListener;
import invoice.HeaderClickListener;
import app.invoice.pdf.InvoicePdfExporter;
import invoice.LogoChangeListener;
import invoice.LogoClickListener;
import invoice.ProductAddListener;
import app.invoice.pdf.ProductChooserListener;
import invoice.ProductPriceWatcher;
import invoice.ProductQuantityWatcher;
import invoice.ProductSearchWatcher;
import app.invoice.pdf.ProductSelectionListener;
import invoice.ProductSpinnerListener;
import invoice.ProformaHeaderClickListener;
import invoice.ProformaLogoChangeListener;
import invoice.ProformaLogoClickListener;
import app.invoice.pdf.ProformaPdfClickListener;
import invoice.RestaurantPriceWatcher;
import invoice.RestaurantQuantityWatcher;
import app.invoice.pdf.SaleConfirmListener;
import app.invoice.pdf.StockRestoreListener;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import tutorial.TutorialDialog;
import androidx.appcompat.app.AppCompatActivity;
import stats.DailyTotals;
import expiry.ExpiryNotifier;
import validation.FieldValidator;
import parsing.NumberParser;
import filter.RangeInputFilter;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import preferences.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public, and the static deleteSale and validateAndSave reach them through a facture
 * parameter. The listener objects built below also receive this activity itself as their argument.
 */
public class facture extends AppCompatActivity {

    public static final int ZERO_VALUE = 0 ;
    public ComptableDbHelper db ;
    public FloatingActionButton newSaleButton;
    public TextView clientView, totalView,dateView,totalPaidView,articleCountView ;
    public ListView salesList ;
    public SpeedDialView speedDial;
    public Dialog dialog ;
    public Button cancelButton,addButton, backButton;
    public RelativeLayout fbaLayout,fbaMobileLayout ;
    public EditText quantityInput;
    public TextInputEditText priceInput;
    public Spinner spinner ;
    public Date dateValue ;
    public Menu optionsMenu ;
    public TextView resultView;
    public ArrayAdapter<String>  productAdapter,clientAdapter ;
    /**
     * deleteMode starts as "yep" and is replaced by the "delete" intent extra; onCreateOptionsMenu
     * only tests it against "vide". paymentMode holds the label last picked in the payment
     * spinner, or the default set in the constructor.
     */
    public String selectedName,deleteMode = "yep",paymentMode;
    /**
     * factureId stays empty until it is read back from the invoice row. saleDate is the dd-MM-yyyy
     * form of ventes.selectedDate and is the date written into the invoice, the sale lines and the
     * credit record.
     */
    public String factureId = "",businessType="",clientName,clientPhone,saleDate ;
    public Handler handler ;
    public Runnable refreshTask ;
    /**
     * viewingExisting is true when the screen opens with a positive "time" extra, and edit_facture
     * sets it back to false. secureEdit comes from the "vente_anterieur_secure" preference and
     * decides between a password check and a fixed code before edits and deletes. hasItems becomes
     * true once refreshList sees a live line, and it makes the article count visible.
     */
    public Boolean viewingExisting=false,secureEdit=false,hasItems=false;
    public boolean editing=false;
    /**
     * Gate for the line-delete dialog. A list click clears it and the repeating handler task sets
     * it again.
     */
    public Boolean deleteArmed = true ;
    public AutoCompleteTextView clientInput,searchInput ;
    /**
     * selectedIndex and stockRowId use -1 to mean none. addItemToSale only tries its by-id stock
     * update when stockRowId is 0 or more.
     */
    public int  policeSize,selectedIndex,stockRowId,maxWidth=1200;
    /**
     * totalQuantity is the sum of line quantities as a double, so fractional amounts such as 0.5
     * are kept. purchasePrice is the cost of the line being entered, set by computeTotal, and it
     * is 0 for services and menu items.
     */
    public double totalQuantity,purchasePrice;
    /**
     * totalAmount is the sum of line selling prices, each cut to a whole number by longValue.
     * saleTime is the shared key described at the top.
     */
    public long totalAmount,saleTime;
    public int armDelayMs = 3000;
    /**
     * productChoices, productIds, productPrices, productStocks and productImages are appended
     * together in the product dialog, so one index refers to the same product in each of them.
     */
    public ArrayList<String> clientNames,productChoices,productIds,productPrices,productStocks,menuPrices;
    public ArrayList<byte[]> productImages;
    public TextInputLayout productLayout,secondaryProductLayout;
    public ImageView productImage,logoView;
    public SharedPreferences invoicePrefs ;
    public Uri imageUri ;
    public Bitmap logoBitmap,scaledLogo ;
    public EditText amountPaidInput,clientPhoneInput ;
    public TextView remainingCreditView ;
    /**
     * Parallel lists rebuilt by refreshList, one entry per live sale line, in the order the
     * database returns them. They feed ventes.SalesAdapter.
     */
    public ArrayList<String> quantities,productNames,costs,times;
    public DateFormat dateFormat ;


    /**
     * Sets the starting state before onCreate runs. Most of these values repeat the field
     * initialisers, so the state is the same however the fields were declared.
     */
    public facture(){

        Map<String, String> kv = new HashMap<String, String>();

        quantities = new ArrayList<>();
        productNames= new ArrayList<>();
        costs = new ArrayList<>();
        times = new ArrayList<>();
        viewingExisting=false;
        factureId = "";
        businessType="";
        secureEdit=false;
        deleteArmed = true ;

        // A Handler made without a Looper binds to the thread that builds it, which is the main
        // thread for an activity, so the re-arm task runs on the UI thread.
        handler = new Handler();

        hasItems=false;

        productChoices = new ArrayList<>();
        productIds = new ArrayList<>();
        productPrices = new ArrayList<>();
        productStocks = new ArrayList<>();
        productImages = new ArrayList<>();
        clientNames = new ArrayList<>();

        // Default payment label, used until the payment spinner reports a choice or a stored
        // invoice provides a longer one.
        paymentMode = "ESPÈCE";
        editing=false;
        maxWidth=1200;
        // 35 matches the default the print dialogs read from "facture_police", so both start with
        // the same font size.
        policeSize=35;


        clientName ="" ;
        clientPhone = "";
        selectedIndex = -1 ;
        stockRowId = -1 ;
        purchasePrice =0;
        menuPrices = new ArrayList<>();

    }



    /**
     * Cancels a whole stored invoice. For each live line it puts the sold quantity back into stock
     * and, for a cash sale, takes the line's profit off the running profit. It then takes the paid
     * money off the cash balance, deletes the line, invoice and credit rows that share the time
     * key, refreshes both screens and closes this one. time is the invoice key as text, and cout
     * is the amount removed from cash when there is no credit.
     */
    public static void deleteSale(facture sale, String time, String cout) {

        // The date comes from the sales screen's selected date, not from the stored invoice row.
        Date dateValue = ventes.selectedDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        sale.saleDate = dateFormat.format(dateValue);
        sale.db.openWritableDatabase();
        // The credit record's "date" value is used as the marker: "vide" means no credit was
        // recorded for this time key, and the code then treats the invoice as a cash sale.
        String clientId = (String) ((HashMap) sale.db.getCreanceByTime(time)).get("date");
        ArrayList<Map> saleItems = sale.db.getEncaissementByTime(Long.parseLong(time));
        for (int i = 0; i <= saleItems.size()-1; i++) {
            Map<String, String> saleItem = saleItems.get(i);
            // Rows whose "date" is "vide" are placeholders and are skipped in every loop over
            // lines.
            if (!saleItem.get("date").equals("vide")) {
                Map<String, String> product = sale.db.getProductByName(saleItem.get("produit"));
                // Stock is restored by adding the line quantity back, for example 4 in stock plus
                // 3 sold gives 7. If a product can't be found or parsed, the error is printed and
                // the loop goes on to the other lines.
                try {
                    double quantityInt = Double.parseDouble(product.get("quantite_stock"));
                    double saleQty = Double.parseDouble(saleItem.get("quantite"));
                    double newStock = quantityInt + saleQty;
                    sale.db.updateProductStock(saleItem.get("produit"), newStock);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // totalAmount only grows here, and the refreshList call near the end sets it back
                // to 0 before the screen closes.
                sale.totalAmount += new Double(saleItem.get("cout")).longValue();
                boolean licence = sale.db.factureExists(saleItem.get("time"));
                // For cash sales the line profit is reversed. For example, a line sold at 5000
                // that cost 3500 takes 1500 off the stored profit.
                if (clientId.equals("vide")) {
                    double costInt = Double.parseDouble(saleItem.get("coutachat"));
                    double sellInt = Double.parseDouble(saleItem.get("cout"));
                    double profit = sellInt - costInt;
                    double monthProfit = sale.db.getBenefice();
                    double totalProfit = monthProfit - profit;
                    sale.db.updateBenefice(totalProfit);
                }
            }
        }
        // Cash sale: the whole cout argument is taken off the cash balance after being cut to a
        // whole number. For example, a balance of 50000 with cout "12000" becomes 38000.
        if (clientId.equals("vide")) {
            double caisse = sale.db.getCaisseBalance();
            double totalPaid = new Double(cout).longValue();
            double caisseFin = caisse - totalPaid;
            sale.db.updateCaisse(caisseFin);
        } else {
            // Credit sale: only the amount recorded as paid ("paye") on the invoice row is removed
            // from cash, so a 10000 invoice with 4000 paid lowers cash by 4000. Profit was not
            // touched above in this case.
            ArrayList<Map> factures = sale.db.getFactureByTime(time);
            Map<String, String> facture = factures.get(0);
            if (!facture.get("date").equals("vide")) {
                double caisse = sale.db.getCaisseBalance();
                double totalPaid = new Double(facture.get("paye")).longValue();
                double caisseFin = caisse - totalPaid;
                sale.db.updateCaisse(caisseFin);
            }
        }
        // The lines were already read into saleItems, so deleting them now doesn't affect the
        // loop. All three tables are cleared with the same time key.
        sale.db.deleteEncaissementByTime(time);
        sale.db.deleteFacture(time);
        sale.db.deleteCreance(time);
        sale.refreshList();
        ventes.refreshSales();
        sale.finish();

    }

    /**
     * Checks that a line total has been calculated, then checks the day's revenue cap before
     * adding the line. DailyTotals supplies the day's total so far, and any parse failure ends in
     * the generic fill-the-fields toast.
     */
    public static void validateAndSave(facture sale) {
        try {
            DailyTotals daily = new DailyTotals(sale);
            long beneficeJ = daily.total;
            if (TextUtils.isEmpty(sale.quantityInput.getText().toString()) || TextUtils.isEmpty(sale.resultView.getText().toString())) {
                Toast.makeText(sale, sale.getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
            } else {
                // Adds the pending line to the day total. For example, 45000 already sold plus a
                // 6000 line gives 51000.
                long dayTotal = beneficeJ + new Double(sale.resultView.getText().toString()).longValue();
                String licence = gerant_main.mode;
                // Above 50000 the line is not added and ExpiryNotifier is shown instead, so 51000
                // is refused and exactly 50000 still goes through.
                if (dayTotal > 50000) {
                    Toast.makeText(sale, R.string.seuilrecette, Toast.LENGTH_LONG).show();
                    ExpiryNotifier n = new ExpiryNotifier(sale);
                    n.show(true);
                } else {
                    sale.addItemToSale();
                }
            }
        } catch (Exception e) {
            Toast.makeText(sale, "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the displayed lines and totals from the database for this invoice's time key. It
     * clears the lists and both totals first, so repeated calls don't double-count, and then shows
     * the total in the currency chosen in preferences.
     */
    public void refreshList() {
        try {
            ArrayList<Map> saleItems = this.db.getEncaissementByTime(this.saleTime);

            this.quantities.clear();
            this.productNames.clear();
            this.costs .clear();
            this.times .clear();
            this.totalAmount=0 ;
            this.totalQuantity = 0 ;
            // An empty invoice only shows a toast. The code still goes on to show a zero total and
            // an empty list.
            if(saleItems.size()<1){
                Toast.makeText(getApplicationContext(), "aucune produit enregistrée audjourd'hui", Toast.LENGTH_LONG).show();
            }
            for(int i =0; i<=saleItems.size()-1;i++){
                Map<String, String> itemsMap = saleItems.get(i);

                // Each row has its own try, so a row with an unparsable quantity or cost is
                // reported and skipped without stopping the others.
                try {

                    if(!itemsMap.get("date").equals("vide")){

                        productNames.add(itemsMap.get("produit"));
                        quantities.add(itemsMap.get("quantite"));
                        costs.add(itemsMap.get("cout"));
                        times.add(itemsMap.get("time"));
                        totalAmount += new Double(itemsMap.get("cout")).longValue();
                        hasItems = true ;
                        // Quantities add up as doubles, for example 2 plus 0.5 gives 2.5, while
                        // the amount above is cut to whole units per line.
                        totalQuantity += new Double(itemsMap.get("quantite"));

                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "erreur "+e, Toast.LENGTH_LONG).show();
                }

            }
            // The "devise" preference is read on each refresh, so a currency change shows on the
            // next refresh.
            String devise = PreferenceManager.getDefaultSharedPreferences(this).getString("devise", "FCFA");
            // The pattern groups digits by thousands using the default locale's separator, for
            // example 1250000 is shown as 1,250,000 in an English locale.
            DecimalFormat amountFormat = new DecimalFormat("#,###,###");
            String amountText;
            // Each currency has a fixed symbol and position. For example, NAIRA gives the symbol
            // before the amount, while FRANC GUINEEN replaces the name with GNF after it. Any
            // unknown currency name is printed after the amount as it stands.
            if (devise.equals("FCFA")) {
                amountText = amountFormat.format(totalAmount) + " " + devise;
            } else if (devise.equals("FRANC GUINEEN")) {
                amountText = amountFormat.format(totalAmount) + " GNF";
            } else if (devise.equals("NAIRA")) {
                amountText = "\u20a6 " + amountFormat.format(totalAmount);
            } else if (devise.equals("CEDIS")) {
                amountText = "GH\u20b5 " + amountFormat.format(totalAmount);
            } else if (devise.equals("SHILLING KENYA")) {
                amountText = "KSh " + amountFormat.format(totalAmount);
            } else if (devise.equals("FRANC RWANDAIS")) {
                amountText = amountFormat.format(totalAmount) + " RWF";
            } else if (devise.equals("DOLLAR")) {
                amountText = "$ " + amountFormat.format(totalAmount);
            } else {
                amountText = amountFormat.format(totalAmount) + " " + devise;
            }
            totalView.setText(""+ amountText + " ");

            // A new adapter is built on every refresh from the four parallel lists, so the list
            // always reflects the lists just rebuilt.
            ventes.SalesAdapter adapter = new ventes.SalesAdapter(quantities,times,productNames,costs);
            this.salesList.setAdapter(adapter);
            // These shared labels on gerant_main are overwritten here and then used as the plural
            // and singular words for the count.
            gerant_main.tableName = "articles";
            gerant_main.itemName = "article";
            if(hasItems){
                articleCountView.setVisibility(View.VISIBLE);
                // More than one unit takes the plural word, so 2.5 shows "2.5 articles" and 1.0
                // shows "1.0 article". Concatenating a double keeps the ".0".
                if(totalQuantity>1){
                    articleCountView.setText((totalQuantity) +" "+gerant_main.tableName);
                }else{
                    articleCountView.setText((totalQuantity) +" "+gerant_main.itemName);
                }
            }



        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "erreur "+e, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facture);

        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        prefs.getString("devise", "FCFA");
        prefs.getString("prix_mode", "none");
        // Only secureEdit is kept from the default preferences here. The two reads above it
        // discard their results.
        secureEdit = prefs.getBoolean("vente_anterieur_secure",false);

        try {
            // The orientation lock sits in an empty catch, so a failure here doesn't stop the
            // screen from opening.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }catch (Exception e){}

        getString(R.string.language);
        this.dateView = (TextView) findViewById(R.id.date_active);
        Date dateValue = ventes.selectedDate;
        DateFormat dateFormat = new SimpleDateFormat("EEEE ,  dd-MM-yyyy");
        // New invoices use the current time as their key. If the "time" extra is missing or isn't
        // a number, parseLong throws, the catch swallows it, the invoice stays new and deleteMode
        // keeps "yep".
        saleTime = new Date().getTime();
        try{
            if(Long.parseLong(getIntent().getStringExtra("time"))>0){
                saleTime = Long.parseLong(getIntent().getStringExtra("time"));
                viewingExisting =true;
            }
            deleteMode = getIntent().getStringExtra("delete");
        }catch (Exception e){

        }

        String date = dateFormat.format(dateValue);
        dateView.setText(date);
        // Gets the shared helper and opens it for reading and writing before any of the row
        // operations below.
        this.db =  ComptableDbHelper.getInstance(getApplicationContext());
        this.db.openReadableDatabase();
        this.db.openWritableDatabase();
        DateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");
        // Stored rows use this plain day format, unlike the long weekday format shown in dateView.
        saleDate = dateFormat2.format(ventes.selectedDate );
        if(!viewingExisting){
            // Register the new invoice; the table is created on the first failed insert
            if (db.database != null) {
                // A new invoice starts with 0 paid and 0 total. client_id is an empty string
                // because the table declares it NOT NULL, and showPaymentDialog fills these in
                // later.
                ContentValues values = ContentValuesBuilder.of("date", saleDate, "time", String.valueOf(saleTime));
                values.put("paye", Double.valueOf(0.0));
                values.put("total", Double.valueOf(0.0));
                values.put("client_id", "");
                try {
                    // The table name carries the shop suffix from multi_boutique, so each shop has
                    // its own invoice table.
                    db.database.insertOrThrow("factures" + multi_boutique.entrepriseSuffix, null, values);
                } catch (Exception e) {
                    try {
                        db.database.execSQL("CREATE TABLE factures" + multi_boutique.entrepriseSuffix
                                + "( date DATE NOT NULL, time TEXT UNIQUE NOT NULL, facture INTEGER PRIMARY KEY AUTOINCREMENT, paye DOUBLE, total DOUBLE,client_id TEXT NOT NULL  )");
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        db.database.insertOrThrow("factures" + multi_boutique.entrepriseSuffix, null, values);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Reads back the autoincrement invoice number for the row just written. The code
            // expects getFactureByTime to return at least one row.
            Map row = db.getFactureByTime(String.valueOf(saleTime)).get(0); if (row.get("facture") != null) factureId = (String) row.get("facture");
        }
        // Tutorial flags live in a separate named preference file. "start" shows the hint once and
        // then it is set to "end".
        SharedPreferences pref =  getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
        String lic =  pref.getString("MODE", "");
        String step = pref.getString("tuto_vente","");
        String deleteS = pref.getString("tuto_vente_sup","") ;
        if(deleteS.equals("start")){
            new TutorialDialog(this,"Cliquez sur la vente souhaité \npuis cliquez sur le bouton supprimer");
            pref.edit().putString("tuto_vente_sup","end").apply();
        }
        articleCountView = (TextView) findViewById(R.id.nbre_article);
        this.clientView =(TextView) findViewById(R.id.client);
        this.totalView =(TextView) findViewById(R.id.total);
        this.totalPaidView = (TextView) findViewById(R.id.totalp);
        this.salesList = (ListView) findViewById(R.id.liste_produits);
        this.speedDial=(SpeedDialView) findViewById(R.id.speedDial);
        this.fbaLayout = (RelativeLayout) findViewById(R.id.fba);
        this.fbaMobileLayout = (RelativeLayout) findViewById(R.id.fba_m);
        LinearLayout totalPayLayout = (LinearLayout) findViewById(R.id.total_pay);
        newSaleButton = (FloatingActionButton) findViewById(R.id.nouveau_vente);

        // A stored invoice swaps the floating panels and shows the paid total. It then fills in
        // the paid amount, invoice number and client name from each non-placeholder invoice row
        // for this key.
        if(viewingExisting){
            this.fbaLayout.setVisibility(View.GONE);
            totalPayLayout.setVisibility(View.VISIBLE);
            this.fbaMobileLayout.setVisibility(View.VISIBLE);

            ArrayList<Map> creances = db.getFactureByTime(String.valueOf(saleTime));
            for (int i = 0; i <= creances.size()-1; i++){
                Map<String, String> creance = creances.get(i);
                if(!creance.get("date").equals("vide")){
                    totalPaidView.setText(creance.get("paye"));
                    factureId = creance.get("facture");
                    this.clientView.setText(db.getClientNameById(creance.get("client_id")));
                  clientName = db.getClientNameById(creance.get("client_id"));

                    try {
                        // A stored payment label only replaces the default when it is longer than
                        // 5 characters. A missing value throws, the error is printed, and the
                        // default is kept.
                        if(creance.get("paiement").length()>5){
                            paymentMode = creance.get("paiement") ;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        // The business type chosen in preferences decides which entry dialog the new-line button
        // opens. Each of the three branches below hides the speed dial.
        businessType = prefs.getString("type_entreprise","") ;

        String salesText = getString(R.string.vente_day);
        if(businessType.equals("Commerce et Prestation de service")){
            speedDial.setVisibility(View.INVISIBLE);
        }else if(businessType.equals("Prestation de service")){
            speedDial.setVisibility(View.INVISIBLE);
            salesText = getString(R.string.recettes);
        }else{
            speedDial.setVisibility(View.INVISIBLE);
        }


        // First-run tutorial that circles the new-line button. Tapping the target dismisses it and
        // stores "end", so it doesn't show again.
        if(step.equals("start")){
            TapTarget builder = TapTarget.forView(newSaleButton,
                    "Veuillez cliquer sur le bouton","");
            builder.outerCircleColor(R.color.grey_200);
            builder.outerCircleAlpha(0.96f);
            builder.targetCircleColor(R.color.white);
            builder.titleTextSize(18);
            builder.titleTextColor(R.color.white);
            builder.descriptionTextSize(10);
            builder.descriptionTextColor(R.color.redsky);
            builder.titleTextColor(R.color.colorPrimary);
            builder.descriptionTextColor(R.color.colorPrimary);
            builder.textTypeface(Typeface.SANS_SERIF);
            builder.dimColor(R.color.black);
            builder.drawShadow(true);
            builder.cancelable(false);
            builder.tintTarget(true);
            builder.transparentTarget(true);
            builder.targetRadius(60);
            TapTargetView.showFor(this, builder, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView tutorialOverlay) {
                    tutorialOverlay.dismiss(true);
                    PreferenceStore.putString(pref,"tuto_vente","end");

                }
            });

        }


        // Three paths: service businesses get ServiceSaleDialog, restaurants pick from the menu,
        // and all other types pick from products that are in stock. The restaurant and product
        // paths share the dialog layout but install different listeners.
        this.newSaleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(businessType.equals("Prestation de service")) {
                    new ServiceSaleDialog().show(getSupportFragmentManager(), getString(R.string.ventes));
                    return;
                }else if(businessType.equals("Restauration")){
                    ArrayList<String> items = db.getMenuNames();
                    ArrayList<String> prices = db.getMenuPrices();
                    // When either menu list is empty, nothing opens for a restaurant.
                    if(items.size()!=0 && prices.size()!=0) {
                        dialog = new Dialog(facture.this);
                        dialog.setContentView(R.layout.dialog_recette_facture);
                        clientInput = (AutoCompleteTextView) dialog.findViewById(R.id.client_nom);
                        clientInput.setText(clientName);
                        searchInput = (AutoCompleteTextView) dialog.findViewById(R.id.recherche);
                        spinner = (Spinner) dialog.findViewById(R.id.designation);
                        resultView = (TextView) dialog.findViewById(R.id.result);
                        priceInput = (TextInputEditText) dialog.findViewById(R.id.prix);
                        quantityInput = (EditText) dialog.findViewById(R.id.quantite);
                        try {
                            // The lists are cleared before refilling, so opening the dialog again
                            // doesn't duplicate entries. menuPrices is filled in the order the
                            // database returns prices.
                            productChoices.clear();
                            menuPrices.clear();
                            for (int i = 0; i <= items.size() - 1; i++) {
                                productChoices.add(items.get(i));
                            }
                            for (int i = 0; i <= prices.size() - 1; i++) {
                                menuPrices.add(prices.get(i));
                            }
                            // One adapter backs both the spinner and the search box, so both offer
                            // the same names.
                            productAdapter = new ArrayAdapter<>(facture.this, android.R.layout.simple_spinner_item, productChoices);
                            productAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                            spinner.setAdapter(productAdapter);
                            searchInput.setAdapter(productAdapter);
                            clientNames = db.getClientNames();
                            clientAdapter = new ArrayAdapter<String>(facture.this, android.R.layout.simple_spinner_item, clientNames);
                            clientAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                            clientInput.setAdapter(clientAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        spinner.setOnItemSelectedListener(new ProductSelectionListener(facture.this));

                        searchInput.addTextChangedListener(new AmountTextWatcher(facture.this));

                        priceInput.addTextChangedListener(new RestaurantPriceWatcher(facture.this));
                        quantityInput.addTextChangedListener(new RestaurantQuantityWatcher(facture.this));

                        cancelButton = (Button) dialog.findViewById(R.id.annuler);
                        addButton = (Button) dialog.findViewById(R.id.ajouter);
                        addButton.setOnClickListener(new SaleConfirmListener(facture.this));

                        cancelButton.setOnClickListener(new CancelDialogListener(facture.this));
                        dialog.show();
                    }
                }else{

                    final ArrayList<String> choices = db.getProductNames();
                    // With no products at all, the user is asked to add one instead of getting an
                    // empty picker.
                    if(choices.size()==0){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(facture.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View convertView = (View) inflater.inflate(R.layout.insert_in_stock, null);
                        alertDialog.setView(convertView)
                                .setPositiveButton(R.string.ajouter_un_produit, new ProductChooserListener(facture.this)).show();
                    }else {


                    dialog = new Dialog(facture.this);
                    dialog.setContentView(R.layout.dialog_recette_facture);
                    clientInput = (AutoCompleteTextView) dialog.findViewById(R.id.client_nom);
                    clientInput.setText(clientName);
                    searchInput = (AutoCompleteTextView) dialog.findViewById(R.id.recherche);
                    spinner = (Spinner) dialog.findViewById(R.id.designation);
                    resultView = (TextView) dialog.findViewById(R.id.result);
                    priceInput = (TextInputEditText) dialog.findViewById(R.id.prix);
                    quantityInput = (EditText) dialog.findViewById(R.id.quantite);
                    productImage= (ImageView) dialog.findViewById(R.id.img1);
                    productLayout =(TextInputLayout) dialog.findViewById(R.id.layoutproduit);
                    secondaryProductLayout =(TextInputLayout) dialog.findViewById(R.id.layoutproduit1);
                    try {

                        productChoices.clear();
                        productIds.clear();
                        productPrices.clear();
                        productStocks.clear();
                        productImages.clear();

                        for(int i =0;i<=choices.size()-1;i++){

                            String productName = choices.get(i);
                            Map product = db.getProductWithImage(productName);
                            // Only products with stock above 0 are offered. A product with 0 or a
                            // negative stock is left out of all five parallel lists.
                            if(Double.parseDouble(String.valueOf(product.get("quantite_stock")))>0){
                                productChoices.add(productName);
                                productIds.add(String.valueOf(product.get("id")));
                                productPrices.add(String.valueOf(product.get("prix_vente")));
                                productStocks.add(String.valueOf(product.get("quantite_stock")));
                                productImages.add((byte[]) product.get("image"));
                            }

                        }

                        productAdapter = new ArrayAdapter<String>(facture.this, android.R.layout.simple_spinner_item, productChoices);
                        productAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        spinner.setAdapter(productAdapter);
                        searchInput.setAdapter(productAdapter);

                        clientNames = db.getClientNames();
                        clientAdapter = new ArrayAdapter<String>(facture.this, android.R.layout.simple_spinner_item, clientNames);
                        clientAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        clientInput.setAdapter(clientAdapter);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Spinner choice, search text, price and quantity changes are each handled by
                    // their own listener. The add button goes to ProductAddListener, and cancel
                    // goes to DialogDismissListener.
                    spinner.setOnItemSelectedListener(new ProductSpinnerListener(facture.this));


                    searchInput.addTextChangedListener(new ProductSearchWatcher(facture.this));

                    priceInput.addTextChangedListener(new ProductPriceWatcher(facture.this));
                    quantityInput.addTextChangedListener(new ProductQuantityWatcher(facture.this));

                    cancelButton = (Button) dialog.findViewById(R.id.annuler);
                    addButton = (Button) dialog.findViewById(R.id.ajouter);
                    addButton.setOnClickListener(new ProductAddListener(facture.this));

                    cancelButton.setOnClickListener(new DialogDismissListener(facture.this));
                    dialog.show();
                    }
                }

                speedDial.setVisibility(View.INVISIBLE);
            }



        });

        // Shows any lines already stored under the key before the user adds more, which matters
        // for a stored invoice.
        refreshList();

        // Re-arms the line deletion every few seconds to block double taps
        handler.postDelayed(refreshTask = new Runnable(){
            public void run(){
                deleteArmed = true ;
                handler.postDelayed(refreshTask, armDelayMs );
            }
        }, armDelayMs);


        salesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Supervisor mode is read from the named preference file under "mode" and blocks
                // line deletion.
                if( pref.getString("mode", "").equals("superviseur")){
                    Toast.makeText(getBaseContext(),"Indisponible en mode Superviseur.",Toast.LENGTH_LONG).show();
                }else{
                    // The line's name, quantity, cost and time are read from the row's own views
                    // and passed to StockRestoreListener if the user confirms.
                    final TextView voucherTxt = (TextView)view.findViewById(R.id.produit);
                    final TextView yearTxt = (TextView)view.findViewById(R.id.nombre);
                    final TextView amountTxt = (TextView)view.findViewById(R.id.cout);
                    final TextView monthTxt =(TextView)view.findViewById(R.id.time);
                    final String productName = voucherTxt.getText().toString();
                    final String quantity = yearTxt.getText().toString();
                    final String cost = amountTxt.getText().toString();
                    final String time = monthTxt.getText().toString();
                    // Lines can only be deleted while the invoice is editable. The gate is cleared
                    // on each tap, whether or not a dialog was shown.
                    if(!viewingExisting){
                        if(deleteArmed){
                            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(facture.this);
                            DialogTitles.appendTitle(new StringBuilder()
                                    .append(getString(R.string.supprimer)).append(" ")
                                    .append(productName), " ?", confirmDialog)
                                    .setPositiveButton(R.string.confirm,
                                            new StockRestoreListener(facture.this, productName, quantity, time, cost))
                                    .setNegativeButton(R.string.fermer,
                                            new EmptyDialogListener(facture.this)).show();

                        }
                        deleteArmed=false ;
                    }



                }

            }
        });
        this.getSupportActionBar().setTitle("Facture");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private static final int PERMISSION_REQUEST_CODE = 1 ;

    /**
     * Asks for external storage write access only when it isn't already granted. The answer
     * arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    public  void requestStoragePermission(){
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(facture.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(facture.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A grant needs no action. A denial or an empty result array only shows a toast.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        Toast.makeText(facture.this, "Permission refusée .", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(this, "Erreur 002", Toast.LENGTH_SHORT).show();
                }

                break ;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuId;
        optionsMenu = menu ;
        if(!deleteMode.equals("vide")){
            if (viewingExisting){
                menuId=R.menu.facture_menu1;
            }else  menuId = R.menu.facture_menu;
        }else menuId=R.menu.facture_menu2;

            getMenuInflater().inflate(menuId, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow behaves like Back: a stored invoice closes, a new one goes through
        // confirmClose, and an invoice being edited reopens payment.
        if(id == android.R.id.home){
            if(viewingExisting){this.finish();
            }else
            if(!editing)confirmClose(saleTime); else showPaymentDialog();
        }else if(id==R.id.finalisation){

            // Finalising needs a positive total, so an invoice with no lines or only zero-price
            // lines can't be paid.
            if(totalAmount<=0){
                Toast.makeText(facture.this,R.string.aucun_produit_ajoute,Toast.LENGTH_LONG).show();
            }else showPaymentDialog();

        }else if(id==R.id.imprimer){

            // Invoice print dialog, prefilled with the saved phone, IFU, RCCM and font size.
            // policeSize is parsed from the stored text, so a non-numeric value would throw here.
            invoicePrefs =  PreferenceManager.getDefaultSharedPreferences(this.getApplication());
            dialog = new Dialog(facture.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_facture_ref_entreprise);
            final TextInputEditText phoneInput = (TextInputEditText)dialog.findViewById(R.id.tel_entreprise);
            final TextInputEditText taxInput = dialog.findViewById(R.id.ifu);
            final TextInputEditText registerInput =dialog.findViewById(R.id.rccm);
            final TextInputEditText policeSizeInput = dialog.findViewById(R.id.police_fact);
            logoView = (ImageView) dialog.findViewById(R.id.logo);
            TextView headerView = (TextView) dialog.findViewById(R.id.textView19);
            logoView.setOnClickListener(new LogoClickListener(this));
            headerView.setOnClickListener(new HeaderClickListener(this));
            phoneInput.setText(invoicePrefs.getString("facture_tel",""));
            taxInput.setText(invoicePrefs.getString("facture_ifu",""));
            registerInput.setText(invoicePrefs.getString("facture_rccm",""));
            policeSizeInput.setText(invoicePrefs.getString("facture_police","35"));
            policeSize = Integer.parseInt(invoicePrefs.getString("facture_police","35")) ;
            // This call replaces the LogoClickListener set just above, since a view keeps one
            // click listener, so LogoChangeListener handles logo taps.
            logoView.setOnClickListener(new LogoChangeListener(this));
            // A stored value of "1" stands for no custom logo, and the app icon scaled to 200 by
            // 200 is used instead.
            if(invoicePrefs.getString("imageuri","1").equals("1")){

                logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.comptable);
                scaledLogo = Bitmap.createScaledBitmap(logoBitmap, 200, 200, false);

            }else {
                // Otherwise the value is the Base64 PNG saved by onActivityResult. The view shows
                // the full bitmap and scaledLogo keeps a 200 by 200 copy.
                final byte[] bytes =  Base64.decode(invoicePrefs.getString("imageuri","1"), Base64.DEFAULT);
                Bitmap logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                scaledLogo = Bitmap.createScaledBitmap(logo, 200, 200, false);
                logoView.setImageBitmap(logo);
            }
            addButton = (Button)dialog.findViewById(R.id.ajouter);
            // The exporter gets the four inputs directly, so it reads what the user typed rather
            // than the saved preferences.
            addButton.setOnClickListener(new InvoicePdfExporter(facture.this,phoneInput,taxInput,registerInput,policeSizeInput));

            dialog.show();
        }else if(id==R.id.pro_format){

            // Same dialog as the invoice print, but with the proforma listeners and
            // ProformaPdfClickListener as the export action.
            invoicePrefs =  PreferenceManager.getDefaultSharedPreferences(this.getApplication());
            dialog = new Dialog(facture.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_facture_ref_entreprise);
            final TextInputEditText phoneInput = (TextInputEditText)dialog.findViewById(R.id.tel_entreprise);
            final TextInputEditText taxInput = dialog.findViewById(R.id.ifu);
            final TextInputEditText registerInput =dialog.findViewById(R.id.rccm);
            final TextInputEditText policeSizeInput = dialog.findViewById(R.id.police_fact);
            logoView = (ImageView) dialog.findViewById(R.id.logo);
            TextView headerView = (TextView) dialog.findViewById(R.id.textView19);
            logoView.setOnClickListener(new ProformaLogoClickListener(this));
            headerView.setOnClickListener(new ProformaHeaderClickListener(this));
            phoneInput.setText(invoicePrefs.getString("facture_tel",""));
            taxInput.setText(invoicePrefs.getString("facture_ifu",""));
            registerInput.setText(invoicePrefs.getString("facture_rccm",""));
            policeSizeInput.setText(invoicePrefs.getString("facture_police","35"));
            policeSize = Integer.parseInt(invoicePrefs.getString("facture_police","35")) ;
            logoView.setOnClickListener(new ProformaLogoChangeListener(this));
            if(invoicePrefs.getString("imageuri","1").equals("1")){

                logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.comptable);
                scaledLogo = Bitmap.createScaledBitmap(logoBitmap, 200, 200, false);

            }else {
                final byte[] bytes =  Base64.decode(invoicePrefs.getString("imageuri","1"), Base64.DEFAULT);
                Bitmap logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                scaledLogo = Bitmap.createScaledBitmap(logo, 200, 200, false);
                logoView.setImageBitmap(logo);
            }
            addButton = (Button)dialog.findViewById(R.id.ajouter);
            addButton.setOnClickListener(new ProformaPdfClickListener(facture.this,phoneInput,taxInput,registerInput,policeSizeInput));

            dialog.show();

        }else if(id==R.id.supprimer){
            // Whole-invoice delete: after a first confirmation, a second dialog asks for either a
            // fixed code or the saved password, depending on secureEdit, before deleteSale runs.
            AlertDialog.Builder SupressionAlert = new  AlertDialog.Builder(this);
            SupressionAlert.setTitle(getString(R.string.supprimer)+"  ?")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {

                            if(!secureEdit){
                                dialog = new Dialog(facture.this);
                                dialog.setContentView(R.layout.dialog_confirm_suppression);
                                final EditText codeInput = dialog.findViewById(R.id.code_sup);
                                TextView cancelButton = dialog.findViewById(R.id.annuler);
                                Button deleteButton = dialog.findViewById(R.id.suppression);
                                deleteButton.setText("SUPPRIMER");
                                deleteButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The typed text must match the code given in the toast
                                        // exactly. Anything else only shows the reminder and
                                        // leaves the dialog open.
                                        if(!TextUtils.isEmpty(codeInput.getText()) && codeInput.getText().toString().equals("2135")){
                                            deleteSale(facture.this, "" + saleTime, "" +totalAmount);
                                            dialog.dismiss();
                                        }else {
                                            Toast.makeText(getApplicationContext(), "Veuillez saisir le code 2135 pour supprimer", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }else{
                                dialog = new Dialog(facture.this);
                                dialog.setContentView(R.layout.securite_enter_pass);
                                LinearLayout unlock = dialog.findViewById(R.id.btn_unlock);
                                final EditText userPassword = dialog.findViewById(R.id.pass) ;
                                Button confirm = dialog.findViewById(R.id.confirmer);
                                Button cancel = dialog.findViewById(R.id.annuler);
                                unlock.setVisibility(View.VISIBLE);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!FieldValidator.isEmpty(userPassword)){
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                            String setPass = prefs.getString("passe", "");
                                            // The password is compared with the "passe"
                                            // preference. The dialog closes after any non-empty
                                            // attempt, right or wrong.
                                            if(userPassword.getText().toString().equals(setPass)  ){
                                                deleteSale(facture.this, "" + saleTime, "" +totalAmount);
                                            }else {Toast.makeText(facture.this,"incorrect",Toast.LENGTH_SHORT).show();  }
                                            dialog.dismiss();
                                        }

                                    }
                                });
                            }
                            // Shows whichever of the two dialogs the branch above assigned to the
                            // shared dialog field.
                            dialog.show();
                        }
                    })

                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Computes the pending line's selling total from quantity times unit price into resultView and
     * sets purchasePrice to match. Empty fields show an error, and unparsable numbers show "Valeur
     * Incorrect" and stop.
     */
    public void computeTotal() {
        Toast toast;
        try {
            selectedName = searchInput.getText().toString();
            if (TextUtils.isEmpty(quantityInput.getText().toString()) || TextUtils.isEmpty(priceInput.getText().toString())) {
                toast = Toast.makeText(facture.this, "Erreur détectée", Toast.LENGTH_LONG);
                toast.show();
            } else {
                double calcul;
                try {
                    // For example, quantity 2.5 at price 1000 gives 2500.0, which is shown as
                    // 2500. A result such as 2499.9 would be shown as 2499, because longValue cuts
                    // the fraction.
                    calcul = Double.parseDouble(quantityInput.getText().toString()) * Double.parseDouble(priceInput.getText().toString());
                    db = ComptableDbHelper.getInstance(this);
                    db.openReadableDatabase();
                } catch (Exception e) {
                    toast = Toast.makeText(facture.this, "Valeur Incorrect", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                try {

                        // Services and menu items carry no purchase cost, so purchasePrice is 0
                        // and warnIfLoss can't block them.
                        if (businessType.equals("Prestation de service")) {
                            Double costDouble = new Double(calcul);
                            long currentSetCost = costDouble.longValue();
                            resultView.setText("" + currentSetCost);
                            purchasePrice = 0 ;
                        } else if(businessType.equals("Restauration")){
                            Double costDouble = new Double(calcul);
                            long currentSetCost = costDouble.longValue();
                            resultView.setText("" + currentSetCost);
                            purchasePrice = 0 ;
                        }
                        else {
                            // Products are looked up by the search box text. Purchase cost is the
                            // stored prix_achat times quantity, so 700 times 2.5 gives 1750. If
                            // the stored name doesn't match, only an availability toast is shown
                            // and the result is left unchanged.
                            Map<String, String> stockItem = db.getProductByName(selectedName);
                            if (stockItem.get("nom").equals(selectedName)) {
                                Double costDouble = new Double(calcul);
                                long currentSetCostInt = costDouble.longValue();
                                resultView.setText("" + currentSetCostInt);
                                double costInt = Double.parseDouble(stockItem.get("prix_achat"));
                                double quaInt = Double.parseDouble(quantityInput.getText().toString());
                                double thisSetCost = costInt * quaInt;
                                purchasePrice = thisSetCost ;

                            } else {
                                Toast.makeText(facture.this, R.string.disponibilite_produit, Toast.LENGTH_LONG).show();
                            }
                        }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Final payment dialog. It shows the total, lets the user pick cash or credit, and on confirm
     * records the client, moves money into the cash balance, writes the invoice totals and, for
     * credit, a credit record, before closing the screen.
     */
    public void showPaymentDialog(){

        dialog = new Dialog(facture.this);
        dialog.setContentView(R.layout.dialog_recette_facture1);
        resultView = (TextView) dialog.findViewById(R.id.total);
        cancelButton = (Button) dialog.findViewById(R.id.annuler);
        addButton = (Button) dialog.findViewById(R.id.ajouter);
        spinner =(Spinner)dialog.findViewById(R.id.paiement);
        LinearLayout creditView = (LinearLayout) dialog.findViewById(R.id.credit_view);
        amountPaidInput = (EditText) dialog.findViewById(R.id.totalpaye);
        clientPhoneInput = (EditText) dialog.findViewById(R.id.cl_tel);
        remainingCreditView = (TextView) dialog.findViewById(R.id.m_restant_credit);
        clientInput = (AutoCompleteTextView) dialog.findViewById(R.id.client_nom);
        clientInput.setText(clientName);
        clientInput.setAdapter(clientAdapter);

        // The paid amount is limited to the range 0 to the invoice total, passed to
        // RangeInputFilter as text.
        amountPaidInput.setFilters(new InputFilter[]{new RangeInputFilter("0", new StringBuilder("").append(totalAmount).toString())});
        this.amountPaidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The remaining credit is the total minus the amount paid, so 10000 with 4000 paid
                // shows 6000. An empty field shows the full total. A negative result only shows a
                // warning and leaves the last value.
                if (!FieldValidator.isEmpty(amountPaidInput)) {
                    long pay = totalAmount - Long.parseLong(amountPaidInput.getText().toString());
                    if(pay>=0){
                        remainingCreditView.setText(""+pay);
                    }else{Toast.makeText(getApplicationContext(),getString(R.string.versementctrl),Toast.LENGTH_LONG).show(); ;  }

                } else remainingCreditView.setText(""+totalAmount);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                paymentMode = parent.getItemAtPosition(position).toString() ;

                // Credit reveals the paid and remaining fields. The client name box is shown only
                // when no client is known yet.
                if(paymentMode.equals("à crédit")) {
                    creditView.setVisibility(View.VISIBLE);
                    if(clientName.length()<1){
                        clientInput.setVisibility(View.VISIBLE);
                    }
                }        else{

                    creditView.setVisibility(View.GONE);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        resultView.setText(totalAmount+"");
        remainingCreditView.setText(totalAmount+"");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientName = clientInput.getText().toString().trim();
                try { clientPhone = clientPhoneInput.getText().toString().trim();
                }catch (Exception e){
                    e.printStackTrace();

                }

                clientView.setText(clientName);
                String clientId ="" ;
                // A non-empty name is inserted as a client. If the insert throws,
                // upgradeEncaissementSchema is called instead, and the id is then looked up by the
                // typed name in either case.
                if(! TextUtils.isEmpty(clientName)) {
                    if (db.database != null) {
                        ContentValues values = ContentValuesBuilder.of("nom", clientName, "contact", clientPhone);
                        values.put("details", "");
                        try {
                            db.database.insertOrThrow("clientele" + multi_boutique.entrepriseSuffix, null, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                            db.upgradeEncaissementSchema();
                        }
                    }
                    clientId = db.getClientIdByName(clientInput.getText().toString().trim());

                }

                String paymentMode = spinner.getSelectedItem().toString();
                // When re-saving an edited invoice, any earlier credit record for this key is
                // removed first, so only the new one stays.
                if(editing){
                    db.deleteCreance(""+saleTime);
                }
                if ((paymentMode.equals("à crédit"))){
                    // Credit needs a client name of at least two characters. Shorter names only
                    // show the fill-fields toast and keep the dialog open.
                    if(clientName.length()>1){
                        double initialFound = 0 ;
                        if (!TextUtils.isEmpty(amountPaidInput.getText())) {
                            // The paid part alone goes into cash. For example, cash 50000 with
                            // 4000 paid becomes 54000, and the credit record keeps the 10000 total
                            // against the 4000 paid.
                            initialFound = NumberParser.parse(amountPaidInput);
                        }
                        double itemCaisse = db.getCaisseBalance();
                        double caisseUp = itemCaisse + initialFound;
                        db.updateCaisse(caisseUp);
                        db.updateFactureDetails(String.valueOf(saleTime),initialFound,totalAmount,clientId,paymentMode);
                        db.insertCreance(saleDate,String.valueOf(saleTime),clientName,"FACTURE",1.0,purchasePrice,totalAmount,initialFound);
                        ventes.refreshSales();
                        facture.this.finish();
                        dialog.dismiss();
                    }else{
                        Toast.makeText(getApplicationContext(),getString(R.string.remplissage_champs),Toast.LENGTH_LONG).show();
                    }
                }else {
                    // Cash sale: the full total goes into cash and is recorded as both paid and
                    // total. Each live line's profit (selling price minus cost) is then added to
                    // the stored profit, so lines of 5000 against 3500 and 2000 against 2000 add
                    // 1500.
                    double itemCaisse = db.getCaisseBalance();
                    double totalInt = totalAmount;
                    double caisseUp = itemCaisse + totalInt;
                    db.updateCaisse(caisseUp);
                    db.updateFactureDetails(String.valueOf(saleTime),totalAmount,totalAmount,clientId,paymentMode);
                    ArrayList<Map> saleItems = db.getEncaissementByTime(saleTime);
                    double monthProfit = db.getBenefice();
                    for(int i=0;i<saleItems.size();i++){
                        Map<String, String> sale = saleItems.get(i);
                        if(!sale.get("date").equals("vide")){
                            double costInt = Double.parseDouble(sale.get("coutachat"));
                            double sellInt = Double.parseDouble(sale.get("cout"));
                            double profit = sellInt-costInt ;
                            monthProfit+=profit ;
                        }
                    }
                    db.updateBenefice(monthProfit);
                    dialog.dismiss();
                    ventes.refreshSales();
                    facture.this.finish();
                }


            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();



    }


    /**
     * Adds the pending line to the invoice. It needs at least one offered item, a quantity and a
     * computed result. It refuses loss-making lines, records the client, lowers stock, writes the
     * sale line under saleTime and refreshes. Each failure shows one toast at the end, and a loss
     * warning returns silently because it has its own dialog.
     */
    public final void addItemToSale() {
        try {
            String message;
            if (productChoices.size() > 0) {
                selectedName = searchInput.getText().toString();
                if (!TextUtils.isEmpty(quantityInput.getText().toString()) && !TextUtils.isEmpty(resultView.getText().toString())) {
                    double purchaseTotal = purchasePrice;
                    double saleTotal = new Double(resultView.getText().toString()).longValue();
                    if (!warnIfLoss(purchaseTotal, saleTotal)) {
                        String clientId ="";
                        if (!TextUtils.isEmpty(clientInput.getText())) {
                            db.insertClient(clientInput.getText().toString().trim());
                            clientId = db.getClientIdByName(clientInput.getText().toString().trim());
                        }
                        double newQty = 0.0;
                        // The new stock is the stored stock minus the quantity, for example 10
                        // minus 3 gives 7. When both price lists are empty, newQty stays 0.
                        if (menuPrices.size() > 0 || productPrices.size() > 0) {
                            Map<String, String> product = db.getProductByName(selectedName);
                            newQty = Double.parseDouble(product.get("quantite_stock")) - Double.parseDouble(quantityInput.getText().toString());
                        }
                        // Negative stock is refused for products, so 2 in stock with 3 sold gives
                        // "insufficient". Menu sales skip this check.
                        if (!(newQty >= 0.0) && menuPrices.size() <= 0) {
                            message = getString(R.string.quantite_insufisante) + " " + selectedName;
                        } else {
                            boolean updated = db.updateProductStock(selectedName, newQty );

                            // If the update by name fails, the update is tried again with the
                            // stored row id when one is known. Only a successful stock update
                            // leads to writing the sale line.
                            if (!updated && stockRowId >= 0) {
                                updated = db.updateProductStockById(selectedName, stockRowId, newQty );
                            }
                            if (updated) {
                                // The line stores the quantity as a double, the selling total cut
                                // to a whole number, and the purchase cost from computeTotal, all
                                // under this invoice's date and time key.
                                db.addEncaissement(saleDate,
                                        String.valueOf(saleTime),
                                        selectedName,
                                        Double.parseDouble(quantityInput.getText().toString()),
                                        new Double(resultView.getText().toString()).longValue(),
                                        purchasePrice,
                                    clientId
                                     );
                                refreshList();
                                dialog.dismiss();
                                // Sets a shared flag on gerant_main before returning, so the
                                // trailing toast is skipped on success.
                                gerant_main.dialogShown = true;
                                return;
                            }
                            message = " erreur detecté , modification du stock : " + selectedName;
                        }
                    } else {
                        return;
                    }
                } else {
                    message = getString(R.string.calcul_avant);
                }
            } else {
                message = getString(R.string.insertproduit);
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (Exception e2) {
            Toast.makeText(this, "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true, and shows a non-cancelable summary, when the cost is above the selling total.
     * For example, cost 1750 against a sale of 1500 shows a profit of -250.0. Equal values are
     * allowed.
     */
    public boolean warnIfLoss(double costTotal, double saleTotal) {
        boolean shouldBlock = false;
        if (costTotal > saleTotal) {
            shouldBlock=true ;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.negative_profit, null);
            TextView costView = (TextView) view.findViewById(R.id.achat);
            TextView saleView = (TextView) view.findViewById(R.id.vent);
            TextView profitView = (TextView) view.findViewById(R.id.profit);
            costView.setText("Votre prix d'achat: " + costTotal);
            saleView.setText("Votre prix de vente: " + saleTotal);
            profitView.setText("Votre bénéfice: " + (saleTotal -costTotal));
            dialog.setView(view).setCancelable(false).setPositiveButton(R.string.fermer, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
        return shouldBlock;
    }


    /**
     * Unlocks a stored invoice for editing, after a password check if secureEdit is set. It swaps
     * the panels back, marks the screen as editing and not viewing, and refreshes the menu.
     */
    public void edit_facture(View view){
        if(secureEdit){
            dialog = new Dialog(facture.this);
            dialog.setContentView(R.layout.securite_enter_pass);
            LinearLayout unlock = dialog.findViewById(R.id.btn_unlock);
            final EditText userPassword = dialog.findViewById(R.id.pass) ;
            Button confirm = dialog.findViewById(R.id.confirmer);
            Button cancel = dialog.findViewById(R.id.annuler);
            unlock.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!FieldValidator.isEmpty(userPassword)){
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        String setPass = prefs.getString("passe", "");
                        if(userPassword.getText().toString().equals(setPass)  ){
                            fbaMobileLayout.setVisibility(View.GONE);
                            fbaLayout.setVisibility(View.VISIBLE);
                            viewingExisting=false;
                            editing =true;
                            // invalidateOptionsMenu asks for a later rebuild through
                            // onCreateOptionsMenu, while the direct inflate adds the facture_menu
                            // items to the kept menu at once.
                            invalidateOptionsMenu();
                            getMenuInflater().inflate(R.menu.facture_menu,optionsMenu);
                        }else {Toast.makeText(facture.this,"incorrect",Toast.LENGTH_SHORT).show();  }
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }else{
            fbaMobileLayout.setVisibility(View.GONE);
            fbaLayout.setVisibility(View.VISIBLE);
            viewingExisting=false;
            editing =true;
            invalidateOptionsMenu();
            getMenuInflater().inflate(R.menu.facture_menu,this.optionsMenu);
        }

    }

    /**
     * Handles leaving a new invoice. With lines present it offers three choices: pay, stay, or
     * discard. Discarding puts stock back and deletes the lines. With a zero total the lines are
     * deleted without asking. While editing, the screen simply closes.
     */
    public final void confirmClose(final long time){
        if(!editing){
            if(totalAmount>0){
                dialog = new Dialog(facture.this);
                dialog.setContentView(R.layout.dialog_delete_facture);
                cancelButton = (Button) dialog.findViewById(R.id.annuler);
                addButton = (Button) dialog.findViewById(R.id.ajouter);
                backButton = (Button) dialog.findViewById(R.id.retour);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Choosing to pay closes this dialog first, so the payment dialog can take
                        // over the shared dialog field.
                        showPaymentDialog();
                    }
                });
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Discarding does for each line what deleteSale does for stock. It changes
                        // neither cash nor profit, since an unfinished invoice has not touched
                        // them yet.
                        Date dateValue = ventes.selectedDate ;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        saleDate  = dateFormat.format(dateValue);
                        db.openWritableDatabase();
                        ArrayList<Map> saleItems = db.getEncaissementByTime(time);
                        for(int i =0; i<=saleItems.size()-1;i++){
                            Map<String, String> saleItem = saleItems.get(i);
                            if(!saleItem.get("date").equals("vide")){
                                Map<String, String> product = db.getProductByName(saleItem.get("produit"));
                                try {

                                    double quantityInt = Double.parseDouble(product.get("quantite_stock"));
                                    double saleQty = Double.parseDouble(saleItem.get("quantite"));
                                    double newStock = quantityInt + saleQty;
                                    db.updateProductStock(saleItem.get("produit"),newStock);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                totalAmount+= new Double(saleItem.get("cout")).longValue();
                                boolean licence=db.factureExists(saleItem.get("time"));
                            }
                        }
                        db.deleteEncaissementByTime(String.valueOf(time));
                        ventes.refreshSales();
                        facture.this.finish();
                    }
                });
                dialog.show();
            }else{
                // With a zero total there is nothing to confirm, so any placeholder lines are
                // removed and the screen closes.
                db.deleteEncaissementByTime(String.valueOf(time));
                facture.this.finish();
            }

        }
        else {
            facture.this.finish();
        }



    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logo image chosen for the invoice header
        if(requestCode==1 && resultCode== Activity.RESULT_OK) {
            imageUri = data.getData();
            try {
                logoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                scaledLogo = Bitmap.createScaledBitmap(logoBitmap, 200, 200, false);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on the stored bytes.
                scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream .toByteArray();
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                invoicePrefs.edit().putString("imageuri",encoded).apply();
                logoView.setImageBitmap(logoBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        if(viewingExisting){
            facture.this.finish();
        }else    if(!editing)confirmClose(saleTime);
        else     showPaymentDialog();
    }



}
