/*
 * Opens the invoice reference dialog in place of the sales screen's current dialog. It fills the
 * company phone, tax, registration and font fields from default shared preferences. It loads the
 * logo from a stored Base64 image or falls back to the app icon, and stores a 200x200 scaled copy
 * and the font size on the sales screen. The validate button passes these fields, plus the sale's
 * date, time, product and quantity, to the PDF listener. The dialog given to the constructor is
 * dismissed once the new one is shown.
 */
package app.invoice.listeners;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.R;

import com.google.android.material.textfield.TextInputEditText;

public class InvoiceRefDialogListener implements View.OnClickListener {
    public final ventes sales;
    public final String date;
    public final String time;
    public final String product;
    public final String quantity;
    public final Dialog dialog;

    public InvoiceRefDialogListener(
            ventes sales, String date, String time, String product,
            String quantity, Dialog dialog) {
        this.sales = sales;
        this.date = date;
        this.time = time;
        this.product = product;
        this.quantity = quantity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sales.getApplication());

        // sales.dialog is reassigned here, so any listener that reads that field afterwards acts
        // on this new dialog rather than the earlier one.
        sales.dialog = new Dialog(sales);

        sales.dialog.setContentView(R.layout.dialog_facture_ref_entreprise);

        TextInputEditText enttel = (TextInputEditText) sales.dialog.findViewById(R.id.tel_entreprise);

        TextInputEditText entifu = (TextInputEditText) sales.dialog.findViewById(R.id.ifu);
        TextInputEditText entrccm = (TextInputEditText) sales.dialog.findViewById(R.id.rccm);
        TextInputEditText police = (TextInputEditText) sales.dialog.findViewById(R.id.police_fact);

        sales.imageView = sales.dialog.findViewById(R.id.logo);
        TextView loadtxt = (TextView) sales.dialog.findViewById(R.id.textView19);
        sales.imageView.setOnClickListener(new LogoImageClickListener(sales));
        loadtxt.setOnClickListener(new LogoTextClickListener(sales));

        // "1" is the default that means no logo was saved. In that case the bundled mipmap is
        // scaled and the image view keeps its layout image.
        if (prefs.getString("imageuri", "1").equals("1")) {

            sales.imageBitmap = BitmapFactory.decodeResource(sales.getResources(), R.mipmap.comptable);
            sales.scaledBitmap = Bitmap.createScaledBitmap(sales.imageBitmap, 200, 200, false);

        } else {

            byte[] imageBytes = Base64.decode(prefs.getString("imageuri", "1"), Base64.DEFAULT);
            Bitmap newImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            sales.scaledBitmap = Bitmap.createScaledBitmap(newImage, 200, 200, false);
            sales.imageView.setImageBitmap(newImage);
        }

        enttel.setText(prefs.getString("facture_tel", ""));
        entifu.setText(prefs.getString("facture_ifu", ""));
        entrccm.setText(prefs.getString("facture_rccm", ""));
        police.setText(prefs.getString("facture_police", "35"));

        // The font size comes from the same preference shown in the font field, with 35 as the
        // default, and is kept on the sales screen for the invoice.
        sales.fontSize = Integer.parseInt(prefs.getString("facture_police", "35"));

        Button valider = (Button) sales.dialog.findViewById(R.id.ajouter);
        valider.setOnClickListener(new InvoicePdfClickListener(
                sales, quantity,
                prefs, enttel,
                entifu, entrccm,
                police, date,
                time, product));

        sales.dialog.show();
        dialog.dismiss();
    }
}
