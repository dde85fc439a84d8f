/*
 * Lays out two children side by side: the menu at negative x, left of the origin, and the content
 * filling the view. Opening the menu scrolls the view by -menuWidth. isOpen alone decides the
 * scroll position, and onLayout reapplies it on every layout. toggleMenu, openMenu and closeMenu
 * change isOpen and tell the callback only when the state really changes.
 */
package com.rentanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.rentanex.interfaces.Callback;

/**
 * Side menu: the first child is the menu, the second the content. The menu lies left of the
 * content and is shown by scrolling the whole view right by the menu width. The callback hears
 * "open" when the menu opens and "close" when it closes.
 */
public class SlideMenu extends ViewGroup {
	private Callback callback;
	private boolean isOpen = false;
	private int menuWidth;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallMessage(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Needs at least two children, since getChildAt(0) and getChildAt(1) are used without
		// checks. The spec sizes are taken whatever their mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// A fixed layout_width on the menu is kept; otherwise it takes four fifths of the width.
		View menu = getChildAt(0);
		// wrap_content and match_parent are not positive, so on a 1080-pixel-wide view either one
		// gives the menu 864 pixels.
		menuWidth = menu.getLayoutParams().width > 0 ? menu.getLayoutParams().width : width * 4 / 5;
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), h);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(-menuWidth, 0, 0, b - t);
		getChildAt(1).layout(0, 0, r - l, b - t);
		// Reapplying the scroll keeps an open menu open across layouts, including when menuWidth
		// changes with the width.
		scrollTo(isOpen ? -menuWidth : 0, 0);
	}

	public void toggleMenu() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private void openMenu() {
		if (!isOpen) {
			isOpen = true;
			scrollTo(-menuWidth, 0);
			if (callback != null) {
				callback.getOpenClose("open");
			}
		}
	}

	public void closeMenu() {
		if (isOpen) {
			isOpen = false;
			scrollTo(0, 0);
			if (callback != null) {
				callback.getOpenClose("close");
			}
		}
	}
}
