/*
 * When the confirm button is clicked, saves a new supplier credit from the dialog built by
 * DateChangeListener. It requires the paid amount, the total amount and a supplier name; if any is
 * empty it only shows a toast and the dialog stays open.
 */
package app.supplierpayment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import validation.FieldValidator;

import java.util.Date;

public class SaveCreditClickListener
  implements View.OnClickListener
{
  public SaveCreditClickListener(credit_fournisseur screen)
  {
    this.screen = screen;
  }
  
  public void onClick(View view)
  {
    // The current time in milliseconds, as a string, is passed to both inserts, so the supplier
    // row and the credit row share it.
    String time = "" + new Date().getTime();
    if ((!FieldValidator.isEmpty(screen.paidInput)) && (!FieldValidator.isEmpty(screen.amountInput)))
    {
      if (!TextUtils.isEmpty(screen.supplierInput.getText().toString()))
      {
        credit_fournisseur.dbHelper.insertFournisseur(screen.query, time, screen.supplierInput.getText().toString().trim());
        // The "CREDIT FOURNISSEUR" label with quantity 1 is what DeleteCreditClickListener checks
        // to skip stock changes when this credit is later deleted.
        credit_fournisseur.dbHelper.insertCreditFournisseur(screen.query, time, screen.supplierInput.getText().toString().trim(), "CREDIT FOURNISSEUR", 1.0D, Long.parseLong(screen.amountInput.getText().toString()), Long.parseLong(screen.paidInput.getText().toString()));
        Toast.makeText(screen.getApplicationContext(), "Inséré avec succès", Toast.LENGTH_LONG).show();
        credit_fournisseur.refreshCredits();
        screen.dialog.dismiss();
        return;
      }
      Toast.makeText(screen.getApplicationContext(), "Veuillez remplir tous les champs", Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(screen.getApplicationContext(), "Veuillez remplir tous les champs", Toast.LENGTH_LONG).show();
  }
  
  public final credit_fournisseur screen;
}
