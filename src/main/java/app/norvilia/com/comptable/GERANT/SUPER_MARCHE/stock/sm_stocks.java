/*
 * Android activity for a shop's stock menu, mostly click handlers that open other stock screens,
 * plus a dialog for recording lost or damaged goods. The business type in the default preferences
 * decides which extra cards are shown, and flags in a named preferences file decide which single
 * tutorial overlay appears. Tapping the loss card builds a new dialog, loads every product with
 * positive stock into three index-aligned lists behind an autocomplete field, and attaches
 * watchers and a confirm listener from the loss package. computeLossValue works on the views
 * stored in this activity's fields, so it only works after the dialog has been opened at least
 * once.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.production.nouvelle_production;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.canal_unit_stock;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle.controle_stock;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;
import java.util.Map;

import notifier.BanqueNotifier;

import util.AppExitHelper;

import app.database.ComptableDbHelper;

/**
 * Public fields are shared state between the loss card's click listener, which fills them, and
 * computeLossValue and the loss-package listeners, which receive this activity.
 */
public class sm_stocks extends AppCompatActivity {
    /**
     * Filled in onCreate from the "MODE" preference; canal_unit compares it with "mode limite" to
     * block unit conversion.
     */
    public String mode;
    public EditText priceField;
    public LinearLayout addMenuLayout;
    /**
     * productNames, purchasePrices and stockQuantities are parallel lists: index i in each
     * describes the same product, and only products whose stock parses above zero are added.
     */
    public ArrayList<String> productNames = new ArrayList<>();
    public ArrayList<String> purchasePrices = new ArrayList<>();
    public ArrayList<String> stockQuantities = new ArrayList<>();
    public ArrayAdapter<String> productAdapter;
    /**
     * Replaced by a new Dialog on every tap of the loss card, so the view fields below always
     * point into the most recent dialog.
     */
    public Dialog lossDialog;
    public ComptableDbHelper database;
    public TextInputLayout productLayout;
    public AutoCompleteTextView searchField;
    public TextView resultView;
    public EditText quantityField;
    /**
     * Set by computeLossValue to the raw text of the search field, whether or not it matches a
     * product.
     */
    public String selectedProduct;
    public CardView newProductCard;

