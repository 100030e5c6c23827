/*
 * Handles the confirm button of a stock-supply dialog for one product, reading the dialog's fields
 * and writing the purchase through the activity's database. One of three paths runs. A quantity
 * without a price only adds stock. A cash purchase recomputes the average cost and offers to
 * deduct that cost from the cash register. Any other payment mode also records a supplier credit
 * and offers to deduct the amount paid. Working values live in fields of the passed activity,
 * which the nested confirmation callbacks read later.
 */
package purchase;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;
import parsing.NumberParser;
import validation.FieldValidator;

import com.google.android.material.snackbar.Snackbar;

public class PurchaseClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds the shared purchase state (stock level, prices, date, time) and the database; onClick
     * reads and overwrites its fields rather than using local variables.
     */
    public final sm_approvisionnement activity;
    public final EditText quantityField;
    public final EditText priceField;
    public final AutoCompleteTextView supplierField;
    /**
     * Product label stored with each supply record and built into the disbursement descriptions.
     */
    public final String productName;
    public final Spinner paymentSpinner;
    public final EditText cashField;
    public final EditText paidField;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Anchor view for every Snackbar here, including those shown later from the confirmation
        // callbacks.
        View rootView = activity.findViewById(android.R.id.content);
        // quantity given without a cost: only the stock is updated
        if (!FieldValidator.isEmpty(quantityField) && FieldValidator.isEmpty(priceField)) {
            // Stock-only path: the unit price and amount already held by the activity are written
            // unchanged, so the average cost is not recalculated.
            activity.stockLevel += Double.parseDouble(quantityField.getText().toString());
            // A missing supplier name is stored as an empty string in the supply record.
            String supplier = TextUtils.isEmpty(supplierField.getText().toString()) ? "" : supplierField.getText().toString();

            activity.database.openWritableDatabase();

            activity.database.insertApprovisionnement(activity.approvalDate, productName, activity.stockLevel, activity.amount, activity.unitPrice, NumberParser.parse(quantityField), String.valueOf(activity.approvalTime), supplier);
            dialog.dismiss();

            Snackbar.make(rootView, "-" + activity.getString(R.string.ajout_effectue), Snackbar.LENGTH_LONG).show();
        } else if (paymentSpinner.getSelectedItem().toString().equals("en espèce")) {
            // Reached only when the spinner's current item text equals "en espèce" exactly; both
            // quantity and cash must be filled, otherwise nothing is written and the early return
            // skips the flag set at the end.
            if (FieldValidator.isEmpty(quantityField) || FieldValidator.isEmpty(cashField)) {
                Snackbar.make(rootView, "Veuilez préciser la quantité et le coût ", Snackbar.LENGTH_LONG).show();
                return;
            } else {
                // The stock before this purchase must be saved before stockLevel grows below;
                // otherwise the new quantity would also be weighted at the old unit price.
                activity.previousStock = activity.stockLevel;
                activity.purchasedQuantity = NumberParser.parse(quantityField);
                // The purchase price comes from the activity's amount, not the dialog's price
                // field; with 10 units in stock at unit price 100 and 5 bought at 130, the average
                // below is (10·100 + 5·130) / 15 = 110.
                activity.purchasePrice = activity.amount;
                // weighted average over the previous stock and the added quantity
                activity.costValue = (activity.previousStock * activity.unitPrice + activity.purchasePrice * activity.purchasedQuantity) / (activity.previousStock + activity.purchasedQuantity);
                String supplier = TextUtils.isEmpty(supplierField.getText().toString()) ? "" : supplierField.getText().toString();
                activity.stockLevel += Double.parseDouble(quantityField.getText().toString());
                activity.database.openWritableDatabase();

                // The recomputed average cost, rather than the old unit price, is stored alongside
                // the increased stock level.
                activity.database.insertApprovisionnement(activity.approvalDate, productName, activity.stockLevel, activity.amount, activity.costValue, NumberParser.parse(quantityField), String.valueOf(activity.approvalTime), supplier);
                // A supplier entry is added only when a name was typed, and the name is trimmed of
                // surrounding spaces.
                if (!TextUtils.isEmpty(supplierField.getText().toString())) {
                    activity.database.insertFournisseur(activity.approvalDate, String.valueOf(activity.approvalTime), supplierField.getText().toString().trim());

                }
                Snackbar.make(rootView, "-" + activity.getString(R.string.ajout_effectue), Snackbar.LENGTH_LONG).show();

                dialog.dismiss();

                // The follow-up question appears once this dialog is dismissed; its callback reads
                // purchasedQuantity and purchasePrice from the activity at click time, not when
                // the dialog is built.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle("Decaissement")
                        .setMessage("Souhaitez vous que le decaissement de " + (long) (activity.purchasedQuantity * activity.purchasePrice) + " soit pris en compte ? ")
                        .setPositiveButton("Oui", (dialog1, which1) -> {
                            // The cost is quantity times price cast to long, which drops any
                            // fraction: 2.5 units at 99 gives 247. The same value goes into both
                            // disbursement tables and is taken off the cash balance.
                            activity.database.insertDecaissement(activity.approvalDate, String.valueOf(activity.approvalTime), "Achat " + activity.purchasedQuantity + " " + productName, "Achat de marchandises", (long) (activity.purchasedQuantity * activity.purchasePrice));
                            activity.database.insertDecaissementUnique(activity.approvalDate, String.valueOf(activity.approvalTime), "Achat " + activity.purchasedQuantity + " " + productName, (long) (activity.purchasedQuantity * activity.purchasePrice));
                            // The new balance is the stored balance read here minus the cost, so
                            // this read must come before the update.
                            double lastBalance = activity.database.getCaisseBalance();
                            activity.database.updateCaisse(lastBalance - (long) (activity.purchasedQuantity * activity.purchasePrice));
                            Snackbar.make(rootView, "-" + activity.getString(R.string.decaissement_effectue), Snackbar.LENGTH_LONG).show();
                        }).setNegativeButton("Non", (dialog12, which12) -> {

                }).show();
            }
        } else{
            // Parsed before validation; an empty paid field stores 0 as the amount paid.
            activity.paidAmount = FieldValidator.isEmpty(paidField) ? 0 :Long.parseLong(paidField.getText().toString());
            // Quantity, price and supplier name are all required on the credit path, while the
            // paid amount is optional.
            if (FieldValidator.isEmpty(quantityField) || FieldValidator.isEmpty(priceField) || TextUtils.isEmpty(supplierField.getText().toString())) {
                Snackbar.make(rootView, "Veuilez mentionner la quantité , le coût, le nom du fournisseur et le montant payé", Snackbar.LENGTH_LONG).show();
                return;
            } else {
                // Same average-cost update as the cash path, with the old stock saved before
                // stockLevel is increased.
                activity.previousStock = activity.stockLevel;
                activity.purchasedQuantity = NumberParser.parse(quantityField);
                activity.purchasePrice = activity.amount;
                // weighted average over the previous stock and the added quantity
                activity.costValue = (activity.previousStock * activity.unitPrice + activity.purchasePrice * activity.purchasedQuantity) / (activity.previousStock + activity.purchasedQuantity);
                String supplier = TextUtils.isEmpty(supplierField.getText().toString()) ? "" : supplierField.getText().toString();
                activity.stockLevel += Double.parseDouble(quantityField.getText().toString());
                activity.database.openWritableDatabase();

                activity.database.insertApprovisionnement(activity.approvalDate, productName, activity.stockLevel, activity.amount, activity.costValue, NumberParser.parse(quantityField), String.valueOf(activity.approvalTime), supplier);

                // The supplier name was checked as non-empty above, so a supplier entry is always
                // added here, without trimming.
                activity.database.insertFournisseur(activity.approvalDate, String.valueOf(activity.approvalTime), supplierField.getText().toString());

                // The credit record keeps the total cost, quantity times price, next to the amount
                // paid; 4 units at 250 with 300 paid stores 1000 and 300.
                activity.database.insertCreditFournisseur(activity.approvalDate, String.valueOf(activity.approvalTime), supplierField.getText().toString(), productName, NumberParser.parse(quantityField), activity.purchasedQuantity * activity.purchasePrice, activity.paidAmount);

                Snackbar.make(rootView, "-" + activity.getString(R.string.ajout_effectue), Snackbar.LENGTH_LONG).show();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Only the amount actually paid is offered as a cash outflow, not the full
                // purchase cost.
                builder.setTitle("Decaissement")
                        .setMessage("Souhaitez vous que le decaissement de " + activity.paidAmount + " soit pris en compte ? ")
                        .setPositiveButton("Oui", (dialog1, which1) -> {
                            activity.database.insertDecaissement(activity.approvalDate, String.valueOf(activity.approvalTime), "Achat " + activity.purchasedQuantity + " " + productName, "Achat de marchandises", activity.paidAmount);
                            activity.database.insertDecaissementUnique(activity.approvalDate, String.valueOf(activity.approvalTime), "Achat " + activity.purchasedQuantity + " " + productName, activity.paidAmount);
                            double lastBalance = activity.database.getCaisseBalance();
                            activity.database.updateCaisse(lastBalance - activity.paidAmount);
                            Snackbar.make(rootView, "-" + activity.getString(R.string.decaissement_effectue), Snackbar.LENGTH_LONG).show();
                        }).setNegativeButton("Non", (dialog12, which12) -> {

                }).show();
                // On this path the supply dialog is dismissed after the confirmation dialog has
                // been shown.
                dialog.dismiss();
            }

        }
        // Set at the end of every path that completes; the early returns on missing input skip it.
        gerant_main.dialogShown = true;

    }

    /**
     * Only stores the views, product name and state holder; nothing is read until onClick runs.
     */
    public PurchaseClickListener(sm_approvisionnement activity, EditText quantityField, EditText priceField, AutoCompleteTextView supplierField, String productName, Spinner paymentSpinner, EditText cashField, EditText paidField) {
        this.activity = activity;
        this.quantityField = quantityField;
        this.priceField = priceField;
        this.supplierField = supplierField;
        this.productName = productName;
        this.paymentSpinner = paymentSpinner;
        this.cashField = cashField;
        this.paidField = paidField;
    }
}
