/*
 * Runs the accounting dashboard activity. onCreate loads both preference stores, opens the local
 * database and keeps a few remote configuration values synced from Firebase. It also picks a
 * layout from the stored business type and shows a series of one-time or periodic dialogs. Card
 * taps and menu items then start feature screens. Most card taps go through openSection or
 * openSectionSecondary, which apply a per-section password flag and a licence-state check before
 * starting an activity. Shared state sits in public static fields that onCreate fills and that the
 * listeners and background tasks below read or overwrite; the Firebase listeners added in onCreate
 * are detached in onDestroy.
 */
package app.norvilia.com.comptable.GERANT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.AFFILIATION.affiliation;
import app.norvilia.com.comptable.ASSISTANT.install_pc;
import app.norvilia.com.comptable.AUTHENTIFICATION.authentification;
import app.norvilia.com.comptable.BACKUP.sdcard.sqlite_back_restore;
import app.norvilia.com.comptable.CLIENTS.avance_reliquat;
import app.norvilia.com.comptable.CLIENTS.liste_clients;
import app.norvilia.com.comptable.CONTACTS.contacts;
import app.norvilia.com.comptable.AUTHENTIFICATION.connexion;
import app.norvilia.com.comptable.FOURNISSEURS.liste_fournisseurs;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.bilan;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.creances.creances;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.stocks;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.CANAL_UNIT.ventes_canal_unite;
import app.norvilia.com.comptable.GERANT.PRODUCTION.animal;
import app.norvilia.com.comptable.GERANT.PRODUCTION.vegetal;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.sm_stocks;
import app.norvilia.com.comptable.GERANT.TRANSPORT.transport;
import app.norvilia.com.comptable.LICENCE.licence;
import app.norvilia.com.comptable.NOTES.notes;
import app.norvilia.com.comptable.ONLINE_BUSINESS.configuration_online;
import app.norvilia.com.comptable.ONLINE_BUSINESS.stats_online;
import app.norvilia.com.comptable.PREFERENCE.preference;
import app.norvilia.com.comptable.SECURITE.securite;
import app.norvilia.com.comptable.control_access;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import expiry.ExpiryNotifier;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.listeners.BlacklistCheckCallback;
import app.listeners.FcmTokenListener;
import app.listeners.GerantNavigationListener;
import app.listeners.InitialSetupListener;
import app.listeners.UpdateCheckCallback;

import notifier.BanqueNotifier;


import app.password.dialogs.MenuPasswordDialog;
import app.password.dialogs.PasswordCheckDialogFragment;
import app.password.dialogs.RecoveryPasswordDialog;

import preferences.PreferenceStore;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import app.database.ComptableDbHelper;

import tutorial.AssistantDialog;
import tutorial.GuideFragment;


/**
 * Receives drawer item selections through onNavigationItemSelected. onCreate must have run before
 * any card handler, because the routing methods read licenceState, priceMode and defaultPrefs,
 * which stay null until onCreate assigns them.
 */
