/*
 * Shows one product's tracking sheet: its stock count, its unit purchase and sale prices, and its
 * stock values, all formatted in the user's chosen currency, followed by a list of entries grouped
 * by date. Three dialog handlers record expenses, purchases or births, and losses. Each one writes
 * through the shared database helper, changes the cash balance when money moves, and then calls
 * refresh to reload the product and rebuild the rows. The fields quant and prix_ach hold the
 * figures that refresh loaded, and the handlers and the delete dialog read them to compute new
 * stock and unit costs. Four parallel row lists feed the adapter, and the delete dialog indexes
 * them by the clicked position to undo an entry.
 */
package app.norvilia.com.comptable.GERANT.PRODUCTION;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import app.norvilia.com.comptable.R;
import app.database.ComptableDbHelper;
import validation.FieldValidator;

public class details_production extends AppCompatActivity {
    public ListView     suivi;
    public Dialog       dialog;

    public TextView     title,quantite,prix_achat,prix_vente,totalvente,totalachat;

    public ComptableDbHelper dbHelper;

    public String    idproduct="",nom_prod="";

    /**
     * Stock, unit purchase price and unit sale price as last read by refresh. They keep their
     * earlier values if the product lookup fails or the name does not match.
     */
    public double quant,prix_ach,prix_ven;

    public String encodeImage;

    /**
     * Rows are kept in parallel lists that share an index: ItemList holds the left text, ItemList1
     * the right value, TimeList the entry's timestamp key and CatList its category. DateList holds
     * only the distinct dates. The four row lists must always grow together, or a click position
     * would point at the wrong entry.
     */
    public ArrayList<String> DateList=new ArrayList<String>();
    public ArrayList<String> TimeList=new ArrayList<String>();
    public ArrayList<String> CatList=new ArrayList<String>();
    public ArrayList<String> ItemList = new ArrayList<String>();
    public ArrayList<String> ItemList1 = new ArrayList<String>();

    /**
     * These flags decide which of the unit price and total fields drives the other in the
     * birth/purchase dialog. The first field edited sets its own flag, and that blocks the other
     * field's watcher. Nothing in this class sets them back to false.
     */
    public Boolean ctEdited=false, ttEdited=false;

