/*
 * Builds a help dialog of six buttons, each opening a tutorial video link in whichever app handles
 * ACTION_VIEW for that URI. The six URL fields start with built-in defaults. A Firebase listener
 * overwrites them; the dialog registers it while building itself and removes it in onDestroyView.
 * Click handlers read the fields at click time, so a tap after the database answers uses the
 * remote link and a tap before it uses the default.
 */
package tutorial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.norvilia.com.comptable.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AssistantDialog extends DialogFragment {

    /**
     * Inflated layout holding the six video buttons, also handed to the AlertDialog as its
     * content.
     */
    public View frg_view;
    /**
     * Default link for the sales button; like the five below it, it is replaced from the database
     * each time onDataChange fires.
     */
    public String vente_video="https://www.youtube.com/watch?v=GTx-O8D5sDo";
    public String vente_credit_video="https://www.youtube.com/watch?v=yuOKO9Aipd4";
    public String stock_video="https://www.youtube.com/watch?v=MrDB-ff65nY";
    public String bilan_video="https://www.youtube.com/watch?v=HML1DtpN8KY";
    public String depense_video="https://www.youtube.com/watch?v=AzYWXsKd9gM";
    public String save_video="https://www.youtube.com/watch?v=ZrMe35xViIg";
    /**
     * Root reference kept alongside the listener so onDestroyView can detach the same pair.
     */
    public DatabaseReference curProvider;
    public ValueEventListener videoListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog, not a container, hosts this view.
        frg_view = getActivity().getLayoutInflater().inflate(R.layout.assistant, null);
        Button vente= (Button)frg_view.findViewById(R.id.vente);
        vente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read from the field at tap time, not when the handler was made, so links updated
                // by the listener apply to later taps.
                String videoId = vente_video;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoId));
                startActivity(intent);
            }
        });
        // The add button opens the stock video.
        Button add= (Button)frg_view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoId = stock_video;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoId));
                startActivity(intent);
            }
        });
        Button vente_credit= (Button)frg_view.findViewById(R.id.vente_credit);
        vente_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoId = vente_credit_video;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoId));
                startActivity(intent);
            }
        });
        Button bilan= (Button)frg_view.findViewById(R.id.bilan);
        bilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoId = bilan_video;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoId));
                startActivity(intent);
            }
        });
        Button decaissement= (Button)frg_view.findViewById(R.id.decaissement);
        decaissement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoId = depense_video;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoId));
                startActivity(intent);
            }
        });
        Button save= (Button)frg_view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoId = save_video;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoId));
                startActivity(intent);
            }
        });
        // create() at the end turns this builder into the Dialog the fragment shows.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        try {
            builder.setView(frg_view)
                    .setTitle(R.string.assistant)
                    // Add action buttons
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        } catch (Exception e) {
            // A failure while configuring the builder is only logged, and create() still runs on
            // whatever was set.
            e.printStackTrace();
        }
        // With no path this points at the database root, so each snapshot carries the whole tree
        // and the links are read as children under assistance_video.
        curProvider = FirebaseDatabase.getInstance().getReference();
        videoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing child has a null value, which String.valueOf turns into the text null,
                // and that text replaces the default link.
                vente_video= String.valueOf(dataSnapshot.child("assistance_video/effectuer_vente").getValue());
                vente_credit_video= String.valueOf(dataSnapshot.child("assistance_video/effectuer_vente_credit").getValue());
                stock_video= String.valueOf(dataSnapshot.child("assistance_video/ajout_stock").getValue());
                bilan_video= String.valueOf(dataSnapshot.child("assistance_video/bilan_detail").getValue());
                depense_video= String.valueOf(dataSnapshot.child("assistance_video/decaissement_depense").getValue());
                save_video= String.valueOf(dataSnapshot.child("assistance_video/save").getValue());

            }

            // On a cancelled read the fields keep their current values.
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                //do Nothing
            }
        };
        // A continuous listener, so later edits under assistance_video keep updating the links
        // while it stays attached.
        curProvider.addValueEventListener(videoListener);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // The checks skip removal when no listener was attached, and nulling videoListener makes a
        // repeated call do nothing.
        if (curProvider != null && videoListener != null) {
            curProvider.removeEventListener(videoListener);
            videoListener = null;
        }
        super.onDestroyView();
    }
}
