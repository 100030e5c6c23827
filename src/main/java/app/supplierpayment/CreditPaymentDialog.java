/*
 * Shows one supplier credit entry (product, quantity, total cost and amount already paid) and lets
 * the user type a new payment, updating the remaining balance live as they type. A tappable date
 * label defaults to today in dd-MM-yyyy form and can be replaced from a calendar picker. On
 * confirm, the dialog stores the new cumulative payment in the credit row matched by recordTime
 * and subtracts the payment from the cash balance. It deletes the credit when nothing remains,
 * writes outflow and payment-history records, and then rebuilds the static lists and total held by
 * credit_par_fournisseur so that screen's list shows the new figures. The public fields must be
 * set before the dialog is created, because onCreateDialog reads them once to fill the view and
 * its limits.
 */
package app.supplierpayment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_par_fournisseur;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import app.database.ComptableDbHelper;
import androidx.fragment.app.DialogFragment;
import filter.RangeInputFilter;
import validation.FieldValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

//Dialog for recording a payment on a supplier credit
public class CreditPaymentDialog extends DialogFragment{
    /**
     * Input set by the caller before showing; its double type means it prints with a decimal part,
     * e.g. 2 becomes "2.0" in the labels and history text.
     */
    public double quantity;
    public long totalPrice;
    public long amountPaid;
    public String productName;
    public String supplierName;
    /**
     * Key of the credit row: used in the "time=?" update, in the delete and in every outflow and
     * history record written on confirm.
     */
    public String recordTime;
    public EditText paymentInput;
    public TextView supplierText, productText, quantityText, amountText, paymentText, remainingText, completeText;
    public ComptableDbHelper database;
    public View mView;
    public TextView dateText;
    /**
     * Starts empty and is replaced with today's date in onCreateDialog, then possibly by a
     * calendar pick; the confirm handler reads whatever value it holds last.
     */
    public String selectedDate = "";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view is handed to AlertDialog.Builder.setView
        // further down.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mView = inflater.inflate(R.layout.versement_creances, null);
        supplierText = mView.findViewById(R.id.client);
        productText = mView.findViewById(R.id.produit_credit);
        quantityText = mView.findViewById(R.id.qu_produit_credit);
        amountText = mView.findViewById(R.id.m_produit_credit);
        paymentText = mView.findViewById(R.id.versement);
        LinearLayout linearDate = mView.findViewById(R.id.dte_prise_en_compte);
        dateText = mView.findViewById(R.id.date_prise_en_compte);
        TextView payementTitle = mView.findViewById(R.id.versement_text);
        TextView clientTitle = mView.findViewById(R.id.fournisr);
        // The shared layout's title labels and input hint are overwritten here with
        // supplier-facing text.
        payementTitle.setText("Total payé : ");
        clientTitle.setText("Fournisseur");
        paymentInput = mView.findViewById(R.id.totalpaye);
        paymentInput.setHint("Nouveau paiement");
        remainingText = mView.findViewById(R.id.m_restant_credit);
        completeText = mView.findViewById(R.id.credit_complete);
        //Remplissage des données préalablement enregistrées
        productText.setText(""+productName);
        quantityText.setText(""+quantity);
        amountText.setText(""+totalPrice);
        supplierText.setText(""+supplierName);
        paymentText.setText(""+amountPaid);
        // Outstanding balance, e.g. totalPrice 50000 and amountPaid 20000 give 30000.
        remainingText.setText(""+(totalPrice - amountPaid));
        linearDate.setVisibility(View.VISIBLE);
        // Passes 0 and the outstanding balance as text bounds to RangeInputFilter, e.g. "0" and
        // "30000" for the figures above.
        paymentInput.setFilters(new InputFilter[]{new RangeInputFilter("0", ""+(totalPrice - amountPaid))});
        try {
            paymentInput.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable s) {
                    // Empty input takes the else branch, which restores the full outstanding
                    // balance and clears the completion label.
                    if (FieldValidator.isEmpty(paymentInput) == false) {
                        long payment = Long.parseLong(paymentInput.getText().toString());
                        // Worked case with 30000 outstanding: typing 10000 shows 20000 remaining;
                        // typing 30000 shows 0 and the completion label; typing 35000 shows the
                        // warning toast instead.
                        if(payment <= totalPrice - amountPaid){
                            long remaining = totalPrice - amountPaid
                                    - Long.parseLong(paymentInput.getText().toString());
                            remainingText.setText("" + remaining);
                            completeText.setText("");
                            // Reads the balance back from the label just written, so the
                            // completion text appears only when the payment exactly clears the
                            // credit.
                            if(Long.parseLong(remainingText.getText().toString()) == 0){
                                completeText.setText(R.string.credit_complete);
                            }
                        }
                        else {
                            // In this branch remainingText is not rewritten, so it keeps the last
                            // accepted value, and the confirm handler reads that label.
                            Toast.makeText(getContext(), getString(R.string.versementctrl),
                                    Toast.LENGTH_LONG).show();
                            completeText.setText("");
                        }
                    } else {
                        completeText.setText("");
                        remainingText.setText("" + (totalPrice - amountPaid));
                    }
                }

