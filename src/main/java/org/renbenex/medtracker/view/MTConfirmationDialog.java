/*
 * Builds a two-button AlertDialog from the given texts and listeners and shows it at once, so the
 * caller gets back a dialog that is already on screen and can dismiss it later.
 */
package org.renbenex.medtracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Two-button confirmation. */
public class MTConfirmationDialog {

	/** Shows the dialog (no title when title is null) and returns it. */
	public static AlertDialog Confirm(Context context, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener);
		// A null title leaves the builder without one, so only the message and the two buttons
		// show.
		if (title != null) {
			builder.setTitle(title);
		}
		return builder.show();
	}
}
