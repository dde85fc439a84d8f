/*
 * Turns touches into a drawing. A press clears the selection, every touch event adds any point
 * whose circle holds the finger, and release reports the result to the GestureCallBack.
 * onSizeChanged must run before touches or drawing make sense, since until then the nine centres
 * and the radius are all zero. Each touch event ends in invalidate(), and onDraw then draws the
 * circles, the links between chosen points, and a trailing line to the finger.
 */
package com.rentanex.gesturespassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture pad. Points are numbered 1 to 9 row by row, centred in the cells of the largest
 * centred square. A drawing is the string of the numbers touched, in order. With an empty stored
 * password it is handed to getPassword; otherwise it is checked against the password.
 */
public class Drawl extends View {
	private String passWord;
	private GestureCallBack callBack;
	/**
	 * Indexes 0 to 8 in the order touched, with no repeats; the reported string adds 1 to each.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	private float[] pointX = new float[9];
	private float[] pointY = new float[9];
	private float radius;
	private float touchX, touchY;
	private Paint circlePaint;
	private Paint selectPaint;

	public interface GestureCallBack {
		void checkedSuccess();

		void checkedFail();

		void getPassword(String password);
	}

	public Drawl(Context context, String passWord, GestureCallBack callBack) {
		super(context);
		this.passWord = passWord == null ? "" : passWord;
		this.callBack = callBack;
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3);
		circlePaint.setColor(0xff999999);
		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectPaint.setStrokeWidth(8);
		selectPaint.setColor(0xff3e6cd7);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int side = Math.min(w, h);
		// Example: a 900 by 1200 view gives side 900 and cell 300, with x centres at 150, 450 and
		// 750. The y offset is 150, so the y centres are 300, 600 and 900, and the radius is 75.
		float cell = side / 3f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = (w - side) / 2f + cell * (i % 3 + 0.5f);
			pointY[i] = (h - side) / 2f + cell * (i / 3 + 0.5f);
		}
		radius = cell / 4;
	}

	private void select(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			// A point counts only inside its circle, a quarter of a cell in radius, and only once.
			// Passing back over it keeps its first position in the order.
			if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
				selected.add(i);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			select(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			select(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
			// The lift-off position is tested too, so a point reached only as the finger rises
			// still counts.
			select(touchX, touchY);
			if (!selected.isEmpty()) {
				StringBuilder drawn = new StringBuilder();
				// Example: touching top-left, then centre, then bottom-right gives indexes 0, 4
				// and 8, and the string "159".
				for (int i : selected) {
					drawn.append(i + 1);
				}
				selected.clear();
				// With no stored password, any drawing, even a single point, goes to getPassword.
				// Otherwise only an exact string match calls checkedSuccess.
				if (passWord.length() == 0) {
					callBack.getPassword(drawn.toString());
				} else if (passWord.equals(drawn.toString())) {
					callBack.checkedSuccess();
				} else {
					callBack.checkedFail();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			selected.clear();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(pointX[i], pointY[i], radius, selected.contains(i) ? selectPaint : circlePaint);
		}
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], selectPaint);
		}
		if (!selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			// While the finger is down, a line runs from the last chosen point to it. After
			// release the list is empty, so the line goes away on the next draw.
			canvas.drawLine(pointX[last], pointY[last], touchX, touchY, selectPaint);
		}
	}
}
