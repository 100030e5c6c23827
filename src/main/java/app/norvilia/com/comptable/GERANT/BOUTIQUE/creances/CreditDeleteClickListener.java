/*
 * Handles a tap on a credit entry by building and showing a confirmation dialog for deleting that
 * credit, then closing the parent's option dialog. The values captured at construction (quantity,
 * item type, client name and paid amount) feed the dialog title and message. The amount is
 * formatted from the devise preference in the default shared preferences. The type CREDIT CLIENT
 * selects a money-only message and passes confirmation to ConfirmDeleteListener; any other type
 * mentions restocking and passes it to DeleteAndRestockListener. Both listeners receive this
 * instance, and in every branch the message is set twice on the builder, so only the second text
 * is shown.
 */
package app.norvilia.com.comptable.GERANT.BOUTIQUE.creances;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

import app.norvilia.com.comptable.R;

import java.text.DecimalFormat;

/**
 * Holds one credit row's values together with the click behaviour. All fields are public final,
 * and this instance is handed to the confirm listeners.
 */
public class CreditDeleteClickListener implements View.OnClickListener {
    /**
     * Supplies the activity context, string resources, the prefs used for the business type check,
     * and the option dialog that is closed once the confirmation opens.
     */
    public final creances_individuelle parent;
    /**
     * Item count used in the restock message. Values above 1.0 switch the verb to the plural, and
     * it is printed as a double, so 2 appears as 2.0.
     */
    public final double quantity;
    /**
     * Either the exact text CREDIT CLIENT for a money-only credit or, in every other case, the
     * item label inserted into the restock message. A null value throws NullPointerException at
     * the first equals call in onClick.
     */
    public final String type;
    /**
     * Client name concatenated into the dialog title.
     */
    public final String client;
    /**
     * Amount already paid. It is a long, so the formatted text never shows decimals.
     */
    public final long payment;
    public final String extra;

    /**
     * Stores the row values as given, with no checks.
     */
    public CreditDeleteClickListener(creances_individuelle parent, double quantity, String type, String client, long payment, String extra) {
        this.parent = parent;
        this.quantity = quantity;
        this.type = type;
        this.client = client;
        this.payment = payment;
        this.extra = extra;
    }

    /**
     * Runs on each tap and rebuilds the whole dialog from the stored fields and the current
     * preferences, so a changed devise shows up on the next tap.
     */
    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialogBuilderCredit = new AlertDialog.Builder(parent.activity);

        // Computed once for both branches: quantity 3.0 gives seront restaurés, while 1.0, 0.5 or
        // 0 give the singular sera restauré.
        String restored = quantity > 1.0 ? "seront restaur\u00e9s" : "sera restaur\u00e9";

