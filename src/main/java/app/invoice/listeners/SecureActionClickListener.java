/*
 * Puts a confirmation step in front of the sales screen's deletion routine, which it calls with
 * the sale's product, quantity, cost and time. With secured mode off, it closes the caller's
 * dialog and asks for a confirmation code. With it on, it asks for the password saved in default
 * shared preferences and closes both dialogs after any non-empty entry, whatever the result.
 * Either new dialog replaces the sales screen's dialog field and is shown at the end.
 */
package app.invoice.listeners;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.R;
import validation.FieldValidator;

public class SecureActionClickListener implements View.OnClickListener {
    public final ventes sales;
    public final Dialog dialog;
    public final String product;
    public final String quantity;
    public final String cost;
    public final String time;

    public SecureActionClickListener(
            ventes sales, Dialog dialog, String product,
            String quantity, String cost, String time) {
        this.sales = sales;
        this.dialog = dialog;
        this.product = product;
        this.quantity = quantity;
        this.cost = cost;
        this.time = time;
    }

    @Override
    public void onClick(View v) {
        // In unsecured mode the original dialog is dismissed at once. The secured path keeps it
        // open until the user confirms or cancels.
        if (!sales.securedMode) {
            dialog.dismiss();
            sales.dialog = new Dialog(sales);
            sales.dialog.setContentView(R.layout.dialog_confirm_suppression);
            final EditText secu = (EditText) sales.dialog.findViewById(R.id.code_sup);
            TextView tv_cancel = (TextView) sales.dialog.findViewById(R.id.annuler);
            Button tv_delete = (Button) sales.dialog.findViewById(R.id.suppression);
            tv_delete.setText("SUPPRIMER");
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only on an exact match. A wrong or empty code shows a toast
                    // and leaves the dialog open for another try.
                    if (!TextUtils.isEmpty(secu.getText()) && secu.getText().toString().equals("2135")) {
                        ventes.confirmSaleDeletion(sales, product, quantity, cost, time);
                        sales.dialog.dismiss();
                    } else {
                        Toast.makeText(sales.getApplicationContext(), "Veuillez saisir le code 2135 pour supprimer", Toast.LENGTH_LONG).show();
                    }
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sales.dialog.dismiss();
                }
            });
        } else {
            sales.dialog = new Dialog(sales);
            sales.dialog.setContentView(R.layout.securite_enter_pass);
            LinearLayout btn_unlock = (LinearLayout) sales.dialog.findViewById(R.id.btn_unlock);
            final EditText passinit = (EditText) sales.dialog.findViewById(R.id.pass);
            Button valeditpass = (Button) sales.dialog.findViewById(R.id.confirmer);
            Button noedit = (Button) sales.dialog.findViewById(R.id.annuler);
            btn_unlock.setVisibility(View.VISIBLE);

            // Cancelling closes the password dialog and also the dialog that opened it.
            noedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sales.dialog.dismiss();
                    dialog.dismiss();
                }
            });
            valeditpass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty password field does nothing and keeps both dialogs open. A filled
                    // one closes both of them whether or not it matched.
                    if (!FieldValidator.isEmpty(passinit)) {
                        String password = PreferenceManager.getDefaultSharedPreferences(sales.getApplicationContext()).getString("passe", "");
                        if (passinit.getText().toString().equals(password)) {
                            ventes.confirmSaleDeletion(sales, product, quantity, cost, time);
                        } else {
                            Toast.makeText(sales,
                                    "incorrect",
                                    Toast.LENGTH_SHORT).show();
                        }
                        sales.dialog.dismiss();
                        dialog.dismiss();
                    }
                }
            });


        }

        // This runs after either branch and shows whichever dialog was just built.
        sales.dialog.show();
    }
}
