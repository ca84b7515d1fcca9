/*
 * Paints a plain view with the current brand's action-bar background colour when it is made and
 * whenever resetBrandingColor is called; forceUpdateColor overrides that colour only until the
 * next reset.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;

/** A plain view painted in the brand's action-bar background colour unless a colour is forced. */
public class MTBrandColorView extends View {

	public MTBrandColorView(Context context) {
		super(context);
		// Both constructors paint the view, so it has the brand colour whether it is made in code
		// or inflated.
		resetBrandingColor();
	}

	public MTBrandColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetBrandingColor();
	}

	public void forceUpdateColor(int color) {
		setBackgroundColor(color);
	}

	public void resetBrandingColor() {
		MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();
		setBackgroundColor(brand.getColor(MTBrand.AB_BACKGROUND_COLOR, 0));
	}
}
