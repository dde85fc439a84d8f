/*
 * Builds the two ViewPager pages and ties their lists to state kept in AccountMainActivity:
 * datas1/datas2, requestPage1/requestPage2 and getResultDatasView. Every page gets a
 * pull-to-refresh that resets its page counter to 1 and a load-more callback that advances it, and
 * both go through the same activity call with list number 1 or 2. The public view and adapter
 * fields are filled as pages are built so the activity can notify adapters, toggle loading views
 * and read filters; they are null until their page exists.
 */
package com.rentanex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.activity.AccountMainActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.AccountAlarmData;
import com.rentanex.model.AccountInforData;
import com.rentanex.model.AlarmRecData;

/**
 * Two pages of AccountMainActivity: 1 household alarms (datas1, rows tagged AccountInforData for
 * itemClickAction), 2 meter alarms (datas2) filtered by buildView / yearView / monthView. Pulling a
 * list down reloads page 1 of it; scrolling to its end loads the next page while enabled.
 */
public class AccountAlarmPagerAdapter extends PagerAdapter {
    private AccountMainActivity activity;
    private LayoutInflater layoutInflater;
    /**
     * Set in instantiateItem for the matching page; null before that page is built.
     */
    public LoadListView listView1, listView2;
    public BaseAdapter adapter1, adapter2;
    public View loadView1, loadView2;
    public TextView buildView, yearView, monthView;

    public AccountAlarmPagerAdapter(AccountMainActivity activity) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = layoutInflater.inflate(R.layout.account_alarm_page, container, false);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.account_refresh);
        final LoadListView listView = (LoadListView) view.findViewById(R.id.account_list);
        // List number passed to the activity: position 0 is list 1, position 1 is list 2.
        final int list = position + 1;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a refresh in progress so scrolling to the end cannot start a load-more
                // until onRefreshComplete clears it.
                listView.state = 1;
                if (list == 1) {
                    // Resets the counter so the next load-more after this refresh asks for page 2.
                    activity.requestPage1 = 1;
                } else {
                    activity.requestPage2 = 1;
                }
                activity.getResultDatasView(list, 1, false);
            }
        });
        listView.onLoad = new Runnable() {
            @Override
            public void run() {
                // Pre-increment advances the counter before the request; with requestPage2 at 1,
                // page 2 is requested and stored.
                activity.getResultDatasView(list, list == 1 ? ++activity.requestPage1 : ++activity.requestPage2, false);
            }
        };
        View selectView = view.findViewById(R.id.account_select);
        if (list == 1) {
            selectView.setVisibility(View.GONE);
            listView1 = listView;
            loadView1 = view.findViewById(R.id.account_loading);
            adapter1 = new InforAdapter();
            listView.setAdapter(adapter1);
        } else {
            listView2 = listView;
            loadView2 = view.findViewById(R.id.account_loading);
            buildView = (TextView) view.findViewById(R.id.account_build);
            yearView = (TextView) view.findViewById(R.id.account_year);
            monthView = (TextView) view.findViewById(R.id.account_month);
            initSelect(buildView, yearView, monthView);
            adapter2 = new AlarmAdapter();
            listView.setAdapter(adapter2);
            // Only page 2 starts its first request here, using the current requestPage2; page 1's
            // first load is not started by this adapter.
            activity.getResultDatasView(2, activity.requestPage2, true);
        }
        container.addView(view);
        return view;
    }

    /**
     * First building, and this year and month in GMT+8, as the filters start.
     */
    static void initSelect(TextView buildView, TextView yearView, TextView monthView) {
        // Without building data the building view keeps its layout text.
        if (StaticDatas.accountData != null && StaticDatas.accountData.getDatas().size() > 0) {
            buildView.setText(StaticDatas.accountData.getDatas().get(0));
        }
        // Time counts months from 0, so January shows as "1月".
        Time t = new Time("GMT+8");
        t.setToNow();
        yearView.setText(t.year + "");
        monthView.setText((t.month + 1) + "月");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private class InforAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return activity.datas1.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.datas1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles the row view and inflates only when none is offered.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.account_alarm_cell, null);
            }
            AccountInforData data = activity.datas1.get(position);
            AlarmRecData alarm = data.getAlarmData();
            // Title is building-unit-room and name, for example "2-1-302 " followed by the name; a
            // row with no alarm shows empty info and time.
            setRow(convertView, data.getBuildNumber() + "-" + data.getUnitNumber() + "-" + data.getRoomNumber() + " " + data.getName(),
                    alarm != null ? alarm.getInfo() : "", alarm != null ? alarm.getDatetime() : "");
            // The row data is stored on the view so a click can recover it.
            convertView.setTag(data);
            return convertView;
        }
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return activity.datas2.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.datas2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.account_alarm_cell, null);
                // Meter alarm rows are made non-clickable once, at inflation; recycled rows keep
                // that setting.
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }
            AccountAlarmData data = activity.datas2.get(position);
            // Title is unit-room only, with the alarm type and day plus time beside it.
            setRow(convertView, data.getUnitNumber() + "-" + data.getRoomNumber(), data.getType(), data.getDay() + " " + data.getTime());
            return convertView;
        }
    }

    private static void setRow(View view, String title, String info, String time) {
        ((TextView) view.findViewById(R.id.account_title)).setText(title);
        ((TextView) view.findViewById(R.id.account_info)).setText(info);
        ((TextView) view.findViewById(R.id.account_time)).setText(time);
    }

    /**
     * ListView with a load-more footer. state is not 0 while a pull-to-refresh runs.
     */
    public static class LoadListView extends ListView implements AbsListView.OnScrollListener {
        /**
         * Nonzero while a pull-to-refresh runs; set by the refresh listener and cleared by
         * onRefreshComplete.
         */
        public int state = 0;
        /**
         * Whether more pages exist; only setLoadEnable changes it.
         */
        private boolean loadEnable = false;
        /**
         * Blocks repeated load-more calls until onLoadComplete is called; if that call never
         * comes, no further page loads.
         */
        private boolean loading = false;
        private TextView footView;
        /**
         * Assigned by the enclosing adapter and run once per load-more.
         */
        private Runnable onLoad;

        public LoadListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            footView = new TextView(context);
            footView.setGravity(Gravity.CENTER);
            footView.setPadding(0, 20, 0, 20);
            // The footer is added as a non-selectable row, so it counts in getCount but cannot be
            // clicked.
            addFooterView(footView, null, false);
            setOnScrollListener(this);
        }

        public void onRefreshComplete() {
            state = 0;
            // Stops the refresh spinner only when the list sits directly inside a
            // SwipeRefreshLayout.
            if (getParent() instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) getParent()).setRefreshing(false);
            }
        }

        public void onLoadComplete() {
            loading = false;
        }

        public void setLoadEnable(boolean moreToLoad, boolean isEmpty) {
            loadEnable = moreToLoad;
            // Footer shows "pull for more" while pages remain, otherwise "no data" for an empty
            // list or "all loaded".
            footView.setText(moreToLoad ? "上拉加载更多" : (isEmpty ? "暂无数据" : "已全部加载"));
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer, so with 20 rows the count is 21 and a load starts when
            // the scroll stops with position 20, the footer, on screen.
            if (scrollState == SCROLL_STATE_IDLE && loadEnable && !loading && state == 0
                    && getLastVisiblePosition() == getCount() - 1 && onLoad != null) {
                loading = true;
                footView.setText("加载中...");
                onLoad.run();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
