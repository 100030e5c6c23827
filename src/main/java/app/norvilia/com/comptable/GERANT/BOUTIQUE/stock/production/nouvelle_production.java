/*
 * Records a production run: the user names a finished product and the quantity made, lists the
 * expenses and stock materials it consumed, and on completion the finished product's stock and
 * average purchase price are updated, each consumed material's stock is reduced and the cash
 * balance is debited by the total cost. onCreate loads the product catalog into four index-aligned
 * lists and opens a blocking dialog that sets productName and producedQuantity. add_dep and
 * add_matiere append index-aligned rows to designations, quantities and costs, which
 * ProductAdapter displays. After each change the costs are re-summed into totalCost, and the unit
 * cost shown is totalCost / producedQuantity. The terminer menu item reads these fields, writes
 * everything to the database and closes the activity.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.production;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import recycler.RecyclerItemClickHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;

import text.format.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class nouvelle_production extends AppCompatActivity {

    /**
     * Index-aligned rows of the production being built: position i of each list describes the same
     * line, so every add and remove must touch all three. quantities holds the amount taken from
     * stock, and costs holds the line total as text, which is summed into totalCost.
     */
    public ArrayList<String> designations = new ArrayList<>();
    public ArrayList<String> quantities = new ArrayList<>();
    public ArrayList<String> costs = new ArrayList<>();

    /**
     * Index-aligned copy of the product catalog loaded in onCreate; add_matiere finds a name here
     * with indexOf and reads the same index from purchasePrices and stockQuantities.
     */
    public ArrayList<String> productNames = new ArrayList<>();
    public ArrayList<String> salePrices = new ArrayList<>();
    public ArrayList<String> purchasePrices = new ArrayList<>();
    public ArrayList<String> stockQuantities = new ArrayList<>();

    //notre  Dialog
    public Dialog dialog;

    /**
     * Autocomplete adapter over productNames, recreated for each dialog that has a product search
     * box.
     */
    public ArrayAdapter<String> adapter;

    public RecyclerView recyclerView;
    /**
     * Rebuilt and reattached after every add or remove instead of being notified, so the list
     * always redraws from the current designations and costs.
     */
    public ProductAdapter adapter_item;

    /**
     * Name of the row being added: set from the designation field in add_dep and from the search
     * box in add_matiere, where updateLineTotal also uses it to look up stock.
     */
    public String selectedName;

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Fields of the current material dialog, kept as fields so updateLineTotal can read them; each
     * add_matiere call rebinds them to its new dialog.
     */
    public TextInputEditText costInput;
    public TextInputEditText quantityInput;
    public TextView costResultView;
    /**
     * Quantity times unit cost of the material line last computed by updateLineTotal; stored into
     * costs when that line is validated.
     */
    public double lineTotal;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nouvelle_production);

        recyclerView = findViewById(R.id.recyclerView);
        totalView = findViewById(R.id.total);
        unitCostView = findViewById(R.id.textView18);

        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Shared helper instance; both connections are opened before the catalog is read here and
        // before the completion step writes.
        database = ComptableDbHelper.getInstance(getApplicationContext());
        database.openReadableDatabase();
        database.openWritableDatabase();

        //initialise le dialogue
        dialog = new Dialog(this);
        // The finished-product dialog cannot be dismissed by back or an outside touch, so the user
        // must either validate a name and quantity or cancel, which leaves the activity.
        dialog.setContentView(R.layout.dialog_nom_produit_fini);
        dialog.setCancelable(false);

        // Each name is then resolved to its record to fill the price and stock lists at the same
        // index.
        ArrayList<String> libelleArrayList = database.getProductNames();

        try {

            productNames.clear();
            purchasePrices.clear();
            salePrices.clear();
            stockQuantities.clear();

            // A failure while reading a record stops the loop and is only printed, leaving the
            // catalog lists filled up to that product.
            for (int i = 0; i <= libelleArrayList.size() - 1; i++) {

                String currentLibelle = libelleArrayList.get(i);

                Map<String, String> infos = database.getProductByName(currentLibelle);

                productNames.add(currentLibelle);
                salePrices.add(infos.get("prix_vente"));
                purchasePrices.add(infos.get("prix_achat"));
                stockQuantities.add(infos.get("quantite_stock"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final AutoCompleteTextView productSearch = dialog.findViewById(R.id.recherche);
        final TextInputEditText quantityField = dialog.findViewById(R.id.quantite);
        Button annuler = dialog.findViewById(R.id.annuler);
        Button valider = dialog.findViewById(R.id.ajouter);

        //adapter pour l'autocomple
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, productNames);
        // The search box suggests names from the catalog loaded above.
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        productSearch.setAdapter(adapter);

        //montre specification de la page
        (getSupportActionBar()).setTitle(R.string.produit_fini);

        // Label where the validated produced quantity is shown.
        producedLabel = findViewById(R.id.textView16);

        // Both fields must be filled; the quantity is parsed as a double, so an entry such as 2.5
        // is accepted and stored in producedQuantity, the divisor for every unit cost shown later.
        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //on verifie si l'utilisateur a remplir tous les champs ou pas
                if (!TextUtils.isEmpty(productSearch.getText()) && !TextUtils.isEmpty(quantityField.getText())) {

                    getSupportActionBar().setTitle(productSearch.getText());

                    productName = productSearch.getText().toString();
                    producedQuantity = Double.parseDouble(quantityField.getText().toString());

                    producedLabel.setText("Quantité produite: " + producedQuantity);

                    dialog.dismiss();

                } else {
                    Toast.makeText(getApplicationContext(), "Veuillez bien remplir tous les champs", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Cancelling the first dialog closes the whole activity as well as the dialog.
        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        // Shown at once, so productName and producedQuantity are set before the add buttons can be
        // used.
        dialog.show();

        //gestion du click sur la liste (supprimer)
        RecyclerItemClickHelper.addTo(recyclerView).onItemClickListener = new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView clickedView, final int position, View v) {

                // Clicking a row asks for confirmation before deleting it.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(getString(R.string.supprimer) + " ?")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same position is removed from all three lists to keep them
                                // aligned, then the remaining costs are re-summed. Example: costs
                                // 750 and 300 with 300 removed give totalCost 750, and with
                                // producedQuantity 10 a unit cost of 75.0.
                                designations.remove(position);
                                quantities.remove(position);
                                costs.remove(position);

                                totalCost = 0;

                                for (int j = 0; j < costs.size(); j++) {

                                    totalCost = totalCost + (new Double(costs.get(j)));
                                }

                                totalView.setText("" + totalCost);
                                unitCostView.setText("Cout unitaire du produit fini : " + (totalCost / producedQuantity) + "");

                                if (costs.size() < 1) {

                                    totalCost = 0;
                                    totalView.setText("" + totalCost);
                                    unitCostView.setText("Cout unitaire du produit fini : " + (totalCost / producedQuantity) + "");
                                }

                                // A fresh adapter redraws the shortened list.
                                adapter_item = new ProductAdapter();
                                recyclerView.setAdapter(adapter_item);

                            }
                        })
                        .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();


            }
        };


        (getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        (getSupportActionBar()).setDisplayShowHomeEnabled(true);
    }


    /**
     * Adds an expense line whose cost is entered directly; unlike a material line, its cost is not
     * checked against any stock.
     */
    public void add_dep(View v) {

        // Replaces the shared dialog field with a new dialog, so later code that uses dialog, such
        // as the completion step, acts on this one.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_newprod_add_depense);

        final TextInputEditText designationField = dialog.findViewById(R.id.designation);
        final TextInputEditText costField = dialog.findViewById(R.id.cout);
        Button annuler = dialog.findViewById(R.id.annuler);
        Button valider = dialog.findViewById(R.id.ajouter);

        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //on verifie si l'utilisateur a remplir tous les champs ou pas
                if (!TextUtils.isEmpty(designationField.getText()) && !TextUtils.isEmpty(costField.getText())) {

                    selectedName = designationField.getText().toString();

                    designations.add(selectedName);

                    // Expenses get quantity "1" so that every row has a quantity; at completion
                    // this value is subtracted only if a stored product has the same name as the
                    // designation.
                    quantities.add("1");
                    costs.add("" + costField.getText().toString());

                    adapter_item = new ProductAdapter();
                    recyclerView.setAdapter(adapter_item);

                    totalCost = 0;

                    // The total is recomputed from scratch by parsing every stored cost; e.g.
                    // costs "750.0" and "300" give 1050.0, and the unit cost shown is 1050.0 /
                    // producedQuantity.
                    for (int j = 0; j < costs.size(); j++) {

                        totalCost = totalCost + (new Double(costs.get(j)));
                    }

                    totalView.setText("" + totalCost);
                    unitCostView.setText("Cout unitaire du produit fini : " + (totalCost / producedQuantity) + "");

                    // The dialog closes only when both fields were filled; otherwise the click
                    // does nothing.
                    dialog.dismiss();

                }

            }
        });

        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Adds a raw-material line taken from stock: choosing a catalog product fills in its purchase
     * price, and the line total is recomputed whenever the quantity or cost changes.
     */
    public void add_matiere(View v) {

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_newprod_add_matiere);

        final AutoCompleteTextView productSearch = dialog.findViewById(R.id.recherche);
        costInput = dialog.findViewById(R.id.cout);
        quantityInput = dialog.findViewById(R.id.quantitee_m);
        // Layout around the search box; its helper text shows the stock of the chosen product.
        final TextInputLayout editText = dialog.findViewById(R.id.layoutproduit);
        costResultView = dialog.findViewById(R.id.result);

        //adapter pour l'autocomple
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, productNames);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        productSearch.setAdapter(adapter);

        Button annuler = dialog.findViewById(R.id.annuler);
        Button valider = dialog.findViewById(R.id.ajouter);

        productSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            // Runs after each edit of the search box; only an exact match with a catalog name
            // fills the fields.
            @Override
            public void afterTextChanged(Editable editable) {

                try {

                    selectedName = productSearch.getText().toString();

                    for (String currentProduct_1 : productNames) {

                        if (currentProduct_1.equals(selectedName)) {

                            // indexOf returns the first match, so the same index reads that
                            // product's stock and purchase price from the aligned lists.
                            int index = productNames.indexOf(currentProduct_1);

                            editText.setHelperText("En Stock: " + stockQuantities.get(index));

                            // The purchase price is truncated to an integer before both the test
                            // and the fill; e.g. "49.9" fills 49, while a price below 1 truncates
                            // to 0 and clears the cost field instead.
                            if ((int) Double.parseDouble(purchasePrices.get(index)) > 0) {

                                // Setting the cost also fires lineTotalWatcher, which runs
                                // updateLineTotal when both fields are filled.
                                costInput.setText("" + (int) Double.parseDouble(purchasePrices.get(index)));

                                if (TextUtils.isEmpty(quantityInput.getText().toString()) || TextUtils.isEmpty(costInput.getText().toString())) {
                                    costResultView.setText("");
                                } else {
                                    updateLineTotal();

                                }

                            } else {
                                costInput.setText("");
                            }

                        }
                    }

                } catch (Exception e) {

                    // Any failure while reading the catalog, such as a price that does not parse,
                    // clears the stock hint and the cost.
                    editText.setHelperText("");
                    costInput.setText("");

                    if (TextUtils.isEmpty(quantityInput.getText().toString()) || TextUtils.isEmpty(costInput.getText().toString())) {
                        costResultView.setText("");
                    } else {
                        updateLineTotal();
                    }

                    e.printStackTrace();
                }
            }
        });

        // Shared by the quantity and cost fields: the result is cleared while either field is
        // empty and recomputed otherwise.
        TextWatcher lineTotalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (TextUtils.isEmpty(quantityInput.getText().toString()) || TextUtils.isEmpty(costInput.getText().toString())) {
                    costResultView.setText("");
                } else {
                    updateLineTotal();
                }

            }
        };
        quantityInput.addTextChangedListener(lineTotalWatcher);
        costInput.addTextChangedListener(lineTotalWatcher);

        // A non-empty result is required, and updateLineTotal clears it when stock is
        // insufficient, so only lines within stock can be added.
        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //on verifie si l'utilisateur a remplir tous les champs ou pas
                if (!TextUtils.isEmpty(productSearch.getText()) && !TextUtils.isEmpty(costInput.getText()) && !TextUtils.isEmpty(quantityInput.getText()) && !TextUtils.isEmpty(costResultView.getText())) {

                    // The stored cost is the line total, not the unit cost: quantity 3 at 250 adds
                    // "750.0".
                    designations.add(selectedName);
                    quantities.add(quantityInput.getText().toString());

                    costs.add("" + lineTotal);

                    adapter_item = new ProductAdapter();
                    recyclerView.setAdapter(adapter_item);

                    totalCost = 0;

                    for (int j = 0; j < costs.size(); j++) {

                        totalCost = totalCost + (new Double(costs.get(j)));
                    }

                    totalView.setText("" + totalCost);
                    unitCostView.setText("Cout unitaire du produit fini : " + (totalCost / producedQuantity) + "");

                    dialog.dismiss();

                }

            }
        });

        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shows one row per designation with its cost; the item count follows designations, so the
     * three lists must stay the same length.
     */
    public class ProductAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_dual, viewGroup, false);

            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final ItemViewHolder h = (ItemViewHolder) holder;

            final String designation = designations.get(position);
            final String cost = costs.get(position);

            h.nameView.setText("" + designation);
            // The cost string goes into the row's second text view.
            h.quantityView.setText("" + cost);

        }

        @Override
        public int getItemCount() {

            return designations.size();
        }
    }

    public TextView totalView;
    public TextView unitCostView;

    /**
     * Sum of costs, recomputed after every add or remove; the completion menu item acts only when
     * it is above 0.
     */
    public double totalCost = 0;
    /**
     * Set from the first dialog; every unit cost is totalCost / producedQuantity.
     */
    public double producedQuantity = 0;


    public TextView producedLabel;

    /**
     * Finished product chosen in the first dialog; the completion step looks it up, updates or
     * inserts it, and saves it in preferences.
     */
    public String productName;
    /**
     * Values read from the database during completion; both start at 0 and keep that value when
     * the finished product is not found.
     */
    public double stockQuantity;
    public double purchasePrice;

    public ComptableDbHelper database;


    /**
     * Holds the two text views of one row of adapter_item_dual.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView quantityView;

        public ItemViewHolder(View itemView) {
            super(itemView);


            nameView = (TextView) itemView.findViewById(R.id.nom_produit);
            quantityView = (TextView) itemView.findViewById(R.id.quantite);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //cette methode affiche le menu "production_menu"
        getMenuInflater().inflate(R.menu.production_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Home closes the activity; terminer acts only once some cost has been recorded, and
        // otherwise the click falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }  else if (item.getItemId() == R.id.terminer && totalCost > 0) {

            // Reuses whichever dialog the field currently holds, giving it the finished-product
            // layout again, this time with the price fields shown.
            dialog.setContentView(R.layout.dialog_nom_produit_fini);
            dialog.setCancelable(false);

            AutoCompleteTextView productSearch = dialog.findViewById(R.id.recherche);
            final TextInputEditText quantityField = dialog.findViewById(R.id.quantite);
            final TextInputEditText purchasePriceField = dialog.findViewById(R.id.prix_achat);
            final TextInputEditText salePriceField = dialog.findViewById(R.id.prix_vente);
            TextInputLayout salePriceLayout = dialog.findViewById(R.id.prix_vente_cont);
            TextInputLayout purchasePriceLayout = dialog.findViewById(R.id.prix_achat_cont);

            salePriceLayout.setVisibility(View.VISIBLE);
            purchasePriceLayout.setVisibility(View.VISIBLE);

            Button cancelButton = dialog.findViewById(R.id.annuler);
            Button validateButton = dialog.findViewById(R.id.ajouter);

            // The name and quantity come from the first dialog and are locked.
            productSearch.setText("" + productName);
            productSearch.setEnabled(false);

            quantityField.setText("" + producedQuantity);
            quantityField.setEnabled(false);

            // The suggested purchase price is the unit cost, e.g. totalCost 1200 over 10 produced
            // gives 120.0; the user may edit it.
            purchasePriceField.setText("" + (totalCost / producedQuantity));

            //date actuelle
            final String currentDate = DateFormatter.format2("dd-MM-yyyy", new Date());

            validateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //on verifie si l'utilisateur a remplir tous les champs ou pas
                    if (TextUtils.isEmpty(purchasePriceField.getText()) || TextUtils.isEmpty(quantityField.getText())) {

                        Toast.makeText(getApplicationContext(), "Veuillez bien remplir tous les champs", Toast.LENGTH_LONG).show();

                    } else {

                        //on verifie aussi si le prix d'achat est supérieur pas à celui de vente
                        boolean isBadPrice = false;

                        // An empty sale price leaves salePrice at 0 and skips the comparison, so
                        // only a filled sale price lower than the purchase price is refused.
                        double salePrice = 0.00;

                        double productPurchasePrice = Double.parseDouble(purchasePriceField.getText().toString());

                        if (!TextUtils.isEmpty(salePriceField.getText())) {

                            salePrice = Double.parseDouble(salePriceField.getText().toString());

                            isBadPrice = productPurchasePrice > salePrice;

                        }

                        if (isBadPrice) {
                            Toast.makeText(getApplicationContext(), "cout d'achat supérieur au cout de vente", Toast.LENGTH_LONG).show();
                        } else {

                            boolean produitExist = false;

                            // A lookup failure is only printed, leaving produitExist false so the
                            // product is inserted as new.
                            try {


                                Map<String, String> myProduct = database.getProductByName(productName);


                                if (myProduct.get("nom").equals(productName)) {

                                    stockQuantity = Double.parseDouble(myProduct.get("quantite_stock"));
                                    purchasePrice = Double.parseDouble(myProduct.get("prix_achat"));

                                    produitExist = true;

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //Tout d'abord on recalcul le prix d'achat
                            double myNewStockQuantity = producedQuantity;

                                // Weighted average of the old stock and the new batch: 10 in stock
                                // at 50 (500) plus 5 made at 80 (400) gives 15 units at 900 / 15 =
                                // 60.
                                double previousValue = purchasePrice * stockQuantity;
                                double newValue = productPurchasePrice * myNewStockQuantity;

                                myNewStockQuantity = stockQuantity + producedQuantity;

                                double newAveragePurchasePrice = (double) ((previousValue + newValue) / myNewStockQuantity);

                                //Ensuite on modifie le stock et le prix d'achat moyen
                                if (produitExist) {

                                    // An existing product gets the averaged price and the summed
                                    // stock; a new one is inserted with the batch price and the
                                    // produced quantity. The supply record written next labels the
                                    // entry with the total cost truncated to a whole number, e.g.
                                    // 1234.7 shows as CP: 1234.
                                    database.updateProduct(productName, newAveragePurchasePrice, salePrice, myNewStockQuantity);

                                } else {

                                    database.insertProduct(productName, productPurchasePrice, salePrice, producedQuantity, 0, null);

                                }

                                //Nous alimentons ensuite la table approvisionnement
                                database.insertApprovisionnement(currentDate, productName + "\n( CP: " + (new Double(totalCost)).longValue() + " )", myNewStockQuantity, productPurchasePrice, purchasePrice, producedQuantity, "" + new Date().getTime(), "");

                                //logement des sortie du stock (desaprovisionnement)
                                for (int i = 0; i < designations.size(); i++) {

                                    // Each line's quantity is subtracted from the stock of the
                                    // product with the same name, e.g. stock 20 minus quantity 3
                                    // stores 17; lines whose designation matches no stored product
                                    // are left alone.
                                    Map<String, String> myProduct = database.getProductByName(designations.get(i));

                                    if (myProduct.get("nom").equals(designations.get(i))) {

                                        stockQuantity = Double.parseDouble(myProduct.get("quantite_stock"));

                                        double newStockQuantity = stockQuantity - Double.parseDouble(quantities.get(i));
                                        database.updateProductStock(designations.get(i), newStockQuantity);

                                    }
                                }

                                //Enfin on modifie la quantité en caisse
                                double caisseBalance = database.getCaisseBalance();

                                // The whole production cost is taken out of the cash balance: 5000
                                // minus 1200 stores 3800.
                                double newCaisseBalance = caisseBalance - totalCost;

                                //enregistre la nouvelle somme en caisse
                                database.updateCaisse(newCaisseBalance);


                            // The finished product's name is saved under produit_fini in private
                            // app preferences.
                            SharedPreferences settings = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0); // 0 - for private mode
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putString("produit_fini", productName);

                            // Commit the edits!
                            editor.apply();

                            //On affiche après le message svt une toast
                            Toast.makeText(getApplicationContext(), producedQuantity + " " + productName + " ajouté dans le stock avec succés", Toast.LENGTH_LONG).show();

                            // The activity closes once the production is recorded.
                            dialog.dismiss();
                            finish();

                        } // accolade lien avec test mauvais prix

                    }

                }   //void valider
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Computes quantity times unit cost into lineTotal and the result view. When selectedName
     * matches a stored product, the line is refused if the requested quantity exceeds its stock; a
     * name not found in the database is priced without a stock check. Errors such as numbers that
     * do not parse are only printed and leave the previous result in place.
     */
    public void updateLineTotal() {
        try {
            if(TextUtils.isEmpty(quantityInput.getText().toString()) || TextUtils.isEmpty(costInput.getText().toString()))
            {
                Toast.makeText(this, "Erreur détectée" , Toast.LENGTH_LONG).show();
            }else {

                Map<String, String> myProduct = database.getProductByName(selectedName);

                if (myProduct.get("nom").equals(selectedName))
                {
                    // E.g. stock 5 and quantity 8 clears the result and shows the shortage
                    // message, while quantity 3 at cost 250 gives 750.0.
                    if(Double.parseDouble(myProduct.get("quantite_stock")) >= (Double.parseDouble(quantityInput.getText().toString())))
                    {
                        lineTotal = Double.parseDouble(quantityInput.getText().toString()) * Double.parseDouble(costInput.getText().toString());
                        costResultView.setText(""+lineTotal);

                    }else {

                        costResultView.setText(null);
                        Toast.makeText(this, R.string.quantite_insufisante , Toast.LENGTH_LONG).show();
                    }

                }
                else {

                    lineTotal = Double.parseDouble(quantityInput.getText().toString()) * Double.parseDouble(costInput.getText().toString());
                    costResultView.setText(""+lineTotal);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
