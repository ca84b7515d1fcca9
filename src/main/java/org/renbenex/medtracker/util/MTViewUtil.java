/*
 * Small display helpers: a locale date formatter, a short toast, and an alert dialog with only an
 * OK button.
 */
package org.renbenex.medtracker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.text.DateFormat;

public class MTViewUtil {

	/** A date formatter for display in the user's locale, e.g. DateFormat.MEDIUM. */
	public static DateFormat getDateFormatter(int style) {
		return DateFormat.getDateInstance(style);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorDialog(Context context, String message) {
		// The OK button has a null listener, so tapping it only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
