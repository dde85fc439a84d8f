/*
 * Removes every Channels row for one device. open() must run first. The device ID is upper-cased
 * before matching, so rows are found only if their stored deviceId is upper case.
 */
package com.rentanex.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 回路数据接口
 *
 */
public class ChannelsDB {

    private final String TABLE_NAME = "Channels";
    // 设备登录ID
    private final String DEVICEID = "deviceId";

    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    public ChannelsDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     */
    public ChannelsDB open() throws SQLException {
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
     * 删除某设备的所有记录
     */
    public boolean delete(String deviceId) {
        if (mDb == null || deviceId == null) {
            return false;
        }
        // Returns true only when at least one row was removed; a device with no rows, or an
        // unopened database, gives false.
        return mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[]{deviceId.toUpperCase()}) > 0;
    }
}
