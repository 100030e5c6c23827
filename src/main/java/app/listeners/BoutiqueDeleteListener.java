/*
 * Removes a named shop row from the shops table, then drops the per-business tables, clears the
 * shared table-name suffix and reloads the shop list.
 */
package app.listeners;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.norvilia.com.comptable.GERANT.multi_boutique;

public class BoutiqueDeleteListener implements DialogInterface.OnClickListener {

    public final multi_boutique multiBoutique;
    public final String boutiqueName;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] args = {boutiqueName};
        android.database.sqlite.SQLiteDatabase db1 = multiBoutique.database.database;
        if (db1 != null) {
            try {
                db1.execSQL("DELETE FROM boutiques where name=?", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs even when the delete was skipped or failed. Clearing the suffix makes later
        // suffixed table names fall back to their bare form.
        multiBoutique.database.dropAllTables();
        multi_boutique.entrepriseSuffix = "";
        multiBoutique.reloadPvList();
    }

    public BoutiqueDeleteListener(multi_boutique multiBoutique, String boutiqueName) {
        this.multiBoutique = multiBoutique;
        this.boutiqueName = boutiqueName;
    }
}
