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

import base.BaseDialogFragment;
import tutorial.TutorialDialog;

public class SupportResponseFragment extends BaseDialogFragment {

    public View rootView;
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
                Intent intent =new Intent(i(), abonnement.class);
                startActivity(intent);
                close(false,false);
            }
        });

        achatLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentDialog =new Dialog(i());
                paymentDialog.setContentView(R.layout.mode_de_paiement);
                paymentDialog.show();
            }
        });

        recuperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TutorialDialog(i(),getString(R.string.restauration_process));
                close(false,false);
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                Uri uri = CalendarContract.CalendarCache.URI;
                intent1.setData(Uri.parse("https://vendor-site.example"));

                startActivity(intent1);
                close(false,false);
            }
        });


        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                Uri uri = CalendarContract.CalendarCache.URI;
                intent2.setData(Uri.parse("https://wa.me/"+ gerant_main.whatsappNumber));

                startActivity(intent2);
                close(false,false);
            }
        });
        return rootView;
    }
}
