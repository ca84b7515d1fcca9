/*
 * Shows the bundled terms page, which MTLocalWebviewActivity loads from R.raw.terms, under the
 * terms title.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/** Shows the bundled R.raw.terms page, opened by MTAuthRouter.fireTermsIntent. */
public class MTTermsActivity extends MTLocalWebviewActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set after super.onCreate has built the layout and loaded the page.
		setTitle(MTValues.getString(R.string.layout_terms));
	}

	@Override
	public int getFileId()
	{
		return R.raw.terms;
	}

}
