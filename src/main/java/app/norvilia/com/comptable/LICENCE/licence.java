/*
 * Shows the current licence status and its expiry date, and sends the user on to the purchase or
 * activation screens. onCreate reads a status and an expiry from shared preferences, then reads
 * the shop table's licence column and the database's own expiry. It picks one expiry and one
 * status and writes both into a single text view. The handlers that take a View each open another
 * screen, and the three plan handlers also pass a "plan" extra and close this one.
 */
package app.norvilia.com.comptable.LICENCE;

import app.licence.ActivationDialog;
import app.norvilia.com.comptable.R;
import app.database.ComptableDbHelper;

public class licence extends androidx.appcompat.app.AppCompatActivity {

    /**
     * licenceValue holds the licence column of the first shop row; licenceStatus is the status
     * that ends up on screen.
     */
    public String licenceValue , licenceStatus ;
    /**
     * periodEnd is the expiry from preferences; "no_licence" marks that none was stored.
     */
    public String periodEnd ;
    public ComptableDbHelper database;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);

        android.widget.TextView licence = this.findViewById(R.id.licence);

        android.content.SharedPreferences prefs =
        this.getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", android.content.Context.MODE_PRIVATE);
         // The helper's own database field is queried directly below and closed at the end of
         // onCreate, so it has to be open before the query runs.
         database = ComptableDbHelper.getInstance(this.getApplicationContext());
        database.openReadableDatabase();
        database.openWritableDatabase();

        // With no stored status the screen starts from the trial-period label.
        licenceStatus = prefs.getString("licence", "Période d'essai") ;

        String authentifie = prefs.getString("authentifié", "") ;

        boolean isMultiStore = false ;
        try {
            isMultiStore = getIntent().getBooleanExtra("gratuit", false) ;
         }catch (java.lang.Exception e ) {

        }

        licenceValue = "Période d'essai" ;
        try {
            // Only the first row is read. With no rows, or if the query fails, licenceValue keeps
            // the trial default.
            android.database.Cursor cursor = database.database.rawQuery("SELECT * FROM boutiques ", new String[0]);
            if (cursor.moveToFirst()) {
                licenceValue = cursor.getString(cursor.getColumnIndexOrThrow("licence"));
            }
            cursor.close();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }


        periodEnd =   prefs.getString("periode_end", "no_licence")  ;

        String licenceEnd =  database.getLicenceEnd() ;

        java.text.SimpleDateFormat dateFormatter;

        // Picks the expiry to show. With no stored preference, or a preference equal to the
        // database value, the database date stays. A preference holding the unlimited string wins.
        // A database value holding it stays. Otherwise the later of the two dates is kept.
        if(periodEnd.equals("no_licence")) {
            licenceEnd = database.getLicenceEnd();

        }else {
            if(!periodEnd.equals(licenceEnd)) {
                if(periodEnd.equals(getString(R.string.illimite))) {
                    licenceEnd = periodEnd ;
                }else {
                    if (!licenceEnd.equals(getString(R.string.illimite))) {
                        // keep the later of the two expiry dates
                        try {

                            // Initialize the SimpleDateFormat
                            dateFormatter = new java.text.SimpleDateFormat("dd-MM-yyyy");
                            java.util.Date d = null;
                            java.util.Date c = null;

                            try {

                                // Both strings are read as dd-MM-yyyy dates.
                                d = dateFormatter.parse(periodEnd);
                            } catch (java.text.ParseException e) {
                                e.printStackTrace();
                            }

                            dateFormatter = new java.text.SimpleDateFormat("dd-MM-yyyy");




                            try {
                                c = dateFormatter.parse(licenceEnd);
                            } catch (java.text.ParseException e) {
                                e.printStackTrace();
                            }

                            // after() is strict, so on equal dates the database value is kept.
                            if (d.after(c)) {
                                licenceEnd = periodEnd ;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }


        // The shop-table value overrides the preference status only when more than one shop
        // exists. It must also be longer than two characters, so empty or very short values are
        // ignored.
        if(database.countBoutiques() > 1) {
            if(licenceValue.length() > 2) {
                licenceStatus = licenceValue ;
            }

        }


        // Two literal expired labels and two string resources all display as the generic expired
        // text. Any other status is shown as stored.
        if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end))|| licenceStatus.equals("licence annuelle terminée")|| licenceStatus.equals(getString(R.string.annuel_end))) {


            licence.setText("LICENCE : " + getString(R.string.expire) + " \n"+ getString(R.string.date_expiration)+" "+licenceEnd);


        }else {



            licence.setText("LICENCE : " + licenceStatus + " \n"+ getString(R.string.date_expiration)+" "+licenceEnd );
        }

        database.database.close();



        getSupportActionBar().setTitle(R.string.licence);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The action-bar up arrow closes this screen. The item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

   public void transfert(android.view.View v) {
       String authentif = this.getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", android.content.Context.MODE_PRIVATE).getString("authentification", "") ;
         // Opens abonnement with no extras and leaves this screen on the back stack.
         android.content.Intent transfers = new android.content.Intent(getBaseContext(), abonnement.class);
        startActivity(transfers);
   }

   public void verification(android.view.View v) {
       String authentif = this.getApplicationContext().getSharedPreferences("app.norvilia.com.comptable", android.content.Context.MODE_PRIVATE).getString("authentification", "");
          ActivationDialog dialog = new ActivationDialog();
        // The verification string serves as the dialog's fragment tag.
        dialog.show(getSupportFragmentManager(), getString(R.string.verification));


   }
    public void illimite(android.view.View v) {

          // Each plan handler opens transfert with its plan code and finishes this screen, so
          // going back does not return here.
          android.content.Intent transfers = new android.content.Intent(getBaseContext(), transfert.class);
       transfers.putExtra("plan", "ILLIMITE");
        startActivity(transfers);
        finish() ;

    }

    public void trois_mois(android.view.View v) {

        android.content.Intent transfers = new android.content.Intent(getBaseContext(), transfert.class);
        transfers.putExtra("plan", "3 MOIS");
        startActivity(transfers);
        finish() ;

    }

    public void un_an(android.view.View v) {

        android.content.Intent transfers = new android.content.Intent(getBaseContext(), transfert.class);
        transfers.putExtra("plan", "1 AN");
        startActivity(transfers);
        finish() ;

    }

    @Override
    public void onBackPressed() {




        getOnBackPressedDispatcher().onBackPressed();









    }

}
