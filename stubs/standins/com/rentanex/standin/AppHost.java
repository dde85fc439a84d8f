package com.rentanex.standin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android system around the app, inside Robolectric: it launches the manifest's
 * launcher activity, starts the activities and services the app asks for, hands activity results
 * back, destroys finished screens (a finished tab's screen finishes its group) and runs the main
 * looper so the app's timers and hand-offs happen, its clock at the wall clock's time and pace. It prints each screen it reaches with its visible texts when {@code print} is set.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final Map<Activity, Intent> requestIntents = new HashMap<Activity, Intent>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Set<Activity> stopped = new HashSet<Activity>();
	private Activity shown;
	public boolean print;

	/** Starts the app as the launcher does, its clock set to the wall clock's time as a phone's is. */
	public Activity launch() {
		// java.util.Date reads the real clock; the app's System.currentTimeMillis is Robolectric's
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		main.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A request code of -1 means no result is owed to any screen.
		open(main, -1);
		step(0);
		return top();
	}

	/** Ends the app: every screen is finished and every service stopped, as when its task is removed. */
	public void close() {
		for (ActivityController<? extends Activity> c : stack) {
			c.get().finish();
		}
		step(0);
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
		showRunning();
		step(0);
	}

	/** The screen on top, or null when none is left. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for the given time, in small steps, letting real threads work. */
	public void run(long millis) {
		// The loop takes millis/50+1 steps, so 1000 ms runs 21 steps, about 1050 ms.
		for (long t = 0; t <= millis; t += 50) {
			step(50);
		}
	}

	/** Runs until the top screen is of the given class, for at most the given time; returns it or null. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntil(Class<T> screen, long millis) {
		for (long t = 0; t <= millis; t += 50) {
			step(50);
			if (screen.isInstance(top())) {
				return (T) top();
			}
		}
		return null;
	}

	/** One step: the looper runs for the given time, then started screens and services are served. */
	public void step(long millis) {
		try {
			// the app's clock goes at the pace of the real one, so replies from threads and stand-ins come in time
			Thread.sleep(Math.max(5, millis));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		boolean changed = true;
		while (changed) {
			// The non-short-circuit | makes every server run on each pass. Passes repeat until one
			// changes nothing, so a screen started by a service, or a result that starts another
			// screen, is served in the same step.
			changed = serveServices() | serveStarts() | serveFinished();
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (print && top() != null && top() != shown) {
			shown = top();
			System.out.println("== screen: " + shown.getClass().getSimpleName() + " ==");
			System.out.println(texts(shown.getWindow().getDecorView()));
		}
	}

	private boolean serveStarts() {
		ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		if (next == null) {
			return false;
		}
		open(next.intent, next.requestCode);
		return true;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			// the user allows what the screen asks for
			String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
			// A new int array is all zeros, which is PERMISSION_GRANTED, so every permission reads
			// as allowed.
			int[] results = new int[names.length];
			top().onRequestPermissionsResult(requestCode, names, results);
			return;
		}
		if (intent.getComponent() == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				// Android would open the other app here, but this only prints the intent.
				System.out.println("(outside the app: " + intent + ")");
				return;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < stack.size(); i++) {
			ActivityController<? extends Activity> c = stack.get(i);
			boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			// A live instance of the class is reused when it is on top, or anywhere under
			// CLEAR_TOP, whatever its launch mode: the screens above it finish and it gets
			// newIntent. Android does this only for single-top launches and otherwise makes a new
			// instance.
			if (c.get().getClass() == cls && !c.get().isFinishing() && (clearTop || i == stack.size() - 1)) {
				for (int j = stack.size() - 1; j > i; j--) {
					stack.get(j).get().finish();
				}
				serveFinished();
				c.newIntent(intent);
				return;
			}
		}
		Activity below = top();
		if (below != null) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		if (below != null && requestCode >= 0) {
			requestCodes.put(c.get(), requestCode);
			requestIntents.put(c.get(), intent);
		}
		c.setup();
		if (below != null && !c.get().isFinishing()) {
			stack.get(stack.indexOf(c) - 1).stop();
			stopped.add(below);
		}
	}

	private boolean serveFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			// a tab's screen that finishes hands it to its group, as Activity.finish does for an embedded activity
			Activity tab = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
			if (tab != null && tab.isFinishing() && !a.isFinishing()) {
				a.finishFromChild(tab);
			}
			if (!a.isFinishing() && !a.isDestroyed()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			changed = true;
			if (!a.isDestroyed()) {
				(stopped.remove(a) ? c : c.pause().stop()).destroy();
			}
			Integer code = requestCodes.remove(a);
			Intent request = requestIntents.remove(a);
			if (i > 0) {
				Activity under = stack.get(i - 1).get();
				if (code != null) {
					ShadowActivity shadow = shadowOf(a);
					shadowOf(under).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
				}
				if (wasTop && !under.isFinishing()) {
					stopped.remove(under);
					stack.get(i - 1).restart().resume();
				}
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private boolean serveServices() {
		boolean changed = false;
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			ServiceController<? extends Service> c = services.get(name);
			if (c == null) {
				try {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, c);
			}
			// Every start gets flags 0 and start id 1, whereas Android gives each start a new id.
			c.withIntent(started).startCommand(0, 1);
			changed = true;
		}
		Intent ended;
		while ((ended = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(ended.getComponent().getClassName());
			if (c != null) {
				c.destroy();
				changed = true;
			}
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				changed = true;
			}
		}
		if (changed) {
			showRunning();
		}
		return changed;
	}

	/** What ActivityManager.getRunningServices tells the app. */
	private void showRunning() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** The running service of that class, or null. */
	public Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : c.get();
	}

	/** The dialog on top, if one shows. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The visible texts of a view tree, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		Dialog d = dialog();
		if (d != null && d.getWindow() != null && d.getWindow().getDecorView() != view) {
			out.append("[dialog]\n");
			collect(d.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
