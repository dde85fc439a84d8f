/*
 * Supplies the selection rule for a LimitAdapter grid using ExecuteLimitActivity's curSelectDatas
 * map.
 */
package com.rentanex.adapter;

import com.rentanex.activity.ExecuteLimitActivity;
import com.rentanex.model.ChannelData;

/**
 * Channel grid of ExecuteLimitActivity; a cell is selected while its infoId is in curSelectDatas.
 */
public class ExecuteLimitAdapter extends LimitAdapter {
    private ExecuteLimitActivity limitActivity;

    public ExecuteLimitAdapter(ExecuteLimitActivity activity) {
        super(activity);
        this.limitActivity = activity;
    }

    @Override
    protected boolean isSelect(ChannelData data) {
        // Unlike a containsKey test, a key mapped to null counts as unselected. A null infoId is
        // never selected.
        return data.getInfoId() != null && limitActivity.curSelectDatas.get(data.getInfoId()) != null;
    }
}
