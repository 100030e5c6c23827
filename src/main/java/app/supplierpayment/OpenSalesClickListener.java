/*
 * On a click, opens a CreditPaymentDialog fragment for one credit entry, hands it the values
 * captured at construction, and then closes the screen's options dialog.
 */
package app.supplierpayment;

import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_par_fournisseur;
import app.norvilia.com.comptable.R;

public class OpenSalesClickListener
  implements View.OnClickListener
{
  public OpenSalesClickListener(credit_par_fournisseur screen, String productName, String productId, String supplierName, double amount, long paidAmount, long totalAmount)
  {
    this.screen = screen;
    this.productName = productName;
    this.productId = productId;
    this.supplierName = supplierName;
    this.amount = amount;
    this.paidAmount = paidAmount;
    this.totalAmount = totalAmount;
  }
  
  public void onClick(View view)
  {
    // Each constructor value is copied into the dialog field set on the matching line below, in
    // constructor order, and all fields are set before show is called.
    CreditPaymentDialog paymentDialog = new CreditPaymentDialog();
    paymentDialog.recordTime = productName;
    paymentDialog.supplierName = productId;
    paymentDialog.productName = supplierName;
    paymentDialog.quantity = amount;
    paymentDialog.totalPrice = paidAmount;
    paymentDialog.amountPaid = totalAmount;
    // The fragment is added through the activity's support fragment manager, with the ventes
    // string as its tag.
    paymentDialog.show(screen.getSupportFragmentManager(), screen.getString(R.string.ventes));
    screen.optionDialog.dismiss();
  }
  
  public final double amount;
  public final long paidAmount;
  public final String productId;
  public final String productName;
  public final credit_par_fournisseur screen;
  public final String supplierName;
  public final long totalAmount;
}
