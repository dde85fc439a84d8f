package com.rentanex.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the camera where none exists: the frame is the image that the starting intent's
 * data Uri points at (a picture file or content Uri); null without one.
 */
public class ImageFrameSource implements FrameSource {

	@Override
	public Bitmap getFrame(Activity activity) {
		Uri uri = activity.getIntent().getData();
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
