package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;

/**
 * A TextView whose text colour follows a brand colour key. A forced colour overrides it until
 * resetBrandingColor, which goes back to the brand colour, or to the view's own colour when it
 * has no brand key.
 */
public class MTBrandTextView extends TextView {

	private String mBrandTextColorKey;
	private ColorStateList mOwnColors;

	public MTBrandTextView(Context context) {
		super(context);
	}

	public MTBrandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBrandTextColorKey(String key) {
		mBrandTextColorKey = key;
		resetBrandingColor();
	}

	public void setForceUpdateColor(int color) {
		if (mOwnColors == null) {
			mOwnColors = getTextColors();
		}
		setTextColor(color);
	}

	public void resetBrandingColor() {
		MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();
		if (brand.hasColor(mBrandTextColorKey)) {
			setTextColor(brand.getColor(mBrandTextColorKey, 0));
		} else if (mOwnColors != null) {
			setTextColor(mOwnColors);
		}
	}
}
