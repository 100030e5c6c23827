package invoice;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.R;
import parsing.NumberParser;
import validation.FieldValidator;

/**
 * facture, bouton « ajouter » d'un produit en stock : ajoute la ligne à la facture.
 * En mode limité ("mode limite"), la ligne passe par facture.validateAndSave, qui refuse
 * l'ajout quand les recettes du jour dépasseraient 50 000.
 */
public class ProductAddListener implements View.OnClickListener {

    public final facture facture;

    public ProductAddListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onClick(View view) {
        facture.clientName = facture.clientInput.getText().toString().trim();
        facture.clientView.setText(facture.clientName);

        if (FieldValidator.isEmpty(facture.quantityInput)) {
            Toast.makeText(facture, facture.getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
            return;
        }
        double quantite;
        try {
            quantite = NumberParser.parse(facture.quantityInput);
        } catch (NumberFormatException e) {
            Toast.makeText(facture, "Valeur Incorrect", Toast.LENGTH_LONG).show();
            return;
        }
        if (quantite > 0) {
            SharedPreferences prefMode = facture.getSharedPreferences("app.norvilia.com.comptable", 0);
            String mode = prefMode.getString("MODE", "");
            if (mode.equals("mode limite")) {
                // licence : plafond des recettes du jour en mode limité
                facture.validateAndSave(facture);
            } else {
                facture.addItemToSale();
            }
        } else {
            Toast.makeText(facture.getApplicationContext(), facture.getString(R.string.lockquantite), Toast.LENGTH_LONG).show();
        }
    }
}
