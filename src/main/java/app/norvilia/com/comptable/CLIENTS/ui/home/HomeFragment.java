/*
 * Lists the "operation" values of every history row whose categorie matches the section and
 * category passed to the host activity. onCreateView opens the shared database helper and reads
 * the matching rows into an in-memory list. It then hands that list to ProductAdapter for the
 * ListView and closes the database before returning the view.
 */
package app.norvilia.com.comptable.CLIENTS.ui.home;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import java.util.ArrayList;

import androidx.lifecycle.ViewModelProviders;
import viewmodel.HistoriqueViewModel;

public class HomeFragment extends Fragment {

    public ComptableDbHelper db;
    public String category = "", section = "";
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        HistoriqueViewModel viewModel = ViewModelProviders.of(this).get(HistoriqueViewModel.class);
        View root = inflater.inflate(R.layout.fragment_avance_reliquat_historique, container, false);

        // Both values come from the launching activity's intent extras and are joined below into
        // the categorie key of the query.
        section = requireActivity().getIntent().getStringExtra("section");
        category = requireActivity().getIntent().getStringExtra("categorie");

        listView = root.findViewById(R.id.liste);

        db = ComptableDbHelper.getInstance(requireActivity());
        // The database is closed again once the list is built; the adapter only reads the
        // in-memory list, never the cursor.
        db.openReadableDatabase();

        // Names recorded in the advance/remainder history for this category
        ArrayList<String> produit = new ArrayList<>();
        try {
            // The table name carries the suffix from multi_boutique.entrepriseSuffix, and the key
            // is section + "_" + category; for example, section "a" and category "b" match rows
            // whose categorie is "a_b".
            Cursor cursor = db.database.rawQuery("SELECT * FROM historique_versement" + multi_boutique.entrepriseSuffix
                    + " WHERE categorie =? ", new String[]{section + "_" + category});
            // moveToFirst returns false on an empty result, so the list stays empty and the
            // ListView shows no rows.
            if (cursor.moveToFirst()) {
                do {
                    produit.add(cursor.getString(cursor.getColumnIndexOrThrow("operation")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure, such as getColumnIndexOrThrow finding no "operation" column, is only
            // printed. The list keeps the rows added before the failure.
            e.printStackTrace();
        }

        ProductAdapter adapter = new ProductAdapter(produit);
        listView.setAdapter(adapter);
        db.database.close();
        return root;
    }

    /**
     * Shows each string of names in the nom_produit text of an adapter_item_card row.
     */
    public class ProductAdapter extends BaseAdapter {

        public final ArrayList<String> names;

        public ProductAdapter(ArrayList<String> names) {
            this.names = names;

        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new row is inflated only when the ListView has no recycled view to reuse.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_card, parent, false);
            }
            String name = names.get(position);
            String value = names.get(position);

            TextView tv = view.findViewById(R.id.nom_produit);
            tv.setText(value);

            return view;
        }
    }}
