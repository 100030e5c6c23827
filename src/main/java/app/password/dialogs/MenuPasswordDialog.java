/*
 * Gates menu entries behind a password. The dialog fragment compares what the user types with the
 * "passe" value in the default shared preferences, then opens the activity that matches the
 * menuItem label. The caller must set menuItem before the dialog is shown; onSaveInstanceState
 * stores it and onCreateDialog restores it when the fragment is recreated. The licence status is
 * read once while the dialog is built. Several entries then check it against four expiry strings
 * and show an ExpiryNotifier instead of opening the screen. The language resource decides whether
 * French or English labels are matched.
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

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.bilan.bilan;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.creances.creances;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.sm_stocks;

import expiry.ExpiryNotifier;

public class MenuPasswordDialog extends androidx.fragment.app.DialogFragment {
    // Déclaration des variables membres
    public View dialogView;
    /**
     * Bound in onCreateDialog and read only when the confirm button is clicked, so it is non-null
     * whenever the click listener runs.
     */
    public EditText passwordField;
    /**
     * menuItem is matched exactly, including case and accents, against the case labels below, and
     * it must be non-null when confirm is pressed, because a switch on a null String throws a
     * NullPointerException. licenceStatus is captured once per dialog creation, so a licence
     * change made while the dialog is open is not seen until it is rebuilt.
     */
    public String menuItem, licenceStatus;
    // Déclaration des variables membres
    public SharedPreferences preferences;


    /**
     * Builds the view, loads the preferences and licence status, and wires both buttons. All
     * navigation happens inside the positive-button listener, not here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Restauration de l'élément de menu après recréation du fragment
        if (savedInstanceState != null && menuItem == null) {
            // The saved value is used only when the field is still null, so a label the caller set
            // on the new instance is not overwritten by the older saved one.
            menuItem = savedInstanceState.getString("menuItem");
        }

        // No parent is passed because the view is handed to AlertDialog.setView below, which
        // attaches it to the dialog's own container.
        dialogView = requireActivity().getLayoutInflater().inflate(R.layout.securite_enter_pass, null);
        // Récupération des préférences par défaut
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Récupération du statut de la licence (depuis les préférences)
        SharedPreferences licencePrefs = requireActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        // The licence is read from a named preference file, not from the default preferences that
        // hold the password. When the key is missing, the trial-period resource string is used,
        // and that counts as valid unless it equals one of the four expiry strings tested later.
        licenceStatus = licencePrefs.getString("licence", getString(R.string.periode_essai));
        // Liaison du champ de saisie
        passwordField = dialogView.findViewById(R.id.pass);

        // The builder is created outside the try so that builder.create() at the end always has an
        // instance, even if the configuration throws.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // If any configuration call fails, the stack trace is printed and the dialog is still
        // created with whatever had been set up to that point.
        try{
            // Configuration de l'AlertDialog
            builder.setView(dialogView).
                    setTitle("Entrer votre mot de passe")
                    // Bouton (Oui/Ok)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        // Runs the checks in order: empty input, then password match, then
                        // language, then menu label. Each failure shows its own toast. If no
                        // "passe" is stored, pwd is "", and since empty input is rejected first,
                        // no typed text can ever match, so every attempt shows the incorrect-code
                        // toast.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Si le champ de saisie n'est pas vide
                            if (!TextUtils.isEmpty(passwordField.getText())){

                                // On récupère le mot de passe enregistré dans les préférences
                                String pwd = preferences.getString("passe", "");
                                // Si la saisie correspond au mot de passe enregistré
                                if (passwordField.getText().toString().equals(pwd)){

                                    // Récupération du mode de vente
                                    String mode = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("mode_vente", "none");
                                    // Vérification de la langue de l'application (selon les ressources)
                                    String l = getString(R.string.language);

                                    // Détermination de l'action en fonction de la langue
                                    if (l.equals("fr")) {
                                        // French labels. An unknown label falls to default, so a
                                        // correct password then closes the dialog and opens
                                        // nothing.
                                        switch (menuItem) {
                                            case "RECETTES":
                                            // "RECETTES" has no body and falls through, so both
                                            // labels open the sales screen under the same licence
                                            // test. The test passes only when licenceStatus equals
                                            // none of the two literal expiry strings and the two
                                            // expiry resource strings.
                                            case "VENTES":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {
                                                    // Création d'un Intent pour ouvrir la page de vente
                                                    Intent intent = new Intent(requireActivity(), ventes.class);
                                                    startActivity(intent);
                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }

                                                break;
                                            // The licence test is written the positive way round
                                            // here, so the branches are swapped compared with the
                                            // other cases. A match on any expiry string shows the
                                            // notifier, otherwise the screen opens.
                                            case "Canal+ / Unité":
                                                if (licenceStatus.equals("Période d'essai terminée") || licenceStatus.equals(getString(R.string.essaie_end))
                                                        || licenceStatus.equals("licence annuelle terminée") || licenceStatus.equals(getString(R.string.annuel_end))) {
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                } else {
                                                    startActivity(new Intent(requireActivity(), app.norvilia.com.comptable.GERANT.CANAL_UNIT.ventes_canal_unite.class));
                                                }
                                                break;
                                            // No licence test, so this screen opens whenever the
                                            // password is correct, even after the licence has
                                            // expired.
                                            case "Crédit Client":

                                                Intent intent_creance = new Intent(requireActivity(), creances.class);
                                                startActivity(intent_creance);

                                                break;
                                            // Same four-string licence test as the sales entry.
                                            // Only a status outside the expiry values opens the
                                            // stock screen.
                                            case "STOCK":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {

                                                    Intent stocks = new Intent(requireActivity(), sm_stocks.class);
                                                    startActivity(stocks);
                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }
                                                break;
                                            // Licence-gated like sales and stock. An expired
                                            // status shows the notifier instead of the
                                            // disbursement screen.
                                            case "DECAISSEMENT":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {

                                                    // Création d'un Intent pour ouvrir la page de décaissement (boutique)
                                                    Intent intent = new Intent(requireActivity(), decaissement.class);
                                                    startActivity(intent);

                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }
                                                break;
                                            // Opens without a licence test.
                                            case "BILAN":
                                                Intent intent_bilan = new Intent(requireActivity(), bilan.class);
                                                startActivity(intent_bilan);
                                                break;

                                            // Licence-gated. Note that this label has no accents,
                                            // so the caller must pass it without accents to match.
                                            case "DEPENSE SUR BENEFICE":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {

                                                    // Création d'un Intent pour ouvrir la page de dépense sur bénéfice
                                                    Intent intent = new Intent(requireActivity(), depense_benef.class);
                                                startActivity(intent);

                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }
                                                break;

                                            // Opens without a licence test.
                                            case "CAISSE":
                                                // Création d'un Intent pour ouvrir la page de caisse
                                                Intent intent_cai = new Intent(requireActivity(), caisse.class);
                                                startActivity(intent_cai);
                                                break;

                                            // This label is written without an accent on "Credit",
                                            // unlike "Crédit Client", and the match is exact
                                            // character for character.
                                            case "Credit Fournisseur":
                                                // Création d'un Intent pour ouvrir la page de crédit fournisseur
                                                Intent cred_four = new Intent(requireActivity(), credit_fournisseur.class);
                                                startActivity(cred_four);
                                                break;
                                            // Unmatched labels are silently ignored.
                                            default:
                                                // Aucune action pour un élément inconnu
                                                break;
                                        }
                                    }

                                    // This is a separate if rather than an else-if, but since l
                                    // cannot equal both "fr" and "en", at most one switch runs. If
                                    // the language resource is any other value, a correct password
                                    // closes the dialog without opening anything.
                                    if (l.equals("en")) {

                                        // English labels. There is no Canal+ entry here, so that
                                        // screen can be reached only through the French labels.
                                        switch (menuItem) {
                                            case "INCOME":
                                            // "INCOME" falls through to "SALES", and both use the
                                            // same four-string licence test as the French sales
                                            // case.
                                            case "SALES":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {
                                                    // Création d'un Intent pour ouvrir la page de vente
                                                    Intent intent = new Intent(requireActivity(), ventes.class);
                                                    startActivity(intent);
                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }

                                                break;
                                            // This label opens the same receivables screen as
                                            // "Crédit Client", with no licence test.
                                            case "Creances":

                                                Intent intent_creance = new Intent(requireActivity(), creances.class);
                                                startActivity(intent_creance);

                                                break;
                                            // The label is the same in both languages and is
                                            // licence-gated the same way.
                                            case "STOCK":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {

                                                    Intent stocks = new Intent(requireActivity(), sm_stocks.class);
                                                    startActivity(stocks);
                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }
                                                break;
                                            // Licence-gated. It opens the same disbursement
                                            // activity as "DECAISSEMENT".
                                            case "DISBURSEMENT":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {

                                                    // Création d'un Intent pour ouvrir la page de décaissement (boutique)
                                                    Intent intent = new Intent(requireActivity(), decaissement.class);
                                                    startActivity(intent);

                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }
                                                break;
                                            // Opens the balance screen without a licence test.
                                            case "BALANCE SHEET":
                                                Intent intent_bilan = new Intent(requireActivity(), bilan.class);
                                                startActivity(intent_bilan);
                                                break;

                                            // Licence-gated. It opens the same expense-on-profit
                                            // activity as the French entry.
                                            case "EXPENSE ON PROFIT":
                                                // Vérification de la validité de la licence
                                                if (!licenceStatus.equals("Période d'essai terminée") &&
                                                        !licenceStatus.equals(getString(R.string.essaie_end)) &&
                                                        !licenceStatus.equals("licence annuelle terminée") &&
                                                        !licenceStatus.equals(getString(R.string.annuel_end))) {

                                                    // Création d'un Intent pour ouvrir la page de dépense sur bénéfice
                                                    Intent intent = new Intent(requireActivity(), depense_benef.class);
                                                startActivity(intent);
                                                } else {
                                                    // Affichage d'une notification d'expiration
                                                    new ExpiryNotifier(requireContext()).show(requireActivity());
                                                }
                                                break;

                                            // Opens the cash screen without a licence test.
                                            case "CASH REGISTER":
                                                // Création d'un Intent pour ouvrir la page de caisse
                                                Intent intent_cai = new Intent(requireActivity(), caisse.class);
                                                startActivity(intent_cai);
                                                break;

                                            // "Loan" opens the supplier-credit activity, the same
                                            // target as "Credit Fournisseur".
                                            case "Loan":
                                                // Création d'un Intent pour ouvrir la page de crédit fournisseur
                                                Intent cred_four = new Intent(requireActivity(), credit_fournisseur.class);
                                                startActivity(cred_four);
                                                break;
                                            // Unmatched labels do nothing, as in the French
                                            // switch.
                                            default:
                                                // Aucune action pour un élément inconnu
                                                break;
                                        }
                                    }

                                }else {

                                    // Mot de passe incorrect
                                    Toast.makeText(requireContext(), getString(R.string.code_incorrect), Toast.LENGTH_LONG).show();
                                }

                            }else {

                                // Champ de saisie vide
                                Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    // Bouton (Annuler/Cancel)
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        // The listener body is empty. The AlertDialog dismisses itself on any
                        // button click, so both buttons close the dialog and only confirm acts
                        // first.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ne rien faire ici
                        }
                    });

        }catch (Exception e){

            // The exception is only logged, and execution continues to create the dialog.
            e.printStackTrace();
        }

        // create() builds the dialog but does not show it. DialogFragment shows the returned
        // dialog itself.
        return builder.create();
    }

    /**
     * Saves menuItem so onCreateDialog can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass state is saved before the label is added to the same bundle.
        super.onSaveInstanceState(outState);
        // Sauvegarde de l'élément de menu pour la recréation du fragment
        outState.putString("menuItem", menuItem);
    }
}
