/*
 * Drives the app through AppHost as a user would. Choosing a kept box in the device dialog
 * connects under a loading dialog, and that box is still current after a relaunch. The
 * data-binding mapper matches dialog_keyboard by its root tag and rejects a view tagged for
 * another layout. The exit dialog's negative button keeps the home screen, while its positive
 * button closes the app and stops the search service.
 */
package com.rentanex;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.activity.DataBinderMapperImpl;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.NoDeviceActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.databinding.DialogKeyboardBindingImpl;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.DevicesDB;
import com.rentanex.model.DeviceData;
import com.rentanex.services.SearchDeviceService;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.StandIns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The core classes as the screens use them: the loading dialog, the remembered box, CustomDialog, the data-binding mapper. */
public class CoreTest extends AppTest {
	/**
	 * Builds a DeviceData record for DevicesDB; only the login id varies between calls.
	 */
	private static DeviceData box(String id) {
		DeviceData d = new DeviceData();
		d.setLoginId(id);
		d.setPasswork("654321");
		d.setName("Office");
		return d;
	}

	@Test
	public void chosenBoxConnectsUnderTheLoadingDialogAndIsCurrentAtTheNextStart() {
		StaticDatas.userId = StandIns.USER_ID;
		DevicesDB kept = new DevicesDB(RuntimeEnvironment.getApplication()).open();
		kept.insert(box("B0B1C2D3E4F5"));
		kept.close();
		MainActivity main = startLoggedIn();
		// At start the only kept box is the current one, so the app took it from the database.
		assertEquals("B0B1C2D3E4F5", StaticDatas.deviceData.getLoginId());
		((View) main.findViewById(R.id.device_name).getParent()).performClick();
		ListView list = (ListView) AppHost.dialog().findViewById(R.id.list);
		// Picks the second entry of the device list; the asserts below expect it to be the box
		// with StandIns.BOX_ID.
		list.performItemClick(null, 1, 1);
		Dialog loading = AppHost.dialog();
		assertEquals("连接中，请稍等...", ((TextView) loading.findViewById(R.id.tipTextView)).getText());
		// Runs the app in 100 ms steps for up to 30000 ms while the loading dialog shows. The
		// assert after the loop fails if it never closed.
		for (int t = 0; t < 30000 && loading.isShowing(); t += 100) {
			host.run(100);
		}
		assertFalse(loading.isShowing());
		// Upper-casing makes the check hold whatever case the stored login id uses.
		assertEquals(StandIns.BOX_ID, StaticDatas.deviceData.getLoginId().toUpperCase());
		// Closing and relaunching with a new host checks that the chosen box is current again at
		// the next start.
		host.close();
		host = new AppHost();
		host.launch();
		assertNotNull(host.runUntil(MainActivity.class, 30000));
		assertEquals(StandIns.BOX_ID, StaticDatas.deviceData.getLoginId().toUpperCase());
	}

	/** The data-binding mapper binds the inflated dialog_keyboard by its root's tag and refuses a view with another tag. */
	@Test
	public void dataBinderMapperBindsTheKeyboardDialogByItsTag() {
		DataBinderMapperImpl mapper = new DataBinderMapperImpl();
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_keyboard, null);
		// The root's tag is the key the mapper turns back into the layout id.
		assertEquals(R.layout.dialog_keyboard, mapper.getLayoutId((String) view.getTag()));
		assertTrue(mapper.getDataBinder(null, view, R.layout.dialog_keyboard) instanceof DialogKeyboardBindingImpl);
		// Asking for a different layout id with the keyboard view gives null, not an exception.
		assertNull(mapper.getDataBinder(null, view, R.layout.s3_setting));
		// Retagging the view for another layout while asking for dialog_keyboard makes the mapper
		// throw IllegalArgumentException, which the catch expects.
		view.setTag("layout/s3_setting_0");
		try {
			mapper.getDataBinder(null, view, R.layout.dialog_keyboard);
			fail();
		} catch (IllegalArgumentException refused) {
		}
	}

	@Test
	public void exitDialogButtonsRunTheListenersTheScreenGave() {
		host.launch();
		// Without a savedLogin call the launch is expected to reach NoDeviceActivity within 1500
		// ms.
		NoDeviceActivity home = host.runUntil(NoDeviceActivity.class, 1500);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen().contains("确定要退出应用吗?"));
		// The negative button only closes the dialog, so the same home screen stays on top.
		AppHost.dialog().findViewById(R.id.negativeButton).performClick();
		host.run(100);
		assertNull(AppHost.dialog());
		assertSame(home, host.top());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.dialog().findViewById(R.id.positiveButton).performClick();
		host.run(100);
		// The positive button ends the app: no activity is left on top and SearchDeviceService is
		// no longer running.
		assertNull(host.top());
		assertNull(host.service(SearchDeviceService.class));
	}
}
