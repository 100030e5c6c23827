/*
 * Reverses an expense charged to profit once the user confirms it. The amount is added back to
 * both the cash balance and the profit. Then the matching decaissement and expense-on-profit rows
 * for depense_benef's selected day are deleted, and its list is refreshed. The fields hold the
 * values that identify the entry, while the database handle and the day are static members of
 * depense_benef.
 */
package app.dialog;

import android.content.DialogInterface;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.depense_benef;

public class DepenseBenefConfirmListener implements DialogInterface.OnClickListener{

    public final depense_benef owner;
    public final String amount;
    public final String motif;
    public final String note;

    public DepenseBenefConfirmListener(depense_benef DepenseBenef, String amount, String motif, String note) {
        owner = DepenseBenef;
        this.amount = amount;
        this.motif = motif;
        this.note = note;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            depense_benef.database = ComptableDbHelper.getInstance(owner.getApplication());
            depense_benef.database.openWritableDatabase();
            double Sold = depense_benef.database.getCaisseBalance();
            // The amount is cut to whole units, so "800.5" adds back 800. Unlike the decaissement
            // listener, no category is checked here, and the profit is always credited.
            double reference = new Double(amount).longValue();
            double newSold = Sold + reference;
            try {
                depense_benef.database.updateCaisse(newSold);
                double balance = depense_benef.database.getBenefice();
                double restitution = new Double(amount).longValue();
                double newBalance = balance + restitution;
                try {
                    // The profit update and both deletions share one try block, so if any of them
                    // fails, the list is not refreshed.
                    depense_benef.database.updateBenefice(newBalance);
                    depense_benef.database.deleteDecaissement(depense_benef.selectedDay, motif, note, amount);
                    depense_benef.database.deleteDepenseSurBenefice(depense_benef.selectedDay, motif, note, amount);
                    depense_benef.refresh();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
