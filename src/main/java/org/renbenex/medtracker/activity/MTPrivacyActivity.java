/*
 * Shows the privacy policy bundled as the raw resource privacy in a local web view, titled from
 * the settings string, with application cookie sync turned off and getUrl returning null.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTPrivacyActivity extends MTLocalWebviewActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(MTValues.getString(R.string.Settings_Privacy_Policy));
	}
	
	@Override
	public int getFileId()
	{
		return R.raw.privacy;
	}

	@Override
	public boolean syncApplicationCookiesToWebkit()
	{
		return false;
	}

	@Override
	public String getUrl()
	{
		return null;
	}

}
