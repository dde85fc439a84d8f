/*
 * Shows the strings in SearchActivity.datas, one per row. The adapter reads the activity's list
 * directly, so after the list grows it only needs notifying.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.activity.SearchActivity;

/**
 * Box ids found on the LAN (SearchActivity.datas); each row carries its Integer position for
 * itemClickAction.
 */
public class SearchAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private SearchActivity activity;

    public SearchAdapter(SearchActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads the activity's list live, so that list must exist whenever the adapter is
        // attached.
        return activity.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.itemclick_cell, null);
        }
        ((TextView) convertView.findViewById(R.id.click_name)).setText(activity.datas.get(position));
        // The position tag is the click handler's index back into the activity's datas list.
        convertView.setTag(position);
        return convertView;
    }
}
