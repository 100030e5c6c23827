/*
 * Reacts to a tap on a backup date in a list dialog by asking the user to confirm restoring that
 * backup. The tapped position indexes the activity's displayDates for the message and is handed to
 * RestoreClickListener for the OUI button. The list dialog is then dismissed.
 */
package backup.dialog;


import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.norvilia.com.comptable.BACKUP.sdcard.RestoreClickListener;
import app.norvilia.com.comptable.BACKUP.sdcard.sqlite_back_restore;

import java.util.Objects;

public class RestoreItemClickListener implements AdapterView.OnItemClickListener {

    public final sqlite_back_restore activity;
    public final Dialog dialog;

    public RestoreItemClickListener(sqlite_back_restore activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position must be within displayDates; an index past its end throws before any
        // confirmation is built.
        sqlite_back_restore activityTemp = activity;
        Objects.requireNonNull(activityTemp);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activityTemp);

        builder1.setMessage(new StringBuilder("Souhaitez vous restaurer vos données du ").append(activityTemp.displayDates[position])
                        .append(" ? \nAttention Cette action est irréversible \n\nVos données actuelles seront effacées puis remplacées par les données du ")
                        .append(activityTemp.displayDates[position]).toString())
                .setPositiveButton("OUI", new RestoreClickListener(activityTemp, position))
                .setNegativeButton("NON", new RestoreDismissListener(activityTemp))
                .show();
        // The list closes right after the confirmation is shown, so only the confirmation stays on
        // screen.
        dialog.dismiss();
    }
}
