/*
 * A modal progress dialog whose content is built in code: a spinner beside the fixed text
 * "Chargement...", with no buttons.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// Progress dialog shown while a sale is being saved.
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context);
        // Neither back press nor an outside tap closes it, so the caller must dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp is turned into pixels; at a density of 2.0 this is 48 px.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(getContext());
        TextView text = new TextView(getContext());
        text.setText("Chargement...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(progressBar);
        layout.addView(text);
        // The view must be set before super.onCreate, which installs whatever view the AlertDialog
        // holds at that moment.
        setView(layout);
        super.onCreate(savedInstanceState);
    }
}
