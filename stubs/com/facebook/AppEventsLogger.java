// Stand-in for the Facebook SDK's app-events logger (outside service): records what it is handed.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

	/** The application id of each activateApp call. */
	public static final List<String> ACTIVATIONS = Collections.synchronizedList(new ArrayList<String>());

	public static void activateApp(Context context, String applicationId) {
		ACTIVATIONS.add(applicationId);
	}
}
