/*
 * Shows each client name from the database once and opens the client details screen for the tapped
 * row. onCreateView rebuilds the clientNames field. The inner adapter reads that field for its row
 * count and row text, and the click listener reads it for the name to send, so list positions and
 * names always match. Because the list is cleared and reloaded on every view creation, returning
 * to the fragment shows the current table.
 */
package client;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.CLIENTS.details_client;
import app.norvilia.com.comptable.R;

import views.ViewInflater;

import java.util.ArrayList;

/**
 * Bottom navigation of gerant_main, "Clientèle": the list of the shop's clients
 * (table clientele); a click opens the client's details (details_client, extra "client").
 */
public class ClientFragment extends Fragment {

    public View rootView;
    public ListView clientList;
    public ComptableDbHelper database;
    public ArrayList<String> clientNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_liste_clients, container, false);
        // A white, clickable root stops taps on blank areas here instead of letting them reach
        // views behind the fragment.
        rootView.setBackgroundColor(0xFFFFFFFF);
        rootView.setClickable(true);
        clientList = rootView.findViewById(R.id.liste_produits);

        database = ComptableDbHelper.getInstance(requireContext().getApplicationContext());
        database.openReadableDatabase();
        // The field outlives a single view creation, so without this clear a client deleted since
        // the last load would still be listed.
        clientNames.clear();
        ArrayList<String> names = database.getClientNames();
        for (int i = 0; i <= names.size() - 1; i++) {
            // Names are trimmed, blank ones are dropped, and later repeats are skipped in
            // first-seen order, e.g. "Ali", " Ali " and "" give the single row "Ali".
            String name = names.get(i).trim();
            if (name.length() > 0 && !clientNames.contains(name)) {
                clientNames.add(name);
            }
        }
        clientList.setAdapter(new ClientAdapter());

        clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(requireContext(), details_client.class);
                // The position indexes clientNames directly, which holds because the adapter shows
                // exactly that list in that order; the trimmed name goes out as the "client"
                // extra.
                intent.putExtra("client", clientNames.get(position));
                startActivity(intent);
            }
        });
        return rootView;
    }

    public class ClientAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return clientNames.size();
        }

        @Override
        public Object getItem(int i) {
            return clientNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A card is inflated only when no recycled row is passed in; otherwise the old row
                // just gets new text.
                view = ViewInflater.inflate(viewGroup, R.layout.adapter_item_card, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.nom_produit)).setText(clientNames.get(i));
            return view;
        }
    }
}