                public void  beforeTextChanged(CharSequence s, int start, int count, int after)
                {  }
                public void  onTextChanged(CharSequence s, int start, int before, int count)
                {  }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        //Choisir la date de la note
        Date date = new Date();
        // Same dd-MM-yyyy shape that the calendar listener builds by hand, so both paths give
        // identically formatted strings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        selectedDate = dateFormat.format(date);
        dateText.setText(selectedDate);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog picker = new Dialog(getContext());
                picker.setContentView(R.layout.dialog_date_choose);
                CalendarView calendarView = picker.findViewById(R.id.calendarView);
                calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                    @Override
                    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                        //Format the chosen date as dd-MM-yyyy
                        int realMont = month+1;
                        // The four branches zero-pad day and month separately to two digits each,
                        // e.g. day 12 with month 9 gives "12-09-" plus the year.
                        if(dayOfMonth<10) {
                            if(realMont < 10) {
                                selectedDate = "0" + dayOfMonth + "-0" + realMont + "-" + year;
                            } else {
                                selectedDate = "0" + dayOfMonth + "-" + realMont + "-" + year;
                            }
                        }else {
                            if(realMont < 10){
                                selectedDate = dayOfMonth + "-0" + realMont + "-" + year;
                            }else {
                                selectedDate = dayOfMonth + "-" + realMont + "-" + year;
                            }
                        }
                        dateText.setText(selectedDate);
                        // The picker closes on the first date change, so one tap both selects the
                        // day and dismisses it.
                        picker.dismiss();
                    }
                });
                picker.show();
            }
        });
        // Build alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        try {
            builder.setView(mView)
                    .setTitle(R.string.recette)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // With an empty input nothing is written and the dialog simply closes,
                            // as positive buttons dismiss an AlertDialog.
                            if (FieldValidator.isEmpty(paymentInput) == false) {
                                //Update the total payment of this supplier
                                database = ComptableDbHelper.getInstance(getContext());
                                // The row update below is skipped when database.database is null
                                // after this call; the later helper calls still run.
                                database.openWritableDatabase();
                                // Cumulative total stored in "versement", e.g. 20000 already paid
                                // plus a new 10000 gives 30000.
                                double totalPayment = Long.parseLong(paymentInput.getText().toString()) + amountPaid;
                                if (database.database != null) {
                                    ContentValues values = new ContentValues();
                                    values.put("versement", Double.valueOf(totalPayment));
                                    try {
                                        // Table name is suffixed with
                                        // multi_boutique.entrepriseSuffix; an exception from the
                                        // update is printed and the remaining steps still run.
                                        database.database.update("credit_fournisseur" + multi_boutique.entrepriseSuffix,
                                                values, "time=?", new String[]{recordTime});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                //Soustraction du montant du crédit dans le Total Credit
                                double totalCredit = database.getCaisseBalance();
                                double costSupplier = Long.parseLong(paymentInput.getText().toString());
                                database.updateCaisse(totalCredit - costSupplier);
                                // Deletes the credit row when the displayed remaining balance is
                                // zero.
                                if(Long.parseLong(remainingText.getText().toString())==0){
                                    database.deleteCreditFournisseur(recordTime);
                                }
                                // Writes two outflow records with the same date, key, description
                                // and amount; this one also carries the "Achat de marchandises"
                                // category.
                                database.insertDecaissement(selectedDate, recordTime, "Reglement "+supplierName
                                                + " (" + quantity + " " + productName + ")",
                                        "Achat de marchandises", Long.parseLong(paymentInput.getText().toString()));
                                database.insertDecaissementUnique(selectedDate, recordTime, "Reglement "+supplierName
                                                + " (" + quantity + " " + productName + ")",
                                        Long.parseLong(paymentInput.getText().toString()));
                                // History text spans four lines: quantity and product, the new
                                // payment and supplier, the cumulative paid amount, and the
                                // remaining balance read from the label.
                                database.addVersementHistory(selectedDate, recordTime, "credit_fournisseur", ""+quantity+" "+productName+"\n"
                                                +"Versement de "+ Long.parseLong(paymentInput.getText().toString()) + " à "+supplierName
                                                + "\nTotal Payé: "
                                                +(Long.parseLong(paymentInput.getText().toString())+amountPaid)+" "
                                                +"\nReste: "+Long.parseLong(remainingText.getText().toString()));
                                // Load the credit entries of this supplier
                                ArrayList<Map> mapArray = database.getCreditFournisseurByName(supplierName);
                                //Refresh the supplier credit list
                                credit_fournisseur.refreshCredits();
                                //listView for the AlertDialog
                                ListView lv2 = credit_par_fournisseur.listView;
                                try {
                                    // The static lists of credit_par_fournisseur are parallel by
                                    // index, so all of them are cleared and the total reset before
                                    // refilling.
                                    credit_par_fournisseur.suppliers.clear();
                                    credit_par_fournisseur.products.clear();
                                    credit_par_fournisseur.quantities.clear();
                                    credit_par_fournisseur.costs.clear();
                                    credit_par_fournisseur.payments.clear();
                                    credit_par_fournisseur.times.clear();
                                    credit_par_fournisseur.total = 0;
                                    for (int i = 0; i <= mapArray.size() - 1; i++) {
                                        Map<String, String> map = mapArray.get(i);
                                        // Rows whose "date" is "vide" are excluded from both the
                                        // lists and the total.
                                        if (!map.get("date").equals("vide")) {
                                            credit_par_fournisseur.times.add(map.get("time"));
                                            credit_par_fournisseur.suppliers.add(map.get("fournisseurs"));
                                            credit_par_fournisseur.products.add(map.get("produit"));
                                            credit_par_fournisseur.quantities.add(map.get("quantite"));
                                            credit_par_fournisseur.costs.add(map.get("coût"));
                                            credit_par_fournisseur.payments.add(map.get("versement"));
                                            //Sum total credit
                                            try {
                                                // Each entry adds cost minus payment, each parsed as
                                                // Double and truncated to long, e.g. "50000.0" and
                                                // "30000.0" add 20000; a NumberFormatException skips
                                                // only that entry's contribution, while its list
                                                // items remain.
                                                credit_par_fournisseur.total += (new Double(map.get("coût")).longValue()
                                                        - new Double(map.get("versement")).longValue());
                                            }catch (NumberFormatException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Some currencies get a code suffix and others a symbol
                                    // prefix; any currency not named here falls back to the total
                                    // followed by the stored currency text.
                                    if (credit_par_fournisseur.currency.equals("FCFA")) {
                                        credit_par_fournisseur.totalView.setText(credit_par_fournisseur.total + " " + credit_par_fournisseur.currency);
                                    } else if (credit_par_fournisseur.currency.equals("FRANC GUINEEN")) {
                                        credit_par_fournisseur.totalView.setText(credit_par_fournisseur.total + " GNF");
                                    } else if (credit_par_fournisseur.currency.equals("NAIRA")) {
                                        credit_par_fournisseur.totalView.setText("\u20A6 " + credit_par_fournisseur.total);
                                    } else if (credit_par_fournisseur.currency.equals("CEDIS")) {
                                        credit_par_fournisseur.totalView.setText("GH\u20B5 " + credit_par_fournisseur.total);
                                    } else if (credit_par_fournisseur.currency.equals("SHILLING KENYA")) {
                                        credit_par_fournisseur.totalView.setText("KSh " + credit_par_fournisseur.total);
                                    } else if (credit_par_fournisseur.currency.equals("FRANC RWANDAIS")) {
                                        credit_par_fournisseur.totalView.setText(credit_par_fournisseur.total + " RWF");
                                    } else {
                                        credit_par_fournisseur.totalView.setText(credit_par_fournisseur.total + " " + credit_par_fournisseur.currency);
                                    }
                                    //Set list
                                    app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_par_fournisseur.CreditEntryAdapter adapter = new app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_par_fournisseur.CreditEntryAdapter(credit_par_fournisseur.times,
                                            credit_par_fournisseur.suppliers, credit_par_fournisseur.products, credit_par_fournisseur.quantities,
                                            credit_par_fournisseur.costs, credit_par_fournisseur.costs, credit_par_fournisseur.payments);
                                    // The adapter is built from the freshly rebuilt lists and set
                                    // on the static list view of credit_par_fournisseur.
                                    credit_par_fournisseur.listView.setAdapter(adapter);
                                }catch (Exception e){
                                    // Any exception during the rebuild is printed, and the closing
                                    // and toast steps still run.
                                    System.out.print(e);
                                }
                                //Close database
                                credit_par_fournisseur.dbHelper.database.close();
                                // Set after the database held by credit_par_fournisseur.dbHelper
                                // is closed; this shared static flag is read outside this dialog.
                                gerant_main.dialogShown = true;
                                //Affiche un message
                                Toast.makeText(getContext(), getString(R.string.effectue),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    })
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        // Cancel writes nothing; the AlertDialog dismisses itself.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }catch (Exception e){
            // An exception while configuring the builder is printed, and a dialog is still created
            // from whatever was configured.
            e.printStackTrace();
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
