/*
 * Shows five fixed profile rows of PersonalActivity, each with a label and a value. The values are
 * read from the activity's current userData on every bind, so updating userData and notifying the
 * adapter refreshes them.
 */
package com.rentanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.activity.PersonalActivity;
import com.rentanex.activity.R;
import com.rentanex.model.UserData;

/**
 * Profile rows of PersonalActivity.userData: nickname, name, address, phone, QR code. Each row
 * carries its Integer number 1-5 for itemAction.
 */
public class PersonalAdapter extends BaseAdapter {
    private String[] names = {"昵称", "姓名", "地址", "电话", "我的二维码"};
    private LayoutInflater layoutInflater;
    private PersonalActivity activity;

    public PersonalAdapter(PersonalActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    /**
     * Returns the row label, not the user's value.
     */
    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.itemaction_cell, null);
        }
        // The QR code row always shows ">". The other rows also show it until userData is loaded.
        String value = ">";
        UserData userData = activity.userData;
        if (userData != null) {
            if (position == 0) {
                value = userData.getNickName();
            } else if (position == 1) {
                value = userData.getUserName();
            } else if (position == 2) {
                value = userData.getAddress();
            } else if (position == 3) {
                value = userData.getTelephone();
            }
        }
        ((TextView) convertView.findViewById(R.id.action_name)).setText(names[position]);
        ((TextView) convertView.findViewById(R.id.action_value)).setText(value);
        // Tags run 1 to 5 rather than 0 to 4, so the row number, not the position, reaches the
        // click handler.
        convertView.setTag(position + 1);
        return convertView;
    }
}
