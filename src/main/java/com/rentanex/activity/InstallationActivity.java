/*
 * Shows the electric box installation guide in the shared text page layout, and the back button
 * closes it.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 电箱安装指导
 */
public class InstallationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textpage);
		((TextView) findViewById(R.id.title)).setText(R.string.installation_title);
		((TextView) findViewById(R.id.content)).setText(R.string.installation_text);
	}

	public void backAction(View view) {
		finish();
	}
}
