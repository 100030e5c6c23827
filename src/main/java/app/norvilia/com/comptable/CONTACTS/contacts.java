/*
 * Shows the support phone number and e-mail held in static fields of gerant_main, and offers dial,
 * chat and mail actions. Every action goes through open, which catches a failed start (such as no
 * installed app handling the intent) and shows a toast instead. The displayed texts are set once
 * in onCreate, while the action methods read the static fields again on each tap.
 */
package app.norvilia.com.comptable.CONTACTS;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

/**
 * Support contacts (gerant_main menu "contacts", starting_password.Contact): the support number and e-mail
 * (gerant_main.supportPhone / supportEmail, read from the Firebase node admin_Service_client) with
 * call, WhatsApp and mail actions.
 */
public class contacts extends AppCompatActivity {
    public TextView phoneView, emailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        phoneView = (TextView) findViewById(R.id.contact_phone);
        emailView = (TextView) findViewById(R.id.contact_email);
        // The number is stored without '+'. The '+' is added for display and for the tel: URI,
        // while the chat link uses the bare digits.
        phoneView.setText("+" + gerant_main.supportPhone);
        emailView.setText(gerant_main.supportEmail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Contacts");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    public void appeler(View view) {
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + gerant_main.supportPhone));
        open(call);
    }

    public void whatsapp(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("https://wa.me/" + gerant_main.supportPhone));
        open(sendIntent);
    }

    public void email(View view) {
        // The mailto URI sets only the recipient, and the chooser lets the user pick among mail
        // apps.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", gerant_main.supportEmail, null));
        email.putExtra(Intent.EXTRA_SUBJECT, "Assistance Comptable");
        open(Intent.createChooser(email, null));
    }

    public final void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Aucune application disponible pour cette action", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
