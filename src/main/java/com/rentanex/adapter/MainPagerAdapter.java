/*
 * Builds the main screen's ViewPager pages, each of them a GridView. Page 0 uses the shared
 * menuAdapter, and every later page uses a ControlAdapter over a nine-item slice of switchDatas.
 * updateData loads switchDatas from ControlSwitchsDB, refreshes the pages and reports the page
 * count to MainActivity. Live page adapters are kept in pageAdapters so that updateMenuAdapter can
 * refresh every instantiated grid.
 */
package com.rentanex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentanex.activity.MainActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.ControlSwitchsDB;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages of the main screen. Page 0 holds the function tiles (Integer tags 0-8, itemAction; tile 2
 * shows menuAdapter.electricity). The next pages hold the switches saved in ControlSwitchsDB, nine
 * a page (controlAction with the channel's live ChannelData; in edit mode a delete mark with the
 * saved ChannelData for deleteSwitchAction), ending with an add tile that shows MainActivity's
 * add-control popup (addControlAction).
 */
public class MainPagerAdapter extends PagerAdapter {
    private static final int PAGE_SIZE = 9;
    private static final String[] MENUS = {"开关控制", "定时控制", "用电统计", "场景模式", "漏电保护", "报警信息", "摄像头", "面板控制", "用电安全"};
    private MainActivity activity;
    private LayoutInflater layoutInflater;
    public MenuAdapter menuAdapter;
    /**
     * Holds the switches saved in the database, replaced on each updateData. The pages index this
     * list by absolute position.
     */
    private List<ChannelData> switchDatas = new ArrayList<ChannelData>();
    /**
     * Maps each currently instantiated page position to its ControlAdapter. Page 0 is never stored
     * here.
     */
    private HashMap<Integer, BaseAdapter> pageAdapters = new HashMap<Integer, BaseAdapter>();

    public MainPagerAdapter(MainActivity activity) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.menuAdapter = new MenuAdapter();
        updateData();
    }

    public void updateData() {
        // Opens, reads and closes the database on every call, then pushes the new page count to
        // the activity so that its indicator matches.
        ControlSwitchsDB db = new ControlSwitchsDB(activity);
        db.open();
        switchDatas = db.getDatas();
        db.close();
        notifyDataSetChanged();
        activity.showPageCount(getCount());
    }

    public void updateMenuAdapter() {
        menuAdapter.notifyDataSetChanged();
        for (BaseAdapter adapter : pageAdapters.values()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One menu page plus enough switch pages for all switches and the trailing add tile. For
        // example, 0 switches give 1 + 9/9 = 2 pages, and 9 switches give 1 + 18/9 = 3, with the
        // add tile alone on the last page.
        return 1 + (switchDatas.size() + PAGE_SIZE) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so a changed
        // switch list is never shown through stale slices.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = (GridView) layoutInflater.inflate(R.layout.main_page, container, false);
        BaseAdapter adapter = menuAdapter;
        if (position > 0) {
            // Page 1 starts at switch 0, page 2 at switch 9, and so on.
            adapter = new ControlAdapter((position - 1) * PAGE_SIZE);
            pageAdapters.put(position, adapter);
        }
        gridView.setAdapter(adapter);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The entry is removed only if it still belongs to this grid, because the same position
        // may already have been instantiated again with a new adapter.
        if (((GridView) object).getAdapter() == pageAdapters.get(position)) {
            pageAdapters.remove(position);
        }
    }

    public class MenuAdapter extends BaseAdapter {
        /**
         * Shown with the unit 度 on tile 2 only. A change appears only after menuAdapter is
         * notified.
         */
        public int electricity;

        @Override
        public int getCount() {
            return MENUS.length;
        }

        @Override
        public Object getItem(int position) {
            return MENUS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.main_menu_cell, null);
            }
            ((TextView) convertView.findViewById(R.id.menu_name)).setText(MENUS[position]);
            TextView numberView = (TextView) convertView.findViewById(R.id.menu_number);
            numberView.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            numberView.setText(electricity + "度");
            convertView.setTag(position);
            return convertView;
        }
    }

    private class ControlAdapter extends BaseAdapter {
        private int start;

        ControlAdapter(int start) {
            this.start = start;
        }

        @Override
        public int getCount() {
            // The count includes the add tile. For example, with 10 switches, page 2 (start 9)
            // gets min(9, 10 + 1 - 9) = 2 cells: switch 9 and the add tile.
            return Math.min(PAGE_SIZE, switchDatas.size() + 1 - start);
        }

        @Override
        public Object getItem(int position) {
            // Null marks the add tile, which falls at index switchDatas.size().
            return start + position < switchDatas.size() ? switchDatas.get(start + position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the add tile and the switch cells, which use different layouts,
            // from being recycled into each other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelData saved = (ChannelData) getItem(position);
            if (saved == null) {
                // The add tile's text and click listener are set only at inflation. That is enough
                // because a recycled view of this type is always an add tile.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.main_menu_cell, null);
                    ((TextView) convertView.findViewById(R.id.menu_name)).setText("+ 添加控制");
                    convertView.findViewById(R.id.menu_number).setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.addControlAction(v);
                        }
                    });
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.main_switch_cell, null);
            }
            // Shows the channel's current state from StaticDatas.channelDatas, looked up by
            // infoId. When the channel is not there, the saved copy is used instead.
            ChannelData live = StaticDatas.channelDatas.get(saved.getInfoId());
            ChannelData data = live != null ? live : saved;
            boolean oc = data.isOc();
            View itemView = convertView.findViewById(R.id.switch_item);
            itemView.setTag(data);
            itemView.setBackgroundResource(oc ? R.color.switch_on : R.color.switch_off);
            ((ImageView) convertView.findViewById(R.id.switch_icon)).setImageResource(Tooles.getChannelIcon(data.getName()));
            ((TextView) convertView.findViewById(R.id.switch_name)).setText(data.getName());
            ((TextView) convertView.findViewById(R.id.switch_state)).setText(oc ? "已通" : "已断");
            View deleteView = convertView.findViewById(R.id.switch_delete);
            // The delete mark keeps the saved record rather than the live one, so the delete
            // handler receives the entry as it is stored in the database.
            deleteView.setTag(saved);
            // Visibility follows the activity's edit button at bind time, so showing or hiding the
            // marks needs updateMenuAdapter.
            deleteView.setVisibility(activity.editButton.isSelected() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
