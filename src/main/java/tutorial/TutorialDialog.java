/*
 * Shows a one-off message dialog: the constructor loads the tuto layout, puts the given text in
 * it, makes the compris button close it and displays it at once, so constructing the object is all
 * a caller has to do.
 */
package tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.norvilia.com.comptable.R;

public class TutorialDialog{
    public Dialog dialog;

    public  TutorialDialog(Activity activity, String message){
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.tuto);
        Button compris=(Button)dialog.findViewById(R.id.compris);
        TextView texte=(TextView)dialog.findViewById(R.id.texte);
        texte.setText(message);
        compris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setTitle("Guide");
        dialog.show();
    }
}
