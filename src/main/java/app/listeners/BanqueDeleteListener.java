/*
 * Deletes one bank row, matched by its name, from the bank table of the active business when the
 * dialog button is pressed, then has the bank screen reload its list.
 */
package app.listeners;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.norvilia.com.comptable.GERANT.Banque;
import app.norvilia.com.comptable.GERANT.multi_boutique;

public class BanqueDeleteListener implements DialogInterface.OnClickListener {

    public final Banque banque;
    public final String bankName;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] args = {bankName};
        android.database.sqlite.SQLiteDatabase db1 = banque.dbHelper.database;
        if (db1 != null) {
            try {
                // The table name carries the shared business suffix, so the row is removed from
                // the active business only.
                db1.execSQL("DELETE FROM banque" + multi_boutique.entrepriseSuffix + " where banque=? ", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list reloads even when the database is null or the delete failed.
        banque.refreshList();
    }

    public BanqueDeleteListener(Banque banque, String bankName) {
        this.banque = banque;
        this.bankName = bankName;
    }
}
