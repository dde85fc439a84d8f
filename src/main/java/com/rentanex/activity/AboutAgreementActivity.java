/*
 * Fills the shared text page with one of two agreement texts, chosen by the "name" extra. The back
 * button only finishes the screen.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the agreement named by the "name" extra: "yhxy" the user agreement, otherwise ("yszc")
 * the privacy policy.
 */
public class AboutAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textpage);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView contentView = (TextView) findViewById(R.id.content);
		// Calling equals on the literal also handles a missing extra, which falls through to the
		// privacy policy.
		if ("yhxy".equals(getIntent().getStringExtra("name"))) {
			titleView.setText(R.string.agreement_yhxy_title);
			contentView.setText(R.string.agreement_yhxy_text);
		} else {
			titleView.setText(R.string.agreement_yszc_title);
			contentView.setText(R.string.agreement_yszc_text);
		}
	}

	public void backAction(View view) {
		finish();
	}
}
