/*
 * Shows a dialog for recording one product sale. On creation it loads every product with stock
 * above zero into parallel lists and binds them to a spinner and a search box. Watchers then keep
 * the price, total, remaining stock and image in step with the inputs. Confirming checks the
 * quantity, may run the daily ceiling check, and then submitSale either writes a cash sale (stock,
 * cash box, profit and takings entry) or hands the data to StockCreditSaleDialog. updateTotal
 * fills totalView and purchasePrice, which every submit path reads back, so a sale needs a
 * computed total. The product lists and selectedIndex, selectedId and purchasePrice are state
 * shared by all listeners.
 */
package app.credit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputLayout;

import expiry.ExpiryNotifier;
import androidx.fragment.app.DialogFragment;
import app.database.ComptableDbHelper;
import app.licence.FeedbackMailTask;
import stats.DailyTotals;
import ui.LoadingDialog;
import validation.FieldValidator;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * The static checkLimitAndSell works on an instance of this class, reading its quantityField and
 * totalView and calling its submitSale.
 */
public class SaleDialogFragment extends DialogFragment {

    public Spinner designationSpinner;
    public View dialogView;
    public Button calcButton;
    public TextView totalView;
    public TextInputLayout productLayout;
    public TextInputLayout stockLayout;
    public EditText quantityField;
    public EditText priceField;
    /**
     * Shown while products and clients are read, and dismissed once the adapters and listeners are
     * attached.
     */
    public AlertDialog loadingDialog;
    public Spinner paymentSpinner;
    public AutoCompleteTextView clientName;
    public AutoCompleteTextView productSearch;
    public ImageView image1;
    public ImageView image2;
    public ComptableDbHelper database;
    public ArrayAdapter<String> productAdapter;
    public ArrayAdapter<String> clientAdapter;
    /**
     * These lists are filled together, so position i in productNames, productIds, productPrices,
     * productStocks and productImages describes the same product; only products whose stock parsed
     * above zero are included.
     */
    public ArrayList<String> productNames = new ArrayList<>();
    public ArrayList<String> productIds = new ArrayList<>();
    public ArrayList<String> productPrices = new ArrayList<>();
    public ArrayList<String> productStocks = new ArrayList<>();
    public ArrayList<byte[]> productImages = new ArrayList<>();
    public ArrayList<String> clientNames = new ArrayList<>();
    /**
     * Name of the product being sold. The listeners rewrite it from the spinner or the search
     * text, and updateTotal and submitSale take it again from the search box.
     */
    public String selectedProduct;
    /**
     * Position of the matched product in the parallel lists, set by the search watcher. It stays
     * -1 until a typed name matches, and a -1 makes the remaining-stock lookup fail and clear its
     * helper text.
     */
    public int selectedIndex = -1;
    /**
     * Database id of the matched product, or -1 when none matched or its id did not parse.
     * submitSale only tries the update-by-id fallback when it is zero or more, and passes it as
     * rowID to the credit dialog.
     */
    public int selectedId = -1;
    /**
     * Purchase cost of the whole quantity, set by updateTotal as unit purchase price times
     * quantity; for example, 400 per unit for 3 units gives 1200. It is compared with the sale
     * total and subtracted from profit.
     */
    public double purchasePrice = 0;
    /**
     * Holds the result that checkNegativeProfit returns; a true value stops submitSale before
     * anything is written.
     */
    public Boolean lossWarningShown = false;
    /**
     * Once the user picks the sell-at-loss button, this stays true on this instance and
     * checkNegativeProfit no longer prompts.
     */
    public Boolean lossSaleAllowed = false;
    /**
     * Key date of the sale in dd-MM-yyyy form, written by submitSale from ventes.selectedDate.
     */
    public String saleDate;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the sale dialog: loads the products in stock and the client names, keeps
        // price, total and remaining stock in step with the inputs, and checks the sale on confirm.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.revenus_entre_credit, null);
        calcButton = (Button) dialogView.findViewById(R.id.calcul);
        productLayout = dialogView.findViewById(R.id.layoutproduit);
        stockLayout = dialogView.findViewById(R.id.layoutproduit1);
        totalView = (TextView) dialogView.findViewById(R.id.result);
        priceField = (EditText) dialogView.findViewById(R.id.prix);
        quantityField = (EditText) dialogView.findViewById(R.id.quantite);
        productSearch =  dialogView.findViewById(R.id.recherche);
        image1 = dialogView.findViewById(R.id.img1);
        image2 = dialogView.findViewById(R.id.img2);
        clientName = (AutoCompleteTextView) dialogView.findViewById(R.id.client_nom);
        paymentSpinner = (Spinner) dialogView.findViewById(R.id.paiement);
        try {
            // Enlarges the static cursor window size through reflection before the product queries
            // below, which read image blobs; any failure is only logged and loading goes on.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Manual recompute of the total, the same step the price and quantity watchers run.
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTotal();
            }
        });
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String isChecked = preferences.getString("prix_mode", "none");

        try {
            // The helper is obtained with getInstance here and again in updateTotal and
            // submitSale, each opening it in the mode it needs.
            database = ComptableDbHelper.getInstance(getContext());
            database.openReadableDatabase();
            ArrayList<String> names = database.getProductNames();
            // The lists are cleared first so that a second onCreateDialog on the same instance
            // does not append every product twice.
            try {productNames.clear();
                productIds.clear();
                productPrices.clear();
                productStocks.clear();
                productImages.clear();

                // Each name costs one detail query, and a product is kept only when its stock
                // parses above zero, so "0" or "-2" are skipped. An unparseable stock throws out
                // of the whole loop, so the names after it are not listed.
                for(int i=0; i<=names.size()-1; i++){

                    Map<String,Object> productDetails = database.getProductWithImage(names.get(i));
                    String quantiteStock = String.valueOf(productDetails.get("quantite_stock"));
                    if(Double.parseDouble(quantiteStock)>0) {
                        productNames.add(names.get(i));
                        productIds.add(String.valueOf(productDetails.get("id")));
                        productPrices.add(String.valueOf(productDetails.get("prix_vente")));
                        productStocks.add(String.valueOf(productDetails.get("quantite_stock")));
                        // The image entry may be null; the search watcher then shows a transparent
                        // image.
                        productImages.add((byte[]) productDetails.get("image"));
                    }
                }}catch (Exception e) {e.printStackTrace();}
            try {
                designationSpinner = (Spinner) dialogView.findViewById(R.id.designation);
                // One adapter serves both the spinner and the search box, so a typed name is
                // looked up by position in the same list the spinner shows.
                productAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, productNames);
                productAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                designationSpinner.setAdapter(productAdapter);
                productSearch.setAdapter(productAdapter);
                clientNames = database.getClientNames();
                clientAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, clientNames);
                clientAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                clientName.setAdapter(clientAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            designationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedProduct = parent.getItemAtPosition(position).toString();
                    // The search text is only rewritten when it differs, because setText fires the
                    // search watcher, which moves the spinner again. Passing false keeps the
                    // suggestion list closed.
                    if (!selectedProduct.equals(productSearch.getText().toString())) {
                        productSearch.setText(selectedProduct, false);
                    }
                    for (String nom : productNames) {
                        if (nom.equals(selectedProduct)) {
                            int index = productNames.indexOf(nom);


                            // The stored sale price is shown as its integer part, so 1250.75
                            // becomes 1250. A price under 1 truncates to 0, and then the field and
                            // the helper text are cleared instead.
                            if ((int) Double.parseDouble(productPrices.get(index)) > 0) {
                                priceField.setText("" + (int) Double.parseDouble(productPrices.get(index)));

                            } else {
                                priceField.setText("");
                                productLayout.setHelperText("");
                            }

                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            productSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                        try {
                            // getPosition finds the entry whose text equals the typed text
                            // exactly, and the spinner is moved there before the lists are read at
                            // that index.
                            int position = productAdapter.getPosition("" + editable);
                            designationSpinner.setSelection(position);
                            selectedProduct = designationSpinner.getSelectedItem().toString();
                            for (String nom : productNames) {
                                if (nom.equals(selectedProduct)) {
                                    int index = productNames.indexOf(nom);

                                    // Kept for the quantity watcher's remaining-stock line.
                                    selectedIndex = index;

                                    productLayout.setHelperText("En Stock: " + productStocks.get(index));
                                    try {
                                        // A non-numeric id leaves selectedId at -1 rather than
                                        // failing the whole match.
                                        selectedId = Integer.parseInt(productIds.get(index));
                                    } catch (Exception e) {
                                        selectedId = -1;
                                        e.printStackTrace();
                                    }
                                    if ((int) Double.parseDouble(productPrices.get(index)) > 0) {
                                        priceField.setText("" + (int) Double.parseDouble(productPrices.get(index)));

                                        try {
                                            // Both image views show the same decoded bitmap; a
                                            // null entry clears them to transparent.
                                            if (productImages.get(index) != null) {
                                                byte[] data = productImages.get(index);
                                                image1.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                                                image2.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                                            } else {
                                                image1.setImageResource(android.R.color.transparent);
                                                image2.setImageResource(android.R.color.transparent);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The total is recomputed at once when a quantity is
                                        // already typed, so switching products updates it.
                                        if (!TextUtils.isEmpty(quantityField.getText().toString()) && !TextUtils.isEmpty(priceField.getText().toString())) {
                                            updateTotal();
                                        } else {
                                            totalView.setText("");
                                        }

                                    } else {
                                        // A zero price leaves the field empty, so the price
                                        // watcher blanks the total; the image is still updated.
                                        priceField.setText("");

                                        try {
                                            if (productImages.get(index) != null) {
                                                byte[] data = productImages.get(index);
                                                image1.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                                                image2.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                                            } else {
                                                image1.setImageResource(android.R.color.transparent);
                                                image2.setImageResource(android.R.color.transparent);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                            }

                        }catch (Exception e){
                            // Any failure while matching resets the price, helper text and images.
                            // Emptying the price also fires the price watcher.
                            priceField.setText("");
                            productLayout.setHelperText("");
                            if(!FieldValidator.isEmpty(quantityField) && !FieldValidator.isEmpty(priceField)){
                                updateTotal();
                            }
                            else {
                                totalView.setText("");

                            }
                            try {
                                image1.setImageResource(android.R.color.transparent);
                                image2.setImageResource(android.R.color.transparent);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            e.printStackTrace();
                        }

                }
            });

            priceField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                        // The total is recomputed on every price edit, but only when both fields
                        // hold text. Otherwise it is blanked, and the submit paths treat a blank
                        // total as not yet calculated.
                        if(!FieldValidator.isEmpty(quantityField) && !FieldValidator.isEmpty(priceField)){
                            updateTotal();
                        }
                        else {
                            totalView.setText("");

                        }
                }
            });


            quantityField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                        if(!FieldValidator.isEmpty(quantityField) && !FieldValidator.isEmpty(priceField)){
                            updateTotal();

                            try {
                                // Remaining stock is the loaded stock of the matched product minus
                                // the typed quantity; 10 in stock with 4 typed shows 6. A quantity
                                // above the stock gives a negative value here, while submitSale
                                // refuses such a sale.
                                double stock = Double.parseDouble(productStocks.get(selectedIndex)) - Double.parseDouble(quantityField.getText().toString());

                                stockLayout.setHelperText("Stock restant: " + gerant_main.formatWholeNumber(stock));

                            } catch (Exception e) {
                                stockLayout.setHelperText("");
                                e.printStackTrace();
                            }
                        }
                        else {
                            totalView.setText("");
                            stockLayout.setHelperText("");

                        }
                }
            });

            // This runs at the end of the loading block, after the lists, adapters and listeners
            // are in place.
            loadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        try {
            builder.setView(dialogView)
                    .setTitle(R.string.recette)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // An empty quantity closes the dialog with no message, and a zero
                                // or negative one only shows a toast.
                                if(!TextUtils.isEmpty(quantityField.getText().toString())) {
                                    if (Double.parseDouble(quantityField.getText().toString()) > 0) {

                                        SharedPreferences settings = getActivity().getSharedPreferences("app.norvilia.com.comptable", 0);
                                        // The MODE stored in the app's shared preferences decides
                                        // whether the daily ceiling check runs before the sale.
                                        String modelimite = settings.getString("MODE", "");
                                        if (modelimite.equals("mode limite")) {

                                            checkLimitAndSell(SaleDialogFragment.this);
                                        } else {

                                            submitSale();

                                        }
                                    } else
                                        Toast.makeText(getContext(), getString(R.string.lockquantite), Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {

                                // Unexpected failures are sent as a feedback mail holding the
                                // stored user id and the exception text, instead of a toast.
                                SharedPreferences preferences = getContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
                                String userid = preferences.getString("user_id", "null");
                                FeedbackMailTask mailTask = new FeedbackMailTask();
                                mailTask.execute(new String[]{preferences.getString("user_id", "null") + "  " + e, "feedback@company.example"});

                            }

                        }
                    })
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        // This listener does nothing; the button's default dismissal closes the
                        // dialog.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.create();


    }

    /**
     * p1 is the purchase cost and p2 the sale total. It returns true only when the loss prompt has
     * just been shown; for example, p1 1200 and p2 1000 shows a profit of -200.0 and returns true,
     * so the sale is not saved. With p1 at or below p2, or once loss sales are allowed, it returns
     * false.
     */
    public boolean checkNegativeProfit(double p1, double p2) {
        // Loss confirmation prompt (sale priced below purchase price).
        if (lossSaleAllowed == false) {
            if (p1 > p2) {
                lossWarningShown = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                // When the fragment gives no inflater, the fallback asks it to create one.
                if (inflater == null) inflater = onGetLayoutInflater(null);
                View dialogView = inflater.inflate(R.layout.negative_profit, null);

                TextView achat = dialogView.findViewById(R.id.achat);
                TextView vent = dialogView.findViewById(R.id.vent);
                TextView profit = dialogView.findViewById(R.id.profit);
                achat.setText("Votre prix d'achat: " + p1);
                vent.setText("Votre prix de vente: " + p2);
                profit.setText("Votre bénéfice: " + (p2 - p1));

                builder.setView(dialogView)
                        .setCancelable(false)
                        .setPositiveButton(R.string.fermer, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setNegativeButton("vendre à perte", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                lossWarningShown = false;
                                lossSaleAllowed = true;
                                Toast.makeText(getContext(), "Vente à perte autorisé, veuillez ressayer", Toast.LENGTH_LONG).show();


                            }
                        });
                builder.show();
                // The prompt is shown without waiting, so this returns true right away and the
                // caller stops; the button choice only affects later calls.
                return lossWarningShown;

            } else {
                return lossWarningShown = false;
            }
        }

        return lossWarningShown = false;
    }

    public static void checkLimitAndSell(SaleDialogFragment f) {
        // In limited mode, refuses the sale once the day's takings would exceed the ceiling.
        try {
            // The ceiling test uses whole units: today's total from DailyTotals plus the current
            // total. For example, 48000 + 3000 = 51000 is refused, while 48000 + 2000 = 50000
            // passes because the test is strictly greater.
            long D = new DailyTotals(f.getContext()).total;
            long recette=0;
            if(!TextUtils.isEmpty(f.quantityField.getText().toString()) && !TextUtils.isEmpty(f.totalView.getText().toString())) {
                // The displayed total is parsed as a double and truncated to a long.
                long p=new Double(f.totalView.getText().toString()).longValue();
                recette=D+p;
                String mode =gerant_main.mode;


                    if (recette > 50000L) {
                        Toast.makeText(f.getContext(), R.string.seuilrecette, Toast.LENGTH_LONG).show();
                        // A refusal also calls ExpiryNotifier.show(true), and submitSale is not
                        // called.
                        new ExpiryNotifier(f.getContext()).show(true);


                    }
            else
            {
                        f.submitSale();

            }

            }
            else
            {
                // An empty quantity or total means updateTotal has not filled the total yet.
                Toast.makeText(f.getContext(),f.getString(R.string.calcul_avant),Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, including a non-numeric total, ends with a generic toast and no sale.
            Toast.makeText(f.getContext(), "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();
        }
    }

    public final void submitSale() {
        // Cash sales are recorded here directly: stock, cash box and profit are updated and the
        // takings entry is added. Other payment modes are handed over to the credit sale dialog.
        try {
            // Only the exact label "en espèce" takes the cash path; every other spinner entry goes
            // to the credit dialog.
            if(paymentSpinner.getSelectedItem().toString().equals("en espèce")){
                // An empty product list means no product in stock was loaded.
                if(productNames.size()>0) {
            selectedProduct =productSearch.getText().toString();

            // The sale is dated with ventes.selectedDate, not today. The current time in
            // milliseconds is stored with it as a timestamp.
            Date selectedDate = ventes.selectedDate;
            SimpleDateFormat sdKeyformat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdMonthformat = new SimpleDateFormat("MM");
            SimpleDateFormat sdYearformat = new SimpleDateFormat("yyyy");

            saleDate = sdKeyformat.format(selectedDate);

            String saleMonth = sdMonthformat.format(selectedDate);

            String saleYear = sdYearformat.format(selectedDate);

                Date currentDate = new Date();
                long currentDateTime = currentDate.getTime();
                if (!TextUtils.isEmpty(quantityField.getText().toString()) && !TextUtils.isEmpty(totalView.getText().toString())) {

                    double p1 = purchasePrice;
                    // The sale total is truncated to a whole number; together with purchasePrice
                    // it feeds the loss check.
                    double p2 = new Double(totalView.getText().toString()).longValue();
                    if (checkNegativeProfit(p1, p2)) {
                        return;
                    } else {
                        database = ComptableDbHelper.getInstance(getContext());
                        database.openWritableDatabase();
                        String clientId = "";

                        // A typed client name is inserted and then looked up for its id. With no
                        // name, the entry is stored with an empty client id.
                        if (!TextUtils.isEmpty(clientName.getText())) {
                            database.insertClient(clientName.getText().toString().trim());
                            clientId = database.getClientIdByName(clientName.getText().toString().trim());

                        }

                        double c = database.getCaisseBalance();
                        long t = Long.parseLong(totalView.getText().toString());
                        // The cash box is raised by the sale total; a balance of 20000 and a total
                        // of 1500 give 21500. It is only written after the stock update succeeds.
                        double new_c = c + (double) t;
                        double B = database.getBenefice();
                        // Stock is reread from the database by name rather than taken from the
                        // loaded list. For example, 10 in stock and 3 sold leaves 7, while 12 sold
                        // gives -2 and is refused.
                        double stock = Double.parseDouble(database.getProductByName(selectedProduct).get("quantite_stock")) - Double.parseDouble(quantityField.getText().toString());

                        if (stock >= 0) {
                            Boolean A = database.updateProductStock(selectedProduct, stock);
                            // When the update by name reports failure, a second attempt by name
                            // and id is made if a valid id was matched.
                            if (!A && selectedId >= 0) {
                                A = database.updateProductStockById(selectedProduct, selectedId, stock);
                            }

                            if (A) {
                                database.updateCaisse(new_c);
                                long t2 = Long.parseLong(totalView.getText().toString());
                                // Profit grows by the margin; a profit of 5000, a total of 1500
                                // and a purchase cost of 1200 give 5300.
                                double new_B = B + (double) t2 - p1;


                                database.updateBenefice(new_B);
                                // The takings entry records the date key, timestamp, product,
                                // quantity, truncated total, purchase cost and client id.
                                database.addEncaissement(saleDate, String.valueOf(currentDateTime), selectedProduct, Double.parseDouble(quantityField.getText().toString()), new Double(totalView.getText().toString()).longValue(), purchasePrice, clientId);

                                // After a recorded sale, the sales list is refreshed and the
                                // dialogShown flag in gerant_main is set.
                                ventes.refreshSales();
                                gerant_main.dialogShown = true;



                            } else {
                                // Both stock updates failed, so the cash box, profit and takings
                                // stay untouched.
                                Toast.makeText(getContext(), " erreur detecté , modification du stock : " + selectedProduct, Toast.LENGTH_LONG).show();
                            }
                        } else {

                            Toast.makeText(getContext(), getString(R.string.quantite_insufisante) + " " + selectedProduct, Toast.LENGTH_LONG).show();
                        }
                    }

                } else
                    Toast.makeText(getContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
            }
                    else{ Toast.makeText(getContext(), getString(R.string.insertproduit), Toast.LENGTH_LONG).show();}

                }
            else{
                if(productNames.size()>0) {

                    selectedProduct =productSearch.getText().toString();
                    if(!TextUtils.isEmpty(quantityField.getText().toString()) && !TextUtils.isEmpty(totalView.getText().toString())) {

                        StockCreditSaleDialog saleCreditDialog = new StockCreditSaleDialog();

                        // The credit dialog gets the product name, the client name (not an id,
                        // unlike the cash path), the quantity, the truncated total, selectedId as
                        // rowID and purchasePrice as prevpaye. No database write happens here.
                        double quantity=Double.parseDouble(quantityField.getText().toString());
                        double p1 = purchasePrice;
                        long p2 = new Double(totalView.getText().toString()).longValue();
                        String clientid = "";

                        if (!TextUtils.isEmpty(clientName.getText())) {

                            clientid = clientName.getText().toString().trim();

                        }


                        saleCreditDialog.produit = selectedProduct;
                        saleCreditDialog.client = clientid;
                        saleCreditDialog.quantite = quantity;
                        saleCreditDialog.total = p2;
                        saleCreditDialog.rowID = selectedId;
                        saleCreditDialog.prevpaye = p1;

                        //Show DiaLog
                        saleCreditDialog.show(getActivity().getSupportFragmentManager(), getString(R.string.ventes));
                    }
                    else
                        Toast.makeText(getContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();

                }
                else
                    Toast.makeText(getContext(), getString(R.string.insertproduit), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Any exception in either path, such as no spinner selection or an unparseable number,
            // ends in this generic toast.
            Toast.makeText(getContext(), "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Computes total = quantity × price, truncated to a whole number, so 3 × 500 gives 1500 and 3
     * × 2.5 gives 7. It sets the total and purchasePrice only when the database entry for the
     * search-box name matches it; otherwise a not-available toast is shown and the previous total
     * stays.
     */
    public void updateTotal() {
        try {
            selectedProduct=productSearch.getText().toString();
            if (!TextUtils.isEmpty(quantityField.getText().toString()) && !TextUtils.isEmpty(priceField.getText().toString())) {
                try {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                    String devise = settings.getString("devise", "FCFA");
                    double prix = Double.parseDouble(quantityField.getText().toString()) * Double.parseDouble(priceField.getText().toString());
                    database = ComptableDbHelper.getInstance(getContext());
                    database.openReadableDatabase();
                    Map<String, String> produit = database.getProductByName(selectedProduct);
                    try {
                        // The exact name comparison rejects typed text that is not a product. An
                        // exception here is only logged, leaving the total and purchasePrice
                        // unchanged.
                        if (produit.get("nom").equals(selectedProduct)) {
                            totalView.setText("" + new Double(prix).longValue());
                            purchasePrice = Double.parseDouble(produit.get("prix_achat")) * Double.parseDouble(quantityField.getText().toString());
                        } else {
                            Toast.makeText(getContext(), R.string.disponibilite_produit, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric quantity or price shows a value error.
                    Toast.makeText(getContext(), "Valeur Incorrect", Toast.LENGTH_LONG).show();
                }
            } else {
                // This is reached mainly from the calculate button, since the watchers call this
                // method only when both fields are filled.
                Toast.makeText(getContext(), "Erreur détectée", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
