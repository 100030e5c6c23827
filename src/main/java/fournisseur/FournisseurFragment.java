/*
 * Lists each supplier name once, taken from the "fournisseurs" value of the rows that
 * getFournisseursAvance returns. onCreateView rebuilds supplierNames, and the inner adapter reads
 * that same list for its row count and row text. No click listener is attached, so the list is
 * display only. It reuses the client list layout and the card row.
 */
package fournisseur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.R;

import views.ViewInflater;

import java.util.ArrayList;
import java.util.Map;

/**
 * Bottom navigation of gerant_main, "Fournisseurs": the list of the shop's suppliers
 * (table fournisseurs, each name once), as FOURNISSEURS.liste_fournisseurs shows it.
 */
public class FournisseurFragment extends Fragment {

    public View rootView;
    public ListView supplierList;
    public ComptableDbHelper database;
    public ArrayList<String> supplierNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_liste_clients, container, false);
        // A white, clickable root stops taps on blank areas at this view.
        rootView.setBackgroundColor(0xFFFFFFFF);
        rootView.setClickable(true);
        supplierList = rootView.findViewById(R.id.liste_produits);

        database = ComptableDbHelper.getInstance(requireContext().getApplicationContext());
        database.openReadableDatabase();
        // Cleared on each view creation so the list matches the table at the time it is shown.
        supplierNames.clear();
        ArrayList<Map> rows = database.getFournisseursAvance();
        for (int i = 0; i <= rows.size() - 1; i++) {
            Object value = rows.get(i).get("fournisseurs");
            // Rows with no "fournisseurs" value are skipped before the cast.
            if (value == null) {
                continue;
            }
            String name = ((String) value).trim();
            // Names are trimmed and only the first non-blank occurrence is kept: "Sodi", "Sodi "
            // and "  " give the single entry "Sodi".
            if (name.length() > 0 && !supplierNames.contains(name)) {
                supplierNames.add(name);
            }
        }
        supplierList.setAdapter(new SupplierAdapter());
        return rootView;
    }

    public class SupplierAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return supplierNames.size();
        }

        @Override
        public Object getItem(int i) {
            return supplierNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A card is inflated only when no recycled row is passed in.
                view = ViewInflater.inflate(viewGroup, R.layout.adapter_item_card, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.nom_produit)).setText(supplierNames.get(i));
            return view;
        }
    }
}
