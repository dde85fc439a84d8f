package com.rentanex.adapter;

import android.widget.ListView;

import com.rentanex.activity.InformationActivity;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.R;
import com.rentanex.common.IntefaceManager;
import com.rentanex.model.ChannelData;
import com.rentanex.model.TimezoneData;
import com.rentanex.standin.AppHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that the list shows all five of its rows in edit mode. */
@Config(qualifiers = "h800dp")
public class AlarmListTest extends ListTest {
	private static final long DAY = 24 * 3600 * 1000L;

	/** Sets the box's limit of a channel; a limit under the channel's load makes the server raise an alarm. */
	private void limit(String id, String name, String watts) throws InterruptedException {
		ChannelData data = new ChannelData();
		data.setInfoId(id);
		data.setName(name);
		data.setMxgg(watts);
		data.setMxgl("16");
		assertEquals(1, reply(h -> IntefaceManager.sendLimit(data, h)));
	}

	private void boxClock(long time) throws InterruptedException {
		TimezoneData data = new TimezoneData();
		data.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
		assertEquals(1, reply(h -> IntefaceManager.sendTimezone(data, h)));
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(new Date(time)) + "\n";
	}

	@Test
	public void alarmsListedByDayNewestFirstWithCountsAndSelectedOnesDeleted() throws Exception {
		MainActivity main = startLoggedIn();
		long now = System.currentTimeMillis();
		boxClock(now - DAY);
		limit("4", "空调", "1000");
		limit("3", "插座", "500");
		boxClock(now);
		limit("4", "空调", "3500");
		limit("4", "空调", "1000");
		closeAlarmPopup();

		InformationActivity screen = tile(main, 5, InformationActivity.class);
		ListView list = screen.findViewById(R.id.info_list);
		String today = day(now) + "1条\n空调功率超限\n4\n";
		assertTrue(until(() -> AppHost.texts(list).matches(today + "\\S+\n删除\n" + day(now - DAY) + "2条\n"
				+ "插座功率超限\n3\n\\S+\n删除\n空调功率超限\n4\n\\S+\n删除\n"), 15000));

		click(R.id.edit_button);
		list.getChildAt(3).findViewById(R.id.info_item).performClick();
		list.getChildAt(4).findViewById(R.id.info_item).performClick();
		assertEquals("删除(2)", screen.<android.widget.Button>findViewById(R.id.button_delete).getText().toString());
		click(R.id.button_delete);
		AppHost.dialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		click(R.id.edit_button);
		assertTrue(until(() -> AppHost.texts(list).matches(today + "\\S+\n删除\n"), 15000));
	}
}
