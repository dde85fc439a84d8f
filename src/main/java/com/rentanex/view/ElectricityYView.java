/*
 * Draws a white column holding the labels given to setInfo. The first label sits at the baseline
 * YPoint and each later one YScale pixels higher. onSizeChanged works out that geometry from the
 * view's height before any drawing.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Y-axis labels for ElectricityChartView, with the same YPoint and YScale so they line up.
 */
public class ElectricityYView extends View {
	private Paint paint;
	private Paint backgroundPaint;

	/**
	 * Count of equal axis steps. YScale is derived from it only in onSizeChanged, so a new value
	 * takes effect at the next size change.
	 */
	public int number = 8;//坐标分为8等份

	private int YPoint = 310;
	private int YScale = 30;
	private int YLength = 330;
	private String[] YLabel;

	public ElectricityYView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff3e6cd7);
		paint.setTextSize(17);
		paint.setTextAlign(Paint.Align.CENTER);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(0xffffffff);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	public void setInfo(String[] YLabel) {
		this.YLabel = YLabel;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Same arithmetic as ElectricityChartView.onSizeChanged.
		YLength = h - 35;
		YPoint = YLength + 10;
		YScale = YLength / number;
		YLength = YScale * number;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
		// Stops when the labels run out or the next step would pass the top, so at most number + 1
		// labels are drawn. A null YLabel draws only the background.
		for (int i = 0; YLabel != null && i < YLabel.length && i * YScale <= YLength; i++) {
			canvas.drawText(YLabel[i], getWidth() / 2, YPoint - i * YScale + 6, paint);
		}
	}
}
