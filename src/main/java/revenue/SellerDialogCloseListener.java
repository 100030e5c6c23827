/*
 * Dialog button listener that takes no action on click and ignores the fragment it is given, so
 * the dialog closes by its default behaviour.
 */
package revenue;

import android.content.DialogInterface;

public class SellerDialogCloseListener implements DialogInterface.OnClickListener {
	
	public SellerDialogCloseListener(RevenueFragment revenueFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
			}

}
