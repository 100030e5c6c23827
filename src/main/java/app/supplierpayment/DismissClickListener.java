/*
 * Closes the dialog held in the screen's dialog field when clicked, reading that field at click
 * time rather than at construction.
 */
package app.supplierpayment;

import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;

public class DismissClickListener
  implements View.OnClickListener
{
  public DismissClickListener(credit_fournisseur screen)
  {
    this.screen = screen;
  }
  
  public void onClick(View view)
  {
    screen.dialog.dismiss();
  }
  
  public final credit_fournisseur screen;
}
