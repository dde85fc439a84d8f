/*
 * Tests the main screen's slide menu and the gesture-password flow it leads to, and holds the
 * text-based tap helpers that PickerTest imports statically. Menu state is read through the
 * SlideMenu view's scroll offset and the window's status bar colour. The gesture test drives the
 * pad with touch points computed from its size and reads the tip text after each drawing. find
 * walks the top screen's view tree for a visible TextView with that exact text, and tap climbs
 * from it to the nearest clickable view before clicking.
 */
package com.rentanex.view;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.AppTest;
import com.rentanex.activity.AboutActivity;
import com.rentanex.activity.AppPasswordActivity;
import com.rentanex.activity.HelpActivity;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.ProblemsActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.SettingAppPasswordActivity;
import com.rentanex.activity.UseElectricBoxActivity;
import com.rentanex.standin.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen's slide menu, and the gesture pad that its "手势密码" item sets. */
public class SlideMenuTest extends AppTest {
	/**
	 * Opening the menu must scroll it to a negative x and set the status bar to act_main_theme2;
	 * "主界面" must scroll it back to 0 and set act_main_theme1. find checks only View visibility, so
	 * each item is still reached with the menu at 0. Each item must start its screen, which is
	 * finished to bring MainActivity back before the next item.
	 */
	@Test
	public void menuOpensAndItsItemsStartTheirScreens() {
		MainActivity main = startLoggedIn();
		SlideMenu menu = (SlideMenu) main.findViewById(R.id.slideMenu);
		tap(host, "菜单");
		assertTrue(menu.getScrollX() < 0);
		assertEquals(main.getResources().getColor(R.color.act_main_theme2), main.getWindow().getStatusBarColor());
		tap(host, "主界面");
		assertEquals(0, menu.getScrollX());
		assertEquals(main.getResources().getColor(R.color.act_main_theme1), main.getWindow().getStatusBarColor());
		String[] items = {"电箱使用说明", "APP使用说明", "手势密码", "帮助", "关于"};
		Class<?>[] screens = {UseElectricBoxActivity.class, HelpActivity.class, AppPasswordActivity.class, ProblemsActivity.class, AboutActivity.class};
		for (int i = 0; i < items.length; i++) {
			tap(host, items[i]);
			// The item text is the assertion message, so a failure names the menu entry.
			assertEquals(items[i], screens[i], host.top().getClass());
			host.top().finish();
			host.run(100);
			assertTrue(host.top() instanceof MainActivity);
		}
	}

	/**
	 * Checks the setting rules in order. Fewer than four points are rejected, and a second drawing
	 * unlike the first is rejected. Reset starts over, and two equal drawings store "1235" under
	 * "app_password" in "appPassWord" and turn the switch on. Changing the pattern then asks for
	 * the old one first, and a wrong old one is refused.
	 */
	@Test
	public void gestureDrawnTwiceIsStoredAndChangedOnlyAfterTheOldOne() {
		startLoggedIn();
		tap(host, "菜单");
		tap(host, "手势密码");
		click(R.id.app_password_selectbutton);
		Activity setting = host.runUntil(SettingAppPasswordActivity.class, 1000);
		TextView tip = (TextView) setting.findViewById(R.id.settingapppassword_tig);
		assertEquals("绘制解锁图案", tip.getText().toString());
		draw("123");
		assertEquals("至少连接4个点，请重新输入", tip.getText().toString());
		draw("1235");
		draw("1478");
		assertEquals("与上一次绘制不一致，请重新绘制", tip.getText().toString());
		click(R.id.settingapppassword_reset);
		draw("1235");
		assertEquals("请再次输入绘制解锁图案", tip.getText().toString());
		draw("1235");
		AppPasswordActivity onOff = host.runUntil(AppPasswordActivity.class, 1000);
		assertTrue(onOff.findViewById(R.id.app_password_selectbutton).isSelected());
		assertEquals(View.VISIBLE, onOff.findViewById(R.id.app_password_setting).getVisibility());
		assertEquals("1235", onOff.getSharedPreferences("appPassWord", Context.MODE_PRIVATE).getString("app_password", ""));

		// changing it asks for the old one first
		click(R.id.app_password_setting);
		setting = host.runUntil(SettingAppPasswordActivity.class, 1000);
		tip = (TextView) setting.findViewById(R.id.settingapppassword_tig);
		assertEquals("请确认旧的解锁图案", tip.getText().toString());
		draw("1478");
		assertEquals("旧密码确认错误", tip.getText().toString());
		draw("1235");
		assertEquals("绘制新的解锁图案", tip.getText().toString());
	}

	/** Draws through the given points (1-9, row by row) on the gesture pad of the top screen. */
	private void draw(String points) {
		// The pad is found by position, as the first child of the first child of body_layout, so
		// any change to that nesting breaks draw.
		View pad = ((ViewGroup) ((ViewGroup) host.top().findViewById(R.id.body_layout)).getChildAt(0)).getChildAt(0);
		// The pad is taken as a centred square of its smaller side, split into 3 x 3 cells.
		float side = Math.min(pad.getWidth(), pad.getHeight());
		assertTrue(side > 0);
		long t = SystemClock.uptimeMillis();
		// Runs one step past the last point, and that index reuses the last point for the
		// ACTION_UP, so n points send one DOWN, n-1 MOVEs and one UP. An empty string throws,
		// because index -1 is read.
		for (int i = 0; i <= points.length(); i++) {
			int p = points.charAt(Math.min(i, points.length() - 1)) - '1';
			// Point p sits at the centre of column p % 3, row p / 3. On a 300 x 400 pad, "5" (p 4)
			// lands at x 0 + 100 * 1.5 = 150, y 50 + 100 * 1.5 = 200.
			float x = (pad.getWidth() - side) / 2 + side / 3 * (p % 3 + 0.5f);
			float y = (pad.getHeight() - side) / 2 + side / 3 * (p / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		host.run(50);
	}

	/** Clicks the shown view with that text, or the clickable view that holds it, on the top screen. */
	public static void tap(AppHost host, String text) {
		// The search starts at the top screen's decor view, so views in a dialog's own window are
		// not found; those go through the View overload.
		View found = find(host.top().getWindow().getDecorView(), text);
		assertNotNull(text, found);
		tap(host, found);
	}

	/** Clicks the view, or the clickable view that holds it. */
	public static void tap(AppHost host, View view) {
		// A view with no clickable ancestor climbs to the top of the tree and throws instead of
		// clicking.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// The host runs 100 after the click, so what the click posted, such as starting a screen,
		// takes place before the caller goes on.
		host.run(100);
	}

	/**
	 * Searches depth first, in child order. A hidden view hides its whole subtree, and when
	 * several visible TextViews share a text, the first found wins.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
