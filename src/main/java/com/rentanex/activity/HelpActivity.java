/*
 * Shows the app's usage instructions in the shared text page layout, and the back button closes
 * it.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * APP使用说明
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textpage);
		((TextView) findViewById(R.id.title)).setText(R.string.help_title);
		((TextView) findViewById(R.id.content)).setText(R.string.help_text);
	}

	public void backAction(View view) {
		finish();
	}
}
