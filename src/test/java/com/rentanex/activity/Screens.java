/*
 * Helpers that find views on a live screen by a depth-first search from the window's decor view.
 * Only views that are shown are considered, so hidden layouts that reuse a text or tag are
 * skipped. waitFor does not fail when its time runs out, so callers assert the condition
 * themselves afterwards.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.standin.AppHost;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Finds the view a user taps on a screen, by the text it shows or by its tag; waits for an answer. */
public class Screens {
	/** Lets the app run until done holds, for at most twenty seconds of real time (replies come from real threads). */
	public static void waitFor(AppHost host, BooleanSupplier done) {
		// The deadline is fixed at twenty seconds of wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			host.run(100);
		}
	}

	public static View text(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
	}

	public static View tag(Activity screen, Object tag) {
		return tag(screen.getWindow().getDecorView(), tag);
	}

	/** A function tile of the main screen's first page. */
	public static View tile(MainActivity main, int tag) {
		return tag(main.findViewById(R.id.pager), tag);
	}

	public static View tag(View root, Object tag) {
		// The tag is compared with equals, so an int tag passed here is boxed and matches an
		// Integer tag of the same value.
		return find(root, v -> v.isShown() && tag.equals(v.getTag()));
	}

	public static View find(View view, Predicate<View> wanted) {
		// The search checks the root first and goes in child order, so the first match in
		// pre-order wins. It returns null when nothing matches.
		if (wanted.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
