package org.renbenex.heartwell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Android's part under Robolectric, for the start and the tests: launches the launcher activity, then each activity
 * and IntentService the app starts (handing results back to startActivityForResult callers) until the app rests,
 * and performs a user's steps: click:TEXT, clickid:ID, type:ID=TEXT, date:YYYY-MM-DD (the date dialog), back,
 * restart (every screen closed, the app started again with its data kept).
 */
public class HWHost {
	/** Prints each screen once the app rests. */
	public boolean verbose;

	/** Open screens, bottom first, with the request code each was started for (-1: none). */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	private final List<Activity> stopped = new ArrayList<>();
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
				System.out.println("(nothing in the app handles " + intent + ")");
				return;
			}
			target = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent.setComponent(target);
		}
		// As Android: the screen below pauses, the new one comes up, then the one below stops.
		ActivityController<? extends Activity> below = stack.isEmpty() || !started(top().get()) ? null : top().pause();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		if (below != null) {
			stopped.add(below.stop().get());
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
			if (startNext() | runServices() | popFinished()) {
				quiet = 0;
				continue;
			}
			Thread.sleep(50);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 ? quiet + 1 : 0;
		}
		if (verbose) {
			printScreen();
		}
	}

	private boolean startNext() throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(last).getNextStartedActivityForResult();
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

	/** Finished activities leave the stack; a result goes back to the activity below. */
	private boolean popFinished() throws Exception {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) {
				continue;
			}
			ActivityController<? extends Activity> done = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			Intent request = requests.remove(i);
			boolean wasTop = i == stack.size();
			boolean started = started(a);
			if (started) {
				done.pause();
			}
			if (wasTop && !stack.isEmpty()) {
				Activity below = top().get();
				if (requestCode >= 0) {
					shadowOf(below).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (!below.isFinishing()) {
					stopped.remove(top().restart().start().resume().get());
				}
			}
			// What the screen below started on the result comes up before this one stops.
			startNext();
			(started ? done.stop() : done).destroy();
			changed = true;
		}
		return changed;
	}

	/** Not stopped: screens below the top are stopped when the next comes up, and each stop is counted once. */
	private boolean started(Activity a) {
		return !stopped.contains(a);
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
		} else if (step.equals("restart")) {
			while (!stack.isEmpty()) {
				ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
				(started(c.get()) ? c.pause().stop() : c).destroy();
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

	/** A finger down and up in the middle of the view, as the touch screen delivers it. */
	private static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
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
		System.out.println("== screen: " + a.getClass().getSimpleName() + "  title: " + a.getTitle());
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("  -- dialog --");
			print(d.getWindow().getDecorView(), "    ");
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
				System.out.println(indent + mark + t + end + (v.isEnabled() ? "" : " (disabled)"));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
