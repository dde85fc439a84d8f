package com.rentanex.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanex.AppTest;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.ShowNewInfoActivity;
import com.rentanex.standin.AppHost;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Base of the list screen tests: a main screen tile, waits on the app's polling threads, the alarm popup. */
abstract class ListTest extends AppTest {
	/** Taps the main screen's function tile of that number and returns the screen it opens. */
	<T extends Activity> T tile(MainActivity main, int number, Class<T> screen) {
		main.findViewById(R.id.pager).findViewWithTag(number).performClick();
		return host.runUntil(screen, 2000);
	}

	/** Runs the app, its clock keeping pace with real time (its threads poll every few seconds), until done or ms pass. */
	boolean until(BooleanSupplier done, long ms) throws InterruptedException {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
			host.step(50);
			Thread.sleep(45);
		}
		return done.getAsBoolean();
	}

	/** Sends a request of the app with a handler and waits for its reply; returns the reply's code. */
	int reply(Consumer<Handler> request) throws InterruptedException {
		final int[] what = {0};
		request.accept(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		until(() -> what[0] != 0, 5000);
		return what[0];
	}

	/** Waits for the popup that the main screen raises for a new alarm, and closes it; returns its texts. */
	String closeAlarmPopup() throws InterruptedException {
		until(() -> host.top() instanceof ShowNewInfoActivity, 15000);
		String texts = AppHost.texts(AppHost.dialog().getWindow().getDecorView());
		AppHost.dialog().findViewById(R.id.cancel_button).performClick();
		host.run(200);
		return texts;
	}
}
