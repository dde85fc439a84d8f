/*
 * Shows the network names held in the activity's wifiData, reading that list from the activity on
 * every call, so a notifyDataSetChanged after wifiData changes is enough to refresh. Each row's
 * tag is its current position, which a click handler can use to look the name up again.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.activity.WifisActivity;

/**
 * Networks seen by the box (WifisActivity.wifiData); each row carries its Integer index into
 * getWifiDatas() for itemAction.
 */
public class WifisAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private WifisActivity activity;

    public WifisAdapter(WifisActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null wifiData yields zero rows, so the list can be attached before any scan result
        // arrives; getItem and getView are only reached when the count is positive.
        return activity.wifiData != null ? activity.wifiData.getWifiDatas().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activity.wifiData.getWifiDatas().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.itemaction_cell, null);
        }
        ((TextView) convertView.findViewById(R.id.action_name)).setText(activity.wifiData.getWifiDatas().get(position));
        // The tag is set on every bind, not only on inflate, so a recycled row carries its current
        // position rather than the one it was created for.
        convertView.setTag(position);
        return convertView;
    }
}
