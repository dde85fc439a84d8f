/*
 * Binds SortModel entries to city rows and expects the list to be sorted already, so that each
 * letter group is contiguous. A row shows a header when it is the first position with its group's
 * leading character, which getPositionForSection finds by a linear scan. That lookup is public, so
 * callers can map a letter to a row.
 */
package com.rentanex.cityselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;

import java.util.List;

/**
 * City rows; the first row of each letter group shows the letter above the name.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * The caller's list is stored, not copied, so later changes to it show at the next refresh.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.cityselect_item, null);
		}
		TextView letterView = (TextView) view.findViewById(R.id.catalog);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		SortModel model = list.get(position);
		// Only the first character is compared, so groups are keyed by a single character and the
		// sort letters must be non-empty.
		char section = model.getSortLetters().charAt(0);
		// For keys #, #, A, A, B the headers show at rows 0, 2 and 4; row 1 finds 0 and hides its
		// header. Each bind scans from the start, so its cost grows with the list length.
		if (position == getPositionForSection(section)) {
			letterView.setVisibility(View.VISIBLE);
			// The "#" group gets a fixed hot-cities label instead of the symbol.
			letterView.setText(section == '#' ? "热门城市" : model.getSortLetters());
		} else {
			letterView.setVisibility(View.GONE);
		}
		titleView.setText(model.getName());
		return view;
	}

	/**
	 * @return the first row of the group with this letter, or -1
	 */
	public int getPositionForSection(int section) {
		// The first match is the group start only because the list is sorted.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
