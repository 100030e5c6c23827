package listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;

/**
 * ventes, dialogue de recette Transport : le service choisi propose son prix enregistré
 * (si aucun prix n'est encore saisi), puis le total est recalculé.
 */
public class SearchTextWatcher implements TextWatcher {
    public final ventes sales;

    public SearchTextWatcher(ventes sales) {
        this.sales = sales;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable text) {
        try {
            if (TextUtils.isEmpty(sales.priceField.getText().toString())) {
                sales.priceField.setText(ventes.dbHelper.getServicePrice(sales.searchField.getText().toString().trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
