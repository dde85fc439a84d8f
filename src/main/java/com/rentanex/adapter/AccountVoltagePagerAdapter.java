/*
 * Holds two chart pages for a ViewPager and draws each page once both its inflated view and its
 * data exist. The setters store labels and values in voltages, and instantiateItem stores the page
 * view in pages. Both then call showVoltage, so the chart is drawn by whichever of the two arrives
 * second. Page 1 also exposes its three selector TextViews through public fields, which stay null
 * until that page is first instantiated.
 */
package com.rentanex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.activity.AccountVoltageActivity;
import com.rentanex.activity.R;
import com.rentanex.view.ElectricityChartView;
import com.rentanex.view.ElectricityXView;
import com.rentanex.view.ElectricityYView;

/**
 * Two voltage charts of AccountVoltageActivity: 1 by hour today, 2 by day of the month chosen in
 * buildView / yearView / monthView. Each setter draws its chart and hides its loading view.
 */
public class AccountVoltagePagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private AccountVoltageActivity activity;
    public TextView buildView, yearView, monthView;
    public View voltage1_loadBgView, voltage2_loadBgView;
    /**
     * Indexed by pager position. destroyItem does not clear an entry, so the last view inflated
     * for a position stays here.
     */
    private View[] pages = new View[2];
    /**
     * Per position, element 0 holds the y labels and element 1 the values. An entry is null until
     * that page's setter runs.
     */
    private String[][][] voltages = new String[2][][];

    public AccountVoltagePagerAdapter(AccountVoltageActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setVoltage1Data(String[] yLabels, String[] values) {
        voltages[0] = new String[][]{yLabels, values};
        showVoltage(0);
    }

    public void setVoltage2Data(String[] yLabels, String[] values) {
        voltages[1] = new String[][]{yLabels, values};
        showVoltage(1);
    }

    private void showVoltage(int page) {
        View view = pages[page];
        String[][] data = voltages[page];
        // Either half may be missing: data set before the page is inflated, or a page inflated
        // before its data arrives.
        if (view == null || data == null) {
            return;
        }
        view.findViewById(R.id.account_loading).setVisibility(View.GONE);
        ElectricityChartView chartView = (ElectricityChartView) view.findViewById(R.id.voltage_chart);
        ElectricityYView yView = (ElectricityYView) view.findViewById(R.id.voltage_y);
        // One row per gap between y labels, with at least one row. For example, 5 labels give 4
        // rows, and 1 or 0 labels give 1.
        int number = Math.max(1, data[0].length - 1);
        // number is read when the size changes, so the height follows it
        int height = number * (int) (30 * activity.getResources().getDisplayMetrics().density) + 35;
        chartView.number = number;
        yView.number = number;
        chartView.getLayoutParams().height = height;
        yView.getLayoutParams().height = height;
        chartView.requestLayout();
        yView.requestLayout();
        chartView.setInfo(data[0], data[1]);
        yView.setInfo(data[0]);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.account_voltage_page, container, false);
        View loadBgView = view.findViewById(R.id.account_loading);
        // A page inflated after its data was set never shows the loading view, because showVoltage
        // below draws it at once.
        loadBgView.setVisibility(voltages[position] == null ? View.VISIBLE : View.GONE);
        String[] xLabels = new String[24];
        for (int i = 0; i < xLabels.length; i++) {
            // Page 0 labels run 0 to 23, and page 1 labels run 1 to 24.
            xLabels[i] = position == 0 ? i + "" : (i + 1) + "";
        }
        ((ElectricityXView) view.findViewById(R.id.voltage_x)).setInfo(xLabels);
        if (position == 0) {
            view.findViewById(R.id.account_select).setVisibility(View.GONE);
            voltage1_loadBgView = loadBgView;
        } else {
            buildView = (TextView) view.findViewById(R.id.account_build);
            yearView = (TextView) view.findViewById(R.id.account_year);
            monthView = (TextView) view.findViewById(R.id.account_month);
            AccountAlarmPagerAdapter.initSelect(buildView, yearView, monthView);
            voltage2_loadBgView = loadBgView;
        }
        pages[position] = view;
        // Draws immediately if the setter for this position has already run.
        showVoltage(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
