/*
 * Ranks every product, or every menu item for a "Restauration" business, by the total quantity
 * sold across all recorded takings and shows the ranking in a dialog. names and totals are
 * parallel lists: totals at index i holds the summed quantity for names at index i. A sorted list
 * of indexes then copies both into labels and values. The static adapter binds those to card rows
 * through the holder. All of this is computed once, in onCreateDialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.R;

import views.ViewInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Bilan : les produits les plus vendus (quantités vendues cumulées de toutes les ventes),
 * du plus vendu au moins vendu, comme l'écran topvendu les calcule.
 */
public class TopSalesDialog extends DialogFragment {

    /**
     * Parallel to totals: the same index refers to the same article.
     */
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<Double> totals = new ArrayList<>();

    public ComptableDbHelper database;

    /**
     * Binds two string lists of equal length; getItemCount uses labels, so values must be at least
     * as long.
     */
    public static class TopSalesAdapter extends RecyclerView.Adapter<TopSalesHolder> {

        public final ArrayList<String> labels;
        public final ArrayList<String> values;

        public TopSalesAdapter(ArrayList<String> labels, ArrayList<String> values) {
            this.labels = labels;
            this.values = values;
        }

        @Override
        public TopSalesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = ViewInflater.inflate(parent, R.layout.cardstat, parent, false);
            return new TopSalesHolder(root);
        }

        @Override
        public void onBindViewHolder(TopSalesHolder holder, int position) {
            holder.designation.setText(labels.get(position) + "");
            holder.count.setText(values.get(position) + "");
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    public static class TopSalesHolder extends RecyclerView.ViewHolder {

        public TextView designation;
        public TextView count;

        public TopSalesHolder(View root) {
            super(root);
            designation = (TextView) root.findViewById(R.id.designation);
            count = (TextView) root.findViewById(R.id.nomb);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String type = pref.getString("type_entreprise", "");

        database = ComptableDbHelper.getInstance(requireContext().getApplicationContext());
        database.openReadableDatabase();

        ArrayList<String> liste;
        // Any other value, including the empty default when the preference is unset, ranks
        // products.
        if (type.equals("Restauration")) {
            liste = database.getMenuNames();
        } else {
            liste = database.getProductNames();
        }

        names.clear();
        totals.clear();
        // Every article starts at 0.0, so articles that were never sold still appear, at the
        // bottom.
        for (int i = 0; i <= liste.size() - 1; i++) {
            names.add(liste.get(i));
            totals.add(0.0);
        }

        // quantité vendue de chaque article, toutes ventes confondues
        ArrayList<Map> ventes = database.getEncaissements();
        for (int i = 0; i <= ventes.size() - 1; i++) {
            Map vente = ventes.get(i);
            // The constant comes first in the comparison, so a sale with no date does not throw;
            // sales whose date is "vide" are not counted.
            if ("vide".equals(vente.get("date"))) {
                continue;
            }
            // indexOf returns only the first match, and a sale whose article is not in the list
            // returns -1 and is ignored.
            int index = names.indexOf((String) vente.get("produit"));
            if (index < 0) {
                continue;
            }
            try {
                // A missing or non-numeric quantity throws, and that sale alone is logged and
                // skipped; e.g. sales of "2" and "3.5" for one product sum to 5.5.
                double quantity = Double.parseDouble((String) vente.get("quantite"));
                totals.set(index, totals.get(index) + quantity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // du plus vendu au moins vendu (chaque article garde sa propre quantité)
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            order.add(i);
        }
        // Indexes are sorted so each total stays tied to its article. Comparing b to a gives
        // descending order, and Collections.sort is stable, so ties keep catalogue order: totals
        // [2.0, 5.5, 0.0] give order [1, 0, 2].
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(totals.get(b), totals.get(a));
            }
        });
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        for (int i : order) {
            labels.add(names.get(i));
            // Concatenating a double prints it with a decimal part, e.g. 2.0 becomes "2.0".
            values.add(totals.get(i) + "");
        }

        // The RecyclerView is built in code and used as the dialog's custom view, so no layout
        // file is needed.
        RecyclerView recycler = new RecyclerView(requireContext());
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(new TopSalesAdapter(labels, values));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.topvendu)
                .setView(recycler)
                .setPositiveButton(R.string.fermer, null);
        return builder.create();
    }
}
