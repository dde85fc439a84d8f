/*
 * Fills each row of the linked-action list from the activity's aDataList. Each row shows the
 * channel names the action applies to and a text for the action to take. Action codes arrive
 * either singly or as a comma-separated pair, and channel names are resolved through
 * StaticDatas.channelDatas by address. Rows are recycled through a ViewHolder stored in the view
 * tag.
 */
package com.rentanex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.IntelligentDataActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ActionData;
import com.rentanex.model.ChannelData;

/**
 * 联动操作适配器
 */
public class IntelligentData2Adapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;
	private IntelligentDataActivity activity;

	public IntelligentData2Adapter(IntelligentDataActivity activity)
	{
		super();
		this.layoutInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		// Reads the activity's list directly, so the count reflects whatever aDataList holds at
		// the moment of the call.
		return activity.aDataList.size();
	}

	@Override
	public Object getItem(int position)
	{

		return activity.aDataList.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.intelligentdata2_cell, null);
			viewHolder.tvLinename = (TextView) convertView.findViewById(R.id.tv_linename);
			viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (activity.aDataList != null && activity.aDataList.size() > 0)
		{
			ActionData data = activity.aDataList.get(position);
			String state = "";
			String linename = "";
			String actionType = data.getActionType();
			if (actionType != null)
			{
				String types[] = actionType.split(",");
				// A string longer than two characters is read as a pair such as "1,3". The first
				// code is 2 for close, 1 for open or 0 for none, and the second must be the alarm
				// code 3; "1,3" gives 分闸 报警. Pairs not listed leave the state empty.
				if (actionType.length() > 2)
				{
					if (types[0].equals("2") && types[1].equals("3"))
					{
						state = "合闸 报警";
					} else if (types[0].equals("1") && types[1].equals("3"))
					{
						state = "分闸 报警";
					} else if (types[0].equals("0") && types[1].equals("3"))
					{
						state = "报警";
					}
				} else
				{
					// A single code maps as 2 to close (合闸), 1 to open (分闸) and 3 to alarm (报警);
					// any other code leaves the state empty.
					if (types[0].equals("2"))
					{
						state = "合闸";
					} else if (types[0].equals("1"))
					{
						state = "分闸";
					} else if (types[0].equals("3"))
					{
						state = "报警";
					}
				}
			}

			SpannableStringBuilder linenameBuilder = new SpannableStringBuilder("");
			String addrs = data.getAddrs();
			if (addrs != null)
			{
				// Addresses are split the same way as in the condition list, with commas taking
				// over from '|' when present. Here names are joined with a space rather than '+'.
				String[] addrArr = addrs.split("\\|");
				if (addrs.contains(","))
				{
					addrArr = addrs.split(",");
				}
				int linesize = addrArr.length;
				for (int i = 0; i < linesize; i++)
				{
					String addr = addrArr[i];
					if (addr.length() > 0)
					{
						ChannelData channel = StaticDatas.channelDatas.get(addr);
						if (channel != null && channel.getName() != null && channel.getName().length() > 0)
						{
							linename = channel.getName();
							SpannableString span = null;
							if (linenameBuilder.length() == 0)
							{
								span = new SpannableString(linename);
							} else
							{
								span = new SpannableString(" " + linename);
							}
							linenameBuilder.append(span);
						}
					}
				}
			}
			viewHolder.tvLinename.setText(linenameBuilder);
			viewHolder.tvLinename.setSelected(true);
			viewHolder.tvState.setText(state);
		}
		return convertView;
	}

	class ViewHolder
	{
		private TextView tvLinename;
		private TextView tvState;
	}
}
