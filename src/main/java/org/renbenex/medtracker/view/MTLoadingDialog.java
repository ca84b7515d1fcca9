package org.renbenex.medtracker.view;

import android.app.ProgressDialog;
import android.content.Context;

import org.renbenex.medtracker.R;

/** A plain, non-cancelable indeterminate progress dialog with a horizontal bar. */
@SuppressWarnings("deprecation")
public class MTLoadingDialog extends ProgressDialog {

	public MTLoadingDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.loading));
		setProgressStyle(STYLE_HORIZONTAL);
		setIndeterminate(true);
		setCancelable(false);
	}
}
