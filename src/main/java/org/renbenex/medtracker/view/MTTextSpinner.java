package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text field with a spinner's look. It has no dropdown of its own: the owner shows a picker on
 * touch and sets the chosen text.
 */
public class MTTextSpinner extends TextView {

	public MTTextSpinner(Context context) {
		super(context);
	}

	public MTTextSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
