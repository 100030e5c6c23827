/*
 * Negative-button handler for the restore confirmation; its constructor and click handler are
 * empty, so choosing it only closes the dialog.
 */
package backup.dialog;

import android.content.DialogInterface;

import app.norvilia.com.comptable.BACKUP.sdcard.sqlite_back_restore;

public class RestoreDismissListener implements DialogInterface.OnClickListener {

    public RestoreDismissListener(sqlite_back_restore activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
