/*
 * Lists StaticDatas.userDevices. Only the box whose loginId matches StaticDatas.deviceData gets a
 * state suffix and the theme color. getState is package-visible and is also used by
 * ElectricBoxAdapter, so both lists derive the same suffix.
 */
package com.rentanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.R;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.DeviceData;

/**
 * The user's boxes (StaticDatas.userDevices) in devices_cell: name over loginId, the current box
 * with its connection state. textWidth (0 = wrap) is the width of the text column.
 */
public class DevicesAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    public int textWidth;

    public DevicesAdapter(Context context, int textWidth) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.textWidth = textWidth;
    }

    /**
     * The state suffix of the current box, as DevicesView measures it; "" for any other box.
     */
    static String getState(DeviceData deviceData) {
        DeviceData cur = StaticDatas.deviceData;
        String id = deviceData.getLoginId();
        // Login ids are compared case-insensitively. A null or empty id never matches, so such a
        // row never shows a state.
        if (cur == null || cur.getLoginId() == null || id == null || id.length() == 0
                || !id.toUpperCase().equals(cur.getLoginId().toUpperCase())) {
            return "";
        }
        // Online takes precedence over any stored failure message.
        if (cur.isOnline()) {
            return "(在线)";
        }
        // Substrings are tested in this order and the first match wins. A message containing
        // several keys gets the earlier key's text, and any other non-empty message gets the
        // generic failure suffix.
        String failMessage = cur.getFailMessage();
        if (failMessage == null || failMessage.length() == 0) {
            return "";
        } else if (failMessage.indexOf("密码错误") != -1) {
            return "(连接失败，密码有误)";
        } else if (failMessage.indexOf("网络") != -1) {
            return "(连接失败，无网络)";
        } else if (failMessage.indexOf("未注册") != -1) {
            return "(连接失败，设备未注册)";
        } else if (failMessage.indexOf("不在线") != -1) {
            return "(不在线)";
        } else if (failMessage.indexOf("局域网在线") != -1) {
            return "(局域网在线)";
        }
        return "(连接失败)";
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return StaticDatas.userDevices != null ? StaticDatas.userDevices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return StaticDatas.userDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.devices_cell, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.elebox_name);
        if (textWidth > 0) {
            // Padding is added so that the text area itself is textWidth wide. For example, 200
            // with 10 of padding on each side sets 220.
            nameView.setWidth(textWidth + nameView.getPaddingLeft() + nameView.getPaddingRight());
        }
        DeviceData deviceData = StaticDatas.userDevices.get(position);
        String state = getState(deviceData);
        nameView.setText(deviceData.getName() + "\n" + deviceData.getLoginId() + state);
        // Any non-empty suffix, failure ones included, uses the theme color. Rows of other boxes
        // stay black.
        nameView.setTextColor(context.getResources().getColor(state.length() > 0 ? R.color.act_theme1 : R.color.black));
        return convertView;
    }
}
