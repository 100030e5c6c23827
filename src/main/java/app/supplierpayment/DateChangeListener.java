/*
 * Turns a day picked on the calendar into a dd-MM-yyyy string stored in the screen's query, then
 * replaces the screen's dialog with a fresh supplier-credit form. It rebinds the screen's shared
 * view fields to the new dialog's widgets and fills the supplier suggestions from the database. It
 * then wires the paid-field watcher and both buttons, which later read those same fields and the
 * query.
 */
package app.supplierpayment;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.credit_fournisseur.credit_fournisseur;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

public class DateChangeListener
  implements CalendarView.OnDateChangeListener
{
  public DateChangeListener(credit_fournisseur screen)
  {
    this.screen = screen;
  }
  
  public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth)
  {
    credit_fournisseur screen = this.screen;
    screen.query = "";
    // CalendarView months start at 0, so January arrives as 0 and becomes 1.
    int monthNumber = (month + 1);
    String date;
    // Day and month are padded to two digits; for example, day 5 and month index 2 give "05-03-"
    // followed by the year.
    if (dayOfMonth < 10 && monthNumber < 10)
    {
      date = "0" + dayOfMonth + "-0" + monthNumber + "-" + year;
    }
    else if (dayOfMonth < 10)
    {
      date = "0" + dayOfMonth + "-" + monthNumber + "-" + year;
    }
    else if (monthNumber < 10)
    {
      date = dayOfMonth + "-0" + monthNumber + "-" + year;
    }
    else
    {
      date = dayOfMonth + "-" + monthNumber + "-" + year;
    }
    screen.query = date;
    try
    {
      new SimpleDateFormat("dd-MM-yyyy").parse(this.screen.query);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    // The old dialog is closed before the field is overwritten, because after reassignment it
    // could no longer be reached to dismiss.
    this.screen.dialog.dismiss();
    screen = this.screen;
    screen.dialog = new Dialog(screen);
    screen.dialog.setContentView(R.layout.dialog_creance_direct);
    // These assignments replace the views of any earlier dialog, so AmountTextWatcher and
    // SaveCreditClickListener act on the widgets of the dialog shown now.
    screen.infoLabel = ((TextView)screen.dialog.findViewById(R.id.date_apply));
    screen.infoLabel.setText(screen.query);
    screen.statusLabel = ((TextView)screen.dialog.findViewById(R.id.m_restant_credit));
    screen.paidInput = ((TextInputEditText)screen.dialog.findViewById(R.id.versement));
    screen.amountInput = ((TextInputEditText)screen.dialog.findViewById(R.id.net_a_payer));
    screen.clientInput = ((AutoCompleteTextView)screen.dialog.findViewById(R.id.client_nom));
    screen.supplierInput = ((AutoCompleteTextView)screen.dialog.findViewById(R.id.fournisseur_nom));
    // The layout holds both name fields; only the supplier one is used here.
    screen.clientInput.setVisibility(View.GONE);
    screen.supplierInput.setVisibility(View.VISIBLE);
    screen.cancelButton = ((Button)screen.dialog.findViewById(R.id.annuler));
    screen.confirmButton = ((Button)screen.dialog.findViewById(R.id.ajouter));
    credit_fournisseur.dbHelper = ComptableDbHelper.getInstance(screen.getApplicationContext());
    credit_fournisseur.dbHelper.openReadableDatabase();
    ArrayList<Map> suppliers = credit_fournisseur.dbHelper.getFournisseurs();
    int index = 0;
    try
    {
      // Clearing first keeps suggestions from piling up when a day is picked more than once.
      screen.items.clear();
      while (index <= suppliers.size() - 1)
      {
        Map supplier = suppliers.get(index);
        screen.items.add((String)supplier.get("fournisseurs"));
        index += 1;
      }
      ArrayAdapter adapter = new ArrayAdapter<>(screen.getApplicationContext(), android.R.layout.simple_spinner_item, screen.items);
      screen.supplierInput.setAdapter(adapter);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    screen.paidInput.addTextChangedListener(new AmountTextWatcher(screen));
    screen.cancelButton.setOnClickListener(new DismissClickListener(screen));
    screen.confirmButton.setOnClickListener(new SaveCreditClickListener(screen));
    screen.infoLabel.setText(screen.query);
    screen.dialog.show();
  }
  
  public final credit_fournisseur screen;
}
