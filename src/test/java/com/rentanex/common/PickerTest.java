/*
 * Drives the app's picker dialogs through whole user flows under Robolectric, always starting from
 * a logged-in main screen and tapping through to the screen under test. City search, the wheel
 * pickers and the power chart get synthetic clicks and touch events, and the test reads back the
 * text views that the screens fill in. The helpers share the inherited host. spin and ok act on
 * whatever AppHost.dialog() gives, so a picker must already be open when they are called. waitFor
 * advances the host in steps of 50 until its condition holds or 10000 have passed.
 */
package com.rentanex.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.AppTest;
import com.rentanex.activity.AddEleBoxActivity;
import com.rentanex.activity.AddTimerActivity;
import com.rentanex.activity.CitySelectActivity;
import com.rentanex.activity.DatetimeActivity;
import com.rentanex.activity.IntelligentTime2Activity;
import com.rentanex.activity.IntelligentTimeActivity;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.PowerChartActivity;
import com.rentanex.activity.R;
import com.rentanex.standin.AppHost;
import com.rentanex.view.HistoryChartView;
import com.rentanex.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.rentanex.view.SlideMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The pickers: a city for the box form, and the date/time wheels of the screens that parse them. */
public class PickerTest extends AppTest {
	/**
	 * Typing "hu" must narrow the city list to exactly two rows. Clicking the row at position 1
	 * must close the city screen and write "湖南" into the form's city field, so the count, the
	 * index and the city all depend on the list that the search filters.
	 */
	@Test
	public void cityPickedByPinyinComesBackToTheBoxForm() {
		startLoggedIn();
		tap(host, "添加");
		tap(host, "添加电箱");
		AddEleBoxActivity form = host.runUntil(AddEleBoxActivity.class, 1000);
		tap(host, form.findViewById(R.id.city));
		CitySelectActivity cities = host.runUntil(CitySelectActivity.class, 1000);
		((EditText) cities.findViewById(R.id.editText)).setText("hu");
		ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
		assertEquals(2, list.getAdapter().getCount());
		// The row view comes from the adapter, so the item click listener gets a real view for
		// position 1, with id 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		host.run(100);
		// Identity, not equality: the same form instance must come back to the top, not a new one.
		assertTrue(host.top() == form);
		assertEquals("湖南", ((TextView) form.findViewById(R.id.city)).getText().toString());
	}

