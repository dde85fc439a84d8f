/*
 * Lists the activity's combineScenData scenes in intelligent_cell rows. Delete taps are passed,
 * with the row's position, to the IntelligentLisListener registered through setOnDeleteClick.
 * While no listener is set, delete taps are ignored.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.IntelligentActivity;
import com.rentanex.activity.R;
import com.rentanex.model.CombineScenData;

/**
 * Scenes of IntelligentActivity.combineScenData with name, time range and days; the row's delete
 * control reports its position to the listener. Row clicks go to the ListView's OnItemClick.
 */
public class IntelligentAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private IntelligentActivity activity;
    private IntelligentLisListener listener;

    public IntelligentAdapter(IntelligentActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.combineScenData.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.combineScenData.get(i);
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
            view = layoutInflater.inflate(R.layout.intelligent_cell, null);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tvDay = (TextView) view.findViewById(R.id.tv_day);
            viewHolder.llDelete = view.findViewById(R.id.ll_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CombineScenData data = activity.combineScenData.get(position);
        viewHolder.tvName.setText(data.getName());
        viewHolder.tvTime.setText(data.getTimeRanges());
        viewHolder.tvDay.setText(data.getWeekday());
        // A new click listener is attached on every bind and captures this call's final position.
        // A recycled row therefore reports the position it now shows, not an old one.
        viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after rows are bound still
                // receives their clicks.
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
        return view;
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null turns
     * delete reporting off.
     */
    public void setOnDeleteClick(IntelligentLisListener intelligentLisListener) {
        this.listener = intelligentLisListener;
    }

    class ViewHolder {
        private TextView tvName, tvTime, tvDay;
        private View llDelete;
    }

    public interface IntelligentLisListener {
        /**
         * Receives the adapter position of the row whose delete control was tapped.
         */
        void onDeleteClick(int position);
    }
}
