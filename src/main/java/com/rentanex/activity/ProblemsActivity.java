/*
 * Shows a fixed text page by loading the shared textpage layout and filling its title and content
 * views from string resources; backAction closes it.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 常见问题
 */
public class ProblemsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textpage);
		((TextView) findViewById(R.id.title)).setText(R.string.problems_title);
		((TextView) findViewById(R.id.content)).setText(R.string.problems_text);
	}

	public void backAction(View view) {
		finish();
	}
}
