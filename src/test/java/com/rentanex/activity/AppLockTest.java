/*
 * Exercises the gesture lock by writing a gesture into the app's preferences and then drawing
 * touch paths on the lock screen's pad. draw turns the digits 1 to 9 into the centres of a 3 by 3
 * grid laid in the square centred on the pad. leaveAndComeBack sends the screen-off and screen-on
 * broadcasts that count as leaving the app. The tests cover the lock at start and the lock after
 * leaving. They also cover the lock-out after repeated wrong gestures, which removes both the
 * saved login and the stored gesture.
 */
package com.rentanex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentanex.AppTest;
import com.rentanex.standin.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The gesture lock: at start, when the user leaves the app, and the lock-out. */
public class AppLockTest extends AppTest {
	private static final String GESTURE = "1235";

	/** The gesture the user set earlier in the app-password screen. */
	private void storedGesture() {
		// commit writes synchronously, so the app sees the gesture as soon as the next screen or
		// broadcast is handled.
		RuntimeEnvironment.getApplication().getSharedPreferences("appPassWord", Context.MODE_PRIVATE)
				.edit().putString("app_password", GESTURE).commit();
	}

	/** Draws the points ("1".."9", row by row) on the gesture pad of the top screen. */
	private void draw(String points) {
		ViewGroup body = (ViewGroup) host.top().findViewById(R.id.body_layout);
		// The pad is taken as the first child of the first child of body_layout.
		View pad = ((ViewGroup) body.getChildAt(0)).getChildAt(0);
		int side = Math.min(pad.getWidth(), pad.getHeight());
		float cell = side / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length(); i++) {
			int p = points.charAt(i) - '1';
			// For a 300 by 400 pad, side is 300 and cell is 100; point "5" (p 4) lands at x 0 +
			// 100 * 1.5 = 150 and y 50 + 100 * 1.5 = 200, the centre cell.
			float x = (pad.getWidth() - side) / 2f + cell * (p % 3 + 0.5f);
			float y = (pad.getHeight() - side) / 2f + cell * (p / 3 + 0.5f);
			// The first point presses and the rest move, all sharing one down time; the up at the
			// last point ends the gesture.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == points.length() - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		host.run(100);
	}

	/** The screen turns off (the user leaves the app), then on again. */
	private void leaveAndComeBack() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.run(100);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.run(100);
	}

	@Test
	public void storedGestureIsAskedAtStartAndOnlyTheRightOneOpensMain() {
		savedLogin();
		storedGesture();
		host.launch();
		assertNotNull(host.runUntil(GesturesPasswordActivity.class, 500));
		// A wrong pattern followed by 3 s of app time must leave the lock screen in place.
		draw("1478");
		host.run(3000);
		assertTrue(host.top() instanceof GesturesPasswordActivity);
		draw(GESTURE);
		assertNotNull(host.runUntil(MainActivity.class, 30000));
	}

	@Test
	public void leavingTheAppLocksMainOnceUntilTheRightGesture() {
		assertNotNull(startLoggedIn());
		storedGesture();
		leaveAndComeBack();
		// Leaving twice must still stack only one lock screen, which the cast below expects on
		// top.
		leaveAndComeBack();
		GesturesPasswordActivity lock = (GesturesPasswordActivity) host.top();
		// Back is swallowed, so the same lock instance stays on top.
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(100);
		assertSame(lock, host.top());
		draw(GESTURE);
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void savedLoginSurvivesRestartsUntilTheLockOutRemovesIt() {
		assertNotNull(startLoggedIn());
		host.close();
		// A new host stands for a restart; the saved login must reopen MainActivity without
		// logging in again.
		host = new AppHost();
		host.launch();
		assertNotNull(host.runUntil(MainActivity.class, 30000));
		storedGesture();
		leaveAndComeBack();
		// Three wrong two-point gestures reach the lock-out, whose dialog's positive button logs
		// the user out.
		draw("14");
		draw("14");
		draw("14");
		AppHost.dialog().findViewById(R.id.positiveButton).performClick();
		assertNotNull(host.runUntil(NoDeviceActivity.class, 500));
		host.close();
		host = new AppHost();
		host.launch();
		// After a further restart the login is gone and the stored gesture reads back as the
		// default.
		assertNotNull(host.runUntil(NoDeviceActivity.class, 1500));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("appPassWord", Context.MODE_PRIVATE)
				.getString("app_password", ""));
	}
}
