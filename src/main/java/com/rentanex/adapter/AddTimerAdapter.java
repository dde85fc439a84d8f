/*
 * Supplies the selection rule for a LimitAdapter grid by checking the timer activity's
 * curSelectDatas map.
 */
package com.rentanex.adapter;

import com.rentanex.activity.AddTimerActivity;
import com.rentanex.model.ChannelData;

/**
 * Channel grid of AddTimerActivity; a cell is selected while its infoId is in curSelectDatas.
 */
public class AddTimerAdapter extends LimitAdapter {
    private AddTimerActivity timerActivity;

    public AddTimerAdapter(AddTimerActivity activity) {
        super(activity);
        this.timerActivity = activity;
    }

    @Override
    protected boolean isSelect(ChannelData data) {
        // containsKey counts a key even when it maps to null. A null infoId is never selected.
        return data.getInfoId() != null && timerActivity.curSelectDatas.containsKey(data.getInfoId());
    }
}
