/*
 * Reads the display metrics of the context's resources and returns a new two-element array, width
 * first, then height, both in pixels.
 */
package com.rentanex.gesturespassword;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/**
	 * @return {width, height} of the screen in pixels
	 */
	public static int[] getScreenDispaly(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
