/*
 * Shows the camera preview on a SurfaceView and scans it one frame at a time. requestFrame asks
 * for a single preview frame, the callback decodes it as a QR code, and a miss schedules the next
 * request 200 ms later. The camera opens once the surface exists, either from surfaceCreated or
 * from onResume when the surface is already valid. It closes on pause or when the surface goes.
 * closeCamera also cancels any pending request, so no frame is asked of a released camera.
 */
package com.rentanex.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rentanex.activity.BaseActivity;
import com.rentanex.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * QR scanner: decodes camera preview frames with zxing and returns result 600 with the text in
 * the String extra "code". While nothing decodes it tells the user once and keeps looking.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceView previewView;
	private Camera camera;
	/**
	 * Created with the activity on the main thread; it posts the delayed retries of requestFrame.
	 */
	private Handler handler = new Handler();
	/** set once the user has been told that a frame held no QR code */
	private boolean told;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start the surface is not ready yet and surfaceCreated opens the camera. This
		// branch covers a resume while the surface stayed valid.
		if (previewView.getHolder().getSurface().isValid()) {
			openCamera(previewView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	public void backAction(View v) {
		finish();
	}

	private void openCamera(SurfaceHolder holder) {
		// onResume and surfaceCreated can both get here, so the null check stops a second open.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			requestFrame.run();
		} catch (Exception e) {
			// A failure anywhere from open to starting the preview releases what was opened and
			// leaves camera null, so a later call can try again.
			closeCamera();
			Toast.makeText(this, "无法打开摄像头！", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		handler.removeCallbacks(requestFrame);
		if (camera != null) {
			// Drops the pending one-shot request before the camera is stopped and released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private Runnable requestFrame = new Runnable() {
		@Override
		public void run() {
			if (camera != null) {
				camera.setOneShotPreviewCallback(previewCallback);
			}
		}
	};

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera c) {
			// The whole frame at the preview size is the luminance source, with no crop and no
			// mirroring.
			Camera.Size size = c.getParameters().getPreviewSize();
			String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false));
			if (text != null) {
				returnCode(text);
			} else {
				// told stays set for this activity instance, so the miss message shows once
				// however many frames fail.
				if (!told) {
					told = true;
					Toast.makeText(CaptureActivity.this, "未识别到二维码！", Toast.LENGTH_SHORT).show();
				}
				handler.postDelayed(requestFrame, 200);
			}
		}
	};

	private String decode(LuminanceSource source) {
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// TRY_HARDER makes the reader spend more effort on each frame before giving up.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void returnCode(String text) {
		Intent intent = new Intent();
		intent.putExtra("code", text);
		setResult(600, intent);
		finish();
	}
}