        // Exact, case-sensitive match; any other text, including a lower-case variant, falls into
        // the restocking branch.
        if (type.equals("CREDIT CLIENT")) {
            alertDialogBuilderCredit.setTitle(parent.getString(R.string.supprimer) + " le crédit de " + client + " ?");
            StringBuilder messageBuilder = new StringBuilder("Le versement de  ");
            Activity activity = parent.activity;
            // Falls back to FCFA when the devise preference has never been set.
            String currency = PreferenceManager.getDefaultSharedPreferences(activity).getString("devise", "FCFA");
            StringBuilder amountBuilder;
            // Each case sets amountBuilder and currency so that appending currency to
            // amountBuilder gives the shown amount. For FCFA and unlisted values this is the
            // number, a space, then the raw preference name (12500 gives 12,500 FCFA). GNF and RWF
            // replace currency with a suffix (12,500 GNF). For the prefix currencies,
            // amountBuilder holds the symbol and currency is overwritten with the number.
            if (!currency.equals("FCFA")) {
                if (currency.equals("FRANC GUINEEN")) {
                    amountBuilder = new StringBuilder();
                    // The pattern groups digits in threes using the default locale's separator, so
                    // 12500 becomes 12,500 in an English locale.
                    amountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                    currency = " GNF";
                } else if (currency.equals("NAIRA")) {
                    // Prefix case: the symbol goes first, and the formatted number is stored in
                    // currency so that it is appended after the symbol.
                    amountBuilder = new StringBuilder("\u20a6 ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                } else if (currency.equals("CEDIS")) {
                    amountBuilder = new StringBuilder("GH\u20b5 ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                } else if (currency.equals("SHILLING KENYA")) {
                    amountBuilder = new StringBuilder("KSh ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                } else if (currency.equals("FRANC RWANDAIS")) {
                    amountBuilder = new StringBuilder();
                    amountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                    currency = " RWF";
                } else if (!currency.equals("DOLLAR")) {
                    amountBuilder = new StringBuilder();
                    amountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
                } else {
                    amountBuilder = new StringBuilder("$ ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                }
            } else {
                amountBuilder = new StringBuilder();
                amountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
            }
            // Sets the first message and both buttons. The positive listener receives this
            // instance for the confirmation step. The negative listener has an empty body and
            // relies on the dialog closing itself when a button is pressed.
            alertDialogBuilderCredit.setMessage(messageBuilder.append(amountBuilder.append(currency).toString())
                    .append("  encaissé sera soustrait de la caisse. ").toString())
                    .setPositiveButton(R.string.confirm, new ConfirmDeleteListener(this)).setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // This message replaces the one set above
            StringBuilder finalMessageBuilder = new StringBuilder().append("le versement de ");
            Activity finalActivity = parent.activity;
            // Reads the preference again instead of reusing currency, because the block above
            // overwrote that variable for most currencies.
            String finalCurrency = PreferenceManager.getDefaultSharedPreferences(finalActivity).getString("devise", "FCFA");
            StringBuilder finalAmountBuilder;
            // Same currency mapping as above, recomputed from scratch for the replacement text.
            if (!finalCurrency.equals("FCFA")) {
                if (finalCurrency.equals("FRANC GUINEEN")) {
                    finalAmountBuilder = new StringBuilder();
                    finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                    finalCurrency = " GNF";
                } else if (finalCurrency.equals("NAIRA")) {
                    finalAmountBuilder = new StringBuilder("\u20a6 ");
                    finalCurrency = new DecimalFormat("#,###,###").format(payment);
                } else if (finalCurrency.equals("CEDIS")) {
                    finalAmountBuilder = new StringBuilder("GH\u20b5 ");
                    finalCurrency = new DecimalFormat("#,###,###").format(payment);
                } else if (finalCurrency.equals("SHILLING KENYA")) {
                    finalAmountBuilder = new StringBuilder("KSh ");
                    finalCurrency = new DecimalFormat("#,###,###").format(payment);
                } else if (finalCurrency.equals("FRANC RWANDAIS")) {
                    finalAmountBuilder = new StringBuilder();
                    finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                    finalCurrency = " RWF";
                } else if (!finalCurrency.equals("DOLLAR")) {
                    finalAmountBuilder = new StringBuilder();
                    finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
                } else {
                    finalAmountBuilder = new StringBuilder("$ ");
                    finalCurrency = new DecimalFormat("#,###,###").format(payment);
                }
            } else {
                finalAmountBuilder = new StringBuilder();
                finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
            }
            // Overrides the first message while keeping the buttons set earlier. This text starts
            // in lower case and has a single space before encaissé.
            alertDialogBuilderCredit.setMessage(finalMessageBuilder.append(finalAmountBuilder.append(finalCurrency).toString())
                    .append(" encaissé sera soustrait de la caisse. ").toString());
        } else {
            alertDialogBuilderCredit.setTitle(parent.getString(R.string.supprimer) + " le crédit de " + client + " ?");
            // For quantity 2.0 and type Boisson this builds 2.0 Boisson seront restaurés dans le
            // stock et le versement de, followed by two spaces.
            StringBuilder messageBuilder = new StringBuilder().append(String.valueOf(quantity)).append(" ").append(type).append(" ").append(restored)
                    .append(" dans le stock et le versement de  ");
            Activity activity = parent.activity;
            // Same devise lookup and FCFA fallback as in the CREDIT CLIENT branch.
            String currency = PreferenceManager.getDefaultSharedPreferences(activity).getString("devise", "FCFA");
            StringBuilder amountBuilder;
            // Same currency mapping as in the CREDIT CLIENT branch.
            if (!currency.equals("FCFA")) {
                if (currency.equals("FRANC GUINEEN")) {
                    amountBuilder = new StringBuilder();
                    amountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                    currency = " GNF";
                } else if (currency.equals("NAIRA")) {
                    amountBuilder = new StringBuilder("\u20a6 ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                } else if (currency.equals("CEDIS")) {
                    amountBuilder = new StringBuilder("GH\u20b5 ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                } else if (currency.equals("SHILLING KENYA")) {
                    amountBuilder = new StringBuilder("KSh ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                } else if (currency.equals("FRANC RWANDAIS")) {
                    amountBuilder = new StringBuilder();
                    amountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                    currency = " RWF";
                } else if (!currency.equals("DOLLAR")) {
                    amountBuilder = new StringBuilder();
                    amountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
                } else {
                    amountBuilder = new StringBuilder("$ ");
                    currency = new DecimalFormat("#,###,###").format(payment);
                }
            } else {
                amountBuilder = new StringBuilder();
                amountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
            }
            // Unlike the CREDIT CLIENT branch, the positive button here goes to
            // DeleteAndRestockListener.
            alertDialogBuilderCredit.setMessage(messageBuilder.append(amountBuilder.append(currency).toString())
                    .append("  encaissé sera soustrait de la caisse. ").toString())
                    .setPositiveButton(R.string.confirm, new DeleteAndRestockListener(this)).setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // This message replaces the one set above
            if (parent.prefs.getString("type_entreprise", "").equals("Restauration")) {
                // Reached only when the parent's type_entreprise preference equals Restauration.
                // The final message then leaves out the stock restoration and mentions only the
                // payment. A missing preference defaults to empty and takes the other branch.
                StringBuilder finalMessageBuilder = new StringBuilder("le versement de ");
                Activity finalActivity = parent.activity;
                String finalCurrency = PreferenceManager.getDefaultSharedPreferences(finalActivity).getString("devise", "FCFA");
                StringBuilder finalAmountBuilder;
                // Currency mapping repeated for the Restauration wording.
                if (!finalCurrency.equals("FCFA")) {
                    if (finalCurrency.equals("FRANC GUINEEN")) {
                        finalAmountBuilder = new StringBuilder();
                        finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                        finalCurrency = " GNF";
                    } else if (finalCurrency.equals("NAIRA")) {
                        finalAmountBuilder = new StringBuilder("\u20a6 ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    } else if (finalCurrency.equals("CEDIS")) {
                        finalAmountBuilder = new StringBuilder("GH\u20b5 ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    } else if (finalCurrency.equals("SHILLING KENYA")) {
                        finalAmountBuilder = new StringBuilder("KSh ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    } else if (finalCurrency.equals("FRANC RWANDAIS")) {
                        finalAmountBuilder = new StringBuilder();
                        finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                        finalCurrency = " RWF";
                    } else if (!finalCurrency.equals("DOLLAR")) {
                        finalAmountBuilder = new StringBuilder();
                        finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
                    } else {
                        finalAmountBuilder = new StringBuilder("$ ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    }
                } else {
                    finalAmountBuilder = new StringBuilder();
                    finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
                }
                alertDialogBuilderCredit.setMessage(finalMessageBuilder.append(finalAmountBuilder.append(finalCurrency).toString())
                        .append(" encaissé sera soustrait de la caisse. ").toString());
            } else {
                // For every other business type, the final message repeats the restock wording
                // with the quantity, type and verb form.
                StringBuilder finalMessageBuilder = new StringBuilder();
                finalMessageBuilder.append(String.valueOf(quantity));
                finalMessageBuilder.append(" ");
                finalMessageBuilder.append(type);
                finalMessageBuilder.append(" ");
                finalMessageBuilder.append(restored);
                finalMessageBuilder.append(" dans le stock et le versement de  ");
                Activity finalActivity = parent.activity;
                String finalCurrency = PreferenceManager.getDefaultSharedPreferences(finalActivity).getString("devise", "FCFA");
                StringBuilder finalAmountBuilder;
                // Currency mapping repeated once more, so this text matches the first message
                // apart from its trailing wording.
                if (!finalCurrency.equals("FCFA")) {
                    if (finalCurrency.equals("FRANC GUINEEN")) {
                        finalAmountBuilder = new StringBuilder();
                        finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                        finalCurrency = " GNF";
                    } else if (finalCurrency.equals("NAIRA")) {
                        finalAmountBuilder = new StringBuilder("\u20a6 ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    } else if (finalCurrency.equals("CEDIS")) {
                        finalAmountBuilder = new StringBuilder("GH\u20b5 ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    } else if (finalCurrency.equals("SHILLING KENYA")) {
                        finalAmountBuilder = new StringBuilder("KSh ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    } else if (finalCurrency.equals("FRANC RWANDAIS")) {
                        finalAmountBuilder = new StringBuilder();
                        finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment));
                        finalCurrency = " RWF";
                    } else if (!finalCurrency.equals("DOLLAR")) {
                        finalAmountBuilder = new StringBuilder();
                        finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
                    } else {
                        finalAmountBuilder = new StringBuilder("$ ");
                        finalCurrency = new DecimalFormat("#,###,###").format(payment);
                    }
                } else {
                    finalAmountBuilder = new StringBuilder();
                    finalAmountBuilder.append(new DecimalFormat("#,###,###").format(payment)).append(" ");
                }
                // Final text for non-Restauration restock credits; it replaces the message set
                // when the buttons were attached.
                alertDialogBuilderCredit.setMessage(finalMessageBuilder.append(finalAmountBuilder.append(finalCurrency).toString())
                        .append("  encaissé sera soustrait de la caisse. ").toString());
            }
        }

        // Only the last setMessage in each path is displayed.
        alertDialogBuilderCredit.show();
        // Closes the option dialog right after the confirmation appears, whichever button the user
        // presses later.
        parent.optionDialog.dismiss();
    }
}
