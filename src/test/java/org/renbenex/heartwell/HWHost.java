package org.renbenex.heartwell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Android's part under Robolectric, for the start and the tests: launches the launcher activity, then each activity
 * and IntentService the app starts (handing results back to startActivityForResult callers) until the app rests,
 * and performs a user's steps: click:TEXT, clickid:ID, type:ID=TEXT, date:YYYY-MM-DD (the date dialog), back,
 * up (the action bar's up arrow), restart (every screen closed, the app started again with its data kept).
 */
public class HWHost {
	/** Prints each screen once the app rests. */
	public boolean verbose;

	/** What the app asked Android to open that no screen of the app handles (e.g. a mail app), oldest first. */
	public final List<Intent> outside = new ArrayList<>();

	/** Open screens, bottom first, with the request code each was started for (-1: none). */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	/** Started activities are read through the last screen, also once it has closed. */
	private Activity last;

	public void launchLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		launch(main, -1);
	}

	@SuppressWarnings("unchecked")
	public void launch(Intent request, int requestCode) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(request);
		ComponentName target = intent.getComponent();
		if (target == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				outside.add(intent);
				System.out.println("(nothing in the app handles " + intent + ")");
				return;
			}
			target = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent.setComponent(target);
		}
		// As Android: the screen below pauses, the new one starts, then the one below stops (the app stays in front).
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : top();
		ComponentName caller = below != null && requestCode >= 0 ? below.get().getComponentName() : null;
		if (below != null) {
			below.pause();
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
		ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
		shadowOf(started.get()).setCallingActivity(caller);
		stack.add(started.setup());
		if (below != null) {
			below.stop();
		}
		last = top().get();
		requestCodes.add(requestCode);
		requests.add(request);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** Runs the main looper and background work (AsyncTasks) until nothing is left to do, then prints the screen. */
	public void settle() throws Exception {
		int quiet = 0;
		for (int i = 0; i < 600 && quiet < 6; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// One at a time, a started screen first: a screen that finishes as it starts another stops after it starts.
			if (startNext() || runServices() || popFinished()) {
				quiet = 0;
				continue;
			}
			Thread.sleep(50);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && backgroundIdle() ? quiet + 1 : 0;
		}
		if (verbose) {
			printScreen();
		}
	}

	/** No AsyncTask (the app's background work) is running or waiting. */
	private static boolean backgroundIdle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private boolean startNext() throws Exception {
		ShadowActivity.IntentForResult next = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
		if (next == null) {
			return false;
		}
		launch(next.intent, next.requestCode);
		return true;
	}

	private boolean runServices() throws Exception {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service == null) {
			return false;
		}
		Class<?> cls = Class.forName(service.getComponent().getClassName());
		if (IntentService.class.isAssignableFrom(cls)) {
			@SuppressWarnings("unchecked")
			IntentService s = Robolectric.buildIntentService((Class<? extends IntentService>) cls, service).create().get();
			Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(s, service);
		}
		return true;
	}

	/** A finished activity leaves the stack (one per call); a result goes back to the activity below. */
	private boolean popFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) {
				continue;
			}
			ActivityController<? extends Activity> done = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			Intent request = requests.remove(i);
			boolean wasTop = i == stack.size();
			done.pause();
			if (wasTop && !stack.isEmpty()) {
				// As Android: the screen below starts again (restart() also starts it), gets the result, then resumes.
				Activity below = top().restart().get();
				if (requestCode >= 0) {
					shadowOf(below).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (!below.isFinishing()) {
					top().resume();
				}
			}
			done.stop().destroy();
			return true;
		}
		return false;
	}


	/** Performs the steps, separated by ";", letting the app rest after each. */
	public void steps(String steps) throws Exception {
		for (String step : steps.split(";")) {
			if (step.trim().length() > 0) {
				if (verbose) {
					System.out.println("\n>> " + step.trim());
				}
				perform(step.trim());
				settle();
			}
		}
	}

	private void perform(String step) throws Exception {
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		if (step.equals("back")) {
			top().get().onBackPressed();
		} else if (step.equals("up")) {
			if (!showsUpArrow(top().get())) {
				throw new AssertionError("no up arrow shown");
			}
			shadowOf(top().get()).clickMenuItem(android.R.id.home);
		} else if (step.equals("restart")) {
			while (!stack.isEmpty()) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				requestCodes.remove(requestCodes.size() - 1);
				requests.remove(requests.size() - 1);
			}
			launchLauncher();
		} else if (step.startsWith("date:")) {
			DatePickerDialog d = null;
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				d = shown instanceof DatePickerDialog ? (DatePickerDialog) shown : d;
			}
			String[] ymd = arg.split("-");
			d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else if (step.startsWith("push:")) { // push:{json}: a GCM push; notification:TEXT taps a posted notification
			push(new JSONObject(arg));
		} else if (step.startsWith("notification:")) {
			for (Notification n : shadowOf(notifications()).getAllNotifications()) {
				if (arg.equals(shadowOf(n).getContentText().toString())) {
					launch(shadowOf(n.contentIntent).getSavedIntent(), -1);
					return;
				}
			}
			throw new AssertionError("no notification says \"" + arg + "\"");
		} else if (step.startsWith("type:")) {
			String[] kv = arg.split("=", 2);
			((EditText) byId(kv[0])).setText(kv[1]);
		} else if (step.startsWith("clickid:")) {
			tap(byId(arg));
		} else if (step.startsWith("click:")) {
			View v = byText(root(), arg);
			if (v == null) {
				throw new AssertionError("no visible view says \"" + arg + "\"");
			}
			tap(v);
		}
	}

	/** GCM's broadcast to the app: its extras are the message's data, as strings. */
	public static void push(JSONObject data) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName());
		for (java.util.Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			intent.putExtra(key, data.optString(key));
		}
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(intent);
	}

	public static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A finger down and up in the middle of the view, as the touch screen delivers it. A list row gets it through its
	 * list, which runs the row's click once the pressed state has shown.
	 */
	private static void tap(View v) {
		if (v.getParent() instanceof AbsListView) {
			touch((View) v.getParent(), v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 1));
		} else {
			touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
		}
	}

	private static void touch(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The action bar's up arrow, as the user sees it. */
	private static boolean showsUpArrow(Activity a) {
		return a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null
				&& (((AppCompatActivity) a).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	public View byId(String name) {
		Activity a = top().get();
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		View v = root().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view with id " + name);
		}
		return v;
	}

	public View root() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			return d.getWindow().getDecorView();
		}
		return top().get().getWindow().getDecorView();
	}

	public static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void printScreen() {
		if (stack.isEmpty()) {
			System.out.println("== no screen: the app has closed");
			return;
		}
		Activity a = top().get();
		System.out.println("== screen: " + a.getClass().getSimpleName() + "  title: " + a.getTitle()
				+ (showsUpArrow(a) ? "  [up arrow]" : ""));
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("  -- dialog --");
			print(d.getWindow().getDecorView(), "    ");
		}
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			System.out.println("  -- notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
		}
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "(x) " : "( ) ")
						: v instanceof Button ? "[" : v instanceof EditText ? "<" : "";
				String end = mark.equals("[") ? "]" : mark.equals("<") ? ">" : "";
				System.out.println(indent + mark + t + end + (v.isEnabled() ? "" : " (disabled)")
						+ (v.isSelected() && mark.isEmpty() ? " (selected)" : ""));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
