/*
 * A ScrollView that passes every scroll change, after ScrollView has handled it, to one optional
 * ScrollViewListener. It sends itself along with the new and old offsets.
 */
package com.rentanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.rentanex.common.ScrollViewListener;

/**
 * Vertical scroll view that reports scroll changes to a listener.
 */
public class MyScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener = null;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling is handled by ScrollView alone.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
