/*
 * Filters and lists appliance state records for the state activity. getCount rebuilds the private
 * datas list from StaticDatas.alarmData and the current text of screenTextView. getItem and
 * getView index into that list, so they see whatever the last getCount call produced. Each row's
 * itemView is tagged with its AlarmRecData.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.EleAppStateActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.AlarmRecData;

import java.util.ArrayList;
import java.util.List;

/**
 * Appliance state records (StaticDatas.alarmData.getStateDatas()) in information_cell. While the
 * activity's screentext is not "全部", only records whose info contains that text are listed. A
 * row is marked while its autoid is in curSelectDatas.
 */
public class EleAppStateAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private EleAppStateActivity activity;
    private List<AlarmRecData> datas = new ArrayList<AlarmRecData>();

    public EleAppStateAdapter(EleAppStateActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Cleared and refilled on every call, so a changed filter text or new records show after
        // notifyDataSetChanged with no further bookkeeping.
        datas.clear();
        if (StaticDatas.alarmData != null) {
            String screen = activity.screenTextView.getText().toString();
            for (AlarmRecData data : StaticDatas.alarmData.getStateDatas()) {
                // An empty filter keeps every record, just as "全部" does. Any other filter text
                // keeps a record only if its info contains that text anywhere, so a record with
                // null info is dropped.
                if (screen.length() == 0 || screen.equals("全部") || (data.getInfo() != null && data.getInfo().contains(screen))) {
                    datas.add(data);
                }
            }
        }
        return datas.size();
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
            convertView = layoutInflater.inflate(R.layout.information_cell, null);
            viewHolder.itemView = convertView.findViewById(R.id.info_item);
            viewHolder.checkView = convertView.findViewById(R.id.info_check);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.info_time);
            viewHolder.nodeView = (TextView) convertView.findViewById(R.id.info_node);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.info_info);
            // Hidden once at inflation and never shown again, so recycled rows keep it hidden.
            convertView.findViewById(R.id.info_delete).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AlarmRecData data = datas.get(position);
        viewHolder.timeView.setText(data.getDatetime());
        viewHolder.nodeView.setText(data.getNode());
        viewHolder.infoView.setText(data.getInfo());
        // A row is marked when curSelectDatas maps its autoid to a non-null value. A null autoid
        // is never marked.
        viewHolder.checkView.setSelected(data.getAutoid() != null && activity.curSelectDatas.get(data.getAutoid()) != null);
        // Reset on each bind so that a recycled row's item view refers to its current record.
        viewHolder.itemView.setTag(data);
        return convertView;
    }

    class ViewHolder {
        private View itemView;
        private View checkView;
        private TextView timeView;
        private TextView nodeView;
        private TextView infoView;
    }
}
