/*
 * Drives the account flows and one switch command end to end while the phone cannot reach the box
 * on its LAN, so every request goes through the HTTPS cloud server. Each test launches or restores
 * the app through the shared host. It clicks views found by tag or text and advances the app's
 * clock in small steps with run, runUntil or until. It then asserts on screens, toasts,
 * StaticDatas and what CloudServer recorded. The helpers all act on host.top(), so a test must
 * wait for a screen to open before typing into it or looking views up on it.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rentanex.AppTest;
import com.rentanex.common.StaticDatas;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.StandIns;
import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.standin.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs and a switch command, over HTTPS to the cloud server stand-in. The phone is away
 * from the box's LAN (the box stand-in answers nothing there), so the app reaches the box through
 * the cloud.
 */
public class AccountTest extends AppTest {
	/**
	 * Runs before every test, so no test in this class ever gets a LAN reply from the box.
	 */
	@Before
	public void awayFromTheBox() {
		BoxStandIn.silent = true;
	}

	/**
	 * Sets the text straight on the top screen's field; an id absent from that screen makes the
	 * cast or the call fail, so the screen must already be open.
	 */
	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	/** The view on the top screen with that tag, else the last with that text. */
	private View view(Object tagOrText) {
		View root = host.top().getWindow().getDecorView();
		View view = root.findViewWithTag(tagOrText);
		// No view carries the tag, so the lookup falls back to text; the cast means a tag that is
		// not a String and matches nothing throws ClassCastException.
		if (view == null) {
			ArrayList<View> found = new ArrayList<View>();
			root.findViewsWithText(found, (String) tagOrText, View.FIND_VIEWS_WITH_TEXT);
			// The last match in view order wins when a text appears more than once; no match at
			// all throws IndexOutOfBoundsException.
			view = found.get(found.size() - 1);
		}
		return view;
	}

	/** Clicks the view, then lets the app and the server work a little. */
	private void tap(View view) {
		view.performClick();
		// The fixed 200 ms lets the click's handlers and one server reply run; longer work needs
		// until or runUntil.
		host.run(200);
	}

