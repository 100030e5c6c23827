/*
 * Shows a dialog that adds funds to the cash balance kept by ComptableDbHelper. On creation it
 * reads the balance once into currentCapital and shows it in the currency chosen in settings, and
 * a text watcher on the amount field previews that balance plus the typed whole amount. Confirming
 * writes the new balance, logs a history entry, refreshes the two totals shown through the static
 * views of the caisse screen, and, when the switch is on, also records the amount as an
 * encaissement. Closing with the negative button resets currentCapital to zero.
 */
package capital;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;

import app.database.ComptableDbHelper;
import text.format.DateFormatter;

import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.util.Date;

public class ExtendCapitalDialog extends DialogFragment {
    public View dialogView;
    public TextInputEditText descriptionInput,amountInput;
    /**
     * Shared singleton helper, opened for writing in onCreateDialog before any read or write made
     * by this dialog.
     */
    public ComptableDbHelper capitalDatabase;
    public String description="";
    /**
     * currentCapital is a snapshot taken when the dialog is built, and both the preview and the
     * confirm handler add to it rather than re-reading the database. newCapital is set only on
     * confirm.
     */
    public double currentCapital,newCapital;
    public TextView currentCapitalView,newCapitalView;
    /**
     * When checked on confirm, the added amount is also stored as an encaissement entry.
     */
    public Switch recordSwitch;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // The view is inflated with a null parent because AlertDialog.Builder.setView attaches it
        // later.
        dialogView=requireActivity().getLayoutInflater().inflate(R.layout.extend_capital,null);
        // Currency key read for the initial display only; the watcher and confirm handler read it
        // again, so all three use whatever the setting holds at that moment.
        String c= PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA");
        descriptionInput=(TextInputEditText) dialogView.findViewById(R.id.description);
        amountInput=(TextInputEditText) dialogView.findViewById(R.id.rajout);
        currentCapitalView=(TextView) dialogView.findViewById(R.id.cap_act);
        newCapitalView=(TextView) dialogView.findViewById(R.id.new_cap);
        recordSwitch=(Switch) dialogView.findViewById(R.id.switch1);
        capitalDatabase= ComptableDbHelper.getInstance(requireActivity());
        capitalDatabase.openWritableDatabase();
        // The balance is truncated with longValue, not rounded, then grouped by DecimalFormat
        // using the default locale's separator, e.g. 1234567.9 with FCFA gives "1,234,567 FCFA".
        // GNF, RWF and unknown currencies take a suffix, while naira, cedi, shilling and dollar
        // take a prefix such as "$ 1,234,567".
        currentCapital=capitalDatabase.getCaisseBalance();
        // Amount shown with the currency chosen in the settings
        currentCapitalView.setText(c.equals("FCFA") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).append(" ").append(c).toString() : c.equals("FRANC GUINEEN") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).append(" GNF").toString() : c.equals("NAIRA") ? new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).toString() : c.equals("CEDIS") ? new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).toString() : c.equals("SHILLING KENYA") ? new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).toString() : c.equals("FRANC RWANDAIS") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).append(" RWF").toString() : c.equals("DOLLAR") ? new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).toString() : new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(currentCapital).longValue())).append(" ").append(c).toString());

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every edit, so the new-capital label always reflects the current field
            // content.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String c = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA");
                    // An empty field shows the unchanged balance instead of attempting to parse.
                    if(!TextUtils.isEmpty(amountInput.getText())){
                        // Only whole numbers parse, e.g. "2500" with a balance of 5000 previews
                        // 7500. Text such as "12.5" or more digits than a long holds throws
                        // NumberFormatException, caught below, so the label keeps its previous
                        // value.
                        double value=Long.parseLong(amountInput.getText().toString());
                        double total=currentCapital+value;
                        newCapitalView.setText( c.equals("FCFA") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" ").append(c).toString() : c.equals("FRANC GUINEEN") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" GNF").toString() : c.equals("NAIRA") ? new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : c.equals("CEDIS") ? new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : c.equals("SHILLING KENYA") ? new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : c.equals("FRANC RWANDAIS") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" RWF").toString() : c.equals("DOLLAR") ? new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" ").append(c).toString());

                    }
                    else {
                        // Adding zero keeps the same formatting path as the non-empty branch.
                        double total = currentCapital + 0;
                        newCapitalView.setText( c.equals("FCFA") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" ").append(c).toString() : c.equals("FRANC GUINEEN") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" GNF").toString() : c.equals("NAIRA") ? new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : c.equals("CEDIS") ? new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : c.equals("SHILLING KENYA") ? new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : c.equals("FRANC RWANDAIS") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" RWF").toString() : c.equals("DOLLAR") ? new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).toString() : new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(total).longValue())).append(" ").append(c).toString());
                    }

                }
                catch(Exception e){
                    // Parse errors are only logged; the dialog stays open and usable.
                    e.printStackTrace();
                }

            }
        });

        // The try around the builder covers only assembling the dialog; the click handlers run
        // later, outside it.
        AlertDialog.Builder dialog=new AlertDialog.Builder(requireActivity());
        try {
            dialog.setView(dialogView)
                    .setTitle("Ajouter des fonds")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A blank description falls back to "Approvisionnement caisse", which
                            // is used only by the optional encaissement record.
                            description = TextUtils.isEmpty(descriptionInput.getText()) ? "Approvisionnement caisse" : descriptionInput.getText().toString();
                            // With an empty amount nothing is written and the dialog simply
                            // closes.
                            if (!TextUtils.isEmpty(amountInput.getText())) {
                                long newFond = Long.parseLong(amountInput.getText().toString());
                                // Adds to the snapshot from creation, e.g. 5000 plus an entry of
                                // 2000 gives 7000.
                                newCapital = currentCapital + newFond;
                                // The stored balance is updated before the history entry and
                                // screen labels, which read the same value.
                                capitalDatabase.updateCaisse(newCapital);
                                Date time = new Date();
                                // The date is kept as day-month-year text, and the time as epoch
                                // milliseconds in a separate string taken from the same Date.
                                String dateStr = DateFormatter.format2("dd-MM-yyyy", time);
                                String timeStr = "" + time.getTime();
                                // Balances are doubles here, so the text reads e.g. "2000 ajouté
                                // dans la caisse    " then "Ancien solde : 5000.0" and "Nouveau
                                // solde : 7000.0" on separate lines.
                                capitalDatabase.addVersementHistory(dateStr, timeStr, "caisse", newFond + " ajouté dans la caisse    " + "\n" + "Ancien solde : " + currentCapital + "\n" + "Nouveau solde : " + newCapital);
                                String c = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA");
                                // Writes directly to a static TextView on the caisse screen, so
                                // that screen must have created its views before this runs.
                                caisse.caisseTotal.setText(c.equals("FCFA") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).append(" ").append(c).toString() : c.equals("FRANC GUINEEN") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).append(" GNF").toString() : c.equals("NAIRA") ? new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).toString() : c.equals("CEDIS") ? new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).toString() : c.equals("SHILLING KENYA") ? new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).toString() : c.equals("FRANC RWANDAIS") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).append(" RWF").toString() : c.equals("DOLLAR") ? new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).toString() : new StringBuilder().append(new DecimalFormat("#,###,###").format(new Double(newCapital).longValue())).append(" ").append(c).toString());
                                // The profit figure is cast to long, dropping any fractional part
                                // before the subtraction.
                                long benefact = (long) capitalDatabase.getBenefice();
                                // Capital shown is the new balance minus profit, both truncated,
                                // e.g. 7000 minus a profit of 1500.7 gives 5500.
                                long newCapitalTotal = new Double(newCapital).longValue() - benefact;
                                caisse.capitalTotal.setText(c.equals("FCFA") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(newCapitalTotal)).append(" ").append(c).toString() : c.equals("FRANC GUINEEN") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(newCapitalTotal)).append(" GNF").toString() : c.equals("NAIRA") ? new StringBuilder().append("₦ ").append(new DecimalFormat("#,###,###").format(newCapitalTotal)).toString() : c.equals("CEDIS") ? new StringBuilder().append("GH₵ ").append(new DecimalFormat("#,###,###").format(newCapitalTotal)).toString() : c.equals("SHILLING KENYA") ? new StringBuilder().append("KSh ").append(new DecimalFormat("#,###,###").format(newCapitalTotal)).toString() : c.equals("FRANC RWANDAIS") ? new StringBuilder().append(new DecimalFormat("#,###,###").format(newCapitalTotal)).append(" RWF").toString() : c.equals("DOLLAR") ? new StringBuilder().append("$ ").append(new DecimalFormat("#,###,###").format(newCapitalTotal)).toString() : new StringBuilder().append(new DecimalFormat("#,###,###").format(newCapitalTotal)).append(" ").append(c).toString());
                                if (recordSwitch.isChecked()) {
                                    // The encaissement uses quantity 1.0 with the added amount
                                    // passed twice and the same date and time strings as the
                                    // history entry.
                                    capitalDatabase.addEncaissement(dateStr, timeStr, description, 1.0, newFond, newFond, "");
                                }
                                // The toast is shown only after the writes above, and only when an
                                // amount was entered.
                                Toast.makeText(getContext(), "Ajout effectué avec succès", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing without adding clears the stored snapshot; nothing is
                            // written to the database.
                            currentCapital = 0;
                        }
                    });
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Returns the built AlertDialog for DialogFragment to show and manage.
        return dialog.create();

    }
}
