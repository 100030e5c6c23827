/*
 * Shows a dialog in which the user records a payment against an outstanding receivable, then
 * writes that payment to the database. The caller fills the public fields (type, creditId,
 * totalAmount, paidAmount, quantity, clientName, stockCost) before the dialog is created, because
 * onCreateDialog reads them to fill the views and to bound the input. A text watcher keeps the
 * remaining-amount view in step with the typed payment, and the confirm handler reads that view
 * back to decide whether the debt is settled. On confirm, the branch depends on type ("CREDIT
 * CLIENT", "FACTURE" or anything else), and then a history entry is logged and the credit lists
 * are refreshed.
 */
package payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.creances.creances;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.creances.creances_individuelle;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.database.ComptableDbHelper;
import validation.FieldValidator;
import androidx.fragment.app.DialogFragment;
import filter.RangeInputFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CreditPaymentDialog extends DialogFragment {
    public TextView productNameText;
    public TextView quantityText;
    public TextView productAmountText;
    public double quantity;
    public EditText paymentInput;
    public TextView remainingText;
    /**
     * Amount already paid before this dialog opens; the outstanding balance is always derived as
     * totalAmount minus this value.
     */
    public long paidAmount;
    public long totalAmount;
    public String creditId;
    public String type;
    public TextView clientText;
    public TextView paidText;
    public TextView creditStatusText;
    public String clientName;
    public ComptableDbHelper database;
    public View mView;
    public Switch creditSwitch;
    /**
     * Purchase cost of the goods, read only in the last confirm branch to compute profit once the
     * debt is fully paid.
     */
    public double stockCost = 0;
    /**
     * Overwritten on confirm with the current day formatted as dd-MM-yyyy.
     */
    public String date;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The parent is null because the AlertDialog built below hosts the view, not an existing
        // layout.
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        mView = inflater.inflate(R.layout.versement_creances, null);
        LinearLayout dialog_layout_produit = mView.findViewById(R.id.prduit_textview);
        LinearLayout dialog_layout_facture = mView.findViewById(R.id.facture_textvie);
        LinearLayout dialog_layout_credit_client = mView.findViewById(R.id.prduit_textview1);
        clientText = mView.findViewById(R.id.client);
        productNameText = mView.findViewById(R.id.produit_credit);
        quantityText = mView.findViewById(R.id.qu_produit_credit);
        productAmountText = mView.findViewById(R.id.m_produit_credit);
        paidText = mView.findViewById(R.id.versement);
        paymentInput = mView.findViewById(R.id.totalpaye);
        remainingText = mView.findViewById(R.id.m_restant_credit);
        creditStatusText = mView.findViewById(R.id.credit_complete);
        creditSwitch = mView.findViewById(R.id.switch1);
        // Appending "" turns each value into text so setText gets a String rather than a resource
        // id.
        productNameText.setText(type + "");
        quantityText.setText(quantity + "");
        productAmountText.setText(totalAmount + "");
        clientText.setText(clientName + "");
        paidText.setText(paidAmount + "");
        // Starting balance shown before any input; for example a total of 5000 with 2000 paid
        // shows 3000.
        long reste = totalAmount - paidAmount;
        remainingText.setText(reste + "");

        // Each type check has its own try, so an exception there keeps the default layout and the
        // dialog is still built.
        try {
            // Invoices hide the product row and show a clickable invoice row that opens the
            // invoice screen for this creditId.
            if (type.equals("FACTURE")) {
                dialog_layout_produit.setVisibility(View.GONE);
                dialog_layout_facture.setVisibility(View.VISIBLE);
                dialog_layout_facture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(requireContext(), facture.class);
                        // The invoice screen receives creditId under the key "time" and the
                        // literal "vide" under "delete".
                        i.putExtra("time", creditId);
                        i.putExtra("delete", "vide");
                        startActivity(i);
                    }
                });
                dialog_layout_credit_client.setVisibility(View.GONE);
            }

        } catch(Exception e){
            e.printStackTrace();
        }
        try {
            // Client credits reuse the invoice row with its own label and reveal the switch that
            // decides whether a cash-in entry is also written on confirm.
            if (type.equals("CREDIT CLIENT")) {
                dialog_layout_produit.setVisibility(View.GONE);
                dialog_layout_facture.setVisibility(View.VISIBLE);
                TextView facture_tv = mView.findViewById(R.id.facture_textview);
                facture_tv.setText("CREDIT CLIENT");
                dialog_layout_credit_client.setVisibility(View.GONE);
                creditSwitch.setVisibility(View.VISIBLE);

            }
        } catch(Exception e){
            e.printStackTrace();

        }

        // Passes "0" and the outstanding balance as text bounds to RangeInputFilter; with total
        // 5000 and paid 2000 the upper bound is "3000".
        paymentInput.setFilters(new InputFilter[]{new RangeInputFilter("0", new StringBuilder().append(totalAmount - paidAmount).toString())});

        try {
            paymentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Recomputes the remaining amount on every edit; with total 5000, paid 2000
                    // and input 1000 the view shows 2000, and input 3000 shows 0 plus the
                    // completion label.
                    if (!FieldValidator.isEmpty(paymentInput)) {
                        long versementLong = Long.parseLong( paymentInput.getText().toString());
                        // Input above the outstanding balance leaves remainingText at its last
                        // value and only shows a warning toast.
                        if (versementLong <= totalAmount - paidAmount) {

                            long reste = totalAmount - paidAmount - Long.parseLong(paymentInput.getText().toString());
                            remainingText.setText(reste + "");
                            creditStatusText.setText("");
                            // Reads the value back from the view, which the confirm handler also
                            // relies on to detect full payment.
                            if (Long.parseLong(remainingText.getText().toString()) == 0) {

                                creditStatusText.setText(R.string.credit_complete);
                            }

                        } else {

                            Toast.makeText(requireContext(), getString(R.string.versementctrl), Toast.LENGTH_LONG).show();
                            creditStatusText.setText("");
                        }
                    } else {
                        // Clearing the field restores the full outstanding balance and clears the
                        // completion label.
                        creditStatusText.setText("");
                        remainingText.setText("" + (totalAmount - paidAmount));
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        try {

            builder.setView(mView)
                    .setTitle(R.string.recette)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try {
                                    // An empty payment writes nothing; the AlertDialog still
                                    // closes because button clicks dismiss it.
                                    if (TextUtils.isEmpty(paymentInput.getText().toString())) {
                                        return;

                                    } else {
                                            // Gets the shared helper and opens it for writing
                                            // before any of the updates below.
                                            database = ComptableDbHelper.getInstance(requireContext());
                                            database.openWritableDatabase();
                                            if (type.equals("CREDIT CLIENT")) {
                                                // Stores the new absolute paid total, not the
                                                // increment: with 2000 already paid and 1000
                                                // entered, 3000 is saved.
                                                database.updateCreanceVersement(creditId, paidAmount + Long.parseLong(paymentInput.getText().toString()));
                                                // The cash balance is read, raised by the payment
                                                // and written back in this branch and in the two
                                                // below.
                                                double caisse = database.getCaisseBalance();
                                                caisse = caisse + Long.parseLong(paymentInput.getText().toString());
                                                database.updateCaisse(caisse);
                                                // The client id is looked up by name and used only
                                                // for the cash-in entry below.
                                                String clientId = database.getClientIdByName(clientName);
                                                try {
                                                    // When the switch is on, a cash-in entry is added
                                                    // for today, passing 1 and the payment amount twice,
                                                    // plus the client id.
                                                    if (creditSwitch.isChecked()) {
                                                        Date dt = new Date();

                                                        SimpleDateFormat df;
                                                        df = new SimpleDateFormat( "dd-MM-yyyy");
                                                        date = df.format(dt);
                                                        database.addEncaissement(date, creditId, "reglement crédit par " + clientName, 1, Long.parseLong(paymentInput.getText().toString()), Long.parseLong(paymentInput.getText().toString()), clientId);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                }
                                                // remainingText reflects the last accepted input, so
                                                // zero means this payment settles the debt and the
                                                // receivable row is removed.
                                                if (Long.parseLong(remainingText.getText().toString()) == 0)
                                                    database.deleteCreance(creditId);
                                            } else if (type.equals("FACTURE")) {
                                                // Invoices also get their own paid total updated,
                                                // with the same absolute value as the receivable.
                                                database.updateCreanceVersement(creditId, paidAmount + Long.parseLong(paymentInput.getText().toString()));
                                                double caisse = database.getCaisseBalance();
                                                caisse = caisse + Long.parseLong(paymentInput.getText().toString());
                                                database.updateCaisse(caisse);
                                                database.updateFacturePaid(creditId, paidAmount + Long.parseLong(paymentInput.getText().toString()));
                                                if (Long.parseLong(remainingText.getText().toString()) == 0) {
                                                    database.deleteCreance(creditId);
                                                    // creditId must parse as a long here; a
                                                    // NumberFormatException jumps to the outer catch,
                                                    // skipping the history entry and list refresh.
                                                    ArrayList<Map> arrayList = database.getEncaissementByTime(Long.parseLong(creditId));
                                                    // Profit is credited only when the invoice is fully
                                                    // paid, by adding each line's margin to the stored
                                                    // total.
                                                    double benefice = database.getBenefice();

                                                    // add the margin of every dated line of the invoice
                                                    for (int i = 0; i <= arrayList.size() - 1; i++) {
                                                        Map<String, Object> map;
                                                        map = arrayList.get(i);
                                                        // Lines whose date is "vide" add nothing; the others
                                                        // add cout minus coutachat, so cout 1500 and
                                                        // coutachat 1000 add 500.
                                                        if (!map.get("date").equals("vide")) {
                                                            // Both costs are stored as strings in the map and
                                                            // parsed as doubles.
                                                            double coutAchat = Double.parseDouble((String) map.get("coutachat")), cout = Double.parseDouble((String) map.get("cout"));
                                                            benefice = benefice + (cout - coutAchat);
                                                        }


                                                    }
                                                    database.updateBenefice(benefice);
                                                }
                                            } else {
                                                // Any other type updates the receivable and cash the
                                                // same way, and also writes the new paid total as
                                                // the cost of the matching cash-in entry.
                                                database.updateCreanceVersement(creditId, paidAmount + Long.parseLong(paymentInput.getText().toString()));
                                                double caisse = database.getCaisseBalance();
                                                caisse = caisse + Long.parseLong(paymentInput.getText().toString());


                                                database.updateCaisse(caisse);

                                                database.updateEncaissementCost(creditId, paidAmount + Long.parseLong(paymentInput.getText().toString()));
                                                // On full payment the profit rises by totalAmount
                                                // minus stockCost, so 5000 against a stock cost of
                                                // 3500 adds 1500.
                                                if (Long.parseLong(remainingText.getText().toString()) == 0) {
                                                    database.deleteCreance(creditId);
                                                    double benefice = database.getBenefice();
                                                    benefice = benefice + (totalAmount - stockCost);
                                                    database.updateBenefice(benefice);
                                                }


                                            }

                                        // Runs after every branch, giving the history entry
                                        // today's date as dd-MM-yyyy in the default locale.
                                        Date dt = new Date();

                                        SimpleDateFormat df;
                                        df = new SimpleDateFormat( "dd-MM-yyyy");
                                        date = df.format(dt);

                                        // With quantity 2.0, type "FACTURE", input 1000 and paid
                                        // 2000 the text reads "2.0 FACTURE", "Versement de 1000
                                        // par …", "Total Payé: 3000 " and "Reste: …" on separate
                                        // lines.
                                        database.addVersementHistory(date, creditId, "creance", quantity + " " + type + "\nVersement de " + Long.parseLong( paymentInput.getText().toString()) + " par " + clientName + "\nTotal Payé: " + (paidAmount + Long.parseLong(paymentInput.getText().toString()) + " \nReste: " + Long.parseLong(remainingText.getText().toString())));
                                        // Reloads the client's remaining credits and pushes them
                                        // to both credit screens through their static methods, so
                                        // they show the new balances.
                                        ArrayList<Map> list = database.getCreancesByClient(clientName);
                                        creances.loadCredits();
                                        creances_individuelle.updateList(list);

                                        // Sets the shared static flag on gerant_main once the
                                        // payment has been saved.
                                        gerant_main.dialogShown = true;
                                        Toast.makeText(requireContext(), getString(R.string.effectue), Toast.LENGTH_LONG).show();
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    })
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        // Closing does nothing beyond the default dismissal, so no data is
                        // written.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the built dialog even if building its buttons threw, since that exception is
        // only printed.
        return builder.create();
    }

}