public class gerant_main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Private named preference store opened in onCreate under PREFS_NAME. It holds licence data,
     * user identity and launch counters such as licence, MODE, user_id, data_save_rappel and
     * assistance_rappel.
     */
    public static SharedPreferences appPrefs;
    /**
     * File name of the private store behind appPrefs; values already saved under this name are
     * only found while it stays the same.
     */
    private static final String PREFS_NAME = "app.norvilia.com.comptable";
    /**
     * Default preference store of the application context, assigned first in onCreate. It holds
     * business settings such as type_entreprise, prix_mode, devise, entreprise and ref_entreprise,
     * and it is the same store openSection reads its secure_* flags from.
     */
    public static SharedPreferences defaultPrefs;

    /**
     * Endpoint that DeleteOnlineStockTask posts to. It is used only when the stored period end
     * equals licence_expire and a company reference exists.
     */
    private static final String urldel = "https://api.example/online_entreprise/delete_online_stock.php";

    public static ComptableDbHelper localDb; //L'object de la base de données
    /**
     * Root reference of the Firebase Realtime Database, set in onCreate. It is static so
     * incrementMonitoringCounter and the upload task can reach it, and both need it assigned
     * before they run.
     */
    public static DatabaseReference database;

    public Dialog dialog;

    /**
     * Banner views looked up after setContentView. They are made visible in limited mode or when
     * the licence state reads as ended.
     */
    public TextView bannerText;
    public CardView banner;

    /**
     * Support fragment manager stored at the end of onCreate.
     */
    public androidx.fragment.app.FragmentManager fragmentManager;


    /**
     * Support contact values. The initial ones hold until the admin_Service_client listener fires.
     * After that, a missing child becomes the text null, because String.valueOf turns a null value
     * into that word.
     */
    public static String supportPhone = "00000000000", supportEmail = "contact@mail.example";

    /**
     * Whole snapshot of the restauration_direct node, replaced on every change; it stays null
     * until the first callback arrives.
     */
    public static DataSnapshot restaurationSnapshot;


    /**
     * Set only when onCreate finds MODE equal to mode limite and the devise preference equal to
     * FCFA. In the French branches of both routing methods and in the card_production handlers, it
     * lets a section open even when the licence state reads as ended.
     */
    public Boolean isFcfaExempt = false;


    /**
     * Filled by UploadUserDataTask on its background thread: user_id first, then user_id_temp,
     * else a new time-based value.
     */
    public String userId;
    /**
     * Value of the MODE key from appPrefs, read in onCreate. The upload task compares it with mode
     * limite, so it must be assigned before that task starts.
     */
    public static String mode;
    /**
     * businessType chooses the layout and table names in onCreate. priceMode decides in card_vente
     * whether openSection or openSectionSecondary handles a tap, and card_stock overwrites it from
     * preferences.
     */
    public static String businessType,priceMode;


    /**
     * While true, the next back press builds a BanqueNotifier and resets the flag, so each setting
     * of the flag gives one notifier.
     */
    public static boolean dialogShown;
    public static long updateTime,versionCode = 208;
    /**
     * Replaced in onCreate by periode_end from appPrefs, which defaults to no_licence. The value
     * licence_expire triggers the online stock deletion and blocks the production cards.
     */
    public static String periodEnd = "contact@mail.example";
    /**
     * Licence label from appPrefs, defaulting to the periode_essai string. An ended trial or
     * yearly licence is detected by comparing it with two literal French labels and the essaie_end
     * and annuel_end resources.
     */
    public String licenceState;
    public long timestamp = 0L;


    /**
     * Chosen from the business type in onCreate. The default layout uses articles/article,
     * services and transport use prestations/prestation, farming types use produits/produit, and
     * restauration uses empty strings.
     */
    public static String tableName = "articles", itemName = "article";


    /**
     * companyRef is copied from ref_entreprise just before DeleteOnlineStockTask starts, and that
     * task posts it. statsSummary is rebuilt by the upload task as lines of user id, sale count,
     * stock count and receivable count.
     */
    public static String companyRef = "", statsSummary = "";

    /**
     * FTP connection values, overwritten from the host, connexion and pass children whenever the
     * app_ftp node changes.
     */
    public static String ftpHost = "ftp.files.example",ftpUser = "FTP_USER",ftpPassword = "FTP_PASSWORD";

    /**
     * Expense category names from the local database. When the table returns none, they are seeded
     * from the categorie_depense resource array.
     */
    public static ArrayList<String> expenseCategories = new ArrayList<>();
    /**
     * Labels for category choices. Dépenses globales is always first and the categories follow in
     * the same order, so index i+1 here matches index i in expenseCategories.
     */
    public static ArrayList<String> expenseCategoryLabels = new ArrayList<>();

    /**
     * Queries kept as fields so onDestroy can detach exactly the three persistent listeners
     * registered on them in onCreate.
     */
    public Query serviceClientRef, restaurationRef, ftpRef;
    public ValueEventListener serviceClientListener, restaurationListener, ftpListener;


    /**
     * Routes a card label to its screen by matching it literally against French or English names
     * chosen by R.string.language. A label with different case or accents, or any language other
     * than fr and en, does nothing. Each case first reads a secure_* flag from default
     * preferences. When the flag is true, a PasswordCheckDialogFragment is shown with the label as
     * its target instead of opening anything. Otherwise sales, stock, disbursement, income and
     * profit-expense sections check the licence state, while balance, cash, supplier credit and
     * receivables open directly.
     */
    public void openSection(String item_menu) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String language = getString(R.string.language);

        // French labels: an ended licence shows ExpiryNotifier unless isFcfaExempt is true, in
        // which case the section still opens. For example, with licenceState equal to the
        // essaie_end text and isFcfaExempt false, VENTES shows the notifier and starts nothing.
        if (language.equals("fr")) {
            switch (item_menu) {
                case "VENTES": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        // An ended licence matches either a literal French label or the essaie_end
                        // and annuel_end resources. A value stored in either wording is therefore
                        // caught, whatever the current locale.
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), ventes.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // In this method STOCK always opens the stocks screen; openSectionSecondary sends
                // the same label to sm_stocks.
                case "STOCK": {
                    boolean secure = prefs.getBoolean("secure_stock", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), stocks.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), stocks.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "DECAISSEMENT": {
                    boolean secure = prefs.getBoolean("secure_decaissement", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), decaissement.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), decaissement.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // RECETTES shares the secure_ventes flag and the ventes screen with VENTES, so
                // protecting sales also protects income.
                case "RECETTES": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), ventes.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // The profit-expense section has its own secure_depense flag and goes to
                // depense_benef.
                case "DEPENSE SUR BENEFICE": {
                    boolean secure = prefs.getBoolean("secure_depense", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), depense_benef.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), depense_benef.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // BILAN, CAISSE, Credit Fournisseur and Crédit Client skip the licence check
                // entirely, so only their password flags can stop them.
                case "BILAN": {
                    boolean secure = prefs.getBoolean("secure_bilan", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), bilan.class);
                        startActivity(intent);
                    }
                }
                break;
                case "CAISSE": {
                    boolean secure = prefs.getBoolean("secure_caisse", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), caisse.class);
                        startActivity(intent);
                    }
                }
                break;
                case "Credit Fournisseur": {
                    boolean secure = prefs.getBoolean("secure_credit_fournisseur", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), credit_fournisseur.class);
                        startActivity(intent);
                    }
                }
                break;

                case "Crédit Client": {
                    boolean secure = prefs.getBoolean("secure_creance", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), creances.class);
                        startActivity(intent);
                    }
                }
                break;

                // Unlike the other cases here, this one uses MenuPasswordDialog with menuItem set
                // instead of PasswordCheckDialogFragment with target.
                case "Canal+ / Unité": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), ventes_canal_unite.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes_canal_unite.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                default:

            }
        }

        // English labels: an ended licence always shows ExpiryNotifier, with no isFcfaExempt
        // bypass. A limited-mode FCFA user is therefore blocked under English labels but not under
        // French ones. Canal+ / Unité has no English case.
        if (language.equals("en")) {
            switch (item_menu) {
                case "SALES": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "STOCK": {
                    boolean secure = prefs.getBoolean("secure_stock", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), stocks.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "DISBURSEMENT": {
                    boolean secure = prefs.getBoolean("secure_decaissement", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), decaissement.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // INCOME reuses secure_ventes and the ventes screen, as RECETTES does in the
                // French switch.
                case "INCOME": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "EXPENSE ON PROFIT": {
                    boolean secure = prefs.getBoolean("secure_depense", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), depense_benef.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "BALANCE SHEET": {
                    boolean secure = prefs.getBoolean("secure_bilan", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), bilan.class);
                        startActivity(intent);
                    }
                }
                break;
                case "CASH REGISTER": {
                    boolean secure = prefs.getBoolean("secure_caisse", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), caisse.class);
                        startActivity(intent);
                    }
                }
                break;

                // The English receivables and supplier-credit labels are Creances and Loan. They
                // map to the same secure_creance and secure_credit_fournisseur flags as their
                // French counterparts.
                case "Creances": {
                    boolean secure = prefs.getBoolean("secure_creance", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), creances.class);
                        startActivity(intent);
                    }
                }
                break;

                case "Loan": {
                    boolean secure = prefs.getBoolean("secure_credit_fournisseur", false);
                    if (secure) {
                        PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
                        mdp.target = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), credit_fournisseur.class);
                        startActivity(intent);
                    }
                }
                break;

            }
        }


    }

    /**
     * Same routing as openSection, used when priceMode is not the negotiable-price string. It
     * differs in two ways: every protected section shows MenuPasswordDialog with menuItem set, and
     * STOCK opens sm_stocks instead of stocks. The licence and isFcfaExempt rules match
     * openSection, French bypass included.
     */
    public void openSectionSecondary(String item_menu) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String mode_vente = prefs.getString("mode_vente", "none");

        String language = getString(R.string.language);
        if (language.equals("fr")) {
            switch (item_menu) {
                case "VENTES": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), ventes.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // STOCK here starts sm_stocks; the password flag and licence rules are the same as
                // in openSection.
                case "STOCK": {
                    boolean secure = prefs.getBoolean("secure_stock", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), sm_stocks.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), sm_stocks.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "DECAISSEMENT": {
                    boolean secure = prefs.getBoolean("secure_decaissement", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), decaissement.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), decaissement.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // RECETTES again shares secure_ventes and the ventes screen with VENTES.
                case "RECETTES": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), ventes.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "DEPENSE SUR BENEFICE": {
                    boolean secure = prefs.getBoolean("secure_depense", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), depense_benef.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), depense_benef.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                // As in openSection, BILAN, CAISSE and the two credit sections open without any
                // licence check.
                case "BILAN": {
                    boolean secure = prefs.getBoolean("secure_bilan", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), bilan.class);
                        startActivity(intent);
                    }
                }
                break;
                case "CAISSE": {
                    boolean secure = prefs.getBoolean("secure_caisse", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), caisse.class);
                        startActivity(intent);
                    }
                }
                break;
                case "Credit Fournisseur": {
                    boolean secure = prefs.getBoolean("secure_credit_fournisseur", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), credit_fournisseur.class);
                        startActivity(intent);
                    }
                }
                break;
                case "Crédit Client": {
                    boolean secure = prefs.getBoolean("secure_creance", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), creances.class);
                        startActivity(intent);
                    }
                }
                break;
                case "Canal+ / Unité": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            if(!isFcfaExempt) {
                                new ExpiryNotifier(this).show(this);
                            }else {
                                Intent intent = new Intent(getBaseContext(), ventes_canal_unite.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes_canal_unite.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                default:

            }
        }

        // English branch: an ended licence always shows ExpiryNotifier, with no isFcfaExempt
        // bypass, as in openSection.
        if (language.equals("en")) {
            switch (item_menu) {
                case "SALES": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "STOCK": {
                    boolean secure = prefs.getBoolean("secure_stock", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), sm_stocks.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "DISBURSEMENT": {
                    boolean secure = prefs.getBoolean("secure_decaissement", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), decaissement.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "INCOME": {
                    boolean secure = prefs.getBoolean("secure_ventes", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), ventes.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "EXPENSE ON PROFIT": {
                    boolean secure = prefs.getBoolean("secure_depense", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
                            new ExpiryNotifier(this).show(this);
                        } else {
                            Intent intent = new Intent(getBaseContext(), depense_benef.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
                case "BALANCE SHEET": {
                    boolean secure = prefs.getBoolean("secure_bilan", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), bilan.class);
                        startActivity(intent);
                    }
                }
                break;
                case "CASH REGISTER": {
                    boolean secure = prefs.getBoolean("secure_caisse", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), caisse.class);
                        startActivity(intent);
                    }
                }
                break;
                case "Creances": {
                    boolean secure = prefs.getBoolean("secure_creance", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), creances.class);
                        startActivity(intent);
                    }
                }
                break;
                case "Loan": {
                    boolean secure = prefs.getBoolean("secure_credit_fournisseur", false);
                    if (secure) {
                        MenuPasswordDialog mdp = new MenuPasswordDialog();
                        mdp.menuItem = item_menu;
                        mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
                    } else {
                        Intent intent = new Intent(getBaseContext(), credit_fournisseur.class);
                        startActivity(intent);
                    }
                }
                break;

            }
        }


    }


    /**
     * Opens Banque directly unless the Credit_banque preference is true. In that case a
     * PasswordCheckDialogFragment is shown with the target Credit banque. It reads the static
     * defaultPrefs, which onCreate assigns.
     */
    public void card_banque(View view) {
        boolean secure = defaultPrefs.getBoolean("Credit_banque", false);
        if (!secure) {
            startActivity(new Intent(gerant_main.this, Banque.class));
        } else {
            PasswordCheckDialogFragment mdp = new PasswordCheckDialogFragment();
            mdp.target = "Credit banque";
            mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first builds the pending bank notifier when dialogShown is set. It then
        // closes an open drawer instead of leaving, and only with the drawer closed falls through
        // to the default back behaviour. The same gravity constant is passed to isDrawerOpen and
        // closeDrawer, so both act on the same drawer edge.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (dialogShown) {
            new BanqueNotifier(gerant_main.this);
            dialogShown = false;
        }
        if (drawer.isDrawerOpen(8388611)) {
            drawer.closeDrawer(8388611);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Each listener is detached only when both its query and listener are set. Detaching stops
        // callbacks from overwriting the static contact, snapshot and FTP fields after this
        // activity is gone.
        if (serviceClientRef != null && serviceClientListener != null) {
            serviceClientRef.removeEventListener(serviceClientListener);
        }
        if (restaurationRef != null && restaurationListener != null) {
            restaurationRef.removeEventListener(restaurationListener);
        }
        if (ftpRef != null && ftpListener != null) {
            ftpRef.removeEventListener(ftpListener);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Assigned first because the later onCreate steps and card_banque read this static field.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Uses reflection to set the static sCursorWindowSize of CursorWindow to 100 * 1024 * 1024
        // bytes, so cursor windows created afterwards can hold more row data. If the field is
        // absent or cannot be set, the exception is printed and the default size stays.
        try {
            Field field = null;
            field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
        } catch (Exception e) {
            e.printStackTrace();
        }

        appPrefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to no_licence when no period end has been stored.
        periodEnd = appPrefs.getString("periode_end", "no_licence");

        // The shared helper instance is opened for reading before the category, sales and stock
        // queries that follow in this method.
        localDb = ComptableDbHelper.getInstance(getApplicationContext());
        localDb.openReadableDatabase();

        database = FirebaseDatabase.getInstance().getReference();
        // Reads the MAJ node once and hands the result to UpdateCheckCallback. An exception while
        // attaching is printed and startup continues.
        try {
            database.child("MAJ").addListenerForSingleValueEvent(new UpdateCheckCallback(gerant_main.this));
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Runs when the period end is licence_expire and ref_entreprise holds anything other than
        // non_create. The reference is stored in companyRef before DeleteOnlineStockTask starts,
        // because the task reads that static field on its background thread. The inner repeat of
        // the licence_expire test is always true at that point.
        if (periodEnd.equals("licence_expire")) {
            try {
                if (periodEnd.equals("licence_expire")) {
                    String ref = defaultPrefs.getString("ref_entreprise", "non_create");
                    if (!ref.equals("non_create")) {
                        companyRef = ref;
                        new DeleteOnlineStockTask().execute();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Both lists are emptied first. The category list is then replaced by the database result,
        // so repeated creation does not stack old entries.
        expenseCategories.clear();
        expenseCategoryLabels.clear();
        expenseCategories = localDb.getCategorieDepenses();
        // With no stored categories, the resource array fills the list and is also written to the
        // database. CREATE TABLE runs first so the inserts have a table; if it already exists, the
        // error is printed and the inserts still run. The table name carries
        // multi_boutique.entrepriseSuffix, so each suffix gets a separate table.
        if (expenseCategories.size() < 1) {
            String[] item = getResources().getStringArray(R.array.categorie_depense);
            for (String categorie : item) {
                expenseCategories.add(categorie);
            }


            ComptableDbHelper db = localDb;
            try {
                db.database.execSQL("CREATE TABLE categorie_depense" + multi_boutique.entrepriseSuffix
                        + "( id INTEGER PRIMARY KEY AUTOINCREMENT,  categorie TEXT UNIQUE NOT NULL , operation TEXT  NOT NULL)");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                for (String categorie : item) {
                    db.insertCategorieDepense(categorie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Example: categories Loyer and Transport give the labels Dépenses globales, Loyer,
        // Transport.
        expenseCategoryLabels.add("Dépenses globales");
        for (String categorie : expenseCategories) {
            expenseCategoryLabels.add(categorie);
        }


        // Each listener is registered as a persistent value listener on its node
        serviceClientRef = database.child("admin_Service_client");
        // Called on every change of admin_Service_client. String.valueOf turns a missing whatsapp
        // or mail child into the text null, which then replaces the default contact.
        serviceClientListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                supportPhone = String.valueOf(dataSnapshot.child("whatsapp").getValue());
                supportEmail = String.valueOf(dataSnapshot.child("mail").getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        serviceClientRef.addValueEventListener(serviceClientListener);

        restaurationRef = database.child("restauration_direct");
        // Stores the whole node on each change, so whatever reads restaurationSnapshot sees the
        // latest copy, or null before the first callback.
        restaurationListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                restaurationSnapshot = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        restaurationRef.addValueEventListener(restaurationListener);

        ftpRef = database.child("app_ftp");
        // Overwrites all three FTP fields together on each change of app_ftp. A missing child
        // becomes the text null, as with the contact listener.
        ftpListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ftpHost = String.valueOf(dataSnapshot.child("host").getValue());
                ftpUser = String.valueOf(dataSnapshot.child("connexion").getValue());
                ftpPassword = String.valueOf(dataSnapshot.child("pass").getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        ftpRef.addValueEventListener(ftpListener);


        // Writing null deletes the ALL DATABASES node in the realtime database each time this
        // activity is created.
        database.child("ALL DATABASES").setValue(null);

        // An empty business type reaches the final else below and gets the default articles
        // layout. The price mode defaults to none.
        businessType = defaultPrefs.getString("type_entreprise", "");
        priceMode = defaultPrefs.getString("prix_mode", "none");





        // setContentView must run here, before any findViewById below, or those lookups return
        // null. Five named business types get their own layout. Every other value, including
        // Commerce and an empty string, uses activity_gerant_main with articles/article.
        if (businessType.equals("Prestation de service")) {
            setContentView(R.layout.activity_gerant_main1);
            tableName = "prestations";
            itemName = "prestation";
        } else if (businessType.equals("Transport")) {
            setContentView(R.layout.activity_gerant_main5);
            tableName = "prestations";
            itemName = "prestation";
        } else if (businessType.equals("Elevage (Production animal)")) {
            setContentView(R.layout.activity_gerant_main3);
            tableName = "produits";
            itemName = "produit";
        } else if (businessType.equals("Culture (Production végétal)")) {
            setContentView(R.layout.activity_gerant_main4);
            tableName = "produits";
            itemName = "produit";
        } else if (businessType.equals("Restauration")) {
            setContentView(R.layout.activity_gerant_main2);
            tableName = "";
            itemName = "";
        } else {
            setContentView(R.layout.activity_gerant_main);
            tableName = "articles";
            itemName = "article";
        }


        // The main view grows from nothing to full size about its centre through
        // setScaleAnimation.
        View mainView = findViewById(R.id.main_vue);
        setScaleAnimation(mainView);


        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        // Marks the user as authenticated when a user_id is stored or the mobile number is longer
        // than 8 characters. The backup reminder and card_affiliation read this flag later.
        if (appPrefs.getString("user_id", "").length() > 0 || appPrefs.getString("mobile", "").length() > 8) {
            PreferenceStore.putString(appPrefs, "authentification", "yes");
        }



        // Shows a reminder when 3, 2 or 1 days remain, once per value, because licence_rappel
        // changes only when OK is pressed. Example: with 2 days left and 3 stored, the dialog
        // appears. After OK, 2 is stored, and later launches skip it until the count becomes 1.
        // Dismissing without OK leaves the stored value as it was, so the dialog returns on the
        // next launch.
        long joursRestants = control_access.calculatedValue;
        if (joursRestants == 3 || joursRestants == 2 || joursRestants == 1) {
            long reminder = appPrefs.getLong("licence_rappel", 0);
            if(joursRestants != reminder) {
                new AlertDialog.Builder(gerant_main.this)
                        .setTitle("Rappel")
                        .setMessage("Votre licence expire dans " + control_access.calculatedValue + " jours")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appPrefs.edit().putLong("licence_rappel", control_access.calculatedValue).apply();
                            }
                        }).show();
            }
        }

        // Without a stored licence, the state is the periode_essai string, which matches none of
        // the ended-licence labels.
        licenceState = appPrefs.getString("licence", getString(R.string.periode_essai));


        mode = appPrefs.getString("MODE", "");


        String entreprise = defaultPrefs.getString("entreprise", "");

        toolbar.setTitle(getString(R.string.gestion) + " " + entreprise);
        banner = findViewById(R.id.banniere2);
        bannerText = findViewById(R.id.bann);
        // Limited mode shows the banner with the text Mode Limité and a click that opens
        // ExpiryNotifier. An FCFA currency additionally sets isFcfaExempt. An ended licence state
        // also makes the banner visible, but sets no text or click handler here.
        if (mode.equals("mode limite")) {
            String currency = defaultPrefs.getString("devise","FCFA");
            if(currency.equals("FCFA")){
                isFcfaExempt = true;
            }
            banner.setVisibility(View.VISIBLE);
            bannerText.setText("Mode Limité");
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ExpiryNotifier( (Activity) gerant_main.this).show( (Activity) gerant_main.this);
                }
            });
        } else if (licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
            banner.setVisibility(View.VISIBLE);

        }


        // The reminder body is inflated on every launch but is only attached if the backup
        // reminder below is shown.
        LayoutInflater inflater = getLayoutInflater();
        View rewardVid = inflater.inflate(R.layout.reward_video, null);
        TextView msg = rewardVid.findViewById(R.id.msg);
        msg.setText("N'oubliez surtout pas de sauvegarder régulièrement vos données." +
                "Vous pourrez ainsi les récupérer:\n\n -Après changement de téléphone,\nOU\n -Après réinitialisation de votre téléphone.");
        msg.setTextColor(getResources().getColor(R.color.bluesky));



        // Launch counters kept in appPrefs; both default to 0.
        int data_save = appPrefs.getInt("data_save_rappel", 0);
        int micro_entrepreneur = appPrefs.getInt("assistance_rappel", 0);



        String contact = appPrefs.getString("numero_wh", "");
        String assistance_user = appPrefs.getString("assistance_user", "");
        // More than 10 encaissements marks assistance as declined in preferences. The local
        // assistance_user was read one line earlier, so this launch still decides the dialog and
        // counter from the earlier value.
        if(localDb.getEncaissements().size() > 10){
            PreferenceStore.putString(appPrefs, "assistance_user", "non");
        }

        // Shown while assistance is undecided and the counter reads exactly 3. The counter rises
        // by one per undecided launch from 0, so it reads 3 on the fourth such launch. It is 4 or
        // more afterwards, so the dialog appears at most once.
        if (!assistance_user.equals("oui") && !assistance_user.equals("non") && micro_entrepreneur == 3) {
            final Dialog dialog = new Dialog(gerant_main.this);
            dialog.setContentView(R.layout.dialog_assistance_client);
            LinearLayout choix1 = dialog.findViewById(R.id.assistance1);
            LinearLayout choix2 = dialog.findViewById(R.id.assistance2);
            EditText user_num = dialog.findViewById(R.id.user_num);
            Button ajouter = dialog.findViewById(R.id.ajouter);
            Button cancel = dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferenceStore.putString(appPrefs, "assistance_user", "non");
                    dialog.dismiss();
                }
            });
            ajouter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button works in two steps. If its text equals the oui string, it hides
                    // the first panel, shows the second, prefills the stored numero_wh contact,
                    // relabels itself Confirmer and saves oui. Any later click only closes the
                    // dialog.
                    String yes = ajouter.getText().toString();
                    if (yes.equals(getString(R.string.oui))) {
                        cancel.setVisibility(View.GONE);
                        ajouter.setText("Confirmer");
                        user_num.setText("" + contact);
                        choix1.setVisibility(View.GONE);
                        choix2.setVisibility(View.VISIBLE);
                        PreferenceStore.putString(appPrefs, "assistance_user", "oui");
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }




        // Counts only undecided launches. Once oui or non is stored, the counter stays at its last
        // value.
        if (!assistance_user.equals("oui") && !assistance_user.equals("non")) {
            micro_entrepreneur++;
            appPrefs.edit().putInt("assistance_rappel", micro_entrepreneur).apply();
        }

        // Launches that read 0 to 14 only increment the counter. The launch that reads 15 shows a
        // non-cancelable dialog, and both of its buttons reset the counter to 0, so the reminder
        // returns every sixteenth launch.
        if (data_save < 15) {
            data_save++;
            appPrefs.edit().putInt("data_save_rappel", data_save).apply();
        } else {
            // Read after the authentication flag may have been set above. yes goes straight to the
            // backup screen. Anything else goes to authentification with section save_restore, so
            // sign-in comes before the backup.
            String authent = appPrefs.getString("authentification", "");
            new AlertDialog.Builder(gerant_main.this)
                    .setView(rewardVid)
                    .setCancelable(false)
                    .setTitle(getString(R.string.rappel))
                    .setPositiveButton("Sauvegarder", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            appPrefs.edit().putInt("data_save_rappel", 0).apply();
                            Intent i;
                            if (authent.equals("yes")) {
                                i = new Intent(getBaseContext(), sqlite_back_restore.class);
                            } else {
                                i = new Intent(getBaseContext(), authentification.class);
                                i.putExtra("section", "save_restore");
                            }
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            appPrefs.edit().putInt("data_save_rappel", 0).apply();
                        }
                    }).show();
        }






        // For the three trading business types, a features dialog appears on every launch until
        // init equals initialisé. Its close button is handled by InitialSetupListener, which is
        // given this activity.
        if (businessType.equals("Commerce") || businessType.equals("Commerce et Prestation de service")  || businessType.equals("Production et commerce")) {
            LayoutInflater inflater2 = getLayoutInflater();
            View fonction = inflater2.inflate(R.layout.fonctionnalites, null);

            String init = appPrefs.getString("init", "");
            if (!init.equals("initialisé")) {
                new AlertDialog.Builder(gerant_main.this)
                        .setView(fonction)
                        .setPositiveButton(R.string.fermer, new InitialSetupListener(gerant_main.this,this))
                        .show();
            }
        }



        // Configures the rating prompt with a session count of 7 and a threshold of 3, plus French
        // labels. Clearing the threshold opens the store page, and failing it only dismisses the
        // dialog.
        RatingDialog.Builder builder1 = new RatingDialog.Builder(this);
        builder1.session(7);
        builder1.threshold(3);
        builder1.title("Votre appréciation ?");
        builder1.titleTextColor(R.color.black);
        builder1.positiveButtonText("Pas Maintenant");
        builder1.negativeButtonText("Jamais");
        builder1.positiveButtonTextColor(R.color.colorPrimary);
        builder1.negativeButtonTextColor(R.color.colorPrimaryDark);
        builder1.formTitle("Envoyer");
        builder1.formHint("Vos suggestions");
        builder1.formSubmitText("Envoyer");
        builder1.formCancelText("Annuler");
        builder1.playstoreUrl("https://play.google.com/store/apps/details?id=app.norvilia.com.comptable");
        builder1.onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
            @Override
            public void onThresholdCleared(RatingDialog dialog, float rating, boolean thanksPopupCanceled) {
                // Uses a market URI built from this package name. A device with no app that
                // handles it throws ActivityNotFoundException, which is caught here with a toast.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplication(), "Impossible de trouver playstore  ", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder1.onThresholdFailed(new RatingDialog.Builder.RatingThresholdFailedListener() {
            @Override
            public void onThresholdFailed(RatingDialog dialog, float rating, boolean declined) {

                dialog.dismiss();
            }
        });
        builder1.onRatingChanged(new RatingDialog.Builder.RatingDialogListener() { public void onRatingSelected(float rating, boolean thresholdCleared) {} });
        builder1.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() { public void onFormSubmitted(String feedback) {} });
        builder1.build().show();


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer. syncState sets its icon
        // to match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(gerant_main.this);


        // The lowercase mode key is separate from the MODE key read earlier. For superviseur, the
        // comptable.db file in the public Documents folder is copied onto the app's own database
        // path under the data directory. A missing source or any I/O error prints the trace and
        // shows the aucune_base toast.
        String authent = appPrefs.getString("mode", "");
        if (authent.equals("superviseur")) {

            Toast.makeText(getApplicationContext(), "Synchronisation éffectuée avec succès", Toast.LENGTH_SHORT).show();

            File sd = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)));
            File data = Environment.getDataDirectory();


            String currentDBPath = "/data/" + getPackageName() + "/databases/" + "comptable.db";
            String backupDBPath = "comptable.db";
            File currentDB = new File(sd, backupDBPath);
            File backupDB = new File(data, currentDBPath);

            try {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // transferFrom copies src.size() bytes starting at position 0 of the destination
                // channel.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                Toast.makeText(getApplicationContext(), "Synchronisation éffectuée avec succès", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.aucune_base, Toast.LENGTH_SHORT).show();
            }


        }


        getSupportActionBar().setTitle(entreprise);
        this.fragmentManager = getSupportFragmentManager();

        // Bottom navigation selections are handled by GerantNavigationListener, which receives
        // this activity.
        BottomNavigationView vi = findViewById(R.id.nav_vieww);
        vi.setOnNavigationItemSelectedListener(new GerantNavigationListener(gerant_main.this));




        // Starts the profile upload last, after localDb and mode are set, because the task reads
        // both on its background thread.
        new UploadUserDataTask("","").execute();



        try {
            // Fetch the messaging token, directly if available, otherwise through a task
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(gerant_main.this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Returns the value as an integer string only when it has no fractional part, and an empty
     * string otherwise. Example: 12.0 truncates to 12, which equals the input, so the result is
     * 12. For 12.5 the truncated 12 differs, so the result is empty. NaN and values beyond the
     * long range also give empty, because their converted long never compares equal.
     */
    public static String formatWholeNumber(double param) {
        String number = "";
        try {

            double val = param;
            double val2 = new Double(val).longValue();
            if (val == val2) {
                number = "" + new Double(val).longValue();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }


    /**
     * Sends the user's profile and usage counts to a web endpoint as a form-encoded POST, and
     * starts the blacklist read along the way. It takes and returns plain Objects, so the result
     * must be cast to String.
     */
    public class UploadUserDataTask extends AsyncTask {

        public UploadUserDataTask(String id1, String id2) {
        }

        @Override
        public void onPreExecute() {


        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = null;
            // Resolves the id in order. If user_id and user_id_temp are both absent, userId
            // becomes the current time in milliseconds as text and is saved as user_id_temp, so
            // later launches reuse it. A real user_id is copied into user_id_temp.
            userId = appPrefs.getString("user_id", "null");
            String numero = appPrefs.getString("mobile", "");
            String ville = appPrefs.getString("VILLE", "");
            String entreprise = appPrefs.getString("ENTREPRISE", "");
            String parrain = appPrefs.getString("parrain", "");
            String employe = appPrefs.getString("employe", "");

            String secteur = appPrefs.getString("SECTEUR", "");
            String nom = appPrefs.getString("NOM", "");
            String prenom = appPrefs.getString("PRENOM", "");
            String email = appPrefs.getString("EMAIL", "");
            String contact = appPrefs.getString("numero_wh", "");
            String produit_lic = appPrefs.getString("licence_select", "");

            if (userId.equals("null")) {
                String appeleur = appPrefs.getString("user_id_temp", "null");
                if (!appeleur.equals("null")) {
                    userId = appeleur;
                } else {
                    userId = "" + new Date().getTime();
                    appPrefs.edit().putString("user_id_temp", userId).apply();
                }
            } else {
                appPrefs.edit().putString("user_id_temp", userId).apply();
            }

            try {
                    // Reads the Black_list node once; BlacklistCheckCallback receives the result
                    // and this activity.
                    gerant_main.database
                            .child("Black_list").addListenerForSingleValueEvent(new BlacklistCheckCallback(gerant_main.this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences prefs = defaultPrefs;

            String pays = prefs.getString("pays", "none");

            String entreprise_cat = prefs.getString("type_entreprise", "");
            String prix_mod = prefs.getString("prix_mode", "none");
            // mode_limit_active is oui in limited mode and non otherwise. assistance_active is
            // appended when the user accepted assistance, which gives for example oui
            // assistance_active.
            String micr_entreprise = "non";
            if (mode.equals("mode limite")) {
                micr_entreprise = "oui";
            }
            String assistance_user = appPrefs.getString("assistance_user", "");
            if (assistance_user.equals("oui")) {
                micr_entreprise = micr_entreprise + " assistance_active";
            }


            // Counts are list sizes from the local database. The same numbers go into statsSummary
            // and into the form fields below.
            ArrayList listeS = gerant_main.localDb.getProducts();
            ArrayList listeC = gerant_main.localDb.getCreances();
            ArrayList listevente = gerant_main.localDb.getEncaissements();
            String date_end = gerant_main.localDb.getLicenceEnd();
            gerant_main.statsSummary = "user_id : "+userId+"\nvente : "+listevente.size()+"\nstock : "+listeS.size()+"\ncreance : "+listeC.size();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");



            try {
                // Every key and value is URL-encoded in UTF-8 and joined with = and &. The body
                // starts section=main&user_id= followed by the encoded id.
                String data = "" + URLEncoder.encode("section", "UTF-8")
                        + "=" + URLEncoder.encode("main", "UTF-8");


                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(userId, "UTF-8");

                data += "&" + URLEncoder.encode("categorie_entreprise", "UTF-8") + "="
                        + URLEncoder.encode(entreprise_cat, "UTF-8");

                data += "&" + URLEncoder.encode("prix_mode", "UTF-8") + "="
                        + URLEncoder.encode(prix_mod, "UTF-8");

                data += "&" + URLEncoder.encode("mode_limit_active", "UTF-8") + "="
                        + URLEncoder.encode(micr_entreprise, "UTF-8");

                data += "&" + URLEncoder.encode("secteur_activite", "UTF-8") + "="
                        + URLEncoder.encode(secteur, "UTF-8");

                data += "&" + URLEncoder.encode("nom", "UTF-8") + "="
                        + URLEncoder.encode(nom, "UTF-8");

                data += "&" + URLEncoder.encode("prenom", "UTF-8") + "="
                        + URLEncoder.encode(prenom, "UTF-8");

                data += "&" + URLEncoder.encode("telephone", "UTF-8") + "="
                        + URLEncoder.encode(numero, "UTF-8");

                data += "&" + URLEncoder.encode("whatsapp", "UTF-8") + "="
                        + URLEncoder.encode(contact, "UTF-8");

                data += "&" + URLEncoder.encode("pays", "UTF-8") + "="
                        + URLEncoder.encode(pays, "UTF-8");

                data += "&" + URLEncoder.encode("ville", "UTF-8") + "="
                        + URLEncoder.encode(ville, "UTF-8");

                data += "&" + URLEncoder.encode("email", "UTF-8") + "="
                        + URLEncoder.encode(email, "UTF-8");

                data += "&" + URLEncoder.encode("entreprise", "UTF-8") + "="
                        + URLEncoder.encode(entreprise, "UTF-8");

                data += "&" + URLEncoder.encode("employe", "UTF-8") + "="
                        + URLEncoder.encode(employe, "UTF-8");

                data += "&" + URLEncoder.encode("quatite_stock", "UTF-8") + "="
                        + URLEncoder.encode("" + listeS.size(), "UTF-8");

                data += "&" + URLEncoder.encode("total_vente", "UTF-8") + "="
                        + URLEncoder.encode("" + listevente.size(), "UTF-8");

                data += "&" + URLEncoder.encode("nbre_creance", "UTF-8") + "="
                        + URLEncoder.encode("" + listeC.size(), "UTF-8");

                // The empty-string concatenation turns a null licence end into the text null, so
                // the request still carries the field.
                data += "&" + URLEncoder.encode("expiration", "UTF-8") + "="
                        + URLEncoder.encode("" + date_end, "UTF-8");

                data += "&" + URLEncoder.encode("licence_select", "UTF-8") + "="
                        + URLEncoder.encode("" + produit_lic, "UTF-8");

                data += "&" + URLEncoder.encode("PARRAIN", "UTF-8") + "="
                        + URLEncoder.encode("" + parrain, "UTF-8");

                // last_update uses device time in the dd-MM-yyyy HH:mm pattern.
                data += "&" + URLEncoder.encode("last_update", "UTF-8") + "="
                        + URLEncoder.encode("" + df.format(new Date()), "UTF-8");

                String link = "https://api.example/mobile_version1/update_user_data_version_mobile_1.php";


                URL url = new URL(link);
                // Output is enabled so the body can be written. It is flushed and closed before
                // getInputStream sends the request and waits for the reply.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream outn = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outn, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
                outn.close();

                InputStream is = conn.getInputStream();
                // The response is decoded as ISO-8859-1 and joined without line breaks. Any
                // exception, including the one getInputStream throws for an error HTTP status,
                // leaves result null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                String line = "";
                result = "";
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                is.close();
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }



            return result;
        }

        /**
         * Runs on the main thread with the response text, or null after a failure.
         */
        @Override
        public void onPostExecute(Object result) {
            String myResult = (String) result;

        }
    }

    /**
     * Scales the view from zero to full size on both axes about its centre, with pivots at 0.5 of
     * its own size, over 300 ms. Any exception, such as a null view, is printed and the view shows
     * without animation.
     */
    public static void setScaleAnimation(View view) {
        try {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            view.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Banner click handler that opens the licence screen.
     */
    public void banniere2(View view) {
        startActivity(new Intent(getApplicationContext(), licence.class));
    }

    public void card_liste_client(View view) {
        startActivity(new Intent(gerant_main.this, liste_clients.class));
    }


    public void card_liste_fournisseur(View view) {
        startActivity(new Intent(gerant_main.this, liste_fournisseurs.class));
    }

    /**
     * The four advance and balance cards all open avance_reliquat and differ only in extras.
     * section picks clients or fournisseurs, categorie picks avance or reliquat, and titre gives
     * the screen title.
     */
    public void card_avance_c(View view) {
        Intent intent = new Intent(gerant_main.this, avance_reliquat.class);
        intent.putExtra("titre", "Avance des clients");
        intent.putExtra("section", "clients");
        intent.putExtra("categorie", "avance");
        startActivity(intent);
    }

    public void card_reliquat_c(View view) {
        Intent intent = new Intent(gerant_main.this, avance_reliquat.class);
        intent.putExtra("titre", "Reliquat des clients");
        intent.putExtra("section", "clients");
        intent.putExtra("categorie", "reliquat");
        startActivity(intent);
    }

    public void card_avance_f(View view) {
        Intent intent = new Intent(gerant_main.this, avance_reliquat.class);
        intent.putExtra("titre", "Avance chez les fournisseurs");
        intent.putExtra("section", "fournisseurs");
        intent.putExtra("categorie", "avance");
        startActivity(intent);
    }

    public void card_reliquat_f(View view) {
        Intent intent = new Intent(gerant_main.this, avance_reliquat.class);
        intent.putExtra("titre", "Reliquat chez les fournisseurs");
        intent.putExtra("section", "fournisseurs");
        intent.putExtra("categorie", "reliquat");
        startActivity(intent);
    }


    /**
     * Opens affiliation only when the authentification preference is yes. Otherwise it goes to
     * connexion with section affiliation, so sign-in comes first.
     */
    public void card_affiliation(View view) {
        boolean authent = appPrefs.getString("authentification", "").equals("yes");
       Intent intent;
        if (authent) {
            intent = new Intent(gerant_main.this, affiliation.class);
        } else {
            intent = new Intent(getBaseContext(), connexion.class);
            intent.putExtra("section", "affiliation");
        }
        startActivity(intent);
    }

    /**
     * Shows the guide fragment with an empty tag.
     */
    public void banniere(View view) {

        new GuideFragment().show(getSupportFragmentManager(), "");
    }


    /**
     * The production cards add periodEnd equal to licence_expire to the ended-licence test used in
     * openSection. When that test passes, isFcfaExempt still lets the screen open; otherwise
     * ExpiryNotifier is shown. No password flag is checked here.
     */
    public void card_production_animal(View view) {
        if (periodEnd.equals("licence_expire") || licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
            if(!isFcfaExempt) {
                new ExpiryNotifier(this).show(this);
            }else {
                Intent intent = new Intent(getBaseContext(), animal.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getBaseContext(), animal.class);
            startActivity(intent);
        }

    }

    /**
     * Same licence rule as card_production_animal, leading to the transport screen.
     */
    public void card_production_transport(View view) {
        if (periodEnd.equals("licence_expire") || licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
            if(!isFcfaExempt) {
                new ExpiryNotifier(this).show(this);
            }else {
                Intent intent = new Intent(getBaseContext(), transport.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getBaseContext(), transport.class);
            startActivity(intent);
        }

    }

    /**
     * Same licence rule as card_production_animal, leading to the vegetal screen.
     */
    public void card_production_culture(View view) {
        if (periodEnd.equals("licence_expire") || licenceState.equals("Période d'essai terminée") || licenceState.equals(getString(R.string.essaie_end)) || licenceState.equals("licence annuelle terminée") || licenceState.equals(getString(R.string.annuel_end))) {
            if(!isFcfaExempt) {
            new ExpiryNotifier(this).show(this);
            }else {
                Intent intent = new Intent(getBaseContext(), vegetal.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getBaseContext(), vegetal.class);
            startActivity(intent);
        }

    }

    /**
     * Opens the restauration MENU screen with no licence or password check.
     */
    public void card_menu(View view) {

        startActivity(new Intent(getBaseContext(), MENU.class));

    }

    /**
     * Posts a request to urldel with the fields all_stocks and ref_entreprise. The body is
     * all_stocks=all_stocks followed by the encoded company reference. The reply text is returned,
     * or null on any exception.
     */
    public class DeleteOnlineStockTask extends AsyncTask {

        @Override
        public void onPreExecute() {



        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = null;
            try {

                URL url = new URL(urldel);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream outn = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outn, "UTF-8"));
                String data = "" + URLEncoder.encode("all_stocks", "UTF-8") + "=" + URLEncoder.encode("all_stocks", "UTF-8");


                // Reads the static companyRef, so onCreate must set it before calling execute.
                data += "&" + URLEncoder.encode("ref_entreprise", "UTF-8") + "="
                        + URLEncoder.encode(gerant_main.companyRef, "UTF-8");

                writer.write(data);
                writer.flush();
                writer.close();
                outn.close();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                String line = "";
                result = "";
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                is.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }


            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread with the reply text, or null after a failure.
            String myResult = (String) result;

        }
    }

    /**
     * Adds one to monitoring/key by reading the monitoring node once and then writing the new
     * value. A missing or non-numeric value fails to parse and counts from 0, so the first call
     * for a key writes 1, and a stored 41 becomes 42. Errors in both steps are swallowed. It needs
     * the static database reference set by onCreate.
     */
    public static void incrementMonitoringCounter(String key) {
        try {
            database.child("monitoring").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    long currentCount = 0;
                    try {
                        currentCount = Long.parseLong(String.valueOf(dataSnapshot.child(key).getValue()));
                    } catch (Exception ignored) {}

                    long nouveauCount = currentCount + 1;

                    try {
                        database.child("monitoring/" + key).setValue(nouveauCount);
                    } catch (Exception ignored) {}
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gerant_main, menu);
        // Returning true lets the inflated options menu be shown in the action bar.
        return true;
    }

    // Drawer (nav_view) items are the options-menu entries: same actions, then the drawer closes.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        onOptionsItemSelected(item);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer at the same edge that onBackPressed tests.
        drawer.closeDrawer(8388611);
        return true;
    }

    /**
     * Handles toolbar items and, through onNavigationItemSelected, drawer items. Settings and shop
     * selection call finish after starting the next screen, so this activity must be launched
     * again to come back. The security item opens securite only when the passe preference is
     * empty; otherwise it shows RecoveryPasswordDialog. The return value is always the
     * superclass's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();


        if (id == R.id.action_settings) {
            Intent intent = new Intent(getBaseContext(), preference.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.licence) {
            Intent intent = new Intent(getBaseContext(), licence.class);
            startActivity(intent);

        } else if (id == R.id.assistant) {
            AssistantDialog vod = new AssistantDialog();
            vod.show(getSupportFragmentManager(), "");
        } else if (id == R.id.notes) {
            Intent intent = new Intent(this, notes.class);
            startActivity(intent);
        } else if (id == R.id.boutiques) {
            Intent intent = new Intent(this, multi_boutique.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.version_pc) {
            Intent intent = new Intent(getBaseContext(), install_pc.class);
            startActivity(intent);

        } else if (id == R.id.contacts) {
            Intent intent = new Intent(getBaseContext(), contacts.class);
            startActivity(intent);
        } else if (id == R.id.securite) {
            if (defaultPrefs.getString("passe", "").isEmpty()) {
                Intent intent = new Intent(getBaseContext(), securite.class);
                startActivity(intent);
            } else {
                RecoveryPasswordDialog mdp = new RecoveryPasswordDialog();
                mdp.show(getSupportFragmentManager(), getString(R.string.mot_de_passe));
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Uses the tapped card's title text as the routing label, so that text must match a case in
     * the routing switches. With priceMode equal to the prixdeventenegociable string it calls
     * openSection; otherwise it calls openSectionSecondary. priceMode holds the value read in
     * onCreate, where a missing setting gives none and therefore the secondary path.
     */
    public void card_vente(View view) {
        TextView titre = view.findViewById(R.id.cl_vente);
        String menu = titre.getText().toString();
        String mode_prix = priceMode;

        if (mode_prix.equals(getString(R.string.prixdeventenegociable))) {
            openSection(menu);
        } else {
            openSectionSecondary(menu);
        }
    }

    /**
     * Supplier credit, disbursement, profit expense, balance, receivables and cash cards always
     * call openSection, whatever the price mode. For these labels the two routing methods differ
     * only in which password dialog they show.
     */
    public void card_credit_fournisseur(View view) {
        TextView titre = view.findViewById(R.id.cl_credit_f);
        String menu = titre.getText().toString();
        openSection(menu);
    }

    public void card_decaissement(View view) {
        TextView titre = view.findViewById(R.id.cl_decaissement);
        String menu = titre.getText().toString();
        openSection(menu);
    }

    public void card_depense_benf(View view) {
        TextView titre = view.findViewById(R.id.cl_depense_benef);
        String menu = titre.getText().toString();
        openSection(menu);
    }

    /**
     * Re-reads prix_mode before routing and stores it in priceMode, so a change made elsewhere
     * applies on this tap. The default here is the fixes_non_n_gociable string, not none, but both
     * defaults lead to openSectionSecondary.
     */
    public void card_stock(View view) {
        TextView titre = view.findViewById(R.id.cl_stock);
        String menu = titre.getText().toString();
        String mode_prix = defaultPrefs.getString("prix_mode", getString(R.string.fixes_non_n_gociable));
        priceMode = mode_prix;
        if (mode_prix.equals(getString(R.string.prixdeventenegociable))) {
            openSection(menu);
        } else {
            openSectionSecondary(menu);
        }
    }

    public void card_bilan(View view) {
        TextView titre = view.findViewById(R.id.cl_bilan);
        String menu = titre.getText().toString();
        openSection(menu);
    }

    public void card_creance(View view) {
        TextView titre = view.findViewById(R.id.cl_creance);
        String menu = titre.getText().toString();
        openSection(menu);
    }

    public void card_caisse(View view) {
        TextView titre = view.findViewById(R.id.cl_caisse);
        String menu = titre.getText().toString();
        openSection(menu);
    }

    /**
     * Without a company reference (non_create), this opens the online configuration screen; with
     * one, it opens the online statistics screen.
     */
    public void card_online_business(View view) {
        Intent intent;
        String ref_entreprise = defaultPrefs.getString("ref_entreprise", "non_create");

        if (ref_entreprise.equals("non_create")) {
            intent = new Intent(this, configuration_online.class);
        } else {
            intent = new Intent(getApplicationContext(), stats_online.class);
        }
        startActivity(intent);
    }

}
