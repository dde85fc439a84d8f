/*
 * Reuses LimitAdapter's grid cell but takes its channels from SwitchActivity.datas and overlays
 * the alarm state on the state label.
 */
package com.rentanex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.activity.SwitchActivity;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;

import java.util.List;

/**
 * Grid of the visible channels (SwitchActivity.datas). The cell of the activity's channelData is
 * selected; a click reaches SwitchActivity.itemClickAction with the cell's ChannelData. A channel
 * in alarm (报警) or pre-alarm (预警) shows that in place of its on/off state.
 */
public class SwitchAdapter extends LimitAdapter {
    private SwitchActivity switchActivity;

    public SwitchAdapter(SwitchActivity activity) {
        super(activity);
        this.switchActivity = activity;
    }

    @Override
    protected List<ChannelData> getDatas() {
        // LimitAdapter.getCount reads this list and caches it for the later getItem and getView
        // calls.
        return switchActivity.datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView stateView = (TextView) view.findViewById(R.id.limitcell_item_state);
        // getItem reads the list cached by the last getCount, so this must run after it. State 1
        // shows 报警 and 2 shows 预警. Any other value keeps the on/off text set by LimitAdapter but
        // resets its colour to black.
        int alarm = Tooles.getAlarmState(((ChannelData) getItem(position)).getAlarm());
        if (alarm == 1 || alarm == 2) {
            stateView.setText(alarm == 1 ? "报警" : "预警");
        }
        int color = alarm == 1 ? R.color.switch_alarm : alarm == 2 ? R.color.switch_pre_alarm : R.color.black;
        stateView.setTextColor(switchActivity.getResources().getColor(color));
        return view;
    }
}
