/*
 * Builds a centred popup with one household's owner, phone, address and device, adding the alarm
 * time and text when alarm data is present. The text view is the whole content. A tap on it or
 * outside it closes the popup, and show places it over the window of the view passed in.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentanex.model.AccountInforData;

/**
 * Popup with the household and alarm details of one alarm row.
 */
public class AccountInformationView {
	private PopupWindow popupWindow;
	private View parent;

	public AccountInformationView(Context context, View v, AccountInforData data) {
		this.parent = v;
		StringBuilder text = new StringBuilder();
		text.append("户主：").append(data.getName())
				.append("\n电话：").append(data.getPhone())
				.append("\n地址：").append(data.getBuildNumber()).append("栋")
				.append(data.getUnitNumber()).append("单元")
				.append(data.getRoomNumber()).append("号")
				.append("\n设备：").append(data.getDevice());
		if (data.getAlarmData() != null) {
			text.append("\n时间：").append(data.getAlarmData().getDatetime())
					.append("\n信息：").append(data.getAlarmData().getInfo());
		}
		TextView textView = new TextView(context);
		textView.setPadding(30, 30, 30, 30);
		textView.setTextColor(0xff333333);
		textView.setText(text);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// popupWindow is assigned later in the constructor, but a click can only come
				// after show, so it is set by then.
				popupWindow.dismiss();
			}
		});
		// Focusable true, together with the background set below, lets back presses and outside
		// taps dismiss the popup.
		popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public void show() {
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
