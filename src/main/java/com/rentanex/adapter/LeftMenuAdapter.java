/*
 * Supplies a fixed six-entry side menu, where each row shows a label from datas and the icon at
 * the same index in icons. The row's index is stored as the tag of its item view, and the
 * description line is hidden on every row.
 */
package com.rentanex.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.activity.R;

/**
 * 菜单adpater
 */
public class LeftMenuAdapter extends BaseAdapter
{

	private String[] datas =
	{ "主界面", "电箱使用说明", "APP使用说明", "手势密码", "帮助", "关于" };
	/**
	 * icons is indexed by the same position as datas, so the two arrays must stay the same length
	 * and in the same order.
	 */
	private int[] icons =
	{ R.drawable.icon1, R.drawable.icon3, R.drawable.icon4, R.drawable.icon5, R.drawable.icon6, R.drawable.icon8 };
	private LayoutInflater layoutInflater;
	private Context activity;

	public LeftMenuAdapter(Context context)
	{
		this.activity = context;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount()
	{
		return datas.length;
	}

	@Override
	public Object getItem(int position)
	{
		return datas[position];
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
			convertView = layoutInflater.inflate(R.layout.leftmenu_cell, null);
			viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.menu_cell);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.menu_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.menu_text);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.menu_desc);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iconView.setImageResource(icons[position]);
		viewHolder.nameView.setText(datas[position]);
		// Stores the position as an Integer tag, so code holding only the item view can tell which
		// entry it is.
		viewHolder.itemView.setTag(position);
		viewHolder.descView.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 获取当前版本号
	 */
	private String getVersionName()
	{
		// Returns "v" followed by the package's versionName, or an empty string if the lookup
		// throws, after printing the stack trace.
		String versionName = "";
		try
		{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = "v" + packageInfo.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	class ViewHolder
	{
		LinearLayout itemView;
		ImageView iconView;
		TextView nameView;
		TextView descView;
	}

}
