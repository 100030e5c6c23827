/*
 * Asks the user to confirm deleting one supplier credit purchase and, on confirmation, removes its
 * records and puts the amount back into the cash balance. The message and the writes depend on the
 * product label. The "CREDIT FOURNISSEUR" label set by SaveCreditClickListener marks a plain
 * credit with no stock, and any other label is treated as a product whose quantity is taken back
 * off the stock. After the writes the current screen is finished and the credit list is refreshed.
 */
package app.supplierpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_par_fournisseur;
import app.norvilia.com.comptable.R;

import java.text.DecimalFormat;

public class DeleteCreditClickListener
  implements View.OnClickListener
{
  /**
   * All values are captured once; creditId is the key passed to every delete call.
   */
  public DeleteCreditClickListener(credit_par_fournisseur screen, double quantity, String productId, String supplierName, long amount, String creditId)
  {
    this.screen = screen;
    this.quantity = quantity;
    this.productId = productId;
    this.supplierName = supplierName;
    this.amount = amount;
    this.creditId = creditId;
  }
  
  public void onClick(View view)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(screen.activity);
    String removedText;
    // Chooses singular or plural French wording for the stock line; a quantity of exactly 1 or
    // less counts as singular.
    if (quantity > 1.0D) {
      removedText = "seront retirés";
    } else {
      removedText = "sera retiré";
    }
    AlertDialog.Builder dialogBuilder;
    String currency;
    String formattedAmount;
    DialogInterface.OnClickListener closeListener;
    // The comparison is exact, so a label that differs in case or spacing takes the stock branch.
    if (productId.equals("CREDIT FOURNISSEUR"))
    {
      AlertDialog.Builder titledBuilder = builder.setTitle(screen.getString(R.string.supprimer) + " l'achat à crédit éffectué chez " + supplierName + " ?");
      StringBuilder message = new StringBuilder();
      message.append("Le versement de  ");
      // The currency name comes from default shared preferences under "devise" and falls back to
      // "FCFA" when unset.
      currency = PreferenceManager.getDefaultSharedPreferences(screen.activity).getString("devise", "FCFA");
      // Each branch sets a formatted number and a suffix, and symbols placed before the number
      // clear the suffix; for example, 1500000 under "NAIRA" with comma grouping reads "₦
      // 1,500,000".
      if (currency.equals("FCFA"))
      {
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
        currency = "FCFA";
      }
      else if (currency.equals("FRANC GUINEEN"))
      {
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
        currency = "GNF";
      }
      else if (currency.equals("NAIRA"))
      {
        formattedAmount = "₦ " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else if (currency.equals("CEDIS"))
      {
        formattedAmount = "GH₵ " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else if (currency.equals("SHILLING KENYA"))
      {
        formattedAmount = "KSh " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else if (currency.equals("FRANC RWANDAIS"))
      {
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
        currency = "RWF";
      }
      else if (currency.equals("DOLLAR"))
      {
        formattedAmount = "$ " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else
      {
        // Unknown currencies are shown with their stored name
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
      }
      // For FCFA the number already ends with a space, giving for example "1,500,000 FCFA"; for
      // unknown currencies the suffix still holds the stored name.
      message.append(formattedAmount + currency);
      message.append("  effectué sera restauré dans la caisse. ");
      dialogBuilder = titledBuilder.setMessage(message.toString()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialogInterface, int which)
        {
          // The database is opened for writing before the deletes and the balance update below.
          credit_par_fournisseur.dbHelper.openWritableDatabase();
          credit_par_fournisseur.dbHelper.deleteCreditFournisseur(creditId);
          credit_par_fournisseur.dbHelper.deleteApprovisionnement(creditId);
          // The cash balance is read and written back as balance plus amount, so 20000 in cash and
          // a 5000 credit give 25000.
          double balance = credit_par_fournisseur.dbHelper.getCaisseBalance();
          double restored = amount;
          credit_par_fournisseur.dbHelper.updateCaisse(balance + restored);
          // Payout records keyed by the same creditId are removed as well.
          credit_par_fournisseur.dbHelper.deleteDecaissementByTime(creditId);
          credit_par_fournisseur.dbHelper.deleteDecaissementUniqueByTime(creditId);
          // Finishing this screen and calling the static refresh lets the credit list be rebuilt
          // from the updated tables.
          screen.finish();
          credit_fournisseur.refreshCredits();
        }
      });
      closeListener = new DialogInterface.OnClickListener()
      {
        // The close button adds no action of its own; the alert dialog dismisses itself on any
        // button.
        public void onClick(DialogInterface dialogInterface, int which) {}
      };
    }
    else
    {
      AlertDialog.Builder titledBuilder = builder.setTitle(screen.getString(R.string.supprimer) + " l'achat à crédit éffectué chez " + supplierName + " ?");
      StringBuilder message = new StringBuilder();
      // The message begins with the quantity as a double, so 3 appears as "3.0".
      message.append(quantity);
      message.append(" ");
      message.append(productId);
      message.append(" ");
      message.append(removedText);
      message.append(" du stock et le versement de  ");
      currency = PreferenceManager.getDefaultSharedPreferences(screen.activity).getString("devise", "FCFA");
      if (currency.equals("FCFA"))
      {
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
        currency = "FCFA";
      }
      else if (currency.equals("FRANC GUINEEN"))
      {
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
        currency = "GNF";
      }
      else if (currency.equals("NAIRA"))
      {
        formattedAmount = "₦ " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else if (currency.equals("CEDIS"))
      {
        formattedAmount = "GH₵ " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else if (currency.equals("SHILLING KENYA"))
      {
        formattedAmount = "KSh " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else if (currency.equals("FRANC RWANDAIS"))
      {
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
        currency = "RWF";
      }
      else if (currency.equals("DOLLAR"))
      {
        formattedAmount = "$ " + new DecimalFormat("#,###,###").format(amount);
        currency = "";
      }
      else
      {
        // Unknown currencies are shown with their stored name
        formattedAmount = new DecimalFormat("#,###,###").format(amount) + " ";
      }
      message.append(formattedAmount + currency);
      message.append("  effectué sera restauré dans la caisse. ");
      dialogBuilder = titledBuilder.setMessage(message.toString()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialogInterface, int which)
        {
          credit_par_fournisseur.dbHelper.openWritableDatabase();
          credit_par_fournisseur.dbHelper.deleteCreditFournisseur(creditId);
          credit_par_fournisseur.dbHelper.deleteApprovisionnement(creditId);
          try
          {
            // Stock is read as a string from the product row and parsed; 10 in stock with 3
            // returned gives 7.
            double stock = Double.parseDouble((String)credit_par_fournisseur.dbHelper.getProductByName(productId).get("quantite_stock"));
            double newStock = stock - quantity;
            credit_par_fournisseur.dbHelper.updateProductStock(productId, newStock);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          double balance = credit_par_fournisseur.dbHelper.getCaisseBalance();
          double restored = amount;
          credit_par_fournisseur.dbHelper.updateCaisse(balance + restored);
          credit_par_fournisseur.dbHelper.deleteDecaissementByTime(creditId);
          credit_par_fournisseur.dbHelper.deleteDecaissementUniqueByTime(creditId);
          screen.finish();
          credit_fournisseur.refreshCredits();
        }
      });
      closeListener = new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialogInterface, int which) {}
      };
    }
    // Both branches share this close button, and the confirmation is shown here.
    dialogBuilder.setNegativeButton(R.string.fermer, closeListener).show();
    // The options dialog is dismissed as soon as the confirmation appears, whatever the user then
    // chooses.
    screen.optionDialog.dismiss();
  }
  
  public final long amount;
  public final String creditId;
  public final double quantity;
  public final String productId;
  public final credit_par_fournisseur screen;
  public final String supplierName;
}
