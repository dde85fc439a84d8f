/*
 * Lays out the channels of StaticDatas.realTimeData as square tiles, three per row, for
 * IntelligentLimit2Activity. Each tile shows the name, an on/off state word and an icon looked up
 * from the name. Its background depends on oc and deadLine, and its selected state on whether
 * curSelectDatas has an entry for the channel's infoId. The list is fetched and cached in
 * getCount, and getItem and getView read that cached copy, so getCount must run before them.
 */
package com.rentanex.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.activity.IntelligentLimit2Activity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;

import java.util.List;

public class IntelligentLimit2Adapter extends BaseAdapter
{
	private final LayoutInflater layoutInflater;
	private IntelligentLimit2Activity activity;
	/**
	 * Null until getCount finds real-time data; getItem returns null and getView binds nothing
	 * while it stays null.
	 */
	private List<ChannelData> datas;

	public IntelligentLimit2Adapter(Context context)
	{
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.activity = (IntelligentLimit2Activity) context;
	}

	@Override
	public int getCount()
	{

		// With no real-time data yet the grid is empty, and datas keeps whatever it held before.
		if (StaticDatas.realTimeData != null)
		{
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return datas != null ? datas.get(position) : null;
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
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);
			viewHolder.topView = convertView.findViewById(R.id.cell_top);
			viewHolder.bottomView = convertView.findViewById(R.id.cell_bottom);
			viewHolder.bgView = (LinearLayout) convertView.findViewById(R.id.limitcell_bg);
			viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.limitcell_item);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.limitcell_item_name);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.limitcell_item_state);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.limitcell_item_icon);
			// 按屏幕宽度排成三列
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int space = dm.widthPixels * 15 / 480;
			// Six gaps of width*15/480 are subtracted before dividing by three. A 720 px screen
			// gives space 22, tile (720 - 132)/3 = 196 px, and icon 196*10/27 = 72 px.
			int width = (dm.widthPixels - space * 6) / 3;
			int height = width;
			int heightPadding = dm.widthPixels * 17 / 480;
			int textviewPadding = dm.widthPixels * 20 / 480;

			// The outer cell is taller than the tile by heightPadding, and the name is narrowed by
			// textviewPadding so it stays inside the tile.
			viewHolder.bgView.getLayoutParams().height = height + heightPadding;
			viewHolder.itemView.getLayoutParams().width = width;
			viewHolder.itemView.getLayoutParams().height = height;
			viewHolder.nameView.getLayoutParams().width = width - textviewPadding;
			viewHolder.iconView.getLayoutParams().width = width * 10 / 27;
			viewHolder.iconView.getLayoutParams().height = width * 10 / 27;
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (datas != null && position < datas.size())
		{
			ChannelData data = datas.get(position);
			boolean oc = data.isOc();
			boolean deadLine = data.isDeadLine();
			String infoId = data.getInfoId();
			// Only a non-null value stored under the channel's infoId counts as selected; a
			// missing map or a missing infoId leaves the tile unselected.
			boolean selected = (activity.curSelectDatas != null && infoId != null) && activity.curSelectDatas.get(infoId) != null;
			String name = data.getName();
			int bg = 0;
			if (oc)
			{
				if (deadLine)
				{
					bg = R.drawable.limit_deadline_on_bg;
				} else
				{
					bg = R.drawable.limit_on_bg;
				}
			} else
			{
				if (deadLine)
				{
					bg = R.drawable.limit_deadline_off_bg;
				} else
				{
					bg = R.drawable.limit_off_bg;
				}
			}

			// Attaches the channel to the tile, so code holding only the view can read it back
			// with getTag.
			viewHolder.itemView.setTag(data);
			viewHolder.itemView.setBackgroundResource(bg);
			viewHolder.itemView.setSelected(selected);
			String text=viewHolder.nameView.getText().toString();
			// Skips setText when the displayed text already equals the name, avoiding a redundant
			// update on rebinding.
			if(text==null||name==null||!text.equals(name)){
				viewHolder.nameView.setText(name);
			}
			int color = 0;
			if (oc)
			{
				color = activity.getResources().getColor(R.color.switch_on);
			} else
			{
				color = activity.getResources().getColor(R.color.switch_off);
			}
			viewHolder.nameView.setTextColor(color);
			// The state word follows oc alone: 已通 when on and 已断 when off. The name colour is
			// chosen the same way just above.
			String state = "";
			if (oc)
			{
				state = "已通";
			} else
			{
				state = "已断";
			}
			viewHolder.stateView.setText(state);

			int resId = Tooles.getChannelIcon(name);
			viewHolder.iconView.setImageResource(resId);
			int len = datas.size();
			int remainder = len % 3;
			// Rows are counted by rounding up: 9 channels give exactly 3 rows, and 10 give 4.
			int lineNum = len / 3;
			if (remainder != 0)
			{
				lineNum = lineNum + 1;
			}
			int currLine = position / 3 + 1;
			// Only the first row shows the top spacer and only the last row shows the bottom
			// spacer; a grid with one row shows both.
			if (currLine == 1 && lineNum == currLine)
			{
				viewHolder.topView.setVisibility(View.VISIBLE);
				viewHolder.bottomView.setVisibility(View.VISIBLE);
			} else if (currLine == 1)
			{
				viewHolder.topView.setVisibility(View.VISIBLE);
				viewHolder.bottomView.setVisibility(View.GONE);
			} else if (currLine == lineNum)
			{
				viewHolder.topView.setVisibility(View.GONE);
				viewHolder.bottomView.setVisibility(View.VISIBLE);
			} else
			{
				viewHolder.topView.setVisibility(View.GONE);
				viewHolder.bottomView.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	class ViewHolder
	{
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private LinearLayout itemView;
		private TextView nameView;
		private TextView stateView;
		private ImageView iconView;
	}
}
