/*
 * Date-change listener of the calendar dialog in creances. Picking a day formats it, swaps the
 * calendar dialog for a credit-entry dialog and wires that dialog's fields, which are stored on
 * the creances screen. A watcher on the payment field keeps the remaining amount shown, cancel
 * closes the dialog, and confirm validates the input and inserts a new client when needed. Confirm
 * then records the credit, adds the payment to the cash balance and reloads the credit list. The
 * database helper is the static creances.database, shared with the screen.
 */
package payment;

import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.creances.creances;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputEditText;

import filter.RangeInputFilter;
import validation.FieldValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Date choisie dans le calendrier de "ajouter une créance" : ouvre la saisie d'un crédit client
 * (client, montant dû, versement) à cette date, puis l'enregistre comme "CREDIT CLIENT".
 */
public class CalendarDateListener
  implements CalendarView.OnDateChangeListener
{
  public CalendarDateListener(creances screen)
  {
    this.screen = screen;
  }

  public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth)
  {
    final creances screen = this.screen;
    screen.currentText = "";
    // CalendarView months start at 0, so 1 is added: day 5 of month index 2 becomes 05-03-<year>.
    int monthNumber = (month + 1);
    String date;
    // The four branches zero-pad the day and the month to two digits, giving the dd-MM-yyyy form.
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
    screen.currentText = date;
    try
    {
      new SimpleDateFormat("dd-MM-yyyy").parse(screen.currentText);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    // The calendar dialog is dismissed before screen.dialog is replaced, since afterwards it could
    // no longer be reached through the screen.
    screen.dialog.dismiss();
    screen.dialog = new Dialog(screen);
    screen.dialog.setContentView(R.layout.dialog_creance_direct);
    screen.larbin = ((TextView)screen.dialog.findViewById(R.id.date_apply));
    screen.larbin.setText(screen.currentText);
    screen.montant = ((TextView)screen.dialog.findViewById(R.id.m_restant_credit));
    screen.paiement = ((TextInputEditText)screen.dialog.findViewById(R.id.versement));
    screen.concerned_product = ((TextInputEditText)screen.dialog.findViewById(R.id.net_a_payer));
    screen.client = ((AutoCompleteTextView)screen.dialog.findViewById(R.id.client_nom));
    // The layout also holds a supplier field; hiding it and showing the client field makes the
    // entry a client credit.
    AutoCompleteTextView supplierInput = ((AutoCompleteTextView)screen.dialog.findViewById(R.id.fournisseur_nom));
    supplierInput.setVisibility(View.GONE);
    screen.client.setVisibility(View.VISIBLE);
    screen.cancel = ((Button)screen.dialog.findViewById(R.id.annuler));
    screen.confirm = ((Button)screen.dialog.findViewById(R.id.ajouter));
    creances.database = ComptableDbHelper.getInstance(screen.getApplicationContext());
    creances.database.openWritableDatabase();
    try
    {
      // Suggestions come from the stored client names; screen.items is read again at confirm to
      // decide whether the client is new.
      screen.items.clear();
      ArrayList<String> names = creances.database.getClientNames();
      screen.items.addAll(names);
      ArrayAdapter<String> adapter = new ArrayAdapter<>(screen.getApplicationContext(), android.R.layout.simple_spinner_item, screen.items);
      screen.client.setAdapter(adapter);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Reste à payer = montant du crédit - versement
    screen.paiement.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

      public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

      public void afterTextChanged(Editable editable)
      {
        try
        {
          // With a payment, a RangeInputFilter from 0 to the amount is set on the field, and the
          // rest is the amount minus the payment: 5000 - 2000 shows 3000. A payment above the
          // amount only warns and keeps the old rest. An empty payment shows the full amount, and
          // a non-numeric amount clears the rest.
          if (!FieldValidator.isEmpty(screen.paiement))
          {
            screen.paiement.setFilters(new InputFilter[] { new RangeInputFilter("0", "" + Long.parseLong(screen.concerned_product.getText().toString())) });
            long rest = Long.parseLong(screen.concerned_product.getText().toString()) - Long.parseLong(screen.paiement.getText().toString());
            if (rest < 0L)
            {
              Toast.makeText(screen.getApplicationContext(), screen.getString(R.string.versementctrl), Toast.LENGTH_LONG).show();
              return;
            }
            screen.montant.setText(rest + "");
            return;
          }
          screen.montant.setText(Long.parseLong(screen.concerned_product.getText().toString()) + "");
        }
        catch (NumberFormatException e)
        {
          screen.montant.setText("");
        }
      }
    });
    screen.cancel.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        screen.dialog.dismiss();
      }
    });
    screen.confirm.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        String clientName = screen.client.getText().toString().trim();
        // The amount and the client name are required; an empty payment counts as 0.
        if (FieldValidator.isEmpty(screen.concerned_product) || clientName.isEmpty())
        {
          Toast.makeText(screen.getApplicationContext(), "Veuillez remplir tous les champs", Toast.LENGTH_LONG).show();
          return;
        }
        try
        {
          long amount = Long.parseLong(screen.concerned_product.getText().toString());
          long paid = 0;
          if (!FieldValidator.isEmpty(screen.paiement))
          {
            paid = Long.parseLong(screen.paiement.getText().toString());
          }
          // The watcher only warns, so the limit is checked again here before anything is written.
          if (paid > amount)
          {
            Toast.makeText(screen.getApplicationContext(), screen.getString(R.string.versementctrl), Toast.LENGTH_LONG).show();
            return;
          }
          // Milliseconds at confirm, stored as the credit's time value.
          String time = "" + new Date().getTime();
          creances.database.openWritableDatabase();
          // A name absent from the suggestion list is inserted as a new client; the match is
          // exact.
          if (!screen.items.contains(clientName))
          {
            creances.database.insertClient(clientName);
          }
          creances.database.insertCreance(screen.currentText, time, clientName, "CREDIT CLIENT", 1.0D, 0.0D, amount, paid);
          // le versement initial entre dans la caisse (la suppression du crédit le retire)
          double caisse = creances.database.getCaisseBalance();
          // Example: a balance of 10000 and a payment of 2000 leave 12000; a payment of 0 leaves
          // the balance unchanged.
          creances.database.updateCaisse(caisse + paid);
          Toast.makeText(screen.getApplicationContext(), "Inséré avec succès", Toast.LENGTH_LONG).show();
          gerant_main.dialogShown = true;
          // loadCredits is static on creances, so it is called on the class; the dialog closes
          // after the list reloads.
          creances.loadCredits();
          screen.dialog.dismiss();
        }
        catch (NumberFormatException e)
        {
          // A non-numeric amount or payment stops here, before any write.
          Toast.makeText(screen.getApplicationContext(), "Valeur Incorrect", Toast.LENGTH_LONG).show();
        }
      }
    });
    screen.dialog.show();
  }

  /**
   * The creances screen whose dialog, fields and items list this listener reads and replaces.
   */
  public final creances screen;
}
