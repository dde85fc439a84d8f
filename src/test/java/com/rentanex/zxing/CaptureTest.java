/*
 * Runs the QR scan flow end to end. It registers a fresh user, then hands pictures made by qr to
 * CameraStandIn.show and checks where each scan leads. A blank picture must keep CaptureActivity
 * open with exactly one toast. A code of "Mantunsci_" plus a user id must open AddEleBox2Activity
 * with that user's boxes, and a box id scanned from the add form must fill its id field. The local
 * tap and type act on host.top(), so each step relies on the one before it bringing the right
 * screen forward.
 */
package com.rentanex.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentanex.AppTest;
import com.rentanex.activity.AddEleBox2Activity;
import com.rentanex.activity.AddEleBoxActivity;
import com.rentanex.activity.ElectricBoxActivity;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.NoDeviceActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.RegisterActivity;
import com.rentanex.activity.Screens;
import com.rentanex.common.StaticDatas;
import com.rentanex.standin.CameraStandIn;
import com.rentanex.standin.StandIns;
import com.rentanex.standin.server.CloudServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CaptureTest extends AppTest {
	/**
	 * Clicks the view that Screens.text finds, without climbing to a clickable parent as
	 * SlideMenuTest.tap does, then runs the host 200.
	 */
	private void tap(String text) {
		Screens.text(host.top(), text).performClick();
		host.run(200);
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	/** A new user scans the starting user's QR code and takes their boxes; a blank picture is told once; a code of a user with no boxes lists none; a box id fills the id field. */
	@Test
	public void aScannedCodeAddsTheSharersBoxesOrFillsTheBoxId() {
		String phone = "13900000017";
		host.launch();
		host.runUntil(NoDeviceActivity.class, 2000);
		tap("注册");
		type(R.id.vercode_ph, phone);
		tap("获取验证码");
		assertNotNull(host.runUntil(RegisterActivity.class, 10000));
		// The registration code is read from CloudServer.smsCode for the same phone that was typed
		// above.
		type(R.id.code, CloudServer.smsCode(phone));
		type(R.id.password1, "pass1234");
		type(R.id.password2, "pass1234");
		host.top().findViewById(R.id.but).performClick();
		assertNotNull(host.runUntil(MainActivity.class, 10000));
		tap("添加");
		Activity boxes = host.runUntil(ElectricBoxActivity.class, 1000);
		// the first tap asks for the camera, which the user allows
		tap("扫一扫");
		// The picture is set before the second tap, so the scan that tap starts sees a blank
		// image.
		CameraStandIn.show(qr(null));
		tap("扫一扫");
		host.run(1000);
		assertTrue(host.top() instanceof CaptureActivity);
		// Exactly one toast over 1000 of host time, so a message repeated while scanning would
		// fail.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("未识别到二维码！", ShadowToast.getTextOfLatestToast());
		// the new user's own code: no boxes to take; searching, clearing the search and select-all change nothing
		CameraStandIn.show(qr("Mantunsci_" + StaticDatas.userId));
		Activity none = host.runUntil(AddEleBox2Activity.class, 1000);
		assertNotNull(none);
		// Waits until loading is no longer shown, so the search and select-all act on the loaded,
		// empty list.
		Screens.waitFor(host, () -> !none.findViewById(R.id.loadingbg).isShown());
		type(R.id.ed_search, "x");
		type(R.id.ed_search, "");
		tap("全选");
		// None of the search, the cleared search or select-all may leave this screen.
		assertSame(none, host.top());
		tap("返回");
		// Going back must return the same box list instance, which the later scans reuse.
		assertSame(boxes, host.runUntil(ElectricBoxActivity.class, 1000));
		CameraStandIn.show(qr("Mantunsci_" + StandIns.USER_ID));
		tap("扫一扫");
		assertNotNull(host.runUntil(AddEleBox2Activity.class, 1000));
		Screens.waitFor(host, () -> screen().contains(StandIns.BOX_NAME));
		tap("全选");
		tap("保存");
		// Select-all and save must take that user's boxes and return to the same list, which must
		// then show BOX_NAME.
		assertSame(boxes, host.runUntil(ElectricBoxActivity.class, 10000));
		Screens.waitFor(host, () -> screen().contains(StandIns.BOX_NAME));
		assertTrue(screen().contains(StandIns.BOX_NAME));
		tap("添加电箱");
		Activity add = host.runUntil(AddEleBoxActivity.class, 1000);
		CameraStandIn.show(qr(StandIns.BOX2_ID));
		tap("扫码");
		assertSame(add, host.runUntil(AddEleBoxActivity.class, 1000));
		// Scanning from the add form must return to that same form, with the scanned text as the
		// box id.
		assertEquals(StandIns.BOX2_ID, ((EditText) add.findViewById(R.id.addelebox_deviceId)).getText().toString());
	}

	/** A picture of the text as a QR code, made with the writer that the personal QR screen uses; blank for null. */
	private static Bitmap qr(String text) {
		// A white 200 x 200 bitmap; encode is asked for the same size, so matrix cells map one to
		// one onto pixels, and set cells become black.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		if (text == null) {
			return bitmap;
		}
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		} catch (WriterException e) {
			// Wrapped unchecked, so qr can be called without a throws clause.
			throw new IllegalStateException(e);
		}
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (matrix.get(x, y)) {
					bitmap.setPixel(x, y, 0xff000000);
				}
			}
		}
		return bitmap;
	}
}
