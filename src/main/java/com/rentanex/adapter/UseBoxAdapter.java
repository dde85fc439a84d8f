/*
 * Feeds a list with five fixed guide titles. Each row is one TextView inflated from usebox_cell
 * and reused when the list hands back an old row, and the row position is the index into the title
 * array.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.activity.UseElectricBoxActivity;

/**
 * Box user guides, in the order of S3SettingActivity's titles (the row index is its "position").
 */
public class UseBoxAdapter extends BaseAdapter {
    /**
     * The order of these titles is the meaning of each position, so inserting or reordering an
     * entry changes which guide a tapped row refers to.
     */
    private String[] datas = {"电箱安装指导", "KST系列产品-TPC版本通讯模组自动地址设置", "KST系列产品-UDP版本通讯模组自动地址设置"
            , "KST系列产品-半自动地址设置", "KST系列产品-手动地址设置"};
    private LayoutInflater layoutInflater;

    public UseBoxAdapter(UseElectricBoxActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of usebox_cell must itself be a TextView, because the row is cast directly
            // when its text is set.
            convertView = layoutInflater.inflate(R.layout.usebox_cell, null);
        }
        ((TextView) convertView).setText(datas[position]);
        return convertView;
    }
}
