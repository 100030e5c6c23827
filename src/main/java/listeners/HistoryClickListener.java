/*
 * Click handler on a card of the product status dialog. It builds an Intent to historique carrying
 * a category and the product name, and starts it from the controle_stock screen.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle.controle_stock;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;

/**
 * controle_stock, product status dialog, card "historique": opens the sales history
 * of the product (historique, cat 3).
 */
public class HistoryClickListener implements View.OnClickListener {

    public final controle_stock activity;
    public final String productName;

    public HistoryClickListener(controle_stock activity, String productName) {
        this.activity = activity;
        this.productName = productName;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), historique.class);
        // cat 3 selects the sales view of historique; PurchaseHistoryClickListener sends 5 for
        // restockings.
        intent.putExtra("cat", 3);
        intent.putExtra("produit", productName);
        activity.startActivity(intent);
    }
}
