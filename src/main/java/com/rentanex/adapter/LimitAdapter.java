/*
 * Shows the real-time channels as a three-column grid of fixed-size cells, coloured by their
 * on/off and dead-line flags. getCount fetches the list through getDatas and caches it in datas,
 * and getItem and getView then read that cached list. A refreshed list therefore only appears
 * after the next getCount. Subclasses replace getDatas to show another channel list while keeping
 * this cell layout and binding. Cell sizes are computed from the screen width once per inflated
 * view.
 */
package com.rentanex.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.activity.BaseActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;

import java.util.List;

/**
 * Grid of real-time channels, three per row, in limit_cell. The cell whose infoId matches the
 * activity's channelData is selected; every cell carries its ChannelData as the tag of
 * limitcell_item (android:onClick="itemClickAction").
 */
public class LimitAdapter extends BaseAdapter {
    protected final LayoutInflater layoutInflater;
    protected BaseActivity activity;
    /**
     * Holds the list cached by the last getCount. It is null when no real-time data has arrived.
     */
    private List<ChannelData> datas;

    public LimitAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.activity = (BaseActivity) context;
    }

    protected List<ChannelData> getDatas() {
        // Returns null when no real-time snapshot exists yet, and getCount turns that into an
        // empty grid.
        return StaticDatas.realTimeData != null ? StaticDatas.realTimeData.getDatas() : null;
    }

    protected boolean isSelect(ChannelData data) {
        ChannelData cur = activity.channelData;
        // Matches by infoId only. With no current channel, or one without an infoId, no cell is
        // selected.
        return cur != null && cur.getInfoId() != null && cur.getInfoId().equals(data.getInfoId());
    }

    @Override
    public int getCount() {
        datas = getDatas();
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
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
            convertView = layoutInflater.inflate(R.layout.limit_cell, null);
            viewHolder.topView = convertView.findViewById(R.id.cell_top);
            viewHolder.bottomView = convertView.findViewById(R.id.cell_bottom);
            viewHolder.bgView = (LinearLayout) convertView.findViewById(R.id.limitcell_bg);
            viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.limitcell_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.limitcell_item_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.limitcell_item_state);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.limitcell_item_icon);
            // 按屏幕宽度排成三列
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes scale against a 480-pixel reference width. At 480 px the gap is 15, the cell
            // width is (480 - 6*15)/3 = 130, the background height is 130 + 17 = 147, the name
            // width is 130 - 20 = 110 and the icon side is 130*10/27 = 48.
            int space = dm.widthPixels * 15 / 480;
            int width = (dm.widthPixels - space * 6) / 3;
            viewHolder.bgView.getLayoutParams().height = width + dm.widthPixels * 17 / 480;
            viewHolder.itemView.getLayoutParams().width = width;
            viewHolder.itemView.getLayoutParams().height = width;
            viewHolder.nameView.getLayoutParams().width = width - dm.widthPixels * 20 / 480;
            viewHolder.iconView.getLayoutParams().width = width * 10 / 27;
            viewHolder.iconView.getLayoutParams().height = width * 10 / 27;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With no cached list, or a position outside it, the view is returned without being
        // rebound.
        if (datas != null && position < datas.size()) {
            ChannelData data = datas.get(position);
            boolean oc = data.isOc();
            int bg;
            if (oc) {
                bg = data.isDeadLine() ? R.drawable.limit_deadline_on_bg : R.drawable.limit_on_bg;
            } else {
                bg = data.isDeadLine() ? R.drawable.limit_deadline_off_bg : R.drawable.limit_off_bg;
            }
            // The click handler reads this tag, so it must be reset on every bind of a recycled
            // view.
            viewHolder.itemView.setTag(data);
            viewHolder.itemView.setBackgroundResource(bg);
            viewHolder.itemView.setSelected(isSelect(data));
            String name = data.getName();
            viewHolder.nameView.setText(name);
            viewHolder.nameView.setTextColor(activity.getResources().getColor(oc ? R.color.switch_on : R.color.switch_off));
            viewHolder.stateView.setText(oc ? "已通" : "已断");
            viewHolder.iconView.setImageResource(Tooles.getChannelIcon(name));
            // 首行显示上间隔，末行显示下间隔
            int lineNum = (datas.size() + 2) / 3;
            int currLine = position / 3 + 1;
            viewHolder.topView.setVisibility(currLine == 1 ? View.VISIBLE : View.GONE);
            viewHolder.bottomView.setVisibility(currLine == lineNum ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        private View topView;
        private View bottomView;
        private LinearLayout bgView;
        private LinearLayout itemView;
        private TextView nameView;
        private TextView stateView;
        private ImageView iconView;
    }
}
