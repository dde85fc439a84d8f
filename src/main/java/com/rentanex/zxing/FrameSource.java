package com.rentanex.zxing;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Supplies the frame CaptureActivity decodes when the device has no camera.
 */
public interface FrameSource {
	Bitmap getFrame(Activity activity);
}
