/*
 * Builds a focusable drop-down list under an anchor view. The type chooses its contents: building
 * names from StaticDatas.accountData, the current year and the nine before it, twelve month
 * entries, or days up to maxDay. A click dismisses the list, writes the chosen text into the
 * target view and then calls the optional PopupListener with that view. The listener therefore
 * reads the new text from the view.
 */
package com.rentanex.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentanex.common.StaticDatas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drop-down list under the anchor for one filter value: type 1 building, 2 year, 3 month ("N月"),
 * 4 day ("N日", 1 to maxDay). The chosen text is written into the target view and reported to
 * the listener.
 */
public class SelectPopupWindow {
	private PopupWindow popupWindow;
	private View parent;
	private TextView targetView;
	private PopupListener popupListener;

	public interface PopupListener {
		void onPopupClick(TextView view);
	}

	public SelectPopupWindow(Activity activity, View v, TextView targetView, int type) {
		// The four-argument form fixes the day list at 31 entries.
		this(activity, v, targetView, type, 31);
	}

	public SelectPopupWindow(Activity activity, View v, TextView targetView, int type, int maxDay) {
		this.parent = v;
		this.targetView = targetView;
		final List<String> items = new ArrayList<String>();
		// Any type other than 1, 2 or 3 gives the day list.
		if (type == 1) {
			if (StaticDatas.accountData != null) {
				items.addAll(StaticDatas.accountData.getDatas());
			}
		} else if (type == 2) {
			// Years count down: for current year Y the list runs Y, Y-1, down to Y-9.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			for (int i = 0; i < 10; i++) {
				items.add((year - i) + "");
			}
		} else if (type == 3) {
			for (int i = 1; i <= 12; i++) {
				items.add(i + "月");
			}
		} else {
			for (int i = 1; i <= maxDay; i++) {
				items.add(i + "日");
			}
		}
		ListView listView = new ListView(activity);
		listView.setBackgroundColor(0xffffffff);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				popupWindow.dismiss();
				SelectPopupWindow.this.targetView.setText(items.get(position));
				// The listener is read at click time, so setPopupListener may be called any time
				// before the click.
				if (popupListener != null) {
					popupListener.onPopupClick(SelectPopupWindow.this.targetView);
				}
			}
		});
		// The anchor's width is read when the popup is built. An anchor not yet laid out (width 0)
		// still gives a 200-pixel list, and a wider anchor sets the width itself.
		popupWindow = new PopupWindow(listView, Math.max(v.getWidth(), 200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public void setPopupListener(PopupListener popupListener) {
		this.popupListener = popupListener;
	}

	public void show() {
		popupWindow.showAsDropDown(parent, 0, 0);
	}
}
