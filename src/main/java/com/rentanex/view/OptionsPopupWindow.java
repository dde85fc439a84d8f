/*
 * Builds a full-width drop-down list anchored below a given view. Its first entry is "全部",
 * followed by the appliance names in StaticDatas.eleApplData. Picking an entry closes the popup,
 * writes the text into the given TextView and asks the activity's adapter to refresh. The icon
 * shows one image while the list is open and switches back when it is dismissed by any path.
 */
package com.rentanex.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentanex.activity.EleAppStateActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.EleApplRecData;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down filter of the appliance-state list: "全部" or one appliance name. The choice goes into
 * the label and the list is redrawn.
 */
public class OptionsPopupWindow {
	private PopupWindow popupWindow;
	private View parent;
	private ImageView iconView;

	public OptionsPopupWindow(final EleAppStateActivity activity, View v, final TextView textView, ImageView iconView) {
		this.parent = v;
		this.iconView = iconView;
		final List<String> items = new ArrayList<String>();
		items.add("全部");
		// The entries are fixed when the popup is built. With no appliance data only "全部" is
		// offered, and later changes to eleApplData do not reach an existing popup.
		if (StaticDatas.eleApplData != null) {
			for (EleApplRecData data : StaticDatas.eleApplData.getDatas()) {
				items.add(data.getName());
			}
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// dismiss also runs the dismiss listener, so the icon is reset on this path as
				// well.
				popupWindow.dismiss();
				textView.setText(items.get(position));
				// The adapter is read at click time. When it is null the label still changes and
				// only the refresh is skipped.
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
			}
		});
		popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				OptionsPopupWindow.this.iconView.setImageResource(R.drawable.title_accessory1);
			}
		});
	}

	public void show() {
		iconView.setImageResource(R.drawable.title_accessory2);
		popupWindow.showAsDropDown(parent, 0, 0);
	}
}
