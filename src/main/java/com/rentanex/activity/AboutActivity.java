/*
 * Shows the application label and the package's versionName in the shared text page layout. If the
 * package lookup fails, only the stack trace is printed and the version part stays empty.
 */
package com.rentanex.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于: the app name and version from the package.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textpage);
		((TextView) findViewById(R.id.title)).setText(R.string.about_title);
		PackageManager pm = getPackageManager();
		// Stays empty if getPackageInfo throws, so the text then ends right after the version
		// caption.
		String version = "";
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.content)).setText(pm.getApplicationLabel(getApplicationInfo())
				+ "\n" + getString(R.string.about_version) + version);
	}

	public void backAction(View view) {
		finish();
	}
}
