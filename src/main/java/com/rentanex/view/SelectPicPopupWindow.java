/*
 * Inflates item_popupwindows as a full-width popup. The camera and photo buttons both call the one
 * listener the caller passes in, so that listener must tell them apart by the clicked view. The
 * cancel button only dismisses the popup, and showing it is left to the caller.
 */
package com.rentanex.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rentanex.activity.R;

/**
 * Bottom sheet offering camera or gallery for the avatar. Both buttons go to the given listener;
 * cancel closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.item_popupwindows, null);
		menuView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent drawable still counts as a background, which together with the
		// outside-touch flag lets taps outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