	/**
	 * Sets the box time by moving the minute wheel five items and confirming. The test passes only
	 * once the latest toast reads "保存成功", which waitFor polls for.
	 */
	@Test
	public void boxTimePickedIsAcceptedByTheBox() {
		startLoggedIn();
		tap(host, "添加");
		tap(host, "修改密码");
		tap(host, "时间");
		DatetimeActivity screen = host.runUntil(DatetimeActivity.class, 1000);
		tap(host, screen.findViewById(R.id.time));
		spin(R.id.min, 5);
		ok();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The first pick runs while the timer has its first type, whose time text is a date and a time
	 * split by one space. After item 1 of the type dialog is chosen, the text is a bare time. Each
	 * pick moves the hour wheel by one, so each expected text is the earlier one plus an hour.
	 * LocalTime wraps and drops zero seconds, so "23:15" is expected to become "00:15".
	 */
	@Test
	public void timerTimeIsPickedInTheFormOfItsType() {
		startLoggedIn();
		tap(host, "定时控制");
		tap(host, "添加");
		AddTimerActivity screen = host.runUntil(AddTimerActivity.class, 1000);
		// The time text is read only after the form's content background becomes visible.
		waitFor(() -> screen.findViewById(R.id.addtimer_contextbg).getVisibility() == View.VISIBLE);
		TextView time = (TextView) screen.findViewById(R.id.timer_time);
		// single[1] must parse as a LocalTime, so the text must be a date, one space, then a time;
		// otherwise the assertion below throws.
		String[] single = time.getText().toString().split(" ");
		tap(host, time);
		spin(R.id.hour, 1);
		ok();
		assertEquals(single[0] + " " + LocalTime.parse(single[1]).plusHours(1), time.getText().toString());

		tap(host, screen.findViewById(R.id.timer_type));
		((AlertDialog) AppHost.dialog()).getListView().performItemClick(null, 1, 1);
		host.run(100);
		String cyclic = time.getText().toString();
		tap(host, time);
		spin(R.id.hour, 1);
		ok();
		assertEquals(LocalTime.parse(cyclic).plusHours(1).toString(), time.getText().toString());
	}

	@Test
	public void customPeriodIsPickedInHoursAndMinutes() {
		MainActivity main = startLoggedIn();
		// Starts the period screen directly with the extras "repeat", "timeName" and "time", using
		// the whole-day range "00:00~23:59".
		main.startActivity(new Intent(main, IntelligentTimeActivity.class).putExtra("repeat", "每天").putExtra("timeName", "全天 (24小时)").putExtra("time", "00:00~23:59"));
		IntelligentTimeActivity period = host.runUntil(IntelligentTimeActivity.class, 1000);
		tap(host, "时间段");
		// The fourth choice of the period dialog must lead to IntelligentTime2Activity.
		tap(host, AppHost.dialog().findViewById(R.id.tv_choice4));
		assertNotNull(host.runUntil(IntelligentTime2Activity.class, 1000));
		tap(host, "开始时间");
		// The test takes the start wheels to begin at 00:00, so 8 hour items and 30 minute items
		// give 08:30, while the end stays 23:59.
		spin(R.id.hour, 8);
		spin(R.id.min, 30);
		ok();
		tap(host, "确定");
		// Confirming must return to the very period screen started above, which must then show
		// "08:30 至 23:59".
		assertTrue(host.top() == period);
		assertEquals("08:30 至 23:59", ((TextView) period.findViewById(R.id.tv_time)).getText().toString());
	}

	/**
	 * Picks today's date a year back and waits for 24 plotted hourly values. It checks the drawn
	 * bars against YCoord and taps a column. It then switches to the month view and repeats for
	 * last year's month, where the count must equal that month's days.
	 */
	@Test
	public void powerChartLoadsThePickedDayAndMonthAndDrawsTheirValues() {
		startLoggedIn();
		tap(host, "用电统计");
		waitFor(() -> host.top().findViewById(R.id.eleitem_icon) != null);
		tap(host, host.top().findViewById(R.id.eleitem_icon));
		PowerChartActivity screen = host.runUntil(PowerChartActivity.class, 1000);
		TextView date = (TextView) screen.findViewById(R.id.date_button);
		HistoryChartView chart = (HistoryChartView) screen.findViewById(R.id.chart);
		// Computed once from the device clock; both the day and the month expectations use this
		// value, so the year wheel must step back exactly one year from today.
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		tap(host, date);
		spin(R.id.year, -1);
		ok();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime()), date.getText().toString());
		// Loading must be hidden, and all 24 hours must be plotted, before any bar is checked.
		waitFor(() -> screen.findViewById(R.id.loadingbg).getVisibility() == View.GONE && values(chart) == 24);

