/*
 * Shows a stock inventory screen. On creation it reads every product name from the database helper
 * and loads each product's details. It fills the shared names, quantities and prices lists, sums
 * stock value at purchase and sale price, and binds the lists to ProductAdapter. Tapping a row
 * either opens the production detail screen or shows a dialog with that product's prices, margins
 * and image, and the search box refills the same lists from a name search. The print menu item
 * lays those lists out as a paginated PDF inventory, saves it in the app's documents folder and
 * offers it to a PDF viewer.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.controle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.PRODUCTION.details_production;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;
import app.norvilia.com.comptable.GERANT.gerant_main;

import app.database.ComptableDbHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tutorial.TutorialDialog;

import preferences.PreferenceStore;

import views.ViewInflater;

import listeners.HistoryClickListener;
import listeners.PurchaseHistoryClickListener;
import listeners.FermerClickListener;

public class controle_stock extends AppCompatActivity {
 public ListView productList;
 public SharedPreferences prefs ;
 public TextView totalPurchaseView,totalSaleView,productCountView;
 public ComptableDbHelper database ;
 public LinearLayout Prix_layout;
 public String prixMode;
 /**
  * SEUIL_STOCK is the low-stock threshold: getView highlights any quantity at or below it. It
  * starts at 1 and is replaced in onCreate by the "seuil_stock" preference.
  */
 public long totalPurchase,totalSale,SEUIL_STOCK =1;
 public Uri imageUri;
 public Bitmap bitmap;
 public ImageView logoView ;
 public String TYPE_ENTREPRISE;
 @Override
 public void onBackPressed() {
  // The helper comes from getInstance, so it is a shared object; only its underlying database is
  // closed here, and other screens open it again themselves.
  database.database.close();
  super.onBackPressed();
 }
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_verification);
  // Two stores are used: the named store holds the tutorial flag, and the default store holds
  // currency, business type, price mode and stock threshold.
  prefs = getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", 0);
  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
  String Devise = preferences.getString("devise", "FCFA");
  TYPE_ENTREPRISE = preferences.getString("type_entreprise", "");
  prixMode = preferences.getString("prix_mode", "none");
  // A threshold that parseInt rejects, such as "2.5" or an empty string, lands in the catch and
  // falls back to 1.
  try{
   SEUIL_STOCK=Integer.parseInt(preferences.getString("seuil_stock", "1"));
  }catch (Exception e){
   SEUIL_STOCK=1;
  };
  // The tutorial hint is shown once: the flag moves from "start" to "end" as soon as the dialog is
  // created.
  if (prefs.getString("tuto_cn_stock","").equals("start")){
   new TutorialDialog(this, "Cliquez sur un produit pour afficher tous les détails");
   PreferenceStore.putString(prefs,"tuto_cn_stock","end");
  }
  String gerant_mode=gerant_main.mode;
  database = ComptableDbHelper.getInstance(getApplicationContext());
  // The database must be open before the product queries below and before the item click handler
  // reads from it.
  database.openReadableDatabase();
  totalPurchaseView = (TextView) findViewById(R.id.total);
  Prix_layout=(LinearLayout)findViewById(R.id.textView133);
  totalSaleView = (TextView) findViewById(R.id.total_vente);
  productCountView = (TextView) findViewById(R.id.totalprod);

  productList = (ListView) findViewById(R.id.liste_produits);
  List<String> list = database.getProductNames();


  // These lists are activity fields shared with the adapter, the search handler and the PDF
  // export. Clearing them first keeps a second pass from appending duplicates.
  try {
   names.clear();
   quantities.clear();
   prices.clear();
   totalPurchase = 0;
   for( int item =0;item<=list.size()-1;item++) {
    String product = list.get(item);
    Map<String, String> productDetails = database.getProductByName(product);
    names.add(productDetails.get("nom"));
    // Each product adds its stock value truncated to a whole number: purchase price "150" and
    // stock "4" add 600, while 2.5 × 3 adds 7, not 7.5. A missing or non-numeric field throws,
    // which skips the rest of the loop and the adapter setup.
    totalPurchase = totalPurchase + new Double(new Double(productDetails.get("prix_achat")).doubleValue() * Double.parseDouble(productDetails.get("quantite_stock"))).longValue();
    totalSale = totalSale + new Double(new Double(productDetails.get("prix_vente")).doubleValue() * Double.parseDouble(productDetails.get("quantite_stock"))).longValue();
    quantities.add(productDetails.get("quantite_stock"));
    prices.add(productDetails.get("prix_vente")+"");
    // productCount is the number of rows loaded, shown in productCountView below.
    productCount++;
   }
   totalPurchaseView.setText(""+getDeviseAmount(getApplicationContext(),totalPurchase));
   /*PRIX DE VENTE NEGCIABLE*/
     if((TYPE_ENTREPRISE.equals("Commerce")||TYPE_ENTREPRISE.equals("Commerce et Prestation de service")|| TYPE_ENTREPRISE.equals("Production et commerce"))&& (!prixMode.equals(getString(R.string.prixdeventenegociable)))) {
      Prix_layout.setVisibility(View.VISIBLE);
     }
   // The sale total label is written only when positive; otherwise it keeps the text from the
   // layout.
   if(totalSale> 0){
    totalSaleView.setText(""+getDeviseAmount(getApplicationContext(),totalSale));
   }
   // This check runs after the visibility rule above, so a sale total below the purchase total
   // hides the panel even for trading businesses.
   if (totalSale<totalPurchase){
    Prix_layout.setVisibility(View.GONE);
   }
   productCountView.setText(productCount + "");
   ProductAdapter productAdapter = new ProductAdapter(names, quantities);
   productList.setAdapter(productAdapter);
  } catch (Exception e) {
   e.printStackTrace();
  }
  /*ACTION LORSQUE L'ON CLIQUE SUR UN ELEMENT DE LA LISTE*/
  productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The product is identified by the name shown in the tapped row, not by position, so this
    // depends on the adapter writing the name into R.id.nom_produit.
    String nom=((TextView) view.findViewById(R.id.nom_produit)).getText().toString();
    // Livestock businesses open the production detail screen for the product and close this one
    // instead of showing the dialog.
    if (TYPE_ENTREPRISE.equals("Elevage (Production animal)")){
     Intent intent = new Intent(getApplicationContext(), details_production.class);
     intent.putExtra("prod",nom);
     startActivity(intent);
     finish();
    }else {

     LayoutInflater inflater = getLayoutInflater();
     View dialogView = inflater.inflate(R.layout.statut_produits, null);

     TextView nom_produit = (TextView) dialogView.findViewById(R.id.nom_prod);
     TextView prix = (TextView) dialogView.findViewById(R.id.prix);
     TextView prix_v = (TextView) dialogView.findViewById(R.id.prix_v);
     TextView ca_t = (TextView) dialogView.findViewById(R.id.ca_t);
     TextView prfit = (TextView) dialogView.findViewById(R.id.prfit);
     TextView prfit_t = (TextView) dialogView.findViewById(R.id.prfit_t);
     TextView qtite = (TextView) dialogView.findViewById(R.id.quantite);
     TextView vlr = (TextView) dialogView.findViewById(R.id.valeur);
     CardView historique = (CardView) dialogView.findViewById(R.id.historique);
     CardView historique_approv = (CardView) dialogView.findViewById(R.id.historique_approv);
     logoView = (ImageView) dialogView.findViewById(R.id.logo);
     // Both history cards receive the product name, so each listener can open that product's
     // movement or restocking history.
     historique.setOnClickListener(new HistoryClickListener(controle_stock.this,nom));
     historique_approv.setOnClickListener(new PurchaseHistoryClickListener(controle_stock.this,nom));
     AlertDialog.Builder builder = new AlertDialog.Builder(controle_stock.this);
     builder.setView(dialogView);

     // The database is opened again here because the search handler closes it after every query.
     database = ComptableDbHelper.getInstance(getApplicationContext());
     database.openReadableDatabase();
     Map<String, Object> product = database.getProductWithImage(nom);
     try {
      // The dialog fields are filled only when the lookup returns a product with exactly this
      // name. Otherwise the dialog still opens, showing the layout's default texts.
      if (String.valueOf(product.get("nom")).equals(nom)) {
       nom_produit.setText(String.valueOf(product.get("nom")));


       getDeviseAmount(getApplicationContext(),(new Double((Double.parseDouble(String.valueOf(product.get("quantite_stock"))) * Double.parseDouble(String.valueOf(product.get("prix_achat")))))).longValue());

       DecimalFormat formatter = new DecimalFormat("#0.00");
       double Pvt=Double.parseDouble(String.valueOf(product.get("prix_vente")));
       prix.setText(formatter.format(Double.parseDouble(String.valueOf(product.get("prix_achat")))));

       // Sale price, turnover, unit margin and total profit are written only when the sale price
       // is above zero; for a product without a sale price these fields keep their defaults.
       if (Pvt>0){
        prix_v.setText(formatter.format(Double.parseDouble(String.valueOf(product.get("prix_vente")))));
       }


       if (Pvt>0){
        ca_t.setText(getDeviseAmount(getApplicationContext(),(new Double((Double.parseDouble(String.valueOf(product.get("quantite_stock"))) * Double.parseDouble(String.valueOf(product.get("prix_vente")))))).longValue()));

       }
       if (Pvt>0){
        // Unit margin is sale price minus purchase price, truncated: 250 − 150.5 gives 99.5, shown
        // as 99 in the chosen currency.
        prfit.setText(getDeviseAmount(getApplicationContext(),(new Double((Double.parseDouble(String.valueOf(product.get("prix_vente"))) - Double.parseDouble(String.valueOf(product.get("prix_achat")))))).longValue()));

       }

       if (Pvt>0){
        // Total profit subtracts two separately truncated stock values: with 4 units, sale 250 and
        // purchase 150, it is 1000 − 600 = 400.
        prfit_t.setText(getDeviseAmount(getApplicationContext(),(new Double(Double.parseDouble(String.valueOf(product.get("quantite_stock"))) * Double.parseDouble(String.valueOf(product.get("prix_vente"))))).longValue() - (new Double(Double.parseDouble(String.valueOf(product.get("quantite_stock"))) * Double.parseDouble(String.valueOf(product.get("prix_achat"))))).longValue()));
       }

       qtite.setText(String.valueOf(product.get("quantite_stock")));
       // Stock value at purchase price, formatted with the same currency rules as the list totals.
       vlr.setText(getDeviseAmount(getApplicationContext(),(new Double((Double.parseDouble(String.valueOf(product.get("quantite_stock"))) * Double.parseDouble(String.valueOf(product.get("prix_achat")))))).longValue()));

       try {
        // The image column is read as raw bytes and decoded with BitmapFactory. With no image, the
        // logo view is hidden and cleared so that nothing shows in its place.
        if(product.get("image")!=null ){
         byte[] imageBytes = (byte[]) product.get("image");
         Bitmap logos = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
         logoView.setImageBitmap(logos);
        }else{
         logoView.setVisibility(View.GONE);
         logoView.setImageResource(android.R.color.transparent);
        }
       } catch (Exception e) {
        e.printStackTrace();
       }
      }


      } catch (Exception e) {
       e.printStackTrace();
      }

      // Configuration du bouton Fermer
      builder.setPositiveButton(R.string.fermer, new FermerClickListener(controle_stock.this));

      // Affichage de la boîte de dialogue
      builder.show();
     }
    }
  });

  /*ACTION LORSQUE L'ON MAINTIENT LE CLIC SUR UN ELEMENT DE LA LISTE*/
  productList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Returning false leaves the long press unconsumed, so the ordinary click handling is not
    // blocked.
    return false;
   }
  });

