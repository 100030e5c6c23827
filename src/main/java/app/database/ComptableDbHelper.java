package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import text.format.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper so that the framework calls onCreate when comptable.db does not exist
 * yet, and onUpgrade when DATABASE_VERSION is higher than the stored version. Every other method
 * works through the shared database field rather than the SQLiteDatabase passed to those two
 * callbacks, so that field must be opened before any of them is called.
 */
public class ComptableDbHelper extends SQLiteOpenHelper {

    // Database version
    private static final int DATABASE_VERSION = 25;

    // Database name
    private static final String DATABASE_NAME = "comptable.db";

    /**
     * Set by the constructor, and getInstance passes the application context. The only code that
     * reads it is the Toast calls.
     */
    public Context context;
    /**
     * Shared connection used by every data method. It stays null until openReadableDatabase or
     * openWritableDatabase runs. Most write methods return early on null. Most readers instead let
     * the NullPointerException fall into their catch and return an empty, zero or partly filled
     * result.
     */
    public SQLiteDatabase database;
    /**
     * Singleton slot, filled lazily by getInstance. openReadableDatabase, openWritableDatabase and
     * the retry paths of getProductNames and getMenuNames read from it, so it must be set before
     * they run, even on a helper built directly with the constructor.
     */
    public static ComptableDbHelper instance = null;

