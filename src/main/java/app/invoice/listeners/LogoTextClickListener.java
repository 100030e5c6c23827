package app.invoice.listeners;

import android.content.Intent;
import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;

/**
 * ventes, dialogue de la facture (référence de l'entreprise), clic sur le texte « charger le logo » : ouvre le choix d'une image
 * pour le logo (code ventes.imageRequestCode, traité par ventes.onActivityResult qui l'enregistre
 * dans la préférence "imageuri").
 */
public class LogoTextClickListener implements View.OnClickListener {
    public final ventes sales;

    public LogoTextClickListener(ventes sales) {
        this.sales = sales;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        sales.startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), ventes.imageRequestCode);
    }
}
