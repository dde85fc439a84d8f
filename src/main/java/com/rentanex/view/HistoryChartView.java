/*
 * Draws a horizontal grid line at every step, then a filled bar for each value in Data1, from the
 * baseline YPoint up to the pixel height YCoord gives it. setInfo supplies the labels that fix the
 * value range and the column count. Data1 is assigned directly by callers. onSizeChanged sets the
 * vertical geometry that both the grid and YCoord read.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar chart with one column per x label; each value is a bar from the axis up to its YCoord.
 * The vertical geometry is the one HistoryYView uses, so bars line up with its labels.
 */
public class HistoryChartView extends View {
	/**
	 * Values as strings, written directly by callers. A null array draws only the grid, and
	 * entries past XCount are ignored.
	 */
	public String[] Data1;
	public int number = 6;
	private int YPoint = 310;
	private int YScale = 30;
	private int YLength = 330;
	private int XCount = 24;
	private String[] YLabel;
	private Paint gridPaint;
	private Paint barPaint;

	public HistoryChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.LTGRAY);
		barPaint = new Paint();
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(0xff3e6cd7);
	}

	/**
	 * @param YLabel axis labels from the lowest up
	 * @param start unused (callers pass 0)
	 * @param XCount number of columns
	 * @param max largest raw value (unused for drawing)
	 */
	public void setInfo(String[] YLabel, int start, int XCount, int max) {
		this.YLabel = YLabel;
		this.XCount = XCount;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With h = 400: YLength is 330, YPoint 360 and YScale 55, and YLength stays 330, so the
		// baseline sits 40 pixels above the bottom.
		YLength = h - 70;
		YPoint = YLength + 30;
		YScale = YLength / number;
		YLength = YScale * number;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i * YScale <= YLength; i++) {
			canvas.drawLine(0, YPoint - i * YScale, getWidth(), YPoint - i * YScale, gridPaint);
		}
		if (Data1 == null || XCount <= 0) {
			return;
		}
		// Integer division. With width 1000 and 24 columns, each column is 41 pixels and its bar
		// spans 10 to 30 inside it. The 16 pixels left over stay empty at the right.
		int XScale = getWidth() / XCount;
		for (int i = 0; i < Data1.length && i < XCount; i++) {
			float y = YCoord(Data1[i]);
			// -999 marks a value that did not parse. Its column is left without a bar.
			if (y != -999) {
				canvas.drawRect(i * XScale + XScale / 4, y, i * XScale + XScale * 3 / 4, YPoint, barPaint);
			}
		}
	}

	/**
	 * Pixel y of a value, YLabel[0] at YPoint and the last label YLength above; -999 when the
	 * value is not a number.
	 */
	public float YCoord(String data) {
		float s;
		try {
			s = Float.parseFloat(data);
		} catch (Exception e) {
			return -999;
		}
		try {
			float min = Float.parseFloat(YLabel[0]);
			float max = Float.parseFloat(YLabel[YLabel.length - 1]);
			// With labels 0 to 60, YPoint 360 and YLength 330, a value of 30 maps to 360 - 30 *
			// 330 / 60 = 195, halfway up the axis.
			return YPoint - (s - min) * YLength / (max - min);
		} catch (Exception e) {
		}
		return s;
	}
}
