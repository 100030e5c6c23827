/*
 * Builds a dialog for recording an expense against the cash box and previews what would remain in
 * the capital or profit balance. onCreateDialog finds the views, loads motif suggestions and
 * balances from ComptableDbHelper, and for transport, livestock and crop businesses replaces the
 * category list with vehicles or productions. updateSoldes recomputes the preview whenever a
 * spinner or the cost changes. On confirm the expense, an optional tracking-sheet row and the new
 * cash and profit balances are written, then either the expense list or the cash-box totals are
 * refreshed. State shared with other screens goes through static fields of gerant_main, transport,
 * decaissement and caisse.
 */
package app.dialog2;


import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.TRANSPORT.transport;
import app.norvilia.com.comptable.GERANT.gerant_main;

import validation.FieldValidator;
import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ExpenseDialog extends DialogFragment {







    /**
     * With this constructor caisseKind stays "", so a confirmed expense refreshes the list through
     * decaissement.loadEntries() rather than the cash-box totals.
     */
    public ExpenseDialog(){

    }



    /**
     * Shared helper from ComptableDbHelper.getInstance; it is fetched again and opened for writing
     * in the confirm handler.
     */
    public ComptableDbHelper cashDb;
    /**
     * Empty means the dialog was opened from the expense list; any other value, including the one
     * passed to the second constructor, makes confirm update the caisse screen's total views
     * instead.
     */
    public String caisseKind = "";
    public ArrayList<String> motifs = new ArrayList<>();
    /**
     * Backing list of the category adapter built by setCategories; it is cleared and refilled on
     * each call.
     */
    public ArrayList<String> listItems = new ArrayList<>();
    public AutoCompleteTextView motifField;
    public EditText coutField;
    /**
     * Holds "CAPITAL" or "BÉNÉFICE" as read from caisseSpinner by updateSoldes; the confirm
     * handler uses it to pick which ledger and balance the expense goes to.
     */
    public String selectedCaisse;
    public Spinner categorySpinner;
    public Spinner caisseSpinner;
    public TextView soldeCaisseView;
    public TextView montantView;
    public TextView soldeRestantView;

    public ArrayAdapter<String> listAdapter;
    public String dateText;

    /**
     * Passing "" here behaves the same as the no-argument constructor.
     */
    public ExpenseDialog(String type) {
        caisseKind = type;
    }

    public View dialogView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = requireActivity().getLayoutInflater().inflate(R.layout.depenses, null);
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setCanceledOnTouchOutside(false);
        motifField = (AutoCompleteTextView) dialogView.findViewById(R.id.motif);
        coutField = (EditText) dialogView.findViewById(R.id.cout);
        LinearLayout caisseSelection = (LinearLayout) dialogView.findViewById(R.id.caisse_retrait);
        soldeCaisseView = (TextView) dialogView.findViewById(R.id.solde_caisse);
        montantView = (TextView) dialogView.findViewById(R.id.m_retirer);
        soldeRestantView = (TextView) dialogView.findViewById(R.id.solde_restant);

        try {
            // For these five business types the capital/profit choice row is hidden, though the
            // spinner still holds a selection. If businessType is null, equals throws, the
            // exception is caught and the row stays visible.
            if(gerant_main.businessType.equals("Prestation de service")
                    || gerant_main.businessType.equals("Transport")
                    || gerant_main.businessType.equals("Elevage (Production animal)")
                    || gerant_main.businessType.equals("Culture (Production végétal)")
                    || gerant_main.businessType.equals("Restauration")){
                caisseSelection.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        categorySpinner = (Spinner) dialogView.findViewById(R.id.categorie_dep);
        ArrayAdapter<String> categorieAdapter = new ArrayAdapter<String>(
                requireContext(), android.R.layout.simple_spinner_item, gerant_main.expenseCategories);
        categorieAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        categorySpinner.setAdapter(categorieAdapter);

        caisseSpinner = (Spinner) dialogView.findViewById(R.id.categorie_caisse);
        ArrayList<String> caisseItems = new ArrayList<>();
        // Both labels are compared literally in updateSoldes, the category listener and the
        // confirm handler, so they must keep this exact spelling.
        caisseItems.add("CAPITAL");
        caisseItems.add("BÉNÉFICE");
        ArrayAdapter<String> caisseAdapter = new ArrayAdapter<String>(
                requireContext(), android.R.layout.simple_spinner_item, caisseItems);
        caisseAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        caisseSpinner.setAdapter(caisseAdapter);

        try {
            cashDb = ComptableDbHelper.getInstance(requireContext());
            cashDb.openReadableDatabase();
            motifs.clear();
            // The list returned by the database replaces the field, and that returned list is what
            // the autocomplete adapter is bound to.
            motifs = cashDb.getDecaissementMotifs();
            ArrayAdapter<String> lignesArrayAdapter = new ArrayAdapter<String>(
                    requireContext(), android.R.layout.simple_spinner_item, motifs);
            lignesArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            motifField.setAdapter(lignesArrayAdapter);

            double caisseBalance = cashDb.getCaisseBalance();
            double benefBalance = cashDb.getBenefice();
            long capital, benefice;
            // Each balance is truncated to a whole number before subtracting, because capital is
            // not stored but derived as cash minus profit. Example: cash 150000.7 and profit
            // 40000.2 give capital 110000 and benefice 40000.
            capital = (long) caisseBalance - (long) benefBalance;
            benefice = (long) benefBalance;


            // The listeners capture capital and benefice as they were when the dialog opened, so
            // the preview does not reflect balance changes made while it is showing.
            caisseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedCaisse = parent.getItemAtPosition(position).toString();
                    updateSoldes(capital, benefice);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String categorie = categorySpinner.getSelectedItem().toString();
                    int index;
                    // Buying goods or raw materials defaults to paying from capital; every other
                    // category defaults to profit. The user can still change caisseSpinner
                    // afterwards.
                    if (categorie.equals("Achat de marchandises") || categorie.equals("Achat de matières premières")) {
                        index = caisseAdapter.getPosition("CAPITAL");
                    } else {
                        index = caisseAdapter.getPosition("BÉNÉFICE");
                    }
                    caisseSpinner.setSelection(index);

                    // The category name stored here does not last, because updateSoldes
                    // immediately re-reads selectedCaisse from caisseSpinner.
                    selectedCaisse = parent.getItemAtPosition(position).toString();
                    updateSoldes(capital, benefice);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            coutField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so the remaining-balance preview follows each keystroke.
                    updateSoldes(capital, benefice);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        if(gerant_main.businessType.equals("Transport")) {
            // The four static lists are cleared together and filled in the same loop, so index i
            // refers to the same vehicle in each; the match in the confirm handler depends on that
            // alignment.
            transport.designations.clear();
            transport.registrations.clear();
            transport.serials.clear();
            transport.images.clear();
            ArrayList<Map<String, Object>> rows = cashDb.getEnginsList(); // appel de la methode de recuperation de la liste des engins
            // With no vehicles the category spinner keeps gerant_main.expenseCategories and
            // "Autres depenses" is not added.
            if(rows.size()>=1) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i <= rows.size() - 1; i++) {
                    list.add(rows.get(i).get("designation") + " : " +  rows.get(i).get("immatriculation"));
                    transport.designations.add("" + rows.get(i).get("designation"));
                    transport.registrations.add("" + rows.get(i).get("immatriculation"));
                    transport.serials.add("" + rows.get(i).get("serie"));
                    transport.images.add("" + rows.get(i).get("image"));
                }
                list.add("Autres depenses");
                setCategories(list);
            }
        }else if(gerant_main.businessType.equals("Elevage (Production animal)")){
            ArrayList<String> rows = cashDb.getProductionNames();
            // The extra item is added before the size check, so the check always passes and
            // setCategories always runs, even when no productions exist.
            rows.add("Autres depenses");
            if(rows.size()>=1) {
                setCategories(rows);
            }
        }else if(gerant_main.businessType.equals("Culture (Production végétal)")){
            ArrayList<String> rows = cashDb.getProductionNames();
            rows.add("Autres depenses");
            if(rows.size()>=1) {
                setCategories(rows);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        try {
            builder.setView(dialogView)
                    .setTitle(R.string.depense)
                    .setPositiveButton("CONFIRMER", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String expenseCategory = categorySpinner.getSelectedItem().toString();
                            Date d = decaissement.selectedDate;
                            // Only dateText is stored with the expense; month and year are
                            // computed from the same selected date.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat sdfm = new SimpleDateFormat("MM");
                            SimpleDateFormat sdfy = new SimpleDateFormat("yyyy");
                            dateText = sdf.format(d);
                            String month = sdfm.format(d);
                            String year = sdfy.format(d);
                            java.util.Calendar key = java.util.Calendar.getInstance(), day = java.util.Calendar.getInstance();
                            day.setTime(d); // the shown day at this moment's clock time: each expense gets its own key
                            key.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DATE));
                            // Example: with the selected day 5 March and a confirm at
                            // 14:30:12.345, the id is the epoch milliseconds of 5 March
                            // 14:30:12.345. The same id links the expense, its ledger row and any
                            // tracking-sheet row.
                            long decaissementId = key.getTimeInMillis();
                            // The entry is saved only when the motif text is non-empty and
                            // FieldValidator does not report the cost field empty.
                            if(!TextUtils.isEmpty(motifField.getText().toString()) && !FieldValidator.isEmpty(coutField)){
                                try {
                                    String motif = motifField.getText().toString();
                                    cashDb = ComptableDbHelper.getInstance(requireContext());
                                    cashDb.openWritableDatabase();
                                    // Long.parseLong is evaluated before insertDecaissement is
                                    // called, so a non-integer cost such as "12.5" throws into the
                                    // NumberFormatException handler and nothing is written.
                                    cashDb.insertDecaissement(dateText, String.valueOf(decaissementId),
                                            motifField.getText().toString(),
                                            expenseCategory,
                                            Long.parseLong(coutField.getText().toString()));
                                    if(gerant_main.businessType.equals("Elevage (Production animal)") ||
                                            gerant_main.businessType.equals("Culture (Production végétal)")
                                            || gerant_main.businessType.equals("Transport")){
                                        int index = -1;
                                        // last engine whose "designation : immatriculation" matches the chosen category
                                        if(transport.designations.size()!=0){
                                            for(int i=0; i < transport.designations.size(); i++){
                                                if(expenseCategory.equals(transport.designations.get(i) + " : " + transport.registrations.get(i))){
                                                    index = i;
                                                }
                                            }
                                        }
                                        // a vehicle is followed by its registration, a production by its product id; "Autres depenses" by none
                                        String followed = gerant_main.businessType.equals("Transport") ? (index < 0 ? null : transport.registrations.get(index)) : cashDb.getProductByName(expenseCategory).get("id");
                                        // Quantity is fixed at 1.0 and the amount is the whole
                                        // cost, with the expense id kept as a reference.
                                        if (followed != null) cashDb.insertFicheDeSuivi(dateText, followed, "depense", motif, 1.0, Long.parseLong(coutField.getText().toString()), "" + decaissementId);
                                    }

                                    // The total cash always drops by the full expense, whichever
                                    // sub-balance was chosen, because capital is derived from cash
                                    // minus profit.
                                    double balance = cashDb.getCaisseBalance();
                                    long expense = Long.parseLong(coutField.getText().toString());
                                    balance -= ((double)expense);
                                    cashDb.updateCaisse(balance);
                                    // A capital expense goes only to the unique-withdrawal ledger
                                    // and leaves the stored profit unchanged, so the derived
                                    // capital alone shrinks.
                                    if(selectedCaisse.equals("CAPITAL")) {
                                        cashDb.insertDecaissementUnique(dateText, String.valueOf(decaissementId),
                                                motifField.getText().toString(),
                                                Long.parseLong(coutField.getText().toString()));
                                    }else {
                                        cashDb.insertDepenseSurBenefice(dateText, String.valueOf(decaissementId), motifField.getText().toString(), Long.parseLong(coutField.getText().toString()));
                                        double balanceBenefice = cashDb.getBenefice();
                                        long expense2 = Long.parseLong(coutField.getText().toString());
                                        balanceBenefice -= ((double)expense2);
                                        // Profit is floored at zero. Example: cash 100000 and
                                        // profit 30000 (capital 70000); a 50000 profit expense
                                        // leaves cash 50000 and profit 0, so capital falls to
                                        // 50000 and absorbs the 20000 excess.
                                        if (balanceBenefice < 0) {
                                            cashDb.updateBenefice(0.0);
                                        } else {
                                            cashDb.updateBenefice(balanceBenefice);
                                        }
                                    }

                                                // The no-argument constructor leads to reloading the
                                                // expense list; any other caisseKind rewrites the
                                                // caisse screen's three totals from freshly read
                                                // balances.
                                                if (caisseKind.equals("")) {
                                                    decaissement.loadEntries();

                                                } else {
                                                    long calculated_balance1 = (long) cashDb.getCaisseBalance();
                                                    long calculated_benef = (long) cashDb.getBenefice();
                                                    caisse.caisseTotal.setText(formatMontant(calculated_balance1, PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA")));
                                                    // Capital is shown as total cash minus profit, both
                                                    // truncated to whole numbers as when the dialog
                                                    // opened.
                                                    caisse.capitalTotal.setText(formatMontant(calculated_balance1 - calculated_benef, PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA")));
                                                    caisse.benefTotal.setText(formatMontant(calculated_benef, PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("devise", "FCFA")));
                                                    Toast.makeText(requireContext(), "décaissement éffectué avec succès", Toast.LENGTH_LONG).show();
                                                }
                                                gerant_main.dialogShown = true;
                                                String mode = gerant_main.mode;

                                }catch (NumberFormatException nfe){
                                    Toast.makeText(requireContext(), "Valeur Incorrect", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // Reached when either the motif or the cost is missing; nothing is
                                // written to the database.
                                Toast.makeText(requireActivity(), "Veuillez bien saisir le motif et son coût. ", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(" FERMER ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
        // AlertDialog buttons dismiss the dialog after their listener returns, so it closes after
        // a save and after either error toast.
        return builder.create();
    }

    // formats an amount with the symbol or suffix of the chosen currency
    private String formatMontant(long amount, String devise) {
        // Digits are grouped by threes using the default locale's grouping separator. Example:
        // 1234567 with "DOLLAR" gives "$ 1,234,567" in an English locale.
        String formatted = new DecimalFormat("#,###,###").format(amount);
        if (devise.equals("FRANC GUINEEN")) {
            return formatted + " GNF";
        } else if (devise.equals("NAIRA")) {
            return "₦ " + formatted;
        } else if (devise.equals("CEDIS")) {
            return "GH₵ " + formatted;
        } else if (devise.equals("SHILLING KENYA")) {
            return "KSh " + formatted;
        } else if (devise.equals("FRANC RWANDAIS")) {
            return formatted + " RWF";
        } else if (devise.equals("DOLLAR")) {
            return "$ " + formatted;
        }
        // Any currency not listed above, including the default "FCFA", is appended by name, such
        // as "1,234,567 FCFA".
        return formatted + " " + devise;
    }

    /**
     * m is the capital and n the profit snapshot from onCreateDialog. The remainder is the chosen
     * balance minus the typed cost and may be negative. Example: capital 70000 and cost "25000"
     * show "Solde restant : 45000".
     */
    public void updateSoldes(long m, long n){
        // Reading the spinner here keeps selectedCaisse in step with what is shown, whichever
        // listener made the call.
        selectedCaisse = caisseSpinner.getSelectedItem().toString();
        long balance;
        if(selectedCaisse.equals("CAPITAL")){
            soldeCaisseView.setText("Solde capital : " + m);
            balance = m;
        }else{
            soldeCaisseView.setText("Solde benefice : " + n);
            balance = n;
        }
        // An empty cost previews as a withdrawal of 0, so the remainder equals the balance.
        if(TextUtils.isEmpty(coutField.getText())) {
            montantView.setText("Montant à retirer : 0");
            soldeRestantView.setText("Solde restant : " + (balance - 0));
        }else {
            montantView.setText("Montant à retirer : " + coutField.getText());
            soldeRestantView.setText(new StringBuilder("Solde restant : ").append(balance - Long.parseLong(coutField.getText().toString())).toString());
        }
    }

    /**
     * Copies the given names into listItems and installs a new adapter on categorySpinner,
     * replacing the default expense categories.
     */
    public final void setCategories(ArrayList<String> f1) {
        listItems.clear();
        for(int i=0; i <= f1.size()-1; i++){
            listItems.add(f1.get(i));
        }
        listAdapter = new ArrayAdapter<String>(
                requireContext(), android.R.layout.simple_spinner_item, listItems);
        listAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        categorySpinner.setAdapter(listAdapter);
    }
}
