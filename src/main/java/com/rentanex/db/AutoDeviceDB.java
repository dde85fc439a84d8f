/*
 * Stores, for each signed-in user, one device to connect to automatically, in the AutoDevices
 * table. A caller builds it with a Context and calls open() before any other method, then close()
 * when done. Until open() runs, mDb is null and every method returns its empty result: 0, false or
 * null. The user key is read from StaticDatas.userId at each call. The device key is the login ID
 * upper-cased, so insert, updateData, delete and getData match whatever case the caller passes.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.DeviceData;

/**
 * 自动连接设备（当前选中电箱）数据接口
 *
 */
public class AutoDeviceDB {

    /**
     * One row per user (StaticDatas.userId): insert replaces the user's remembered device.
     */
    private final String TABLE_NAME = "AutoDevices";
    // 自增主键索引字段
    private final String INDEX_ID = "index_id";
    // 设备用户ID
    private final String USERID = "userId";
    // 设备登录ID
    private final String DEVICEID = "deviceId";
    // 设备登录密码
    private final String PASSWORK = "passWork";
    // 设备名称
    private final String NAME = "name";
    // 设备城市
    private final String CITY = "city";

    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    public AutoDeviceDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     */
    public AutoDeviceDB open() throws SQLException {
        // Each open() creates a new helper and keeps the handle it gives. close() closes that same
        // helper, so open and close must be paired on one instance.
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
     * Guards every public method: without an opened database, or with a null or empty user ID,
     * nothing is read or written.
     */
    private boolean hasUser() {
        return mDb != null && StaticDatas.userId != null && StaticDatas.userId.length() > 0;
    }

    /**
     * Builds the password, name and city columns shared by insert and updateData. Null fields
     * become empty strings, so these columns are never stored as null. The user and device keys
     * are added only by insert.
     */
    private ContentValues values(DeviceData deviceData) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PASSWORK, deviceData.getPasswork() == null ? "" : deviceData.getPasswork());
        initialValues.put(NAME, deviceData.getName() == null ? "" : deviceData.getName());
        initialValues.put(CITY, deviceData.getCity() == null ? "" : deviceData.getCity());
        return initialValues;
    }

    /**
     * 记住设备：替换当前用户原有的记录
     */
    public long insert(DeviceData deviceData) {
        if (!hasUser() || deviceData == null || deviceData.getLoginId() == null || deviceData.getLoginId().length() <= 0) {
            return 0;
        }
        // Removing the user's rows first keeps one row per user for writes made here. For example,
        // saving device abc and then xyz leaves only the XYZ row.
        mDb.delete(TABLE_NAME, USERID + "=?", new String[]{StaticDatas.userId});
        ContentValues initialValues = values(deviceData);
        initialValues.put(USERID, StaticDatas.userId);
        initialValues.put(DEVICEID, deviceData.getLoginId().toUpperCase());
        // Gives the new row ID, or -1 if SQLite rejects the row; 0 means the guard above refused
        // the call.
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * 更新记住设备的密码、名称、城市
     */
    public boolean updateData(DeviceData deviceData) {
        if (!hasUser() || deviceData == null || deviceData.getLoginId() == null) {
            return false;
        }
        // Matches only when the upper-cased login ID equals the one saved for this user. Updating
        // a different device changes nothing and returns false.
        return mDb.update(TABLE_NAME, values(deviceData), USERID + "=? and " + DEVICEID + "=?",
                new String[]{StaticDatas.userId, deviceData.getLoginId().toUpperCase()}) > 0;
    }

    /**
     * 删除记住的设备
     */
    public boolean delete(String loginId) {
        if (!hasUser() || loginId == null || loginId.length() <= 0) {
            return false;
        }
        return mDb.delete(TABLE_NAME, USERID + "=? and " + DEVICEID + "=?",
                new String[]{StaticDatas.userId, loginId.toUpperCase()}) > 0;
    }

    /**
     * 获取当前用户记住的设备，没有则返回null
     */
    public DeviceData getData() {
        if (!hasUser()) {
            return null;
        }
        DeviceData data = null;
        // Sorting by index_id descending with a limit of "1" makes the newest row win if several
        // exist for the user.
        Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID, DEVICEID,
                        PASSWORK, NAME, CITY}, USERID + "=?", new String[]{StaticDatas.userId},
                null, null, INDEX_ID + " desc", "1");
        if (cursor.moveToFirst()) {
            data = new DeviceData();
            // Column positions follow the projection above: 0 index_id, 1 deviceId, 2 passWork, 3
            // name, 4 city.
            data.set_id(cursor.getInt(0));
            data.setLoginId(cursor.getString(1));
            data.setPasswork(cursor.getString(2));
            data.setName(cursor.getString(3));
            data.setCity(cursor.getString(4));
        }
        cursor.close();
        return data;
    }
}
