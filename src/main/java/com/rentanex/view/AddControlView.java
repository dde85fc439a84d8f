/*
 * Builds its content in code: a dimmed vertical column of four white text tiles centred on the
 * screen. Each tile carries its action number as an Integer tag and passes its own view to
 * MainActivity.itemAction, which can read that tag.
 */
package com.rentanex.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentanex.activity.MainActivity;

/**
 * Full-screen popup with the "add control" tiles 9 to 12 of MainActivity.itemAction. A tap on the
 * shade calls MainActivity.popupClickAction.
 */
public class AddControlView extends PopupWindow {
	private static final String[] NAMES = {"控制开关", "智能设备", "下行设备", "控制设备"};

	public AddControlView(final MainActivity activity) {
		super(activity);
		LinearLayout shade = new LinearLayout(activity);
		shade.setOrientation(LinearLayout.VERTICAL);
		shade.setGravity(Gravity.CENTER);
		shade.setBackgroundColor(0x99000000);
		shade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shade's own view is passed, so the handler receives the shade rather than a
				// tile.
				activity.popupClickAction(v);
			}
		});
		for (int i = 0; i < NAMES.length; i++) {
			TextView tile = new TextView(activity);
			tile.setText(NAMES[i]);
			// The numbers follow NAMES order, so reordering NAMES changes which number each tile
			// sends.
			tile.setTag(9 + i);
			tile.setGravity(Gravity.CENTER);
			tile.setPadding(40, 30, 40, 30);
			tile.setBackgroundColor(0xffffffff);
			tile.setTextColor(0xff333333);
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.itemAction(v);
				}
			});
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.topMargin = 20;
			shade.addView(tile, p);
		}
		setContentView(shade);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the back key reach the popup and close it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * type 1: closed from the shade; type 2: closed before a tile opens its screen.
	 */
	public void dismiss(int type) {
		dismiss();
	}
}