    @Override
    public void onBackPressed() {
        if (gerant_main.dialogShown) {
            new BanqueNotifier(sm_stocks.this);
            gerant_main.dialogShown = false;
        }
        // Back handling ends in AppExitHelper.exit rather than the superclass call.
        AppExitHelper.exit(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_stock2);
        this.addMenuLayout = (LinearLayout) findViewById(R.id.add_menu);
        CardView cardLoss = findViewById(R.id.cardperte);
        this.newProductCard = (CardView) findViewById(R.id.card_new_prod);
        CardView cardAddToStock = findViewById(R.id.card_add_to_stock);

        ((CardView) findViewById(R.id.cardperte)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sm_stocks.this.lossDialog = new Dialog(sm_stocks.this);
                sm_stocks.this.lossDialog.setContentView(R.layout.dialog_perte_article_endommage);
                final Button btnConfirm = sm_stocks.this.lossDialog.findViewById(R.id.confirmer);
                sm_stocks.this.searchField = sm_stocks.this.lossDialog.findViewById(R.id.recherche);
                sm_stocks.this.quantityField = sm_stocks.this.lossDialog.findViewById(R.id.quantite);
                sm_stocks.this.productLayout = sm_stocks.this.lossDialog.findViewById(R.id.layoutproduit);
                sm_stocks.this.resultView = sm_stocks.this.lossDialog.findViewById(R.id.result);
                sm_stocks.this.priceField = sm_stocks.this.lossDialog.findViewById(R.id.prix);
                // Uses the shared helper instance and opens it for reading and then writing before
                // any queries run.
                sm_stocks.this.database = ComptableDbHelper.getInstance(sm_stocks.this);
                sm_stocks.this.database.openReadableDatabase();
                sm_stocks.this.database.openWritableDatabase();
                ArrayList<String> produitNoms = sm_stocks.this.database.getProductNames();
                try {
                    // Clearing first keeps a second opening of the dialog from duplicating entries
                    // in the three lists.
                    sm_stocks.this.productNames.clear();
                    sm_stocks.this.purchasePrices.clear();
                    sm_stocks.this.stockQuantities.clear();
                    // Loop over every product name: a product with "quantite_stock" of "3" is
                    // kept, while "0" or "-2" is skipped. A missing or non-numeric stock value
                    // makes parseDouble throw, which ends the loop early and jumps past the
                    // adapter setup to the empty catch.
                    for (int i = 0; i <= produitNoms.size() - 1; i++) {
                        String produitNom = produitNoms.get(i);
                        Map<String, String> produit = sm_stocks.this.database.getProductByName(produitNom);
                        if (Double.parseDouble(produit.get("quantite_stock")) > 0) {
                            sm_stocks.this.productNames.add(produitNom);
                            sm_stocks.this.purchasePrices.add(produit.get("prix_achat"));
                            sm_stocks.this.stockQuantities.add(produit.get("quantite_stock"));
                        }
                    }
                    // The adapter is backed by productNames itself, so the suggestions are
                    // whatever the loop managed to add.
                    sm_stocks.this.productAdapter = new ArrayAdapter<>(sm_stocks.this, android.R.layout.simple_spinner_item, sm_stocks.this.productNames);
                    sm_stocks.this.productAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    sm_stocks.this.searchField.setAdapter(sm_stocks.this.productAdapter);
                } catch (Exception ignored) {
                }
                // Watchers and the confirm listener are attached even if loading failed, and the
                // dialog is shown only after everything is wired.
                sm_stocks.this.searchField.addTextChangedListener(new loss.ProductSearchWatcher(sm_stocks.this));
                sm_stocks.this.quantityField.addTextChangedListener(new loss.QuantityWatcher(sm_stocks.this));
                btnConfirm.setOnClickListener(new loss.LossConfirmListener(sm_stocks.this));
                sm_stocks.this.lossDialog.show();
            }
        });

        // "Restauration" reveals the add-menu layout and "Production et commerce" reveals the
        // new-production card; any other value, including the empty default, leaves both as the
        // layout defines them.
        String type_ent = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("type_entreprise", "");
        if (type_ent.equals("Restauration")) {
            this.addMenuLayout.setVisibility(LinearLayout.VISIBLE);
        }
        if (type_ent.equals("Production et commerce")) {
            this.newProductCard.setVisibility(CardView.VISIBLE);
        }

        // MODE and the tutorial flags live in a separate named preferences file, not in the
        // default preferences read above.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        mode = prefs.getString("MODE", ""); //"mode limite" => mode limite client.
        String tuto_add_stock = prefs.getString("tuto_add_stock", "");
        String tuto_sup_stock = prefs.getString("tuto_sup_stock", "");
        String tuto_cn_stock = prefs.getString("tuto_cn_stock", "");
        String tuto_approv_stock = prefs.getString("tuto_approv_stock", "");
        if (mode.equals("mode limite")) {
        }
        // At most one overlay is shown per creation, checked in order: the add or delete flag
        // highlights add_stock, then the control flag highlights control_st, then the restock flag
        // highlights approv_st. A flag counts only when its value is exactly "start".
        if (tuto_add_stock.equals("start") || tuto_sup_stock.equals("start")) {
            final View cible = findViewById(R.id.add_stock);
            String tutoTitle = "Veuillez cliquer ici";
            String tutoBody = "";
            final int couleurOvalAndTitleBand = R.color.grey_200;
            final float alphaFond = 0.96F;
            final int couleurTitreTuto = R.color.white;
            final int textSizeTitle = 18;
            final int couleurTexteTuto = R.color.white;
            final int textSizeBody = 10;
            final int couleurFondBtnNext = R.color.redsky;
            final int couleurTexteBtnNext = R.color.colorPrimary;
            final int couleurFondBtnQuit = R.color.colorPrimary;
            final Typeface police = Typeface.SANS_SERIF;
            final int colorTrace = R.color.black;
            final boolean outTuto = true;
            final boolean outTouchTuto = false;
            final boolean styleBtnTuto = true;
            final boolean animationTuto = true;
            final int radiusTuto = 60;
            // Tapping the highlighted target only dismisses the overlay; because cancelable is
            // false below, tapping outside the target does not close it.
            TapTargetView.Listener t = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView overlay) {
                    overlay.dismiss(true);
                }
            };
            // The overlay has a title and an empty description, and the setters below style it on
            // the shared TapTarget instance before showFor displays it.
            TapTarget tuto = TapTarget.forView(cible, tutoTitle, tutoBody);
            tuto.outerCircleColor(couleurOvalAndTitleBand);
            tuto.outerCircleAlpha(alphaFond);
            tuto.targetCircleColor(couleurTitreTuto);
            tuto.titleTextSize(textSizeTitle);
            tuto.titleTextColor(couleurTexteTuto);
            tuto.descriptionTextSize(textSizeBody);
            tuto.descriptionTextColor(couleurFondBtnNext);
            tuto.titleTextColor(couleurTexteBtnNext);
            tuto.descriptionTextColor(couleurFondBtnQuit);
            tuto.textTypeface(police);
            tuto.dimColor(colorTrace);
            tuto.drawShadow(outTuto);
            tuto.cancelable(outTouchTuto);
            tuto.tintTarget(styleBtnTuto);
            tuto.transparentTarget(animationTuto);
            // Radius of the highlight circle drawn around the target view, as passed to TapTarget.
            tuto.targetRadius(radiusTuto);
            TapTargetView.showFor(this, tuto, t);
        } else if (tuto_cn_stock.equals("start")) {
            // Same styling as the first branch, pointed at the control_st view.
            final View cible = findViewById(R.id.control_st);
            String tutoTitle = "Veuillez cliquer ici";
            String tutoBody = "";
            final int couleurOvalAndTitleBand = R.color.grey_200;
            final float alphaFond = 0.96F;
            final int couleurTitreTuto = R.color.white;
            final int textSizeTitle = 18;
            final int couleurTexteTuto = R.color.white;
            final int textSizeBody = 10;
            final int couleurFondBtnNext = R.color.redsky;
            final int couleurTexteBtnNext = R.color.colorPrimary;
            final int couleurFondBtnQuit = R.color.colorPrimary;
            final Typeface police = Typeface.SANS_SERIF;
            final int colorTrace = R.color.black;
            final boolean outTuto = true;
            final boolean outTouchTuto = false;
            final boolean styleBtnTuto = true;
            final boolean animationTuto = true;
            final int radiusTuto = 60;
            TapTargetView.Listener t = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView overlay) {
                    overlay.dismiss(true);
                }
            };
            TapTarget tuto = TapTarget.forView(cible, tutoTitle, tutoBody);
            tuto.outerCircleColor(couleurOvalAndTitleBand);
            tuto.outerCircleAlpha(alphaFond);
            tuto.targetCircleColor(couleurTitreTuto);
            tuto.titleTextSize(textSizeTitle);
            tuto.titleTextColor(couleurTexteTuto);
            tuto.descriptionTextSize(textSizeBody);
            tuto.descriptionTextColor(couleurFondBtnNext);
            tuto.titleTextColor(couleurTexteBtnNext);
            tuto.descriptionTextColor(couleurFondBtnQuit);
            tuto.textTypeface(police);
            tuto.dimColor(colorTrace);
            tuto.drawShadow(outTuto);
            tuto.cancelable(outTouchTuto);
            tuto.tintTarget(styleBtnTuto);
            tuto.transparentTarget(animationTuto);
            tuto.targetRadius(radiusTuto);
            TapTargetView.showFor(this, tuto, t);
        } else if (tuto_approv_stock.equals("start")) {
            // Same styling again, pointed at the approv_st view.
            final View cible = findViewById(R.id.approv_st);
            String tutoTitle = "Veuillez cliquer ici";
            String tutoBody = "";
            final int couleurOvalAndTitleBand = R.color.grey_200;
            final float alphaFond = 0.96F;
            final int couleurTitreTuto = R.color.white;
            final int textSizeTitle = 18;
            final int couleurTexteTuto = R.color.white;
            final int textSizeBody = 10;
            final int couleurFondBtnNext = R.color.redsky;
            final int couleurTexteBtnNext = R.color.colorPrimary;
            final int couleurFondBtnQuit = R.color.colorPrimary;
            final Typeface police = Typeface.SANS_SERIF;
            final int colorTrace = R.color.black;
            final boolean outTuto = true;
            final boolean outTouchTuto = false;
            final boolean styleBtnTuto = true;
            final boolean animationTuto = true;
            final int radiusTuto = 60;
            TapTargetView.Listener t = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView overlay) {
                    overlay.dismiss(true);
                }
            };
            TapTarget tuto = TapTarget.forView(cible, tutoTitle, tutoBody);
            tuto.outerCircleColor(couleurOvalAndTitleBand);
            tuto.outerCircleAlpha(alphaFond);
            tuto.targetCircleColor(couleurTitreTuto);
            tuto.titleTextSize(textSizeTitle);
            tuto.titleTextColor(couleurTexteTuto);
            tuto.descriptionTextSize(textSizeBody);
            tuto.descriptionTextColor(couleurFondBtnNext);
            tuto.titleTextColor(couleurTexteBtnNext);
            tuto.descriptionTextColor(couleurFondBtnQuit);
            tuto.textTypeface(police);
            tuto.dimColor(colorTrace);
            tuto.drawShadow(outTuto);
            tuto.cancelable(outTouchTuto);
            tuto.tintTarget(styleBtnTuto);
            tuto.transparentTarget(animationTuto);
            tuto.targetRadius(radiusTuto);
            TapTargetView.showFor(this, tuto, t);
        }
        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setTitle(R.string.Stocks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Handlers taking a View can be attached as click callbacks; each one below only starts
     * another activity.
     */
    public void ajout(View view) {//cliquer sur ajouter produit
        startActivity(new Intent(getBaseContext(), sm_produits.class));
    }

    public void ajout_menu(View view) {//cliquer sur ajouter menu
        startActivity(new Intent(getBaseContext(), MENU.class));
    }

    /**
     * Starts restocking with an empty "nature" extra, the same intent that producteur_produit
     * sends.
     */
    public void approvisionnement(View view) {//cliquer sur approvisionnement
        String type_entreprise = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("type_entreprise", "");

        Intent intent = new Intent(getBaseContext(), sm_approvisionnement.class);
        intent.putExtra("nature", "");
        startActivity(intent);
    }

    public void canal_unit(View view) {//cliquer sur Conversion unitaire
        // In limited mode a long toast replaces navigation to the conversion screen.
        if (mode.equals("mode limite")) {
            Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
        } else
            startActivity(new Intent(getBaseContext(), canal_unit_stock.class));
    }

    /**
     * Opens the stock control screen.
     */
    public void controle(View view) {//cliquer sur contrôle
        startActivity(new Intent(getBaseContext(), controle_stock.class));

    }

    /**
     * Opens the history screen with no extras.
     */
    public void historique(View view) {//cliquer sur historique
        startActivity(new Intent(getBaseContext(), historique.class));
    }

    /**
     * Opens the same history screen with "cat" set to 8 and an empty "produit" extra, unlike
     * historique, which passes none.
     */
    public void journal(View view) {
        Intent p = new Intent(getBaseContext(), historique.class);
        p.putExtra("cat", 8);
        p.putExtra("produit", "");
        startActivity(p);
    }

    /**
     * Opens the production screen that belongs to the BOUTIQUE package.
     */
    public void nouvelle_production(View view) {//cliquer sur production
        startActivity(new Intent(getBaseContext(), nouvelle_production.class));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        if (gerant_main.dialogShown) {
            new BanqueNotifier(sm_stocks.this);
            gerant_main.dialogShown = false;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Starts restocking with an empty "nature" extra.
     */
    public void producteur_produit(View view) {
        Intent p = new Intent(getBaseContext(), sm_approvisionnement.class);
        p.putExtra("nature", "");
        startActivity(p);
    }

    /**
     * Starts restocking with "nature" set to "produit_fini", the only handler here that passes
     * that value.
     */
    public void producteur_produit_fini(View view) {
        Intent p = new Intent(getBaseContext(), sm_approvisionnement.class);
        p.putExtra("nature", "produit_fini");
        startActivity(p);
    }

    /**
     * Works on the loss dialog's fields, so calling it before the dialog has been opened makes
     * searchField null; the resulting exception is caught and printed by the outer catch.
     */
    public void computeLossValue() {
        try {
            this.selectedProduct = sm_stocks.this.searchField.getText().toString();
            // Both quantity and price must be non-empty; otherwise the user gets the "Erreur
            // détectée" toast and nothing is computed.
            if (!TextUtils.isEmpty(quantityField.getText().toString()) && !TextUtils.isEmpty(priceField.getText().toString())) {
                try {
                    // Récupération des informations du produit sélectionné
                    double quantite = Double.parseDouble(quantityField.getText().toString());
                    double prix_achat = Double.parseDouble(priceField.getText().toString());
                    // Loss value is quantity times purchase price, for example 3 × 1250.5 =
                    // 3751.5.
                    double valeur = quantite * prix_achat;
                    // If the lookup gives no map or no "nom" entry, the equals call below throws
                    // and the inner catch only prints the trace, so neither the result nor the
                    // toast appears.
                    Map<String, String> produit = sm_stocks.this.database.getProductByName(selectedProduct);
                    try {
                        // The result is shown only when the stored name equals the typed text
                        // exactly; any other returned record gives the availability toast instead.
                        if(produit.get("nom").equals(selectedProduct)){
                            // longValue drops the fraction toward zero, so 3751.5 is displayed as
                            // "3751".
                            sm_stocks.this.resultView.setText(""+ Double.valueOf(valeur).longValue());
                            double quantite_stock_status = Double.parseDouble(produit.get("prix_achat"));
                            quantite_stock_status =  Double.parseDouble(quantityField.getText().toString());
                        }else{
                            Toast.makeText(this, R.string.disponibilite_produit, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (NumberFormatException e) {
                    // Reached when either field holds text that parseDouble rejects, such as
                    // "12,5" or "abc".
                    Toast.makeText(this, "Valeur Incorrect", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Erreur détectée", Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception2) {
            // Any other failure in this method is only printed, and the dialog keeps its previous
            // result text.
            exception2.printStackTrace();
        }
    }
}
