/*
 * Lists the conditions in StaticDatas.conditionData as intelligentadd_cell rows. Each row shows an
 * icon and label chosen from elecType, a comparison chosen from compType, and channel names
 * resolved through getLineNames. Delete taps report the row position to the OnDeleteListener set
 * through setOnDeleteClick, if one is set.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentanex.activity.IntelligentAddActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ConditionData;

/**
 * Conditions of the scene being edited (StaticDatas.conditionData), shown as in
 * IntelligentData1Adapter, with a delete control that reports the position.
 */
public class IntelligentAdd1Adapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private OnDeleteListener listener;

    public IntelligentAdd1Adapter(IntelligentAddActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return StaticDatas.conditionData.size();
    }

    @Override
    public Object getItem(int position) {
        return StaticDatas.conditionData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.intelligentadd_cell, null);
            viewHolder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
            viewHolder.tvLinename = (TextView) convertView.findViewById(R.id.tv_linename);
            viewHolder.tvCondition = (TextView) convertView.findViewById(R.id.tv_condition);
            viewHolder.llDelete = convertView.findViewById(R.id.ll_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ConditionData data = StaticDatas.conditionData.get(position);
        // Temperature is the default: any elecType other than "1", "2" or "3", null included,
        // keeps it.
        String item = "温度";
        String unit = "℃";
        int icon = R.drawable.ic_wd;
        if ("2".equals(data.getElecType())) {
            item = "电流";
            unit = "A";
            icon = R.drawable.ic_dl;
        } else if ("1".equals(data.getElecType())) {
            item = "功率";
            unit = "W";
            icon = R.drawable.ic_gl;
        } else if ("3".equals(data.getElecType())) {
            item = "漏电流";
            unit = "mA";
            icon = R.drawable.ic_ldl;
        }
        // compType "1" and "2" select the two inequalities. Anything else, null included, shows
        // equality.
        String condition = "等于";
        if ("1".equals(data.getCompType())) {
            condition = "大于";
        } else if ("2".equals(data.getCompType())) {
            condition = "小于";
        }
        viewHolder.ivType.setImageResource(icon);
        viewHolder.tvLinename.setText(getLineNames(data.getAddrs(), "+"));
        viewHolder.tvLinename.setSelected(true);
        // Worked: elecType "1", compType "2" and compValue 100 show "功率小于100W".
        viewHolder.tvCondition.setText(item + condition + data.getCompValue() + unit);
        // A fresh listener per bind captures this call's position, so recycled rows report their
        // current index. Taps are dropped while no listener is set.
        viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Names of the channels in addrs ("," list, or "|" list when it has no comma) joined by sep.
     */
    static String getLineNames(String addrs, String sep) {
        StringBuilder names = new StringBuilder();
        if (addrs != null) {
            // A list containing any comma is split only on commas. The pipe must be escaped
            // because split takes a regex, and a bare "|" would split between every character.
            for (String addr : addrs.split(addrs.contains(",") ? "," : "\\|")) {
                ChannelData channel = StaticDatas.channelDatas.get(addr);
                // Empty entries, unknown addresses and channels without a name are skipped, and a
                // skipped entry leaves no extra separator.
                if (addr.length() > 0 && channel != null && channel.getName() != null && channel.getName().length() > 0) {
                    // Worked: addrs "3|5" with channels named A and B and sep "+" gives "A+B". If
                    // channel 3 is unknown, the result is "B".
                    names.append(names.length() == 0 ? "" : sep).append(channel.getName());
                }
            }
        }
        return names.toString();
    }

    public void setOnDeleteClick(OnDeleteListener onDeleteListener) {
        this.listener = onDeleteListener;
    }

    class ViewHolder {
        private ImageView ivType;
        private TextView tvLinename;
        private TextView tvCondition;
        private View llDelete;
    }
}
