/*
 * Draws a NumericWheelAdapter's items as a vertical wheel, with the current item between two lines
 * and neighbours above and below. Touch drags build up in offset and move currentItem one row at a
 * time. setCurrentItem is the one place the index changes and the listener is told. Drawing and
 * touch both need the adapter, so they do nothing until setAdapter is called. Rows are twice
 * TEXT_SIZE high, and onMeasure sizes the view from the widest item plus the label.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentanex.adapter.NumericWheelAdapter;

/**
 * Vertical number wheel showing five rows with the current item in the middle. Dragging by one
 * row height moves one item; cyclic wheels wrap around.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Row height and text size follow it on every draw, but the measured size changes only at the
	 * next measure pass.
	 */
	public int TEXT_SIZE = 24;
	private NumericWheelAdapter adapter;
	private boolean isCyclic = false;
	private int currentItem = 0;
	private String label;
	private OnWheelChangedListener changedListener;
	private Paint itemPaint;
	private Paint linePaint;
	private float lastY;
	/**
	 * Drag distance in pixels not yet turned into whole-item steps. While dragging it stays within
	 * about half a row, and it is reset to 0 on release.
	 */
	private float offset;

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	public WheelView(Context context) {
		super(context);
		initPaint();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xff3e6cd7);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// A current index past the new adapter's end is clamped to its last item, which tells the
		// listener. An empty adapter leaves currentItem as it is, because setCurrentItem ignores
		// it.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.changedListener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range for cyclic wheels: with 12 items, -1 becomes 11 and 13 becomes 1. A
			// non-cyclic wheel ignores out-of-range indexes.
			index = (index % count + count) % count;
		}
		// Setting the index it already has fires no change event.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			if (changedListener != null) {
				changedListener.onChanged(this, old, currentItem);
			}
		}
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int chars = adapter != null ? adapter.getMaximumLength() : 2;
		if (label != null) {
			chars += label.length() * 2;
		}
		// The width is the width of a "0" times the character count plus two. With a maximum item
		// length of 2 and a two-character label, that is 2 + 4 + 2 = 8 zeros wide.
		int width = (int) (itemPaint.measureText("0") * (chars + 2));
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		itemPaint.setTextSize(TEXT_SIZE);
		// i runs from -3 to 3, one row past each visible edge, so a row sliding in during a drag
		// is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			itemPaint.setColor(i == 0 ? 0xff000000 : 0xff999999);
			// offset moves every row with the finger. TEXT_SIZE / 3 lowers the baseline so the
			// text sits near the row's middle.
			float y = centerY + i * itemHeight + offset + TEXT_SIZE / 3f;
			canvas.drawText(adapter.getItem(index), centerX, y, itemPaint);
			if (i == 0 && label != null) {
				canvas.drawText(label, centerX + itemPaint.measureText(adapter.getItem(index)) / 2 + TEXT_SIZE / 2f, y, itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// With TEXT_SIZE 24 a row is 48 pixels. A 30-pixel drag down passes the 24-pixel half
			// row, steps back one item and leaves offset at -18, so the rows keep tracking the
			// finger.
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down shows earlier items, dragging up later ones.
			while (offset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
				setCurrentItem(currentItem - 1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
				setCurrentItem(currentItem + 1);
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the wheel snaps to the current item without changing it.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
