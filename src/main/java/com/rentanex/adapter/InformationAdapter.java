/*
 * Lists InformationActivity.datas, a mixed list in which an AlarmHeaderData heads each day's
 * AlarmRecData records. getViewTypeCount and getItemViewType tell the ListView the two row kinds
 * apart, and getView inflates the matching layout. The selected state of editButton switches every
 * record row between a selection check and a per-row delete button.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.InformationActivity;
import com.rentanex.activity.R;
import com.rentanex.model.AlarmHeaderData;
import com.rentanex.model.AlarmRecData;

/**
 * Alarm list of InformationActivity.datas: an AlarmHeaderData row (day and count) before each day's
 * AlarmRecData rows. In edit mode a row shows whether its autoid is in curSelectDatas.
 */
public class InformationAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private InformationActivity activity;

    public InformationAdapter(InformationActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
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
    public int getViewTypeCount() {
        // Two types make the ListView recycle header rows only into header positions and record
        // rows only into record positions. A convertView reaching the record branch is therefore
        // an information_cell tagged with a ViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the instanceof test in getView. Anything that is not a header is treated
        // as a record.
        return activity.datas.get(position) instanceof AlarmHeaderData ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = activity.datas.get(position);
        // Header rows keep no holder and look up their two views on every bind.
        if (obj instanceof AlarmHeaderData) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.information_header_cell, null);
            }
            AlarmHeaderData header = (AlarmHeaderData) obj;
            ((TextView) convertView.findViewById(R.id.info_date)).setText(header.getDate());
            ((TextView) convertView.findViewById(R.id.info_count)).setText(header.getCount() + "条");
            return convertView;
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.information_cell, null);
            viewHolder.itemView = convertView.findViewById(R.id.info_item);
            viewHolder.checkView = convertView.findViewById(R.id.info_check);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.info_time);
            viewHolder.nodeView = (TextView) convertView.findViewById(R.id.info_node);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.info_info);
            viewHolder.deleteView = convertView.findViewById(R.id.info_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AlarmRecData data = (AlarmRecData) obj;
        String time = data.getDatetime();
        // Only the text after the first space is kept, so "d 10:30" shows as "10:30". A value
        // without a space is shown unchanged.
        if (time != null && time.indexOf(" ") != -1) {
            time = time.substring(time.indexOf(" ") + 1);
        }
        viewHolder.timeView.setText(time);
        viewHolder.nodeView.setText(data.getNode());
        viewHolder.infoView.setText(data.getInfo());
        // Read on every bind, so toggling edit mode takes effect once the list is refreshed.
        boolean edit = activity.editButton.isSelected();
        viewHolder.checkView.setVisibility(edit ? View.VISIBLE : View.GONE);
        viewHolder.checkView.setSelected(data.getAutoid() != null && activity.curSelectDatas.get(data.getAutoid()) != null);
        // The check and the delete control never show together: edit mode shows the check, and
        // normal mode shows the delete button.
        viewHolder.deleteView.setVisibility(edit ? View.GONE : View.VISIBLE);
        viewHolder.itemView.setTag(data);
        // Both controls carry the record object itself rather than a position.
        viewHolder.deleteView.setTag(data);
        return convertView;
    }

    class ViewHolder {
        private View itemView;
        private View checkView;
        private TextView timeView;
        private TextView nodeView;
        private TextView infoView;
        private View deleteView;
    }
}
