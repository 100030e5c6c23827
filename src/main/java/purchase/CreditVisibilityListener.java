/*
 * Shows the credit details layout only while the spinner's selected item reads "à crédit". Any
 * other choice sets it to GONE, so it takes no space.
 */
package purchase;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;

public class CreditVisibilityListener implements AdapterView.OnItemSelectedListener {
    public final LinearLayout creditLayout;

    /**
     * The activity is accepted but not kept.
     */
    public CreditVisibilityListener(sm_approvisionnement activity, LinearLayout creditLayout) {
        this.creditLayout = creditLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getItemAtPosition(position).toString().equals("à crédit")) {
            creditLayout.setVisibility(View.VISIBLE);
        } else {
            creditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
