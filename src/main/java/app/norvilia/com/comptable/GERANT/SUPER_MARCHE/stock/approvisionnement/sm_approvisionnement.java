/*
 * Lets a manager record stock arrivals. It lists product names from the database, and tapping one
 * opens a dialog whose layout depends on the "nature" extra of the launching Intent. For
 * "produit_fini" the dialog holds a basket filled by AddToBasketListener from products with stock
 * above zero; otherwise it is a supplier purchase form with a date, payment type, amount paid and
 * remainder. The watchers and listeners attached to these dialogs receive this activity along with
 * the dialog fields, so its public fields (prices, stock, totals, basket lists) are state shared
 * with them. A search action refilters the product list, and in "mode limite" a tap shows an
 * expiry dialog instead of a form.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.norvilia.com.comptable.R;
import androidx.appcompat.app.AppCompatActivity;
import app.database.ComptableDbHelper;
import expiry.ExpiryCancelListener;
import expiry.ExpiryConfirmListener;
import expiry.ExpiryNotifier;
import preferences.PreferenceStore;
import tutorial.TutorialDialog;
import views.ViewInflater;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import purchase.ComputedTotalWatcher;
import purchase.CreditVisibilityListener;
import purchase.DatePickerClickListener;
import purchase.EmptyDialogListener;
import purchase.EmptyStockDialogListener;
import purchase.PurchaseClickListener;
import purchase.SaveStockDialogListener;
import purchase.StockRemainderWatcher;
import purchase.TotalAmountWatcher;
import purchase.TotalTextWatcher;
import purchase.UnitPriceCheckWatcher;
import purchase.UnitPriceWatcher;

public class sm_approvisionnement extends AppCompatActivity {
    public SharedPreferences prefs;
    public ListView productList;
    public ListView basketList;
    public ComptableDbHelper database;
    public View dialogView;
    /**
     * Holds the stock of the tapped product, read when its dialog opens. It is reset to 0 before
     * each read, so a failed lookup leaves 0 and the purchase form's helper text shows "En Stock:
     * 0.0".
     */
    public double stockLevel;
    public long paidAmount;
    /**
     * This is the running basket total in whole units, rebuilt by AddToBasketListener on every
     * add.
     */
    public long totalCost;
    public TextInputLayout productLayout;
    public String mode;
    /**
     * costs, times, productNames and quantities are parallel basket lists: index i in each
     * describes the same line. BasketAdapter reads all four by one index, so they are appended
     * together and cleared together.
     */
    public ArrayList<String> costs;
    public ArrayList<String> times;
    public String selectedProduct;
    public ArrayList<String> products;
    public ArrayList<String> productNames;
    public ArrayList<String> quantities;
    public ArrayAdapter<String> suggestionAdapter;
    public double unitPrice;
    public double lineCost;
    public String approvalDate;
    /**
     * Holds the names whose quantite_stock was above zero when onCreate ran. It is filled only
     * there, and it supplies both the basket search suggestions and AddToBasketListener's name
     * check.
     */
    public ArrayList<String> inStockProducts;
    public TextWatcher unitWatcher;
    public TextWatcher totalWatcher;
    public long approvalTime;
    public String nature;
    /**
     * Becomes false when the stored MODE is "mode limite". Item taps then show the limited-mode
     * dialog instead of an entry form.
     */
    public Boolean modeAllowed;
    public double purchasePrice;
    public double purchasedQuantity;
    public double previousStock;
    public double costValue;

    public double amount;

    /**
     * Every list exists before onCreate runs, so the loaders and click handlers can clear and fill
     * them directly. All numeric totals and prices start at zero, and nature starts empty until
     * the Intent extra is read.
     */
    public sm_approvisionnement() {
        this.products = new ArrayList<String>();
        this.inStockProducts=new ArrayList<String>();
        this.quantities = new ArrayList<String>();
        this.costs=new ArrayList<String>();
        this.times=new ArrayList<String>();
        this.productNames = new ArrayList<String>();
        this.modeAllowed=true;
        final Map<String, Object> produit = new HashMap<String, Object>();
        this.nature="";
        lineCost=0;
        totalCost=0;
        unitPrice=0;
        purchasePrice=0;
        purchasedQuantity=0;
        previousStock=0;
        costValue=0;
        amount=0;
        paidAmount=0;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvisionnement);
        // The helper comes from getInstance, and this activity's back and home handlers close its
        // database.
        database= ComptableDbHelper.getInstance(getApplicationContext());
        database.openReadableDatabase();
        try {
            Intent reset = getIntent();
            // The nature extra decides which dialog an item tap opens. The value "produit_fini"
            // selects the production form; anything else selects the purchase form.
            nature = reset.getStringExtra("nature");
        }catch (Exception e){e.printStackTrace();}
        productList = (ListView) findViewById(R.id.liste_produits);
        // One name list feeds both the visible product list and the in-stock filter below.
        ArrayList<String> names = database.getProductNames();
        try {
            products.clear();
            // Names are copied into products rather than used directly, so the search handler can
            // later clear and refill the same list object the adapter holds.
            for (int i = 0; i <=(names.size()-1); i++){
                String nom1 = names.get(i); //Prendre chaque nom de produit de la liste de produits
                products.add(nom1); //Ajouter chaque produit dans une liste
            }
            ProductListAdapter productAdapter = new ProductListAdapter(products); //On les affiche dans une listview à l'aide d'un Adapter
            productList.setAdapter(productAdapter);
        }catch (Exception e){}
        try {

            // Each product is looked up again for its stock. If a lookup or parse throws, the
            // empty catch ends the loop, and the names after it are not checked.
            inStockProducts.clear();
            for (int k = 0; k <=(names.size()-1); k++){
                String nom1 = names.get(k); //Prendre chaque nom de produit de la liste de produits
                Map<String,String> data = database.getProductByName(nom1);

                Double stock=Double.parseDouble(data.get("quantite_stock"));

                // Only stock strictly above zero counts, so a product at exactly 0 never appears
                // in the basket suggestions.
                if(stock>0){inStockProducts.add(nom1);
                }  //Ajouter chaque produit en stock dans une liste
            }


        }catch (Exception e){}

        LayoutInflater inflater = getLayoutInflater();
        prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
        mode = prefs.getString("MODE", "");
        // A TutorialDialog is built when the flag reads "start", and the flag is then stored as
        // "end". Later launches therefore skip it.
        final String arrivage = prefs.getString("tuto_approv_stock", "");
        if (arrivage.equals("start")) {
            Activity activity = this;
            TutorialDialog dialog = new TutorialDialog(activity, getString(R.string.insert_arrivg));

            PreferenceStore.putString(prefs, "tuto_approv_stock", "end");
        }
        if(mode.equals("mode limite")){
            modeAllowed=false;
        }

        // This keeps a reference to the activity for the limited-mode Dialog built inside the
        // anonymous listener.
        final sm_approvisionnement host=this;

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(modeAllowed) {
                    // The name is read from the tapped row's text rather than from the id, because
                    // ProductListAdapter reports id 0 for every row.
                    String nomProduit = ((TextView) view.findViewById(R.id.nom_produit)).getText().toString();
                    if (nature.equals("produit_fini")) {

                        // Production branch: the dialog inflates a new view each time, and the
                        // activity's dialogView and basketList are pointed at that view's widgets.
                        dialogView = getLayoutInflater().inflate(R.layout.arrivage_produits_fini, null);
                        stockLevel = 0;
                        final EditText quantiteText = (EditText) dialogView.findViewById(R.id.quantite);
                        final EditText montantText = (EditText) dialogView.findViewById(R.id.c_unitaire);
                        final EditText amountText = (EditText) dialogView.findViewById(R.id.c_total);
                        final Button ok = (Button) dialogView.findViewById(R.id.ajoutez);
                        basketList = (ListView) dialogView.findViewById(R.id.list);
                        // The basket lists are cleared whenever a production dialog opens. The
                        // dialog therefore starts empty, and AddToBasketListener's total counts
                        // only lines added in it.
                        quantities.clear(); times.clear(); productNames.clear(); costs.clear();
                        final TextView result = (TextView) dialogView.findViewById(R.id.result);
                        final EditText quantiteMText = (EditText) dialogView.findViewById(R.id.quantitee_m);
                        final AutoCompleteTextView autoCompleteTextViewSearch =(AutoCompleteTextView) dialogView.findViewById(R.id.recherche);

                        AlertDialog.Builder production = new AlertDialog.Builder(sm_approvisionnement.this);
                        final String title = getString(R.string.production) + " " + nomProduit;
                        production.setTitle(title);
                        production.setView(dialogView);


                        database = ComptableDbHelper.getInstance(getApplicationContext());
                        database.openReadableDatabase(); //Récupérer les données sur la table produit en stock
                        // unitPrice and stockLevel are stored only when the returned name equals
                        // the tapped one. Any failure inside the try is printed, and the
                        // suggestion adapter below is then not attached.
                        Map<String, String> firstproduit = database.getProductByName(nomProduit); //retourne les données du produit
                        try {
                            if (firstproduit.get("nom").equals(nomProduit)) {
                                stockLevel = Double.parseDouble(firstproduit.get("quantite_stock"));
                                unitPrice=Double.parseDouble(firstproduit.get("prix_achat"));
                            }


                            // Suggestions come from inStockProducts, the same list
                            // AddToBasketListener checks, so choosing a suggestion passes that
                            // check.
                            suggestionAdapter = new  ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, inStockProducts);
                            suggestionAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                            autoCompleteTextViewSearch.setAdapter(suggestionAdapter);



                        }catch (Exception e){e.printStackTrace();}


                        // Each watcher is stored on the activity as it is attached: unitWatcher
                        // listens to the unit price field and totalWatcher to the total field, and
                        // both receive the same three fields.
                        unitWatcher = new TotalAmountWatcher(sm_approvisionnement.this, amountText, quantiteText, montantText);
                        amountText.addTextChangedListener(totalWatcher = new UnitPriceWatcher(sm_approvisionnement.this, montantText, quantiteText, amountText));
                        montantText.addTextChangedListener(unitWatcher);
                         // The add button gets the search box, the basket quantity field and the
                         // result label, which shows the formatted basket total.
                         ok.setOnClickListener(new AddToBasketListener(sm_approvisionnement.this, autoCompleteTextViewSearch, quantiteMText, result));

                        // The confirm button passes the quantity, total and unit price fields and
                        // the product name to SaveStockDialogListener, which receives the live
                        // widgets rather than copies of their text.
                        production.setPositiveButton(R.string.confirm, new SaveStockDialogListener(sm_approvisionnement.this, quantiteText, amountText, nomProduit, montantText));
                        production.setNegativeButton(R.string.annuler, new EmptyDialogListener(sm_approvisionnement.this));
                        production.show();

                    } else {

                    // Purchase branch: this form adds a supplier, a date, a payment spinner, the
                    // amount paid and a remainder label.
                    dialogView = getLayoutInflater().inflate(R.layout.arrivage_produits, null);
                    stockLevel = 0;
                    final EditText quantiteText = (EditText) dialogView.findViewById(R.id.quantite);
                    final EditText montantText = (EditText) dialogView.findViewById(R.id.c_unitaire);
                    final EditText amountText = (EditText) dialogView.findViewById(R.id.c_total);
                    final AutoCompleteTextView fournisseur=(AutoCompleteTextView)dialogView.findViewById(R.id.fournisseur);
                    final EditText montantPayeText = (EditText) dialogView.findViewById(R.id.total_paye);
                    final TextView montantRestantText = (TextView) dialogView.findViewById(R.id.reste);
                    final TextView dateText = (TextView) dialogView.findViewById(R.id.date_approv);
                    final Spinner paiementSpinner = (Spinner) dialogView.findViewById(R.id.paiement);
                    final LinearLayout client = (LinearLayout) dialogView.findViewById(R.id.ap_credit);
                    productLayout = (TextInputLayout) dialogView.findViewById(R.id.layoutproduit);



                    AlertDialog.Builder builder = new AlertDialog.Builder(sm_approvisionnement.this);
                    final String title = getString(R.string.Arrivage) + " " + nomProduit;
                    builder.setTitle(title);
                    builder.setView(dialogView);

                    // The date defaults to today: approvalDate holds it as dd-MM-yyyy, and
                    // approvalTime holds the matching epoch milliseconds. DatePickerClickListener
                    // receives the label and the activity, so it can change the date.
                    Date d1 = new Date();
                    DateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
                    approvalDate = df1.format(d1);
                    approvalTime = d1.getTime();
                    dateText.setText(approvalDate);
                    dateText.setOnClickListener(new DatePickerClickListener(sm_approvisionnement.this, dateText));


                    database = ComptableDbHelper.getInstance(getApplicationContext());
                    database.openReadableDatabase(); //Récupérer les données sur la table produit en stock
                    Map<String, String> firstproduit = database.getProductByName(nomProduit); //retourne les données du produit
                    try {
                        if (firstproduit.get("nom").equals(nomProduit)) {
                            stockLevel = Double.parseDouble(firstproduit.get("quantite_stock"));
                            unitPrice=Double.parseDouble(firstproduit.get("prix_achat"));
                        }
                    }catch (Exception e){e.printStackTrace();}

                    // La liste des fournisseurs
                    ArrayList<Map> infos =database.getFournisseurs(); //retourne les fournisseurs
                    // Builds the distinct supplier names. Each entry's fournisseurs value is added
                    // only if no equal name is already in noms, so the entries "A", "B", "A" give
                    // "A", "B".
                    final ArrayList<String> noms=new ArrayList<String>();
                    try {
                        noms.clear();
                        for (int i = 0; i <=(infos.size()-1); i++){
                            Map info = infos.get(i); //Prendre chaque fournisseur de la liste
                            if(info.get("date")!="vide"){
                                int r=0;
                                if(noms.size()>0) {

                                    for (String nom : noms) {
                                        String nom1 = nom;
                                        if (nom1.equals(info.get("fournisseurs"))) {
                                            r = 1;
                                        }
                                    }



                                }
                                if (r == 0) {
                                    noms.add((String) info.get("fournisseurs"));
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}

                    // Suggestions are attached only when at least one supplier exists. A local
                    // adapter is used here, so the suggestionAdapter field keeps whatever value it
                    // had.
                    if(noms.size()>0) {
                        try {

                            ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, noms);
                            fournisseur.setAdapter(suggestionAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // This shows the stock read above. Because stockLevel is a double, a stock of
                    // 12 appears as "En Stock: 12.0".
                    productLayout.setHelperText("En Stock: " + stockLevel);
                    // Here the two watchers are the check variants, and the remainder label is
                    // passed to the total watcher as well.
                    unitWatcher = new TotalTextWatcher(sm_approvisionnement.this, amountText, quantiteText, montantText, montantRestantText);
                    amountText.addTextChangedListener(totalWatcher = new UnitPriceCheckWatcher(sm_approvisionnement.this, montantText, quantiteText, amountText));
                    montantText.addTextChangedListener(unitWatcher);


                    // The paid amount and quantity fields each get their own watcher, both holding
                    // the remainder label, so editing either field triggers its recalculation.
                    montantPayeText.addTextChangedListener(new StockRemainderWatcher(sm_approvisionnement.this, amountText, montantPayeText, montantText, montantRestantText));
                    quantiteText.addTextChangedListener(new ComputedTotalWatcher(sm_approvisionnement.this, montantText, quantiteText, amountText, montantRestantText));
                    // The payment spinner's selection is handled by CreditVisibilityListener,
                    // which holds the ap_credit layout.
                    paiementSpinner.setOnItemSelectedListener(new CreditVisibilityListener(sm_approvisionnement.this, client));

                    // The confirm button receives every input widget plus the product name;
                    // EmptyStockDialogListener handles cancel.
                    builder.setPositiveButton(R.string.confirm, new PurchaseClickListener(sm_approvisionnement.this, quantiteText, amountText,fournisseur, nomProduit, paiementSpinner, montantText, montantPayeText));
                    builder.setNegativeButton(R.string.annuler, new EmptyStockDialogListener(sm_approvisionnement.this));
                    builder.show();
                }
                }else {
                    // In limited mode a tap shows a toast and a Dialog. Its confirm and cancel
                    // buttons share one ExpiryNotifier, and the cancel listener also holds the
                    // dialog; the message view is hidden.
                    Toast.makeText(getBaseContext(), "Indisponible en Mode limit\u00e9.",Toast.LENGTH_LONG).show();
                    final ExpiryNotifier hm =new ExpiryNotifier(getBaseContext());
                    final Dialog quit = new Dialog(host);
                    quit.setContentView(R.layout.dialog_quit_mode_limit);
                    Button validation = (Button) quit.findViewById(R.id.validation);
                    TextView msg =(TextView)quit.findViewById(R.id.msgg);
                    Button cancel=(Button) quit.findViewById(R.id.cancel);
                    validation.setOnClickListener(new ExpiryConfirmListener(hm));
                    cancel.setOnClickListener(new ExpiryCancelListener(hm,quit));
                    msg.setVisibility(View.GONE);
                    quit.show();
                }
            }
        });

        getSupportActionBar().setTitle(R.string.Approvisionnement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }




    @Override
    public void onBackPressed() {

        // Closes the helper's underlying database before the activity leaves, just as the home
        // action does in onOptionsItemSelected.
        database.database.close();
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_stock, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.recherche).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override // android.widget.SearchView.OnQueryTextListener
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override // android.widget.SearchView.OnQueryTextListener
            public boolean onQueryTextChange(String newText) {
                // On every keystroke this fetches the shared helper, opens it for reading and
                // queries the matching names. It then refills products in place and sets a new
                // adapter on the list.
                ArrayList<String> data; //On récupère tout ce que l'user tape dans la bar de recherche
                sm_approvisionnement md = sm_approvisionnement.this;
                md.database = ComptableDbHelper.getInstance(md.getApplicationContext());
                md.database.openReadableDatabase(); //Récupérer les données sur la table produit en stock

                data = md.database.searchProductNames(newText); //retourne les noms des produits correspondant à la recherche
                try {

                    products.clear();
                    for (int i = 0; i <=(data.size()-1); i++){
                        String nom = data.get(i); //Prendre chaque nom de produit de la liste de résultats
                        products.add(nom); //Ajouter chaque produit dans une liste
                    }
                    ProductListAdapter produitAdapter = new ProductListAdapter(products); // On affiche les résultats à l'aide de l'Adapter
                    productList.setAdapter(produitAdapter);
                }catch (Exception e){}
                // Returning false from both callbacks tells the SearchView that the event was not
                // consumed.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home action closes the database and finishes the activity, the same steps as
        // onBackPressed.
        if (menuItem.getItemId() == 16908332) {
            database.database.close();
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    public void put(View view) {
    }

    /**
     * Shows one product name per row from the list it is given. It keeps the reference, not a
     * copy, so it always reflects the current contents of products. Every row reports id 0.
     */
    public class ProductListAdapter extends BaseAdapter {
        public final ArrayList<String> names;

        public long getItemId(int position) {
            return 0;
        }

        public int getCount() {
            return names.size();
        }

        public Object getItem(int index) {
            return names.get(index);
        }

        public ProductListAdapter(ArrayList<String> names) {
            this.names = names;
        }

        @Override
        public View getView(int index, View recycled, ViewGroup parent) {
            // A row view passed back by the list is reused, and only its name text is reset.
            if (recycled == null) {
                recycled = ViewInflater.inflate(parent, R.layout.adapter_item, parent, false);
            }

            String nomProduit = names.get(index);

            TextView nom_view = (TextView) recycled.findViewById(R.id.nom_produit);
            nom_view.setText(nomProduit);


            return recycled;
        }
    }

    /**
     * Renders the four parallel basket lists by index. The row count comes from quantities, so
     * each of the other lists must hold at least as many entries.
     */
    public class BasketAdapter extends BaseAdapter {
        public final ArrayList<String> costs;
        public final ArrayList<String> productNames;
        public final ArrayList<String> times;
        public final ArrayList<String> quantities;
        public long getItemId(int position) {
            return 0;
        }

        public int getCount() {
            return quantities.size();
        }

        public Object getItem(int index) {
            return quantities.get(index);
        }

        public BasketAdapter(ArrayList<String> quantities, ArrayList<String> times, ArrayList<String> productNames, ArrayList<String> costs) {
            this.quantities = quantities;
            this.productNames = productNames;
            this.costs = costs;
            this.times = times;
        }

        @Override
        public View getView(int index, View recycled, ViewGroup parent) {
            if (recycled == null) {
                recycled = ViewInflater.inflate(parent, R.layout.adapter_item_panier, parent, false);
            }

            String quantite = quantities.get(index);
            String nom = productNames.get(index);
            String prix = costs.get(index);
            // The time shown is the millisecond count that AddToBasketListener stored as a string,
            // not a formatted date.
            String time = times.get(index);

            TextView number_view = (TextView) recycled.findViewById(R.id.nombre);
            TextView name_view = (TextView) recycled.findViewById(R.id.produit);
            TextView cout_view = (TextView) recycled.findViewById(R.id.cout);
            TextView time_view = (TextView) recycled.findViewById(R.id.time);

            number_view.setText(quantite);
            name_view.setText(nom);
            cout_view.setText(prix);
            time_view.setText(time);

            return recycled;
        }
    }


}
