/*
 * Reuses DevicesAdapter unchanged, passing 0 as its second constructor argument.
 */
package com.rentanex.adapter;

import android.content.Context;

/**
 * The box list of MainDevicesView: DevicesAdapter's rows with a wrapping text column.
 */
public class MainDevicesAdapter extends DevicesAdapter {

    public MainDevicesAdapter(Context context) {
        super(context, 0);
    }
}
