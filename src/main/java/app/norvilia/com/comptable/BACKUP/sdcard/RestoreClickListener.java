/*
 * Dialog button handler that launches the owner's restore task for one backup chosen by list
 * position.
 */
package app.norvilia.com.comptable.BACKUP.sdcard;

import android.content.DialogInterface;

public class RestoreClickListener implements DialogInterface.OnClickListener {

    public final int index;
    public final sqlite_back_restore restore;

    public RestoreClickListener(sqlite_back_restore callback, int index) {
        this.restore = callback;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the stored index, not which, to pick the save date.
        restore.new RestoreTask(restore.userId, restore.saveDates[index]).execute(new String[]{"login", ""});
    }
}
