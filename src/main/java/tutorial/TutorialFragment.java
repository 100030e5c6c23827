/*
 * onCreateView fills two parallel lists, labels for display and targets for action, so a row's
 * position picks its target. The click handler then goes one of three ways: a target starting with
 * "http" opens in a viewer, "install_pc" starts that activity, and any other target is a tutorial
 * key that is marked and handed to TutorialHighlight.
 */
package tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.norvilia.com.comptable.ASSISTANT.install_pc;
import app.norvilia.com.comptable.R;

import views.ViewInflater;

import java.util.ArrayList;

/**
 * Bottom navigation of gerant_main, "Aide": the help list. A guided tour entry closes the list and
 * highlights its card on the dashboard (TutorialHighlight, as GuideFragment does); a video entry opens
 * the tutorial video (AssistantDialog's links); the last entry opens the PC version page.
 */
public class TutorialFragment extends Fragment {

    public View rootView;
    public ListView helpList;
    public SharedPreferences sharedpreferences;
    public final ArrayList<String> labels = new ArrayList<>();
    public final ArrayList<String> targets = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's view is made opaque and clickable, so taps are consumed by it instead of
        // reaching the views beneath.
        rootView = inflater.inflate(R.layout.activity_liste_clients, container, false);
        rootView.setBackgroundColor(0xFFFFFFFF);
        rootView.setClickable(true);
        helpList = rootView.findViewById(R.id.liste_produits);
        sharedpreferences = requireActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);

        // This AssistantDialog is created only to read its video address fields.
        AssistantDialog videos = new AssistantDialog();
        // The lists are fields of the fragment, and onCreateView runs again whenever the view is
        // recreated. Without clearing, every entry would appear twice after a return from the back
        // stack.
        labels.clear();
        targets.clear();
        // The order of these calls is the order of the rows. A tutorial key must not start with
        // "http", or it would be opened as a link.
        add("Comment enregistrer une vente ?", "tuto_vente");
        add("Comment supprimer une vente ?", "tuto_vente_sup");
        add("Comment ajouter un produit au stock ?", "tuto_add_stock");
        add("Comment supprimer un produit ?", "tuto_sup_stock");
        add("Comment contrôler le stock ?", "tuto_cn_stock");
        add("Comment approvisionner le stock ?", "tuto_approv_stock");
        add("Comment ajouter des fonds à la caisse ?", "tuto_add_fund");
        add("Vidéo : les ventes", videos.vente_video);
        add("Vidéo : les ventes à crédit", videos.vente_credit_video);
        add("Vidéo : le stock", videos.stock_video);
        add("Vidéo : le bilan", videos.bilan_video);
        add("Vidéo : les dépenses", videos.depense_video);
        add("Vidéo : la sauvegarde des données", videos.save_video);
        add("Installer la version PC", "install_pc");
        helpList.setAdapter(new HelpAdapter());

        helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing targets by the list position is valid only because add fills both lists
                // in lockstep.
                String target = targets.get(position);
                if (target.startsWith("http")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                } else if (target.equals("install_pc")) {
                    startActivity(new Intent(requireContext(), install_pc.class));
                } else {
                    // The activity is taken before the pop, because requireActivity throws once
                    // this fragment is detached.
                    Activity activity = requireActivity();
                    // The key is set to "start" before the highlight is created. apply changes the
                    // in-memory value at once and writes it to disk later.
                    sharedpreferences.edit().putString(target, "start").apply();
                    // The pop runs synchronously, so the list is already gone when the highlight
                    // is placed over the screen beneath.
                    getParentFragmentManager().popBackStackImmediate();
                    new TutorialHighlight(target, activity);
                }
            }
        });
        return rootView;
    }

    /**
     * Adds a label and its target together, keeping both lists the same length.
     */
    public void add(String label, String target) {
        labels.add(label);
        targets.add(target);
    }

    public class HelpAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int i) {
            return labels.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, and a row is inflated only when none is given.
            // attachToRoot is false because ListView adds the row itself.
            if (view == null) {
                view = ViewInflater.inflate(viewGroup, R.layout.adapter_item_card, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.nom_produit)).setText(labels.get(i));
            return view;
        }
    }
}
