/*
 * Records a sale when the confirm button is clicked. It needs a positive quantity and a filled
 * result. When the stored MODE is "mode limite", it first adds this sale's amount to the
 * stats.DailyTotals total and refuses once that passes 50000. A sale is stored only if warnIfLoss
 * returns false. It then optionally registers the client, writes the record with addEncaissement,
 * refreshes the list and closes the dialog.
 */
package app.invoice.pdf;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

public class SaleConfirmListener implements View.OnClickListener {

    public final facture facture;
    
    public SaleConfirmListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onClick(View view) {
        // The trimmed name is shown in clientView before any check, so it updates even when the
        // sale is rejected.
        facture.clientName = facture.clientInput.getText().toString().trim();

        facture.clientView.setText(facture.clientName);

        // An empty quantity makes the click do nothing, with no message shown.
        if (!validation.FieldValidator.isEmpty(facture.quantityInput)){

            double quantite = parsing.NumberParser.parse(facture.quantityInput);
            // A zero or negative quantity shows the lockquantite message instead.
            if (quantite > 0) {

                SharedPreferences pref_mode = facture.getSharedPreferences("app.norvilia.com.comptable", 0);
                // A missing MODE reads as "", which takes the unrestricted branch.
                String mode = pref_mode.getString("MODE", "");
                // Stays "" when no client name is typed, and that empty id is what gets stored.
                String clientid = "";

                if (mode.equals("mode limite")){

                    try {
                        long recette = new stats.DailyTotals(facture).total;
                        if (!TextUtils.isEmpty(facture.quantityInput.getText().toString()) && !TextUtils.isEmpty(facture.resultView.getText().toString())) {
                            // The result text is truncated to a long, so "1999.9" adds 1999. For
                            // example, 48000 + 2500 = 50500 is blocked, while 48000 + 2000 = 50000
                            // is allowed because the test is strictly greater.
                            long totalRecette = recette + new Double(facture.resultView.getText().toString()).longValue();
                            String label = gerant_main.mode;
                            // the limited mode blocks sales once the revenue threshold is passed
                            if (totalRecette > 50000L) {
                                Toast.makeText(facture, R.string.seuilrecette, Toast.LENGTH_LONG).show();
                                new expiry.ExpiryNotifier(facture).show(true);
                                // Returning here leaves the dialog open and writes nothing.
                                return;
                            }
                            if (facture.productChoices.size() > 0){
                                facture.selectedName = facture.spinner.getSelectedItem().toString();
                                // The discount is fixed at 0 in both branches; it is passed to
                                // warnIfLoss and also stored.
                                double discount = 0;
                                long vendu = new Double(facture.resultView.getText().toString()).longValue();
                                boolean isLimite = facture.warnIfLoss(discount, vendu);
                                // When warnIfLoss returns true, nothing is written and the dialog
                                // stays open.
                                if (!isLimite){
                                    if(!TextUtils.isEmpty(facture.clientInput.getText())){
                                        // The client is inserted by trimmed name and its id is
                                        // read back by the same name.
                                        facture.db.insertClient(facture.clientInput.getText().toString().trim());
                                        clientid = facture.db.getClientIdByName(facture.clientInput.getText().toString().trim());
                                    }
                                    // The quantity is parsed again from the raw text with
                                    // Double.parseDouble rather than NumberParser. A value that
                                    // fails to parse here throws and ends in the generic toast.
                                    facture.db.addEncaissement(facture.saleDate, String.valueOf(facture.saleTime), facture.selectedName, Double.parseDouble(facture.quantityInput.getText().toString()), new Double(facture.resultView.getText().toString()).longValue(), discount, clientid);
                                    // The list is refreshed before the dialog is dismissed, and
                                    // gerant_main.dialogShown is set only after a successful
                                    // write.
                                    facture.refreshList();
                                    facture.dialog.dismiss();
                                    gerant_main.dialogShown = true;
                                }
                            }else{
                                Toast.makeText(facture, facture.getString(R.string.insertproduit), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(facture, facture.getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception x) {
                        Toast.makeText(facture, "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();
                    }

                }else{

                    try {
                        // Here the product list is checked before the fields, the reverse of the
                        // limited branch. With both missing, this branch shows insertproduit while
                        // the limited one shows calcul_avant.
                        if (facture.productChoices.size() > 0){
                            facture.selectedName = facture.spinner.getSelectedItem().toString();
                            if (!TextUtils.isEmpty(facture.quantityInput.getText().toString()) && !TextUtils.isEmpty(facture.resultView.getText().toString())) {
                                double discount = 0;
                                long vendu = new Double(facture.resultView.getText().toString()).longValue();
                                boolean isLimite = facture.warnIfLoss(discount, vendu);
                                if (!isLimite){
                                    if(!TextUtils.isEmpty(facture.clientInput.getText())){
                                        facture.db.insertClient(facture.clientInput.getText().toString().trim());
                                        clientid = facture.db.getClientIdByName(facture.clientInput.getText().toString().trim());
                                    }
                                    facture.db.addEncaissement(facture.saleDate, String.valueOf(facture.saleTime), facture.selectedName, Double.parseDouble(facture.quantityInput.getText().toString()), new Double(facture.resultView.getText().toString()).longValue(), discount, clientid);
                                    facture.refreshList();
                                    facture.dialog.dismiss();
                                    gerant_main.dialogShown = true;
                                }

                            }else{
                                Toast.makeText(facture, facture.getString(R.string.calcul_avant), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(facture, facture.getString(R.string.insertproduit), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception x) {
                        // Any exception in the branch, including a failed parse or database call,
                        // shows only this generic message.
                        Toast.makeText(facture, "Problème détecté .Veuillez bien remplir les champs", Toast.LENGTH_LONG).show();
                    }
                }
            }else {
                Toast.makeText(facture.getApplicationContext(), facture.getString(R.string.lockquantite), Toast.LENGTH_LONG).show();
            }
        }
    }
}
