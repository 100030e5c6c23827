/*
 * Watches the Firebase connection flag and, when it reports the client as offline, hides the
 * dialog's spinner, shows a message and opens the payment web page with its URL and title passed
 * as extras.
 */
package app.licence;

import android.content.Intent;
import android.view.View;

import app.norvilia.com.comptable.LICENCE.paiement_webview;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class PaymentRedirectListener implements ValueEventListener {
    private final ActivationDialog activation;

    PaymentRedirectListener(ActivationDialog activation) {
        this.activation = activation;
    }

    @Override
    public void onDataChange(DataSnapshot connected) {
        // Also runs for the initial value, so being offline when the listener is attached opens
        // the page at once.
        if (!connected.getValue(Boolean.class)) {
            activation.progressBar.setVisibility(View.INVISIBLE);
            activation.statusText.setText("connexion impossible 2");
            Intent paie = new Intent(activation.getActivity(), paiement_webview.class);
            paie.putExtra("url","https://www.vendor.example/activation/index.php");
            paie.putExtra("titre", "activation");
            activation.startActivity(paie);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
