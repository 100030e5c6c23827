/*
 * Records an approvisionnement when the dialog's confirm button is pressed. It adds the entered
 * quantity to the activity's running stock level and inserts a row with the date, supplier, new
 * stock level, purchase cost, a unit price and a millisecond timestamp. The cost is the activity's
 * amount, which the price watchers last stored. With a quantity and an empty count field, the
 * activity's current unitPrice is stored. With quantity, count and cost all filled, a weighted
 * average of the old unit price and the new cost is stored instead.
 */
package purchase;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.approvisionnement.sm_approvisionnement;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import validation.FieldValidator;
import parsing.NumberParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveStockDialogListener implements DialogInterface.OnClickListener {
    public final EditText amountField;
    public final EditText countField;
    public final EditText costField;
    public final String supplierName;
    public final sm_approvisionnement activity;

    public SaveStockDialogListener(sm_approvisionnement activity, EditText amountField,
                                   EditText countField, String supplierName, EditText costField) {
        this.activity = activity;
        this.amountField = amountField;
        this.countField = countField;
        this.supplierName = supplierName;
        this.costField = costField;
    }

    public void onClick(DialogInterface dialogInterface, int whichButton) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat monthFormat  = new SimpleDateFormat("MM");
        String month = monthFormat.format(date).toString();
        SimpleDateFormat yearFormat  = new SimpleDateFormat("yyyy");
        String year = yearFormat.format(date).toString();
        String formattedDate = dateFormat.format(date);
        // One Date supplies both the dd-MM-yyyy text and the timestamp, which is stored as a
        // string.
        long timestamp = date.getTime();

        // This branch needs a quantity and an empty count field; the cost field is not checked
        // here.
        if (!FieldValidator.isEmpty(amountField) && FieldValidator.isEmpty(countField)) {
            double previousStock = activity.stockLevel;

            double enteredQuantity =  Double.parseDouble(amountField.getText().toString());

            // stockLevel is raised before the insert, so the row holds the level after this
            // purchase; for example, 40 in stock plus 10 entered stores 50.
            activity.stockLevel = previousStock + enteredQuantity;

            activity.database.openWritableDatabase();
            activity.database.insertApprovisionnement(formattedDate,
                    supplierName,
                    activity.stockLevel,
                    activity.amount,
                    activity.unitPrice,
                    NumberParser.parse(amountField),
                    String.valueOf(timestamp),
                    "");
            Toast.makeText(activity.getBaseContext(), activity.getString(R.string.effectue), Toast.LENGTH_LONG).show();

            dialogInterface.dismiss();
        } else if (FieldValidator.isEmpty(amountField) || FieldValidator.isEmpty(costField)) {

            // Reached when the count field has text but the quantity or cost is empty. Nothing is
            // saved, and the return also skips setting dialogShown at the end.
            Toast.makeText(activity.getBaseContext(), "Veuilez préciser la quantité et le coût ", Toast.LENGTH_LONG).show();
            return;
        } else {

            double previousStock =  activity.stockLevel;
            double enteredQuantity = NumberParser.parse(amountField);
            // weighted average of the new cost and the current unit price
            double averageCost = (activity.amount * (enteredQuantity) + activity.unitPrice * previousStock) / (enteredQuantity + previousStock);

            // For example, 40 units at unit price 100 plus 10 new at cost 150 give (150×10 +
            // 100×40) / 50 = 110. If stock and entered quantity sum to 0, the double division
            // yields NaN or infinity instead of throwing.
            double previousStock2 = activity.stockLevel;

            double enteredQuantity2 =  Double.parseDouble(amountField.getText().toString());

            activity.stockLevel = previousStock2 + enteredQuantity2;

            activity.database.openWritableDatabase();
            // This row stores the averaged cost in the unit price position, but activity.unitPrice
            // itself is not changed here.
            activity.database.insertApprovisionnement(formattedDate,
                    supplierName, activity.stockLevel, activity.amount, averageCost,
                    NumberParser.parse(amountField),
                    String.valueOf(timestamp),
                    "");
            dialogInterface.dismiss();
            Toast.makeText(activity.getBaseContext(), activity.getString(R.string.effectue), Toast.LENGTH_LONG).show();
        }
        // Set after either saving branch, but not when the missing-field return is taken.
        gerant_main.dialogShown = true;
    }
}
