package com.rentanex.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the phone's back camera, on Robolectric's ShadowCamera (registered in
 * robolectric.properties): while the preview runs, each one-shot preview callback gets a frame
 * in the preview size and format (NV21) that shows the picture the run put in front of the lens
 * with {@link #show}, centred on a white field, as luminance only. Its nested {@link Preview}
 * is the display side: a SurfaceView's surface is made when the view is shown in its window.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	private static Bitmap picture;
	private final Handler frames = new Handler(Looper.getMainLooper());

	/** Puts the picture in front of the camera; null leaves nothing but the white field. */
	public static void show(Bitmap bitmap) {
		picture = bitmap;
	}

	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		super.setOneShotPreviewCallback(callback);
		if (callback != null && isPreviewing()) {
			frames.post(new Runnable() {
				public void run() {
					if (isPreviewing()) {
						invokePreviewCallback(frame());
					}
				}
			});
		}
	}

	private byte[] frame() {
		Camera.Size size = getParameters().getPreviewSize();
		int width = size.width, height = size.height;
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 255);
		// The 1/2 plane past the luminance is chroma at 128, so a 640x480 preview gives 460800
		// bytes with no colour.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		Bitmap shown = picture;
		if (shown != null) {
			int left = (width - shown.getWidth()) / 2, top = (height - shown.getHeight()) / 2;
			for (int y = Math.max(0, top); y < Math.min(height, top + shown.getHeight()); y++) {
				for (int x = Math.max(0, left); x < Math.min(width, left + shown.getWidth()); x++) {
					int c = shown.getPixel(x - left, y - top);
					// These are the BT.601 luma weights, so pure red gives 255*299/1000 = 76.
					frame[y * width + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
				}
			}
		}
		return frame;
	}

	/** The camera preview's SurfaceView: its surface is made, and its callbacks told, when the view is attached to its window. */
	@Implements(SurfaceView.class)
	public static class Preview extends ShadowSurfaceView {
		private final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Implementation
		protected void onAttachedToWindow() {
			holder.surface = new Surface();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}

		static class Holder extends FakeSurfaceHolder {
			Surface surface = new Surface();

			Holder() {
				// no surface until the view is shown
				surface.release();
			}

			@Override
			public Surface getSurface() {
				return surface;
			}
		}
	}
}
