/*
 * Shows a power-usage trend for one channel, either hour by hour for a day (avgType 1) or day by
 * day for a month (avgType 2). The date button's text is the query key: loadingDatas shows the
 * loading overlay and sends a request through IntefaceManager, and the handler passes the returned
 * MyChartData to refreshLineChartView. That method computes the y-axis scale, sizes the chart,
 * axis and scroll views, and resets the selection. Taps, previous/next and x-axis buttons all
 * change selectPosition and then call movePosition, which moves the marker, scrolls vertically and
 * updates the readout. avgType, itemNumber and the date text's format must stay in agreement.
 */
package com.rentanex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentanex.application.SysApplication;
import com.rentanex.common.DatePick;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.JudgeDate;
import com.rentanex.common.ScrollViewListener;
import com.rentanex.model.MyChartData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.HistoryChartView;
import com.rentanex.view.HistoryXView;
import com.rentanex.view.HistoryYView;
import com.rentanex.view.MyHorizontalScrollView;
import com.rentanex.view.MyScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Receives scroll callbacks from its four scroll views so that the chart body and its axes stay
 * aligned.
 */
public class PowerChartActivity extends BaseActivity implements ScrollViewListener{

    /**
     * Channel id sent with every data request; it is "0" when the screen is opened with isTotal
     * set.
     */
    private String channel;
    private TextView titleView,timeView, numberView, unitView;
    private Button button1, button2, dateButton;
    private RelativeLayout loadingView;
    private ScrollView parentScroll;

    private RelativeLayout chartBgView;
    private MyScrollView scrollView1, scrollView3;
    private MyHorizontalScrollView scrollView2, scrollView4;
    private HistoryChartView chartView;
    private HistoryYView yView;
    private HistoryXView xView;
    private RelativeLayout markerView;
    private ImageView triangleView;
    /**
     * Number of y-axis intervals, set from the label count in refreshLineChartView; the touch
     * listeners test it to decide whether the y-axis scroll view keeps vertical drags.
     */
    private int row = 0;
    /**
     * 1 selects the hourly view of one day and 2 the daily view of one month; it also decides how
     * the date button text is parsed.
     */
    private int avgType = 1;
    private int triangleWidth = 0;
    /**
     * Column count used to map a tap's x coordinate to an index: 24 in hour mode, otherwise the
     * number of days in the chosen month.
     */
    private int itemNumber = 24;
    //touch
    private long currentMS=0l;
    /**
     * downX holds the last touch x and moveX sums the absolute horizontal travel since
     * ACTION_DOWN; together with currentMS they tell a tap from a drag.
     */
    private double downX=0d;
    private double moveX=0d;
    private int selectPosition = 0;
    /**
     * -10 matches no index, so after a reset the first tap at any column, including 0, triggers
     * movePosition.
     */
    private int shownPosition = -10;
    /**
     * Set only by buttonAction when month mode is chosen, and read later by the date dialog. The
     * locals of the same name in onCreate and selectTimeAction do not assign it.
     */
    private SimpleDateFormat sDateFormat;
    private Button selectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        channel = intent.getStringExtra("channel");
        String name = intent.getStringExtra("name");
        boolean isTotal = intent.getBooleanExtra("isTotal", false);
        // The total view ignores the passed channel and requests channel "0"; its title also omits
        // the name.
        if (isTotal) {
            channel = "0";
        }
        setContentView(R.layout.powerchart);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("用电趋势");

        if (name != null && name.length() > 0 && !isTotal) {
            titleView.setText(name+"用电趋势");
        }
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        dateButton = (Button) findViewById(R.id.date_button);
        timeView = (TextView) findViewById(R.id.time);
        numberView = (TextView) findViewById(R.id.number);
        unitView = (TextView) findViewById(R.id.unit);

