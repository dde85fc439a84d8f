/*
 * Lists every channel of the current real-time snapshot with two toggle labels, whose text and
 * selected state come from the channel's control and visibility flags. getCount reloads the list
 * from StaticDatas.realTimeData and caches it, and getItem and getView read that cached list. Each
 * label carries its ChannelData as its tag, so the click handler receives the channel of the
 * tapped row.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.activity.SwitchSettingActivity;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;

import java.util.List;

/**
 * All real-time channels with their remote-control and display flags. Both buttons carry the
 * ChannelData; remote is selected while getControl()==1, display while getVisibility()==1.
 */
public class SwitchSettingAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Holds the list cached by the last getCount. It is null until a snapshot exists, and the
     * count is then 0.
     */
    private List<ChannelData> datas;

    public SwitchSettingAdapter(SwitchSettingActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        datas = StaticDatas.realTimeData != null ? StaticDatas.realTimeData.getDatas() : null;
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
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
            convertView = layoutInflater.inflate(R.layout.switchsetting_cell, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.switchsetting_name);
            viewHolder.remoteView = (TextView) convertView.findViewById(R.id.switchsetting_remote);
            viewHolder.displayView = (TextView) convertView.findViewById(R.id.switchsetting_display);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChannelData data = datas.get(position);
        // Only the value 1 counts as on. Any other value, such as 0, shows the off text and the
        // unselected state.
        boolean control = data.getControl() == 1;
        boolean visible = data.getVisibility() == 1;
        viewHolder.nameView.setText(data.getName());
        // Tags are reset on every bind, because recycled labels would otherwise point at the
        // channel of the row they showed before.
        viewHolder.remoteView.setTag(data);
        viewHolder.remoteView.setSelected(control);
        viewHolder.remoteView.setText(control ? "能遥控" : "不能遥控");
        viewHolder.displayView.setTag(data);
        viewHolder.displayView.setSelected(visible);
        viewHolder.displayView.setText(visible ? "显示" : "不显示");
        return convertView;
    }

    class ViewHolder {
        private TextView nameView;
        private TextView remoteView;
        private TextView displayView;
    }
}
