/*
 * Shows a dialog for recording a product sale in which the customer may pay only part of the
 * amount due. The caller assigns productName, unitPrice, amountDue, clientName and optionally
 * discountAmount before the dialog is created, because onCreateDialog reads them once to fill the
 * views and to bound the paid field. Indebted client names are loaded for autocompletion, and the
 * remaining balance is updated as the paid amount is typed. On confirm the client is stored and
 * the paid amount is added to the cash balance. A full payment also raises the profit, while a
 * partial one records a receivable and, for a new debtor, a debt entry; both paths add a receipt
 * and refresh the sales list.
 */
package app.credit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;
import filter.RangeInputFilter;
import androidx.fragment.app.DialogFragment;
import validation.FieldValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CreditSaleDialog2 extends DialogFragment {
    public ComptableDbHelper repository;
    public AutoCompleteTextView clientSearch;
    public EditText paidInput;
    /**
     * Filled from getClientsEndettes; used both as the autocomplete source and, on confirm, to
     * decide whether the typed client already has a debt entry.
     */
    public ArrayList<String> clientNames=new ArrayList<String>();

    public String clientName,productName,saleDateText;
    /**
     * discountAmount starts at 0 and is subtracted from amountDue only when a full payment is
     * added to the profit.
     */
    public double unitPrice,discountAmount=0;

    public TextView productView,quantityView,priceView,remainingView;
    public long amountDue;
    public View dialogView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            // on inflate le layout qui contiendra les val
            dialogView = inflater.inflate(R.layout.insertion_vente_credit, null);

        productView=(TextView)dialogView.findViewById(R.id.produit_credit);
        priceView=(TextView)dialogView.findViewById(R.id.m_produit_credit);
        quantityView=(TextView)dialogView.findViewById(R.id.qu_produit_credit);
        clientSearch=(AutoCompleteTextView)dialogView.findViewById(R.id.recherche);
        clientSearch.setText(clientName);
        paidInput=(EditText)dialogView.findViewById(R.id.totalpaye);
        remainingView=(TextView)dialogView.findViewById(R.id.m_restant_credit);

        productView.setText("" + productName);
        // quantityView shows unitPrice, and on confirm its text is parsed back with
        // Double.parseDouble as the quantity given to addEncaissement.
        quantityView.setText(""+  unitPrice);
        priceView.setText("" + amountDue);

        // The typed paid amount goes through a RangeInputFilter built from "0" and amountDue as
        // strings; the watcher below still handles a value above amountDue on its own.
        paidInput.setFilters(new InputFilter[] { new RangeInputFilter("0",""+amountDue) });

        try {
        repository=ComptableDbHelper.getInstance(requireContext());
        // The database read, the name loop, the adapter and the paid-field watcher share this
        // outer try, so an exception here also leaves the watcher unregistered.
        repository.openReadableDatabase();
        ArrayList<Map> clientsEndettes=repository.getClientsEndettes();



        try {

            // Cleared first so names from an earlier call on this instance are not listed twice.
            clientNames.clear();
            for (int i=0;i<=clientsEndettes.size()-1;i++){
                Map client=(Map)clientsEndettes.get(i);
                // Each row's "clients" entry is taken as a name.
                clientNames.add((String)client.get("clients"));
            }

        }
        catch (Exception arr){

        }
        try {
            android.widget.ArrayAdapter<String> arrayAdapter = new android.widget.ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, clientNames);
            clientSearch.setAdapter(arrayAdapter);

        }
        catch (Exception artoo){
            artoo.printStackTrace();
        }

            paidInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                    // An empty paid field shows the whole amountDue as remaining.
                    if(FieldValidator.isEmpty(paidInput)) remainingView.setText(""+amountDue);
                    else{
                    // Example: amountDue 5000 and 2000 typed gives 3000. With 6000 typed the
                    // result is -1000, so the warning toast appears and remainingView keeps its
                    // previous text.
                    long remaining=amountDue-Long.parseLong(paidInput.getText().toString());
                        if(remaining>=0)remainingView.setText(""+remaining);
                        else Toast.makeText(requireContext(),getString(R.string.versementctrl),Toast.LENGTH_LONG).show();
                    }
                }

                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                }
            });

        }catch (Exception excep){
            excep.printStackTrace();
        }



        AlertDialog.Builder builder=new AlertDialog.Builder(requireContext());
         try{
                builder.setView(dialogView)
                        .setTitle(R.string.recette)
                        .setPositiveButton(R.string.confirm, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                     // With an empty client field nothing is saved and the
                                     // insertclient toast is shown instead.
                                     if(!TextUtils.isEmpty(clientSearch.getText().toString())) {
                                         // An empty paid field counts as 0, so the whole amountDue
                                         // becomes a receivable.
                                         long total_paye=0;
                                          if(!FieldValidator.isEmpty(paidInput))
                                              total_paye=Long.parseLong(paidInput.getText().toString());
                                         Date localDate=ventes.selectedDate;
                                         final SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
                                         final SimpleDateFormat simpledateformat2 = new SimpleDateFormat("MM");
                                         final SimpleDateFormat simpledateformat3 = new SimpleDateFormat("yyyy");
                                         // The record date comes from ventes.selectedDate,
                                         // formatted as dd-MM-yyyy into saleDateText.
                                         String dateString = simpledateformat.format(localDate);
                                         saleDateText=dateString;
                                         String monthString = simpledateformat2.format(localDate);
                                         String yearString = simpledateformat3.format(localDate);
                                          // création_dette des id
                                         long lacreationdette=new java.util.Date().getTime();
                                         String clientid = "";
                                         repository=ComptableDbHelper.getInstance(requireContext());
                                         // insertClient runs with the typed name on every
                                         // confirmation, and the id is then fetched by that same
                                         // name for the receipt.
                                         repository.openWritableDatabase();

                                         if (!TextUtils.isEmpty(clientSearch.getText())) {
                                             repository.insertClient(clientSearch.getText().toString());
                                             clientid = String.valueOf(repository.getClientIdByName(clientSearch.getText().toString()));
                                         }


                                        //tester si il y a besoin de s'endetter
                                     if (amountDue - total_paye == 0) {

                                         //  update caisse
                                         double benefice = repository.getBenefice();

                                         // Full payment, e.g. amountDue 5000 paid 5000 with
                                         // discountAmount 200: cash rises by 5000 and profit by
                                         // 4800.
                                         repository.updateCaisse(repository.getCaisseBalance() + total_paye);
                                         repository.updateBenefice(benefice + (amountDue - discountAmount));

                                         //update encaissement (tout le montant a été encaissé donc la dette est nulle)
                                         repository.addEncaissement(saleDateText, String.valueOf(lacreationdette), productName, Double.parseDouble(quantityView.getText().toString()), total_paye, discountAmount, clientid);


                                     }
                                     else {

                                         // dejaclient compares the typed text with the names
                                         // loaded when the dialog was built, using exact,
                                         // case-sensitive equals.
                                         boolean dejaclient=false;

                                         try {
                                             for (int i = 0; i <= clientNames.size() - 1; i++) {
                                                 if (clientNames.get(i).equals(clientSearch.getText().toString()))
                                                     dejaclient = true;

                                             }
                                         } catch (Exception collect) {

                                         }

                                         if (!dejaclient)
                                             repository.insertClientDebt(saleDateText, String.valueOf(lacreationdette), clientSearch.getText().toString());

                                         //insert creance and encaissement, the paid amount goes to our caisse
                                         repository.insertCreance(saleDateText, String.valueOf(lacreationdette), clientSearch.getText().toString(), productName, unitPrice, discountAmount, amountDue, total_paye);
                                         // Partial payment, e.g. amountDue 5000 paid 2000: the
                                         // receivable stores both values, cash rises by 2000 only,
                                         // and the profit is left unchanged in this branch.
                                         double caisse_montant = repository.getCaisseBalance();

                                         repository.getProductByName(productName);

                                         repository.updateCaisse(caisse_montant + total_paye);

                                         repository.addEncaissement(saleDateText, String.valueOf(lacreationdette), productName, Double.parseDouble(quantityView.getText().toString()), total_paye, discountAmount, clientid);




                                     }
                                         //updating infos


                                     ventes.refreshSales();
                                         // Sets the static flag on gerant_main after the sales
                                         // list refresh; it is not set when the client field is
                                         // empty.
                                         gerant_main.dialogShown=true;
                                     }
                                     else
                                         Toast.makeText(requireContext(),getString(R.string.insertclient),Toast.LENGTH_LONG).show();
                                    }
                                })
                            .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                                // The close button adds nothing beyond the dialog's own dismissal,
                                // so nothing is written.
                                public void onClick(DialogInterface dialog, int id) {



                                }
                            });  }catch (Exception p){
            p.printStackTrace();
        }

        return builder.create();
    }




}