// Livestock businesses see the title "population" and have the product count block hidden; every
// other business keeps the stock control title.
int action_barTitle=R.string.controle_stock;
if(TYPE_ENTREPRISE.equals("Elevage (Production animal)")){
action_barTitle=R.string.population;
View nb_prod=findViewById(R.id.nombre_prod);
nb_prod.setVisibility(View.GONE);
 }

getSupportActionBar().setTitle(action_barTitle);
  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  getSupportActionBar().setDisplayShowHomeEnabled(true);
 }


 /*BOUTON DE RETOUR*/
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  // The home arrow finishes the activity and closes the database, just as the back button does.
  switch (item.getItemId()) {
   case android.R.id.home:
    // app icon in action bar clicked; go back
    finish();
    database.database.close();
    break;
   default:
    break;
  }

  return super.onOptionsItemSelected(item);
 }

 // Montant formaté selon la devise choisie dans les préférences
 private static String getDeviseAmount(Context context, long amount){
  String devise = PreferenceManager.getDefaultSharedPreferences(context).getString("devise", "FCFA");
  String montant = new DecimalFormat("#,###,###").format(amount);
  if (devise.equals("FRANC GUINEEN")) {
   return montant + " GNF";
  } else if (devise.equals("NAIRA")) {
   return "\u20a6 " + montant;
  } else if (devise.equals("CEDIS")) {
   return "GH\u20b5 " + montant;
  } else if (devise.equals("SHILLING KENYA")) {
   return "KSh " + montant;
  } else if (devise.equals("FRANC RWANDAIS")) {
   return montant + " RWF";
  } else if (devise.equals("DOLLAR")) {
   return "$ " + montant;
  }
  return montant + " " + devise;
 }


  //AdapteurListe
  public class ProductAdapter extends BaseAdapter {
   public final ArrayList<String> names;

   public final ArrayList<String> quantities;

   public ProductAdapter(ArrayList<String>names, ArrayList<String>quantities) {
    this.names=names;
    this.quantities=quantities;
   }

   @Override
   public int getCount() {
    return names.size();
   }

   @Override
   public Object getItem(int position) {
    return names.get(position);
   }

   @Override
   public long getItemId(int position) {
    // Every row reports id 0; click handling reads the product name from the row view instead.
    return 0;
   }
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
    // Recycled rows are reused, so each call must overwrite both texts and the background colour.
    if(convertView==null){
     convertView=ViewInflater.inflate(parent,R.layout.adapter_item_dual,parent,false);
    }
    String name=names.get(position);
    String quantite=quantities.get(position);
    TextView nom_produit=(TextView)convertView.findViewById(R.id.nom_produit);
    nom_produit.setText(name);
    TextView qtite=convertView.findViewById(R.id.quantite);
    qtite.setText(quantite);
    // The quantity is parsed and truncated before the comparison: with threshold 1, "1.9" becomes
    // 1 and is highlighted, while "2" stays white. A non-numeric quantity throws here.
    qtite.setBackgroundColor(Color.parseColor(new Double(quantite).longValue()<=SEUIL_STOCK?"#403C0303":"#FFFFFF"));
    return convertView;
   }
  }

 /**
  * The three lists are parallel: one index refers to the same product in each, and the PDF export
  * depends on this to pair names with prices and quantities.
  */
 public ArrayList<String> names=new ArrayList<>();
 public ArrayList<String> quantities=new ArrayList<>();
 public ArrayList<String> prices=new ArrayList<>();
 Map<String, Map<String, List<String>>> productData= new HashMap<>();
 //PRODUIT IMPRIMER

 public int productCount=0;
 /**
  * textSize is the font size of the PDF rows. pageWidth is the PDF page width and also the right
  * edge, minus 40, where the total column ends.
  */
 public int textSize=35;
 public int pageWidth=1200;
 ///OPTION MENU
 @Override
 public boolean onCreateOptionsMenu(final Menu menu) {
  // The menu provides search, print and stock history items, each wired up below.
  getMenuInflater().inflate(R.menu.search_stock, menu);
  //RECHERCHE


  MenuItem recherche = (MenuItem) menu.findItem(R.id.recherche);
  MenuItem portrait = (MenuItem) menu.findItem(R.id.imprimer);
  MenuItem historique= (MenuItem) menu.findItem(R.id.historique);
  SearchView searchView = (SearchView) recherche.getActionView();

  searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
   @Override
   public boolean onQueryTextSubmit(String query) {

    return false;
   }
   @Override
   public boolean onQueryTextChange(String newText) {
    // Each change in the search text runs a new query and reopens the database, because it is
    // closed at the end of the previous search.
    database = ComptableDbHelper.getInstance(getApplicationContext());
    database.openReadableDatabase();

    List<String> list = database.searchProductNames(newText);

    try {
     names.clear();
     quantities.clear();
     prices.clear();
     // Only the product count and purchase total are reset and recomputed here, from the rows that
     // match the search.
     productCount=0;
     totalPurchase = 0;
     for( int item =0;item<=list.size()-1;item++) {
      String product = list.get(item);
      Map<String, String> productDetails = database.getProductByName(product);
      names.add(productDetails.get("nom"));
      totalPurchase = totalPurchase + new Double(new Double(productDetails.get("prix_achat")).doubleValue() * Double.parseDouble(productDetails.get("quantite_stock"))).longValue();
      quantities.add(productDetails.get("quantite_stock"));
      prices.add(productDetails.get("prix_vente")+"");
      productCount++;
     }
     totalPurchaseView.setText(""+getDeviseAmount(getApplicationContext(),totalPurchase));
     productCountView.setText(productCount + "");
     ProductAdapter productAdapter = new ProductAdapter(names, quantities);
     productList.setAdapter(productAdapter);
    } catch (Exception e) {
     e.printStackTrace();
    }
    // Closing here is why the item click handler reopens the database before reading a product.
    database.database.close();
    return false;
   }
  });
  ///IMPRIMER
  // Set up item click listener
  portrait.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
   @Override
   public boolean onMenuItemClick(MenuItem item) {

    // Every page is 1200 by 2010 units. The header and first rows are drawn on page 1, and later
    // pages are opened inside the row loop.
    final PdfDocument pdfDocument = new PdfDocument();
    final Paint paint = new Paint();
    final Paint title = new Paint();
     PdfDocument.PageInfo pageDimension= new PdfDocument.PageInfo.Builder(pageWidth, 2010, 1).create();

    int posX = 70;
//EN HAUT DE PAGE:::
    PdfDocument.Page pageDimensionPaper = pdfDocument.startPage(pageDimension);
    Canvas canvas = pageDimensionPaper.getCanvas();
    title.setTextAlign(Paint.Align.CENTER);
    title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    title.setTextSize(70);
    // The title is centred on x = 300, left of the page middle.
    canvas.drawText("INVENTAIRE ",300,80,title);

    ///RECTANGLE::::
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setTextSize(textSize);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    int rectHeight = 70; // Taille du rectangle (70 pixels)
    int rectWidth = pageWidth-40; //largeur du rectangle
    int startX = 20; // Position de départ en X du rectangle
    int startY = 200; // Position de départ en Y du rectangle

    // The header box runs from x 20 to 1180 and y 200 to 270. Labels sit on baseline 250,
    // separated by vertical lines at 180, 680, 880 and 1030.
    canvas.drawRect(startX, startY, startX + rectWidth, startY + rectHeight, paint);
    ///TEXT RECTANBLE
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawText("N°", 40, 250, paint);
    canvas.drawText("DESIGNATION", 200, 250, paint);
    canvas.drawText("PRIX Vente", 700, 250, paint);
    canvas.drawText("QTE", 900, 250, paint);
    canvas.drawText("TOTAL", 1050, 250, paint);
    canvas.drawLine(180, 260, 180, 210, paint);
    canvas.drawLine(680, 260, 680, 210, paint);
    canvas.drawLine(880, 260, 880, 210, paint);
    canvas.drawLine(1030, 260, 1030, 210, paint);


    // Créer une ArrayList pour stocker les éléments
    ArrayList<String> designation = new ArrayList<>();
    ArrayList<String> quantite = new ArrayList<>();
    ArrayList<String> prix = new ArrayList<>();



    // Analyser les elements names et quantities
    for (int i = 0; i < names.size(); i++) {
     String text =names. get(i);
     // Divisi-a em partes de 25 caracteres
     int parts = text.length() / 25;
     // Piece count is the length divided by 25, rounded up: a 60-character name gives 2 plus 1 for
     // the remaining 10, so 3 pieces covering 0–25, 25–50 and 50–60. A name of 25 characters or
     // fewer gives at most one piece and goes through the else branch whole.
     if (text.length() % 25 > 0) {
      parts++;
     }
     String[] textParts = new String[parts];
     if (parts>1){
      int startIndex = 0;
      int endIndex = 25;
      for (int j = 0; j < parts; j++) {
       // The last piece stops at the end of the string instead of running 25 characters past the
       // previous one.
       if (j + 1 == parts) {
        endIndex = text.length();
       }
       textParts[j] = text.substring(startIndex, endIndex);
       startIndex = startIndex + 25;
       endIndex = endIndex + 25;
      }
     }
     if(parts>1){
      for (int j = 0; j < parts; j++) {
       if (j==0){
        designation.add(textParts[j]);
        quantite.add(quantities.get(i));
        prix.add(prices.get(i));

       }else{
        designation.add(textParts[j]);
        quantite.add("");
        prix.add("");
       }

      }
     }else {
      designation.add(names.get(i));
      quantite.add(quantities.get(i));
      prix.add(prices.get(i));
     }
    }


    // Loop to add text in pages
     int yItem=310;
     int noItem=1;
     int currentPage=1;
     // newPage : l'impression se poursuit sur une page suivante
     boolean newPage=false;
     // needNewPage : une nouvelle page doit être ouverte avant la prochaine ligne
     boolean needNewPage=false;
     int i=0;
     int posXNoItem=40;
     // pageDimensionPaper2 and canvas2 are reassigned for every page after the first, so only the
     // page currently open is held.
     PdfDocument.Page pageDimensionPaper2 = null; Canvas canvas2 = null;
    while (i < designation.size()) {
     try {
      if (!newPage) {
        //Un numero d'un produit a affiche
        if(!prix.get(i).equals("")){
         canvas.drawText(""+noItem, posXNoItem, yItem, paint);
         canvas.drawText(""+designation.get(i), posX + 130, yItem, paint);
         canvas.drawText(new Double(prix.get(i)).longValue()+"", 700, yItem, paint);
         canvas.drawText(""+quantite.get(i), 900, yItem, paint);
         //TOTAL
         paint.setTextAlign(Paint.Align.RIGHT);

         // The line total is drawn right-aligned at the right edge: price "250" and quantity "4"
         // give 1000. Alignment goes back to left so that the next row's left-aligned columns are
         // not shifted.
         canvas.drawText(new Double(Double.parseDouble(prix.get(i))*Double.parseDouble(quantite.get(i))).longValue()+"", pageWidth-40, yItem, paint);
         paint.setTextAlign(Paint.Align.LEFT);
         noItem++;
        }else{
         canvas.drawText("", posXNoItem, yItem, paint);
         canvas.drawText(designation.get(i)+"", posX + 130, yItem, paint);
         canvas.drawText("", 700, yItem, paint);
         canvas.drawText("", 900, yItem, paint);
         //TOTAL
         paint.setTextAlign(Paint.Align.RIGHT);

         canvas.drawText("", pageWidth-40, yItem, paint);
         paint.setTextAlign(Paint.Align.LEFT);
        }
        i++;
        yItem=yItem+80;

        // The full page is closed here. The next one is started only when another row is drawn,
        // through needNewPage in the other branch.
        if (yItem>1950){
         currentPage++;
         yItem=70;
         needNewPage=true;
         newPage=true;
         pdfDocument.finishPage(pageDimensionPaper);
        }
      }else {
       if (needNewPage) {
        // The new page gets the current page number so the document keeps its pages in order.
        pageDimensionPaper2 = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(pageWidth, 2010, currentPage).create());
        canvas2 = pageDimensionPaper2.getCanvas();
        needNewPage=false;
       }
        //Un numero d'un produit a affiche
        if(!prix.get(i).equals("")){
         canvas2.drawText(""+noItem, posXNoItem, yItem, paint);
         canvas2.drawText(""+designation.get(i), posX + 130, yItem, paint);
         canvas2.drawText(new Double(prix.get(i)).longValue()+"", 700, yItem, paint);
         canvas2.drawText(""+quantite.get(i), 900, yItem, paint);
         //TOTAL
         paint.setTextAlign(Paint.Align.RIGHT);

         canvas2.drawText(new Double(Double.parseDouble(prix.get(i))*Double.parseDouble(quantite.get(i))).longValue()+"", pageWidth-40, yItem, paint);
         paint.setTextAlign(Paint.Align.LEFT);
         noItem++;
        }else{
         canvas2.drawText("", posXNoItem, yItem, paint);
         canvas2.drawText(designation.get(i)+"", posX + 130, yItem, paint);
         canvas2.drawText("", 700, yItem, paint);
         canvas2.drawText("", 900, yItem, paint);
         //TOTAL
         paint.setTextAlign(Paint.Align.RIGHT);

         canvas2.drawText("", pageWidth-40, yItem, paint);
         paint.setTextAlign(Paint.Align.LEFT);
        }
       i++;
       yItem=yItem+80;

       if (yItem>1950){
        currentPage++;
        needNewPage=true;
        yItem=70;
        pdfDocument.finishPage(pageDimensionPaper2);
       }
      }

      // Fermer la dernière page à la fin de la liste
      if (i== designation.size()){
       if (currentPage==1){
        pdfDocument.finishPage(pageDimensionPaper);
       }else{
        pdfDocument.finishPage(pageDimensionPaper2);
       }
      }
     } catch (Exception esxi) {
      esxi.printStackTrace();
     }
    }
    //ThE End
    Context context = getBaseContext();
    ContextWrapper contextWrapper = new ContextWrapper(context);
    // The PDF goes to the app's own external Documents directory, which is created if it does not
    // exist.
    File directory = new File(contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString());
