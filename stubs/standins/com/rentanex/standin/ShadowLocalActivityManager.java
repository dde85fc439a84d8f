package com.rentanex.standin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the part of Android that runs a tab's activity inside its TabActivity, as a
 * Robolectric shadow of LocalActivityManager (Robolectric can't start an embedded activity): it
 * builds the tab's activity as a child of the group, moves it through its lifecycle with the group's
 * (only the current one is resumed, a tab left is paused) and hands back its window, whose decor
 * view TabHost puts into the tab content. The nested shadows stand in for Robolectric's own shadows
 * of TabActivity, ActivityGroup, TabHost and TabSpec, which keep the tabs as bare data, so that
 * Android's own code of those classes runs. Registered in src/test/resources/robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3;
	@RealObject
	private LocalActivityManager real;
	private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private final Map<String, Integer> states = new HashMap<String, Integer>();
	private String current;
	private int state = CREATED;

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) {
		if (current != null && !current.equals(id) && state == RESUMED) {
			move(current, STARTED);
		}
		ActivityController<? extends Activity> c = activities.get(id);
		// filterEquals ignores extras, so an intent that differs only in extras reuses the tab's
		// activity. A different action, data or class, or CLEAR_TOP, makes a new one.
		if (c != null && (!c.get().getIntent().filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			destroyActivity(id, true);
			c = null;
		}
		current = id;
		if (c == null) {
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			Class<?> cls = ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName());
			c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
			ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
			ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
			shadowOf(c.get()).setParent(parent);
			c.get().getWindow().setContainer(parent.getWindow());
			activities.put(id, c);
			states.put(id, STARTED);
			// The activity is created and started here and is moved on only if the group is past
			// CREATED.
			c.create().start().postCreate(null);
		}
		if (state != CREATED) {
			move(id, state);
		}
		return c.get().getWindow();
	}

	/** Takes the activity of that id from its state to the given one, as the group's moves do. */
	private void move(String id, int to) {
		ActivityController<? extends Activity> c = activities.get(id);
		// put returns the old state. CREATED to RESUMED runs restart then resume, and RESUMED to
		// CREATED runs pause then stop.
		int from = states.put(id, to);
		if (from == CREATED && to > CREATED) {
			c.restart();
		}
		if (from < RESUMED && to == RESUMED) {
			c.resume();
		}
		if (from == RESUMED && to < RESUMED) {
			c.pause();
		}
		if (from > CREATED && to == CREATED) {
			c.stop();
		}
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finishing) {
		ActivityController<? extends Activity> c = activities.get(id);
		if (c == null) {
			return null;
		}
		move(id, CREATED);
		if (finishing) {
			c.get().finish();
		}
		c.destroy();
		activities.remove(id);
		states.remove(id);
		if (id.equals(current)) {
			current = null;
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : activities.get(current).get();
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = activities.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected void dispatchResume() {
		state = RESUMED;
		if (current != null) {
			move(current, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		state = STARTED;
		if (current != null) {
			move(current, STARTED);
		}
	}

	@Implementation
	protected void dispatchStop() {
		state = CREATED;
		for (String id : activities.keySet()) {
			move(id, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// The ids are copied first because destroyActivity removes entries from the map.
		for (String id : activities.keySet().toArray(new String[0])) {
			destroyActivity(id, finishing);
		}
	}

	/** Android's own ActivityGroup, whose current activity is the manager's. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/** Android's own TabActivity, whose TabHost is the one in its layout, set up with the manager. */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/** Android's own TabHost, which shows the current tab's content in android:id/tabcontent. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** Android's own TabSpec, whose intent content starts its activity through the manager. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