    // SQL Table creation statements as constants
    public static final String createProduitsSql = "CREATE TABLE produits" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE , prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE,image BLOB )";
    public static final String createMenusSql = "CREATE TABLE menus" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE , prix_vente DOUBLE, quantite_vendue DOUBLE,image BLOB)";
    /**
     * name is UNIQUE only in this variant of services. insertService relies on that to turn a
     * duplicate insert into an update. The services tables built by createTables, recreateTables
     * and createAllTables have no such constraint.
     */
    public static final String createServicesSql = "CREATE TABLE services" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE NOT NULL, prix_achat DOUBLE, prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE)";
    public static final String createEnginsSql = "CREATE TABLE engins" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,immatriculation TEXT,   serie TEXT,  prix_achat TEXT,   image BLOB )";
    public static final String createFinancesSql = "CREATE TABLE finances" + multi_boutique.entrepriseSuffix + "(intitule TEXT NOT NULL, montant DOUBLE)";
    public static final String createEncaissementSql = "CREATE TABLE encaissement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE ,client_id TEXT NOT NULL,paiement TEXT)";
    public static final String createApprovisionnementSql = "CREATE TABLE approvisionnement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coutachat DOUBLE , fournisseur TEXT)";
    public static final String createFicheDeSuiviSql = "CREATE TABLE fiche_de_suivi" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, animal_id TEXT NOT NULL, categorie TEXT NOT NULL,designation TEXT NOT NULL, quantite DOUBLE, cout DOUBLE)";
    public static final String createDecaissementSql = "CREATE TABLE decaissement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, categorie TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)";
    public static final String createDecaissementUniqueSql = "CREATE TABLE decaissement_unique" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)";
    public static final String createDepenseSurBeneficeSql = "CREATE TABLE depense_sur_benefice" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)";
    public static final String createCreancesSql = "CREATE TABLE creances" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût_achat DOUBLE, coût DOUBLE, versement DOUBLE)";
    public static final String createClientsEndettesSql = "CREATE TABLE clients_endettes" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL)";
    public static final String createCreditFournisseurSql = "CREATE TABLE credit_fournisseur" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, versement DOUBLE)";
    /**
     * Supplier names are UNIQUE only in tables built from this constant. The versions in
     * createTables, recreateTables and createAllTables allow repeated names. avance and reliquat
     * are TEXT columns that default to 0.
     */
    public static final String createFournisseursSql = "CREATE TABLE fournisseurs" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT UNIQUE NOT NULL ,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0  )";
    /**
     * nom is UNIQUE in every clientele variant in this class, so any insert of a name already
     * present fails. Only this constant adds mobile_money, and getClientsDetails does not read
     * that column.
     */
    public static final String createClienteleSql = "CREATE TABLE clientele" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT UNIQUE NOT NULL ,   contact TEXT NOT NULL  ,   mobile_money TEXT ,details TEXT NOT NULL  ,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0   )";
    /**
     * time is UNIQUE, so there is at most one invoice per time string, and facture is the
     * auto-numbered invoice id. paiement and details exist only in this variant.
     * updateFactureDetails adds paiement with ALTER TABLE when it is missing.
     */
    public static final String createFacturesSql = "CREATE TABLE factures" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT UNIQUE NOT NULL, facture INTEGER PRIMARY KEY AUTOINCREMENT, paye DOUBLE, total DOUBLE ,client_id TEXT NOT NULL,paiement TEXT,details TEXT )";
    /**
     * This constant has no UNIQUE constraints. The versions in createTables, recreateTables,
     * createAllTables and ensureAvanceColumns make both categorie and operation UNIQUE.
     */
    public static final String createHistoriqueAvanceReliquatSql = "CREATE TABLE historique_avance_reliquat" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , categorie TEXT  NOT NULL , operation TEXT  NOT NULL)";
    public static final String createBanqueSql = "CREATE TABLE banque" + multi_boutique.entrepriseSuffix + "( id INTEGER PRIMARY KEY AUTOINCREMENT, banque  TEXT  UNIQUE NOT NULL , pret TEXT  NOT NULL , total_paye TEXT  NOT NULL , autre TEXT , details TEXT )";
    /**
     * These are the only constants that use IF NOT EXISTS. onUpgrade runs these three first, so
     * they succeed whether or not the tables already exist.
     */
    public static final String createCanalUnitSql = "CREATE TABLE IF NOT EXISTS canal_unit" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE NOT NULL, time TEXT, quantite_stock DOUBLE, commission DOUBLE)";
    public static final String createEncaissementCanalSql = "CREATE TABLE IF NOT EXISTS encaissement_canal" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE)";
    public static final String createCulturesSql = "CREATE TABLE IF NOT EXISTS cultures" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, superficie TEXT, image TEXT)";

    /**
     * Only onUpgrade runs these ALTER statements. Each one throws when its column already exists,
     * and inside onUpgrade that exception ends the remaining statements.
     */
    public static final String addClienteleAvanceSql = "ALTER TABLE clientele" + multi_boutique.entrepriseSuffix + " ADD COLUMN avance TEXT DEFAULT 0";
    public static final String addClienteleReliquatSql = "ALTER TABLE clientele" + multi_boutique.entrepriseSuffix + " ADD COLUMN reliquat TEXT DEFAULT 0";
    public static final String addFournisseursAvanceSql = "ALTER TABLE fournisseurs" + multi_boutique.entrepriseSuffix + " ADD COLUMN avance TEXT DEFAULT 0";
    public static final String addFournisseursReliquatSql = "ALTER TABLE fournisseurs" + multi_boutique.entrepriseSuffix + " ADD COLUMN reliquat TEXT DEFAULT 0";
    public static final String addDecaissementCategorieSql = "ALTER TABLE decaissement" + multi_boutique.entrepriseSuffix + " ADD COLUMN categorie TEXT DEFAULT 0";

    // Table de l'historique des versements
    public static final String createHistoriqueVersementSql = "CREATE TABLE historique_versement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , time TEXT NOT NULL , categorie TEXT  NOT NULL , operation TEXT  NOT NULL)";


    // Ajoute une entrée dans l'historique des versements
    public void addVersementHistory(String date, String time, String categorie, String operation) {
        // Versement history rows are keyed by time. deleteCreance passes the debt's time to
        // deleteHistoriqueVersement, so entries that share a debt's time are removed along with
        // it. A null database skips the write.
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("categorie", categorie);
        values.put("operation", operation);
        try {
            database.insertOrThrow("historique_versement" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            // When the insert fails, a plain CREATE TABLE runs, and it fails in turn if the table
            // already exists. The entry that failed is not inserted again, so only later calls
            // write to a newly created table.
            try {
                database.execSQL("CREATE TABLE historique_versement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , time TEXT NOT NULL , categorie TEXT  NOT NULL , operation TEXT  NOT NULL)");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every sale line and invoice that carries oldClientId so they point to newClientId.
     * clientele itself is not touched. Both updates share one try, so if the encaissement update
     * throws, factures is left unchanged.
     */
    public void updateClientId(String newClientId, String oldClientId) {
        if (database == null) return;
        try {
            ContentValues values = new ContentValues();
            values.put("client_id", newClientId);
            database.update("encaissement" + multi_boutique.entrepriseSuffix, values, "client_id=?", new String[]{oldClientId});
            database.update("factures" + multi_boutique.entrepriseSuffix, values, "client_id=?", new String[]{oldClientId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one sale line for the current company. paiement is never set here, so it stays NULL
     * on rows written by this method.
     */
    public void addEncaissement(String date, String time, String produits, double quantite, double cout, double coutachat, String clientId) {
        if (database == null) return;
        try {
            // createTables uses IF NOT EXISTS, so it only adds company tables that are missing and
            // leaves existing tables and their rows alone. This guarantees a first sale for a
            // newly selected company has a table to go into.
            createTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("produits", produits);
        values.put("quantite", quantite);
        values.put("coût", cout);
        values.put("coutachat", coutachat);
        values.put("client_id", clientId);
        try {
            database.insertOrThrow("encaissement" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            // Fallback for encaissement tables created before client_id existed. The same row is
            // retried without client_id, so the sale is still saved.
            if (database != null) {
                ContentValues values2 = ContentValuesBuilder.of("date", date, "time", time);
                values2.put("produits", produits);
                values2.put("quantite", quantite);
                values2.put("coût", cout);
                values2.put("coutachat", coutachat);
                try {
                    database.insertOrThrow("encaissement" + multi_boutique.entrepriseSuffix, null, values2);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            e.printStackTrace();
            // The schema upgrade runs only after the retry, so the row just saved keeps no
            // client_id. Later calls find the column and take the first insert path.
            upgradeEncaissementSchema();
        }
    }

    /**
     * Only stores the context. SQLiteOpenHelper opens nothing until a get*Database call, so
     * database stays null until one of the open methods runs.
     */
    public ComptableDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns the single helper, built once from the application context so the cached object does
     * not keep the caller's context. Every call reloads multi_boutique.entrepriseSuffix, even when
     * the instance already exists.
     */
    public static ComptableDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ComptableDbHelper(context.getApplicationContext());
        }
        // Reads the entreprise_select key from the default shared preferences and uses an empty
        // string when it is unset. The empty string makes every suffixed table name fall back to
        // the bare name, for example produits.
        multi_boutique.entrepriseSuffix = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("entreprise_select", "");
        return instance;
    }

    /**
     * Goes through the static instance rather than this, so getInstance must have run. The first
     * get*Database call on SQLiteOpenHelper is what triggers onCreate or onUpgrade.
     */
    public void openReadableDatabase() {
        database = instance.getReadableDatabase();
    }

    /**
     * Replaces the shared connection with the one SQLiteOpenHelper opens for writing. All later
     * reads and writes from any caller then use it.
     */
    public void openWritableDatabase() {
        database = instance.getWritableDatabase();
    }

    /**
     * Closes the stored connection but leaves the field pointing to it. Nothing catches the
     * NullPointerException raised when no connection was ever opened.
     */
    public void closeDatabase() {
        database.close();
    }

    /**
     * Creates the company tables that do not exist yet. Some column lists differ from the
     * constants: services and fournisseurs have no UNIQUE name, clientele has no mobile_money,
     * factures has no paiement or details, menus has no image, and historique_avance_reliquat has
     * UNIQUE categorie and operation. All statements share one try, so the first failure skips the
     * rest and shows a long Toast.
     */
    public void createTables() {
        try {
            database.execSQL("CREATE TABLE   IF NOT EXISTS produits" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE, prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE,image BLOB)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS services" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE, prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE)");
            database.execSQL("CREATE TABLE   IF NOT EXISTS  finances" + multi_boutique.entrepriseSuffix + "(intitule TEXT NOT NULL, montant DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS encaissement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE ,client_id TEXT NOT NULL,paiement TEXT)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS approvisionnement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coutachat DOUBLE , fournisseur TEXT)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS decaissement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL,categorie TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS decaissement_unique" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS depense_sur_benefice" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS creances" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût_achat DOUBLE, coût DOUBLE, versement DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS clients_endettes" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS credit_fournisseur" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, versement DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS fournisseurs" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT NOT NULL ,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0   )");
            database.execSQL("CREATE TABLE  IF NOT EXISTS clientele" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT UNIQUE NOT NULL ,   contact TEXT  NOT NULL ,details TEXT  NOT NULL   ,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0   )");
            database.execSQL("CREATE TABLE  IF NOT EXISTS menus" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE , prix_vente DOUBLE, quantite_vendue DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS factures" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT UNIQUE NOT NULL, facture INTEGER PRIMARY KEY AUTOINCREMENT, paye DOUBLE, total DOUBLE,client_id TEXT NOT NULL  )");
            database.execSQL("CREATE TABLE  IF NOT EXISTS historique_avance_reliquat" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , categorie TEXT UNIQUE NOT NULL , operation TEXT UNIQUE NOT NULL)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS historique_versement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , time TEXT NOT NULL , categorie TEXT  NOT NULL , operation TEXT  NOT NULL)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS banque" + multi_boutique.entrepriseSuffix + "( id INTEGER PRIMARY KEY AUTOINCREMENT, banque TEXT UNIQUE NOT NULL , pret TEXT  NOT NULL , total_paye TEXT  NOT NULL , autre TEXT , details TEXT )");
            database.execSQL("CREATE TABLE  IF NOT EXISTS fiche_de_suivi" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, animal_id TEXT NOT NULL, categorie TEXT NOT NULL,designation TEXT NOT NULL, quantite DOUBLE, cout DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS engins" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,immatriculation TEXT,   serie TEXT,  prix_achat TEXT, image BLOB )");
            database.execSQL("CREATE TABLE  IF NOT EXISTS canal_unit" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE NOT NULL, time TEXT, quantite_stock DOUBLE, commission DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS encaissement_canal" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE)");
            database.execSQL("CREATE TABLE  IF NOT EXISTS cultures" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, superficie TEXT, image TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "2131951841 2", Toast.LENGTH_LONG).show();
        }
    }

    // ================= BEGIN: APPROVISIONNEMENT =================
    public void insertApprovisionnement(String date, String produits, double quantite, double coutachat, double prixUnitaire, double stockDisponible, String time, String fournisseur) {
        try {
            // Adds the two columns that older approvisionnement tables lack, and the empty catch
            // ignores the error when they exist. Both share one try, so if coutachat already
            // exists the fournisseur ALTER is not attempted.
            database.execSQL("ALTER TABLE approvisionnement" + multi_boutique.entrepriseSuffix + " ADD COLUMN  coutachat DOUBLE ");
            database.execSQL("ALTER TABLE approvisionnement" + multi_boutique.entrepriseSuffix + " ADD COLUMN fournisseur TEXT ");
        } catch (Exception e) {
        }
        // The null check comes after the ALTER statements. With a null database those statements
        // throw NullPointerException, the empty catch absorbs it, and the method then returns
        // here.
        if (database == null) return;
        try {
            // Logged before the products update so logStockMovement compares quantite, the new
            // stock level, with the stock still stored. Example: stored 20 and quantite 35 records
            // an Entré of 15.
            logStockMovement(produits, "Approvisionnement", quantite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The supply row stores stockDisponible in its quantite column. The products row below
        // gets quantite as its new quantite_stock and prixUnitaire as its new prix_achat.
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("produit", produits);
        values.put("quantite", stockDisponible);
        values.put("coutachat", coutachat);
        values.put("fournisseur", fournisseur);
        try {
            database.insertOrThrow("approvisionnement" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values2 = new ContentValues();
        values2.put("quantite_stock", quantite);
        values2.put("prix_achat", prixUnitaire);
        try {
            // Matches by name, and produits.name is not UNIQUE, so every product row with that
            // name receives the new stock and purchase price.
            database.update("produits" + multi_boutique.entrepriseSuffix, values2, "name=?", new String[]{produits});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================= END: APPROVISIONNEMENT =================
    // ================= BEGIN: FINANCES =================
    public void updateBenefice(double benefice) {
        // Overwrites the benefice row with an absolute amount, not an increment. With no
        // connection it neither journals nor writes.
        if (database == null) return;
        try {
            // Must run before the update, because logCashMovement reads the stored benefice to
            // compute the difference. Example: stored 500 and new 650 gives an Entré of 150.
            logCashMovement("benefice", benefice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("montant", benefice);
        try {
            database.update("finances" + multi_boutique.entrepriseSuffix, values, "intitule=?", new String[]{"benefice"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getBenefice() {
        Cursor cursor;
        double benefice = 0.0d;
        try {
            // When several benefice rows exist, the loop keeps the montant of the last one read.
            // With no row or a failed query, the result stays 0.0.
            cursor = database.rawQuery("SELECT * FROM finances" + multi_boutique.entrepriseSuffix + " WHERE intitule = 'benefice'", null);
            if (cursor.moveToFirst()) {
                do {
                    benefice = cursor.getDouble(cursor.getColumnIndexOrThrow("montant"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return benefice;
    }

    public void updateCaisse(double caisse) {
        if (database == null) return;
        try {
            // Journaling first lets logCashMovement measure the change against the caisse value
            // before this update overwrites it.
            logCashMovement("caisse", caisse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("montant", caisse);
        try {
            database.update("finances" + multi_boutique.entrepriseSuffix, values, "intitule=?", new String[]{"caisse"});
        } catch (Exception e) {
            // SQLiteDatabase.update reports a missing caisse row as zero rows changed rather than
            // throwing. This fallback therefore runs only when the statement itself throws. It
            // then seeds both finance rows with 0 and tries the update once more.
            e.printStackTrace();
            insertFinances(0, 0);
            try {
                database.update("finances" + multi_boutique.entrepriseSuffix, values, "intitule=?", new String[]{"caisse"});
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public double getCaisseBalance() {
        double caisse = 0.0d;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM finances" + multi_boutique.entrepriseSuffix + " WHERE intitule = 'caisse'", null);
            // Reading here can write: when no caisse row exists, insertFinances adds caisse and
            // benefice rows at 0. This cursor was queried before that insert, so the method still
            // returns 0.0 on that call.
            if (cursor.getCount() < 1) {
                insertFinances(0, 0);
            }
            // If several caisse rows exist, the last one read sets the result.
            if (cursor.moveToFirst()) {
                do {
                    caisse = cursor.getDouble(cursor.getColumnIndexOrThrow("montant"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return caisse;
    }

    // Enregistre dans le journal de caisse l'écart entre le nouveau montant et le montant actuel
    public final void logCashMovement(String categorie, double montant) {
        try {
            // Creates this company's cash journal on first use. IF NOT EXISTS leaves an existing
            // journal and its rows as they are.
            database.execSQL("CREATE TABLE IF NOT EXISTS   journal_de_caisse" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , time TEXT NOT NULL  , categorie TEXT  NOT NULL, operation TEXT  NOT NULL, initial TEXT  NOT NULL, montant TEXT  NOT NULL, nouveau TEXT  NOT NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();
        ContentValues contentValues = new ContentValues();
        // Dates are written with the dd-MM-yyyy HH:mm pattern, which is the layout
        // purgeOldJournals matches with LIKE. time holds the epoch milliseconds as text.
        String dateString = DateFormatter.format2("dd-MM-yyyy HH:mm", currentDate);
        String timeString = new Date().getTime() + "";

        // Both current values are read before the caller updates anything. initial always records
        // the caisse balance, even for a benefice entry. getCaisseBalance may also seed the
        // finance rows when the caisse row is missing.
        double initial = getCaisseBalance();
        double nouveau = getBenefice();

        double delta;
        // Example: caisse stored 1000 and montant 750 gives a delta of -250. The row then records
        // sortie, a montant column of 250 and nouveau 750. For benefice, the delta is taken
        // against the stored benefice instead of the caisse.
        if (categorie.equals("caisse")) {
            delta = montant - initial;
        } else {
            delta = montant - nouveau;
        }

        String operation;
        // A delta of zero counts as sortie, so an unchanged amount is still journaled as a sortie
        // of 0.
        if (delta > 0) {
            operation = "Entré";
        } else {
            operation = "sortie";
        }

        // Only the size of the change is stored, and its direction is kept in operation.
        if (delta <= 0) {
            delta = delta * -1;
        }

        contentValues.put("date", dateString);
        contentValues.put("time", timeString);
        contentValues.put("categorie", categorie);
        contentValues.put("operation", operation);
        contentValues.put("initial", initial);
        contentValues.put("montant", delta);
        contentValues.put("nouveau", montant);

        try {
            database.insertOrThrow("journal_de_caisse" + multi_boutique.entrepriseSuffix, null, contentValues);
            // Every successful journal insert also calls purgeOldJournals, which clears both
            // journals' rows for one earlier month.
            purgeOldJournals();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Enregistre dans le journal du stock l'écart entre la nouvelle quantité et le stock actuel du produit
    public final void logStockMovement(String produit, String operation, double stockDisponible) {
        try {
            // Creates this company's stock journal on first use. Each company suffix gets its own
            // journal.
            database.execSQL("CREATE TABLE IF NOT EXISTS   journal_du_stock" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , time TEXT NOT NULL  , produit TEXT  NOT NULL, produit_id TEXT  NOT NULL, operation TEXT  NOT NULL, initial TEXT  NOT NULL, quantite TEXT  NOT NULL, nouveau TEXT  NOT NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        String dateString = DateFormatter.format2("dd-MM-yyyy HH:mm", new Date());
        String timeString = new Date().getTime() + "";

        double id = 0;
        try {
            // The product id is looked up by name. A product that does not exist yet keeps 0, so
            // the journal row written by insertProduct before its insert carries a produit_id of
            // zero.
            Cursor cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + "  WHERE name = ?", new String[]{produit});
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        double initial = 0;
        try {
            // A second query reads the current stock. When the product is missing, initial is 0,
            // so the whole new quantity counts as an Entré.
            Cursor cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + "  WHERE name = ?", new String[]{produit});
            if (cursor.moveToFirst()) {
                initial = cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_stock"));
            } else {
                initial = 0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: stored 12 and stockDisponible 9 gives -3. That is recorded as a sortie of 3,
        // with initial 12 and nouveau 9.
        double quantite = stockDisponible - initial;

        String operationFinale = operation;
        // Suppression keeps its own label. Every other label passed in, such as Ajout,
        // Modification, Approvisionnement or Recette, is replaced by Entré or sortie according to
        // the sign. deleteProduct passes 0, so a deleted product's row records its whole stock as
        // the quantity.
        if (!operation.equals("Suppression")) {
            if (quantite > 0) {
                operationFinale = "Entré";
            } else {
                operationFinale = "sortie";
            }
        }

        if (quantite <= 0) {
            quantite = quantite * -1;
        }

        // produit_id receives the id as a double.
        double produitId = id;
        values.put("date", dateString);
        values.put("time", timeString);
        values.put("produit", produit);
        values.put("produit_id", produitId);
        values.put("operation", operationFinale);
        values.put("initial", initial);
        values.put("quantite", quantite);
        values.put("nouveau", stockDisponible);

        try {
            database.insertOrThrow("journal_du_stock" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one caisse row and one benefice row with the given opening amounts, even if such rows
     * already exist. getCaisseBalance and getBenefice then read the last matching row. On failure
     * it runs createTables but does not retry, so the rows appear only on a later call.
     */
    public void insertFinances(long caisse, long benefice) {
        try {
            // The long values are concatenated straight into the SQL text. Because they are
            // numbers, they add no quotes that would change the statement.
            database.execSQL("INSERT INTO finances" + multi_boutique.entrepriseSuffix + " (intitule,montant) VALUES('caisse'," + caisse + ")");
            database.execSQL("INSERT INTO finances" + multi_boutique.entrepriseSuffix + " (intitule,montant) VALUES('benefice'," + benefice + ")");
        } catch (Exception e) {
            e.printStackTrace();
            createTables();
        }
    }

    // Supprime des journaux les entrées datées du mois courant moins deux
    public final void purgeOldJournals() {
        String dateString;
        Date currentDate = new Date();
        try {
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
            // Subtracts two from the current month number to choose which month to clear. Example:
            // in month 05 of year Y, month becomes 3 and the pattern is 03-Y. That matches the
            // dd-MM-yyyy HH:mm dates that logCashMovement and logStockMovement write for that
            // month.
            int month = Integer.parseInt(monthFormat.format(currentDate)) - 2;
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
            int year = Integer.parseInt(yearFormat.format(currentDate));
            dateString = "0" + month + "-" + year;
            // LIKE with % on both sides finds the month-year text anywhere in the stored date.
            // Each call clears only that single month in both journals.
            database.execSQL("DELETE FROM journal_de_caisse" + multi_boutique.entrepriseSuffix + " WHERE date LIKE '%" + dateString + "%' ");
            database.execSQL("DELETE FROM journal_du_stock" + multi_boutique.entrepriseSuffix + " WHERE date LIKE '%" + dateString + "%' ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: FINANCES =================

    // ================= BEGIN: BOUTIQUES =================
    public int countBoutiques() {
        int nombre = 0;
        try {
            // boutiques is shared by all companies, so its name has no suffix. The count comes
            // from getCount. A missing table or a null database leaves the result at 0.
            Cursor cursor = database.rawQuery("SELECT * FROM boutiques ", null);
            if (cursor.moveToFirst()) {
                do {
                } while (cursor.moveToNext());
            }
            nombre = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nombre;
    }

    /**
     * boutiques declares every column NOT NULL, so fields not yet known are stored as empty
     * strings. updateBoutiqueInitialise later sets initialise to initialisé. A duplicate name
     * breaks UNIQUE, and that error is only printed.
     */
    public void insertBoutique(String name, String details) {
        if (database == null) return;

        ContentValues values = ContentValuesBuilder.of("name", name, "initialise", "");
        values.put("categorie", "");
        values.put("prix_vente", "");
        values.put("mode_vente", "");
        values.put("details", details);
        values.put("devise", "");
        values.put("licence", "");

        try {
            database.insertOrThrow("boutiques", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the shop by its numeric id passed as a string. categorie, initialise and licence keep
     * their current values.
     */
    public void updateBoutique(String id, String name, String details, String prix_vente, String mode_vente, String devise) {
        if (database == null) return;

        ContentValues values = ContentValuesBuilder.of("name", name, "details", details);
        values.put("prix_vente", prix_vente);
        values.put("mode_vente", mode_vente);
        values.put("devise", devise);

        try {
            database.update("boutiques", values, "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Journals the deletion before the DELETE so logStockMovement can still read the product's id
     * and stock. With a null database nothing is logged or removed.
     */
    public void deleteProduct(String name) {
        if (database == null) return;

        try {
            logStockMovement(name, "Suppression", 0.0d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Removes every product row with that name. The confirmation Toast shows even when no
            // row matched, because execSQL does not report a count.
            database.execSQL("DELETE FROM produits" + multi_boutique.entrepriseSuffix + " where name=?", new String[]{name});
            Toast.makeText(context, name + " supprimé", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one map per shop with every listed column as a string. ref_entreprise is not
     * included.
     */
    public ArrayList<Map> getBoutiques() {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM boutiques ", null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    item.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    item.put("initialise", cursor.getString(cursor.getColumnIndexOrThrow("initialise")));
                    item.put("categorie", cursor.getString(cursor.getColumnIndexOrThrow("categorie")));
                    item.put("prix_vente", cursor.getString(cursor.getColumnIndexOrThrow("prix_vente")));
                    item.put("mode_vente", cursor.getString(cursor.getColumnIndexOrThrow("mode_vente")));
                    item.put("devise", cursor.getString(cursor.getColumnIndexOrThrow("devise")));
                    item.put("details", cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    item.put("licence", cursor.getString(cursor.getColumnIndexOrThrow("licence")));
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("name", "vide");
                dataList.add(item);
            }
            cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Links the shop with this name to a company reference. The ALTER adds ref_entreprise on first
     * use and throws, caught and printed, once the column exists. name is rewritten with its own
     * value.
     */
    public void updateBoutiqueRefEntreprise(String nom, String currentID) {
        if (database == null) return;
        try {
            database.execSQL("ALTER TABLE boutiques ADD COLUMN ref_entreprise TEXT ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = ContentValuesBuilder.of("name", nom, "ref_entreprise", currentID);
        try {
            database.update("boutiques", values, "name=?", new String[]{nom});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a shop as initialisé. updateBoutiqueLicence selects shops by this exact accented
     * value. The same ref_entreprise ALTER runs here, so the column exists whichever of the two
     * methods is called first.
     */
    public void updateBoutiqueInitialise(String nom) {
        if (database == null) return;
        try {
            database.execSQL("ALTER TABLE boutiques ADD COLUMN ref_entreprise TEXT ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = ContentValuesBuilder.of("initialise", "initialisé");
        try {
            database.update("boutiques", values, "name=?", new String[]{nom});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns non_create when no shop has that name, when the reference is empty, or when the
     * lookup fails. A NULL ref_entreprise makes ref.equals throw, and the catch leaves non_create
     * as the result. With several matching rows, the last one wins.
     */
    public String getBoutiqueRef(String name) {
        String result = "non_create";
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM boutiques WHERE name =? ", new String[]{name});
            String ref;
            if (cursor.moveToFirst()) {
                do {
                    ref = cursor.getString(cursor.getColumnIndexOrThrow("ref_entreprise"));
                } while (cursor.moveToNext());
            } else {
                ref = "non_create";
            }
            if (ref.equals("")) {
                ref = "non_create";
            }
            cursor.close();
            result = ref;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the same licence string to every initialised shop, not to a single shop.
     */
    public void updateBoutiqueLicence(String licence) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("licence", licence);
        try {
            // The condition is literal SQL, so the empty argument array binds nothing.
            database.update("boutiques", values, "initialise='initialisé'", new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: BOUTIQUES =================

    // ================= BEGIN: LICENSE =================
    public void insertLicence(String fin) {
        // licence is a global table whose licence column is UNIQUE, so only one entreprise_max row
        // can exist. A second insert fails and is only printed, and updateLicence is the way to
        // change the end value afterwards.
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("fin", fin, "licence", "entreprise_max");
        try {
            database.insertOrThrow("licence", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the end value of the essai row only, and the entreprise_max row is never returned
     * here. Returns an empty string when no trial row exists or the query fails.
     */
    public String getLicenceEnd() {
        Cursor cursor;
        String fin = "";
        try {
            cursor = database.rawQuery("SELECT * FROM licence WHERE licence = 'essai'", null);
            if (cursor.moveToFirst()) {
                do {
                    fin = cursor.getString(cursor.getColumnIndexOrThrow("fin"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fin;
    }

    /**
     * Works as an upsert for the trial row. The UNIQUE licence column makes a second insert throw,
     * and the catch then updates the existing essai row with the new end value.
     */
    public void insertTrialLicence(String fin) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("licence", "essai", "fin", fin);
        try {
            database.insertOrThrow("licence", null, values);
        } catch (Exception e) {
            database.update("licence", values, "licence='essai' ", new String[0]);
            e.printStackTrace();
        }
    }

    /**
     * Changes only the entreprise_max row. No row is created if insertLicence never ran.
     */
    public void updateLicence(String fin) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("fin", fin);
        try {
            database.update("licence", values, "licence='entreprise_max' ", new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the essai row's end value and rewrites licence with its own value. No row is created
     * when there is no trial row.
     */
    public void updateTrialLicence(String fin) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("licence", "essai", "fin", fin);
        try {
            database.update("licence", values, "licence='essai' ", new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: LICENSE =================

    // ================= BEGIN: PRODUITS =================
    public void insertProduct(String name, double prix_achat, double prix_vente, double quantite_stock, long quantite_vendue, byte[] image) {
        try {
            // Adds the image column to product tables created before that column existed. When it
            // is already there the ALTER throws and the error is printed. This runs before the
            // null check, and the same catch absorbs the NullPointerException from a missing
            // connection.
            database.execSQL("ALTER TABLE produits" + multi_boutique.entrepriseSuffix + " ADD COLUMN image BLOB ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (database == null) return;
        try {
            // Logged before the insert, so for a new name initial reads as 0 and the whole opening
            // stock is journaled as an Entré. If a product with the same name already exists, its
            // stock is used as initial instead.
            logStockMovement(name, "Ajout", quantite_stock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = ContentValuesBuilder.of("name", name);
        values.put("prix_achat", prix_achat);
        values.put("prix_vente", prix_vente);
        values.put("quantite_stock", quantite_stock);
        values.put("quantite_vendue", quantite_vendue);
        // A null image stores NULL in the BLOB column.
        values.put("image", image);
        try {
            database.insertOrThrow("produits" + multi_boutique.entrepriseSuffix, null, values);
            Toast.makeText(context, R.string.insert_effectue, Toast.LENGTH_LONG).show();
        } catch (Exception e2) {
            // A failed insert shows a retry Toast and runs createAllTables. Its plain CREATE TABLE
            // statements stop at the first table that already exists, and the product itself is
            // not inserted again.
            e2.printStackTrace();
            Toast.makeText(context, "2131951841 \nRéessayer", Toast.LENGTH_LONG).show();
            try {
                createAllTables();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames and rewrites the product found by oldName, including quantite_vendue and image; a
     * null image replaces the stored one with NULL. The journal entry uses oldName because the row
     * still has that name when logStockMovement reads it.
     */
    public void updateProduct(String oldName, String newName, double prix_achat, double prix_vente, double quantite_stock, double quantite_vendue, byte[] image) {
        try {
            database.execSQL("ALTER TABLE produits" + multi_boutique.entrepriseSuffix + " ADD COLUMN image BLOB ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (database == null) return;
        try {
            logStockMovement(oldName, "Modification", quantite_stock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = ContentValuesBuilder.of("name", newName);
        values.put("prix_achat", prix_achat);
        values.put("prix_vente", prix_vente);
        values.put("quantite_stock", quantite_stock);
        values.put("quantite_vendue", quantite_vendue);
        values.put("image", image);
        try {
            // Every product row named oldName is updated, since produits.name is not UNIQUE.
            database.update("produits" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{oldName});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns true whenever the update call does not throw, even if no product matched, because
     * the affected-row count is ignored. name is rewritten with its own value alongside the stock.
     */
    public boolean updateProductStock(String productName, double newQuantite) {
        Boolean boolErr = false;
        if (database == null) return boolErr;
        try {
            logStockMovement(productName, "Recette", newQuantite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = ContentValuesBuilder.of("name", productName);
        values.put("quantite_stock", newQuantite);
        try {
            database.update("produits" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{productName});
            boolErr = true;
        } catch (Exception e2) {
            boolErr = false;
            e2.printStackTrace();
        }
        return boolErr;
    }

    /**
     * Journals by name but updates by id, so the two must refer to the same product or the journal
     * describes a different row. Returns true unless the update throws, like updateProductStock.
     */
    public Boolean updateProductStockById(String proName, int proId, double proQuantite) {
        Boolean boolErr = false;
        if (database == null) return boolErr;
        try {
            logStockMovement(proName, "Recette", proQuantite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("quantite_stock", proQuantite);
        try {
            // proId is an int concatenated into the WHERE clause, so the argument array is empty.
            database.update("produits" + multi_boutique.entrepriseSuffix, values, "id=" + proId, new String[0]);
            boolErr = true;
        } catch (Exception e2) {
            boolErr = false;
            e2.printStackTrace();
        }
        return boolErr;
    }

    /**
     * Returns maps sorted by name. id, name, prix_vente and quantite_stock are text and image is a
     * byte array or null. prix_achat and quantite_vendue are not included.
     */
    public ArrayList getProducts() {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
            // There is no vide marker here: an empty table gives an empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    item = new HashMap();
                    item.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    item.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    item.put("prix_vente", cursor.getString(cursor.getColumnIndexOrThrow("prix_vente")));
                    item.put("quantite_stock", cursor.getString(cursor.getColumnIndexOrThrow("quantite_stock")));
                    item.put("image", cursor.getBlob(cursor.getColumnIndexOrThrow("image")));
                    dataList.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns product names sorted by name, or an empty list when there are none.
     */
    public ArrayList getProductNames() {
        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            try {
                // On any failure, the shared database field is replaced with a readable connection
                // from the singleton and the query is tried once more. Every later call in the app
                // then uses that connection. A second failure is dropped without a trace.
                database = instance.getReadableDatabase();
                cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Exception e2) {
            }
        }
        return dataList;
    }

    /**
     * Returns the product's fields as strings, with numbers as Java double text such as 250.0.
     * When no product matches, the map holds only nom = vide. When the query cannot run at all,
     * the result is null.
     */
    public Map<String, String> getProductDetails(String nom) {
        Cursor cursor = null;
        Map<String, String> dataItem = null;
        try {
            cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + "  WHERE name = ?", new String[]{nom});
            dataItem = new HashMap();
            if (cursor.moveToFirst()) {
                dataItem.put("id", cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "");
                dataItem.put("nom", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                dataItem.put("prix_achat", cursor.getDouble(cursor.getColumnIndexOrThrow("prix_achat")) + "");
                dataItem.put("prix_vente", cursor.getDouble(cursor.getColumnIndexOrThrow("prix_vente")) + "");
                dataItem.put("quantite_stock", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_stock")) + "");
                dataItem.put("quantite_vendue", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_vendue")) + "");
                // A NULL image reads as null, and appending an empty string turns it into the text
                // null.
                dataItem.put("image", cursor.getString(cursor.getColumnIndexOrThrow("image")) + "");
            } else {
                dataItem.put("nom", "vide");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataItem;
    }

    /**
     * Same lookup without the image, and id keeps its stored text. Callers must handle three
     * outcomes: a full map, a map holding only nom = vide, or null.
     */
    public Map<String, String> getProductByName(String nom) {
        Cursor cursor = null;
        Map<String, String> dataItem = null;
        try {
            cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + "  WHERE name = ?", new String[]{nom});
            dataItem = new HashMap();
            if (cursor.moveToFirst()) {
                dataItem.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                dataItem.put("nom", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                dataItem.put("prix_achat", cursor.getDouble(cursor.getColumnIndexOrThrow("prix_achat")) + "");
                dataItem.put("prix_vente", cursor.getDouble(cursor.getColumnIndexOrThrow("prix_vente")) + "");
                dataItem.put("quantite_stock", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_stock")) + "");
                dataItem.put("quantite_vendue", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_vendue")) + "");
            } else {
                dataItem.put("nom", "vide");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataItem;
    }

    /**
     * Adds the image column when it is missing, then returns the product with its image as a byte
     * array, so it also works on tables built before that column existed. It has the same vide and
     * null outcomes as the other lookups.
     */
    public Map<String, Object> getProductWithImage(String nom) {
        Cursor cursor = null;
        Map<String, Object> dataItem = null;
        try {
            database.execSQL("ALTER TABLE produits" + multi_boutique.entrepriseSuffix + " ADD COLUMN image BLOB ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + "  WHERE name = ?", new String[]{nom});
            dataItem = new HashMap();
            if (cursor.moveToFirst()) {
                dataItem.put("nom", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                dataItem.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                dataItem.put("prix_achat", cursor.getDouble(cursor.getColumnIndexOrThrow("prix_achat")) + "");
                dataItem.put("prix_vente", cursor.getDouble(cursor.getColumnIndexOrThrow("prix_vente")) + "");
                dataItem.put("quantite_stock", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_stock")) + "");
                dataItem.put("quantite_vendue", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_vendue")) + "");
                dataItem.put("image", cursor.getBlob(cursor.getColumnIndexOrThrow("image")));
            } else {
                dataItem.put("nom", "vide");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataItem;
    }

    /**
     * Substring search, sorted by name.
     */
    public ArrayList searchProductNames(String motcle) {
        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor;
        try {
            // The keyword is wrapped in % and bound as an argument. A % or _ inside it acts as a
            // wildcard, and an empty keyword lists every product.
            cursor = database.rawQuery("SELECT * FROM produits" + multi_boutique.entrepriseSuffix + " WHERE name like ? ORDER BY name ASC   ", new String[]{"%" + motcle + "%"});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }
    // ================= END: PRODUITS =================

    // ================= BEGIN: ENGINS =================
    public void insertEngin(String name, String immatriculation, String serie, byte[] image) {
        // prix_achat is not set on insert, and updateEngin fills it later. The success Toast shows
        // only when insertOrThrow returns.
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("name", name, "immatriculation", immatriculation);
        values.put("serie", serie);
        values.put("image", image);
        try {
            database.insertOrThrow("engins" + multi_boutique.entrepriseSuffix, null, values);
            Toast.makeText(context, R.string.insert_effectue, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the vehicle by its current registration and may change it to newImmatriculation.
     * immatriculation is not UNIQUE, so every row with the old value is updated. The success Toast
     * shows even when nothing matched.
     */
    public void updateEngin(String name, String searchIMatriculation, String newImmatriculation, String serie, String prix, byte[] image) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("name", name, "immatriculation", newImmatriculation);
        values.put("serie", serie);
        values.put("prix_achat", prix);
        values.put("image", image);
        try {
            database.update("engins" + multi_boutique.entrepriseSuffix, values, "immatriculation=?", new String[]{searchIMatriculation});
            Toast.makeText(context, "éffectué avec succès", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name column under the key designation. prix_achat is not returned.
     */
    public ArrayList getEnginsList() {
        ArrayList list = new ArrayList();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM engins" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map engin = new HashMap();
                    engin.put("designation", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    engin.put("immatriculation", cursor.getString(cursor.getColumnIndexOrThrow("immatriculation")));
                    engin.put("serie", cursor.getString(cursor.getColumnIndexOrThrow("serie")));
                    engin.put("image", cursor.getBlob(cursor.getColumnIndexOrThrow("image")));
                    list.add(engin);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception d) {
            d.printStackTrace();
        }
        return list;
    }
    // ================= END: ENGINS =================

    // ================= BEGIN: ENCAISSEMENT =================
    public ArrayList<Map> getEncaissements() {
        // Lists every sale line of the company in table order, with the numeric columns as double
        // text. client_id is not included. An empty table yields one map whose date is vide.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    item.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("coutachat", cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Exact match on the stored date text, so the caller's date must use the same layout as at
     * insert time. Unlike getEncaissements, each map includes client_id.
     */
    public ArrayList<Map> getEncaissementByDate(String date) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE date = ?", new String[]{String.valueOf(date)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    item.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("coutachat", cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")) + "");
                    // A NULL client_id becomes the text null.
                    item.put("client_id", cursor.getString(cursor.getColumnIndexOrThrow("client_id")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Matches the exact date and product name. When nothing matches, the list is empty, without
     * the vide marker that the other sale readers add.
     */
    public ArrayList<Map> getEncaissementByDateAndProduct(String date, String produit) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE date = ? and produits = ?  ", new String[]{String.valueOf(date), produit});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    item.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("coutachat", cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return dataList;
    }

    /**
     * Lists one client's sales, newest first by time. time is TEXT, so ordering is by characters,
     * which agrees with numeric order only while the time strings have the same length.
     */
    public ArrayList<Map> getEncaissementByClient(String client_id) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE client_id = ? ORDER BY time DESC  ", new String[]{String.valueOf(client_id)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    item.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("coutachat", cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * date is used as a suffix pattern: LIKE with a leading % matches every stored date ending
     * with that text. Passing only the trailing part of a date, such as month and year in a
     * day-first layout, returns a whole period for the client.
     */
    public ArrayList<Map> getEncaissementByClientAndDate(String client, String date) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE date LIKE ?  AND client_id = ? ORDER BY time DESC  ", new String[]{"%" + date, String.valueOf(client)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    item.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("coutachat", cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns the sale lines stamped with this time, or an empty list.
     */
    public ArrayList<Map> getEncaissementByTime(long datetime) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            // The long value is placed in quotes in the SQL text rather than bound. Because it is
            // a number, it cannot add a quote.
            Cursor cursor = database.rawQuery("SELECT * FROM encaissement" + multi_boutique.entrepriseSuffix + " WHERE time = '" + datetime + "'", null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produits")));
                    item.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("coutachat", cursor.getDouble(cursor.getColumnIndexOrThrow("coutachat")) + "");
                    // client_id is read as a double, so a stored id 3 comes back as 3.0. A
                    // non-numeric id reads as 0.0, following SQLite's conversion.
                    item.put("client_id", cursor.getDouble(cursor.getColumnIndexOrThrow("client_id")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * A row is removed only when all five values match. They are bound as strings, but SQLite
     * applies the numeric affinity of quantite and coût to them, so 5 and 5.0 both match a stored
     * 5.0.
     */
    public void deleteEncaissement(String date, String time, String produits, String quantite, String cout) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM encaissement" + multi_boutique.entrepriseSuffix + " where date=? and time=? and produits= ? and quantite=? and coût=?", new String[]{date, time, produits, quantite, cout});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every sale line with that time at once, whatever its product.
     */
    public void deleteEncaissementByTime(String time) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM encaissement" + multi_boutique.entrepriseSuffix + " where  time=?  ", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: ENCAISSEMENT =================

    // ================= BEGIN: DECAISSEMENT =================
    public ArrayList<Map> getDecaissementByDate(String date) {
        try {
            // Adds categorie to decaissement tables created before the column existed. DEFAULT 0
            // gives older rows the value 0, which is what the categorie key then returns for them.
            database.execSQL("ALTER TABLE decaissement" + multi_boutique.entrepriseSuffix + " ADD COLUMN categorie TEXT DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            // Exact date match. When nothing matches, the list holds one map whose date is vide.
            Cursor cursor = database.rawQuery("SELECT * FROM decaissement" + multi_boutique.entrepriseSuffix + " WHERE date = ?", new String[]{String.valueOf(date)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("motifs", cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("categorie", cursor.getString(cursor.getColumnIndexOrThrow("categorie")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * cout is a long here, so only whole amounts reach the table. categorie is NOT NULL in every
     * decaissement schema built in this class, so a null categorie makes the insert fail, and that
     * failure is only printed.
     */
    public void insertDecaissement(String date, String time, String motifs, String categorie, long cout) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("motifs", motifs);
        values.put("categorie", categorie);
        values.put("coût", cout);
        try {
            database.insertOrThrow("decaissement" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every expense row with that time.
     */
    public void deleteDecaissementByTime(String time) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM decaissement" + multi_boutique.entrepriseSuffix + " where  time=? ", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same full-row match as deleteEncaissement. categorie is not part of the match.
     */
    public void deleteDecaissement(String date, String time, String motifs, String cout) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM decaissement" + multi_boutique.entrepriseSuffix + " where date=? and time=? and motifs=? and coût=?", new String[]{date, time, motifs, cout});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the matching rows, or an empty list, without the vide marker that
     * getDecaissementUniqueByTime adds.
     */
    public ArrayList<Map> getDecaissementUniqueByDate(String date) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM decaissement_unique" + multi_boutique.entrepriseSuffix + " WHERE date = ?", new String[]{String.valueOf(date)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("motifs", cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Exact time match. When nothing matches, the list holds one map whose date is vide.
     */
    public ArrayList<Map> getDecaissementUniqueByTime(String time) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM decaissement_unique" + multi_boutique.entrepriseSuffix + " WHERE time = ?", new String[]{String.valueOf(time)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("motifs", cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns the distinct motifs in first-seen order.
     */
    public ArrayList<String> getDecaissementMotifs() {
        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT * FROM decaissement" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // indexOf scans the whole list for each row, so the cost grows with the number
                    // of rows times the number of distinct motifs.
                    if (dataList.indexOf(cursor.getString(cursor.getColumnIndexOrThrow("motifs"))) < 0) {
                        dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns distinct service names in table order. Duplicates can only exist in services tables
     * created without the UNIQUE name constraint, and they are folded here.
     */
    public ArrayList<String> getServiceNames() {
        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor;
        new HashMap();
        try {
            cursor = database.rawQuery("SELECT * FROM services" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (dataList.indexOf(cursor.getString(cursor.getColumnIndexOrThrow("name"))) < 0) {
                        dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns a service's sale price as double text such as 1500.0. Returns an empty string when
     * no service has that name or the query fails. With several matches, the last one wins.
     */
    public String getServicePrice(String service) {
        Cursor cursor;
        String prix = "";
        try {
            cursor = database.rawQuery("SELECT * FROM services" + multi_boutique.entrepriseSuffix + " WHERE name =? ", new String[]{service});
            if (cursor.moveToFirst()) {
                do {
                    prix = cursor.getDouble(cursor.getColumnIndexOrThrow("prix_vente")) + "";
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prix;
    }

    /**
     * Acts as an upsert only where services.name is UNIQUE: a duplicate insert throws and the
     * existing row receives all the new values. On tables without that constraint, a second call
     * adds another row.
     */
    public void insertService(String service, double prix_achat, double prix_vente, double quantite_stock, long
            quantite_vendue) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("name", service);
        values.put("prix_achat", prix_achat);
        values.put("prix_vente", prix_vente);
        values.put("quantite_stock", quantite_stock);
        values.put("quantite_vendue", quantite_vendue);
        try {
            database.insertOrThrow("services" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            database.update("services" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{service});
            e.printStackTrace();
        }
    }

    /**
     * Same shape as insertDecaissement without categorie, and cout is again a long.
     */
    public void insertDecaissementUnique(String date, String time, String motifs, long cout) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("motifs", motifs);
        values.put("coût", cout);
        try {
            database.insertOrThrow("decaissement_unique" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the one-off expense whose date, time, motifs and cost all match. The values are
     * bound as strings, just as in deleteDecaissement.
     */
    public void deleteDecaissementUnique(String date, String time, String motifs, String cout) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM decaissement_unique" + multi_boutique.entrepriseSuffix + " where date=? and time=? and motifs=? and coût=?", new String[]{date, time, motifs, cout});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every one-off expense with that time.
     */
    public void deleteDecaissementUniqueByTime(String time) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM decaissement_unique" + multi_boutique.entrepriseSuffix + " where  time=?  ", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: DECAISSEMENT =================

    // ================= BEGIN: APPROVISIONNEMENT =================
    public void deleteApprovisionnement(String time) {
        // Removes the supply record only. The product's quantite_stock and prix_achat set by
        // insertApprovisionnement keep their new values, and no journal entry is written.
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM approvisionnement" + multi_boutique.entrepriseSuffix + " where time=? ", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: APPROVISIONNEMENT =================

    // ================= BEGIN: CATEGORIE DEPENSE =================
    public void insertCategorieDepense(String categorie) {
        // categorie_depense appears in dropAllTables but in none of this class's create methods.
        // The insert therefore only succeeds where that table already exists, and every failure is
        // dropped without a trace. operation is stored as an empty string.
        if (database == null) return;
        ContentValues values = new ContentValues();
        values.put("categorie", categorie);
        values.put("operation", "");
        try {
            database.insertOrThrow("categorie_depense" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Lists categories in table order, duplicates included. A missing table yields an empty list.
     */
    @SuppressLint("Range")
    public ArrayList<String> getCategorieDepenses() {
        ArrayList<String> list = new ArrayList<String>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM categorie_depense" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndexOrThrow("categorie")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    // ================= END: CATEGORIE DEPENSE =================

    // ================= BEGIN: DEPENSE SUR BENEFICE =================
    public ArrayList<Map> getDepenseSurBenefice() {
        // Lists every expense charged to profit, in table order. An empty table yields one map
        // whose date is vide.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM depense_sur_benefice" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("motifs", cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Exact date match. When nothing matches, the list holds one map whose date is vide.
     */
    public ArrayList<Map> getDepenseSurBeneficeByDate(String date) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM depense_sur_benefice" + multi_boutique.entrepriseSuffix + " WHERE date = ?", new String[]{String.valueOf(date)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("motifs", cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Same query as getDepenseSurBeneficeByDate, but an empty result is an empty list without the
     * vide marker.
     */
    public ArrayList<Map> getDepenseSurBeneficeList(String date) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM depense_sur_benefice" + multi_boutique.entrepriseSuffix + " WHERE date = ?", new String[]{String.valueOf(date)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("motifs", cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    item.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * cout is a long, as in the other expense inserts.
     */
    public void insertDepenseSurBenefice(String date, String time, String motifs, long cout) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("motifs", motifs);
        values.put("coût", cout);
        try {
            database.insertOrThrow("depense_sur_benefice" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-row match on date, time, motifs and cost, all bound as strings.
     */
    public void deleteDepenseSurBenefice(String date, String time, String motifs, String cout) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM depense_sur_benefice" + multi_boutique.entrepriseSuffix + " where date=? and time=? and motifs=? and coût=?", new String[]{date, time, motifs, cout});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: DEPENSE SUR BENEFICE =================

    // ================= BEGIN: CREANCES =================
    public ArrayList<Map> getCreances() {
        // Lists every debt sorted by client name. quantite comes back as the stored text and the
        // money columns as double text. An empty table yields one map whose date is vide.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM creances" + multi_boutique.entrepriseSuffix + " ORDER BY clients ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("clients", cursor.getString(cursor.getColumnIndexOrThrow("clients")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                    item.put("quantite", cursor.getString(cursor.getColumnIndexOrThrow("quantite")));
                    item.put("coût_achat", cursor.getDouble(cursor.getColumnIndexOrThrow("coût_achat")) + "");
                    item.put("coût", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("versement", cursor.getDouble(cursor.getColumnIndexOrThrow("versement")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns the first debt with that time, or a map holding only date = vide. The map is created
     * before the query, so a failed query returns an empty map, never null.
     */
    public Map<String, String> getCreanceByTime(String time) {
        Cursor cursor = null;
        Map<String, String> dataItem = new HashMap();
        try {
            cursor = database.rawQuery("SELECT * FROM creances" + multi_boutique.entrepriseSuffix + " WHERE time = ?", new String[]{String.valueOf(time)});
            if (cursor.moveToFirst()) {
                dataItem.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                dataItem.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                dataItem.put("clients", cursor.getString(cursor.getColumnIndexOrThrow("clients")));
                dataItem.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                dataItem.put("quantite", cursor.getString(cursor.getColumnIndexOrThrow("quantite")));
                dataItem.put("coût_achat", cursor.getDouble(cursor.getColumnIndexOrThrow("coût_achat")) + "");
                dataItem.put("coût", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                dataItem.put("versement", cursor.getDouble(cursor.getColumnIndexOrThrow("versement")) + "");
            } else {
                dataItem.put("date", "vide");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataItem;
    }

    /**
     * versement holds the amount already paid on this debt, and updateCreanceVersement later
     * overwrites it.
     */
    public void insertCreance(String date, String time, String clients, String produit, double quantite, double coût_achat, double coût, double versement) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("clients", clients);
        values.put("produit", produit);
        values.put("quantite", quantite);
        values.put("coût_achat", coût_achat);
        values.put("coût", coût);
        values.put("versement", versement);
        try {
            database.insertOrThrow("creances" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces versement with the new amount paid, not an increment, on every debt row with that
     * time.
     */
    public void updateCreanceVersement(String time, double versement) {
        if (database == null) return;
        ContentValues values = new ContentValues();
        values.put("versement", versement);
        try {
            database.update("creances" + multi_boutique.entrepriseSuffix, values, "time=?", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the debt, then the versement history that shares its time. If the first DELETE
     * throws, the history is kept.
     */
    public void deleteCreance(String time) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM creances" + multi_boutique.entrepriseSuffix + " where time=? ", new String[]{time});
            deleteHistoriqueVersement(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteHistoriqueVersement(String time) {
        if (database == null) return;
        try {
            // The argument is bound through an Object array, and every history entry with that
            // time is removed.
            database.execSQL("DELETE FROM  historique_versement" + multi_boutique.entrepriseSuffix + "  where  time=?   ", new Object[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: CREANCES =================

    // ================= BEGIN: CLIENTS ENDETTES =================
    public ArrayList<Map> getClientsEndettes() {
        // Lists indebted-client records in table order. A client can appear more than once,
        // because clients is not UNIQUE.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM clients_endettes" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("clients", cursor.getString(cursor.getColumnIndexOrThrow("clients")));
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Exact client name match. When the client has no debt, the list holds one map whose date is
     * vide.
     */
    public ArrayList<Map> getCreancesByClient(String clients) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        Cursor cursor;
        try {
            String checkSql = "SELECT * FROM creances" + multi_boutique.entrepriseSuffix + " WHERE clients =? ";
            cursor = database.rawQuery(checkSql, new String[]{clients});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap<String, String>();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("clients", cursor.getString(cursor.getColumnIndexOrThrow("clients")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                    item.put("quantite", cursor.getString(cursor.getColumnIndexOrThrow("quantite")));
                    item.put("coût_achat", cursor.getDouble(cursor.getColumnIndexOrThrow("coût_achat")) + "");
                    item.put("coût", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("versement", cursor.getDouble(cursor.getColumnIndexOrThrow("versement")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * There is no uniqueness check, so calling this twice for one client adds two rows.
     */
    public void insertClientDebt(String date, String time, String clients) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("clients", clients);
        try {
            database.insertOrThrow("clients_endettes" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: CLIENTS ENDETTES =================

    // ================= BEGIN: FACTURES =================
    public ArrayList<Map> getFacturesByDate(String date) {
        // Exact date match, with a vide map when nothing matches.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM factures" + multi_boutique.entrepriseSuffix + " WHERE date = ?", new String[]{String.valueOf(date)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("facture", cursor.getString(cursor.getColumnIndexOrThrow("facture")));
                    item.put("paye", cursor.getDouble(cursor.getColumnIndexOrThrow("paye")) + "");
                    item.put("total", cursor.getDouble(cursor.getColumnIndexOrThrow("total")) + "");
                    // client_id is read as a double, so a text id 7 comes back as 7.0, while
                    // getClientIdByName returns 7. Callers must convert before comparing.
                    item.put("client_id", cursor.getDouble(cursor.getColumnIndexOrThrow("client_id")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * time is UNIQUE in the schemas this class creates, so the result holds at most one invoice,
     * or one vide map.
     */
    public ArrayList<Map> getFactureByTime(String time) {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM factures" + multi_boutique.entrepriseSuffix + " WHERE   time = ?   ", new String[]{String.valueOf(time)});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("facture", cursor.getString(cursor.getColumnIndexOrThrow("facture")));
                    item.put("paye", cursor.getDouble(cursor.getColumnIndexOrThrow("paye")) + "");
                    item.put("total", cursor.getDouble(cursor.getColumnIndexOrThrow("total")) + "");
                    item.put("client_id", cursor.getDouble(cursor.getColumnIndexOrThrow("client_id")) + "");
                    try {
                        // paiement is read in its own try because getColumnIndexOrThrow throws on
                        // tables built without that column. The invoice is then returned without a
                        // paiement key.
                        item.put("paiement", cursor.getString(cursor.getColumnIndexOrThrow("paiement")) + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Removes only the factures row with that time. encaissement is not touched.
     */
    public void deleteFacture(String time) {
        try {
            if (database != null) {
                database.execSQL("DELETE FROM factures" + multi_boutique.entrepriseSuffix + " where  time=?  ", new String[]{time});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the paid amount, not an increment.
     */
    public void updateFacturePaid(String time, double paye) {
        if (database == null) return;
        ContentValues values = new ContentValues();
        values.put("paye", paye);
        try {
            database.update("factures" + multi_boutique.entrepriseSuffix, values, "time=?", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the paiement column on first use, then rewrites the paid amount, total, client and
     * payment method of the invoice with that time. No row is created when none matches.
     */
    public void updateFactureDetails(String time, double paye, double total, String client_id, String paiement) {
        if (database == null) return;
        try {
            database.execSQL("ALTER TABLE factures" + multi_boutique.entrepriseSuffix + " ADD COLUMN paiement TEXT ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("paye", paye);
        values.put("total", total);
        values.put("client_id", client_id);
        values.put("paiement", paiement);
        try {
            database.update("factures" + multi_boutique.entrepriseSuffix, values, "time=?", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also returns false when the query fails, for example with a null database, so false does not
     * prove the invoice is absent.
     */
    public Boolean factureExists(String time) {
        Boolean bool = false;
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT * FROM factures" + multi_boutique.entrepriseSuffix + " WHERE time = ?", new String[]{String.valueOf(time)});
            if (cursor.moveToFirst()) {
                bool = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }
    // ================= END: FACTURES =================

    // ================= BEGIN: CREDIT FOURNISSEUR =================
    public ArrayList<Map> getCreditFournisseurByName(String fournisseur) {
        // Exact supplier name match. When nothing matches, the list holds one map whose date is
        // vide.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        Cursor cursor;
        try {
            String checkSql = "SELECT * FROM credit_fournisseur" + multi_boutique.entrepriseSuffix + " WHERE fournisseurs =? ";
            cursor = database.rawQuery(checkSql, new String[]{fournisseur});
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap<String, String>();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("fournisseurs", cursor.getString(cursor.getColumnIndexOrThrow("fournisseurs")));
                    item.put("produit", cursor.getString(cursor.getColumnIndexOrThrow("produit")));
                    item.put("quantite", cursor.getString(cursor.getColumnIndexOrThrow("quantite")));
                    item.put("coût", cursor.getDouble(cursor.getColumnIndexOrThrow("coût")) + "");
                    item.put("versement", cursor.getDouble(cursor.getColumnIndexOrThrow("versement")) + "");
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Records goods taken on credit from a supplier, along with the amount already paid.
     */
    public void insertCreditFournisseur(String date, String time, String fournisseurs, String produit, double quantite, double coût, double versement) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("fournisseurs", fournisseurs);
        values.put("produit", produit);
        values.put("quantite", quantite);
        values.put("coût", coût);
        values.put("versement", versement);
        try {
            database.insertOrThrow("credit_fournisseur" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            // The recovery runs the CREATE TABLE constants, which carry the suffix captured at
            // class initialization. The credit row itself is not inserted again.
            database.execSQL(createCreditFournisseurSql);
            database.execSQL(createFournisseursSql);
        }
    }

    /**
     * Deletes every supplier credit row with that time.
     */
    public void deleteCreditFournisseur(String time) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM credit_fournisseur" + multi_boutique.entrepriseSuffix + " where time=? ", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: CREDIT FOURNISSEUR =================

    // ================= BEGIN: FOURNISSEURS =================
    public ArrayList<Map> getFournisseurs() {
        // Returns only date, time and supplier name. avance and reliquat come from
        // getFournisseursAvance. An empty table yields one map whose date is vide.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM fournisseurs" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    item.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    item.put("fournisseurs", cursor.getString(cursor.getColumnIndexOrThrow("fournisseurs")));
                    dataList.add(item);
                } while (cursor.moveToNext());
            } else {
                item = new HashMap();
                item.put("date", "vide");
                dataList.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * A failed insert, for example a duplicate name where fournisseurs is UNIQUE, runs the table
     * constants. The SQLException they raise on existing tables is ignored, and the row is not
     * inserted again.
     */
    public void insertFournisseur(String date, String time, String fournisseurs) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("date", date, "time", time);
        values.put("fournisseurs", fournisseurs);
        try {
            database.insertOrThrow("fournisseurs" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                database.execSQL(createCreditFournisseurSql);
                database.execSQL(createFournisseursSql);
            } catch (SQLException s) {
            }
        }
    }

    /**
     * Returns an empty list when there are no suppliers, with no vide marker. avance and reliquat
     * come back as the stored text, 0 by default.
     */
    public ArrayList<Map> getFournisseursAvance() {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM fournisseurs" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("fournisseurs", cursor.getString(cursor.getColumnIndexOrThrow("fournisseurs")));
                    item.put("avance", cursor.getString(cursor.getColumnIndexOrThrow("avance")));
                    item.put("reliquat", cursor.getString(cursor.getColumnIndexOrThrow("reliquat")));
                    dataList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }
    // ================= END: FOURNISSEURS =================

    // ================= BEGIN: CLIENTELE =================
    public ArrayList<String> getClientNames() {
        // Returns client names in table order, or an empty list.
        ArrayList<String> dataList = new ArrayList<String>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM clientele" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * id is turned into text. mobile_money is not read, so this works on every clientele variant.
     * A table without avance or reliquat makes getColumnIndexOrThrow throw, and the rows read so
     * far are returned.
     */
    public ArrayList<Map> getClientsDetails() {
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM clientele" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("id", cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "");
                    item.put("nom", cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                    item.put("contact", cursor.getString(cursor.getColumnIndexOrThrow("contact")));
                    item.put("details", cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    item.put("avance", cursor.getString(cursor.getColumnIndexOrThrow("avance")));
                    item.put("reliquat", cursor.getString(cursor.getColumnIndexOrThrow("reliquat")));
                    dataList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * contact and details are NOT NULL, so empty strings fill them. Any failure, including a
     * duplicate nom, runs upgradeEncaissementSchema, and the client is not inserted again.
     */
    public void insertClient(String nom) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("nom", nom, "contact", "");
        values.put("details", "");
        try {
            database.insertOrThrow("clientele" + multi_boutique.entrepriseSuffix, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            upgradeEncaissementSchema();
        }
    }

    /**
     * Returns the id as text, or an empty string when no client has that name.
     */
    public String getClientIdByName(String name) {
        String id = "";
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE nom =? ", new String[]{name});
            if (cursor.moveToFirst()) {
                do {
                    id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the name, or an empty string when no client has that id.
     */
    public String getClientNameById(String id) {
        String name = "";
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM clientele" + multi_boutique.entrepriseSuffix + " WHERE id =? ", new String[]{id});
            if (cursor.moveToFirst()) {
                do {
                    name = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Removes the client record only. Sales and invoices keep their client_id.
     */
    public void deleteClientByName(String nom) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM clientele" + multi_boutique.entrepriseSuffix + " where nom=? ", new String[]{nom});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: CLIENTELE =================

    // ================= BEGIN: AVANCE / RELIQUAT =================
    public void updateAvanceReliquat(String nom, String montant, String clientFournisseur, String avanceReliquat) {
        if (database == null) return;
        ContentValues values = new ContentValues();
        // avanceReliquat equal to avance writes the avance column, and any other value writes
        // reliquat. The amount replaces the stored text.
        if (avanceReliquat.equals("avance")) {
            values.put("avance", montant);
        } else {
            values.put("reliquat", montant);
        }
        try {
            // clientFournisseur equal to clients targets clientele by nom. Any other value targets
            // fournisseurs by supplier name.
            if (clientFournisseur.equals("clients")) {
                database.update("clientele" + multi_boutique.entrepriseSuffix, values, "nom=?", new String[]{nom});
            } else {
                database.update("fournisseurs" + multi_boutique.entrepriseSuffix, values, "fournisseurs=?", new String[]{nom});
            }
        } catch (Exception e) {
            // On failure the missing columns are added for later calls. This update is not
            // retried.
            ensureAvanceColumns();
            e.printStackTrace();
        }
    }

    /**
     * Creates a client or supplier row that starts with an avance or reliquat amount.
     */
    public void insertAvanceOrReliquat(String nom, String montant, String clientFournisseur, String avanceReliquat) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Client rows get empty contact and details to satisfy NOT NULL. Supplier rows get today's
        // date as dd-MM-yyyy and the current epoch milliseconds as time.
        if (clientFournisseur.equals("clients")) {
            values.put("nom", nom);
            values.put("contact", "");
            values.put("details", "");
        } else {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            values.put("date", sdf.format(date));
            values.put("time", date.getTime());
            values.put("fournisseurs", nom);
        }
        if (avanceReliquat.equals("avance")) {
            values.put("avance", montant);
        } else {
            values.put("reliquat", montant);
        }
        try {
            if (clientFournisseur.equals("clients")) {
                database.insertOrThrow("clientele" + multi_boutique.entrepriseSuffix, null, values);
            } else {
                database.insertOrThrow("fournisseurs" + multi_boutique.entrepriseSuffix, null, values);
            }
        } catch (Exception e) {
            // Shows a retry Toast and adds any missing columns, so the user's next attempt can
            // succeed.
            Toast.makeText(context, "Veuillez réessayer s'il vous plait", Toast.LENGTH_LONG).show();
            ensureAvanceColumns();
            e.printStackTrace();
        }
    }

    /**
     * Each statement has its own try, so an existing table or column stops only that statement and
     * the others still run. Once the schema is complete, calling it again changes nothing.
     */
    public void ensureAvanceColumns() {
        String s;
        try {
            s = "CREATE TABLE historique_avance_reliquat" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , categorie TEXT UNIQUE NOT NULL , operation TEXT UNIQUE NOT NULL)";
            database.execSQL(s);
        } catch (Exception s2) {
            s2.printStackTrace();
        }
        try {
            s = "ALTER TABLE fournisseurs" + multi_boutique.entrepriseSuffix + " ADD COLUMN avance TEXT DEFAULT 0";
            database.execSQL(s);
        } catch (Exception s3) {
            s3.printStackTrace();
        }
        try {
            s = "ALTER TABLE fournisseurs" + multi_boutique.entrepriseSuffix + " ADD COLUMN reliquat TEXT DEFAULT 0";
            database.execSQL(s);
        } catch (Exception s4) {
            s4.printStackTrace();
        }
        try {
            s = "ALTER TABLE clientele" + multi_boutique.entrepriseSuffix + " ADD COLUMN avance TEXT DEFAULT 0";
            database.execSQL(s);
        } catch (Exception s5) {
            s5.printStackTrace();
        }
        try {
            s = "ALTER TABLE clientele" + multi_boutique.entrepriseSuffix + " ADD COLUMN reliquat TEXT DEFAULT 0";
            database.execSQL(s);
        } catch (Exception s6) {
            s6.printStackTrace();
        }
    }
    // ================= END: AVANCE / RELIQUAT =================

    // ================= BEGIN: MENUS =================
    public ArrayList getMenuNames() {
        // Returns menu names sorted by name. On failure it reopens the shared connection and tries
        // once more, as getProductNames does.
        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT * FROM menus" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            try {
                // This replaces the shared database field for every later caller, not only for
                // this query.
                database = instance.getReadableDatabase();
                cursor = database.rawQuery("SELECT * FROM menus" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Exception e2) {
            }
        }
        return dataList;
    }

    /**
     * Uses the same ORDER BY name as getMenuNames, so the two lists can be paired by index. Rows
     * that share a name have no defined relative order between the two queries. Prices come back
     * as the stored text.
     */
    public ArrayList getMenuPrices() {
        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT * FROM menus" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("prix_vente")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            try {
                database = instance.getReadableDatabase();
                cursor = database.rawQuery("SELECT * FROM menus" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        dataList.add(cursor.getString(cursor.getColumnIndexOrThrow("prix_vente")));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Exception e2) {
            }
        }
        return dataList;
    }
    // ================= END: MENUS =================

    // ================= BEGIN: FICHE DE SUIVI =================
    public ArrayList getFicheDeSuiviByDate(String date) {
        // Suffix match on date, as in getEncaissementByClientAndDate, so a trailing month-year
        // fragment returns a whole period. Returns an empty list when nothing matches.
        ArrayList list = new ArrayList();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM fiche_de_suivi" + multi_boutique.entrepriseSuffix + " WHERE date LIKE ? ", new String[]{"%" + date});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map suivi = new HashMap();
                    suivi.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    suivi.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    // Appending an empty string turns a NULL column into the text null rather than
                    // leaving a null value in the map.
                    suivi.put("categorie", cursor.getString(cursor.getColumnIndexOrThrow("categorie")) + "");
                    suivi.put("designation", cursor.getString(cursor.getColumnIndexOrThrow("designation")) + "");
                    suivi.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    suivi.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("cout")) + "");
                    suivi.put("animal_id", cursor.getString(cursor.getColumnIndexOrThrow("animal_id")) + "");
                    list.add(suivi);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception d) {
            d.printStackTrace();
        }
        return list;
    }

    /**
     * Lists one animal's entries, newest first by the TEXT time column. animal_id is left out of
     * each map because it is the filter.
     */
    public ArrayList getFicheDeSuiviByAnimal(String animal_id) {
        ArrayList list = new ArrayList();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM fiche_de_suivi" + multi_boutique.entrepriseSuffix + " WHERE animal_id = ?  ORDER BY  time DESC   ", new String[]{animal_id});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map suivi = new HashMap();
                    suivi.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    suivi.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    suivi.put("categorie", cursor.getString(cursor.getColumnIndexOrThrow("categorie")) + "");
                    suivi.put("designation", cursor.getString(cursor.getColumnIndexOrThrow("designation")) + "");
                    suivi.put("quantite", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite")) + "");
                    suivi.put("cout", cursor.getDouble(cursor.getColumnIndexOrThrow("cout")) + "");
                    list.add(suivi);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception d) {
            d.printStackTrace();
        }
        return list;
    }

    /**
     * Adds a tracking entry without touching product stock or the stock journal.
     */
    public void insertFicheDeSuivi(String date, String animal_id, String categorie, String designation, double quantite, double cout, String time) {
        if (database == null) return;
        ContentValues cv = ContentValuesBuilder.of("date", date, "time", time);
        cv.put("animal_id", animal_id);
        cv.put("categorie", categorie);
        cv.put("designation", designation);
        cv.put("quantite", quantite);
        cv.put("cout", cout);
        try {
            database.insertOrThrow("fiche_de_suivi" + multi_boutique.entrepriseSuffix, null, cv);
        } catch (Exception d) {
            d.printStackTrace();
        }
    }

    /**
     * Writes the tracking entry, then sets the named product's stock and purchase price to the
     * given values. The two writes are independent, so a failed insert still lets the stock update
     * run.
     */
    public void insertFicheAndUpdateStock(String date, String name, String animal_id, String categorie, String designation, double quantiteStock, double prix_achat, double quantite, double cout, String time) {
        if (database == null) return;
        ContentValues cv = ContentValuesBuilder.of("date", date, "time", time);
        cv.put("animal_id", animal_id);
        cv.put("categorie", categorie);
        cv.put("designation", designation);
        cv.put("quantite", quantite);
        cv.put("cout", cout);
        try {
            database.insertOrThrow("fiche_de_suivi" + multi_boutique.entrepriseSuffix, null, cv);
        } catch (Exception d) {
            d.printStackTrace();
        }
        ContentValues cv2 = new ContentValues();
        cv2.put("quantite_stock", quantiteStock);
        cv2.put("prix_achat", prix_achat);
        try {
            // Unlike updateProductStock, this stock change does not call logStockMovement, so no
            // journal_du_stock row is written.
            database.update("produits" + multi_boutique.entrepriseSuffix, cv2, "name=?", new String[]{name});
        } catch (Exception d2) {
            d2.printStackTrace();
        }
    }

    /**
     * Deletes every tracking entry with that time.
     */
    public void deleteFicheDeSuivi(String time) {
        if (database == null) return;
        try {
            database.execSQL("DELETE FROM fiche_de_suivi" + multi_boutique.entrepriseSuffix + " where  time=? ", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: FICHE DE SUIVI =================

    // ================= BEGIN: BANQUE =================
    public ArrayList<Map> getBanqueList() {
        // Returns bank name, loan and total paid as the stored text. autre and details are not
        // returned.
        ArrayList<Map> dataList = new ArrayList<Map>();
        Map item;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM banque" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    item = new HashMap();
                    item.put("banque", cursor.getString(cursor.getColumnIndexOrThrow("banque")));
                    item.put("pret", cursor.getString(cursor.getColumnIndexOrThrow("pret")));
                    item.put("total_paye", cursor.getString(cursor.getColumnIndexOrThrow("total_paye")));
                    dataList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }
    // ================= END: BANQUE =================

    // ================= BEGIN: CANAL/COMMISSION =================
    public ArrayList getCanalNames() {
        // There is no try here, so a missing canal_unit table or a null database sends the
        // exception to the caller, unlike the other readers.
        Cursor cursor = database.rawQuery("SELECT * FROM canal_unit" + multi_boutique.entrepriseSuffix + " ORDER BY name ASC  ", null);
        ArrayList items = new ArrayList();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                items.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Returns name, stock and commission. The map holds only nom = vide when no channel matches,
     * and the result is null when the query cannot run.
     */
    public Map<String, String> getCanalByName(String canal) {
        Cursor cursor = null;
        Map<String, String> map = null;
        try {
            cursor = database.rawQuery("SELECT * FROM canal_unit" + multi_boutique.entrepriseSuffix + "  WHERE name = ?", new String[]{canal});
            map = new HashMap<String, String>();
            if (cursor.moveToFirst()) {
                map.put("nom", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                map.put("quantite_stock", cursor.getDouble(cursor.getColumnIndexOrThrow("quantite_stock")) + "");
                map.put("commission", cursor.getDouble(cursor.getColumnIndexOrThrow("commission")) + "");
            } else {
                map.put("nom", "vide");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Sets an absolute stock and commission for the channel with that name. name is rewritten with
     * its own value.
     */
    public void updateChannelStock(String name, double stock, double commission) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("name", name);
        values.put("quantite_stock", stock);
        values.put("commission", commission);
        try {
            database.update("canal_unit" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{name});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the channel from name to nom, clears time to an empty string, and sets stock and
     * commission. A nom already used by another channel breaks UNIQUE, and that error is only
     * printed.
     */
    public void updateChannelByName(String name, String nom, double stock, double commission) {
        if (database == null) return;
        ContentValues values = ContentValuesBuilder.of("time", "", "name", nom);
        values.put("quantite_stock", stock);
        values.put("commission", commission);
        try {
            database.update("canal_unit" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{name});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: CANAL/COMMISSION =================

    // ================= BEGIN: UPDATE ENCAISSEMENT & FICHE =================
    public void updateEncaissementCost(String time, double cout) {
        // Changes the amount of every sale line with that time.
        if (database == null) return;
        ContentValues values = new ContentValues();
        values.put("coût", cout);
        try {
            database.update("encaissement" + multi_boutique.entrepriseSuffix, values, "time=?", new String[]{time});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For these three business types, fiche_de_suivi rows with the same time get the same
        // cout. The strings must match gerant_main.businessType exactly, accents included.
        if (gerant_main.businessType.equals("Transport") || gerant_main.businessType.equals("Elevage (Production animal)") || gerant_main.businessType.equals("Culture (Production végétal)")) {
            try {
                ContentValues values2 = new ContentValues();
                values2.put("cout", cout);
                database.update("fiche_de_suivi" + multi_boutique.entrepriseSuffix, values2, "time=?", new String[]{time});
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
    // ================= END: UPDATE ENCAISSEMENT & FICHE =================

    // ================= BEGIN: RESET & DROP =================
    public void resetFinances(long caisse, long benefice) {
        try {
            // Drops the finance table so the rebuild below leaves exactly one caisse row and one
            // benefice row, removing any duplicates that insertFinances may have added.
            database.execSQL("DROP TABLE finances" + multi_boutique.entrepriseSuffix);
        } catch (SQLException e1) {
            // A failed DROP, for example on a missing table, is printed and the rebuild still
            // runs.
            try {
                e1.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // The amounts are longs concatenated into the SQL, as in insertFinances. If the CREATE
            // fails, the inserts are skipped.
            database.execSQL("CREATE TABLE finances" + multi_boutique.entrepriseSuffix + "(intitule TEXT NOT NULL, montant DOUBLE)");
            database.execSQL("INSERT INTO finances" + multi_boutique.entrepriseSuffix + " (intitule,montant) VALUES('caisse'," + caisse + ")");
            database.execSQL("INSERT INTO finances" + multi_boutique.entrepriseSuffix + " (intitule,montant) VALUES('benefice'," + benefice + ")");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void dropAllTables() {
        // Drops the current company's tables inside one try. The first DROP TABLE without IF
        // EXISTS that hits a missing table, such as categorie_depense or a journal never written,
        // stops the rest. boutiques and licence are shared and are kept.
        try {
            database.execSQL("DROP TABLE produits" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE services" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE finances" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE encaissement" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE decaissement" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE approvisionnement" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE decaissement_unique" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE depense_sur_benefice" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE creances" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE clients_endettes" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE credit_fournisseur" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE fournisseurs" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE clientele" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE menus" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE factures" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE historique_avance_reliquat" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE historique_versement" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE banque" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE fiche_de_suivi" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE engins" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE journal_de_caisse" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE journal_du_stock" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE categorie_depense" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE IF EXISTS canal_unit" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE IF EXISTS encaissement_canal" + multi_boutique.entrepriseSuffix);
            database.execSQL("DROP TABLE IF EXISTS cultures" + multi_boutique.entrepriseSuffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ================= END: RESET & DROP =================

    // ================= BEGIN: RECREATE =================
    public void recreateTables() {
        // Uses plain CREATE TABLE, so it is meant to follow dropAllTables. When produits already
        // exists, it stops at the first statement. Failures are only printed.
        try {
            database.execSQL("CREATE TABLE produits" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE, prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE ,image BLOB)");
            database.execSQL("CREATE TABLE services" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE, prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE)");
            database.execSQL("CREATE TABLE finances" + multi_boutique.entrepriseSuffix + "(intitule TEXT NOT NULL, montant DOUBLE)");
            database.execSQL("CREATE TABLE encaissement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE,client_id TEXT NOT NULL,paiement TEXT)");
            database.execSQL("CREATE TABLE approvisionnement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE , coutachat DOUBLE , fournisseur TEXT)");
            database.execSQL("CREATE TABLE decaissement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL,categorie TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE decaissement_unique" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE depense_sur_benefice" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE creances" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût_achat DOUBLE, coût DOUBLE, versement DOUBLE)");
            database.execSQL("CREATE TABLE clients_endettes" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL)");
            database.execSQL("CREATE TABLE credit_fournisseur" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, versement DOUBLE)");
            database.execSQL("CREATE TABLE fournisseurs" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT NOT NULL,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0   )");
            database.execSQL("CREATE TABLE clientele" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT UNIQUE NOT NULL ,   contact TEXT  NOT NULL ,details TEXT  NOT NULL ,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0   )");
            database.execSQL("CREATE TABLE menus" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE , prix_vente DOUBLE, quantite_vendue DOUBLE,image BLOB)");
            database.execSQL("CREATE TABLE factures" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT UNIQUE NOT NULL, facture INTEGER PRIMARY KEY AUTOINCREMENT, paye DOUBLE, total DOUBLE ,client_id TEXT NOT NULL )");
            database.execSQL("CREATE TABLE historique_avance_reliquat" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , categorie TEXT UNIQUE NOT NULL , operation TEXT UNIQUE NOT NULL)");
            database.execSQL("CREATE TABLE historique_versement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , time TEXT NOT NULL , categorie TEXT  NOT NULL , operation TEXT  NOT NULL)");
            database.execSQL("CREATE TABLE banque" + multi_boutique.entrepriseSuffix + "( id INTEGER PRIMARY KEY AUTOINCREMENT, banque TEXT UNIQUE NOT NULL , pret TEXT  NOT NULL , total_paye TEXT  NOT NULL , autre TEXT , details TEXT )");
            database.execSQL("CREATE TABLE fiche_de_suivi" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, animal_id TEXT NOT NULL, categorie TEXT NOT NULL,designation TEXT NOT NULL, quantite DOUBLE, cout DOUBLE)");
            database.execSQL("CREATE TABLE engins" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,immatriculation TEXT,   serie TEXT,  prix_achat TEXT,   image BLOB )");
            database.execSQL("CREATE TABLE canal_unit" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE NOT NULL, time TEXT, quantite_stock DOUBLE, commission DOUBLE)");
            database.execSQL("CREATE TABLE encaissement_canal" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE)");
            database.execSQL("CREATE TABLE cultures" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, superficie TEXT, image TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Crée toutes les tables de l'entreprise courante et signale l'échec à l'utilisateur
    public void createAllTables() {
        // Creates the same tables as recreateTables, except that menus has no image column. A
        // failure also shows a long Toast.
        try {
            database.execSQL("CREATE TABLE produits" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE, prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE,image BLOB)");
            database.execSQL("CREATE TABLE services" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE, prix_vente DOUBLE, quantite_stock DOUBLE, quantite_vendue DOUBLE)");
            database.execSQL("CREATE TABLE finances" + multi_boutique.entrepriseSuffix + "(intitule TEXT NOT NULL, montant DOUBLE)");
            database.execSQL("CREATE TABLE encaissement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE ,client_id TEXT NOT NULL,paiement TEXT)");
            database.execSQL("CREATE TABLE approvisionnement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coutachat DOUBLE , fournisseur TEXT)");
            database.execSQL("CREATE TABLE decaissement" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL,categorie TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE decaissement_unique" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE depense_sur_benefice" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, motifs TEXT NOT NULL, coût DOUBLE)");
            database.execSQL("CREATE TABLE creances" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût_achat DOUBLE, coût DOUBLE, versement DOUBLE)");
            database.execSQL("CREATE TABLE clients_endettes" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, clients TEXT NOT NULL)");
            database.execSQL("CREATE TABLE credit_fournisseur" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT NOT NULL, produit TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, versement DOUBLE)");
            database.execSQL("CREATE TABLE fournisseurs" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, fournisseurs TEXT NOT NULL ,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0   )");
            database.execSQL("CREATE TABLE clientele" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT UNIQUE NOT NULL ,   contact TEXT  NOT NULL ,details TEXT  NOT NULL   ,avance TEXT DEFAULT 0 ,reliquat TEXT DEFAULT 0   )");
            database.execSQL("CREATE TABLE menus" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, prix_achat DOUBLE , prix_vente DOUBLE, quantite_vendue DOUBLE)");
            database.execSQL("CREATE TABLE factures" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT UNIQUE NOT NULL, facture INTEGER PRIMARY KEY AUTOINCREMENT, paye DOUBLE, total DOUBLE,client_id TEXT NOT NULL  )");
            database.execSQL("CREATE TABLE historique_avance_reliquat" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , categorie TEXT UNIQUE NOT NULL , operation TEXT UNIQUE NOT NULL)");
            database.execSQL("CREATE TABLE historique_versement" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL , time TEXT NOT NULL , categorie TEXT  NOT NULL , operation TEXT  NOT NULL)");
            database.execSQL("CREATE TABLE banque" + multi_boutique.entrepriseSuffix + "( id INTEGER PRIMARY KEY AUTOINCREMENT, banque TEXT UNIQUE NOT NULL , pret TEXT  NOT NULL , total_paye TEXT  NOT NULL , autre TEXT , details TEXT )");
            database.execSQL("CREATE TABLE fiche_de_suivi" + multi_boutique.entrepriseSuffix + "(date DATE NOT NULL, time TEXT NOT NULL, animal_id TEXT NOT NULL, categorie TEXT NOT NULL,designation TEXT NOT NULL, quantite DOUBLE, cout DOUBLE)");
            database.execSQL("CREATE TABLE engins" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,immatriculation TEXT,   serie TEXT,  prix_achat TEXT, image BLOB )");
            database.execSQL("CREATE TABLE canal_unit" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE NOT NULL, time TEXT, quantite_stock DOUBLE, commission DOUBLE)");
            database.execSQL("CREATE TABLE encaissement_canal" + multi_boutique.entrepriseSuffix + "( date DATE NOT NULL, time TEXT NOT NULL, produits TEXT NOT NULL, quantite DOUBLE, coût DOUBLE, coutachat DOUBLE)");
            database.execSQL("CREATE TABLE cultures" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, superficie TEXT, image TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "2131951841 2", Toast.LENGTH_LONG).show();
        }
    }
    // ================= END: RECREATE =================

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once when comptable.db does not exist yet, and uses the db passed by
        // SQLiteOpenHelper because the database field is not set at that point. Tables are named
        // from the class-initialization constants, while boutiques and licence get no suffix. All
        // statements share one try, so a failure leaves the remaining tables to the repair
        // methods.
        try {
            db.execSQL(createProduitsSql);
            db.execSQL(createServicesSql);
            db.execSQL(createFinancesSql);
            db.execSQL(createEncaissementSql);
            db.execSQL(createApprovisionnementSql);
            db.execSQL(createDecaissementSql);
            db.execSQL(createDecaissementUniqueSql);
            db.execSQL(createDepenseSurBeneficeSql);
            db.execSQL("CREATE TABLE licence ( licence TEXT UNIQUE NOT NULL, fin TEXT NOT NULL)");
            db.execSQL(createCreancesSql);
            db.execSQL(createClientsEndettesSql);
            db.execSQL(createCreditFournisseurSql);
            db.execSQL(createFournisseursSql);
            db.execSQL("CREATE TABLE boutiques" + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE NOT NULL ," +
                    "initialise TEXT  NOT NULL ,categorie TEXT  NOT NULL ,prix_vente TEXT  NOT NULL ,mode_vente TEXT " +
                    " NOT NULL ,details TEXT  NOT NULL ,devise TEXT  NOT NULL  ,licence TEXT  NOT NULL )");
            db.execSQL(createClienteleSql);
            db.execSQL(createMenusSql);
            db.execSQL(createFacturesSql);
            db.execSQL(createHistoriqueVersementSql);
            db.execSQL(createBanqueSql);
            db.execSQL(createFicheDeSuiviSql);
            db.execSQL(createEnginsSql);
            db.execSQL(createCanalUnitSql);
            db.execSQL(createEncaissementCanalSql);
            db.execSQL(createCulturesSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores both versions and replays statements inside one try. The first three use IF NOT
     * EXISTS. Each later CREATE or ALTER throws when its table or column already exists, and that
     * exception ends the upgrade. Later items are therefore added only on databases that lack
     * every earlier one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // These three come first because only they tolerate tables that already exist, so they
            // are applied on every upgrade.
            db.execSQL(createCanalUnitSql);
            db.execSQL(createEncaissementCanalSql);
            db.execSQL(createCulturesSql);
            db.execSQL(createEnginsSql);
            db.execSQL(createFicheDeSuiviSql);
            db.execSQL(createBanqueSql);
            db.execSQL(createHistoriqueVersementSql);
            db.execSQL(addDecaissementCategorieSql);
            db.execSQL(createHistoriqueAvanceReliquatSql);
            db.execSQL(addFournisseursAvanceSql);
            db.execSQL(addFournisseursReliquatSql);
            db.execSQL(addClienteleAvanceSql);
            db.execSQL(addClienteleReliquatSql);
            db.execSQL(createFacturesSql);
            db.execSQL(createMenusSql);
            db.execSQL(createClienteleSql);
            db.execSQL(createCreditFournisseurSql);
            db.execSQL(createFournisseursSql);
            db.execSQL(createServicesSql);
            db.execSQL("CREATE TABLE boutiques" + "(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE NOT NULL ," +
                    "initialise TEXT  NOT NULL ,categorie TEXT  NOT NULL ,prix_vente TEXT  NOT NULL ,mode_vente TEXT " +
                    " NOT NULL ,details TEXT  NOT NULL ,devise TEXT  NOT NULL  ,licence TEXT  NOT NULL )");
            db.execSQL(createCreancesSql);
            db.execSQL(createClientsEndettesSql);
            db.execSQL(createApprovisionnementSql);
            db.execSQL(createDecaissementUniqueSql);
            db.execSQL(createDepenseSurBeneficeSql);
            db.execSQL("CREATE TABLE licence ( licence TEXT UNIQUE NOT NULL, fin TEXT NOT NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both statements share one try, so clientele is created here only when the client_id ALTER
     * succeeded. Once encaissement has client_id, this method changes nothing.
     */
    public void upgradeEncaissementSchema() {
        try {
            database.execSQL("ALTER TABLE encaissement" + multi_boutique.entrepriseSuffix + " ADD COLUMN client_id TEXT ");
            database.execSQL("CREATE TABLE clientele" + multi_boutique.entrepriseSuffix + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT UNIQUE NOT NULL ,  contact TEXT NOT NULL  ,details TEXT NOT NULL   )");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Methods that callers name and no existing method does (added below this line).

    // Noms des productions du point de vente : les cultures (Culture) ou les animaux/produits (Elevage), par nom
    public ArrayList<String> getProductionNames() {
        ArrayList<String> names = new ArrayList<String>();
        // Reads cultures when the business type starts with Culture and produits otherwise. A null
        // business type falls back to produits.
        String table = gerant_main.businessType != null && gerant_main.businessType.startsWith("Culture") ? "cultures" : "produits";
        try {
            // Selects only the name column, sorted by name. A failure returns the names collected
            // so far.
            Cursor cursor = database.rawQuery("SELECT name FROM " + table + multi_boutique.entrepriseSuffix + " ORDER BY name ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    // Stock et prix (achat moyen, vente) d'un produit, sans toucher à son nom, ses ventes ni son image
    public void updateProduct(String name, double prix_achat, double prix_vente, double quantite_stock) {
        // Updates prices and stock and leaves name, quantite_vendue and image as they are. It
        // journals the new stock first so the difference from the stored stock is recorded, then
        // updates every product row with that name.
        if (database == null) return;
        try {
            logStockMovement(name, "Modification", quantite_stock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("prix_achat", prix_achat);
        values.put("prix_vente", prix_vente);
        values.put("quantite_stock", quantite_stock);
        try {
            database.update("produits" + multi_boutique.entrepriseSuffix, values, "name=?", new String[]{name});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one clientele row changed. Returns false when none matched, the
     * database is null, or the update threw, for example when newName already belongs to another
     * client under the UNIQUE nom.
     */
    public boolean renameClient(String oldName, String newName) {
        if (database == null) return false;
        try {
            ContentValues values = new ContentValues();
            values.put("nom", newName);
            // Only clientele is changed. encaissement and factures identify clients by client_id,
            // which a rename does not alter.
            return database.update("clientele" + multi_boutique.entrepriseSuffix, values, "nom=?", new String[]{oldName}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
