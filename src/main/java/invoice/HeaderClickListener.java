package invoice;

import android.content.Intent;
import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;

/**
 * facture, dialogue de la facture (référence de l'entreprise), clic sur le texte « charger le logo » : ouvre le choix d'une image pour le logo de l'en-tête
 * (code de requête 1, traité par facture.onActivityResult qui l'enregistre dans la préférence "imageuri").
 */
public class HeaderClickListener implements View.OnClickListener {

    public final facture facture;

    public HeaderClickListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        facture.startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), 1);
    }
}
