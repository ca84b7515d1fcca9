package org.renbenex.medtracker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTRatePromptManager;

/**
 * The application: sets up RenbeNex, knows the current activity and whether the app is in the
 * foreground, and counts app opens.
 */
public class MTApp extends Application {

	private static MTApp instance;
	private static WeakReference<MTBaseActivity> currentActivity = new WeakReference<MTBaseActivity>(null);

	/** Activities between onStart and onStop. */
	private int startedActivities = 0;
	/** True at process start, so the first activity start counts as an app open. */
	private boolean appOnBackground = true;

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		// Before anything else: subclasses (HWApp) read RenbeNex.getContext() right after this.
		MTInitializer.initialize();

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static MTApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public static MTBaseActivity getCurrentActivity() {
		return currentActivity.get();
	}

	public static void registerCurrentActivity(MTBaseActivity activity) {
		currentActivity = new WeakReference<MTBaseActivity>(activity);
		MTRatePromptManager.getInstance().showIfPending(activity);
	}

	public static boolean isServiceRunning(String serviceClassName) {
		ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isAppOnBackground() {
		return appOnBackground;
	}

	public void setAppOnBackground(boolean onBackground) {
		appOnBackground = onBackground;
	}

	/**
	 * Whether any activity of the app is still started. Called from onStop after super.onStop(),
	 * so the stopping activity is no longer counted.
	 */
	public boolean isForeground(Context context) {
		return startedActivities > 0;
	}

	/** Counts an app open in the launch statistics (the splash's usage service counts usage). */
	public void handleAppOpen() {
		MTLaunchStatManager.getInstance().recordAppOpen();
	}
}
