/*
 * Keeps a list of bank loans: for each bank, the amount borrowed, the total repaid so far and what
 * is still owed, plus the overall debt across all banks. refreshList reads the rows through
 * ComptableDbHelper into three parallel lists (banques, prets, totalsPaid) that share one index
 * per bank, sums the debt and rebuilds BanqueAdapter, which draws its rows from those lists.
 * Tapping a row opens an options dialog to record a repayment, open the history screen or delete
 * the bank. showBanqueDialog serves both adding a bank (empty index) and recording a repayment
 * (row index as text); its dialog's views are held in activity fields, which its text watchers and
 * save button read. Every save ends with refreshList, so the list and total always come from the
 * database again.
 */
package app.norvilia.com.comptable.GERANT;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.RecyclerItemClickHelper;

import app.norvilia.com.comptable.R;
import app.database.ComptableDbHelper;
import app.listeners.BanqueCancelListener;
import app.listeners.BanqueDeleteListener;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.historique.historique;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import notifier.BanqueNotifier;

import views.ViewInflater;

import text.format.DateFormatter;

import filter.RangeInputFilter;

/**
 * Each bank has the same index in banques, prets and totalsPaid, which the adapter and
 * showBanqueDialog rely on; refreshList clears and refills all three together so they stay in
 * step.
 */
public class Banque extends AppCompatActivity {

