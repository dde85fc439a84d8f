/*
 * Wraps a Drawl gesture pad in a frame that always measures itself square. setParentView adds the
 * frame to a parent at full width with wrapped height, so onMeasure decides the final side.
 */
package com.rentanex.gesturespassword;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Square holder of the gesture pad (Drawl), as wide as its parent allows.
 */
public class ContentView extends FrameLayout {

	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) {
		super(context);
		addView(new Drawl(context, passWord, callBack), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: a width of 1080 with an AT_MOST height of 800 gives an exact 800 by 800 spec to
		// the frame and the pad. With an UNSPECIFIED height the side stays 1080.
		int side = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
		}
		int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}
}
