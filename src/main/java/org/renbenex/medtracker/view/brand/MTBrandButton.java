package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button used in branded layouts; it adds nothing to Button. */
public class MTBrandButton extends Button {

	public MTBrandButton(Context context) {
		super(context);
	}

	public MTBrandButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
