package com.rentanex.adapter;

import com.rentanex.activity.SwitchActivity;
import com.rentanex.model.ChannelData;

import java.util.List;

/**
 * Grid of the visible channels (SwitchActivity.datas). The cell of the activity's channelData is
 * selected; a click reaches SwitchActivity.itemClickAction with the cell's ChannelData.
 */
public class SwitchAdapter extends LimitAdapter {
    private SwitchActivity switchActivity;

    public SwitchAdapter(SwitchActivity activity) {
        super(activity);
        this.switchActivity = activity;
    }

    @Override
    protected List<ChannelData> getDatas() {
        return switchActivity.datas;
    }
}
