package org.renbenex.medtracker.debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.navigation.MTNavigation;

/**
 * Registry of debug pages (title to fragment class), in registration order.
 */
public class MTDebugManager {

	private static MTDebugManager instance;
	private final Map<String, Class<? extends MTFragment>> pages = new LinkedHashMap<String, Class<? extends MTFragment>>();

	public static synchronized MTDebugManager getInstance() {
		if (instance == null) {
			instance = new MTDebugManager();
		}
		return instance;
	}

	/** Registering a title again replaces its class (the splash registers on every run). */
	public synchronized void registerDebugFragmentClass(String title, Class<? extends MTFragment> fragmentClass) {
		pages.put(title, fragmentClass);
	}

	public synchronized List<String> getDebugPageTitles() {
		return new ArrayList<String>(pages.keySet());
	}

	/** Opens the page in the current activity's container; an unknown title does nothing. */
	public void showDebugPage(String title) {
		Class<? extends MTFragment> fragmentClass;
		synchronized (this) {
			fragmentClass = pages.get(title);
		}
		if (fragmentClass == null) {
			return;
		}
		MTFragment fragment;
		try {
			fragment = fragmentClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			MTDebug.notifyHandledException("Debug page " + title, e);
			return;
		}
		MTNavigation.navigateToFragment(MTApp.getCurrentActivity(), fragment, title, null, false);
	}
}
