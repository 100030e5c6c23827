/*
 * Click handler on a card of the product status dialog. It builds an Intent to historique with a
 * category and the product name, and starts it from the controle_stock screen.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle.controle_stock;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;

/**
 * controle_stock, product status dialog, card "historique_approv": opens the restocking
 * history of the product (historique, cat 5).
 */
public class PurchaseHistoryClickListener implements View.OnClickListener {

    public final controle_stock activity;
    public final String productName;

    public PurchaseHistoryClickListener(controle_stock activity, String productName) {
        this.activity = activity;
        this.productName = productName;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), historique.class);
        // Only the cat value differs from HistoryClickListener (3, sales), so the same historique
        // screen shows restockings for the name passed in "produit".
        intent.putExtra("cat", 5);
        intent.putExtra("produit", productName);
        activity.startActivity(intent);
    }
}
