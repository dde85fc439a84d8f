/*
 * Fills each row of a list with one condition from the activity's cDataList. Each row shows an
 * icon and a label chosen by the measured quantity, a comparison phrase with its value and unit,
 * and the names of the channels the condition watches. Rows are recycled through a ViewHolder kept
 * in the row's tag. Channel names come from the shared StaticDatas.channelDatas map, keyed by
 * address.
 */
package com.rentanex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentanex.activity.IntelligentDataActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ConditionData;

public class IntelligentData1Adapter extends BaseAdapter {
	
	/**
	 * The list lives on the activity and is read on every call, so the activity must update
	 * cDataList before the list is asked to redraw.
	 */
	private IntelligentDataActivity activity;
	private LayoutInflater layoutInflater;
	
	public IntelligentData1Adapter(IntelligentDataActivity activity) {
		super();
		this.layoutInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.cDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.cDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates the row and looks up its three child views only when no recycled row is passed
		// in; later calls reuse the holder stored with setTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.intelligentdata1_cell,null);
			viewHolder.ivType = (ImageView)convertView.findViewById(R.id.iv_type);
			viewHolder.tvLinename = (TextView) convertView.findViewById(R.id.tv_linename);
			viewHolder.tvCondition = (TextView) convertView.findViewById(R.id.tv_condition);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (activity.cDataList != null
                && activity.cDataList.size() > 0) {
            ConditionData data = activity.cDataList.get(position);
            String unit = "";
            String item = "";
            // Type code 2 is current in A, 1 is power in W and 3 is leakage current in mA; any
            // other code falls through to temperature in ℃.
            if (data.getElecType().equals("2")) {
                viewHolder.ivType.setImageResource(R.drawable.ic_dl);
                item = "电流";
                unit = "A";
            } else if (data.getElecType().equals("1")) {
                viewHolder.ivType.setImageResource(R.drawable.ic_gl);
                item = "功率";
                unit = "W";
            }else if (data.getElecType().equals("3")) {
                viewHolder.ivType.setImageResource(R.drawable.ic_ldl);
                item = "漏电流";
                unit = "mA";
            } else{
                viewHolder.ivType.setImageResource(R.drawable.ic_wd);
                item = "温度";
                unit = "℃";
            }
            
            String condition = "";
            // Comparison code 1 means greater than and 2 means less than; anything else means
            // equal to.
            if (data.getCompType().equals("1")) {
                condition = "大于";
            }else if (data.getCompType().equals("2")) {
                condition = "小于";
            }else {
                condition = "等于";
            }
            String conditionValue = data.getCompValue();
            String addrs = data.getAddrs();
            
            SpannableStringBuilder linenameBuilder = new SpannableStringBuilder("");
			String linename = "";
			if (addrs != null) {
				// Addresses are split on '|' unless the string holds a comma, in which case commas
				// win: "a,b|c" gives "a" and "b|c".
				String[] addrArr = addrs.split("\\|");
				if (addrs.contains(",")) {
					addrArr = addrs.split(",");
				}
				int linesize = addrArr.length;
				for (int i = 0; i < linesize; i++) {
					String addr = addrArr[i];
					// Empty pieces, and addresses with no named channel in the map, are skipped.
					// Names after the first are joined with '+', so channels A and B read "A+B".
					if (addr.length() > 0) {
						ChannelData channel = StaticDatas.channelDatas.get(addr);
						if (channel != null && channel.getName() != null && channel.getName().length() > 0) {
							linename = channel.getName();
							SpannableString span = null;
							if (linenameBuilder.length() == 0) {
								span = new SpannableString(linename);
							} else {
								span = new SpannableString("+" + linename);
							}
							linenameBuilder.append(span);
						}
					}
				}
			}
			viewHolder.tvLinename.setText(linenameBuilder);
			viewHolder.tvLinename.setSelected(true);
			// For current, greater than and a value of 10, the text reads 电流大于10A; the value
			// string is used exactly as stored.
			viewHolder.tvCondition.setText(item+condition+conditionValue+unit);
        }
		return convertView;
	}

	class ViewHolder {
		private ImageView ivType;
		private TextView tvLinename;
		private TextView tvCondition;
	}
}
