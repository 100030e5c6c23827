/*
 * Negative-button handler for sale deletion; its constructor and click handler are empty, so the
 * dialog closes without changing data.
 */
package canal.dialog;

import android.content.DialogInterface;

import app.norvilia.com.comptable.GERANT.CANAL_UNIT.ventes_canal_unite;

public class SalesCancelListener implements DialogInterface.OnClickListener {
	public SalesCancelListener(ventes_canal_unite activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
