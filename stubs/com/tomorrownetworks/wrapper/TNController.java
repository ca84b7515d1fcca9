// Stand-in for the Tomorrow Networks wrapper SDK's controller (outside ad/analytics service): records what it is handed.
package com.tomorrownetworks.wrapper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TNController {

	/** Each setChipKey call as {chipKey, appId}. */
	public static final List<String[]> CHIP_KEYS = Collections.synchronizedList(new ArrayList<String[]>());

	private static TNController instance;

	public static synchronized TNController getInstance() {
		if (instance == null) {
			instance = new TNController();
		}
		return instance;
	}

	public void setChipKey(Context context, String chipKey, String appId) {
		CHIP_KEYS.add(new String[] { chipKey, appId });
	}
}
