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

public class SaveSaleClickListener implements View.OnClickListener {
    public final ventes sales;

    public SaveSaleClickListener(ventes sales) {
        this.sales = sales;
    }

    @Override
    public void onClick(View v) {
        String item = sales.paymentModeSpinner.getSelectedItem().toString();
        long versement = 0;

        try {
            DateFormat dft = new SimpleDateFormat("dd-MM-yyyy");
            ventes.currentDate = dft.format(ventes.selectedDate);
            long ts = new Date().getTime();
            String description = sales.descriptionInput.getText().toString().trim();
            String bonstr = sales.transportInput.getText().toString().trim();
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
            if (!TextUtils.isEmpty(sales.clientInput.getText())) {
                ventes.db.addClient(sales.clientInput.getText().toString());
                client_id = String.valueOf(ventes.db.getClientId(sales.clientInput.getText().toString()));

            }

            if (!TextUtils.isEmpty(sales.totalInput.getText().toString())) {
                versement = Long.parseLong(sales.totalInput.getText().toString());
            } else {
                Toast.makeText(sales, "Veuillez remplir tous les champs", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean controle = false;
            if (!item.equals("en espèce")) {
                // Not paid in cash: only the amount actually paid is recorded
                if (!TextUtils.isEmpty(sales.paymentInput.getText().toString())) {
                    versement = Long.parseLong(sales.paymentInput.getText().toString());

                } else {
                    versement = 0;
                }

                if (TextUtils.isEmpty(sales.clientInput.getText())) {
                    Toast.makeText(sales, sales.getString(R.string.insertclient), Toast.LENGTH_LONG).show();
                    controle = true;
                }
            }

            double cds = ventes.db.getBudget() + versement;

            Double mont_bene = ventes.db.getProfit();

            if (!controle) {

                ventes.db.setBudget(cds);
                ventes.db.setProfit(mont_bene + versement);

                ventes.db.insertReceipt(ventes.currentDate, ts + "", description, sales.saleCategory, versement, 0, client_id);
                ventes.db.insertReport(description, 0, versement, 0, 0);
                String designation = transport.designations.get(pos1);
                ventes.db.insertTransportEntry(ventes.currentDate, transport.registrations.get(pos1), "recette", description, sales.saleCategory, versement, ts + "");

                if (!item.equals("en espèce")) {
                    ventes.db.insertClientSale(ventes.currentDate, String.valueOf(ts), sales.clientInput.getText().toString());

                    if (versement < Double.parseDouble(sales.totalInput.getText().toString())) {
                        ventes.db.insertCredit(ventes.currentDate, String.valueOf(ts), sales.clientInput.getText().toString(), description, sales.saleCategory, 0, Double.parseDouble(sales.totalInput.getText().toString()), versement);

                    }

                }
                Toast.makeText(sales, "enregistré avec succès", Toast.LENGTH_SHORT).show();
                ventes.refresh();

                sales.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
