package com.rentanex.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rentanex.AppTest;
import com.rentanex.common.StaticDatas;
import com.rentanex.standin.server.CloudServer;

import org.junit.After;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screen tests of the box on the LAN: the search finds it, and with the server cut off from it the app drives it over UDP. */
public abstract class LanTest extends AppTest {
	@After
	public void boxBack() {
		// The flag is static and outlives the test. Without this reset, every test run after a LAN
		// test would find the box unreachable through the server.
		CloudServer.boxOffline = false;
	}

	/** The saved login starts the app while the server has no connection to the box; waits for its first UDP readings. */
	protected MainActivity startOnLan() {
		CloudServer.boxOffline = true;
		MainActivity main = startLoggedIn();
		// Real-time data only counts once it holds at least one reading. An empty list would mean
		// no UDP answer has come yet.
		assertTrue(waitFor(() -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0, 20000));
		assertEquals("局域网在线", StaticDatas.deviceData.getFailMessage());
		return main;
	}

	/** Runs the app until the condition holds, for at most that many milliseconds of real time. */
	protected boolean waitFor(BooleanSupplier done, long millis) {
		// Milliseconds are turned into nanoseconds, so 20000 ms gives a deadline 2e10 ns ahead.
		// nanoTime is used because it does not jump when the wall clock changes.
		long end = System.nanoTime() + millis * 1000000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				return false;
			}
			// Each pass advances the app by 50 ms, which gives its handlers and UDP callbacks the
			// chance to make the condition true.
			host.step(50);
		}
		return true;
	}

	protected void tap(View view) {
		view.performClick();
		host.run(100);
	}

	/** Taps the first view of the top screen whose text is that text. */
	protected void tap(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case.
		host.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// Only an exact match counts. For example, a search for "添加" also finds "添加电箱", and
			// this check skips it.
			if (((TextView) view).getText().toString().equals(text)) {
				tap(view);
				return;
			}
		}
		// When no view on the top screen shows exactly that text, the test fails here.
		throw new AssertionError("no " + text);
	}

	/** The function tile with that tag on the main screen's first page. */
	protected void tile(MainActivity main, int tag) {
		tap(main.findViewById(R.id.pager).findViewWithTag(tag));
	}

	/** The clickable part of the channel cell at that position of a channel grid. */
	protected static View cell(GridView grid, int position) {
		// The grid's children are in position order, so this only holds for cells that are
		// currently laid out.
		return grid.getChildAt(position).findViewById(R.id.limitcell_item);
	}
}
