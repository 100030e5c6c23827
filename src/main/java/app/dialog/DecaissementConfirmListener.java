/*
 * Undoes a recorded withdrawal once the user confirms it. The amount goes back into the cash
 * balance, and also into the profit unless the category is one of the two purchase categories.
 * Then the matching entry rows are deleted and the decaissement list reloads. The constructor only
 * stores the values that identify the entry. All the work happens in onClick, through the static
 * database handle and date held by decaissement.
 */
package app.dialog;

import android.content.DialogInterface;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.decaissement.decaissement;
import app.norvilia.com.comptable.GERANT.gerant_main;

public class DecaissementConfirmListener implements DialogInterface.OnClickListener{

    public final decaissement owner;
    public final String amount;
    public final String category;
    public final String motif;
    public final String note;

    public DecaissementConfirmListener(decaissement decaissement, String amount, String category,
                                       String motif, String note) {
        owner = decaissement;
        this.amount = amount;
        this.category = category;
        this.motif = motif;
        this.note = note;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            decaissement.db = ComptableDbHelper.getInstance(owner.getApplication());
            decaissement.db.openWritableDatabase();
            double caisseBalance = decaissement.db.getCaisseBalance();
            // The amount is parsed as a double and then cut to whole units, so "1500.75" restores
            // 1500. Text that is not a number throws here, and the outer catch skips every write.
            double restitution = new Double(amount).longValue();
            double newBalance = caisseBalance + restitution;
            try {
                // Steps run in a fixed order: cash, then profit, then the deletions. An exception
                // stops the remaining steps, and any writes already made are kept.
                decaissement.db.updateCaisse(newBalance);
                if (category.equals("Achat de marchandises") ||
                        category.equals("Achat de matières premières")) {
                    // purchases leave the profit unchanged
                } else {
                    double balance = decaissement.db.getBenefice();
                    double reference = new Double(amount).longValue();
                    newBalance = balance + reference;
                    decaissement.db.updateBenefice(newBalance);
                }

                try {
                    // Rows are matched on date, motif, note and amount, but the tracking sheet is
                    // deleted by motif alone.
                    decaissement.db.deleteDecaissement(decaissement.dateString, motif, note, amount);
                    decaissement.db.deleteDecaissementUnique(decaissement.dateString, motif, note, amount);
                    decaissement.db.deleteDepenseSurBenefice(decaissement.dateString, motif, note, amount);
                    decaissement.db.deleteFicheDeSuivi(motif);
                    // The list is reloaded only after all four deletions succeed.
                    decaissement.loadEntries();
                    gerant_main.dialogShown = true;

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