	/** Runs the app until the condition holds, for at most the given time of its clock. */
	private boolean until(BooleanSupplier condition, long millis) {
		// The condition is checked before each 100 ms step, so one already true costs no time;
		// with millis 250 it runs at most three steps (t 0, 100, 200) before stopping at t 300.
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
			host.run(100);
		}
		// This last check catches a condition that became true during the final step.
		return condition.getAsBoolean();
	}

	private LoginActivity openLogin() {
		host.launch();
		// With no saved login the app lands on NoDeviceActivity, and the view found by "3" there
		// leads to LoginActivity.
		assertNotNull(host.runUntil(NoDeviceActivity.class, 2000));
		tap(view("3"));
		return host.runUntil(LoginActivity.class, 2000);
	}

	@Test
	public void phoneLoginOpensMainWithTheUsersBox() {
		assertNotNull(openLogin());
		type(R.id.userlogin_ph, StandIns.USER_PHONE);
		type(R.id.userlogin_pwd, StandIns.USER_PASSWORD);
		// view("3") is looked up again on the now-top login screen, so it clicks that screen's
		// view and not the earlier one.
		tap(view("3"));
		// Up to 20 s of app time covers the login and the loading of the user's boxes before
		// MainActivity opens.
		assertNotNull(host.runUntil(MainActivity.class, 20000));
		assertEquals(StandIns.USER_ID, StaticDatas.userId);
		assertEquals(1, StaticDatas.userDevices.size());
		// Compared in upper case because the stored login id's case may differ from
		// StandIns.BOX_ID.
		assertEquals(StandIns.BOX_ID, StaticDatas.deviceData.getLoginId().toUpperCase());
		// The box name appears only after the main screen has filled in, hence the wait.
		assertTrue(until(() -> screen().contains(StandIns.BOX_NAME), 5000));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		LoginActivity login = openLogin();
		type(R.id.userlogin_ph, StandIns.USER_PHONE);
		type(R.id.userlogin_pwd, "wrong1");
		tap(view("3"));
		// Waits for any toast, then checks that its text is the server's message; the top screen
		// must still be the same login instance, so no screen opened.
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() == login);
	}

	@Test
	public void afterTheOwnerLogsOutANewUserRegistersWithTheSmsCodeAndHasNoBox() {
		String phone = "13900000001";
		// The user icon's parent takes the click and opens the profile, from which the logout item
		// is reached.
		tap((View) startLoggedIn().findViewById(R.id.user_icon).getParent());
		tap(view("退出登录"));
		assertNotNull(host.runUntil(NoDeviceActivity.class, 2000));
		tap(view("注册"));
		assertNotNull(host.runUntil(VerCodeActivity.class, 2000));
		type(R.id.vercode_ph, phone);
		tap(view("获取验证码"));
		// Requesting the code moves to RegisterActivity; CloudServer keeps the code it sent, and
		// the test reads it as the SMS.
		assertNotNull(host.runUntil(RegisterActivity.class, 10000));
		String code = CloudServer.smsCode(phone);
		assertNotNull(code);
		// Picks a six-digit code that can never equal the one sent, so the first submit must fail
		// with the code error.
		type(R.id.code, code.equals("000000") ? "000001" : "000000");
		type(R.id.password1, "pass1234");
		type(R.id.password2, "pass1234");
		tap(host.top().findViewById(R.id.but));
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(R.id.code, code);
		tap(host.top().findViewById(R.id.but));
		Activity main = host.runUntil(MainActivity.class, 10000);
		assertNotNull(main);
		assertTrue(StaticDatas.userId.length() > 0 && !StaticDatas.userId.equals(StandIns.USER_ID));
		// Once used for a registration, the code is gone from the server, so it cannot be used
		// twice.
		assertNull(CloudServer.smsCode(phone));
		// Extra time lets any box loading finish, so the null deviceData and the missing box name
		// show that the new user really has no box.
		host.run(1000);
		assertNull(StaticDatas.deviceData);
		assertFalse(screen(), screen().contains(StandIns.BOX_NAME));
	}

	@Test
	public void anAvatarPickedFromTheGalleryIsUploadedAndShownBack() throws Exception {
		MainActivity main = startLoggedIn();
		tap((View) main.findViewById(R.id.user_icon).getParent());
		Activity personal = host.top();
		tap((View) view("头像").getParent());
		// The avatar item opens a popup window, whose photo entry starts the gallery pick for a
		// result.
		tap(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo));
		// the gallery, outside the app, hands back the picture the user picked
		File picture = new File(personal.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The intent must match the one the profile started for its result, or receiveResult finds
		// no request to answer.
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
		shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String url = "https://app.server.example/app/icon/" + StandIns.USER_ID;
		// The profile tags the icon view with the server's icon address for this user once the
		// upload is done, and the test waits for that tag.
		assertTrue(until(() -> url.equals(personal.findViewById(R.id.user_icon).getTag()), 10000));
		// opened again, the profile shows the picture as the server sends it back
		personal.finish();
		host.run(100);
		tap((View) main.findViewById(R.id.user_icon).getParent());
		ImageView icon = host.top().findViewById(R.id.user_icon);
		// Comparing ConstantState tells whether the view still shows the default drawable
		// resource.
		Drawable.ConstantState defaultIcon = icon.getResources().getDrawable(R.drawable.user_icon, null).getConstantState();
		assertTrue(until(() -> url.equals(icon.getTag()) && icon.getDrawable().getConstantState() != defaultIcon, 10000));
	}

	@Test
	public void switchCommandTurnsTheSwitchOffOnTheServer() {
		assertNotNull(startLoggedIn());
		tap((View) view("开关控制").getParent());
		assertTrue(host.top() instanceof SwitchActivity);
		// The switch's first state must arrive from the server before the button is used.
		assertTrue(until(() -> screen().contains("总闸 · 已通"), 10000));
		tap(host.top().findViewById(R.id.switch_button));
		assertTrue(screen().contains("您确定关断总闸？"));
		// The dialog's positive button sends the command; the server's switch 1 must then be off,
		// and the screen must show the off state it reads back.
		tap(AppHost.dialog().findViewById(R.id.positiveButton));
		assertTrue(until(() -> !CloudServer.isOn(StandIns.BOX_ID, 1), 10000));
		assertTrue(until(() -> screen().contains("总闸 · 已断"), 10000));
	}
}
