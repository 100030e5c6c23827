package app.invoice.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.TRANSPORT.transport;
import app.norvilia.com.comptable.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records one service sale: updates cash and profit, writes the receipt, service and follow-up
 * rows, and for non-cash payment records the client's debt.
 */
public class SaveSaleClickListener implements View.OnClickListener {
    public final ventes sales;

    public SaveSaleClickListener(ventes sales) {
        this.sales = sales;
    }

    @Override
    public void onClick(View v) {
        String item = sales.paymentSpinner.getSelectedItem().toString();
        long versement = 0;

        try {
            DateFormat dft = new SimpleDateFormat("dd-MM-yyyy");
            // Every row uses this dd-MM-yyyy key, and ts, the current time in milliseconds, is the
            // sale's time key.
            ventes.dateKey = dft.format(ventes.selectedDate);
            long ts = new Date().getTime();
            String description = sales.searchField.getText().toString().trim();
            String bonstr = sales.engineField.getText().toString().trim();
            // Picks the vehicle whose "designation : registration" label equals the engine field.
            // With no match pos1 stays 0, so the first vehicle is used.
            int pos1 = 0;
            if (transport.designations.size() != 0) {
                for (int i = 0; i < transport.designations.size(); i++) {
                    String bb = transport.designations.get(i) + " : " + transport.registrations.get(i);
                    if (bonstr.equals(bb)) {
                        pos1 = i;
                    }
                }
            }
            String client_id = "";
            // A non-empty client name is inserted before its id is read back by name.
            if (!TextUtils.isEmpty(sales.clientField.getText())) {
                ventes.dbHelper.insertClient(sales.clientField.getText().toString());
                client_id = String.valueOf(ventes.dbHelper.getClientIdByName(sales.clientField.getText().toString()));

            }

            // By default the whole total counts as paid. An empty total stops here with a message.
            if (!TextUtils.isEmpty(sales.resultView.getText().toString())) {
                versement = Long.parseLong(sales.resultView.getText().toString());
            } else {
                Toast.makeText(sales, "Veuillez remplir tous les champs", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean controle = false;
            if (!item.equals("en espèce")) {
                // Not paid in cash: only the amount actually paid is recorded
                if (!TextUtils.isEmpty(sales.totalPaidField.getText().toString())) {
                    versement = Long.parseLong(sales.totalPaidField.getText().toString());

                } else {
                    versement = 0;
                }

                // A non-cash sale needs a client name. Without one, nothing is written.
                if (TextUtils.isEmpty(sales.clientField.getText())) {
                    Toast.makeText(sales, sales.getString(R.string.insertclient), Toast.LENGTH_LONG).show();
                    controle = true;
                }
            }

            // Cash balance and profit both grow by the amount paid, not by the total.
            double cds = ventes.dbHelper.getCaisseBalance() + versement;

            Double mont_bene = ventes.dbHelper.getBenefice();

            if (!controle) {
                String designation = transport.designations.get(pos1);
                double prix = Double.parseDouble(sales.priceField.getText().toString());
                ventes.dbHelper.updateCaisse(cds);
                ventes.dbHelper.updateBenefice(mont_bene + versement);

                ventes.dbHelper.addEncaissement(ventes.dateKey, ts + "", description, sales.quantityFactor, versement, 0, client_id);
                ventes.dbHelper.insertService(description, 0, prix, 0, 0);
                ventes.dbHelper.insertFicheDeSuivi(ventes.dateKey, transport.registrations.get(pos1), "recette", description, sales.quantityFactor, versement, ts + "");

                if (!item.equals("en espèce")) {
                    ventes.dbHelper.insertClientDebt(ventes.dateKey, String.valueOf(ts), sales.clientField.getText().toString());

                    // A credit row is added only when less than the total was paid; e.g. a total
                    // of 5000 with 2000 paid records 2000 against 5000.
                    if (versement < Double.parseDouble(sales.resultView.getText().toString())) {
                        ventes.dbHelper.insertCreance(ventes.dateKey, String.valueOf(ts), sales.clientField.getText().toString(), description, sales.quantityFactor, 0, Double.parseDouble(sales.resultView.getText().toString()), versement);

                    }

                }
                Toast.makeText(sales, "enregistré avec succès", Toast.LENGTH_SHORT).show();
                ventes.refreshSales();

                sales.dialog.dismiss();
            }
        } catch (Exception e) {
            // A failure is logged and reported with a toast, and the dialog stays open.
            e.printStackTrace();
            Toast.makeText(sales, "Erreur lors de l'enregistrement", Toast.LENGTH_LONG).show();
        }
    }
}
