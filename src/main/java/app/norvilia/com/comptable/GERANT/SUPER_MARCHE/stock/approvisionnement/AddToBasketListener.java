/*
 * Handles the add button of the production dialog. It takes the product name typed in the search
 * box and a quantity, checks the name against the activity's in-stock list, and lowers that
 * product's stored stock by the quantity. It then appends the quantity, timestamp, name and
 * purchase cost to the activity's four parallel basket lists. Next it sums the whole basket into
 * the activity's totalCost and shows that total with a currency label read from the default shared
 * preferences. Finally it rebinds the basket list. All state lives on the sm_approvisionnement
 * instance, so the dialog must clear the lists and bind basketList before the first click.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;
import validation.FieldValidator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AddToBasketListener implements View.OnClickListener {
    public final AutoCompleteTextView productSearch;
    public final sm_approvisionnement activity;
    public final TextView totalView;
    public final EditText quantityField;

    public AddToBasketListener(sm_approvisionnement sm_approvisionnement, AutoCompleteTextView recherche, EditText quantite_m, TextView result) {
        this.activity = sm_approvisionnement;
        this.productSearch = recherche;
        this.quantityField = quantite_m;
        this.totalView = result;
    }

    @Override
    public void onClick(View v) {
        Boolean check = false;
        Toast toast;
        // totalCost is reset on every click because the loop further down rebuilds it from the
        // whole costs list. Without the reset, earlier lines would be counted again on each add.
        activity.totalCost = 0;
        activity.selectedProduct= " ";
        try {
            activity.selectedProduct = productSearch.getText().toString();
        }catch (Exception e){e.printStackTrace();}
        // This is an exact, case-sensitive match against names collected in onCreate whose stock
        // was above zero. Text typed freely that is not in that list ends in the insertproduit
        // toast.
        for(int m=0; m<=activity.inStockProducts.size()-1;m++) {
            if (activity.inStockProducts.get(m).equals(activity.selectedProduct)) {
                check = true;
            }
        }
        if(activity.inStockProducts.size()>0&& check) {


        if (FieldValidator.isEmpty(quantityField)) { //Si la quantité est vide
            toast = Toast.makeText(activity.getApplicationContext(), R.string.definir_quantite, Toast.LENGTH_LONG);
            toast.show();
        } else {
            Date d1 = new Date();
            SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat months = new SimpleDateFormat("MM");
            SimpleDateFormat years = new SimpleDateFormat("yyyy");

            activity.approvalDate = df1.format(d1);
            String mois = months.format(d1);
            String annees = years.format(d1);
            long time = d1.getTime();
            // Any exception in this block ends in the quantite_incorrect toast. Examples are a
            // quantity that does not parse as a double, or a product map without the expected
            // keys.
            try {
                activity.database = ComptableDbHelper.getInstance(activity.getApplicationContext());
                activity.database.openWritableDatabase();
                Map<String,String> firstproduit = activity.database.getProductByName(activity.selectedProduct); //retourne les données du produit
                // lineCost is only reassigned when the stored name matches. Otherwise the value
                // from the previous click is reused for this line. Example: prix_achat "250" and
                // quantity "4" give 1000.0.
                if(firstproduit.get("nom").equals(activity.selectedProduct)) {
                    activity.lineCost = Double.parseDouble(firstproduit.get("prix_achat")) * Double.parseDouble(quantityField.getText().toString()); //Récupérer la valeur d'achat
                }
                // Example: stock 10 and quantity 4 give 6, which is written back and recorded as a
                // basket line. Quantity 12 gives -2, so nothing is stored or appended and the
                // shortage toast names the product.
                double sum = Double.parseDouble(firstproduit.get("quantite_stock")) - Double.parseDouble(quantityField.getText().toString());//Calculer la nouvelle valeur du stock
                if(sum>=0){
                    activity.database.updateProductStock(activity.selectedProduct, sum);
                    activity.quantities.add(quantityField.getText().toString());
                    activity.times.add(time + "");
                    activity.productNames.add(activity.selectedProduct);
                    activity.costs.add("" + activity.lineCost);
                    gerant_main.dialogShown = true;
                }else {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.quantite_insufisante) + activity.selectedProduct, Toast.LENGTH_LONG).show();
                }
                // Each cost string is parsed and truncated to a whole number before it is added.
                // So the costs "1500.0" and "250.75" give a totalCost of 1750.
                for (int i = 0; i <= activity.costs.size() - 1; i++) {
                    activity.totalCost = activity.totalCost + new Double(activity.costs.get(i)).longValue();
                }

                // Affichage du total selon la devise choisie
                String devise = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("devise", "FCFA");
                // The pattern groups thousands with the default locale's grouping symbol, for
                // example 1750 becomes "1,750".
                String montant = new DecimalFormat("#,###,###").format(activity.totalCost);
                String totalText;
                // Known currency names map to a symbol or code: DOLLAR gives "$ 1,750", NAIRA and
                // CEDIS put their sign before the amount, and FRANC GUINEEN becomes GNF. Any other
                // stored name, FCFA included, is appended after the amount as it stands.
                if (devise.equals("FCFA")) {
                    totalText = montant + " " + devise;
                } else if (devise.equals("FRANC GUINEEN")) {
                    totalText = montant + " GNF";
                } else if (devise.equals("NAIRA")) {
                    totalText = "\u20a6 " + montant;
                } else if (devise.equals("CEDIS")) {
                    totalText = "GH\u20b5 " + montant;
                } else if (devise.equals("SHILLING KENYA")) {
                    totalText = "KSh " + montant;
                } else if (devise.equals("FRANC RWANDAIS")) {
                    totalText = montant + " RWF";
                } else if (!devise.equals("DOLLAR")) {
                    totalText = montant + " " + devise;
                } else {
                    totalText = "$ " + montant;
                }
                totalView.setText(totalText);


                // A new adapter over the same list objects is set on each click, so the view shows
                // every line added since the dialog cleared the lists.
                sm_approvisionnement.BasketAdapter panierAdapter = activity.new BasketAdapter(activity.quantities, activity.times, activity.productNames, activity.costs);
                activity.basketList.setAdapter(panierAdapter); //On affiche le panier de l'user
                // The fields are cleared after both stock branches, so they are emptied even when
                // the quantity was refused for insufficient stock.
                quantityField.setText("");
                productSearch.setText("");
            } catch (Exception e) {
                toast = Toast.makeText(activity.getApplicationContext(), R.string.quantite_incorrect, Toast.LENGTH_LONG);
                toast.show();
            }
        }


    }else {
            toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.insertproduit), Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
