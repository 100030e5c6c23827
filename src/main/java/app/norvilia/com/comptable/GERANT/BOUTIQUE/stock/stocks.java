/*
 * Serves as the stock hub screen, where most click handlers start another activity, some with
 * extras that choose a view or product nature. onCreate shows the menu or production sections
 * according to the "type_entreprise" preference and wires the damaged-item loss dialog. It may
 * also highlight one button with a TapTargetView tutorial, driven by "tuto_*" preferences. The
 * loss dialog loads in-stock products into parallel lists and an autocomplete adapter, then hands
 * this activity to ProductSearchWatcher, QuantityWatcher and LossConfirmListener. computeLoss
 * reads the dialog's fields and database through the public fields to show quantity times price.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.stock;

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

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.production.nouvelle_production;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.canal_unit_stock;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle.controle_stock;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import androidx.appcompat.app.AppCompatActivity;
import loss.ProductSearchWatcher;
import loss.QuantityWatcher;
import loss.LossConfirmListener;
import notifier.BanqueNotifier;

import java.util.ArrayList;
import java.util.Map;

public class stocks extends AppCompatActivity {

    /**
     * Value of the "MODE" preference, set in onCreate. canal_unit refuses to open when it equals
     * "mode limite".
     */
    public String mode;

    public LinearLayout addMenuLayout;
    public CardView newProductCard;
    public ComptableDbHelper database;
    /**
     * Parallel lists refilled each time the loss dialog opens. Index i holds one product's name,
     * purchase price and stock quantity as strings.
     */
    public ArrayList<String> productNames;
    public ArrayList<String> purchasePrices;
    public ArrayList<String> stockQuantities;
    public TextInputLayout productLayout;
    /**
     * Text of the search box at the last computeLoss call, used as the product lookup key.
     */
    public String selectedProduct;
    public AutoCompleteTextView searchView;
    public EditText quantityInput;
    public TextView resultView;
    public ArrayAdapter<String> productAdapter;
    public EditText priceInput;
    public Dialog lossDialog;

    /**
     * Creates the three lists up front so the loss dialog can clear them when it first opens.
     */
    public stocks() {
        this.productNames = new ArrayList<>();
        this.purchasePrices = new ArrayList<>();
        this.stockQuantities = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        // When gerant_main flags a pending dialog, a BanqueNotifier is built and the flag is
        // cleared before normal back handling.
        if (gerant_main.dialogShown) {
            new BanqueNotifier(this);
            gerant_main.dialogShown = false;
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock2);
        gerant_main.incrementMonitoringCounter("stock");
        this.addMenuLayout = (LinearLayout) findViewById(R.id.add_menu);
        this.newProductCard = (CardView) findViewById(R.id.card_new_prod);
        ((CardView) findViewById(R.id.cardperte)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and fresh view references are made on every tap, so the public
                // fields always point at the dialog currently shown.
                lossDialog = new Dialog(stocks.this);
                lossDialog.setContentView(R.layout.dialog_perte_article_endommage);
                Button validateButton = (Button) lossDialog.findViewById(R.id.confirmer);
                searchView = (AutoCompleteTextView) lossDialog.findViewById(R.id.recherche);
                quantityInput = (EditText) lossDialog.findViewById(R.id.quantite);
                productLayout = (TextInputLayout) lossDialog.findViewById(R.id.layoutproduit);
                resultView = (TextView) lossDialog.findViewById(R.id.result);
                priceInput = (EditText) lossDialog.findViewById(R.id.prix);
                // The helper is fetched and opened only here, so computeLoss has a database only
                // after the loss dialog has been opened once.
                database = ComptableDbHelper.getInstance(stocks.this);
                database.openReadableDatabase();
                database.openWritableDatabase();
                // Every product name is fetched first; each then costs a further getProductByName
                // query.
                ArrayList<String> names = database.getProductNames();
                try {
                    productNames.clear();
                    purchasePrices.clear();
                    stockQuantities.clear();
                    // Only products with stock above zero are offered. For example, a stock of "0"
                    // is skipped, while "2.5" is kept with its price and quantity at the same
                    // index.
                    for (int i = 0; i <= names.size() - 1; i++) {
                        String get = names.get(i);
                        Map<String, String> products = database.getProductByName(get);
                        // A missing or non-numeric stock makes the parse throw. The empty catch
                        // then drops the remaining products and the adapter setup, so the search
                        // box may offer no suggestions.
                        if (Double.parseDouble(products.get("quantite_stock")) > 0.0d) {
                            productNames.add(get);
                            purchasePrices.add(products.get("prix_achat"));
                            stockQuantities.add(products.get("quantite_stock"));
                        }
                    }
                    // Suggestions follow productNames in the order getProductNames returned them,
                    // shown as one-line dropdown rows.
                    productAdapter = new ArrayAdapter<>(stocks.this, android.R.layout.simple_spinner_item, productNames);
                    productAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    searchView.setAdapter(productAdapter);
                } catch (Exception e) {
                }
                // The watchers and confirm listener are attached after the fields above are set,
                // since each receives this activity.
                searchView.addTextChangedListener(new ProductSearchWatcher(stocks.this));
                quantityInput.addTextChangedListener(new QuantityWatcher(stocks.this));
                validateButton.setOnClickListener(new LossConfirmListener(stocks.this));
                lossDialog.show();
            }
        });
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String typeEntreprise = pref.getString("type_entreprise", "");
        // The business type decides optional sections: "Restauration" reveals the menu block and
        // "Production et commerce" the new-production card. Other values keep both as the layout
        // defines them.
        if (typeEntreprise.equals("Restauration")) {
            this.addMenuLayout.setVisibility(View.VISIBLE);
        }
        if (typeEntreprise.equals("Production et commerce")) {
            this.newProductCard.setVisibility(View.VISIBLE);
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        // Uses the app-named preferences file and the uppercase "MODE" key.
        this.mode = prefs.getString("MODE", "");
        String tutoAddStock = prefs.getString("tuto_add_stock", "");
        String tutoSupStock = prefs.getString("tuto_sup_stock", "");
        String tutoCnStock = prefs.getString("tuto_cn_stock", "");
        String tutoApprovStock = prefs.getString("tuto_approv_stock", "");
        this.mode.equals("mode limite");
        // At most one tutorial is shown per creation. Add/remove stock is checked first, then
        // stock control, then supply, each against the value "start".
        if (tutoAddStock.equals("start") || tutoSupStock.equals("start")) {
            View viewBtnTuto = findViewById(R.id.add_stock);
            // The target is not cancelable, so the highlight stays until the user taps the button,
            // which dismisses it.
            TapTarget builder = TapTarget.forView(viewBtnTuto, "Veuillez cliquer ici", "");
            builder.outerCircleColor(R.color.grey_200);
            builder.outerCircleAlpha(0.96f);
            builder.targetCircleColor(R.color.white);
            builder.titleTextSize(18);
            builder.titleTextColor(R.color.white);
            builder.descriptionTextSize(10);
            builder.descriptionTextColor(R.color.redsky);
            builder.titleTextColor(R.color.colorPrimary);
            builder.descriptionTextColor(R.color.colorPrimary);
            builder.textTypeface(Typeface.SANS_SERIF);
            builder.dimColor(R.color.black);
            builder.drawShadow(true);
            builder.cancelable(false);
            builder.tintTarget(true);
            builder.transparentTarget(true);
            builder.targetRadius(60);
            TapTargetView.showFor(this, builder, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView rootView) {
                    rootView.dismiss(true);
                }
            });
        } else if (tutoCnStock.equals("start")) {
            // Same styling as the first tutorial, aimed at the stock control button.
            View viewBtnTuto2 = findViewById(R.id.control_st);
            TapTarget builder2 = TapTarget.forView(viewBtnTuto2, "Veuillez cliquer ici", "");
            builder2.outerCircleColor(R.color.grey_200);
            builder2.outerCircleAlpha(0.96f);
            builder2.targetCircleColor(R.color.white);
            builder2.titleTextSize(18);
            builder2.titleTextColor(R.color.white);
            builder2.descriptionTextSize(10);
            builder2.descriptionTextColor(R.color.redsky);
            builder2.titleTextColor(R.color.colorPrimary);
            builder2.descriptionTextColor(R.color.colorPrimary);
            builder2.textTypeface(Typeface.SANS_SERIF);
            builder2.dimColor(R.color.black);
            builder2.drawShadow(true);
            builder2.cancelable(false);
            builder2.tintTarget(true);
            builder2.transparentTarget(true);
            builder2.targetRadius(60);
            TapTargetView.showFor(this, builder2, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView rootView) {
                    rootView.dismiss(true);
                }
            });
        } else if (tutoApprovStock.equals("start")) {
            // Same styling again, aimed at the supply button.
            View viewBtnTuto3 = findViewById(R.id.approv_st);
            TapTarget builder3 = TapTarget.forView(viewBtnTuto3, "Veuillez cliquer ici", "");
            builder3.outerCircleColor(R.color.grey_200);
            builder3.outerCircleAlpha(0.96f);
            builder3.targetCircleColor(R.color.white);
            builder3.titleTextSize(18);
            builder3.titleTextColor(R.color.white);
            builder3.descriptionTextSize(10);
            builder3.descriptionTextColor(R.color.redsky);
            builder3.titleTextColor(R.color.colorPrimary);
            builder3.descriptionTextColor(R.color.colorPrimary);
            builder3.textTypeface(Typeface.SANS_SERIF);
            builder3.dimColor(R.color.black);
            builder3.drawShadow(true);
            builder3.cancelable(false);
            builder3.tintTarget(true);
            builder3.transparentTarget(true);
            builder3.targetRadius(60);
            TapTargetView.showFor(this, builder3, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView rootView) {
                    rootView.dismiss(true);
                }
            });
        }
        // Title and up arrow; the arrow's tap is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(R.string.stock);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * This handler and those below are wired from the layout and start their screens from
     * getBaseContext().
     */
    public void ajout(View v) {
        startActivity(new Intent(getBaseContext(), produits.class));
    }

    public void ajout_menu(View v) {
        startActivity(new Intent(getBaseContext(), MENU.class));
    }

    public void nouvelle_production(View v) {
        startActivity(new Intent(getBaseContext(), nouvelle_production.class));
    }

    public void controle(View v) {
        startActivity(new Intent(getBaseContext(), controle_stock.class));
    }

    public void historique(View v) {
        startActivity(new Intent(getBaseContext(), historique.class));
    }

    public void journal(View view) {
        Intent intent3 = new Intent(getBaseContext(), historique.class);
        // Opens the history screen with category 8 and an empty product filter, while historique
        // sends no extras.
        intent3.putExtra("cat", 8);
        intent3.putExtra("produit", "");
        startActivity(intent3);
    }

    /**
     * Both supply handlers open sm_approvisionnement. The "nature" extra is empty here and
     * "produit_fini" in producteur_produit_fini.
     */
    public void producteur_produit(View v) {
        Intent intent = new Intent(getBaseContext(), sm_approvisionnement.class);
        intent.putExtra("nature", "");
        startActivity(intent);
    }

    public void producteur_produit_fini(View v) {
        Intent intent = new Intent(getBaseContext(), sm_approvisionnement.class);
        intent.putExtra("nature", "produit_fini");
        startActivity(intent);
    }

    public void approvisionnement(View v) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.getString("type_entreprise", "");
        // Opens the same supply screen with the same empty "nature" as producteur_produit.
        Intent intent = new Intent(getBaseContext(), sm_approvisionnement.class);
        intent.putExtra("nature", "");
        startActivity(intent);
    }

    public void canal_unit(View v) {
        // Blocked with a message in limited mode; any other mode value opens the unit channel
        // stock screen.
        if (this.mode.equals("mode limite")) {
            Toast.makeText(getBaseContext(), "Indisponible en Mode limité.", Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(getBaseContext(), canal_unit_stock.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // finish() runs only for the home button, but the notifier check below runs for every menu
        // item.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        if (gerant_main.dialogShown) {
            new BanqueNotifier(this);
            gerant_main.dialogShown = false;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void credit(View v) {
        startActivity(new Intent(getBaseContext(), credit_fournisseur.class));
    }

    /**
     * Computes the loss shown in the dialog as quantity times the typed price. Both fields must be
     * non-empty, or "Erreur détectée" is shown, and non-numeric input shows "Valeur Incorrect".
     * The result is written only when the product looked up by the typed name reports the same
     * "nom"; otherwise a disponibilite_produit message appears. The loss dialog must have been
     * opened first so that the views and database are set.
     */
    public void computeLoss() {
        try {
            try {
                this.selectedProduct = this.searchView.getText().toString();
                if (TextUtils.isEmpty(this.quantityInput.getText().toString()) || TextUtils.isEmpty(this.priceInput.getText().toString())) {
                    Toast.makeText(this, "Erreur détectée", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Example: quantity 3 and price 250.5 give 751.5, which is displayed as 751
                    // after truncation to long.
                    double total = Double.parseDouble(this.quantityInput.getText().toString()) * Double.parseDouble(this.priceInput.getText().toString());
                    Map<String, String> products = this.database.getProductByName(this.selectedProduct);
                    try {
                        // Exact, case-sensitive match of the stored name against the typed text.
                        // Any exception here, such as a missing "nom" entry, is printed and
                        // nothing is shown.
                        if (products.get("nom").equals(this.selectedProduct)) {
                            this.resultView.setText("" + new Double(total).longValue());
                            double d = Double.parseDouble(products.get("prix_achat")) * Double.parseDouble(this.quantityInput.getText().toString());
                        } else {
                            Toast.makeText(this, R.string.disponibilite_produit, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e2) {
                    Toast.makeText(this, "Valeur Incorrect", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }
}
