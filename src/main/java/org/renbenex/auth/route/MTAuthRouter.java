package org.renbenex.auth.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.notification.MTNotificationUtil;

/**
 * Starts the app's screens through intent-filter routes: action "<package>.<name>", category DEFAULT.
 * A route that no activity of the app declares does nothing.
 */
public class MTAuthRouter {

	private static Intent route(Context context, String name) {
		return new Intent(context.getPackageName() + "." + name).addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(context.getPackageName());
	}

	private static boolean resolves(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	private static void start(Context context, Intent intent) {
		if (resolves(context, intent)) {
			context.startActivity(intent);
		} else {
			MTDebug.log("No activity for " + intent);
		}
	}

	private static void startForResult(MTBaseActivity activity, Intent intent, MTBaseActivity.ActivityResultCallback callback) {
		if (resolves(activity, intent)) {
			activity.startActivityForResult(intent, callback);
		} else {
			MTDebug.log("No activity for " + intent);
		}
	}

	public static boolean isIntentFilterAvailable(String name) {
		Context context = RenbeNex.getContext();
		return resolves(context, route(context, name));
	}

	public static void fireEducationIntent(MTBaseActivity activity, MTBaseActivity.ActivityResultCallback callback) {
		startForResult(activity, route(activity, "education"), callback);
	}

	public static void fireOnboardingIntent(MTBaseActivity activity, MTBaseActivity.ActivityResultCallback callback) {
		startForResult(activity, route(activity, "onboard"), callback);
	}

	public static void fireAuthenticationIntent(MTBaseActivity activity, MTAuthBaseActivity.MTAuthenticationTrigger trigger,
			MTBaseActivity.ActivityResultCallback callback) {
		startForResult(activity, route(activity, "authentication").putExtra("trigger", trigger.name()), callback);
	}

	/** A notification's module on the caller's intent goes on to home, which opens it. */
	public static void fireHomeIntent(MTBaseActivity activity) {
		fireHomeIntent(activity, activity.getIntent().getStringExtra(MTNotificationUtil.EXTRA_MODULE));
	}

	/** Home, which opens the module (its JSON string; null for none) once it shows. */
	public static void fireHomeIntent(Activity activity, String module) {
		Intent home = route(activity, "home");
		if (module != null) {
			home.putExtra(MTNotificationUtil.EXTRA_MODULE, module);
		}
		start(activity, home);
	}

	private static Intent deepLink(String deepLink) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(RenbeNex.getContext().getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** True when an activity of this app handles the deep-link URI. */
	public static boolean isDeepLinkIntentSupported(String deepLink) {
		return resolves(RenbeNex.getContext(), deepLink(deepLink));
	}

	public static void fireDeepLinkIntent(String deepLink) {
		start(RenbeNex.getContext(), deepLink(deepLink));
	}

	/** The brand logo leads home. */
	public static void onBrandLogoClick(Activity activity) {
		start(activity, route(activity, "home").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public static void fireLauncherActivity(Activity activity, String appUrl) {
		start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
	}

	public static void fireTermsIntent(Activity activity) {
		start(activity, route(activity, "terms"));
	}

	public static void firePrivacyIntent(Activity activity) {
		start(activity, route(activity, "privacy"));
	}

	/** The store page of the package: the market app, else the Play web page. */
	public static void displayApplicationDownloadPage(Activity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (!resolves(activity, intent)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		}
		start(activity, intent);
	}
}
