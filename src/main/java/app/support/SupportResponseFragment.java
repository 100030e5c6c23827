/*
 * Shows a support menu as a DialogFragment whose content comes from onCreateView rather than from
 * an AlertDialog. Each of five text entries gets a click listener. Licence pricing opens the
 * abonnement activity, and licence purchase opens a separate payment-method Dialog. Recovery
 * builds a TutorialDialog with the restoration text, and the last two entries open web links
 * through ACTION_VIEW intents. Every entry except purchase dismisses this fragment after acting.
 */
package app.support;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.LICENCE.abonnement;
import app.norvilia.com.comptable.R;

import androidx.fragment.app.DialogFragment;
import tutorial.TutorialDialog;

public class SupportResponseFragment extends DialogFragment {

    public View rootView;
    /**
     * Holds the latest payment-method dialog; each purchase click creates a new one and replaces
     * this reference.
     */
    public Dialog paymentDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.reponse_whatsapp,container,false);
        TextView coutLicence=rootView.findViewById(R.id.cout_licence);
        TextView achatLicence=rootView.findViewById(R.id.achat_licence);
        TextView recuperation=rootView.findViewById(R.id.recuperation);
        TextView download=rootView.findViewById(R.id.download);
        TextView whatsapp=rootView.findViewById(R.id.whatsap);

        coutLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(requireActivity(), abonnement.class);
                startActivity(intent);
                dismiss();
            }
        });

        achatLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry does not dismiss the fragment, so the payment dialog appears on top
                // of the support menu.
                paymentDialog =new Dialog(requireActivity());
                paymentDialog.setContentView(R.layout.mode_de_paiement);
                paymentDialog.show();
            }
        });

        recuperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructs the TutorialDialog with the restoration text; what it displays is up
                // to that class. This fragment is dismissed right after.
                new TutorialDialog(requireActivity(),getString(R.string.restauration_process));
                dismiss();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web address lets the system choose an app to open it.
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // it.
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                Uri uri = CalendarContract.CalendarCache.URI;
                intent1.setData(Uri.parse("https://vendor-site.example"));

                startActivity(intent1);
                dismiss();
            }
        });


        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                Uri uri = CalendarContract.CalendarCache.URI;
                // The chat link is built from the static gerant_main.supportPhone, read at click
                // time, so that value must be set before the user taps this entry.
                intent2.setData(Uri.parse("https://wa.me/"+ gerant_main.supportPhone));

                startActivity(intent2);
                dismiss();
            }
        });
        return rootView;
    }
}
