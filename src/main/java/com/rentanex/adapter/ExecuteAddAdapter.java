/*
 * Lists the entries of StaticDatas.executeChannelsData, showing for each entry its channel names
 * and its status. A delete area on each row reports the row position to the listener set through
 * setOnDeleteClick. Channel ids are resolved to names through StaticDatas.channelDatas on each
 * bind, so renamed channels appear after a refresh.
 */
package com.rentanex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.activity.ExecuteAddActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ExecuteChannelsData;

public class ExecuteAddAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ExecuteAddActivity activity;
    private ExecuteAddLisListener listener;


    public ExecuteAddAdapter(ExecuteAddActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the shared static list, so the adapter reflects that
        // list only after it is notified of changes.
        return StaticDatas.executeChannelsData.size();
    }

    @Override
    public Object getItem(int i) {
        return StaticDatas.executeChannelsData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.executeadd_cell, null);
            viewHolder.tvLinename = (TextView) view.findViewById(R.id.tv_linename);
            viewHolder.tvState = (TextView) view.findViewById(R.id.tv_state);
            viewHolder.llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size() > 0) {
            ExecuteChannelsData executeChannelsData = StaticDatas.executeChannelsData.get(position);
            String cids = executeChannelsData.getChannels();
            SpannableStringBuilder ssb = new SpannableStringBuilder("");
            if (cids != null) {
                // Ids are split on "|" unless the string holds a comma, in which case only commas
                // split it: "a|b" gives a and b, while "a,b|c" gives a and "b|c".
                String cidss[] = cids.split("\\|");
                if (cids.contains(",")) {
                    cidss = cids.split(",");
                }
                for (int i = 0; i < cidss.length; i++) {
                    String cid = cidss[i];
                    // Empty ids, unknown ids and channels without a name are skipped; names are
                    // joined with one space and no leading space, as in "Pump Light".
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
            // The selected state lets a marquee-ellipsized TextView scroll a long list of names.
            viewHolder.tvLinename.setSelected(true);
            viewHolder.tvState.setText(executeChannelsData.getStatus());

            try {
                // Replaced on every bind so that a recycled row reports its own position to the
                // listener.
                viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    public void setOnDeleteClick(ExecuteAddLisListener executeAddLisListener) {
        this.listener = executeAddLisListener;
    }


    class ViewHolder {
        private TextView tvLinename, tvState;
        private LinearLayout llDelete;
    }

    public interface ExecuteAddLisListener {
        void onDeleteClick(int position);
    }


}
