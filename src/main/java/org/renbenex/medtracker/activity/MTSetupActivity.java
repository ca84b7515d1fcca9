/*
 * Runs a multi-step setup flow of MTSetupFragment steps supplied through getNextFragment: null
 * yields the first step, a step yields the one after it, and a null result ends the flow. Each
 * shown step is pushed on a stack that back navigation walks in reverse. When the flow ends,
 * onFinishAllFragments runs and the activity finishes with success. On creation, signed-in
 * non-anonymous users also get stored preference fields downloaded when a subclass names any.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public abstract class MTSetupActivity extends MTBaseActivity implements MTSetupListener {

	/**
	 * Steps shown so far with the current one on top; created lazily by pushFragment.
	 */
	private Stack<MTSetupFragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);

		// No fragment in the frame means a fresh start, so the first step is requested by passing
		// null. Otherwise the activity was recreated with its step restored: the steps before it
		// are requested again to rebuild the stack that back walks.
		MTSetupFragment fragment = (MTSetupFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment == null) {
			onFinishCurrentFragment(null);
		} else {
			for (MTSetupFragment step = getNextFragment(null); step != null && step.getClass() != fragment.getClass(); step = getNextFragment(step)) {
				pushFragment(step);
			}
			pushFragment(fragment);
		}

		initUserPrefs();

	}

	@Override
	public void onFinishCurrentFragment(MTSetupFragment fragment) {
		// A null next step ends the flow; on a fresh start that finishes before any step appears.
		MTSetupFragment nextFragment = getNextFragment(fragment);

		MTDebug.log("Next Fragment: " + nextFragment);
		if (nextFragment != null) {
			showFragment(nextFragment);
		} else {
			doneWithOnboard();
		}
	}

	public void doneWithOnboard() {
		onFinishAllFragments();
		finishWithSuccessResult();
	}

	public void showFragment(MTSetupFragment fragment) {
		pushFragment(fragment);
		setFragment(fragment);
		String title = fragment.getTitle();
		if (title == null) {
			title = MTValues.getString(R.string.General_Setup);
		}
		setTitle(title);
	}

	@Override
	// Called on back pressed
	public void onBackPressed() {
		// Example: with A, B, C on the stack, back discards C and B and shows B, which pushes it
		// again, leaving A, B. With one step or none left, the default back handling runs.
		MTSetupFragment fragment = popFragment();
		if (fragment != null) {
			showFragment(fragment);
		} else {
			super.onBackPressed();
		}
	}

	public List<String> getAppUserPreferences() {
		// Returning null makes initUserPrefs skip the download; subclasses return field names to
		// preload.
		return null;
	}

	public void appUserPreferencesLoaded() {

	}

	/**
	 * The loading dialog stays up until the download callback, which then calls
	 * appUserPreferencesLoaded.
	 */
	public void initUserPrefs() {

		if (MTAccountManager.getInstance().getAccount().getUser() != null && !MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
			List<String> field_names = getAppUserPreferences();

			if (field_names != null) {
				showLoadingDialog();
				downloadAllData(field_names, new MHCallback() {

					@Override
					public void done() {
						hideLoadingDialog();

						appUserPreferencesLoaded();
					}
				});
			}
		}

	}

	protected void downloadAllData(List<String> field_names, final MHCallback callback) {
		// Covers every stored date for the fields; the onboarding event is sent only when new data
		// arrived, but the callback runs either way.
		MTQuery.getAllHealthData(field_names, MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(), new MTQuery.MTHealthDataListListener() {

			@Override
			public void onHealthData(List<MTHealthData> data, boolean new_data) {
				if (new_data) {
					List<Object> eventData = new ArrayList<>();
					eventData.add(new GoogleAnalyticsEvent("ONBOARDING", "Data Loaded"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ONBOARDING, eventData);
				}

				if (callback != null) {
					callback.done();
				}
			}
		});
	}

	// Fragment stack management
	private void pushFragment(MTSetupFragment fragment) {

		if (fragments == null) {
			fragments = new Stack<MTSetupFragment>();
		}

		fragments.push(fragment);
	}

	private MTSetupFragment popFragment() {
		MTSetupFragment fragment = null;
		if (fragments != null && fragments.size() > 1) {

			// Remove the current fragment
			fragments.pop();

			// Get the previous one
			fragment = fragments.pop();
		}
		return fragment;
	}

}
