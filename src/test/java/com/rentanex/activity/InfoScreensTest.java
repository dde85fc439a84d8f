/*
 * Opens each text page from where the app offers it, checks its title and a phrase of its body,
 * and goes back. page does the opening and the checks for every case and needs the caller to be on
 * top before it is called. The register test first requests a code, because RegisterActivity holds
 * the agreement links and opens only after that request.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The text pages: the menu's app guide, the installation guide and the agreements. */
public class InfoScreensTest extends AppTest {
	@Test
	public void theMenuOpensTheAppGuideAndTheInstallationGuide() {
		host.launch();
		Activity start = host.runUntil(NoDeviceActivity.class, 1500);
		// Menu views are found by tag: tag 2 opens the app guide, and tag 1 opens the box guide
		// list.
		page(Screens.tag(start, 2), HelpActivity.class, "APP使用说明", "扫描电箱上的二维码");
		Screens.tag(start, 1).performClick();
		ListView rows = host.runUntil(UseElectricBoxActivity.class, 500).findViewById(R.id.lv_useBox);
		// The first row is a child of the list, so page clicks it as an item.
		page(rows.getChildAt(0), InstallationActivity.class, "电箱安装指导", "断开总电源");
	}

	@Test
	public void theRegisterScreenOpensTheUserAgreementAndThePrivacyPolicy() {
		host.launch();
		Screens.text(host.runUntil(NoDeviceActivity.class, 1500), "注册").performClick();
		((EditText) host.runUntil(VerCodeActivity.class, 500).findViewById(R.id.vercode_ph)).setText("13900000001");
		Screens.text(host.top(), "获取验证码").performClick();
		Screens.waitFor(host, () -> host.top() instanceof RegisterActivity);
		Activity register = host.top();
		page(Screens.text(register, "《用户协议》"), AboutAgreementActivity.class, "用户协议", "注册即表示您同意本协议");
		page(Screens.text(register, "《隐私政策》"), AboutAgreementActivity.class, "隐私政策", "我们重视您的隐私");
	}

	/** Screens the view (a list row is clicked as its list does), checks the page's title and body, then goes back. */
	private void page(View button, Class<? extends Activity> screen, String title, String body) {
		Activity caller = host.top();
		// A row's position is taken as its index among the list's children, which matches its
		// adapter position only while the list is scrolled to the top.
		if (button.getParent() instanceof ListView) {
			ListView list = (ListView) button.getParent();
			list.performItemClick(button, list.indexOfChild(button), 0);
		} else {
			button.performClick();
		}
		Activity page = host.runUntil(screen, 500);
		assertNotNull(screen.getSimpleName(), page);
		assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertTrue(screen(), screen().contains(body));
		// Back must return to the same caller instance, so the page must have opened on top of it
		// without finishing it.
		page.onBackPressed();
		host.run(100);
		assertSame(caller, host.top());
	}
}
