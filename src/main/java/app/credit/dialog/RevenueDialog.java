/*
 * Shows a form dialog for recording a sale. Menu names and prices come from ComptableDbHelper into
 * two parallel lists that feed a designation spinner and a search box, and client names feed a
 * suggestion box. Text watchers on price, quantity and search keep resultView set to quantity
 * times price as a whole number. The confirm button may first check a daily cap of 50000 in "mode
 * limite", then calls saveSale. saveSale either books a cash receipt and updates the cash balance,
 * or passes the line to CreditSaleDialog2 for any other payment choice.
 */
package app.credit.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import stats.DailyTotals;
import validation.FieldValidator;
import androidx.fragment.app.DialogFragment;
import expiry.ExpiryNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The public fields are filled in onCreateDialog and then shared by the listeners, updateTotal and
 * saveSale, so the views must be bound before any of them runs.
 */
public class RevenueDialog extends DialogFragment {
    public View dialogView;
    public ComptableDbHelper database;
    /**
     * designations and prices are kept parallel, so index i of one matches index i of the other;
     * the spinner listener and the search watcher look up prices by that shared index.
     */
    public ArrayList<String> designations = new ArrayList<String>();
    public ArrayList<String> prices = new ArrayList<String>();
    public ArrayList<String> clientNames = new ArrayList<String>();
    public ArrayAdapter<String> designationAdapter;
    public ArrayAdapter<String> clientAdapter;
    public Spinner designationSpinner, paymentSpinner;
    public AutoCompleteTextView clientNameInput;
    public AutoCompleteTextView searchInput;
    public EditText quantityInput;
    public EditText priceInput;
    public TextView resultView;
    /**
     * Set only by saveSale, as dd-MM-yyyy text.
     */
    public String saleDate;
    /**
     * Overwritten by the spinner listener, the search watcher, updateTotal and saveSale, so it
     * always holds the last selection any of them read.
     */
    public String selectedDesignation;
    /**
     * Defaults to 1; updateTotal resets it on each call, and saveSale passes it on as the line
     * quantity.
     */
    public double quantity=1;

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.revenus_menu_restau, null);
        resultView = dialogView.findViewById(R.id.result);

        priceInput = dialogView.findViewById(R.id.prix);
        quantityInput = dialogView.findViewById(R.id.quantite);
        searchInput = dialogView.findViewById(R.id.recherche);
        clientNameInput=dialogView.findViewById(R.id.client_nom);
        paymentSpinner=dialogView.findViewById(R.id.paiement);

        database = ComptableDbHelper.getInstance(requireContext());
        // Menu and client lists are read here; saveSale reopens the helper for writing later.
        database.openReadableDatabase();
        try {
            ArrayList<String> designationList = database.getMenuNames();
            ArrayList<String> priceList = database.getMenuPrices();

            try {
                designations.clear();
                prices.clear();
                // Copies element by element; if either query fails, the empty catch below leaves
                // whatever was copied, which can leave the two lists unequal in length.
                for (int i = 0; i <= designationList.size() - 1; i++) {
                    String name = designationList.get(i);
                    designations.add(name);
                }
                for (int i = 0; i <= priceList.size() - 1; i++) {
                    String name = priceList.get(i);
                    prices.add(name);
                }
            } catch (Exception e) {
            }
            // Obtention d'une reference vers le spinner.
            try {
                designationSpinner = (Spinner) dialogView.findViewById(R.id.designation);

                // Creation de l'adapteur
                designationAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item,
                        designations);

                // Layout utilise quand la liste des dishes apparait
                designationAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

                // Application de l'adapteur au spinner
                designationSpinner.setAdapter(designationAdapter);
                searchInput.setAdapter(designationAdapter);
                // Pre-fills the first menu price. With an empty menu, get(0) throws and the catch
                // below skips the rest of this block, including client suggestions.
                priceInput.setText(prices.get(0));
                // Replaces the initial empty list, so clientAdapter is built over the database
                // result.
                clientNames=database.getClientNames();
                clientAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item,
                        clientNames);
                clientAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

                clientNameInput.setAdapter(clientAdapter);
            } catch(Exception d){
                d.printStackTrace();
            }
            priceInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty price clears the total; otherwise updateTotal recomputes it,
                    // reading an empty quantity as 1.
                    if (FieldValidator.isEmpty(priceInput)) resultView.setText("");
                    else updateTotal();
                }
            });
            // Listener apres changement d'un champs vers l'autre,
            searchInput.addTextChangedListener(new TextWatcher() {
                // Runs after each edit in the search box and moves the spinner to the item whose
                // text matches exactly.
                public void afterTextChanged(Editable s) {
                    try {
                        String correctText = "" + s;
                        //Mettre en cache le premier element s'il ya une correspondance.
                        int correctIndex = designationAdapter.getPosition(correctText);
                        // getPosition returns -1 when the typed text is not an exact item; if any
                        // step in this block throws, the catch falls back to the first designation
                        // and its price.
                        designationSpinner.setSelection(correctIndex);
                        //Recuperer le nom du dishes selectionné
                        selectedDesignation = designationSpinner.getSelectedItem().toString();
                        //Recuperer le prix correspondant
                        for (String item : designations) {
                            if (item.equals(selectedDesignation)) {
                                int correspondingIndex = designations.indexOf(item);
                                // The stored price is cut to an int before it is used, e.g.
                                // "1500.75" becomes 1500; only a positive result is written to the
                                // field.
                                if ((int) Double.parseDouble(prices.get(correspondingIndex)) > 0) {


                                    // Setting the text also fires the price watcher, so the total
                                    // is recomputed there as well as just below.
                                    priceInput.setText((int) Double.parseDouble(prices.get(correspondingIndex)) + "");
                                    if (TextUtils.isEmpty(quantityInput.getText().toString()) || TextUtils.isEmpty(priceInput.getText().toString()))
                                        resultView.setText("");
                                    else
                                        updateTotal();
                                } else {
                                    // A zero or negative price clears the field, and the price
                                    // watcher then clears the total.
                                    priceInput.setText("");
                                }
                            }
                        }
                    } catch (Exception m) {
                        //Connaitre la position de l'item dans la liste.
                        int correspondingIndex = designations.indexOf(designations.get(0));


                        //On construit le contenu du prix.
                        priceInput.setText((int) Double.parseDouble(prices.get(correspondingIndex)) + "");

                        //On definit la position du 1er produit
                        String correctText = "" + designations.get(0);
                        int correctIndex = designationAdapter.getPosition(correctText);
                        designationSpinner.setSelection(correctIndex);
                        if (FieldValidator.isEmpty(quantityInput) || FieldValidator.isEmpty(priceInput))
                            resultView.setText("");
                        else
                            updateTotal();
                        m.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
            // On a spinner choice, the price at the same index is copied as stored, without the
            // int cut the search watcher applies; the price watcher then recomputes the total.
            designationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    //Recuperer le nom du dishes selectionne.

                    selectedDesignation = adapterView.getItemAtPosition(i).toString();
                    //Recuperer le prix correspondant.
                    priceInput.setText("" + prices.get(i));
                };

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            quantityInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only an empty price clears the total; an empty quantity still computes,
                    // because updateTotal treats it as 1.
                    if (FieldValidator.isEmpty(priceInput)) resultView.setText("");
                    else updateTotal();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        try {
            builder.setView(dialogView)
                    // Add action buttons
                    .setTitle(R.string.recette)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Reads "MODE" from the app's private preferences; any other value, or
                            // none, saves with no cap.
                            SharedPreferences pref = requireActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
                            String mode = pref.getString("MODE", "");
                            // En mode limite, les recettes sont plafonnées à 50000.
                            if (mode.equals("mode limite")) {

                                // Adds the amount now shown to DailyTotals' total. For example,
                                // 48000 plus 3000 gives 51000, which is over 50000, so the sale is
                                // refused and the notice shown; 47000 plus 3000 gives exactly
                                // 50000 and is saved.
                                long bigNumber = new DailyTotals(requireContext()).total;
                                bigNumber += (new Double(resultView.getText().toString()).longValue());
                                mode = gerant_main.mode;
                                if (bigNumber > 50000) {
                                    Toast.makeText(requireContext(), R.string.seuilrecette, Toast.LENGTH_LONG).show();
                                    ExpiryNotifier expiredVersionDialog = new ExpiryNotifier(requireContext());
                                    expiredVersionDialog.show(true);
                                } else {
                                    saveSale();

                                }
                            } else {
                                saveSale();

                            }


                        }
                    })
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is returned even if the setup above failed partway, because each failure is
        // only printed.
        return builder.create();
    }
    /**
     * Computes quantity times price and writes it to resultView as a long with the fraction
     * dropped. For example, quantity 2.5 and price 333 give 832.5, shown as "832". When the price
     * field is empty, the existing result is left alone.
     */
    public void updateTotal() {
        try {
            quantity = 1;
            //Recuperer le nom du dishes selectionne.
            selectedDesignation = designationSpinner.getSelectedItem().toString();

            //Recuperer le prix correspondant.

            if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                // A quantity that is not a number throws here and reaches the outer catch, so no
                // toast appears and the old result stays.
                quantity = Double.parseDouble(quantityInput.getText().toString());
            } else {
                quantity = 1;
            }
            //Recuperer le prix
            if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                // Recuperer la monnaie parametre du systeme
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
                String currency = sp.getString("devise", "FCFA");

                try {
                    double priceValue = Double.parseDouble(priceInput.getText().toString());
                    priceValue = quantity * priceValue;
                    //Afficher le resultat dans le textView
                    resultView.setText("" + new Double(priceValue).longValue());

                } catch (NumberFormatException e) {
                    // Only a price that cannot be parsed gets this toast.
                    Toast.makeText(requireContext(), "Valeur Incorrect", Toast.LENGTH_LONG).show();

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Saves the line on confirm. The payment text "en espèce" must match exactly to take the cash
     * path; any other choice opens the credit dialog. Both paths need a non-empty resultView, or
     * they show the calcul_avant message.
     */
    public final void saveSale(){
        String clientId;
        double nouvelleCaisse=0;
        double existingCaisse;
        long parsedEpoch;
        Date d;
        clientId="";
        try {
            if(paymentSpinner.getSelectedItem().toString().equals("en espèce")) {
                selectedDesignation = designationSpinner.getSelectedItem().toString();



                // The sale date comes from the date selected in ventes, while parsedEpoch below is
                // the current clock time, so the two can differ.
                d = ventes.selectedDate;
                SimpleDateFormat df2  =new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat df0  =new SimpleDateFormat("MM");
                SimpleDateFormat df1  =new SimpleDateFormat("yyyy");
                saleDate = df2.format(d);
                String month=df0.format(d);
                String year=df1.format(d);
                parsedEpoch = new Date().getTime();
                if (!TextUtils.isEmpty(resultView.getText().toString())) {
                    database = ComptableDbHelper.getInstance(requireContext());
                    database.openWritableDatabase();
                    // With a client name, the client is inserted and its id looked up again by the
                    // trimmed name; without one, clientId stays an empty string.
                    if(!TextUtils.isEmpty(clientNameInput.getText())){
                    database.insertClient(clientNameInput.getText().toString().trim());
                        clientId=String.valueOf(database.getClientIdByName(clientNameInput.getText().toString().trim()));
                     }





                    existingCaisse = database.getCaisseBalance();
                    String amountString = resultView.getText().toString();

                    // resultView only ever holds whole numbers written by updateTotal, which lets
                    // Long.parseLong read it. New balance example: 12000 plus 3750 gives 15750.
                    long amountValue = Long.parseLong(amountString);
                    double parsedAmount = (double) amountValue;
                    nouvelleCaisse = existingCaisse + parsedAmount;



                    try {
                        database.getProductByName(selectedDesignation);
                        // The balance update and the receipt insert share one try, so a failure in
                        // either shows the fill-in toast.
                        database.updateCaisse(nouvelleCaisse);

                        database.addEncaissement(saleDate,String.valueOf(parsedEpoch),selectedDesignation,quantity,(new Double(resultView.getText().toString()).longValue()),0,clientId);


                        ventes.refreshSales();

                        // Set only after the writes and the sales refresh have finished without
                        // throwing.
                        gerant_main.dialogShown=true;

                    } catch (Exception r) {
                        Toast.makeText(requireContext(), "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();

                    }

                } else {
                    Toast.makeText(requireContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();

                }
            }else {
                    selectedDesignation = designationSpinner.getSelectedItem().toString();
                if (!TextUtils.isEmpty(resultView.getText().toString())) {
                    // Passes the line to the credit dialog: unitPrice gets the quantity, amountDue
                    // gets the computed total, and the discount is 0.
                    CreditSaleDialog2 joinCart=new CreditSaleDialog2();
                    String productName=selectedDesignation;
                    String clientName="";
                    double qty=quantity;
                    long price=new Double(resultView.getText().toString()).longValue();
                    if (!TextUtils.isEmpty(clientNameInput.getText()))
                        clientName=clientNameInput.getText().toString().trim();
                    joinCart.productName=productName;
                    joinCart.clientName=clientName;
                    joinCart.unitPrice =qty;
                    joinCart.amountDue =price;
                    joinCart.discountAmount =0;
                    joinCart.show(requireActivity().getSupportFragmentManager(),getString(R.string.ventes));
                } else {
                    Toast.makeText(requireContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
                }


                }


        } catch(Exception k){
            // Catches failures outside the inner try, such as a payment spinner with no selection.
            Toast.makeText(requireContext(), "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();

        }
    }


}
