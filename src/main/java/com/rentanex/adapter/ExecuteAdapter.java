/*
 * Shows each entry of the activity's executesList as a row with its name and two tap areas,
 * control and delete. Both tap areas report the row position to one listener. The list is read
 * from the activity on every call, so changes appear once the adapter is notified. A listener must
 * be set before a row is tapped.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.activity.ExecuteActivity;
import com.rentanex.activity.R;
import com.rentanex.model.ExecutesData;

public class ExecuteAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ExecuteActivity activity;
    /**
     * A single field is shared by both setters, so whichever setter ran last receives both control
     * and delete taps.
     */
    private ExecuteLisListener listener;

    public ExecuteAdapter(ExecuteActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.executesList.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.executesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final int position;

        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.execute_cell, null);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.ll_control = (LinearLayout) view.findViewById(R.id.ll_control);
            viewHolder.ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ExecutesData executesData = activity.executesList.get(i);
        viewHolder.tvName.setText(executesData.getName());



        // 点击进行监听
        try {
            // Copied into a final local for the click listeners; these are replaced on every bind,
            // so a recycled row reports its current position.
            position = i;
            viewHolder.ll_control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onControlClick(position);
                }
            });
            viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setOnControlClick(ExecuteLisListener executeLisListener) {
        this.listener = executeLisListener;
    }

    public void setOnDeleteClick(ExecuteLisListener executeLisListener) {
        this.listener = executeLisListener;
    }

    class ViewHolder {
        private TextView tvName;
        private LinearLayout ll_control, ll_delete;
    }

    public interface ExecuteLisListener {
        void onControlClick(int position);

        void onDeleteClick(int position);
    }
}
