/*
 * Shows a grid of timers, one cell per TimerRecData, followed by an add cell. The list is read
 * anew through datas() on every call, so a replaced activity.timerData shows up after a notify.
 * Each timer cell shows the time, the repeat days, the on/off action and the target channel names,
 * looked up in StaticDatas.nodeDatas. The activity's edit button switches between per-cell delete
 * buttons and selection marks, whose state is read from curSelectDatas.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.activity.TimerActivity;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.TimerRecData;

import java.util.List;

/**
 * Timer grid of the screen's timers plus a trailing "add" cell (position size). Cell and delete
 * button carry the Integer position (itemClickAction / deleteAction). In edit mode a cell is
 * marked while its autoid is in the activity's curSelectDatas.
 */
public class TimerAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private TimerActivity activity;
    private List<TimerRecData> datas;

    public TimerAdapter(TimerActivity activity, List<TimerRecData> datas) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.datas = datas;
    }

    /** The screen's current timers (the list its clicks index), which a refresh replaces; the given list until one came. */
    private List<TimerRecData> datas() {
        return activity.timerData != null ? activity.timerData.getDatas() : datas;
    }

    @Override
    public int getCount() {
        // One extra cell is added for the add tile. For example, 3 timers give 4 cells, and
        // position 3 is the add cell because getItem returns null there.
        return datas().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < datas().size() ? datas().get(position) : null;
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
            convertView = layoutInflater.inflate(R.layout.timer_cell, null);
            viewHolder.itemView = convertView.findViewById(R.id.timer_item);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.timer_time);
            viewHolder.repeatView = (TextView) convertView.findViewById(R.id.timer_repeat);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.timer_state);
            viewHolder.channelView = (TextView) convertView.findViewById(R.id.timer_channel);
            viewHolder.checkView = convertView.findViewById(R.id.timer_check);
            viewHolder.deleteView = convertView.findViewById(R.id.timer_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tags are set before the add-cell branch, so the add cell also reports its position,
        // which equals the timer count, to the handlers.
        viewHolder.itemView.setTag(position);
        viewHolder.deleteView.setTag(position);
        TimerRecData data = (TimerRecData) getItem(position);
        if (data == null) {
            // Each field is cleared because a recycled timer cell may arrive here still showing an
            // earlier timer.
            viewHolder.timeView.setText("+ 添加定时");
            viewHolder.repeatView.setText("");
            viewHolder.stateView.setText("");
            viewHolder.channelView.setText("");
            viewHolder.checkView.setVisibility(View.GONE);
            viewHolder.deleteView.setVisibility(View.GONE);
            return convertView;
        }
        viewHolder.timeView.setText(data.getTime());
        String weekday = data.getWeekday();
        String repeat = "单次";
        // Seven weekday characters mean every day. Otherwise the characters follow 周, so "135"
        // becomes 周135, and a null or empty string gives 单次.
        if (weekday != null && weekday.length() == 7) {
            repeat = "每天";
        } else if (weekday != null && weekday.length() > 0) {
            repeat = "周" + weekday;
        }
        viewHolder.repeatView.setText(repeat);
        // Both "true" and "开" count as on. Any other status, including null, shows 关.
        boolean on = "true".equals(data.getStatus()) || "开".equals(data.getStatus());
        viewHolder.stateView.setText(on ? "开" : "关");
        viewHolder.stateView.setTextColor(activity.getResources().getColor(on ? R.color.switch_on : R.color.switch_off));
        StringBuilder names = new StringBuilder();
        String channel = data.getChannel();
        if (channel != null) {
            // Channel ids may be separated by commas or bars, so "3,5|7" yields 3, 5 and 7. Each
            // id is replaced by its node name, unknown or empty names are skipped, and the rest
            // are joined by spaces.
            for (String cid : channel.split("[,|]")) {
                String name = StaticDatas.nodeDatas.get(cid);
                if (name != null && name.length() > 0) {
                    names.append(names.length() == 0 ? "" : " ").append(name);
                }
            }
        }
        viewHolder.channelView.setText(names.toString());
        boolean edit = activity.editButton.isSelected();
        viewHolder.checkView.setVisibility(edit ? View.VISIBLE : View.GONE);
        // A cell is marked only when its timer has an autoid that maps to a non-null value in
        // curSelectDatas.
        viewHolder.checkView.setSelected(data.getAutoid() != null && activity.curSelectDatas.get(data.getAutoid()) != null);
        // Edit mode shows the selection mark and hides delete. Outside edit mode it is the
        // reverse.
        viewHolder.deleteView.setVisibility(edit ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        private View itemView;
        private TextView timeView;
        private TextView repeatView;
        private TextView stateView;
        private TextView channelView;
        private View checkView;
        private View deleteView;
    }
}
