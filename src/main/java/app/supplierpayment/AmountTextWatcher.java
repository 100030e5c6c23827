/*
 * Recomputes the remaining balance on the credit dialog whenever the watched text changes, reading
 * the amount and paid fields from the shared screen and writing the difference to its status
 * label.
 */
package app.supplierpayment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.R;
import validation.FieldValidator;
import filter.RangeInputFilter;

public class AmountTextWatcher
  implements TextWatcher
{
  public AmountTextWatcher(credit_fournisseur screen)
  {
    this.screen = screen;
  }
  
  public void afterTextChanged(Editable editable)
  {
    // With no amount there is nothing to subtract from, so the label is left as it is.
    if (screen.amountInput.getText().toString().length() == 0) {
      return;
    }
    if (!FieldValidator.isEmpty(screen.paidInput))
    {
      // Limits later input in the paid field to the range from 0 up to the current amount.
      screen.paidInput.setFilters(new InputFilter[] { new RangeInputFilter("0", "" + Long.parseLong(screen.amountInput.getText().toString())) });
      // Example: amount 5000 and paid 2000 give 3000; paid 6000 gives -1000, which shows a warning
      // toast and leaves the label unchanged.
      long l = Long.parseLong(screen.amountInput.getText().toString()) - Long.parseLong(screen.paidInput.getText().toString());
      if (l < 0L)
      {
        Toast.makeText(screen.getApplicationContext(), screen.getString(R.string.versementctrl), Toast.LENGTH_LONG).show();
        return;
      }
      screen.statusLabel.setText(l + "");
      return;
    }
    // Nothing is paid yet, so the whole amount remains.
    screen.statusLabel.setText(Long.parseLong(screen.amountInput.getText().toString()) + "");
  }
  
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
  public final credit_fournisseur screen;
}
