/*
 * Lists the activity's deviceDataList, binding each DeviceData's name, loginId and choose flag
 * into addelebox2_cell rows. The list is read live on every call, so changes to it or to a choose
 * flag show only after notifyDataSetChanged.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentanex.activity.AddEleBox2Activity;
import com.rentanex.activity.R;
import com.rentanex.model.DeviceData;

/**
 * Shared boxes of AddEleBox2Activity.deviceDataList; the row's tag is its ViewHolder, whose
 * checkView shows DeviceData.isChoose().
 */
public class AddEleBox2Adapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private AddEleBox2Activity activity;

    public AddEleBox2Adapter(AddEleBox2Activity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.deviceDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.deviceDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root drops the layout_* attributes of the cell's root view.
            convertView = layoutInflater.inflate(R.layout.addelebox2_cell, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.elebox_name);
            viewHolder.idView = (TextView) convertView.findViewById(R.id.elebox_id);
            viewHolder.checkView = (CheckBox) convertView.findViewById(R.id.elebox_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DeviceData deviceData = activity.deviceDataList.get(position);
        viewHolder.nameView.setText(deviceData.getName());
        viewHolder.idView.setText(deviceData.getLoginId());
        // Set on every bind so that a recycled row never keeps the previous item's check state.
        viewHolder.checkView.setChecked(deviceData.isChoose());
        return convertView;
    }

    public class ViewHolder {
        private TextView nameView;
        private TextView idView;
        /**
         * Public, unlike the text fields, so code that holds a row's tag can reach its CheckBox
         * directly.
         */
        public CheckBox checkView;
    }
}
