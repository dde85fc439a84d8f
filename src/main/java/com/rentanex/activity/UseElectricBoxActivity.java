/*
 * Shows the electric-box usage instructions as a list filled by UseBoxAdapter. Tapping the first
 * row opens InstallationActivity. Any other row opens S3SettingActivity with the tapped position
 * as the "position" extra.
 */
package com.rentanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.adapter.UseBoxAdapter;

/**
 * 电箱使用说明
 * 
 */
public class UseElectricBoxActivity extends BaseActivity {

	private UseBoxAdapter ubAdapter;
	private ListView lvUseBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_useelectricbox); // 设置layout文件
		((TextView) findViewById(R.id.title)).setText("电箱使用说明");

		initView();
	}

	private void initView() {
		lvUseBox = (ListView) findViewById(R.id.lv_useBox);
		ubAdapter = new UseBoxAdapter(this);
		lvUseBox.setAdapter(ubAdapter);
		lvUseBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the installation guide; every other row passes its position, so
				// S3SettingActivity receives values from 1 upward.
				if (position == 0) {
					startActivity(new Intent(UseElectricBoxActivity.this,
							InstallationActivity.class));
				} else {
					Intent intent = new Intent(UseElectricBoxActivity.this,
							S3SettingActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
	}

	public void backAction(View view) {
		finish();
	}
}
