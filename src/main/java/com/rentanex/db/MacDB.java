/*
 * Remembers one time string per device in the Macs table, keyed by the upper-cased login ID of
 * StaticDatas.deviceData. getDate() returns the newest row or null, which lets a caller choose
 * insert() for a device with no row and update() otherwise. insert() does not look for an existing
 * row. open() must be called first; with no database or no current login ID, each method returns
 * null, 0 or false.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.MacData;

/**
 * 电量统计日期数据接口（每个设备一条）
 *
 */
public class MacDB {

    /**
     * Rows belong to the upper-cased login ID of StaticDatas.deviceData.
     */
    private final String TABLE_NAME = "Macs";
    // 自增主键索引字段
    private final String INDEX_ID = "index_id";
    // 设备登录ID
    private final String DEVICEID = "deviceId";
    // 最后统计日期
    private final String TIME = "time";

    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    public MacDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     */
    public MacDB open() throws SQLException {
        dbOpeation = new DatabaseOpeation(mCtx);
        mDb = dbOpeation.getWritableDatabase();
        return this;
    }

    /**
     * 关闭数据库连接
     */
    public void close() throws SQLException {
        dbOpeation.close();
    }

    /**
     * Read at every call, so the rows touched follow whichever device StaticDatas.deviceData holds
     * at that moment.
     */
    private String loginId() {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            return StaticDatas.deviceData.getLoginId().toUpperCase();
        }
        return null;
    }

    /**
     * 获取当前设备的统计日期，没有返回null
     */
    public MacData getDate() {
        String loginId = loginId();
        if (loginId == null) {
            return null;
        }
        MacData data = null;
        // Newest index_id first with a limit of "1": if a device has several rows, the last one
        // inserted wins.
        Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID, TIME},
                DEVICEID + "=?", new String[]{loginId}, null, null, INDEX_ID + " desc", "1");
        if (cursor.moveToFirst()) {
            data = new MacData();
            data.setTime(cursor.getString(1));
        }
        cursor.close();
        return data;
    }

    public long insert(MacData data) {
        String loginId = loginId();
        if (loginId == null || data == null) {
            return 0;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(DEVICEID, loginId);
        initialValues.put(TIME, data.getTime());
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    public boolean update(MacData data) {
        String loginId = loginId();
        if (loginId == null || data == null) {
            return false;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(TIME, data.getTime());
        // Sets time on every row of the current device. When the device has no row yet it returns
        // false and creates nothing.
        return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?", new String[]{loginId}) > 0;
    }
}