    public ArrayList<String> banques = new ArrayList<>();
    public ArrayList<String> prets = new ArrayList<>();
    public ArrayList<String> totalsPaid = new ArrayList<>();
    public ComptableDbHelper dbHelper;
    public ArrayList<Map> rows;
    /**
     * Static so the history screen can read it after startActivity; it is set only when a row's
     * history is opened, and onCreate resets it to empty.
     */
    public static String selectedBanque="";
    public TextView resteView,totalView;
    public RecyclerView recyclerView;
    /**
     * Sum over all banks of loan minus amount paid, rebuilt from zero by each refreshList call.
     */
    public long totalDebt=0;
    public Dialog optionsDialog;
    /**
     * These dialog fields and resteView are replaced each time showBanqueDialog runs, so the
     * watchers and save handler always work on the most recently opened dialog.
     */
    public TextInputEditText nomField,pretField,payeField,versementField;
    public Switch pretSwitch;
    public TextInputLayout versementLayout;
    public Dialog addDialog;
    /**
     * Rebuilds the lists and the total from the database, then puts a new adapter on the
     * RecyclerView so the rows are redrawn. totalView and recyclerView must already be found,
     * which is why onCreate calls this only after findViewById.
     */
    public final void refreshList(){
        banques.clear();
        prets.clear();
        totalsPaid.clear();
        totalDebt=0;
        try {
            rows=dbHelper.getBanqueList();
            // With no rows the loop is skipped, the total stays 0 and the adapter shows an empty
            // list.
            if(rows.size()>0){
                for(int i=0;i<=rows.size()-1;i++){
                    Map row=rows.get(i);
                    banques.add((String) row.get("banque"));
                    // Dots are taken out of the stored amounts, so a value saved as "1.500.000"
                    // becomes "1500000" and can be parsed as a whole number later by the adapter
                    // and the dialog.
                    prets.add(((String) row.get("pret")).replace(".", ""));
                    totalsPaid.add(((String) row.get("total_paye")).replace(".", ""));
                    // Debt for one bank is loan minus paid, with an empty total_paye counted as 0;
                    // parsing goes through Double and then longValue. Example: pret "2.500.000"
                    // and total_paye "500.000" add 2500000 - 500000 = 2000000 to totalDebt.
                    totalDebt+=new Double(((String) row.get("pret")).replace(".", "")).longValue()
                    - (TextUtils.isEmpty((String) row.get("total_paye")) ? 0L : new Double(((String) row.get("total_paye")).replace(".", "")).longValue());
                }
            }

            // The currency comes from the "devise" shared preference, defaulting to FCFA; it picks
            // the symbol and whether it goes before or after the number.
            String devise1= PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("devise","FCFA");
            // The pattern "#,###,###" groups digits by thousands using the default locale's
            // separator. Example with 2000000: FCFA gives "2,000,000 FCFA", DOLLAR gives "$
            // 2,000,000", and any name not listed is appended as it is stored.
            if(devise1.equals("FCFA")){
                totalView.setText(""+new DecimalFormat("#,###,###").format(totalDebt)+" "+devise1);
            }else{
                if(devise1.equals("FRANC GUINEEN")){
                    totalView.setText(""+new DecimalFormat("#,###,###").format(totalDebt)+" GNF");
                }else{
                    if(devise1.equals("NAIRA")){
                        totalView.setText("₦ "+new DecimalFormat("#,###,###").format(totalDebt));
                    }else{
                        if(devise1.equals("CEDIS")){
                            totalView.setText("GH₵ "+new DecimalFormat("#,###,###").format(totalDebt));
                        }else{
                            if(devise1.equals("SHILLING KENYA")){
                                totalView.setText("KSh "+new DecimalFormat("#,###,###").format(totalDebt));
                            }else{
                                if(devise1.equals("FRANC RWANDAIS")){
                                    totalView.setText(""+new DecimalFormat("#,###,###").format(totalDebt)+" RWF");
                                }else{
                                    if(devise1.equals("DOLLAR")){
                                        totalView.setText("$ "+new DecimalFormat("#,###,###").format(totalDebt));
                                    }else{
                                        totalView.setText(""+new DecimalFormat("#,###,###").format(totalDebt)+" "+devise1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A new adapter is set on every refresh instead of notifying the old one; the adapter
            // reads the activity's lists directly.
            BanqueAdapter adapter=new BanqueAdapter();
            recyclerView.setAdapter(adapter);
        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        // Hands the back press to the dispatcher so registered callbacks or the default finish
        // handle it.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banque);

        // Clears any bank left selected from a previous visit so the history screen does not
        // filter on a stale name.
        selectedBanque="";
        gerant_main.incrementMonitoringCounter("banque");
        dbHelper=ComptableDbHelper.getInstance(this);
        // Both database handles are opened here because the same dbHelper is used later for reads
        // in refreshList and for writes in the dialog.
        dbHelper.openReadableDatabase();
        dbHelper.openWritableDatabase();

        recyclerView = findViewById(R.id.liste_banque);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed, so banks are listed top to
        // bottom in database order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        totalView =findViewById(R.id.total);

        refreshList();

        // position is the adapter index of the tapped row, which matches the index into banques,
        // prets and totalsPaid built by the latest refreshList.
        RecyclerItemClickHelper.addTo(recyclerView).onItemClickListener=new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, final int position, View v) {
                // A new options dialog is built on each tap; the history entry is hidden in the
                // shared creance_option layout and is made visible only for banks.
                optionsDialog=new Dialog(v.getContext());
                optionsDialog.setContentView(R.layout.creance_option);
                Button versement=optionsDialog.findViewById(R.id.dialog_versement);
                Button supprimer=optionsDialog.findViewById(R.id.dialog_delete);
                TextView historique=optionsDialog.findViewById(R.id.histor_banque);
                historique.setVisibility(View.VISIBLE);
                versement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the licence has expired, a repayment cannot be recorded; a message
                        // is shown instead, and the options dialog is closed either way.
                        if(gerant_main.periodEnd.equals("licence_expire")){
                            Toast.makeText(getApplicationContext(), R.string.expire_indisponible, Toast.LENGTH_SHORT).show();
                        }else{
                            // The row index is passed as text; a non-empty string makes
                            // showBanqueDialog open in repayment mode for that bank.
                            showBanqueDialog(position+"");
                        }
                        optionsDialog.dismiss();
                    }
                });
                historique.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(gerant_main.periodEnd.equals("licence_expire")){
                            Toast.makeText(getApplicationContext(), R.string.expire_indisponible, Toast.LENGTH_SHORT).show();
                        }else{
                            try {

                                // Sets the static selectedBanque before launching so the history
                                // screen can read which bank was chosen; extra "cat" 4 is the same
                                // value the menu entry sends.
                                if(position>=0){
                                    selectedBanque=banques.get(position);
                                }
                                Intent prochaineActivite=new Intent(getBaseContext(),historique.class);
                                prochaineActivite.putExtra("cat",4);
                                startActivity(prochaineActivite);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        optionsDialog.dismiss();
                    }
                });
                supprimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is not subject to the licence check, unlike repayment and
                        // history.
                        confirmeDeleteBanque(banques.get(position));
                        optionsDialog.dismiss();
                    }
                });
                optionsDialog.show();
            }
        };

        getSupportActionBar().setTitle(R.string.credit_banque);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Takes a View so it can act as a click handler; the empty index puts showBanqueDialog in
     * add-a-bank mode.
     */
    public void add_banque(View view){

        showBanqueDialog("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.banque_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // On the Up button, if gerant_main.dialogShown is set, a BanqueNotifier is created and
            // the flag cleared, so this runs at most once until the flag is set again.
            if(gerant_main.dialogShown){
                new BanqueNotifier(this);
                gerant_main.dialogShown=false;
            }
            finish();
        }

        else if (id == R.id.historique) {
            // Unlike the row option, this path does not set selectedBanque, so the history screen
            // sees whatever value it last had.
            Intent prochaineActivite=new Intent(getBaseContext(),historique.class);
            prochaineActivite.putExtra("cat",4);
            startActivity(prochaineActivite);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Holds the four text views of one list row so onBindViewHolder does not look them up again.
     */
    public class BanqueViewHolder extends RecyclerView.ViewHolder {

        public TextView nomView,pretView,totalPaidView,resteView;
        public BanqueViewHolder(View itemView) {
            super(itemView);

            nomView=itemView.findViewById(R.id.nom_banque);
            pretView=itemView.findViewById(R.id.pret);
            totalPaidView=itemView.findViewById(R.id.total_paye);
            resteView=itemView.findViewById(R.id.reste);

        }
    }

    /**
     * The positive button's listener gets the activity and the bank name; the negative one gets
     * only the activity.
     */
    private void confirmeDeleteBanque(final String selectedNom){

        AlertDialog.Builder al= new AlertDialog.Builder(this);
        al.setTitle(getString(R.string.supprimer))
                .setMessage("  Souhaitez vous supprimer "+selectedNom+" ?  ")
                .setPositiveButton(R.string.confirm,new BanqueDeleteListener(this,selectedNom))
                .setNegativeButton(R.string.non,new BanqueCancelListener(this));
        al.show();


    }
    /**
     * indexText empty means add a new bank; otherwise it is the list index of an existing bank,
     * and the dialog records a repayment against it.
     */
    public void showBanqueDialog(final String indexText){

        addDialog=new Dialog(this);

        addDialog.setContentView(R.layout.dialog_add_banque);
        nomField=addDialog.findViewById(R.id.banque_nom);
        pretField=addDialog.findViewById(R.id.pret);
        payeField=addDialog.findViewById(R.id.paye);

        versementLayout=addDialog.findViewById(R.id.versement_textView);
        versementField=addDialog.findViewById(R.id.versement);
        pretSwitch=addDialog.findViewById(R.id.switch1);

        resteView=addDialog.findViewById(R.id.textView335);

        // Repayment mode: name, loan and paid are filled from the lists and locked, and only the
        // payment field is shown for input. Example: pret 1000000 and paid 250000 show 750000
        // remaining.
        if(indexText.length()>0){

            nomField.setText(banques.get(Integer.parseInt(indexText)));
            nomField.setEnabled(false);

            pretField.setText(prets.get(Integer.parseInt(indexText)));
            pretField.setEnabled(false);

            // An empty stored total counts as "0" so the remaining sum below can be parsed.
            payeField.setText(TextUtils.isEmpty(totalsPaid.get(Integer.parseInt(indexText)))?"0":totalsPaid.get(Integer.parseInt(indexText)));
            payeField.setEnabled(false);


            versementField.setVisibility(View.VISIBLE);
            versementLayout.setVisibility(View.VISIBLE);

            resteView.setText(""+(Long.parseLong(pretField.getText().toString())- Long.parseLong(payeField.getText().toString())));
        }


        // Recomputes the remaining amount while the paid amount is typed. When either field cannot
        // be parsed, for example when it is empty, the remaining text becomes "0".
        payeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try{
                    long total=Long.parseLong(pretField.getText().toString());
                    long paye=Long.parseLong(payeField.getText().toString());

                    // Each edit replaces the filter with a RangeInputFilter from 0 to the current
                    // loan amount, so the limit follows the latest loan value.
                    payeField.setFilters(new InputFilter[]{new RangeInputFilter("0", "" + total)});

                    // Updated only while paid is below the loan; when paid equals the loan, the
                    // earlier remaining text stays as it was.
                    if(paye<total){
                        resteView.setText(""+(total-paye));
                    }
                }catch (Exception e){
                    resteView.setText("0");
                }
            }
        });

        // In repayment mode, shows what would remain after this payment. Example: pret 1000000,
        // paid 250000 and payment 100000 give 650000.
        versementField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try{
                    long pret=Long.parseLong(pretField.getText().toString());
                    long paye=Long.parseLong(payeField.getText().toString());
                    long versemenEntre=Long.parseLong(versementField.getText().toString());

                    // The filter bounds run from 0 to the amount still owed before this payment
                    // (pret - paye), here 750000.
                    versementField.setFilters(new InputFilter[]{new RangeInputFilter("0", "" + (pret-paye))});

                    if(paye<pret){
                        resteView.setText(""+(pret-paye-versemenEntre));
                    }
                }catch (Exception e){
                    resteView.setText("0");
                }
            }
        });

        // Recomputes the remaining amount when the loan amount changes while adding a bank; paid
        // must parse too, or the result is "0".
        pretField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try{
                    long pret=Long.parseLong(pretField.getText().toString());
                    long paye=Long.parseLong(payeField.getText().toString());

                    if(paye<pret){
                        resteView.setText(""+(pret-paye));
                    }
                }catch (Exception e){
                    resteView.setText("0");
                }
            }
        });


        View ajouter = addDialog.findViewById(R.id.ajouter);

        // Each early return leaves the dialog open; only a save that gets past the checks reaches
        // refreshList and dismiss at the end.
        ajouter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Repayment branch: all four fields must be filled, because the payment is added
                // to the amount already paid.
                if(indexText.length()>0){

                    Date date=new Date();
                    String dateStr= DateFormatter.format2("dd-MM-yyyy",date);

                    if(TextUtils.isEmpty(nomField.getText())||TextUtils.isEmpty(pretField.getText())||TextUtils.isEmpty(payeField.getText())
                            ||TextUtils.isEmpty(versementField.getText())){
                        return;
                    }
                    String nom=nomField.getText().toString();
                    long paye=Long.parseLong(payeField.getText().toString());
                    // The new total paid is the payment plus the previous total. Example: 250000 +
                    // 100000 stores "350000".
                    String totalPaye=""+(Long.parseLong(versementField.getText().toString())+paye);
                    if(dbHelper.database!=null){
                        ContentValues values=new ContentValues();
                        values.put("total_paye",totalPaye);
                        try {
                            // The row is found by bank name in the table for the current shop,
                            // named "banque" plus multi_boutique.entrepriseSuffix; if the update
                            // throws, createTables is called.
                            dbHelper.database.update("banque"+multi_boutique.entrepriseSuffix,values,"banque=?",new String[]{nom});
                        }catch (Exception e){
                            dbHelper.createTables();
                            e.printStackTrace();
                        }
                    }

                    // This success message is shown whether or not the update above ran or
                    // succeeded.
                    Toast.makeText(getApplicationContext(), "Versement effectué avec succès", Toast.LENGTH_LONG).show();

                    // Adds a history line for this payment with the date and timestamp. "Reste" is
                    // read back from resteView, so that view must hold a plain number here, as the
                    // payment watcher leaves it.
                    dbHelper.addVersementHistory(dateStr,""+date.getTime(),"banque",
                            nomField.getText().toString()+"\n"+
                            "Versement de "+Long.parseLong(versementField.getText().toString())+"\n"+
                            "Total Payé: "+(Long.parseLong(payeField.getText().toString())+
                                    Long.parseLong(versementField.getText().toString()))+" \n"+
                            "Reste: "+Long.parseLong(resteView.getText().toString()));

                    // With the switch on, the payment also leaves the cash box: the balance is
                    // lowered by the payment and the outflow is recorded in two places with the
                    // same date, label and amount.
                    if(pretSwitch.isChecked()){
                        double caisse=dbHelper.getCaisseBalance();
                        caisse=caisse-Long.parseLong(versementField.getText().toString());
                        dbHelper.updateCaisse(caisse);
                        dbHelper.insertDecaissement(dateStr,""+date.getTime(),
                                "règlement prêt bancaire","Prêt bancaire", Long.parseLong(versementField.getText().toString()));

                        dbHelper.insertDecaissementUnique(dateStr,""+date.getTime(),
                                "règlement prêt bancaire", Long.parseLong(versementField.getText().toString()));
                    }

                }else{
                    // Add branch: name, loan and amount already paid are required; remaining is
                    // worked out on screen and is not stored.
                    if(TextUtils.isEmpty(nomField.getText())||TextUtils.isEmpty(pretField.getText())||TextUtils.isEmpty(payeField.getText())){
                        return;
                    }
                    String nom=nomField.getText().toString();
                    String pret=pretField.getText().toString();
                    String paye=payeField.getText().toString();
                    if(dbHelper.database!=null){
                        ContentValues values=new ContentValues();
                        values.put("banque",nom);
                        values.put("pret",pret);
                        values.put("total_paye",paye);
                        try {
                            // insertOrThrow raises an error on failure, which is what leads to the
                            // table-creation attempt below.
                            dbHelper.database.insertOrThrow("banque"+multi_boutique.entrepriseSuffix,null,values);
                            Toast.makeText(dbHelper.context,"Ajouté avec succès",Toast.LENGTH_LONG).show();
                        }catch (Exception e){
                            e.printStackTrace();
                            // The table may not exist yet for this shop: create it and ask the user to retry
                            try {
                                // The CREATE TABLE fails if the table already exists, so an insert
                                // that failed for another reason, such as a repeated bank name
                                // against the UNIQUE column, ends with the second error message.
                                dbHelper.database.execSQL("CREATE TABLE banque"+multi_boutique.entrepriseSuffix
                                        +"( id INTEGER PRIMARY KEY AUTOINCREMENT, banque TEXT UNIQUE NOT NULL , pret TEXT  NOT NULL , total_paye TEXT  NOT NULL , autre TEXT , details TEXT )");
                                Toast.makeText(dbHelper.context,"Veuillez réessayer s'il vous plait",Toast.LENGTH_LONG).show();
                            }catch (Exception e2){
                                e2.printStackTrace();
                                Toast.makeText(dbHelper.context,"Échec de l'enregistrement : cette banque existe peut-être déjà",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                // Reloads from the database so both the list and the total show the saved change
                // before the dialog closes.
                refreshList();
                addDialog.dismiss();

            }

        });
        addDialog.show();
    }
    /**
     * Reads the activity's parallel lists directly, so it shows whatever the latest refreshList
     * stored.
     */
    public class BanqueAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int i) {

            View v= ViewInflater.inflate(parent,R.layout.adapter_item_banque,parent,false);

            // Each new row view grows from zero to full size around its center over 400 ms;
            // recycled views are not animated again.
            ScaleAnimation anim = new ScaleAnimation(
                    0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            anim.setDuration(400);
            v.startAnimation(anim);

            BanqueViewHolder vh =new BanqueViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BanqueViewHolder v=(BanqueViewHolder)holder;

            String banque=banques.get(position);
            // Long.parseLong is enough here because refreshList has already taken the dots out of
            // the stored amounts.
            long pret=Long.parseLong(prets.get(position));
            // An empty total paid is shown as 0 and used as 0 when the remaining amount is worked
            // out.
            long totalPaid=TextUtils.isEmpty(totalsPaid.get(position))?0:Long.parseLong(totalsPaid.get(position));

             v.nomView.setText(banque);

            // The currency preference is read once for each of the three amounts on every bind,
            // using the same FCFA default and the same symbol rules as the overall total.
            String devise= PreferenceManager.getDefaultSharedPreferences(Banque.this.getApplicationContext())
                    .getString("devise","FCFA");

            if(devise.equals("FCFA")){
                v.pretView.setText("PRET : "+new DecimalFormat("#,###,###").format(pret)+" "+devise);
            }else{
                if(devise.equals("FRANC GUINEEN")){
                    v.pretView.setText("PRET : "+new DecimalFormat("#,###,###").format(pret)+" GNF");
                }else{
                    if(devise.equals("NAIRA")){
                        v.pretView.setText("PRET : ₦ "+new DecimalFormat("#,###,###").format(pret));
                    }else{
                        if(devise.equals("CEDIS")){
                            v.pretView.setText("PRET : GH₵ "+new DecimalFormat("#,###,###").format(pret));
                        }else{
                            if(devise.equals("SHILLING KENYA")){
                                v.pretView.setText("PRET : KSh "+new DecimalFormat("#,###,###").format(pret));
                            }else{
                                if(devise.equals("FRANC RWANDAIS")){
                                    v.pretView.setText("PRET : "+new DecimalFormat("#,###,###").format(pret)+" RWF");
                                }else{
                                    if(devise.equals("DOLLAR")){
                                        v.pretView.setText("PRET : $ "+new DecimalFormat("#,###,###").format(pret));
                                    }else{
                                        v.pretView.setText("PRET : "+new DecimalFormat("#,###,###").format(pret)+" "+devise);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            String devise1= PreferenceManager.getDefaultSharedPreferences(Banque.this.getApplicationContext())
                    .getString("devise","FCFA");

            if(devise1.equals("FCFA")){
                v.totalPaidView.setText("Total Payé : "+new DecimalFormat("#,###,###").format(totalPaid)+" "+devise1);
            }else{
                if(devise1.equals("FRANC GUINEEN")){
                    v.totalPaidView.setText("Total Payé : "+new DecimalFormat("#,###,###").format(totalPaid)+" GNF");
                }else{
                    if(devise1.equals("NAIRA")){
                        v.totalPaidView.setText("Total Payé : ₦ "+new DecimalFormat("#,###,###").format(totalPaid));
                    }else{
                        if(devise1.equals("CEDIS")){
                            v.totalPaidView.setText("Total Payé : GH₵ "+new DecimalFormat("#,###,###").format(totalPaid));
                        }else{
                            if(devise1.equals("SHILLING KENYA")){
                                v.totalPaidView.setText("Total Payé : KSh "+new DecimalFormat("#,###,###").format(totalPaid));
                            }else{
                                if(devise1.equals("FRANC RWANDAIS")){
                                    v.totalPaidView.setText("Total Payé : "+new DecimalFormat("#,###,###").format(totalPaid)+" RWF");
                                }else{
                                    if(devise1.equals("DOLLAR")){
                                        v.totalPaidView.setText("Total Payé : $ "+new DecimalFormat("#,###,###").format(totalPaid));
                                    }else{
                                        v.totalPaidView.setText("Total Payé : "+new DecimalFormat("#,###,###").format(totalPaid)+" "+devise1);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Remaining for this bank is loan minus paid. Example: 1000000 - 350000 shows "Reste :
            // 650,000 FCFA" with the default currency.
            long reste=Long.parseLong(prets.get(position))-totalPaid;

            String devise2= PreferenceManager.getDefaultSharedPreferences(Banque.this.getApplicationContext())
                    .getString("devise","FCFA");

            if(devise2.equals("FCFA")){
                v.resteView.setText("Reste : "+new DecimalFormat("#,###,###").format(reste)+" "+devise2);
            }else{
                if(devise2.equals("FRANC GUINEEN")){
                    v.resteView.setText("Reste : "+new DecimalFormat("#,###,###").format(reste)+" GNF");
                }else{
                    if(devise2.equals("NAIRA")){
                        v.resteView.setText("Reste : ₦ "+new DecimalFormat("#,###,###").format(reste));
                    }else{
                        if(devise2.equals("CEDIS")){
                            v.resteView.setText("Reste : GH₵ "+new DecimalFormat("#,###,###").format(reste));
                        }else{
                            if(devise2.equals("SHILLING KENYA")){
                                v.resteView.setText("Reste : KSh "+new DecimalFormat("#,###,###").format(reste));
                            }else{
                                if(devise2.equals("FRANC RWANDAIS")){
                                    v.resteView.setText("Reste : "+new DecimalFormat("#,###,###").format(reste)+" RWF");
                                }else{
                                    if(devise2.equals("DOLLAR")){
                                        v.resteView.setText("Reste : $ "+new DecimalFormat("#,###,###").format(reste));
                                    }else{
                                        v.resteView.setText("Reste : "+new DecimalFormat("#,###,###").format(reste)+" "+devise2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        @Override
        public int getItemCount() {
            // The row count comes from banques alone, which relies on prets and totalsPaid having
            // the same length.
            return banques.size();
        }
    }

}
