package com.rentanex.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentanex.AppTest;
import com.rentanex.activity.AddEleBoxActivity;
import com.rentanex.activity.ElectricBoxActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.Screens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class CaptureTest extends AppTest {
	@Test
	public void aScannedBoxCodeFillsTheBoxIdOfTheAddBoxScreen() throws Exception {
		// no camera here: the scanner decodes the picture it is handed
		CaptureActivity.frameSource = screen -> qr("A0B1C2D3E4F9");
		Screens.text(startLoggedIn(), "添加").performClick();
		Activity boxes = host.runUntil(ElectricBoxActivity.class, 500);
		Screens.text(boxes, "扫一扫").performClick();
		host.run(100);
		// the first tap asked for the camera, which the user allowed
		assertSame(boxes, host.top());
		Screens.text(boxes, "扫一扫").performClick();
		Activity add = host.runUntil(AddEleBoxActivity.class, 1000);
		assertEquals("A0B1C2D3E4F9", ((EditText) add.findViewById(R.id.addelebox_deviceId)).getText().toString());
		CaptureActivity.frameSource = screen -> qr("A0B1C2D3E4FA");
		Screens.text(add, "扫码").performClick();
		host.run(500);
		assertSame(add, host.top());
		assertEquals("A0B1C2D3E4FA", ((EditText) add.findViewById(R.id.addelebox_deviceId)).getText().toString());
	}

	/** A QR picture of the text, made with the writer that the personal QR screen uses. */
	private static Bitmap qr(String text) {
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		return bitmap;
	}
}
