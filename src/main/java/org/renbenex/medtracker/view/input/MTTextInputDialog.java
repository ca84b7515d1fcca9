/*
 * Shows an AlertDialog holding one decimal number field and reports the outcome through
 * MTTextInputDialogListener: OK passes back the field's text, while the Cancel button and
 * cancelling the dialog, such as with the back key, both call dialogDidCancel.
 */
package org.renbenex.medtracker.view.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/** A dialog with one text field. */
public class MTTextInputDialog {

	public interface MTTextInputDialogListener {
		void dialogDidFinishWithText(String value);

		void dialogDidCancel();
	}

	/** A numeric (decimal) field starting with text; OK hands back the typed text, unparsed. */
	public static AlertDialog showNumericInputDialog(Context context, String title, String text,
			final MTTextInputDialogListener listener) {
		final EditText input = new EditText(context);
		// The decimal flag lets the keyboard offer a point; without the signed flag it offers no
		// minus sign.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(text);
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text goes back exactly as typed, possibly empty, and the caller must
						// parse it; every button calls the listener, so it must not be null.
						listener.dialogDidFinishWithText(input.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.dialogDidCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.dialogDidCancel();
					}
				})
				.show();
	}
}
