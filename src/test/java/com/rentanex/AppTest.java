/*
 * Base class for Robolectric tests. Before each test it starts CloudServer and BoxStandIn and
 * creates a fresh AppHost. After each test it closes the host and resets the box and the upload
 * timer. The helpers build on host: startLoggedIn saves the login, launches and waits for
 * MainActivity, and startAway does the same with the box silent and no known devices. click,
 * screen and reply drive the running app and read from it.
 */
package com.rentanex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.rentanex.activity.MainActivity;
import com.rentanex.activity.Screens;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.WiringPostTimer;
import com.rentanex.model.DeviceData;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.StandIns;
import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.standin.server.CloudServer;
import com.rentanex.toole.Tooles;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Consumer;

/** Base of the screen tests: the stand-ins run, and the app runs in the host as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AppHost host;

	@Before
	public void startStandIns() {
		CloudServer.start();
		BoxStandIn.start();
		host = new AppHost();
	}

	/**
	 * Closes the app; the box answers again for the next test. The statistics upload, which no
	 * screen stops, ends with the app's process, so that the next test's upload starts afresh.
	 */
	@After
	public void closeApp() throws Exception {
		host.close();
		BoxStandIn.silent = false;
		// The timer's instance field is reached by reflection. When it is unset, no upload was
		// started in this test.
		Field upload = WiringPostTimer.class.getDeclaredField("instance");
		upload.setAccessible(true);
		if (upload.get(null) != null) {
			((WiringPostTimer) upload.get(null)).kill();
		}
	}

	/** The stand-in user's login, kept as a login that the app saved earlier. */
	protected void savedLogin() {
		Tooles.saveLoginData(StandIns.USER_ID, RuntimeEnvironment.getApplication());
	}

	/** Starts the app for the saved user and waits for the main screen. */
	protected MainActivity startLoggedIn() {
		savedLogin();
		host.launch();
		return host.runUntil(MainActivity.class, 30000);
	}

	/** Starts the app for the saved user with the phone away from the box's LAN: the box answers nothing, and no earlier search found it. */
	protected MainActivity startAway() {
		BoxStandIn.silent = true;
		StaticDatas.deviceDatas.clear();
		return startLoggedIn();
	}

	/** Runs those steps with no box connected, as when Android restarted the app behind the screen; then the box is back. */
	protected void withoutBox(Runnable steps) {
		// The previous box is restored in finally, so a failing step still leaves it in place for
		// the next test.
		DeviceData box = StaticDatas.deviceData;
		StaticDatas.deviceData = null;
		try {
			steps.run();
		} finally {
			StaticDatas.deviceData = box;
		}
	}

	/** Clicks the view with that id on the top screen, then lets the app run a little. */
	protected void click(int id) {
		View view = host.top().findViewById(id);
		view.performClick();
		// The 100 ms run lets work posted by the click happen before the test reads the screen.
		host.run(100);
	}

	/** The visible texts of the top screen (and of a dialog on it). */
	protected String screen() {
		Activity top = host.top();
		return top == null ? "" : AppHost.texts(top.getWindow().getDecorView());
	}

	/** Sends a request of the app with a handler and waits for its reply; returns the reply's code. */
	protected int reply(Consumer<Handler> request) {
		// A one-element array lets the handler write the code that the lambda reads. The wait ends
		// on the first reply whose what is not 0, so a reply with what 0 is never seen.
		final int[] what = {0};
		request.accept(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		Screens.waitFor(host, () -> what[0] != 0);
		return what[0];
	}
}
