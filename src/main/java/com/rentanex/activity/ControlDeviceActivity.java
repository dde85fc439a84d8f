/*
 * Reads a name and saves a ChannelData row whose infoId is the requested type into
 * ControlSwitchsDB. It then asks the main screen's pager to reload, if that screen and its pager
 * exist, and closes.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.ControlSwitchsDB;
import com.rentanex.model.ChannelData;

/**
 * Adds a device control to the main pager. The int extra "type" (-2 or -3) becomes the control's
 * id, which the main screen shows as a device tile rather than a box switch.
 */
public class ControlDeviceActivity extends BaseActivity {

	private int type;
	private EditText nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_device);
		// Falls back to -2 when the extra is missing.
		type = getIntent().getIntExtra("type", -2);
		nameView = (EditText) findViewById(R.id.device_name);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	public void saveAction(View v) {
		String name = nameView.getText().toString().trim();
		// A blank or whitespace-only name is rejected before anything is written.
		if (name.length() == 0) {
			Toast.makeText(this, "请输入设备名称！", Toast.LENGTH_SHORT).show();
			return;
		}
		ChannelData data = new ChannelData();
		// The type is stored as text in the infoId, so -3 becomes "-3".
		data.setInfoId(String.valueOf(type));
		data.setName(name);
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		db.insert(data);
		db.close();
		Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
		// The main screen may not exist; in that case the new control appears when its pager next
		// loads.
		if (StaticDatas.mainActivity != null && StaticDatas.mainActivity.pagerAdapter != null) {
			StaticDatas.mainActivity.pagerAdapter.updateData();
		}
		finish();
	}
}
