/*
 * Shows the activity's day names as itemclick_cell rows. Each row's check mark is driven by the
 * checkDatas map, keyed by the day name.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.CycleActivity;
import com.rentanex.activity.R;

/**
 * The seven days of CycleActivity.datas; a day is checked while checkDatas holds 1 for it. Each
 * row carries its Integer position for itemClickAction.
 */
public class CycleAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private CycleActivity activity;

    public CycleAdapter(CycleActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.datas.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.datas[position];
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
        String name = activity.datas[position];
        Integer check = activity.checkDatas.get(name);
        ((TextView) convertView.findViewById(R.id.click_name)).setText(name);
        View checkView = convertView.findViewById(R.id.click_check);
        checkView.setVisibility(View.VISIBLE);
        // A missing entry and any value other than 1 both show unchecked. The null test comes
        // first because comparing the Integer to 1 unboxes it.
        checkView.setSelected(check != null && check == 1);
        // The Integer position is tagged on every bind, replacing the old tag of a recycled row.
        convertView.setTag(position);
        return convertView;
    }
}
