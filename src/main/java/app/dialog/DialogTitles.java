package app.dialog;

import android.app.AlertDialog;

public final class DialogTitles {
    /**
     * Appends dialogTitle to prefix, then sets the content of prefix
     * as the title of builder.
     */
    public static AlertDialog.Builder appendTitle(StringBuilder prefix, String dialogTitle, AlertDialog.Builder builder){
        // prefix is changed in place, so reusing it stacks titles.
        prefix.append(dialogTitle);
        return builder.setTitle(prefix.toString());
    }
}
