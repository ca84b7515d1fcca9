// Stand-in for the TestFairy SDK (outside beta-testing service): records what it is handed.
package com.testfairy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestFairy {

	/** The app token of each begin call. */
	public static final List<String> SESSIONS = Collections.synchronizedList(new ArrayList<String>());

	public static void begin(Context context, String appToken) {
		SESSIONS.add(appToken);
	}
}
