/*
 * Records the sale of a service either in cash or on credit. The service and client fields
 * autocomplete from stored names, picking a service fills an empty price with its stored price,
 * and editing price or quantity recomputes resultView as price times quantity through updateTotal.
 * Confirm requires a service name and, when the saved MODE preference is "mode limite", refuses
 * the sale once today's total plus this one exceeds 50000. saveSale then either writes a cash sale
 * to the cash balance, profit, receipts and service table, or hands the values to a
 * CreditSaleDialog.
 */
package app.credit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;
import expiry.ExpiryNotifier;
import androidx.fragment.app.DialogFragment;
import stats.DailyTotals;
import validation.FieldValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ServiceSaleDialog extends DialogFragment {
    public EditText priceInput,quantityInput;
    public AutoCompleteTextView productSearch,clientSearch;

    public Spinner paymentSpinner;
    public TextView resultView;
    public View dialogView;

    public ComptableDbHelper repository;
    public ArrayList<String> productNames=new ArrayList<String>();
    public ArrayList<String> clientNames=new ArrayList<String>();
    public ArrayAdapter<String> productAdapter;
    public ArrayAdapter<String> clientAdapter;
    /**
     * Shared between updateTotal, which resets and reparses it, and saveSale, which passes its
     * last value on; it stays 1 when the quantity field is empty.
     */
    public double quantity=1;

    public String designation, saleDateText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        LayoutInflater inflater = requireActivity().getLayoutInflater();

        dialogView = inflater.inflate(R.layout.revenus_services_credit, null);

        resultView=(TextView)dialogView.findViewById(R.id.result);
        priceInput=(EditText)dialogView.findViewById(R.id.prix);
        quantityInput=(EditText)dialogView.findViewById(R.id.quantite);
        productSearch=(AutoCompleteTextView)dialogView.findViewById(R.id.recherche);
        clientSearch=(AutoCompleteTextView)dialogView.findViewById(R.id.client_nom);

        paymentSpinner=(Spinner)dialogView.findViewById(R.id.paiement);

        repository=ComptableDbHelper.getInstance(requireContext());
        repository.openReadableDatabase();

        try {
            // The service adapter below is built on the list returned by getServiceNames, not on
            // productNames.
            productNames.clear();
            ArrayList produits=repository.getServiceNames();

            try {

                productAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, produits);
                productAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                productSearch.setAdapter(productAdapter);

                // clientNames is replaced by the list from getClientNames rather than filled in
                // place.
                clientNames=repository.getClientNames();
                clientAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, clientNames);
                clientAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                clientSearch.setAdapter(clientAdapter);
            }
            catch (Exception coll){
                coll.printStackTrace();
            }

            priceInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                    // Clearing resultView on an empty price matters because saveSale refuses to
                    // save while resultView is empty.
                    if(FieldValidator.isEmpty(priceInput)) resultView.setText("");
                    else
                        updateTotal();

                }

                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                }
            });

           productSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {

                    try{
                    // The stored price is only filled in while the price field is empty, so a
                    // typed price is never replaced; setting it fires the price watcher, which
                    // recomputes the total.
                    if (TextUtils.isEmpty(priceInput.getText().toString()))
                        priceInput.setText(repository.getServicePrice(productSearch.getText().toString().trim()));
                    }catch (Exception excep){excep.printStackTrace();}

                }

                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(final CharSequence s, int start, int before, int count) {}
            });


            quantityInput.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(final Editable s) {
                   // This watcher tests the price field, not the quantity, because an empty
                   // quantity counts as 1 in updateTotal.
                   if(FieldValidator.isEmpty(priceInput)) resultView.setText("");
                    else
                    updateTotal();
                }

                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                }
            });

        } catch (Exception c){
            c.printStackTrace();
        }






        AlertDialog.Builder builder=new AlertDialog.Builder(requireContext());
        try {
            builder.setView(dialogView)
                    .setTitle(R.string.recette)
                    .setPositiveButton(R.string.confirm, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    SharedPreferences sharedpref = requireActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
                                    // With no MODE saved the value is "", so the limit check is
                                    // skipped and the sale goes straight to saveSale.
                                    String modeapp = sharedpref.getString("MODE", "");
                                    if (TextUtils.isEmpty(productSearch.getText().toString().trim()))
                                        Toast.makeText(requireContext(), "Veuillez inserer la designation du service et le prix", Toast.LENGTH_LONG).show();
                                    else if (modeapp.equals("mode limite") && !TextUtils.isEmpty(resultView.getText().toString())) {
                                        long rec_jour = new DailyTotals(requireContext()).total;
                                        double nouvelle_recette = new Double(resultView.getText().toString());
                                        // The new amount is cut to a long before adding. Example:
                                        // today 48000 plus 3000 gives 51000, above 50000, so the
                                        // toast and ExpiryNotifier are shown and nothing is saved;
                                        // 47000 plus 3000 gives 50000, which is still saved.
                                        long totalrec = rec_jour + (long) nouvelle_recette;
                                        final String limiterecette = gerant_main.mode;
                                        if (totalrec > 50000) {
                                            Toast.makeText(requireContext(), R.string.seuilrecette, Toast.LENGTH_LONG).show();
                                            (new ExpiryNotifier(requireContext())).show(true);
                                        } else {

                                            saveSale();

                                        }
                                    } else
                                        saveSale();
                                }})

                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        // Closing writes nothing.
                        public void onClick(DialogInterface dialog, int id) {
                            /// rien
                        }
                    });}catch (Exception p){
            p.printStackTrace();}

        return builder.create();
    }


    /**
     * Recomputes resultView from the price and quantity fields and stores the name and quantity in
     * fields for saveSale.
     */
    public void updateTotal() {
        try{
            quantity=1;
            String devise = "FCFA";
            designation = productSearch.getText().toString().trim();
            if (!TextUtils.isEmpty(quantityInput.getText().toString()))
                quantity = Double.parseDouble(quantityInput.getText().toString());
            if (!TextUtils.isEmpty(priceInput.getText().toString())) {


                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
                    devise = prefs.getString("devise", "FCFA");
                    // Only a bad price reaches the NumberFormatException handler below and shows
                    // the "Valeur Incorrect" toast.
                    double total = Double.parseDouble(priceInput.getText().toString());
                    total = total * quantity;
                    Double prixtotal = new Double(total);
                    // longValue drops the fraction: price 1500 with quantity 2.5 gives 3750, and
                    // price 999.5 with quantity 1 gives 999.
                    resultView.setText("" + prixtotal.longValue());


                } catch (NumberFormatException p) {
                    Toast.makeText(requireContext(), "Valeur Incorrect", Toast.LENGTH_LONG).show();
                }
            }

        }catch (Exception xpt){xpt.printStackTrace();}
    }

    /**
     * Branches on the spinner text: exactly "en espèce" saves a cash sale here, and any other
     * choice opens the credit dialog.
     */
    public final void saveSale(){
        String clientid = "";
        if (paymentSpinner.getSelectedItem().toString().equals("en espèce")) {
            designation = productSearch.getText().toString().trim();

            Date localDate=ventes.selectedDate;
            final SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat simpledateformat2 = new SimpleDateFormat("MM");
            final SimpleDateFormat simpledateformat3 = new SimpleDateFormat("yyyy");
            String dateString = simpledateformat.format(localDate);
            saleDateText = dateString;
            String monthString = simpledateformat2.format(localDate);
            String yearString = simpledateformat3.format(localDate);
            long lacreationdette = new Date().getTime();
            // Both branches need a computed total in resultView, otherwise the calcul_avant toast
            // is shown and nothing is written.
            if(!TextUtils.isEmpty(resultView.getText().toString())) {
                repository = ComptableDbHelper.getInstance(requireContext());
                repository.openWritableDatabase();

                if (!TextUtils.isEmpty(clientSearch.getText())) {
                    repository.insertClient(clientSearch.getText().toString().trim());
                    // The client is optional; without one clientid stays "" in the receipt.
                    clientid = String.valueOf(repository.getClientIdByName(clientSearch.getText().toString().trim()));
                }
                double caisse_montant = repository.getCaisseBalance();
                // The full total is added to the cash balance and, below, to the profit as well,
                // with no cost subtracted: a total of 3000 raises each by 3000.
                caisse_montant = caisse_montant + Long.parseLong(resultView.getText().toString());
                double caisse_benefice = repository.getBenefice();

                repository.getProductByName(designation);

                repository.updateCaisse(caisse_montant);

                caisse_benefice = caisse_benefice + Long.parseLong(resultView.getText().toString()) - 0.0;
                repository.updateBenefice(caisse_benefice);

                //update encaissement and service

                repository.addEncaissement(saleDateText, String.valueOf(lacreationdette), designation, quantity, new Double(resultView.getText().toString()).longValue(), 0.0, clientid);


                // The service is stored with the typed unit price and zeros for the other values,
                // after the receipt that uses the total and the last quantity from updateTotal.
                repository.insertService(designation, 0.0, Double.parseDouble(priceInput.getText().toString()), 0.0, 0L);


                // updating infos


                ventes.refreshSales();

                // The sales list is refreshed and the static flag on gerant_main is set only when
                // the cash sale was written.
                gerant_main.dialogShown=true;
            }
            else{
                Toast.makeText(requireContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
            }

        }
        else{
            designation = productSearch.getText().toString().trim();
            if(!TextUtils.isEmpty(resultView.getText().toString())){
                if (!TextUtils.isEmpty(clientSearch.getText())) {
                    // In the credit path clientid holds the trimmed client name, not a database
                    // id, and is passed on as initialClient.
                    clientid = clientSearch.getText().toString().trim();
                }
                CreditSaleDialog credit=new CreditSaleDialog();
                credit.produit=designation;
                credit.initialClient=clientid;
                credit.quantite=quantity;

                // The computed total is handed over with nothing paid yet; the credit dialog is
                // shown through the activity's fragment manager, tagged with the ventes string.
                credit.total=new Double(resultView.getText().toString()).longValue();
                credit.prevpaye=0.0;
                credit.show(requireActivity().getSupportFragmentManager(),getString(R.string.ventes));
            }
            else Toast.makeText(requireContext(), getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();


        }
    }

}
