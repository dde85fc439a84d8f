/*
 * Lists the actions held in the shared StaticDatas.actionData, one row per action, and turns each
 * ActionData into a line-name text and a state text. The count and contents are read from that
 * static list on every call, so the owner must call notifyDataSetChanged after changing it. A tap
 * on a row's delete area passes the row position to the OnDeleteListener given to
 * setOnDeleteClick. With no listener set, the tap does nothing.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.IntelligentAddActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ActionData;

/**
 * Tasks of the scene being edited (StaticDatas.actionData), shown as in IntelligentData2Adapter,
 * with a delete control that reports the position.
 */
public class IntelligentAdd2Adapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private OnDeleteListener listener;

    public IntelligentAdd2Adapter(IntelligentAddActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return StaticDatas.actionData.size();
    }

    @Override
    public Object getItem(int position) {
        return StaticDatas.actionData.get(position);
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
            // This runs only at inflation, and every recycled view was made here, so the type icon
            // stays hidden on all rows.
            convertView.findViewById(R.id.iv_type).setVisibility(View.GONE);
            viewHolder.tvLinename = (TextView) convertView.findViewById(R.id.tv_linename);
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_condition);
            viewHolder.llDelete = convertView.findViewById(R.id.ll_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ActionData data = StaticDatas.actionData.get(position);
        String state = "";
        String actionType = data.getActionType();
        if (actionType != null) {
            String[] types = actionType.split(",");
            String first = types[0];
            // actionType is a comma list: its first item picks the switch action, and a second
            // item "3" adds the alarm. For example, "2,3" gives first "2" and alarm true, so the
            // row reads 合闸 报警, while "1" alone gives 分闸.
            boolean alarm = actionType.length() > 2 && types.length > 1 && types[1].equals("3");
            if (first.equals("2")) {
                state = alarm ? "合闸 报警" : "合闸";
            } else if (first.equals("1")) {
                state = alarm ? "分闸 报警" : "分闸";
            } else if ((first.equals("0") && alarm) || (first.equals("3") && actionType.length() <= 2)) {
                state = "报警";
            }
        }
        viewHolder.tvLinename.setText(IntelligentAdd1Adapter.getLineNames(data.getAddrs(), " "));
        viewHolder.tvLinename.setSelected(true);
        viewHolder.tvState.setText(state);
        // A new listener is set on each bind, so the reported position follows the row that a
        // recycled view now shows.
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

    public void setOnDeleteClick(OnDeleteListener onDeleteListener) {
        this.listener = onDeleteListener;
    }

    class ViewHolder {
        private TextView tvLinename;
        private TextView tvState;
        private View llDelete;
    }
}
