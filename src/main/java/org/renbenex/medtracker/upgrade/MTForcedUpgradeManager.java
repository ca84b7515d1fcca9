/*
 * Checks whether the running app version must or should be upgraded. It picks a server base URL
 * from the logged-in account's domain, from the stored domain id or from the default server, loads
 * the upgrade JSON from it, and compares the current version with the minimum and blacklisted
 * versions. A version below the minimum gets a prompt with only an upgrade button, and the
 * callback is not called. A blacklisted version can upgrade or ignore, and ignoring calls the
 * callback. Any other version calls callback.done() right away. One shared instance is created
 * lazily under a lock.
 */
package org.renbenex.medtracker.upgrade;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

public class MTForcedUpgradeManager {

	/**
	 * Lock for the lazy creation of the shared instance in getInstance.
	 */
	private final static Object instance_mutex = new Object();
	private static MTForcedUpgradeManager instance = null;
	protected String mCurrentVersion;
	protected MTForcedUpgradeBuilder mBuilder;

	/**
	 * Uses the installed version name and a new builder; the other constructor lets subclasses
	 * supply both.
	 */
	protected MTForcedUpgradeManager() {
		this(MTValues.getVersionName(), new MTForcedUpgradeBuilder());
	}

	protected MTForcedUpgradeManager(String currentVersion, MTForcedUpgradeBuilder builder) {
		this.mCurrentVersion = currentVersion;
		this.mBuilder = builder;
	}

	public static MTForcedUpgradeManager getInstance() {
		synchronized (instance_mutex) {
			if (instance == null) {
				instance = new MTForcedUpgradeManager();
			}
			return instance;
		}
	}

	public void checkUpgrade(final Activity callingActivity, final MHCallback callback) {

		// The domain is taken from the logged-in account first, then from the stored domain id
		// once the domain list loads, and otherwise the default server is used.
		if (MTAccountManager.getInstance().isLoggedIn()) {

			checkUpgrade(MTAccountManager.getInstance().getAccount().getDomain(), callingActivity, callback);
		} else if (MTValues.getDomainId() != null) {

			MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {

				@Override
				public void onDomainsListener(List<MTDomain> domainList) {
					// The delivered list is not read; the domain is looked up by the stored id,
					// and an id with no matching domain falls back to the default server.
					MTDomain domain = MTAppDomainManager.getSharedManager().getDomain(MTValues.getDomainId());
					if (domain == null) {
						checkUpgrade(RenbeNex.getServerURL(), callingActivity, callback);
					} else {
						checkUpgrade(domain, callingActivity, callback);
					}
				}
			});
		} else {
			checkUpgrade(RenbeNex.getServerURL(), callingActivity, callback);
		}
	}

	protected void checkUpgrade(MTDomain currentDomain, Activity callingActivity, final MHCallback callback) {
		// An anonymous account made while the domain list was unavailable has no domain, and a
		// domain with an empty hostname is served by the default server.
		checkUpgrade(
				currentDomain == null || TextUtils.isEmpty(currentDomain.getHostname()) ? RenbeNex.getServerURL() : "https://" + currentDomain.getHostname(),
				callingActivity, callback);
	}

	protected void checkUpgrade(String baseURL, final Activity callingActivity, final MHCallback callback) {
		// The upgrade URL is derived from the chosen base URL, and handleData runs when the loader
		// delivers the JSON.
		MTDataLoader.getInstance().getJSONData(MTC.url.getUpgradeURL(baseURL), 0, DateUtils.DAY_IN_MILLIS,
				new MTDataLoader.MTDataListener<JSONObject>() {

					@Override
					public void onNewDataReceived(final String url, JSONObject data) {
						handleData(data, callingActivity, callback);
					}
				});
	}

	protected void handleData(JSONObject networkData, final Activity callingActivity, final MHCallback callback) {
		// The minimum is checked before the blacklist, so a version that is both below the minimum
		// and blacklisted gets the prompt with no ignore choice.
		MTForcedUpgradeBuilder.MTForcedUpgradeTuple data = mBuilder.buildForcedUpgradeVersions(networkData);

		if (MTForcedUpgradeUtil.isBelowMinimum(mCurrentVersion, data.getMinimumVersion())) {
			promptMinimumVersionUpgrade(callingActivity, data.getTitle(), data.getMessage(), callback);
		} else if (MTForcedUpgradeUtil.isBlacklist(mCurrentVersion, data.getBlackListVersions())) {
			promptBlackListUpgrade(callingActivity, data.getTitle(), data.getMessage(), callback);
		} else {
			moveAlong(callback);
		}
	}

	/**
	 * Only an upgrade button is offered and the callback is never invoked here, so nothing waiting
	 * on it continues from this prompt.
	 */
	protected void promptMinimumVersionUpgrade(final Activity callingActivity, String title, String message,
			final MHCallback callback) {
		MTNavigation.prompt(
				title,
				message,
				MTValues.getString(R.string.Upgrade_Upgrade),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes through the shared instance rather than the object that built the
						// prompt.
						MTForcedUpgradeManager.getInstance().upgrade(callingActivity);
					}
				});
	}

	protected void promptBlackListUpgrade(final Activity callingActivity, String title, String message, final MHCallback callback) {
		MTNavigation.prompt(
				title,
				message,
				MTValues.getString(R.string.Upgrade_Upgrade),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTForcedUpgradeManager.getInstance().upgrade(callingActivity);
					}
				},
				MTValues.getString(R.string.Upgrade_Ignore),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignoring a blacklisted version continues exactly as if no upgrade were
						// needed.
						moveAlong(callback);
					}
				});
	}

	/**
	 * The one place the caller's callback is told to continue; callback must be non-null, because
	 * done() is called on it directly.
	 */
	protected void moveAlong(final MHCallback callback) {
		callback.done();
	}

	/**
	 * Opens the app's download page and closes the calling activity
	 */
	protected void upgrade(final Activity callingActivity) {
		MTAuthRouter.displayApplicationDownloadPage(callingActivity, MTValues.getPackageName());
		callingActivity.finish();
	}
}
