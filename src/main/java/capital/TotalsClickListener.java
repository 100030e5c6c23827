/*
 * Recomputes capital and profit on a dialog click from receipts, single disbursements and spending
 * charged against profit, then stores and shows both through the register. Disbursements are
 * queried directly on the helper's database handle with the business table suffix. Entries dated
 * "vide" mark an empty table, and each summing loop skips them.
 */
package capital;

import android.database.Cursor;
import android.content.DialogInterface;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.caisse.caisse;
import app.norvilia.com.comptable.GERANT.multi_boutique;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TotalsClickListener implements DialogInterface.OnClickListener {

    public final caisse cashRegister;

    public TotalsClickListener(caisse caisse) {
        this.cashRegister = caisse;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        cashRegister.database.openReadableDatabase();
        ArrayList<Map> encaissements = cashRegister.database.getEncaissements();

        // Read the single disbursements; an empty table yields one "vide" entry
        ComptableDbHelper helper = cashRegister.database;
        ArrayList<Map> decaissements = new ArrayList<>();
        // Any failure is printed and leaves the list as filled so far; an empty list adds nothing
        // to the disbursement total.
        try {
            Cursor cursor = helper.database.rawQuery("SELECT * FROM decaissement_unique" + multi_boutique.entrepriseSuffix, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap decaissement = new HashMap<>();
                    decaissement.put("date", cursor.getString(cursor.getColumnIndexOrThrow("date")));
                    decaissement.put("time", cursor.getString(cursor.getColumnIndexOrThrow("time")));
                    decaissement.put("motifs", cursor.getString(cursor.getColumnIndexOrThrow("motifs")));
                    // The amount is kept as a string so all three lists are parsed the same way
                    // below.
                    decaissement.put("cout", "" + cursor.getDouble(cursor.getColumnIndexOrThrow("co\u00fbt")));
                    decaissements.add(decaissement);
                } while (cursor.moveToNext());
            } else {
                HashMap decaissement = new HashMap<>();
                decaissement.put("date", "vide");
                decaissements.add(decaissement);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Map> depenses = cashRegister.database.getDepenseSurBenefice();

        long coutEncaissements = 0;
        long coutBenefices = 0;
        for (int i = 0; i <= encaissements.size() - 1; i++) {
            Map encaissement = encaissements.get(i);
            if (!((String) encaissement.get("date")).equals("vide")) {
                // Each amount is parsed, then truncated toward zero before adding, so "12.9"
                // counts as 12.
                coutEncaissements += new Double((String) encaissement.get("cout")).longValue();
                // Profit per receipt truncates each side separately: "10.5" and "3.7" give 10 - 3
                // = 7.
                coutBenefices += (new Double((String) encaissement.get("cout")).longValue() - new Double((String) encaissement.get("coutachat")).longValue());
            }
        }

        long coutDecaissements = 0;
        for (int i = 0; i <= decaissements.size() - 1; i++) {
            Map decaissement = decaissements.get(i);
            if (!((String) decaissement.get("date")).equals("vide")) {
                coutDecaissements += new Double((String) decaissement.get("cout")).longValue();
            }
        }

        long coutDepenses = 0;
        for (int i = 0; i <= depenses.size() - 1; i++) {
            Map depense = depenses.get(i);
            if (!((String) depense.get("date")).equals("vide")) {
                coutDepenses += new Double((String) depense.get("cout")).longValue();
            }
        }

        // Example: receipts 500, disbursements 120 and spending 30 give capital 350; with profit
        // 200, benefices is 170.
        long capital = (coutEncaissements - coutDecaissements) - coutDepenses;
        long benefices = (coutBenefices) - coutDepenses;
        cashRegister.database.resetFinances(capital, benefices);
        cashRegister.showAmounts(capital, benefices);
    }
}
