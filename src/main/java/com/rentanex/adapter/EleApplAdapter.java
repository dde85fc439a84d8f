/*
 * Shows StaticDatas.eleApplData's appliances in eleappl_cell cells, followed by one add cell.
 * getItem returns null for the add cell, and getView uses that null to choose between appliance
 * content and add content. The last position is therefore the add cell even when no data is
 * loaded.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.EleApplActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.EleApplRecData;

import java.util.List;

/**
 * Appliance grid of StaticDatas.eleApplData plus a trailing "add" cell. Cell and delete button
 * carry the Integer position (itemClickAction / deleteAction); the add cell has position size.
 */
public class EleApplAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;

    public EleApplAdapter(EleApplActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
    }

    private List<EleApplRecData> getDatas() {
        return StaticDatas.eleApplData != null ? StaticDatas.eleApplData.getDatas() : null;
    }

    @Override
    public int getCount() {
        List<EleApplRecData> datas = getDatas();
        // With no data the count is 1, just the add cell. With n records it is n + 1, and the add
        // cell sits at index n.
        return datas != null ? datas.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        List<EleApplRecData> datas = getDatas();
        // Any position at or beyond the list size yields null. Given the count, that is only the
        // trailing add cell.
        return datas != null && position < datas.size() ? datas.get(position) : null;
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
            convertView = layoutInflater.inflate(R.layout.eleappl_cell, null);
            viewHolder.itemView = convertView.findViewById(R.id.eleappl_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.eleappl_name);
            viewHolder.powerView = (TextView) convertView.findViewById(R.id.eleappl_power);
            viewHolder.channelView = (TextView) convertView.findViewById(R.id.eleappl_channel);
            viewHolder.deleteView = convertView.findViewById(R.id.eleappl_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        EleApplRecData data = (EleApplRecData) getItem(position);
        // Both tags are set before the branch. The add cell's item view therefore carries its
        // position, which equals the list size, and its hidden delete view carries it too.
        viewHolder.itemView.setTag(position);
        viewHolder.deleteView.setTag(position);
        if (data == null) {
            // Every field is overwritten in both branches, because a recycled appliance cell may
            // be rebound as the add cell and the reverse.
            viewHolder.nameView.setText("+ 添加电器");
            viewHolder.powerView.setText("");
            viewHolder.channelView.setText("");
            viewHolder.deleteView.setVisibility(View.GONE);
        } else {
            viewHolder.nameView.setText(data.getName());
            // Worked: power 1500 and sleeppower 5 show "1500W / 5W".
            viewHolder.powerView.setText(data.getPower() + "W / " + data.getSleeppower() + "W");
            // The channel name is looked up in StaticDatas.nodeDatas by the record's channel. A
            // missing name shows as empty.
            String channel = StaticDatas.nodeDatas.get(data.getChannel());
            viewHolder.channelView.setText(channel != null ? channel : "");
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        private View itemView;
        private TextView nameView;
        private TextView powerView;
        private TextView channelView;
        private View deleteView;
    }
}