//Ici on ouvre le fichie
    try {
     if (!directory.exists()) {
      directory.mkdirs();
     }
     // The file name adds a day_month_year_hour:minute stamp to "inventaire", so two exports in
     // the same minute get the same name.
     String documentName = directory.toString() + "/inventaire" + new SimpleDateFormat("dd_MM_yy_HH:mm").format(new Date()) + ".pdf";
     File documentPath = new File(documentName);

     // Write permission is requested only below KitKat. From KitKat on, the write proceeds without
     // checking it, because the target is the app's own directory.
     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      requestStoragePermission();
     }
     if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED){
      if (!directory.exists()) {
       directory.mkdirs();
      }
      pdfDocument.writeTo(new FileOutputStream(documentPath));
      pdfDocument.close();
      File file = new File(documentName);
      Intent intent= new Intent(Intent.ACTION_VIEW);
      // The file is shared through a FileProvider URI with a read grant, so the chosen viewer can
      // open it without storage permission.
      Uri uri= FileProvider.getUriForFile(getBaseContext(),"app.norvilia.com.comptable.provider",file);
      intent.setDataAndType(uri,"application/pdf");
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(Intent.createChooser(intent,"Ouvrir la facture"));
     }else{
      Toast.makeText(getApplicationContext(),"Veuillez confirmer l'autorisation et ressayez ",Toast.LENGTH_LONG).show();
     }

    } catch (Exception e) {
     // Any failure while writing or opening the file is shown in a toast, and storage permission
     // is requested again.
     e.printStackTrace();
     Toast.makeText(getApplicationContext()," "+e,Toast.LENGTH_LONG).show();
     requestStoragePermission();
    }
    return true;
   }
  });

  //Historique de mouvement des stock
  // Set up item click listener
  historique.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
   @Override
   public boolean onMenuItemClick(MenuItem item) {
    // Opens the stock movement history with category extra 8 and an empty product name, unlike the
    // per-product history cards in the dialog.
    Intent intent = new Intent(getBaseContext(), historique.class);
    intent.putExtra("cat",8 );
    intent.putExtra("produit","" );
    startActivity(intent);
    return true;
   }
  });
  return true;
 }


 // Requête d'image
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // Request code 1 with a successful result loads the chosen image. It is encoded as PNG and then
  // Base64, and the loaded bitmap is shown in the logo view last assigned by the product dialog.
  if (requestCode == 1 && resultCode == RESULT_OK) {
   imageUri = data.getData();
   try {
    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

    int newWidth = 200;
    int newHeight = 200;
    Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

    // Convertir la bitmap en chaîne Base64
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
    byte[] imageBytes = byteArrayOutputStream.toByteArray();
    String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);

    logoView.setImageBitmap(bitmap);
   } catch (IOException e) {
    e.printStackTrace();
   }
  }
 }

 //EXECUTION DES PERMITIONS
 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  // Request code 1 matches the code used by requestStoragePermission; only a refusal or an empty
  // result produces a message.
  if ( requestCode == 1 ) {
   try{
    if( grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
     Toast.makeText(this, "Permission refusée .", Toast.LENGTH_SHORT).show();
    }
   }catch (Exception e){
    e.printStackTrace();
    Toast.makeText(this,"Erreur 002",Toast.LENGTH_SHORT).show();
   }
  }
 }
 /**
  * Asks for write permission only when it is not already granted, using request code 1, whose
  * answer arrives in onRequestPermissionsResult.
  */
 public void requestStoragePermission() {
  try{
   if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED) {
    ActivityCompat.requestPermissions(this,new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
   }
  }catch (Exception e){
   e.printStackTrace();
  }
 }
 //FIN
}
