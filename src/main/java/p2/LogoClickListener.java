package p2;

import android.content.Intent;
import android.view.View;

import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;

// Picture of the menu edit dialog (MENU): lets the user pick an image; MENU.onActivityResult
// (request 1) scales it, keeps its bytes in imageBytes and shows it.
public class LogoClickListener implements View.OnClickListener {

	public final MENU activity;

	public LogoClickListener(MENU activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(Intent.createChooser(intent, "Veuillez choisir une image "), 1);
	}
}
