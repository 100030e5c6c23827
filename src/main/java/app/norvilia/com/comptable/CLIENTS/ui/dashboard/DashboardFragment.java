/*
 * Lists the clients or suppliers whose balance in one category is above zero, shows that
 * category's sum over all of them, and lets the user add an amount to a balance. The intent extras
 * "section" and "categorie" choose the table and the column. refreshList reads the rows from
 * ComptableDbHelper, fills the parallel name and balance lists behind BalanceAdapter, and formats
 * the total in the currency saved in preferences. The add dialog either raises an existing row or
 * inserts a new one, writes a history entry, adds the same amount to the cash balance and then
 * calls refreshList again. Tapping a listed row opens a choice dialog whose three buttons hand the
 * fragment and the row position to listener classes.
 */
package app.norvilia.com.comptable.CLIENTS.ui.dashboard;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.database.ComptableDbHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import dashboard.AdvanceDialogListener;
import dashboard.ClientSelectListener;
import dashboard.DashboardLogFragment;
import dashboard.EmptyClickListener;

import androidx.lifecycle.ViewModelProviders;

public class DashboardFragment extends Fragment {
    public Dialog addDialog, choiceDialog;
    public String timeStamp,dateText;

    /**
     * True while the open add dialog has not yet recorded an amount; showAddDialog sets it and
     * each successful branch clears it, so the insert step runs only when no existing row matched
     * the typed name.
     */
    public Boolean pendingAdd = true;

    /**
     * Row adapter over two parallel lists: names.get(i) and amounts.get(i) describe the same row,
     * and the count follows names alone, so both lists must keep the same length.
     */
    public class BalanceAdapter extends BaseAdapter {

        public final ArrayList<String> names, amounts;

        public BalanceAdapter(ArrayList<String> names, ArrayList<String> amounts){

            this.names = names;
            this.amounts = amounts;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i){
            return names.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler in onCreateView works from the position
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            // Inflates a row only when the list offers no recycled view; a reused view keeps its
            // layout and just gets new text.
            if(rowView == null)
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_avance_reliquat, parent, false);

            TextView nameView = rowView.findViewById(R.id.nom);
            nameView.setText(names.get(position));

            TextView amountView = rowView.findViewById(R.id.solde);
            amountView.setText(amounts.get(position));

