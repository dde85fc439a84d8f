/*
 * Draws 27 index labels evenly down its height and maps a touch's y coordinate to one of them.
 * choose holds the highlighted index; it is set on down and move, reported to the listener only
 * when it changes, and reset on up or cancel. Every touch event invalidates the view so the
 * highlight is redrawn.
 */
package com.rentanex.cityselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar "#", A to Z. Touching or sliding over a letter reports it.
 */
public class MyLetterAlistView extends View {
	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is pressed; onDraw colours only the index equal to choose.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MyLetterAlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slice: a 540-pixel-high view gives 20 pixels per label, a text
		// size of min(16, 0.8 × width), and label i drawn with its baseline at 20 × (i + 1) − 4.
		float singleHeight = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff3e6cd7 : 0xff666666);
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Truncation picks the slice that contains y: with a height of 540, y = 65 gives 65 / 540
		// × 27 = 3.25, so index 3, "C". A touch far enough outside the view gives an index outside
		// 0 to 26, which the range check ignores while keeping the last choice.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(0x00000000);
			break;
		default:
			setBackgroundColor(0x22000000);
			// Reporting only on a change stops repeated callbacks while the finger moves within
			// the same slice.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
			}
			break;
		}
		invalidate();
		// Returning true claims the gesture, so move and up events keep arriving.
		return true;
	}
}
