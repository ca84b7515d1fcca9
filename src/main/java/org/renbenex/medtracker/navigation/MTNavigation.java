package org.renbenex.medtracker.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTDataDrivenInputActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.util.MTValues;

/**
 * The app's navigation. Internal app paths ("home", "settings", ...) and named navigations
 * ("menu") are registered by the app and run through navigateToPath. Screens of other components
 * are found by intent action: package name + "." + route name.
 */
public class MTNavigation {

	public interface MTNavigationModel {
		void navigate();

		void navigate(String path);
	}

	public interface ModuleInternalAppPathHandler {
		void handlePathAction();
	}

	private static final Map<String, MTNavigationModel> sNavigations = new HashMap<String, MTNavigationModel>();
	private static final Map<String, ModuleInternalAppPathHandler> sPathHandlers = new HashMap<String, ModuleInternalAppPathHandler>();

	public static void registerNavigation(String name, MTNavigationModel model) {
		sNavigations.put(name, model);
	}

	public static void registerInternalAppPathHandler(String path, ModuleInternalAppPathHandler handler) {
		sPathHandlers.put(path, handler);
	}

	/**
	 * Runs the handler registered for the path, or else the navigation registered under that name.
	 * Returns false when neither exists.
	 */
	public static boolean navigateToPath(String path) {
		ModuleInternalAppPathHandler handler = sPathHandlers.get(path);
		MTNavigationModel model = sNavigations.get(path);
		if (handler != null) {
			handler.handlePathAction();
		} else if (model != null) {
			model.navigate();
		} else {
			MTDebug.log("No navigation for path " + path);
			return false;
		}
		return true;
	}

	/** The path doubles as the title. */
	public static void navigateToFragment(MTBaseActivity activity, MTFragment fragment, String path, boolean topLevel) {
		navigateToFragment(activity, fragment, path, path, topLevel);
	}

	/**
	 * Shows the fragment in the activity. In a container, topLevel marks a tab screen (home, menu);
	 * false marks a screen opened on top of one (settings), which back leaves again.
	 */
	public static void navigateToFragment(MTBaseActivity activity, MTFragment fragment, String title, String path,
			boolean topLevel) {
		fragment.setTitle(title);
		fragment.setPath(path);
		if (activity instanceof MTBaseContainerActivity) {
			((MTBaseContainerActivity) activity).showFragment(fragment, topLevel);
		} else {
			activity.setFragment(fragment);
		}
	}

	public static void navigateBack(MTBaseContainerActivity activity) {
		activity.navigateBack();
	}

	public static void prompt(String title, String message, String buttonText, View.OnClickListener onClick) {
		prompt(title, message, buttonText, onClick, null, null);
	}

	/** Shown on the current activity. A null listener just closes the dialog; negativeText null means one button. */
	public static void prompt(String title, String message, String positiveText, View.OnClickListener positive,
			String negativeText, View.OnClickListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MTApp.getCurrentActivity()).setMessage(message)
				.setPositiveButton(positiveText, toDialogListener(positive));
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, toDialogListener(negative));
		}
		builder.show();
	}

	private static DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(null);
				}
			}
		};
	}

	/**
	 * Opens the entry screen for a field: the activity with action package + ".edit." + the field
	 * name without spaces, else the generic form (section and title default to the field name). A
	 * null date means now.
	 */
	public static void editHealthData(Activity activity, String fieldName, Date date, String section, String title) {
		Intent intent = routeIntent(activity, "edit." + fieldName.replace(" ", ""));
		if (intent == null) {
			intent = new Intent(activity, MTDataDrivenInputActivity.class)
					.putExtra("section", section != null ? section : fieldName)
					.putExtra("app_key", MTValues.getAppKey())
					.putExtra("title", title != null ? title : fieldName);
		}
		if (date != null) {
			intent.putExtra("date", date.getTime());
		}
		activity.startActivity(intent);
	}

	/** Opens the data form of the app's "Day" section (data_definitions) for one day; the callback gets its result. */
	public static void showDayDetails(MTBaseActivity activity, Date day, MTBaseActivity.ActivityResultCallback callback) {
		Intent intent = new Intent(activity, MTDataDrivenInputActivity.class).putExtra("app_key", MTValues.getAppKey())
				.putExtra("section", "Day").putExtra("title", DateFormat.getDateInstance().format(day))
				.putExtra("date", day.getTime());
		activity.startActivityForResult(intent, callback);
	}

	/** Opens the legend-icon chooser ("legend" route) when the app has one. */
	public static void showLegend(Activity activity) {
		startRoute(activity, "legend");
	}

	public static void navigateApp(MTBaseActivity activity, String packageName) {
		navigateApp(activity, packageName, null);
	}

	/** Launches another app; each param goes along as an encrypted string extra. Nothing happens when it is not installed. */
	public static void navigateApp(MTBaseActivity activity, String packageName, Map<?, ?> params) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			MTDebug.log("App not installed: " + packageName);
			return;
		}
		if (params != null) {
			for (Map.Entry<?, ?> param : params.entrySet()) {
				intent.putExtra(String.valueOf(param.getKey()),
						MTSecurityManager.getInstance().encrypt(String.valueOf(param.getValue())));
			}
		}
		activity.startActivity(intent);
	}

	/** Opens the module's path. The flag is not used (its only caller passes false). */
	public static void navigateWithModule(Activity activity, MTModule module, boolean flag) {
		navigateToPath(module.getPath());
	}

	public static void navigateToRenbenexLogin(Activity activity) {
		startRoute(activity, "authentication");
	}

	public static void notifyScreenView(Activity activity, String title) {
		if (title != null) {
			MTEasyTracker.sendScreenView(title);
		}
	}

	private static Intent routeIntent(Activity activity, String route) {
		Intent intent = new Intent(activity.getPackageName() + "." + route).addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(activity.getPackageName());
		return intent.resolveActivity(activity.getPackageManager()) != null ? intent : null;
	}

	private static void startRoute(Activity activity, String route) {
		Intent intent = routeIntent(activity, route);
		if (intent != null) {
			activity.startActivity(intent);
		} else {
			MTDebug.log("No screen for route " + route);
		}
	}
}