            return rowView;
        }
    }

    /**
     * positiveNames and balances hold only rows with a balance above zero and back the list;
     * allNames holds every name and feeds the name suggestions in the add dialog. refreshList
     * clears and refills all three.
     */
    public ArrayList<String> positiveNames = new ArrayList<String>(), allNames = new ArrayList<String>(),
        balances = new ArrayList<String>();

    public ArrayAdapter<String> nameAdapter;

    /**
     * Sum of the category column over every row, including zero and negative values, so it can
     * differ from the sum of the listed balances.
     */
    public long total;
    public ListView listView;
    public TextView titleView;
    public EditText amountField;
    public TextView nameLabel;
    public AutoCompleteTextView nameField;
    public TextView totalView;

    /**
     * Shared helper from getInstance; onCreateView opens both a readable and a writable database
     * on it before any read or write in this class.
     */
    public ComptableDbHelper ledgerRepository;

    /**
     * Last result read by refreshList; each map is keyed by column name, with the name under
     * "fournisseurs" for suppliers and "nom" for clients, and amounts stored as decimal strings.
     */
    public ArrayList<Map> rows;

    public String section = "";
    public String category = "";

    public DashboardFragment(){}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // section picks suppliers ("fournisseurs") or clients; category names the balance column
        // read from each row and written back, and "avance" also selects the dialog title.
        section = (requireActivity().getIntent().getStringExtra("section"));
        category = (requireActivity().getIntent().getStringExtra("categorie"));

        ledgerRepository = ComptableDbHelper.getInstance(requireActivity());
        ledgerRepository.openReadableDatabase();
        ledgerRepository.openWritableDatabase();

        DashboardLogFragment dashboardViewModel = ViewModelProviders.of(this).get(DashboardLogFragment.class);
        View root = inflater.inflate(R.layout.fragment_avance_reliquat_main, container, false);

        listView = root.findViewById(R.id.liste);
        totalView = root.findViewById(R.id.total);

        // posted: while the activity's layout inflates this fragment, its bottom bar is not there yet
        root.post(() -> requireActivity().findViewById(R.id.navigation_hoe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog("");
            }
        }));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position indexes positiveNames and balances, not rows, because only rows with a
            // positive balance are listed.
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                choiceDialog = new Dialog(requireActivity());
                choiceDialog.setContentView(R.layout.dialog_choix_operation_avance);

                CardView ajoutButton = choiceDialog.findViewById(R.id.ajouter), retirerButton = choiceDialog.findViewById(R.id.retirer),
                        supprimerButton = choiceDialog.findViewById(R.id.supprimer);

                ajoutButton.setOnClickListener(new ClientSelectListener(DashboardFragment.this, position));

                retirerButton.setOnClickListener(new AdvanceDialogListener(DashboardFragment.this, position));

                supprimerButton.setOnClickListener(new EmptyClickListener(DashboardFragment.this, position));

                choiceDialog.show();
            }
        });

        // Runs after listView and totalView are found, since refreshList writes to both.
        refreshList();
        return root;
    }


    public void showAddDialog(String preSelectedName){

        pendingAdd = true;
        // Date and timestamp are taken when the dialog opens, so the history entry carries that
        // moment rather than the moment the add button is tapped.
        Date dateObject = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateText = dateFormat.format(dateObject);
        timeStamp = ""+dateObject.getTime();

        addDialog = new Dialog(requireActivity());
        addDialog.setContentView(R.layout.dialog_add_avance);
        titleView = addDialog.findViewById(R.id.title);
        nameLabel = addDialog.findViewById(R.id.textView12);
        nameField = addDialog.findViewById(R.id.client_nom);
        amountField = addDialog.findViewById(R.id.montant);

        // A non-empty name fixes the dialog to that client or supplier; the bottom bar passes an
        // empty name, which leaves the field editable.
        if (preSelectedName.length() > 0) {
            nameField.setText(preSelectedName);
            nameField.setEnabled(false);
        }


        String warehouse = section;

        // Suppliers get their own label and a title for both categories; for clients only a
        // category other than "avance" changes the title, otherwise the layout's own title stays.
        if(warehouse.equals("fournisseurs")){

            nameLabel.setText("Nom du Fournisseur");
            if(category.equals("avance"))
                titleView.setText("Avance fournisseur");
            else
                titleView.setText("Reliquat Fournisseur");

        } else {

            if(!category.equals("avance"))
                titleView.setText("Reliquat client");
        }

        try {
            // Suggestions come from allNames as last filled by refreshList, so they include names
            // whose balance is zero.
            nameAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, allNames);
            nameAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            nameField.setAdapter(nameAdapter);

        } catch (Exception e) {

            e.printStackTrace();
        }

        addDialog.findViewById(R.id.ajouter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (gerant_main.periodEnd.equals("licence_expire")) {
                    Toast.makeText(requireContext(), R.string.expire_indisponible, Toast.LENGTH_SHORT).show();
                    return;

                } if (TextUtils.isEmpty(amountField.getText()) || TextUtils.isEmpty(nameField.getText()))
                    return;

                long adding;
                double caisse;

                if (rows.size() > 0) {

                    int j;

                    // The match is on the exact typed text, compared with the "fournisseurs" or
                    // "nom" value depending on section.
                    for(j = 0; j <= rows.size() - 1; j++) {

                        Map row = rows.get(j);

                        if (section.equals("fournisseurs")) {

                            if (((String) row.get("fournisseurs")).equals(nameField.getText().toString())) {

                                // Stored value and typed amount are added as longs and written
                                // back as a string: 500 stored plus 200 typed gives 700, the
                                // history text reads the name, "avance de : 200" and "Total avance
                                // : 700", and the cash balance rises by 200.
                                long current = Long.parseLong((String) row.get(category)), refilling = Long.parseLong(amountField.getText().toString());
                                long totalSum = current + refilling;

                                ledgerRepository.updateAvanceReliquat(nameField.getText().toString(), totalSum + "", section, category);

                                ledgerRepository.addVersementHistory(dateText, timeStamp, section + "_" + category,
                                        nameField.getText().toString()+"\n" + category + " de : " + refilling + "\n" +
                                                "Total " + category + " : " + totalSum);


                                // The cash balance is read from the database just before each
                                // update, so the amount is added to the current stored value.
                                caisse = ledgerRepository.getCaisseBalance();
                                caisse += refilling;
                                ledgerRepository.updateCaisse(caisse);

                                Toast.makeText(requireContext(), "Ajout\u00E9 avec succ\u00E8s", Toast.LENGTH_LONG).show();

                                // Clearing the flag keeps the insert step below from also running
                                // for a name that was just updated.
                                pendingAdd = false;

                                refreshList();
                                addDialog.dismiss();
                            }


                        } else {

                            if(((String) row.get("nom")).equals(nameField.getText().toString())){

                                long old = Long.parseLong((String) row.get(category)), api = Long.parseLong(amountField.getText().toString());
                                long totalSum = old + api;

                                ledgerRepository.updateAvanceReliquat(nameField.getText().toString(), totalSum + "", section, category);

                                ledgerRepository.addVersementHistory(dateText, timeStamp, section + "_" + category,
                                        nameField.getText().toString() + " \n" + category + " de : " + api + "\n" +
                                        "Total " + category + " : " + totalSum);

                                caisse = ledgerRepository.getCaisseBalance();
                                caisse += api;
                                ledgerRepository.updateCaisse(caisse);

                                Toast.makeText(requireContext(), "Ajout\u00E9 avec succ\u00E8s", Toast.LENGTH_LONG).show();

                                pendingAdd = false;
                                refreshList();
                                addDialog.dismiss();
                            }
                        }
                    }

                    // A match was found and recorded, so no new row is inserted; with no match the
                    // flag is still true and control falls through to the insert.
                    if(!pendingAdd)
                        return;

                }  else if(!pendingAdd)
                    return;

                // No row carries the typed name: the new row starts at the typed amount, so its
                // history total equals that amount.
                if(pendingAdd) {

                    adding = Long.parseLong(amountField.getText().toString());

                    ledgerRepository.insertAvanceOrReliquat(nameField.getText().toString(), adding + "", section, category);

                    ledgerRepository.addVersementHistory(dateText, timeStamp, section+"_"+category,
                            nameField.getText().toString() + " \n" + category + " de : " + adding + "\n" +
                            "Total " + category + " : " + adding);

                    caisse = ledgerRepository.getCaisseBalance();
                    caisse += adding;

                    ledgerRepository.updateCaisse(caisse);

                    Toast.makeText(requireContext(), "Ajout\u00E9 avec succ\u00E8s", Toast.LENGTH_LONG).show();

                    pendingAdd = false;
                    refreshList();
                    addDialog.dismiss();
                }
            }
        });

        addDialog.show();
    }

    public void refreshList(){

        positiveNames.clear();
        allNames.clear();
        balances.clear();
        total = 0;

        rows = (section.equals("fournisseurs"))? ledgerRepository.getFournisseursAvance() : ledgerRepository.getClientsDetails();

        if(rows.size() > 0) {

            for (int j = 0; j <= rows.size() - 1; j++) {

                Map row = rows.get(j);

                allNames.add((section.equals("fournisseurs")) ? (String) row.get("fournisseurs") : (String) row.get("nom"));

                // Rows at zero or below are left out of the list but are still added to total just
                // after.
                if (Long.parseLong((String) row.get(category)) > 0) {

                    positiveNames.add((section.equals("fournisseurs")) ? (String) row.get("fournisseurs") : (String) row.get("nom"));
                    balances.add((String) row.get(category));
                }

                long sum = Long.parseLong((String) row.get(category));
                total += sum;
            }
        }

        // Currency name saved under the "devise" preference, defaulting to FCFA; prefix holds a
        // symbol shown before the number, and suffix holds the grouped number plus any unit after
        // it.
        String currency = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("devise", "FCFA");

        String prefix = "", suffix = "";

        if(!currency.equals("FCFA")){

            if(currency.equals("FRANC GUINEEN")){
                prefix = "";
                // The "#,###,###" pattern groups digits by thousands: a total of 1234567 gives
                // "1,234,567 GNF", with the grouping separator taken from the default locale.
                suffix = new DecimalFormat("#,###,###").format(total) + " GNF";
            } else if(currency.equals("NAIRA")){
                prefix = "\u20A6 ";
                suffix = new DecimalFormat("#,###,###").format(total);
            } else if(currency.equals("CEDIS")){
                prefix = "GH\u20B5 ";
                suffix = new DecimalFormat("#,###,###").format(total);
            } else if(currency.equals("SHILLING KENYA")){
                prefix = "KSh ";
                suffix = new DecimalFormat("#,###,###").format(total);
            } else if(currency.equals("FRANC RWANDAIS")){
                prefix = "";
                suffix = new DecimalFormat("#,###,###").format(total) + " RWF";
            } else if(currency.equals("DOLLAR")){
                prefix = "$ ";
                suffix = new DecimalFormat("#,###,###").format(total);
            } else {
                prefix = "";
                suffix = new DecimalFormat("#,###,###").format(total) + " " + currency;
            }

        } else {
            prefix = "";
            suffix = new DecimalFormat("#,###,###").format(total) + " " + currency;
        }

        totalView.setText(prefix + suffix);

        // A new adapter is built on every refresh over the two lists just refilled.
        listView.setAdapter(new BalanceAdapter(positiveNames, balances));
    }
}
