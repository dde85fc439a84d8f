/*
 * The Builder inflates the cameras layout into a dialog that closes on outside taps. Selecting a
 * row saves the choice and then tries to launch the matching app, showing a toast with the brand
 * name when no launch intent exists.
 */
package com.rentanex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.activity.R;

/**
 * Dialog to pick the camera brand. The choice is stored as type "1".."6" (camera/camera_type,
 * read by Tooles.getCameraType) and that brand's app is opened.
 */
public class CamerasView extends Dialog {

	public CamerasView(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private static final String[] NAMES = {"海康威视摄像机", "360智能摄像机", "小蚁智能摄像机", "智能云摄像机", "大华摄像机", "Eyizco摄像机"};
		/**
		 * PACKAGES runs parallel to NAMES: the same index gives the label and the package
		 * launched, so both arrays must keep the same length and order.
		 */
		private static final String[] PACKAGES = {"com.videogo", "com.qihoo.camera", "com.ants360.yicamera",
				"vstc.eye4zx.client", "com.mm.android.direct.gdmssphoneLite", "com.eyizco.cameraeyizco"};
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public CamerasView create() {
			final CamerasView dialogView = new CamerasView(context, R.style.Dialog);
			dialogView.setCanceledOnTouchOutside(true);
			View layout = LayoutInflater.from(context).inflate(R.layout.cameras, null);
			((TextView) layout.findViewById(R.id.titleView)).setText("选择摄像头");
			ListView list = (ListView) layout.findViewById(R.id.list);
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, NAMES));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialogView.dismiss();
					context.getSharedPreferences("camera", Context.MODE_PRIVATE).edit()
							.putString("camera_type", (position + 1) + "").commit();
					// getLaunchIntentForPackage returns null when the package is not installed or
					// has no launcher activity.
					Intent openApp = context.getPackageManager().getLaunchIntentForPackage(PACKAGES[position]);
					if (openApp != null) {
						context.startActivity(openApp);
					} else {
						Toast.makeText(context, "请安装" + NAMES[position] + "客户端！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialogView.setContentView(layout);
			return dialogView;
		}
	}
}
