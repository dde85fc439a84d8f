/*
 * Shows each entry of the activity's ecdList as a read-only row with its channel names and its
 * status, and no tap handling. Channel ids are split and resolved to names through
 * StaticDatas.channelDatas in the same way as the add screen's list.
 */
package com.rentanex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.ExecuteDataActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ExecuteChannelsData;

public class ExecuteDataAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ExecuteDataActivity activity;

    public ExecuteDataAdapter(ExecuteDataActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.ecdList.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.ecdList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.executedata_cell, null);
            viewHolder.tvLinename = (TextView) view.findViewById(R.id.tv_linename);
            viewHolder.tvState = (TextView) view.findViewById(R.id.tv_state);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The size check keeps an empty list from being indexed; an unfilled row is then returned
        // as inflated.
        if (activity.ecdList != null && activity.ecdList.size() > 0) {
            ExecuteChannelsData executeChannelsData = activity.ecdList.get(i);
            String cids = executeChannelsData.getChannels();
            SpannableStringBuilder ssb = new SpannableStringBuilder("");
            if (cids != null) {
                // Ids are split on "|" unless the string holds a comma, in which case only commas
                // split it: "x|y" yields x and y, and "x,y|z" yields x and "y|z".
                String cidss[] = cids.split("\\|");
                if (cids.contains(",")) {
                    cidss = cids.split(",");
                }
                for (int y = 0; y < cidss.length; y++) {
                    String cid = cidss[y];
                    // Empty ids, unknown ids and unnamed channels are skipped, and names are
                    // joined with single spaces with none before the first.
                    if (cid.length() > 0) {
                        ChannelData cd = StaticDatas.channelDatas.get(cid);
                        if (cd != null && cd.getName() != null && cd.getName().length() > 0) {
                            String name = cd.getName();
                            SpannableString ss = null;
                            if (ssb.length() == 0) {
                                ss = new SpannableString(name);
                            } else {
                                ss = new SpannableString(" " + name);
                            }
                            ssb.append(ss);
                        }
                    }
                }
            }

            viewHolder.tvLinename.setText(ssb);
            // The selected state lets a marquee-ellipsized TextView scroll names that do not fit.
            viewHolder.tvLinename.setSelected(true);
            viewHolder.tvState.setText(executeChannelsData.getStatus());
        }
        return view;
    }

    class ViewHolder {
        private TextView tvLinename, tvState;
    }
}