        button1.setSelected(true);
        //date
        SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String date=sDateFormat.format(new Date());
        dateButton.setText(date);
        loadingView = (RelativeLayout) findViewById(R.id.loadingbg);
        parentScroll= (ScrollView) findViewById(R.id.parent_scroll);
        chartBgView = (RelativeLayout) findViewById(R.id.chart_bg);
        scrollView1 = (MyScrollView) findViewById(R.id.scroll1);
        scrollView2 = (MyHorizontalScrollView) findViewById(R.id.scroll2);
        chartView = (HistoryChartView) findViewById(R.id.chart);
        scrollView3 = (MyScrollView) findViewById(R.id.scroll3);
        yView = (HistoryYView) findViewById(R.id.chart_y);
        scrollView4 = (MyHorizontalScrollView) findViewById(R.id.scroll4);
        xView = (HistoryXView) findViewById(R.id.chart_x);
        markerView = (RelativeLayout) findViewById(R.id.marker);
        triangleView = (ImageView) findViewById(R.id.triangle);
        // Measuring with unspecified specs gives the arrow image's natural width before layout, so
        // movePosition can centre it within a column.
        triangleView.measure(0, 0);
        triangleWidth = triangleView.getMeasuredWidth();
        scrollView2.type = 1;
        //滑动监听
        scrollView1.setScrollViewListener(this);
        scrollView2.setScrollViewListener(this);
        scrollView3.setScrollViewListener(this);
        scrollView4.setScrollViewListener(this);
        initScrollTouch();
        loadingDatas();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == scrollView1) {
            scrollView3.scrollTo(x, y);
        } else if (scrollView == scrollView2) {
            scrollView4.scrollTo(x, y);
        } else if (scrollView == scrollView3) {
            scrollView1.scrollTo(x, y);
        } else if (scrollView == scrollView4) {
            scrollView2.scrollTo(x, y);
        }
    }

    private void initScrollTouch() {
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // There is no break after ACTION_DOWN, so it falls into ACTION_MOVE, where the
                    // travel added is |x - x| = 0; a press therefore starts with zero travel.
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX=event.getX();
                            moveX=0;
                            currentMS=System.currentTimeMillis();
                        case MotionEvent.ACTION_MOVE:
                            moveX=moveX+Math.abs(event.getX() - downX);
                            downX=event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A tap must be shorter than 100 ms with less than 20 px of total
                            // travel. For example, a view 3360 px wide with 24 columns gives itemW
                            // 140, and x = 300 selects index 2. Any exception is swallowed, and
                            // the event is consumed either way.
                            if(System.currentTimeMillis()-currentMS<100&&moveX<20&&itemNumber!=0){
                                //选中
                                int w = v.getWidth();
                                int itemW = w / itemNumber;
                                selectPosition = (int) (event.getX() / itemW);
                                if (shownPosition != selectPosition) {
                                    shownPosition = selectPosition;
                                    movePosition();
                                }
                            }
                            break;
                        }
                }catch (Exception e) {}
                return true;
            }

        });

        parentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When there are more than 6 rows, the outer scroll view gives back the right to
                // intercept, while the y-axis listener below takes it away for drags that start on
                // the axis. Returning false lets normal scrolling continue.
                if (row > 6) {
                    scrollView3.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        scrollView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (row > 6) {
                    //拦截父类onTouch事件
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    public void backAction (View v) {
        finish();
    }

    public void buttonAction (View v) {
        // Pressing the already selected mode does nothing. The button tag holds the mode number as
        // a string.
        if (!v.isSelected()) {
            String avgTypeStr = (String) v.getTag();

            int mAvgType =Integer.parseInt(avgTypeStr);
            // Hour mode always jumps back to today's date and 24 columns, whatever day was chosen
            // before.
            if (mAvgType == 1) {
                button1.setSelected(true);
                button2.setSelected(false);
                //date
                SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                String date=sDateFormat.format(new Date());
                dateButton.setText(date);
                itemNumber = 24;
            } else {
                button1.setSelected(false);
                button2.setSelected(true);
                //date
                sDateFormat=new SimpleDateFormat("yyyy-MM");
                String date=sDateFormat.format(new Date());
                dateButton.setText(date);
                try {
                    if (mAvgType == 2) {
                        Date cDate = sDateFormat.parse(date);
                        itemNumber = getDaysOfMonth(cDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            avgType = mAvgType;
            loadingDatas();
        }
    }
    /**
     * Returns the length of the date's month from the calendar, for example 29 for a February in a
     * leap year and 30 for April.
     */
    private int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void selectTimeAction(View v){
        String time = dateButton.getText().toString();
        SimpleDateFormat sDateFormat = null;
        int type = 1;
        String formatStr= "";
        // The picker type and parse pattern follow avgType. If the button text does not match the
        // pattern, no dialog opens.
        if (avgType == 1) {
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            formatStr = "yyyy-MM-dd";
            type = 1;
        } else if(avgType==2) {
            sDateFormat = new SimpleDateFormat("yyyy-MM");
            formatStr = "yyyy-MM";
            type = 2;
        }
        if(!JudgeDate.isDate(time, formatStr)){
            return;
        }
        try {
            Date d = sDateFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View timePickerView = inflater.inflate(R.layout.timepicker, null);
            final DatePick datePick = new DatePick(timePickerView, type);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            datePick.screenheight = metric.heightPixels;
            // Calendar months are zero-based, so the picker starts at the value it receives from
            // Calendar.MONTH.
            datePick.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            new AlertDialog.Builder(this)
                    .setTitle("选择日期")
                    .setView(timePickerView)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String time = datePick.getTime();
                            try {
                                // In month mode, the column count is recomputed from the picked
                                // month before the reload, so tap hit-testing matches the new
                                // number of days.
                                if (avgType == 2) {
                                    Date cDate = PowerChartActivity.this.sDateFormat.parse(time);
                                    itemNumber = getDaysOfMonth(cDate);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            dateButton.setText(time);
                            loadingDatas();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    public void lastAction (View v) {
        // Index 0 is the lower bound. After the marker moves, the x axis scrolls left only if the
        // new column's left edge (index × XScale) is left of the visible start; for example,
        // XScale 140, index 3 and scrollX 560 scroll to 420. The chart follows through
        // onScrollChanged.
        if (selectPosition > 0) {
            selectPosition--;
            shownPosition = selectPosition;
            movePosition();
            int xWidth = xView.getLayoutParams().width;
            float x_x = scrollView4.getScrollX();
            int xm = selectPosition * xView.XScale;
            if (xWidth > 0) {
                if (xm < xWidth) {
                    if (xm < x_x) {
                        scrollView4.scrollTo(xm, 0);
                    }
                }
            }

        }
    }

    public void nextAction (View v) {
        if (xView.XLabel != null) {
            // The label count is the upper bound. xm is the right edge of the new column. Past
            // index 6, if that edge lies beyond the visible area and the axis is not already at
            // its end, the view scrolls so the selected column is the seventh visible one. For
            // example, XScale 140, a 980 px view at scrollX 0 and index 7 give xm 1120 > 980, so
            // it scrolls to 140.
            if (selectPosition < xView.XLabel.length - 1) {
                selectPosition++;
                shownPosition = selectPosition;
                movePosition();
                float x_x = scrollView4.getScrollX();
                float x_width =scrollView4.getLayoutParams().width;
                int xWidth = xView.getLayoutParams().width;
                int xm = (selectPosition + 1) * xView.XScale;
                if (selectPosition > 6) {
                    if (xm > x_x+x_width) {
                        if (x_x+x_width < xWidth) {
                            int xm2 = (selectPosition - 6) * xView.XScale;
                            scrollView4.scrollTo(xm2, 0);
                        }
                    }
                }
            }
        }
    }

    public void chartItemAction (View v) {
        if (!v.isSelected()) {
            // X-axis buttons are tagged 100 plus their column index.
            selectPosition = (Integer)v.getTag()-100;
            shownPosition = selectPosition;
            movePosition();
        }
    }

    private void movePosition() {
        // Selects the x-axis button for the current index and clears the previous one. After a
        // reset selectButton is null, so the button tagged 100 (index 0) is taken as the one to
        // clear.
        Button btn = (Button) xView.findViewWithTag(100+selectPosition);
        if (btn != null) {
            btn.setSelected(true);
            if (selectButton == null) {
                selectButton = (Button) xView.findViewWithTag(100);
            }
            if (selectButton != null) {
                selectButton.setSelected(false);
            }
            selectButton = btn;
        }
        if (markerView != null && xView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerView.getLayoutParams();
            // Places the marker 10 px left of the column centre: XScale 140 and index 3 give 70 -
            // 10 + 420 = 480.
            params.leftMargin = xView.XScale / 2 - 10 + selectPosition * xView.XScale;
            markerView.setLayoutParams(params);
        }
        if (triangleView != null && xView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
            // Centres the arrow under the column: with a 20 px arrow, (140 - 20) / 2 + 3 × 140 =
            // 480.
            params.leftMargin = (xView.XScale - triangleWidth) / 2 + selectPosition * xView.XScale;
            triangleView.setLayoutParams(params);
        }
        moveToCurrentY();
        //坐标文字
        showCurrentContentView();
    }

    private void moveToCurrentY() {
        if (chartView != null && chartView.Data1 != null) {
            if (selectPosition > -1 && selectPosition < chartView.Data1.length) {
                // A YCoord result of -999 leaves the vertical scroll unchanged.
                if (chartView.YCoord(chartView.Data1[selectPosition]) != -999) {
                    int y_height = chartView.getLayoutParams().height;
                    int w_height = scrollView1.getLayoutParams().height;
                    // Centres the point in the visible height, clamps the offset so it does not
                    // pass the bottom of the chart, and then to at least 0. For example, chart
                    // 1000, window 400 and point 900 give 700, which is clamped to 600.
                    int y = (int) (chartView.YCoord(chartView.Data1[selectPosition]) - w_height / 2);
                    if (y_height - y < w_height) {
                        y = y_height - w_height;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    if (y < y_height) {
                        scrollView1.scrollTo(0, y);
                    }
                }
            }
        }
    }

    private void showCurrentContentView() {
        String mm_str =  String.valueOf(selectPosition);
        String date = dateButton.getText().toString();
        if (date != null && date.length() > 0) {
            try {
                // Hour mode shows the date plus the hour index; month mode shows the year and
                // month plus index + 1 as the day.
                if(avgType == 1) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = format.parse(date);
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy年M月d日");
                    String _date2 = format2.format(d);
                    _date2 += " "+mm_str+"点";
                    timeView.setText(_date2);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                    Date d = format.parse(date);
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy年M月");
                    String _date2 = format2.format(d);
                    _date2 += (selectPosition + 1)+"日";
                    timeView.setText(_date2);
                }
            } catch (Exception e) {
            }
        }
        String value = "无";
        if (chartView != null && chartView.Data1 != null) {
            if (selectPosition > -1 && selectPosition < chartView.Data1.length) {
                if (chartView.Data1[selectPosition] != null && chartView.Data1[selectPosition].length() > 0) {
                    if (Tooles.isDouble(chartView.Data1[selectPosition]) || Tooles.isInteger(chartView.Data1[selectPosition])) {
                        // Truncates to one decimal place with floor, so 12.37 shows 12.3. Zero
                        // shows as "0" rather than "0.0", and a missing or non-numeric value shows
                        // "无" with the unit hidden.
                        float power = Float.parseFloat(chartView.Data1[selectPosition]);
                        if (power == 0) {
                            numberView.setText("0");
                        } else {
                            power = (float) Math.floor(power * 10) / 10;
                            numberView.setText(""+power);
                        }
                        unitView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }
        numberView.setText(value);
        unitView.setVisibility(View.GONE);
    }

    private void loadingDatas() {
        // The overlay stays visible until the handler receives a reply with what 1 or 2.
        loadingView.setVisibility(View.VISIBLE);
        getChartData(avgType);
    }

    private void getChartData(int type) {
        // Splits the button text on "-", and any missing part is sent as an empty string. Hour
        // mode sends channel, year, month and day; month mode sends channel, year and month. Both
        // reply to handler.
        String date =dateButton.getText().toString();
        if (date == null) {
            date = "";
        }
        if (type == 1) {
            String[] times = date.split("-");
            String time1 = "";
            String time2 = "";
            String time3 = "";
            if (times.length > 0) {
                time1 = times[0];
            }
            if (times.length > 1) {
                time2 = times[1];
            }
            if (times.length > 2) {
                time3 = times[2];
            }
            IntefaceManager.sendPowerHour(new String[]{channel, time1, time2, time3}, handler);
        } else {
            String[] times = date.split("-");
            String time1 = "";
            String time2 = "";
            if (times.length > 0) {
                time1 = times[0];
            }
            if (times.length > 1) {
                time2 = times[1];
            }
            IntefaceManager.sendPowerDay(new String[]{channel, time1, time2}, handler);
        }
    }

    /**
     * Codes 1 and 2 are handled the same way. The "Data" extra may be null, and
     * refreshLineChartView then draws default axes.
     */
    private Handler handler=new Handler() {
        public void handleMessage(Message msg) {
            MyChartData mChartData = null;
            switch (msg.what) {
                case 1:
                    mChartData = (MyChartData) msg.getData().getSerializable(
                            "Data");
                    refreshLineChartView(mChartData);
                    loadingView.setVisibility(View.GONE);
                    break;
                case 2:
                    mChartData = (MyChartData) msg.getData().getSerializable(
                            "Data");
                    refreshLineChartView(mChartData);
                    loadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private void refreshLineChartView(MyChartData datasBean) {
        int mRow=6;
        // A new data set drops any previous selection and goes back to index 0.
        selectButton = null;
        selectPosition = 0;
        shownPosition = -10;
        row = mRow;
        int min = 0;
        int max = mRow;
        int step = 1;
        String[] Data1 = null;
        if (datasBean != null) {
            min = datasBean.getMin();
            max = datasBean.getMax();
            Data1 = datasBean.getDatas();
            // Base scale is 6 rows, with min forced to 0 unless it is negative. max is raised to
            // the next multiple of 6 above min: min 0 and max 13 give max 18 and step 3, so the
            // labels are 0, 3 … 18. All-zero data keeps step 1 and is then widened to 0–6.
            if (min == 0 && max == 0) {
                step =1;
            } else {
                if(min < 0)
                    min = (int) Math.floor(min);
                else
                    min = 0;
                if(max != 0)
                    max = (int) Math.ceil(max);
                if ((max - min) % row != 0) {
                    max = ((max - min) / row) * row + row + min;
                }
                step = (max - min) / row;
            }
            if (max - min < row * step) {
                max = row * step + min;
            }
        }
        String[] label1 = new String[(max - min) / step + 1];
        for (int i = 0; i < label1.length; i++) {
            label1[i] = (i * step + min) + "";
        }
        // The label count defines the row count, which also sets the chart height below.
        row = label1.length - 1;
        //xlabel
        String[] xLabel = null;
        if (avgType == 1) {
            // Hour labels run "0点" to "23点". Month labels come from Tooles.getWeekWith for each
            // yyyy-MM-dd day, with 31 days if the month cannot be read, and "N号" when the date
            // text is empty.
            xLabel = new String[24];
            for (int i = 0; i < xLabel.length; i++) {
                xLabel[i] = i + "点";
            }
        } else {
            int dayCount =31;
            String date = dateButton.getText().toString();
            if (date != null && date.length() > 0) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM");
                    Date d = format.parse(date);
                    Calendar cad = Calendar.getInstance();
                    cad.setTime(d);
                    dayCount = Tooles.getMaxDayByYearMonth(cad
                                    .get(Calendar.YEAR),
                            cad.get(Calendar.MONTH) + 1);
                } catch (Exception e) {
                }
            }
            xLabel = new String[dayCount];
            for (int i = 0; i < dayCount; i++) {
                if (date != null && date.length() > 0) {
                    String dd = ""+(i+1);
                    if (dd.length() == 1) {
                        dd = "0"+dd;
                    }
                    String time = date+"-"+dd;
                    String w = Tooles.getWeekWith(time);
                    xLabel[i] = w;
                } else {
                    xLabel[i] = (i + 1) + "号";
                }
            }
        }
        //设置比例
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthScreenpixels = dm.widthPixels;
        int leftW = 20;
        int yW = 80;
        // Twenty pixels of margin and an 80 px y axis are taken from the screen width, and the
        // rest is split so that seven columns fit. On a 1080 px screen, items are 140 px wide and
        // the viewport is 140 × 18 / 4 + 70 = 700 px high.
        int chartItemWidth = (widthScreenpixels - leftW - yW);
        chartItemWidth = chartItemWidth / 7;
        ViewGroup.LayoutParams params = null;
        int viewHeight = chartItemWidth * 18 / 4 + 70;
        params = chartBgView.getLayoutParams();
        params.height = viewHeight;
        chartBgView.setLayoutParams(params);

        params = scrollView1.getLayoutParams();
        params.width = widthScreenpixels - leftW - yW;
        params.height = viewHeight;
        scrollView1.setLayoutParams(params);

        params = scrollView2.getLayoutParams();
        params.width = widthScreenpixels - leftW - yW;
        params.height = viewHeight;
        scrollView2.setLayoutParams(params);
        params = chartView.getLayoutParams();
        int chartWidth = chartItemWidth * xLabel.length;
        // Each row is three quarters of a column width, plus 70 px. With 6 rows and 140 px columns
        // this gives 700, the same as the viewport height.
        int chartHeight = row * 3 * chartItemWidth / 4 + 70;
        params.width = chartWidth;
        params.height = chartHeight;
        chartView.number = row;
        chartView.setLayoutParams(params);
        params = markerView.getLayoutParams();
        params.height = chartHeight;
        markerView.setLayoutParams(params);
        //-y
        params = scrollView3.getLayoutParams();
        params.width = yW;
        params.height = viewHeight;
        scrollView3.setLayoutParams(params);
        params = yView.getLayoutParams();
        params.width = yW;
        params.height = chartHeight;
        yView.number = row;
        yView.setLayoutParams(params);
        //-x
        params = scrollView4.getLayoutParams();
        params.width = widthScreenpixels - leftW - yW;
        scrollView4.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) scrollView4.getLayoutParams();
        params2.leftMargin = yW;
        scrollView4.setLayoutParams(params2);
        params = xView.getLayoutParams();
        params.width = chartWidth;
        xView.setLayoutParams(params);
        //-set value
        chartView.Data1 = Data1;
        // The chart receives the raw maximum from the data, not the rounded axis top.
        int max_bg = 0;
        if (datasBean != null) {
            max_bg = datasBean.getMax();
        }
        chartView.setInfo(label1, 0, xLabel.length, max_bg);
        yView.setInfo(label1);
        xView.setInfo(xLabel, xLabel.length);
        //initUI
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView3.fullScroll(ScrollView.FOCUS_DOWN);
                scrollView4.fullScroll(ScrollView.FOCUS_LEFT);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerView.getLayoutParams();
                params.leftMargin = xView.XScale/2-10;
                markerView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
                params.leftMargin = (xView.XScale-triangleWidth)/2;
                triangleView.setLayoutParams(params);
                //y
                moveToCurrentY();
            }
        }, 100);
        //body content
        showCurrentContentView();
    }

}
