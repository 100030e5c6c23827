/*
 * Asks for the stored app password and, when it matches, opens the section of the app named by
 * target. The caller sets target before the dialog is shown, and onSaveInstanceState and
 * onCreateDialog carry it across recreation. On confirm, the listener compares the field with the
 * "passe" value from default SharedPreferences. It then picks one of two switches by the
 * R.string.language value, "fr" or "en". Each case either starts the section's activity or, for
 * licence-gated sections with an expired licenceStatus, shows ExpiryNotifier instead. Empty or
 * wrong input only produces a toast.
 */
package app.password.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.bilan;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.creances.creances;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.stocks;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.Banque;
import app.norvilia.com.comptable.R;

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;
import expiry.ExpiryNotifier;

public class PasswordCheckDialogFragment extends DialogFragment {
    public EditText passwordField;
    public SharedPreferences preferences;
    public View dialogView;
    /**
     * Section label that selects the destination; it must match a case label of the switch for the
     * current language. It must be non-null when confirm is clicked, because a switch on a null
     * String throws NullPointerException.
     */
    public String target;
    /**
     * Licence state text, read in onCreateDialog. Gated sections compare it against four expired
     * values to decide whether they open.
     */
    public String licenceStatus;

    /**
     * Public no-argument constructor, which the fragment framework calls when it recreates the
     * dialog. Fields start null here, so target comes back only through the saved state.
     */
    public PasswordCheckDialogFragment() {
        new ArrayList<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving target lets onCreateDialog restore it after a configuration change or process
        // restore, when the recreated fragment would otherwise hold null.
        outState.putString("target", target);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores only while target is still null, so a value set directly on this instance takes
        // precedence over the saved one.
        if (savedInstanceState != null && target == null) {
            target = savedInstanceState.getString("target");
        }
        dialogView = requireActivity().getLayoutInflater().inflate(R.layout.securite_enter_pass, null);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Read from a named private preferences file, not from the default preferences that hold
        // the password. With no licence entry, the default is the trial-period string. That
        // matches none of the four expired values, so gated sections open.
        licenceStatus=requireActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE).getString("licence",
                getString(R.string.periode_essai));
        passwordField = dialogView.findViewById(R.id.pass);

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Only the builder calls are guarded; the confirm listener runs later, outside this try.
        try {
            builder.setView(dialogView)
                    .setTitle("Entrer votre mot de passe")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           // Empty input is rejected first. As a result, an unset password, which
                           // reads as the empty default, can never match: the user sees either the
                           // error toast or the incorrect-code toast.
                           if (!TextUtils.isEmpty(passwordField.getText())) {
                                // The stored password is read at click time, so a change saved
                                // after the dialog opened is still honoured.
                                String password = preferences.getString("passe", "");
                                if (passwordField.getText().toString().equals(password)) {

                                    // The language resource decides which set of case labels
                                    // target is matched against. The two if blocks are
                                    // independent: a value other than "fr" or "en" leads to no
                                    // action, and the dialog just closes.
                                    String lang=getString(R.string.language);
                                    if(lang.equals("fr")){

                                    // A target that matches no case starts nothing; the positive
                                    // button has already dismissed the dialog.
                                    switch (target) {

                                        // Bank credit opens without a licence check.
                                        case "Credit banque": {
                                            Intent intent = new Intent(requireActivity(), Banque.class);
                                            startActivity(intent);
                                            break;
                                        }

                                        //stock gestion  display
                                        case "STOCK" : {

                                            // Expired means licenceStatus equals one of four
                                            // values: two fixed French strings, and the essaie_end
                                            // and annuel_end resources. A status saved in either
                                            // form is therefore recognised. Example: target
                                            // "STOCK", language "fr" and the default trial string
                                            // as status match none of the four, so stocks opens.
                                            // If the status equals essaie_end, ExpiryNotifier is
                                            // shown on the activity instead.
                                            if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end)) || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                expiryNotifier.show(requireActivity());
                                            }
                                            else{
                                                 Intent intent = new Intent(requireActivity(), stocks.class);
                                                 startActivity(intent);
                                            }
                                            break;
                                        }

                                        //Ventes gestion display
                                        case "VENTES": {

                                            // Same four-value expiry test as STOCK; the ventes
                                            // activity opens only while the licence is valid.
                                            if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end))  || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                expiryNotifier.show(requireActivity());
                                            }
                                            else {
                                                Intent intent = new Intent(requireActivity(), ventes.class);
                                                startActivity(intent);
                                            }
                                            break;

                                        }

                                        // Client credit is not licence-gated and opens creances
                                        // directly.
                                        case "Crédit Client": {

                                                Intent intent = new Intent(requireActivity(), creances.class);
                                                startActivity(intent);

                                            break;

                                        }

                                        //Decaissement gestion display
                                        case "DECAISSEMENT" : {
                                            // Disbursement uses the same expiry test before
                                            // opening decaissement.
                                            if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end))  || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                expiryNotifier.show(requireActivity());
                                            }
                                            else {
                                                //Calling the intent of the desired section
                                                Intent intent = new Intent(requireActivity(), decaissement.class);
                                                startActivity(intent);
                                            }
                                            break;
                                        }

                                        //Decaissement sur Benefice page
                                        case "DEPENSE SUR BENEFICE" : {
                                            // Same gate for expenses paid from profit, which open
                                            // depense_benef.
                                            if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end)) || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                expiryNotifier.show(requireActivity());
                                            }
                                            else {
                                                //Calling the intent of the desired section
                                                Intent intent = new Intent(requireActivity(), depense_benef.class);
                                                startActivity(intent);
                                            }
                                            break;
                                        }

                                        // RECETTES is gated and opens the same ventes activity as
                                        // VENTES. In the English switch, INCOME likewise shares
                                        // the SALES case.
                                        case "RECETTES" : {
                                            if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end)) || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                expiryNotifier.show(requireActivity());
                                            }
                                            else {
                                                //Calling the intent of the desired section
                                                Intent intent = new Intent(requireActivity(), ventes.class);
                                                startActivity(intent);
                                            }
                                            break;
                                        }

                                        // Supplier credit, the balance sheet and the cash register
                                        // below all open without a licence check.
                                        case "Credit Fournisseur": {
                                                Intent intent = new Intent(requireActivity(), credit_fournisseur.class);
                                                startActivity(intent);
                                            break;
                                        }

                                        //bilan déploiment
                                        case "BILAN": {

                                                Intent intent = new Intent(requireActivity(), bilan.class);
                                                startActivity(intent);
                                            break;
                                        }

                                        case "CAISSE": {
                                            //Calling the intent of the desired section
                                                Intent intent = new Intent(requireActivity(), caisse.class);
                                                startActivity(intent);

                                            break;
                                        }
                                    }
                                }
                                    // English labels lead to the same activities as the French
                                    // switch: Creances to creances, Loan to credit_fournisseur,
                                    // BALANCE SHEET to bilan and CASH REGISTER to caisse. The same
                                    // sections are gated: stock, sales, disbursement and expense
                                    // on profit.
                                    if(lang.equals("en")){
                                        // "Credit banque" and "STOCK" use identical labels in both
                                        // switches, so these two targets work under either
                                        // language.
                                        switch (target) {

                                            case "Credit banque": {
                                                Intent intent = new Intent(requireActivity(), Banque.class);
                                                startActivity(intent);
                                                break;
                                            }

                                            //stock gestion  display
                                            case "STOCK" : {

                                                // The expiry test appears in nine places in this
                                                // method, five in the French switch and four here. A
                                                // change to the expired values must be made in each
                                                // of them.
                                                if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end))  || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                    ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                    expiryNotifier.show(requireActivity());
                                                }
                                                else{
                                                    Intent intent = new Intent(requireActivity(), stocks.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                            }

                                            //Ventes gestion display
                                            case "INCOME":
                                            // INCOME falls through to SALES, so both labels open
                                            // ventes under the same licence gate.
                                            case "SALES": {

                                                if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end))  || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                    ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                    expiryNotifier.show(requireActivity());
                                                }
                                                else {
                                                    Intent intent = new Intent(requireActivity(), ventes.class);
                                                    startActivity(intent);
                                                }
                                                break;

                                            }

                                            // Client credit under its English label, opened
                                            // without a licence check.
                                            case "Creances": {

                                                Intent intent = new Intent(requireActivity(), creances.class);
                                                startActivity(intent);

                                                break;

                                            }

                                            //Decaissement gestion display
                                            case "DISBURSEMENT" : {
                                                // Disbursement under its English label, gated the
                                                // same way before opening decaissement.
                                                if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end))  || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                    ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                    expiryNotifier.show(requireActivity());
                                                }
                                                else {
                                                    //Calling the intent of the desired section
                                                    Intent intent = new Intent(requireActivity(), decaissement.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                            }

                                            //Decaissement sur Benefice page
                                            case "EXPENSE ON PROFIT" : {
                                                // Expense on profit under its English label, gated
                                                // before opening depense_benef.
                                                if(licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end)) || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))){
                                                    ExpiryNotifier expiryNotifier =new ExpiryNotifier(requireContext());
                                                    expiryNotifier.show(requireActivity());
                                                }
                                                else {
                                                    //Calling the intent of the desired section
                                                    Intent intent = new Intent(requireActivity(), depense_benef.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                            }

                                            // Loan opens supplier credit without a licence check,
                                            // like "Credit Fournisseur" in the French switch.
                                            case "Loan": {
                                                Intent intent = new Intent(requireActivity(), credit_fournisseur.class);
                                                startActivity(intent);
                                                break;
                                            }

                                            //bilan déploiment
                                            case "BALANCE SHEET": {

                                                // The balance sheet opens bilan with no licence
                                                // check.
                                                Intent intent = new Intent(requireActivity(), bilan.class);
                                                startActivity(intent);
                                                break;
                                            }

                                            case "CASH REGISTER": {
                                                //Calling the intent of the desired section
                                                Intent intent = new Intent(requireActivity(), caisse.class);
                                                // The cash register opens caisse with no licence
                                                // check.
                                                startActivity(intent);

                                                break;
                                            }
                                        }
                                    }


                                } else {
                                    // A wrong password only shows a toast. The dialog still
                                    // closes, so the user must reopen it to try again.
                                    Toast.makeText(requireContext(), getString(R.string.code_incorrect), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.create();
    }
}
