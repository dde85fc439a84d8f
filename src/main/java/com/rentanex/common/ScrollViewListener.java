/*
 * Passes the scrolled view with its new x, y and previous oldx, oldy positions.
 */
package com.rentanex.common;

import android.view.View;

/**
* Callback for scroll position changes of a scroll view.
*
*/
public interface ScrollViewListener {
	
	void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);

	}
