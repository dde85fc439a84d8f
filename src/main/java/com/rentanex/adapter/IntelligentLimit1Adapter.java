/*
 * Shows each channel of the current real-time data as a tile in a three-column grid sized from the
 * screen width. A tile's colour depends on whether the channel is on and whether it is flagged
 * deadLine, and the tile is marked selected when the activity's curSelectDatas holds a non-null
 * value for its infoId. getCount reads StaticDatas.realTimeData and caches its list in datas,
 * which getItem and getView then use, so they see data only after getCount has run. Top and bottom
 * spacer views appear only on the first and last rows of the grid.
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

import com.rentanex.activity.IntelligentLimit1Activity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;

import java.util.List;

/**
 * 联动适配器
 */
public class IntelligentLimit1Adapter extends BaseAdapter
{
	private final LayoutInflater layoutInflater;
	private IntelligentLimit1Activity activity;
	/**
	 * Set only in getCount. It stays null while no real-time data exists, and both getItem and
	 * getView check for that.
	 */
	private List<ChannelData> datas;

	public IntelligentLimit1Adapter(Context context)
	{
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.activity = (IntelligentLimit1Activity) context;
	}

	@Override
	public int getCount()
	{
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
			// All sizes scale from a 480-pixel reference width. At 480 px, space is 15, each tile
			// is (480 - 6*15)/3 = 130 px square, the padding is 17, the text inset is 20 and the
			// icon is 130*10/27 = 48 px.
			int space = dm.widthPixels * 15 / 480;
			int width = (dm.widthPixels - space * 6) / 3;
			int height = width;
			int heightPadding = dm.widthPixels * 17 / 480;
			int textviewPadding = dm.widthPixels * 20 / 480;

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
		// Skips binding when datas is unset or has no entry at this position, which leaves a
		// recycled view's old content in place.
		if (datas != null && position < datas.size())
		{
			ChannelData data = datas.get(position);
			boolean oc = data.isOc();
			boolean deadLine = data.isDeadLine();
			String infoId = data.getInfoId();
			
			boolean selected = (activity.curSelectDatas != null && infoId != null) && activity.curSelectDatas.get(infoId) != null; 
			String name = data.getName();
			int bg = 0;
			// Picks one of four backgrounds: on or off according to oc, each with a deadLine
			// variant.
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

			viewHolder.itemView.setTag(data);
			viewHolder.itemView.setBackgroundResource(bg);
			viewHolder.itemView.setSelected(selected);
			String text=viewHolder.nameView.getText().toString();
			// Calls setText only when the shown name differs, so rebinding the same channel leaves
			// the text untouched.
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
			// Counts rows by rounding up. For 7 channels, 7/3 = 2 plus 1 for the remainder gives 3
			// rows, and position 6 falls on row 6/3 + 1 = 3, the last.
			int remainder = len % 3;
			int lineNum = len / 3;
			if (remainder != 0)
			{
				lineNum = lineNum + 1;
			}
			int currLine = position / 3 + 1;
			// A grid of a single row shows both spacers. Otherwise the first row shows only the
			// top spacer, the last row only the bottom one, and middle rows neither.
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
