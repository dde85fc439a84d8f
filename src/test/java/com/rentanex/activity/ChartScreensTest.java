/*
 * Opens the chart screens with the data the app loads and compares what they draw with the figures
 * the list screens show. The statistics test reads the lighting line's monthly figure from
 * ElectricityActivity and expects the same text on EleChartActivity. The real-time test picks the
 * lighting cell and registers two lamps through IntefaceManager. It then checks the line's
 * readings and reads the voltage chart's arrays by reflection. Last, it draws the chart in a
 * narrow window with a Canvas that counts lines.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.rentanex.AppTest;
import com.rentanex.common.IntefaceManager;
import com.rentanex.model.ChannelData;
import com.rentanex.model.EleApplRecData;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chart screens open with their data: this month's electricity per line, and a line's voltage today. */
public class ChartScreensTest extends AppTest {
	@Test
	public void theStatisticsChartShowsEveryLinesElectricityOfThisMonth() {
		Screens.tile(startLoggedIn(), 2).performClick();
		Activity stats = host.runUntil(ElectricityActivity.class, 500);
		Screens.waitFor(host, () -> screen().contains("照明\n本月\n"));
		// The figure after the lighting label and the month label is kept as text, so the chart
		// must show exactly the same string.
		String month = screen().split("照明\n本月\n")[1].split("\n")[0];
		Screens.text(stats, "图表").performClick();
		host.runUntil(EleChartActivity.class, 500);
		assertTrue(screen(), screen().contains("本月用电量\n单位：度\n总电量\n"));
		assertTrue(screen(), screen().contains("照明\n" + month + "\n"));
		// The screen text must end with the four lines in this order, each followed by a number
		// made only of digits and dots.
		assertTrue(screen(), screen().matches("(?s).*\n总闸\n[0-9.]+\n照明\n[0-9.]+\n插座\n[0-9.]+\n空调\n[0-9.]+\n"));
	}

	@Test
	public void theRealTimeScreenShowsTheChosenLinesReadingsAndItsVoltageChartOfToday() {
		MainActivity main = startLoggedIn();
		// Nothing in the app starts the real-time screen; it is opened as its caller would.
		main.startActivity(new Intent(main, RealTimeActivity.class));
		Activity realTime = host.runUntil(RealTimeActivity.class, 500);
		// Grid cells carry their ChannelData as the view tag, and the lighting line is matched by
		// its name.
		Predicate<View> lighting = v -> v.getTag() instanceof ChannelData && "照明".equals(((ChannelData) v.getTag()).getName());
		Screens.waitFor(host, () -> Screens.find(realTime.getWindow().getDecorView(), lighting) != null);
		Screens.find(realTime.getWindow().getDecorView(), lighting).performClick();
		// below the grid, the readings of the chosen line
		assertTrue(screen(), realTime.findViewById(R.id.realtime_av).isShown());
		assertTrue(screen(), screen().contains("电压\n220\n"));
		// two lamps on the line, and the line draws just what the second one is rated: the first is off
		ChannelData line = (ChannelData) Screens.find(realTime.getWindow().getDecorView(), lighting).getTag();
		// The line's present power, cut to whole watts: for a reading of 40.7, the first lamp is
		// rated 55 and the second 40, so only the second matches what the line draws and the first
		// must show as off at 0 W.
		int watts = (int) Float.parseFloat(line.getA_p());
		// Each update must be answered with 1 before the screen is checked.
		assertEquals(1, reply(h -> IntefaceManager.sendUpdateDevice(lamp(line, "吊灯", watts + 15), h)));
		assertEquals(1, reply(h -> IntefaceManager.sendUpdateDevice(lamp(line, "台灯", watts), h)));
		Screens.waitFor(host, () -> screen().contains("吊灯\n"));
		assertTrue(screen(), screen().contains("吊灯\n已关闭\n0瓦\n"));
		Screens.text(realTime, "图表").performClick();
		Activity chart = host.runUntil(VoltageChartActivity.class, 500);
		assertTrue(screen(), screen().contains("照明电压趋势"));
		Screens.waitFor(host, () -> !chart.findViewById(R.id.loadingbg).isShown());
		assertFalse(chart.findViewById(R.id.loadingbg).isShown());
		// The chart views' private arrays are read by reflection: Data holds one text value per
		// hour, and YLabel holds the scale, whose first label must be the line's 220.
		String[] volts = ReflectionHelpers.getField(chart.findViewById(R.id.chart), "Data");
		assertEquals("220.0", volts[0]);
		String[] scale = ReflectionHelpers.getField(chart.findViewById(R.id.chart_y), "YLabel");
		assertEquals("220", scale[0]);
		// in a window too narrow for a tick per hour the chart and its hours are still drawn to the end
		for (int id : new int[]{R.id.chart, R.id.chart_x}) {
			View view = chart.findViewById(id);
			// 100 px is narrower than one tick per hour; the view is laid out again at that width
			// before drawing.
			view.layout(0, 0, 100, view.getHeight());
			view.draw(new Canvas() {
				int lines;

				@Override
				public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
					// The counting Canvas throws after 1000 lines, so a drawing loop that never
					// ends fails instead of hanging the test.
					if (++lines > 1000) {
						throw new AssertionError("the drawing does not end");
					}
				}
			});
		}
	}

	/**
	 * Builds an appliance record on the given line's infoId, switched on, with its rating as text
	 * and a sleep power of 0.
	 */
	private static EleApplRecData lamp(ChannelData line, String name, int watts) {
		EleApplRecData lamp = new EleApplRecData();
		lamp.setAutoid("");
		lamp.setChannel(line.getInfoId());
		lamp.setName(name);
		lamp.setType("1");
		lamp.setStatus("true");
		lamp.setPower("" + watts);
		lamp.setSleeppower("0");
		return lamp;
	}
}
