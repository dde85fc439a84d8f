/*
 * Lists ElectricBoxActivity.electricDevices in electricbox_cell rows and reuses
 * DevicesAdapter.getState for the state line. Only the box matching StaticDatas.deviceData gets a
 * non-empty state, and its color separates online from every other state.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.ElectricBoxActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.DeviceData;

/**
 * Boxes of ElectricBoxActivity.electricDevices with name, loginId and, for the current box, its
 * state. Row and edit button carry the Integer position (itemClickAction / editAction).
 */
public class ElectricBoxAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ElectricBoxActivity activity;

    public ElectricBoxAdapter(ElectricBoxActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return activity.electricDevices != null ? activity.electricDevices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activity.electricDevices.get(position);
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
            convertView = layoutInflater.inflate(R.layout.electricbox_cell, null);
            viewHolder.itemView = convertView.findViewById(R.id.elebox_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.elebox_name);
            viewHolder.idView = (TextView) convertView.findViewById(R.id.elebox_id);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.elebox_state);
            viewHolder.editView = convertView.findViewById(R.id.elebox_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DeviceData deviceData = activity.electricDevices.get(position);
        // Empty for every box except the current one, so only that row shows a state.
        String state = DevicesAdapter.getState(deviceData);
        viewHolder.nameView.setText(deviceData.getName());
        viewHolder.idView.setText(deviceData.getLoginId());
        viewHolder.stateView.setText(state);
        // The state check runs first. A non-empty state means getState found
        // StaticDatas.deviceData non-null, so isOnline is reached only when that object exists.
        // Failure and offline suffixes get switch_off, as do empty states.
        boolean online = state.length() > 0 && StaticDatas.deviceData.isOnline();
        viewHolder.stateView.setTextColor(activity.getResources().getColor(online ? R.color.switch_on : R.color.switch_off));
        viewHolder.itemView.setTag(position);
        // Positions are re-tagged on each bind so that a recycled row reports its new index.
        viewHolder.editView.setTag(position);
        return convertView;
    }

    class ViewHolder {
        private View itemView;
        private TextView nameView;
        private TextView idView;
        private TextView stateView;
        private View editView;
    }
}
