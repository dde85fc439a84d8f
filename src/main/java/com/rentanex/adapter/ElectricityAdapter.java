/*
 * Lists channels as rows of electricity usage (this month, last month, year). Row 0 and non-shunt
 * channels use a plain layout, and later channels whose wiring type is 2 use a shunt layout.
 * getCount refreshes the row list from the activity's channel list and reports zero until
 * StaticDatas.realTimeData is set, so getView relies on getCount having run first. Each bound row
 * with a non-empty power looks up its usage record by info id, truncates every figure to one
 * decimal, and substitutes fallbacks for missing or negative values. When row 0's info id is "0",
 * its figures become totals that setTotalEle sums over the channels listed in WiringDB, and row
 * 0's year figure is posted to the activity's handler.
 */
package com.rentanex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanex.activity.ElectricityActivity;
import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.WiringDB;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ElectricityData;
import com.rentanex.model.ElectricityRecData;
import com.rentanex.toole.Tooles;

import java.util.List;

public class ElectricityAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ElectricityActivity activity;
    /**
     * Row list, reassigned from activity.channelDatas on each getCount call while real-time data
     * exists; getView reads it without a null check.
     */
    private List<ChannelData> datas;
    /**
     * Activity's electricity data, re-read in getView and setTotalEle before each lookup so an
     * object the activity has replaced is picked up.
     */
    private ElectricityData electricityData;
    private int month;

    public ElectricityAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.activity = (ElectricityActivity) context;
        this.electricityData = this.activity.electricityData;
        Time t = new Time("GMT+8");//设置时区
        t.setToNow();//获取当前时间
        // Time.month is zero-based, so adding one gives 1 to 12; March is stored as 2 and becomes
        // 3.
        month = t.month + 1;
    }

    @Override
    public int getCount() {
        // Returning 0 before real-time data exists leaves datas unassigned, so no row is requested
        // until a later getCount sees the data.
        if (StaticDatas.realTimeData != null) {
            datas = activity.channelDatas;
        } else {
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ShuntViewHolder shuntViewHolder = null;
        String wiringName = "";
        // These defaults hold when position lies past the end of datas: channelData stays null,
        // type 3 selects the plain layout, and the row is returned unfilled.
        int wiringType = 3;
        ChannelData channelData = null;
        //节点名称
        TextView nodeView = null;
        //本月用电量
        TextView monthView = null;
        //上月用电量
        TextView lastMonthView = null;
        //年用电量
        TextView yearView = null;

        ImageView imageView = null;
        if (position < datas.size()) {
            channelData = datas.get(position);
            wiringName = channelData.getName();
            wiringType = channelData.getWiringType();
        }

        // Row 0 always takes the plain layout even if its type is 2; only later type-2 rows take
        // the shunt layout.
        if (position > 0 && wiringType == 2) {
            // Both layouts come back through convertView, so a recycled view is reused only if its
            // tag holds the matching holder; otherwise the shunt layout is inflated and its holder
            // is stored as the tag.
            if (convertView != null && convertView.getTag() instanceof ShuntViewHolder) {
                shuntViewHolder = (ShuntViewHolder) convertView.getTag();
            } else {
                shuntViewHolder = new ShuntViewHolder();
                convertView = layoutInflater.inflate(R.layout.electricity_shunt_cell, null);
                shuntViewHolder.itemView = (RelativeLayout) convertView.findViewById(R.id.electricity_item);
                shuntViewHolder.nodeView = (TextView) convertView.findViewById(R.id.eleitem_node);
                shuntViewHolder.monthView = (TextView) convertView.findViewById(R.id.eleitem_month);
                shuntViewHolder.lastMonthView = (TextView) convertView.findViewById(R.id.eleitem_lastmonth);
                shuntViewHolder.yearView = (TextView) convertView.findViewById(R.id.eleitem_year);
                shuntViewHolder.iconView = (ImageView) convertView.findViewById(R.id.eleitem_icon);
                shuntViewHolder.lineView = convertView.findViewById(R.id.eleitem_line);
                shuntViewHolder.wiringView = convertView.findViewById(R.id.eleitem_wl);
                convertView.setTag(shuntViewHolder);
            }
            // lastShunt marks the last shunt in a run: there is no next row, or the next row is
            // neither null nor a shunt.
            boolean lastShunt = true;
            // With types 1, 2, 2, 1 at rows 0 to 3, row 1 sees that row 2 is a shunt and stays
            // open, while row 2 sees type 1 at row 3 and is the last shunt.
            if ((position + 1) < datas.size()) {
                ChannelData cd = datas.get(position + 1);
                //下一条为空或仍是分路
                if (cd == null || cd.getWiringType() == 2) {
                    lastShunt = false;
                }
            }
            // Visibility is reset on every bind because a recycled view keeps its previous row's
            // state: a run-ending shunt shows lineView and hides wiringView, and any other shunt
            // shows wiringView and hides lineView.
            shuntViewHolder.lineView.setVisibility(View.GONE);
            shuntViewHolder.wiringView.setVisibility(View.VISIBLE);
            if (lastShunt) {
                shuntViewHolder.lineView.setVisibility(View.VISIBLE);
                shuntViewHolder.wiringView.setVisibility(View.INVISIBLE);
            }
            // The shared locals let the single binding path below fill whichever layout was
            // chosen.
            nodeView = shuntViewHolder.nodeView;
            monthView = shuntViewHolder.monthView;
            lastMonthView = shuntViewHolder.lastMonthView;
            yearView = shuntViewHolder.yearView;
            imageView = shuntViewHolder.iconView;
        } else {
            // The same tag-type check applies here, so a recycled shunt view is never bound as a
            // plain row.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.electricity_cell, null);
                viewHolder.itemView = (RelativeLayout) convertView.findViewById(R.id.electricity_item);
                viewHolder.nodeView = (TextView) convertView.findViewById(R.id.eleitem_node);
                viewHolder.monthView = (TextView) convertView.findViewById(R.id.eleitem_month);
                viewHolder.lastMonthView = (TextView) convertView.findViewById(R.id.eleitem_lastmonth);
                viewHolder.yearView = (TextView) convertView.findViewById(R.id.eleitem_year);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.eleitem_icon);
                viewHolder.bottomView = convertView.findViewById(R.id.eleitem_bottom);
                convertView.setTag(viewHolder);
            }
            // bottomView is hidden first and shown again only on row 0 with info id "0", which is
            // the same row that later receives the summed totals.
            viewHolder.bottomView.setVisibility(View.GONE);
            if (position == 0 && channelData != null) {
                String isshunt = channelData.getInfoId();
                if (isshunt != null && isshunt.equals("0")) {
                    viewHolder.bottomView.setVisibility(View.VISIBLE);
                }
            }
            nodeView = viewHolder.nodeView;
            monthView = viewHolder.monthView;
            lastMonthView = viewHolder.lastMonthView;
            yearView = viewHolder.yearView;
            imageView = viewHolder.iconView;
        }
        if (channelData != null) {
            //节点名称
            String text = nodeView.getText().toString();
            // The name is set only when it differs from the shown text or is null, so an unchanged
            // name is not reset on every bind.
            if (text == null || wiringName == null || (!text.equals(wiringName))) {
                nodeView.setText(wiringName);
            }
            //用电量显示
            String iid = channelData.getInfoId();
            // The record stays null when there is no info id, no electricity data, or an empty
            // data map.
            electricityData = activity.electricityData;
            ElectricityRecData erd = null;
            if (iid != null && iid.length() > 0 && electricityData != null
                    && electricityData.getDatas().size() > 0) {
                erd = electricityData.getDatas().get(iid);
            }

            String power = channelData.getPower();
            // Nothing is shown or posted when power is null or empty, so the usage texts are
            // cleared; a non-empty power is parsed without a number check and must hold a float.
            if (power != null && power.length() > 0) {
                float f = Float.parseFloat(power);
                // Truncates toward zero to one decimal after dropping the sign: 12.37 becomes
                // 12.3, -3.46 becomes 3.4, and 0.04 gives "0.0", which is then shown as "0".
                f = (float) (Math.floor(Math.abs(f) * 10)) / 10;
                power = "" + f;
                if (power.equals("0.0")) {
                    power = "0";
                }
                //上月用电量
                String last_electricity = "0";
                //月用电量
                String curmonth_electricity = "0";
                //年用电量
                String curyear_electricity = power;
                if (erd != null) {
                    last_electricity = erd.getLast_electricity();
                    curmonth_electricity = erd.getCurmonth_electricity();
                    curyear_electricity = erd.getCuryear_electricity();

                    // A missing last-month value becomes "0", a negative one also becomes "0", and
                    // a non-numeric string is shown unchanged.
                    if (last_electricity == null)
                        last_electricity = "0";
                    if (last_electricity.length() > 0 && Tooles.isNumber(last_electricity)) {
                        float f2 = Float.parseFloat(last_electricity);
                        if (f2 < 0) {
                            last_electricity = "0";
                        } else {
                            f2 = (float) (Math.floor(Math.abs(f2) * 10)) / 10;
                            last_electricity = "" + f2;
                        }
                        if (last_electricity.equals("0.0"))
                            last_electricity = "0";
                    }
                    // A negative current-month value falls back to the power reading; for example,
                    // -1 with power 5.27 shows 5.2.
                    if (curmonth_electricity == null)
                        curmonth_electricity = "0";
                    if (curmonth_electricity.length() > 0 && Tooles.isNumber(curmonth_electricity)) {
                        float f3 = Float.parseFloat(curmonth_electricity);
                        if (f3 < 0) {
                            curmonth_electricity = power;
                        } else {
                            f3 = (float) (Math.floor(Math.abs(f3) * 10)) / 10;
                            curmonth_electricity = "" + f3;
                        }
                        if (curmonth_electricity.equals("0.0"))
                            curmonth_electricity = "0";
                    }
                    // A null year value falls back to power, and a negative one takes the already
                    // normalized current-month value.
                    if (curyear_electricity == null)
                        curyear_electricity = power;
                    if (curyear_electricity != null && curyear_electricity.length() > 0
                            && Tooles.isNumber(curyear_electricity)) {
                        float f4 = Float.parseFloat(curyear_electricity);
                        if (f4 < 0) {
                            curyear_electricity = curmonth_electricity;
                        } else {
                            f4 = (float) (Math.floor(Math.abs(f4) * 10)) / 10;
                            curyear_electricity = "" + f4;
                        }
                        if (curyear_electricity.equals("0.0"))
                            curyear_electricity = "0";
                    }
                }

                // Row 0 with info id "0" replaces its own figures with the totals; if setTotalEle
                // returns null, the row keeps the values computed above.
                if (position == 0) {
                    String iis = channelData.getInfoId();
                    if (iis != null && iis.equals("0")) {
                        String strs[] = setTotalEle(curmonth_electricity, last_electricity, curyear_electricity);
                        if (strs != null && strs.length == 3) {
                            curmonth_electricity = strs[0];
                            last_electricity = strs[1];
                            curyear_electricity = strs[2];
                        }
                    }
                }
                monthView.setText(curmonth_electricity);
                yearView.setText(curyear_electricity);
                lastMonthView.setText(last_electricity);
                if (position == 0) {

                    // Each bind of row 0 that has a power value posts message 1 to the activity's
                    // handler, carrying the displayed year figure under key "number", so every
                    // rebind sends it again.
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("number", curyear_electricity);
                    msg.setData(b);
                    activity.handler.sendMessage(msg);
                }
            } else {
                // Recycled rows are cleared so that figures from a previous channel do not remain.
                monthView.setText("");
                lastMonthView.setText("");
                yearView.setText("");
            }
            // The channel, and the position under R.id.tag_position, are kept as tags so they can
            // be read back from these views.
            nodeView.setTag(channelData);
            imageView.setTag(channelData);
            imageView.setTag(R.id.tag_position, position);
        }
        return convertView;
    }

    /**
     * Views of the plain row layout, cached as the row's tag; bottomView is shown only on row 0.
     */
    class ViewHolder {
        //节点名称
        private TextView nodeView;
        //本月用电量
        private TextView monthView;
        //上月用电量
        private TextView lastMonthView;
        //年用电量
        private TextView yearView;
        private ImageView iconView;
        private View bottomView;
        private RelativeLayout itemView;
    }

    /**
     * Views of the shunt row layout; lineView and wiringView switch depending on whether the row
     * ends a run of shunts.
     */
    class ShuntViewHolder {
        //节点名称
        private TextView nodeView;
        //本月用电量
        private TextView monthView;
        //上月用电量
        private TextView lastMonthView;
        //年用电量
        private TextView yearView;
        private ImageView iconView;
        private View lineView;
        private View wiringView;
        private RelativeLayout itemView;

    }

    /**
     * Sums last-month, current-month and year usage over each channel key returned by WiringDB,
     * looking each key up in StaticDatas.channelDatas and skipping keys with no channel or with
     * empty power. Each channel's figures get the same fallbacks and one-decimal truncation as a
     * displayed row before being added. The result order is month, last month, year, which matches
     * how the caller unpacks it. Null is returned when StaticDatas.channelDatas is null or empty.
     */
    private String[] setTotalEle(String monthValue, String lastMonthValue, String yearValue) {
        if (StaticDatas.channelDatas == null || StaticDatas.channelDatas.size() == 0)
            return null;
        float f1 = 0;
        float f2 = 0;
        float f3 = 0;
        // The database is opened only to read the key list and is closed before the loop.
        WiringDB db = new WiringDB(activity);
        db.open();
        List<String> ns = db.getDatas();
        db.close();
        for (String n : ns) {

            ChannelData cd = StaticDatas.channelDatas.get(n);
            if (cd == null)
                continue;

            ElectricityRecData erd = null;
            String infoId = cd.getInfoId();
            electricityData = activity.electricityData;
            if (infoId != null && infoId.length() > 0 && electricityData != null
                    && electricityData.getDatas().size() > 0) {
                erd = electricityData.getDatas().get(infoId);
            }

            String power = cd.getPower();
            if (power != null && power.length() > 0) {
                float f = Float.parseFloat(power);
                f = (float) (Math.floor(Math.abs(f) * 10)) / 10;
                power = "" + f;
                if (power.equals("0.0"))
                    power = "0";
                String s1 = "0";
                String s2 = "0";
                String s3 = power;
                if (erd != null) {
                    s1 = erd.getLast_electricity();
                    s2 = erd.getCurmonth_electricity();
                    s3 = erd.getCuryear_electricity();
                    if (s1 == null)
                        s1 = "0";
                    if (s1.length() > 0 && Tooles.isNumber(s1)) {
                        float f1l = Float.parseFloat(s1);
                        if (f1l < 0) {
                            s1 = "0";
                        } else {
                            f1l = (float) (Math.floor(Math.abs(f1l) * 10)) / 10;
                            s1 = "" + f1l;
                        }
                        if (s1.equals("0.0"))
                            s1 = "0";
                    }
                    if (s2 == null)
                        s2 = "0";
                    if (s2.length() > 0 && Tooles.isNumber(s2)) {
                        float f2l = Float.parseFloat(s2);
                        if (f2l < 0) {
                            s2 = power;
                        } else {
                            f2l = (float) (Math.floor(Math.abs(f2l) * 10)) / 10;
                            s2 = "" + f2l;
                        }
                        if (s2.equals("0.0"))
                            s2 = "0";
                    }
                    if (s3 == null)
                        s3 = power;
                    if (s3 != null && s3.length() > 0
                            && Tooles.isNumber(s3)) {
                        float f3l = Float.parseFloat(s3);
                        if (f3l < 0) {
                            s3 = s2;
                        } else {
                            f3l = (float) (Math.floor(Math.abs(f3l) * 10)) / 10;
                            s3 = "" + f3l;
                        }
                        if (s3.equals("0.0"))
                            s3 = "0";
                    }
                }

                // Only numeric strings are added, so a non-numeric value kept from the record adds
                // nothing; channels with 1.5 and 2.0 this month give 3.5.
                if (s2 != null && Tooles.isNumber(s2)) {
                    f2 += Float.parseFloat(s2);
                }
                if (s1 != null && Tooles.isNumber(s1)) {
                    f1 += Float.parseFloat(s1);
                }
                if (s3 != null && Tooles.isNumber(s3)) {
                    f3 += Float.parseFloat(s3);
                }
            }
        }
        // Every added figure is already at least zero, so plain floor here truncates the sums the
        // same way single values are truncated.
        f2 = (float) (Math.floor(f2 * 10)) / 10;
        f1 = (float) (Math.floor(f1 * 10)) / 10;
        f3 = (float) (Math.floor(f3 * 10)) / 10;
        return new String[]{"" + f2, "" + f1, "" + f3};
    }
}
