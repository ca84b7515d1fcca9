/*
 * Shows a message in an AlertDialog whose only button is OK; the null listener means that button
 * just closes the dialog. A null title leaves the dialog without one.
 */
package org.renbenex.medtracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message with one OK button that closes it. */
public class MTMessageDialog extends AlertDialog {

	public MTMessageDialog(Context context, String title, String message) {
		super(context);
		if (title != null) {
			setTitle(title);
		}
		setMessage(message);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
	}
}
