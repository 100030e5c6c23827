/*
 * Shows the stored expense categories in a list, lets the user add one through a small dialog and
 * delete one by tapping it and confirming. Every change goes through refreshCategories, which
 * reloads the list from the database. It also rebuilds gerant_main's shared category lists, which
 * the expense screen uses for its category spinner. The "Achat de marchandises" category cannot be
 * deleted from this screen.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class categorie_depense extends AppCompatActivity {
    ///databases
    public ComptableDbHelper db;

   /**
    * Replaced by a new Dialog on each add_cat call; its button listeners dismiss whichever dialog
    * this field holds at that moment.
    */
   public Dialog addDialog;
   //arrayList
    public ArrayList<String> categories;
    /**
     * Assigned in onCreate before the first refreshCategories, which sets its adapter.
     */
    public ListView listView;
    /**
     * The View parameter matches the signature Android uses for layout onClick handlers. A new
     * dialog is built each time. "ajouter" stores the typed name, reloads the list and closes the
     * dialog; no duplicate check is done here.
     */
    public void add_cat(View view){
        //ajouth ma categorie
        addDialog=new Dialog(this);
        addDialog.setContentView(R.layout.add_categorie);
        final EditText input=(EditText)addDialog.findViewById(R.id.designation);
        Button annuler=(Button)addDialog.findViewById(R.id.annuler);
        Button ajouter=(Button)addDialog.findViewById(R.id.ajouter);
        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        ajouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the tap does nothing and the dialog stays open.
                if(!TextUtils.isEmpty(input.getText())){
                    db.insertCategorieDepense(input.getText().toString());
                    // Refreshing before dismissing puts the new name in both the visible list and
                    // gerant_main's lists.
                    refreshCategories();
                    Toast.makeText(categorie_depense.this,"ajouté avec succès",Toast.LENGTH_LONG).show();
                    addDialog.dismiss();
                }
            }
        });

    
       addDialog.show();
       
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorie_depense);
        // Shared helper instance; opening it here sets db.database, which the delete handler below
        // uses.
        db=ComptableDbHelper.getInstance(getApplicationContext());
        db.openReadableDatabase();
        Button modif_cat=(Button)findViewById(R.id.button12);
        listView=(ListView)findViewById(R.id.liste_cat);
        refreshCategories();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions line up with categories because refreshCategories builds the adapter
                // from that same list.
                final String designation=categories.get(position);
                // Tapping this category opens no dialog.
                if(!designation.equals("Achat de marchandises")) {

                    new AlertDialog.Builder(categorie_depense.this)
                            .setTitle(getString(R.string.supprimer) + "   " + designation + " ?")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // If the helper has no open handle, the delete is skipped, but
                                    // the list is still refreshed and the toast still shown.
                                    SQLiteDatabase database = db.database;
                                    if (database != null) {
                                        try {
                                            // The table name is the base name plus
                                            // multi_boutique.entrepriseSuffix, so each suffix
                                            // addresses its own table. The category is passed as a
                                            // bound argument, and every row with that exact name
                                            // is deleted.
                                            database.execSQL("DELETE FROM categorie_depense" + multi_boutique.entrepriseSuffix
                                                    + " where categorie=? ", new String[]{designation});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    refreshCategories();
                                    Toast.makeText(categorie_depense.this, "Supprimé avec succès", Toast.LENGTH_LONG).show();
                                }
                            })
                            .setNegativeButton(getString(R.string.non), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();

                }
            }
        });
        
        getSupportActionBar().setTitle(R.string.categorie);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow simply closes this screen.
            case android.R.id.home:

                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The categories are read twice: once into the local list behind the ListView and once into
     * gerant_main.expenseCategories. The labels are then rebuilt as "Dépenses globales" followed
     * by each category; for example, [Loyer, Eau] gives [Dépenses globales, Loyer, Eau]. Any
     * exception is only printed, which can leave the lists half rebuilt.
     */
    public void refreshCategories(){
    	
    		try{
				gerant_main.expenseCategories.clear();
				gerant_main.expenseCategoryLabels.clear();
				categories=db.getCategorieDepenses();
            	gerant_main.expenseCategories=db.getCategorieDepenses();
				gerant_main.expenseCategoryLabels.add("Dépenses globales");
				for (String category:gerant_main.expenseCategories){
					gerant_main.expenseCategoryLabels.add(category);
				}
            	ArrayAdapter arrayAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,categories);
				listView.setAdapter(arrayAdapter);
			}catch(Exception e){
				e.printStackTrace() ;
				}
              
    		
    		
    }
}
