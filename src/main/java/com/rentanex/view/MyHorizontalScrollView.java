/*
 * Scrolls horizontally with no fading edges and reports each scroll offset change to an optional
 * listener. When type is 2, it takes over a touch only if the gesture detector judges the drag to
 * be mostly horizontal, so mostly vertical drags stay with the child views.
 */
package com.rentanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.rentanex.common.ScrollViewListener;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener = null;
	private GestureDetector mGestureDetector;
	/**
	 * 1 keeps the default intercept; 2 adds the horizontal-drag check.
	 */
	public int type=1;

	public MyHorizontalScrollView(Context context) {
		super(context);
		setFadingEdgeLength(0);
		
		mGestureDetector = new GestureDetector(new HScrollDetector());
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
		
		mGestureDetector = new GestureDetector(new HScrollDetector());
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
		super(context, attrs, defStyle);
		setFadingEdgeLength(0);
		
		mGestureDetector = new GestureDetector(new HScrollDetector());
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// type为2时，还需手势判定为横向滑动才拦截事件
		if(type==2){
			// Because && short-circuits, the detector only sees events that the default logic
			// would already intercept. A drag of 5 pixels across and 20 down is not taken.
			return super.onInterceptTouchEvent(ev)&& mGestureDetector.onTouchEvent(ev);
		}else{
			return super.onInterceptTouchEvent(ev);
		}
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			// The listener gets this view together with the new and old scroll offsets.
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	
	// Hscroll详细判断
		class HScrollDetector extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX, float distanceY) {
				
				// Equal movement on both axes counts as not horizontal.
				if (Math.abs(distanceX) > Math.abs(distanceY)){
					return true;
				}else{
					return false;
				}
				
			}
		}
		
}
