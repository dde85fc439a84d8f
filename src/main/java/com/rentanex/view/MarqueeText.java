/*
 * Reports itself as always focused and ignores focus changes. Text behaviour that only runs while
 * the view has focus, such as marquee scrolling, therefore keeps running.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context) {
		super(context);
	}

	@Override
	/**是否获得焦点，这里是重写的，返回true表示获得焦点
	 * */
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {/*忽略焦点变化，使文字保持滚动*/
	}

}