		// one bar a column, from the axis up to its value
		host.run(200);
		final List<float[]> bars = new ArrayList<float[]>();
		// Only drawRect calls are recorded, in drawing order, and drawLine is dropped, so
		// bars.get(5) is the sixth rect drawn and is taken as column 5; any other rect drawn by
		// the chart would shift that index.
		chart.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				bars.add(new float[]{left, top, right, bottom});
			}

			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			}
		});
		assertEquals(24, bars.size());
		// Float division: for a width of 480, a column is 20 wide, so bar 5 must lie within x 100
		// to 120.
		float column = chart.getWidth() / 24f;
		float value = Float.parseFloat(chart.Data1[5]);
		assertTrue(value > 0);
		assertTrue(bars.get(5)[0] >= 5 * column && bars.get(5)[2] <= 6 * column);
		// A bar must run from YCoord of its value at the top down to YCoord("0") at the bottom,
		// each within half a pixel. A positive value must lie above the axis, at the smaller y.
		assertEquals(chart.YCoord(chart.Data1[5]), bars.get(5)[1], 0.5);
		assertEquals(chart.YCoord("0"), bars.get(5)[3], 0.5);
		assertTrue(chart.YCoord("0") - chart.YCoord(chart.Data1[5]) > 0);
		// a tap on column 5 shows its value
		tapColumn(chart, 5, 24);
		// The time label must end with the tapped column's index followed by 点.
		assertTrue(((TextView) screen.findViewById(R.id.time)).getText().toString().endsWith(" 5点"));
		// The value is cut, not rounded, to one decimal: 12.38 gives floor(123.8) / 10 = 12.3,
		// which is printed through float as "12.3".
		assertEquals("" + (float) Math.floor(value * 10) / 10, ((TextView) screen.findViewById(R.id.number)).getText().toString());

		tap(host, "月");
		tap(host, date);
		spin(R.id.year, -1);
		ok();
		// In the month view the same date button must show only year and month.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(lastYear.getTime()), date.getText().toString());
		// This is the length of that month in lastYear's year, so a February of a leap year
		// expects 29 values.
		int days = lastYear.getActualMaximum(Calendar.DAY_OF_MONTH);
		waitFor(() -> screen.findViewById(R.id.loadingbg).getVisibility() == View.GONE && values(chart) == days);
		// after the reload, a tap on the same column shows its day
		host.run(200);
		// The width is now split into days columns, not 24; column 5 is the sixth day, so the
		// label must end with "月6日".
		tapColumn(chart, 5, days);
		assertTrue(((TextView) screen.findViewById(R.id.time)).getText().toString().endsWith("月6日"));
	}

	/** Taps the middle of that column of the chart, which shows that many columns. */
	private void tapColumn(HistoryChartView chart, int column, int columns) {
		long t = SystemClock.uptimeMillis();
		// chart.getWidth() / columns is integer division. With a width of 500 and 24 columns, each
		// column is taken as 20 and column 5 is tapped at x 110, inside its true span of about 104
		// to 125.
		float x = (column + 0.5f) * (chart.getWidth() / columns);
		// Both events carry the same time and the same point, so the chart gets a tap with no move
		// in between.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** Turns a wheel of the picker dialog by that many items, by dragging it. */
	private void spin(int wheel, int items) {
		// The wheel is looked up in the dialog's own window, so a picker dialog must already be
		// showing.
		WheelView view = (WheelView) AppHost.dialog().findViewById(wheel);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		// The test takes one item to be 2 * TEXT_SIZE of drag. A positive count drags up (5 items
		// give -10 * TEXT_SIZE), and a negative count drags down, which is how spin(R.id.year, -1)
		// steps one year back.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -items * 2 * view.TEXT_SIZE, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -items * 2 * view.TEXT_SIZE, 0));
	}

	/**
	 * Counts the entries of Data1 for which YCoord does not give -999. A null Data1 counts as 0,
	 * which keeps waitFor polling until the data arrives.
	 */
	private static int values(HistoryChartView chart) {
		int n = 0;
		for (int i = 0; chart.Data1 != null && i < chart.Data1.length; i++) {
			n += chart.YCoord(chart.Data1[i]) == -999 ? 0 : 1;
		}
		return n;
	}

	/**
	 * The current dialog must be an AlertDialog. After its positive button is pressed, the host
	 * runs 100 so the screen can apply the pick.
	 */
	private void ok() {
		((AlertDialog) AppHost.dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.run(100);
	}

	/**
	 * Runs the host in steps of 50, for at most 10000 in total. The final check runs again, so a
	 * timeout fails the test instead of passing silently.
	 */
	private void waitFor(BooleanSupplier done) {
		for (int t = 0; t < 10000 && !done.getAsBoolean(); t += 50) {
			host.step(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
