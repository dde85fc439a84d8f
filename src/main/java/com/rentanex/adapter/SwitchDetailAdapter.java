/*
 * Flattens one channel's grouped readings into a single list that mixes group headers and
 * readings. Both kinds are shown in one switchdetail_cell layout by toggling which part is
 * visible. getCount rebuilds the flat list from datas on every call, so getItem and getView index
 * the list from the latest count. The owner sets datas and then notifies the adapter.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.activity.SwitchDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Readings of one channel: datas maps a group title to its rows {label, value, unit}. Groups are
 * listed line, A, B, C, neutral, each as a header row followed by its readings.
 */
public class SwitchDetailAdapter extends BaseAdapter {
    private static final String[] GROUPS = {"线路数据", "A相数据", "B相数据", "C相数据", "零线数据"};
    private LayoutInflater layoutInflater;
    /**
     * Keys outside GROUPS are never shown, and a null map gives an empty list.
     */
    public HashMap<String, ArrayList<String[]>> datas;
    /**
     * Holds the flat rows: a String is a group title and a String[] is one reading.
     */
    private List<Object> rows = new ArrayList<Object>();

    public SwitchDetailAdapter(SwitchDetailActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        rows.clear();
        if (datas != null) {
            // Walking GROUPS rather than the map fixes the order and skips absent groups. For
            // example, a line group of 2 readings and an A group of 3 give 7 rows: header, 2
            // readings, header, 3 readings.
            for (String group : GROUPS) {
                ArrayList<String[]> list = datas.get(group);
                if (list != null) {
                    rows.add(group);
                    rows.addAll(list);
                }
            }
        }
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.switchdetail_cell, null);
            viewHolder.groupView = (TextView) convertView.findViewById(R.id.detail_group);
            viewHolder.itemView = convertView.findViewById(R.id.detail_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.detail_name);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.detail_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object row = rows.get(position);
        // Both row kinds share one layout, so each bind sets both visibilities. Otherwise a
        // recycled view would keep the other kind's state.
        if (row instanceof String) {
            viewHolder.groupView.setVisibility(View.VISIBLE);
            viewHolder.itemView.setVisibility(View.GONE);
            viewHolder.groupView.setText((String) row);
        } else {
            String[] reading = (String[]) row;
            viewHolder.groupView.setVisibility(View.GONE);
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(reading[0]);
            // A null value shows only the unit, so {label, null, "V"} shows "V".
            viewHolder.valueView.setText((reading[1] != null ? reading[1] : "") + reading[2]);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView groupView;
        private View itemView;
        private TextView nameView;
        private TextView valueView;
    }
}