    /**
     * Entry dates are stored as day-month-year text, and refresh groups rows by matching that text
     * exactly.
     */
    public SimpleDateFormat fmt;
    public ShapeableImageView logo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_production);

        // A single shared helper is opened for writing once here. Every later read, insert and
        // cash update goes through it.
        dbHelper=ComptableDbHelper.getInstance(getApplicationContext());
        dbHelper.openWritableDatabase();

        // This product name is the key for every product lookup, stock update and sheet title
        // below.
        nom_prod=this.getIntent().getStringExtra("prod");

        fmt = new SimpleDateFormat("dd-MM-yyyy");
        logo= findViewById(R.id.imageView2);
        title=findViewById(R.id.textView21);
        quantite=findViewById(R.id.textView25);
        prix_achat= findViewById(R.id.textView27);
        prix_vente= findViewById(R.id.textView28);
        totalvente=findViewById(R.id.textView26);
        totalachat=findViewById(R.id.textView23);
        suivi=findViewById(R.id.suivi);
        // Clicking a row asks for confirmation, then deletes the entry and reverses its effect
        // based on its category. Date header rows have an empty category, so none of the category
        // branches apply to them.
        suivi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(details_production.this);

                alertDialogBuilder.setTitle(R.string.supprimer);
                alertDialogBuilder.setPositiveButton(R.string.supprimer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // An entry and its matching cash-out record share the same millisecond
                        // timestamp, so both can be deleted by time.
                        dbHelper.deleteFicheDeSuivi(TimeList.get(position));
                        // Cash-out entries give their amount back to the cash balance
                        if(CatList.get(position).equals("Dépense") || CatList.get(position).equals("Approvisionnement")){
                            dbHelper.deleteDecaissementByTime(TimeList.get(position));
                            double solde= dbHelper.getCaisseBalance();
                            // For Dépense and Approvisionnement rows, ItemList1 holds the cost as
                            // an integer string. Long.parseLong would throw on any other text.
                            double montant= Long.parseLong(ItemList1.get(position));
                            dbHelper.updateCaisse(solde+montant);
                        }
                        if (CatList.get(position).equals("Approvisionnement")){
                            String ligne = ItemList.get(position);
                            // This reads the purchased quantity from the row label built in
                            // refresh. For "Achat supplémentaire : 5", the text after the last
                            // space is "5", so 5 is taken off the cached stock.
                            double achat = Double.parseDouble(ligne.substring(ligne.lastIndexOf(' ') + 1));
                            dbHelper.updateProductStock(nom_prod, quant - achat);
                        }
                        if (CatList.get(position).equals("Naissance")){
                            double qu = quant;
                            // For Naissance rows, ItemList1 holds the number born, so deleting the
                            // entry removes those animals from stock.
                            double montant = Long.parseLong(ItemList1.get(position));
                            dbHelper.updateProductStock(nom_prod, qu - montant);
                        }

                        if (CatList.get(position).equals("Perte")){
                            double qu = quant;
                            // Deleting a loss puts the lost quantity back into stock. For example,
                            // a cached stock of 8 and a loss of 2 gives 10.
                            double montant = Long.parseLong(ItemList1.get(position));
                            dbHelper.updateProductStock(nom_prod, qu + montant);
                        }



                        // Passing a non-empty action reuses the existing adapter rather than
                        // building a new one.
                        refresh("1");
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                alertDialogBuilder.show();
            }
        });
        // The empty action makes refresh create and attach the adapter the first time.
        refresh("");

        getSupportActionBar().hide();

    }

    /**
     * Reloads the product figures, formats the header, then rebuilds the rows. An empty action
     * creates the adapter, and any other value only notifies the current one. Each of the two
     * blocks catches its own exceptions, so a failure in the header does not stop the rows from
     * being rebuilt.
     */
    public final void refresh(String action){


        final Map<String, String> product = dbHelper.getProductDetails(nom_prod);
        try {

            // The cached figures change only when the returned record's name matches. A null
            // record or a null name throws here, and the catch below then skips the rest of the
            // header.
            if (product.get("nom").equals(nom_prod)) {

                // Product values are stored as numeric text and parsed here. Non-numeric text
                // throws and lands in the catch below.
                quant = Double.parseDouble(product.get("quantite_stock"));
                prix_ach = Double.parseDouble(product.get("prix_achat"));
                prix_ven = Double.parseDouble(product.get("prix_vente"));
                idproduct = product.get("id");
                encodeImage=product.get("image");

            }

            // The stock is shown as a whole number, cut toward zero, so 12.7 is displayed as 12.
            quantite.setText(""+new Double(quant).longValue());
            // The saved currency name chooses the symbol and its placement, with FCFA as the
            // default. Amounts are cut to whole units and grouped with the default locale's
            // separator, so 1500000 with FCFA becomes "1,500,000 FCFA" in an English locale. A
            // currency name that is not listed is added as a suffix.
            String devise = (PreferenceManager.getDefaultSharedPreferences(details_production.this)).getString("devise", "FCFA");
            if (!devise.equals("FCFA")) {
                if (devise.equals("FRANC GUINEEN")) {
                    devise = new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue()) + " GNF";
                } else if (devise.equals("NAIRA")) {
                    devise = "₦ " + new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue());
                } else if(devise.equals("CEDIS")){
                    devise = "GH₵ " + new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue());
                } else if(devise.equals("SHILLING KENYA")){
                    devise = "KSh " + new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue());
                } else if(devise.equals("FRANC RWANDAIS")){
                    devise = new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue()) + " RWF";
                } else if(devise.equals("DOLLAR")){
                    devise = "$ " +new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue());
                } else {
                    devise = new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue()) + " " + devise;
                }
            } else {
                devise = new DecimalFormat("#,###,###").format(new Double(prix_ach).longValue()) + " " + devise;
            }

            prix_achat.setText("" +devise);
            // The same currency mapping is applied to the unit sale price.
            String devise1 = (PreferenceManager.getDefaultSharedPreferences(details_production.this)).getString("devise", "FCFA");
            if (!devise1.equals("FCFA")) {
                if (devise1.equals("FRANC GUINEEN")) {
                    devise1 = new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue()) + " GNF";
                } else if (devise1.equals("NAIRA")) {
                   devise1 = "₦ " + new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue());
                } else if(devise1.equals("CEDIS")){
                    devise1 = "GH₵ " + new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue());
                } else if(devise1.equals("SHILLING KENYA")){
                    devise1 = "KSh " + new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue());
                } else if(devise1.equals("FRANC RWANDAIS")){
                    devise1 = new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue()) + " RWF";
                } else if(devise1.equals("DOLLAR")){
                    devise1 = "$ " +new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue());
                } else {
                    devise1 = new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue()) + " " + devise1;
                }
            } else {
                devise1 = new DecimalFormat("#,###,###").format(new Double(prix_ven).longValue()) + " " + devise1;
            }

           prix_vente.setText("" + devise1);
            // Stock purchase value is the stock times the unit purchase price. For example, 10 ×
            // 500 = 5000, which is shown cut to whole units.
            double tach=quant*prix_ach;
            String devise2 = (PreferenceManager.getDefaultSharedPreferences(details_production.this)).getString("devise", "FCFA");
            if (!devise2.equals("FCFA")) {
                if (devise2.equals("FRANC GUINEEN")) {
                    devise2= new DecimalFormat("#,###,###").format(new Double(tach).longValue()) + " GNF";
                } else if (devise2.equals("NAIRA")) {
                    devise2 = "₦ " + new DecimalFormat("#,###,###").format(new Double(tach).longValue());
                } else if(devise2.equals("CEDIS")){
                    devise2 = "GH₵ " + new DecimalFormat("#,###,###").format(new Double(tach).longValue());
                } else if(devise2.equals("SHILLING KENYA")){
                    devise2 = "KSh " + new DecimalFormat("#,###,###").format(new Double(tach).longValue());
                } else if(devise2.equals("FRANC RWANDAIS")){
                    devise2 = new DecimalFormat("#,###,###").format(new Double(tach).longValue()) + " RWF";
                } else if(devise2.equals("DOLLAR")){
                    devise2 = "$ " +new DecimalFormat("#,###,###").format(new Double(tach).longValue());
                } else {
                    devise2 = new DecimalFormat("#,###,###").format(new Double(tach).longValue()) + " " + devise2;
                }
            } else {
                devise2 = new DecimalFormat("#,###,###").format(new Double(tach).longValue()) + " " + devise2;
            }

            totalachat.setText("" + devise2);

            // Stock sale value works the same way, using the unit sale price.
            double tvente=quant*prix_ven;
            String devise3 = (PreferenceManager.getDefaultSharedPreferences(details_production.this)).getString("devise", "FCFA");
            if (!devise3.equals("FCFA")) {
                if (devise3.equals("FRANC GUINEEN")) {
                    devise3= new DecimalFormat("#,###,###").format(new Double(tvente).longValue()) + " GNF";
                } else if (devise3.equals("NAIRA")) {
                    devise3 = "₦ " + new DecimalFormat("#,###,###").format(new Double(tvente).longValue());
                } else if(devise3.equals("CEDIS")){
                    devise3 = "GH₵ " + new DecimalFormat("#,###,###").format(new Double(tvente).longValue());
                } else if(devise3.equals("SHILLING KENYA")){
                    devise3 = "KSh " + new DecimalFormat("#,###,###").format(new Double(tvente).longValue());
                } else if(devise3.equals("FRANC RWANDAIS")){
                    devise3 = new DecimalFormat("#,###,###").format(new Double(tvente).longValue()) + " RWF";
                } else if(devise3.equals("DOLLAR")){
                    devise3 = "$ " +new DecimalFormat("#,###,###").format(new Double(tvente).longValue());
                } else {
                    devise3 = new DecimalFormat("#,###,###").format(new Double(tvente).longValue()) + " " + devise3;
                }
            } else {
                devise3 = new DecimalFormat("#,###,###").format(new Double(tvente).longValue()) + " " + devise3;
            }

            totalvente.setText("" + devise3);

            title.setText("Fiche de suivi " + nom_prod);
            // The image is stored as raw bytes in a separate lookup. If it is null, reading its
            // length throws, and the catch leaves the previous image in place.
            byte[] decodedString = (byte[]) dbHelper.getProductWithImage(nom_prod).get("image");
            Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Bitmap resizedImage = Bitmap.createScaledBitmap(image, 200, 200, false);
            logo.setImageBitmap(image);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Entries are looked up by the product id that the block above set. If that block never
        // matched, the id stays empty.
        final ArrayList<Map<String, String>> ficheSuivi=dbHelper.getFicheDeSuiviByAnimal(idproduct);

        try {
            // The lists are emptied in place rather than replaced, because the adapter holds these
            // same list objects and notifyDataSetChanged relies on that.
            DateList.clear();
            ItemList.clear();
            ItemList1.clear();
            TimeList.clear();
            CatList.clear();
            // Distinct dates, in order of first appearance
            for (int i = 0; i <= ficheSuivi.size()-1; i++) {
                Map<String, String> suivi1 = ficheSuivi.get(i);
                Boolean plut = false;
                // This is a linear scan over the dates collected so far, so each date is added
                // once, in the order it first appears in the entries.
                for (int a = 0; a <= DateList.size() - 1; a++) {
                    if (DateList.get(a).equals(suivi1.get("date"))) {
                        plut = true;
                    }
                }

                if (plut==false) {
                    DateList.add(suivi1.get("date"));
                }
            }

            // A header row per date, followed by that date's entries
            for (int a = 0; a <= DateList.size()-1; a++) {
                // A header row shows the date and puts empty strings in the other three lists,
                // which keeps all four lists the same length.
                ItemList.add(DateList.get(a));
                ItemList1.add("");
                TimeList.add("");
                CatList.add("");
                for (int i = 0; i <= ficheSuivi.size()-1; i++) {
                    Map<String, String> fiche = ficheSuivi.get(i);


                    if (DateList.get(a).equals(fiche.get("date"))){

                        // The category sets what each row shows. Losses and births show their name
                        // and quantity, expenses show their description and cost, and purchases
                        // show a quantity label and their cost. Entries in any other category are
                        // not listed.
                        if(fiche.get("categorie").equals("Perte")){

                            ItemList.add(fiche.get("categorie"));
                            ItemList1.add(""+new Double(fiche.get("quantite")).longValue());
                            TimeList.add(fiche.get("time"));
                            CatList.add(fiche.get("categorie"));

                        }else if (fiche.get("categorie").equals("Dépense")){

                            ItemList.add(fiche.get("designation"));
                            ItemList1.add(""+new Double(fiche.get("cout")).longValue());
                            TimeList.add(fiche.get("time"));
                            CatList.add(fiche.get("categorie"));

                        } else if (fiche.get("categorie").equals("Naissance")){

                            ItemList.add(fiche.get("categorie"));
                            ItemList1.add(""+new Double(fiche.get("quantite")).longValue());
                            TimeList.add(fiche.get("time"));
                            CatList.add(fiche.get("categorie"));

                        } else if(fiche.get("categorie").equals("Approvisionnement")){

                            // The delete dialog parses the quantity back out of this label, so the
                            // number must stay as the last space-separated token.
                            ItemList.add("Achat supplémentaire"+" : "+new Double(fiche.get("quantite")).longValue());

                            ItemList1.add(""+new Double(fiche.get("cout")).longValue());
                            TimeList.add(fiche.get("time"));
                            CatList.add(fiche.get("categorie"));
                        }

                    }

                }

            }

            // The adapter keeps references to ItemList and ItemList1, so a notify is enough to
            // show the refilled lists.
            if (action.equals("")) {

                DualItemAdapter adapter = new DualItemAdapter(ItemList, ItemList1);
                suivi.setAdapter(adapter);
            } else {
                ((BaseAdapter) suivi.getAdapter()).notifyDataSetChanged();
            }

        } catch (Exception e){

            e.printStackTrace();
        }

    }


    /**
     * Opens the expense dialog. Saving records a cash-out, records the expense on the sheet with a
     * recomputed unit cost, and takes the amount out of the cash balance.
     */
    public void depenses(View view) {

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.depenses_elevage);
        AutoCompleteTextView designation=dialog.findViewById(R.id.motif);

        TextInputEditText cout=dialog.findViewById(R.id.cout);
        Button ajouter= dialog.findViewById(R.id.ajouter);
        Button annuler= dialog.findViewById(R.id.annuler);


        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The date and timestamp are fixed when the dialog opens, not when Ajouter is pressed. The
        // timestamp becomes the shared key of the entry and its cash-out record.
        final Date date=new Date();
        final String dd=fmt.format(date);
        final String time=String.valueOf(new Date().getTime());
        ajouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // New unit cost: stock value plus the expense, spread over the stock
                if (FieldValidator.isEmpty(cout)) {
                    return;
                }
                // The cost text is parsed as a double and cut to a whole number, so 1250.9 is
                // stored as 1250.
                final long depense = new Double(cout.getText().toString()).longValue();
                final double val_stock = new Double(quant*prix_ach).longValue();
                final double cout1=val_stock+depense;
                double cout2=new Double(quant).longValue();
                // The expense is spread over the whole stock. With 10 units at 500 and an expense
                // of 1000, the stock value of 5000 becomes 6000, so the new unit cost is 600. When
                // there is no stock, the current unit price is kept, which avoids dividing by
                // zero.
                final double cout3 = cout2 > 0 ? cout1/cout2 : prix_ach;


                dbHelper.insertDecaissement(dd,time,designation.getText().toString(),nom_prod,depense);
                // This passes the unchanged stock, the new unit cost, a quantity of 1 and the
                // expense amount, with the same timestamp as the cash-out.
                dbHelper.insertFicheAndUpdateStock(dd,nom_prod,idproduct,"Dépense",designation.getText().toString(),quant,cout3,1,depense,time);
                double solde= dbHelper.getCaisseBalance();
                // The balance is read, then written back lowered by the expense. Both steps use
                // the helper's current value.
                dbHelper.updateCaisse(solde-depense);

                refresh("1");


                Toast.makeText(getBaseContext(),"Enregistré avec succès",Toast.LENGTH_LONG).show();

                dialog.dismiss() ;
            }
        });
        dialog.show();
    }

    /**
     * Opens a dialog that records either an extra purchase or a birth, depending on the spinner.
     * Only a purchase shows the price section and moves cash.
     */
    public void naissance_ajout(View view) {

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.elevage_naissance);


        final TextInputEditText quantit=dialog.findViewById(R.id.quantit);

        TextInputEditText prixach=dialog.findViewById(R.id.cout_ach);
        TextInputEditText total_ach=dialog.findViewById(R.id.total_ach);

        final Spinner categorie=(Spinner) dialog.findViewById(R.id.categorie_add);

        final LinearLayout nais=dialog.findViewById(R.id.linearLayout_naissance);
        Button ajouter= dialog.findViewById(R.id.ajouter);
        Button annuler= dialog.findViewById(R.id.annuler);

        // Unit price and total are computed from each other; whichever is edited first drives the other
        prixach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // When the unit price drives, the total is unit price × quantity, both cut to whole
            // numbers: 250 and 4 give 1000. Setting the total fires its watcher, but ctEdited
            // stops it from writing back.
            @Override
            public void afterTextChanged(Editable editable) {
                if (ttEdited==false) {
                    ctEdited = true;
                    total_ach.setVisibility(View.VISIBLE);
                    if (FieldValidator.isEmpty(prixach) || FieldValidator.isEmpty(quantit)) {
                        total_ach.setText("");
                    } else {
                        total_ach.setText("" + new Double(prixach.getText().toString()).longValue()
                                * new Double(quantit.getText().toString()).longValue());
                    }
                }
            }
        });

        total_ach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // When the total drives, the unit price is the total divided by the quantity using
            // integer division, so 1000 over 3 gives 333. A quantity of 0 makes that division
            // throw.
            @Override
            public void afterTextChanged(Editable editable) {
                if (ctEdited==false) {
                    ttEdited = true;

                    if (FieldValidator.isEmpty(total_ach) || FieldValidator.isEmpty(quantit)) {
                        prixach.setText("");
                    } else {
                        prixach.setText("" + new Double(total_ach.getText().toString()).longValue() /
                                        new Double(quantit.getText().toString()).longValue());
                    }
                }
            }
        });

        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Date date=new Date();
        final String dd=fmt.format(date);
        final String time=String.valueOf(new Date().getTime());
        ajouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(categorie.getSelectedItem().equals("Achat supplémentaire")) {
                    double qo=quant;
                    double qn=Double.parseDouble(quantit.getText().toString());
                    double pro=Double.parseDouble(prixach.getText().toString());
                    // The new unit cost is a weighted average of the old and new stock. For
                    // example, 10 units at 500 plus 5 at 600 gives (3000 + 5000) / 15 ≈ 533.33.
                    double pres=pro*qn+prix_ach*qo;
                    double qoqn=qn+qo;
                    double pan=pres/qoqn;

                    // This passes the combined stock, the averaged cost, the purchased quantity
                    // and the total paid. The quantity and total fields must hold numbers, or
                    // parsing throws before anything is saved.
                    dbHelper.insertFicheAndUpdateStock(dd,nom_prod,idproduct,"Approvisionnement","Achat "+qn+" "+nom_prod,qoqn,pan,Double.parseDouble(quantit.getText().toString()),Double.parseDouble(total_ach.getText().toString()),time);
                    // The cash-out uses the same timestamp as the entry so that deleting the row
                    // can find it. The total must be integer text for Long.parseLong.
                    dbHelper.insertDecaissement(dd,time,"Ajout de "+nom_prod,nom_prod,Long.parseLong(total_ach.getText().toString()));
                    double solde= dbHelper.getCaisseBalance();

                    dbHelper.updateCaisse(solde-Long.parseLong(total_ach.getText().toString()));

                } else {

                    double en=quant;

                    // Births add stock at no cost, so the unit cost is diluted
                    double datz=(prix_ach*en)/(en+Double.parseDouble(quantit.getText().toString()));

                    // The cached stock is raised before the insert because the new total is passed
                    // in. Refresh reloads it from the database afterwards anyway.
                    quant=quant+Double.parseDouble(quantit.getText().toString());


                    // Births are recorded at zero cost, and the cash balance is left unchanged.
                    dbHelper.insertFicheAndUpdateStock(dd, nom_prod, idproduct,"Naissance","Naissance "+nom_prod,quant,datz,Double.parseDouble(quantit.getText().toString()),0,time);
                }

                refresh("1");

                Toast.makeText(getBaseContext(),"Enregistré avec succès",Toast.LENGTH_LONG).show();


                dialog.dismiss() ;
            }
        });

        // The purchase price fields appear only for "Achat supplémentaire". Any other choice hides
        // them and is saved as a birth.
        categorie.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                if(parent.getItemAtPosition(position).toString().equals("Achat supplémentaire")){
                    nais.setVisibility(LinearLayout.VISIBLE);
                } else{
                    nais.setVisibility(LinearLayout.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        dialog.show();
    }

    /**
     * Opens the loss dialog. Saving lowers the stock by the entered quantity and records it at
     * zero cost, keeping the current unit price.
     */
    public void perte(View view) {

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.elevage_perte);


        final TextInputEditText quantit=dialog.findViewById(R.id.quantit);
        Button ajouter= dialog.findViewById(R.id.ajouter);
        Button annuler= dialog.findViewById(R.id.annuler);

        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Date date=new Date();
        final String dd=fmt.format(date);
        final String time=String.valueOf(new Date().getTime());
        ajouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
                double qo = quant;

                // The cached stock is lowered before the insert, which takes the reduced total.
                // For example, 10 with a loss of 3 gives 7.
                quant = qo - Double.parseDouble(quantit.getText().toString());

                dbHelper.insertFicheAndUpdateStock(dd, nom_prod, idproduct,"Perte","Perte",quant,prix_ach,Double.parseDouble(quantit.getText().toString()),0,time);

                refresh("1");

                Toast.makeText(getBaseContext(),"Perte enregistré avec succès",Toast.LENGTH_LONG).show();

                dialog.dismiss() ;
            }
        });
        dialog.show();
    }

    /**
     * Shows each row as a left text and a right value, taken from the two lists at the same index.
     */
    public class DualItemAdapter extends BaseAdapter {

        public ArrayList<String> items = new ArrayList<String>();
        public ArrayList<String> values = new ArrayList<String>();

        public DualItemAdapter(ArrayList<String> list, ArrayList<String> list1) {
            super();
            items.clear();
            values.clear();
            // The adapter stores the caller's list objects themselves, so later in-place changes
            // to them become visible after a notify. The clear calls above act only on the
            // adapter's own initial empty lists.
            items = list;
            values = list1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            final String item = items.get(position);
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling relies on the position, not on the id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row view is reused when one is offered, and a new one is inflated only
            // when none is available.
            if (view == null) {
                LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
                view = mInflater.inflate(R.layout.adapter_item_dual, parent, false);
            }


            final String item = items.get(position);
            final String item1 = values.get(position);

            TextView nom = view.findViewById(R.id.nom_produit);

            nom.setText(item);

            TextView quantite=view.findViewById(R.id.quantite);

            quantite.setText(item1);

            // The alpha part of this colour is 00, so the value column's background is fully
            // transparent, including on recycled rows.
            int color = Color.parseColor("#00CDCDCD");

            quantite.setBackgroundColor(color);


            return view;
        }
    }
}
