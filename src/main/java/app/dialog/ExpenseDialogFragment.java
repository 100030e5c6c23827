/*
 * Dialog for entering an expense taken from profit, with a live preview of the balance left and
 * autocomplete suggestions built from earlier motifs. onCreateDialog builds the form and reads the
 * cash and profit balances once. It feeds those values to updateBalances through the spinner and
 * cost-field listeners, then wires the confirm button. Confirming records the expense in two
 * tables and lowers both the cash balance and the profit, with the profit kept at zero or above.
 * It then either refreshes depense_benef's list or, when a destination was given, rewrites the
 * three totals on the caisse screen in the chosen currency.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.norvilia.com.comptable.R;
import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;
import app.norvilia.com.comptable.GERANT.gerant_main;
import validation.FieldValidator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ExpenseDialogFragment extends DialogFragment {
    /**
     * Distinct motifs already used for expenses on profit. The list is cleared and rebuilt in
     * onCreateDialog and backs motifsAdapter for the autocomplete field.
     */
    public ArrayList<String> motifs = new ArrayList<>();
    /**
     * Day of the expense as dd-MM-yyyy. It is set when the confirm button is pressed and passed to
     * both inserts.
     */
    public String dateString;
    public ArrayAdapter<String> motifsAdapter;
    /**
     * Shared helper from ComptableDbHelper.getInstance. It is opened readable for the preview and
     * reopened writable just before the inserts.
     */
    public ComptableDbHelper db;

    /**
     * Preview labels inside the inflated layout: the base balance, the cost typed so far and the
     * balance that would remain. Only updateBalances writes them.
     */
    public TextView caisseSolde;
    public TextView withdrawalAmount;
    public TextView remainingSolde;
    public EditText cout;

    /**
     * Category selector holding the single item BÉNÉFICE, which updateBalances reads to pick the
     * base balance.
     */
    public Spinner spinner;

    public AutoCompleteTextView motif;

    public View dialoglayout;
    /**
     * An empty value refreshes the expense-on-profit list after saving. Any other value makes the
     * save rewrite the caisse screen totals instead and show a success toast.
     */
    public String destination = "";


    public ExpenseDialogFragment() {
    }

    /**
     * The value is only ever compared with the empty string, so its content does not matter beyond
     * being non-empty.
     */
    public ExpenseDialogFragment(String destination) {
        this.destination = destination;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated with no parent because the AlertDialog takes it through setView
        // below.
        dialoglayout = inflater.inflate(R.layout.depenses, null);
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setCanceledOnTouchOutside(false);
        LinearLayout reglement = dialoglayout.findViewById(R.id.paiement_mode);
        // The payment-mode section is hidden for every expense entered through this dialog.
        reglement.setVisibility(View.GONE);

        motif = dialoglayout.findViewById(R.id.motif);
        cout = dialoglayout.findViewById(R.id.cout);
        LinearLayout caisse_retrait = dialoglayout.findViewById(R.id.caisse_retrait);
        caisseSolde = (TextView) dialoglayout.findViewById(R.id.solde_caisse);
        withdrawalAmount = (TextView) dialoglayout.findViewById(R.id.m_retirer);
        remainingSolde = (TextView) dialoglayout.findViewById(R.id.solde_restant);

        try {
            // For the five listed business types, the cash-withdrawal preview block is hidden. If
            // businessType is null, the first equals throws, the catch prints it, and the block
            // stays visible.
            if (gerant_main.businessType.equals("Prestation de service") ||
                    gerant_main.businessType.equals("Transport") ||
                    gerant_main.businessType.equals("Elevage (Production animal)") ||
                    gerant_main.businessType.equals("Culture (Production végétal)") ||
                    gerant_main.businessType.equals("Restauration")) {
                caisse_retrait.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        spinner = (Spinner) dialoglayout.findViewById(R.id.categorie_caisse);

        // Only BÉNÉFICE is offered, so with this adapter updateBalances always takes its profit
        // branch.
        ArrayList<String> items = new ArrayList<String>();
        items.add("BÉNÉFICE");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(adapter);
        db = ComptableDbHelper.getInstance(getContext());
        db.openReadableDatabase();
        try {
            // Balances are read once, here. The preview keeps using these captured values even if
            // the stored balances change while the dialog is open.
            double caisse = db.getCaisseBalance();
            final long benefice = (long) db.getBenefice();
            // The cast binds to caisse before the subtraction and drops any fraction. For example,
            // cash 50000.6 and profit 12000 give a capital of 38000.
            final long capital = (long) caisse - benefice;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = adapterView.getItemAtPosition(i).toString();

                    // Each selection recomputes the preview from the captured capital and profit.
                    updateBalances(capital, benefice);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            cout.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every edit of the cost, so the remaining balance follows each
                    // digit as it is typed.
                    updateBalances(capital, benefice);
                }
            });


        } catch (Exception e) {
            // If either balance read throws, no listener is attached, and the preview labels keep
            // the text from the layout.
            e.printStackTrace();
        }
        // This read sits outside any try, so a failure here escapes onCreateDialog.
        ArrayList<Map> dataSource = db.getDepenseSurBenefice();
        try {
            motifs.clear();
            // keep each motif only once for the suggestions
            for (int i = 0; i <= dataSource.size() - 1; i++) {
                Map item = dataSource.get(i);
                // The check is a linear scan over the motifs kept so far, so rows A, B, A give the
                // suggestions A and B in first-seen order, at quadratic cost in the number of
                // rows.
                Boolean check = true;
                for (int x = 0; x <= motifs.size() - 1; x++) {
                    if (((String) item.get("motifs")).equals(motifs.get(x))) {
                        check = false;
                    }
                }
                if (check) {
                    motifs.add((String) item.get("motifs"));
                }
            }
            motifsAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, motifs);
            motifsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            motif.setAdapter(motifsAdapter);
        } catch (Exception e) {
            // Any exception in the loop leaves the field with no adapter, so no suggestions are
            // offered.
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        try {
            builder
                    // Add action buttons
                    .setView(dialoglayout)
                    .setTitle(R.string.depense)
                    .setPositiveButton("CONFIRMER", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The day always comes from depense_benef.selectedDate, whichever
                            // screen opened the dialog.
                            Date date = depense_benef.selectedDate;

                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("MM");
                            SimpleDateFormat simpledateformat2 = new SimpleDateFormat("yyyy");
                            dateString = dateFormat.format(date);
                            final String mois = simpledateformat.format(date);
                            final String annee = simpledateformat2.format(date);
                            java.util.Calendar key = java.util.Calendar.getInstance(), day = java.util.Calendar.getInstance();
                            day.setTime(date); // the shown day at this moment's clock time: each expense gets its own key
                            // Only year, month and day are replaced, so the hour, minute, second
                            // and millisecond of the Calendar.getInstance call survive into
                            // datelong.
                            key.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DATE));
                            // datelong goes to both inserts as its decimal string through
                            // String.valueOf.
                            final long datelong = key.getTimeInMillis();

                            // A blank motif or cost shows a toast and writes nothing. The dialog
                            // still closes, because AlertDialog buttons dismiss it once this
                            // handler returns.
                            if (TextUtils.isEmpty(motif.getText().toString())
                                    || FieldValidator.isEmpty(cout)) {
                                Toast.makeText(getActivity(),
                                        "Veuillez bien saisir le motif et son coût. ",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                //autres depenses sur benefice
                                try {
                                    motif.getText().toString();
                                    db.openWritableDatabase();
                                    // Long.parseLong is evaluated as an argument before
                                    // insertDecaissement is called. So a cost such as "12.5", or
                                    // one beyond Long.MAX_VALUE, writes nothing and ends in the
                                    // outer catch with the Valeur Incorrect toast. The row is
                                    // stored under the category Autres dépenses.
                                    db.insertDecaissement(dateString, String.valueOf(datelong), motif.getText().toString(), "Autres dépenses", Long.parseLong(cout.getText().toString()));
                                    // The same expense also goes into the expense-on-profit table.
                                    // That table feeds the motif suggestions above, and
                                    // DepenseBenefConfirmListener deletes from it when the entry
                                    // is undone.
                                    db.insertDepenseSurBenefice(dateString, String.valueOf(datelong), motif.getText().toString(), Long.parseLong(cout.getText().toString()));
                                    double balance = db.getCaisseBalance();
                                    double reference = Long.parseLong(cout.getText().toString());
                                    // Cash drops by the full cost with no floor. For example, cash
                                    // 2000 and a cost of 5000 store -3000.
                                    double newBalance = balance - reference;
                                    try {
                                        db.updateCaisse(newBalance);
                                        double balanceb = db.getBenefice();
                                        double referenceb = Long.parseLong(cout.getText().toString());
                                        final double newBalanceb = balanceb - referenceb;
                                        try {
                                            // Profit is held at zero, but cash is not. With profit
                                            // 3000 and a cost of 5000, the profit becomes 0 while
                                            // cash still falls by 5000. Undoing the entry through
                                            // DepenseBenefConfirmListener later adds 5000 back to
                                            // both.
                                            if (newBalanceb < 0) {
                                                db.updateBenefice(0);
                                            } else {
                                                db.updateBenefice(newBalanceb);
                                            }
                                            // This is the path for the no-argument constructor:
                                            // the expense list is reloaded and no success toast is
                                            // shown.
                                            if (destination.equals("")) {
                                                depense_benef.refresh();
                                            } else {
                                                // Both balances are read again after the writes and
                                                // cut to whole units before formatting.
                                                final long Sold = (long) db.getCaisseBalance();
                                                final long solde = (long) db.getBenefice();
                                                long SOLD = Sold;
                                                // The caisse screen's static total views are written
                                                // directly. Each block maps the devise preference
                                                // (FCFA when unset) to a prefix or suffix. The
                                                // #,###,### pattern groups digits in threes with the
                                                // default locale's separator, so 38000 in FCFA shows
                                                // as "38,000 FCFA" in an English locale.
                                                TextView caisseSolde = caisse.caisseTotal;
                                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                                String devise = preferences.getString("devise", "FCFA");
                                                if (devise.equals("FCFA")) {
                                                    caisseSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " " + devise);
                                                } else if (devise.equals("FRANC GUINEEN")) {
                                                    caisseSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " GNF");
                                                } else if (devise.equals("NAIRA")) {
                                                    caisseSolde.setText("₦ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("CEDIS")) {
                                                    caisseSolde.setText("GH₵ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("SHILLING KENYA")) {
                                                    caisseSolde.setText("KSh " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("FRANC RWANDAIS")) {
                                                    caisseSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " RWF");
                                                } else if (devise.equals("DOLLAR")) {
                                                    caisseSolde.setText("$ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else {
                                                    caisseSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " " + devise);
                                                }

                                                // The capital shown is cash minus profit from the
                                                // fresh reads. For example, cash 45000 and profit
                                                // 7000 display 38000.
                                                SOLD = Sold - solde;
                                                TextView capitalSolde = caisse.capitalTotal;
                                                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                                devise = preferences.getString("devise", "FCFA");
                                                if (devise.equals("FCFA")) {
                                                    capitalSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " " + devise);
                                                } else if (devise.equals("FRANC GUINEEN")) {
                                                    capitalSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " GNF");
                                                } else if (devise.equals("NAIRA")) {
                                                    capitalSolde.setText("₦ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("CEDIS")) {
                                                    capitalSolde.setText("GH₵ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("SHILLING KENYA")) {
                                                    capitalSolde.setText("KSh " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("FRANC RWANDAIS")) {
                                                    capitalSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " RWF");
                                                } else if (devise.equals("DOLLAR")) {
                                                    capitalSolde.setText("$ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else {
                                                    capitalSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " " + devise);
                                                }

                                                // The profit total shows the value as stored after
                                                // the update, so it is zero whenever the cost
                                                // exceeded the previous profit.
                                                SOLD = solde;
                                                TextView beneficeSolde = caisse.benefTotal;
                                                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                                devise = preferences.getString("devise", "FCFA");
                                                if (devise.equals("FCFA")) {
                                                    beneficeSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " " + devise);
                                                } else if (devise.equals("FRANC GUINEEN")) {
                                                    beneficeSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " GNF");
                                                } else if (devise.equals("NAIRA")) {
                                                    beneficeSolde.setText("₦ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("CEDIS")) {
                                                    beneficeSolde.setText("GH₵ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("SHILLING KENYA")) {
                                                    beneficeSolde.setText("KSh " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else if (devise.equals("FRANC RWANDAIS")) {
                                                    beneficeSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " RWF");
                                                } else if (devise.equals("DOLLAR")) {
                                                    beneficeSolde.setText("$ " + new DecimalFormat(
                                                            "#,###,###").format(SOLD));
                                                } else {
                                                    beneficeSolde.setText(new DecimalFormat(
                                                            "#,###,###").format(SOLD) + " " + devise);
                                                }

                                                // The success toast appears only on the
                                                // caisse-screen path.
                                                Toast.makeText(getContext(),
                                                        "décaissement éffectué avec succès", Toast.LENGTH_LONG).show();

                                            }
                                            String message = gerant_main.mode;
                                            // The flag is set after either path, as the two
                                            // confirm listeners also do after a change.
                                            gerant_main.dialogShown = true;

                                        } catch (NumberFormatException e) {
                                            Toast.makeText(getContext(),
                                                    "Valeur Incorrect", Toast.LENGTH_LONG).show();
                                        }


                                    } catch (NumberFormatException e) {
                                        Toast.makeText(getContext(),
                                                "Valeur Incorrect", Toast.LENGTH_LONG).show();
                                    }

                                } catch (NumberFormatException e) {
                                    // Reached when the cost fails Long.parseLong in the insert
                                    // call. Only NumberFormatException is caught by these
                                    // handlers, so other exceptions from the database calls leave
                                    // the click handler.
                                    Toast.makeText(getContext(),
                                            "Valeur Incorrect", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    })
                    .setNegativeButton(" FERMER ", new DialogInterface.OnClickListener() {
                        // Does nothing beyond the dialog's own dismissal, so nothing is written.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Rewrites the three preview labels from the captured balances. The base is capital only when
     * the selected item is CAPITAL; otherwise the profit is shown and also replaces capital as the
     * base. The remaining balance is base minus the parsed cost, so profit 12000 and a cost of
     * 5000 show 7000. A cost larger than the base gives a negative figure, and an empty field
     * shows 0 withdrawn with the base unchanged.
     */
    public void updateBalances(long capital, long benefice){
        if (spinner.getSelectedItem().toString().equals("CAPITAL")) {
            caisseSolde.setText("Solde capital : " + capital);
        } else {
            caisseSolde.setText("Solde benefice : " + benefice);
            capital = benefice;
        }
        if (TextUtils.isEmpty(cout.getText())) {
            withdrawalAmount.setText("Montant à retirer : " + 0);
            remainingSolde.setText("Solde restant : " + (capital - 0));
        } else {
            try {
                // Text that is not a whole number, such as "12.5", throws before either of the
                // last two labels changes. Those labels keep their earlier text, while the base
                // label has already been updated.
                final long reference = Long.parseLong(cout.getText().toString());
                withdrawalAmount.setText("Montant à retirer : " + cout.getText());
                remainingSolde.setText("Solde restant : " + (capital - reference));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
