/*
 * Keeps the valve schedule of the device in StaticDatas.deviceData in the Leaks table, keyed by
 * the upper-cased login id. The schedule holds an automatic on/off state with day, hour, minutes
 * and a time text, plus a manual state and a manual time. insert() writes a row, each update
 * method changes some of these columns on every row of the current device, and getDate() rebuilds
 * a LeakData from the first matching row. Booleans are stored as 1 or 0. open() must run first;
 * until then mDb is null and each method returns false, 0 or null.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.LeakData;

/**
 * 电磁阀数据接口
 *
 */
public class LeakDB {

    /**
     * Column names shared by every query and ContentValues map below.
     */
    private final String TABLE_NAME = "Leaks";
    // 自增主键索引字段
    private final String INDEX_ID = "index_id";
    // 设备登录ID
    private final String DEVICEID = "deviceId";
    // 电磁阀状态
    private final String STATE = "state";
    // 电磁阀每周的星期
    private final String DAY = "day";
    // 电磁阀每周的小时
    private final String HOUR = "hour";
    // 电磁阀每周的分钟
    private final String MINUTES = "minutes";
    // 电磁阀时间
    private final String AUTODATE = "autoDate";
    // 电磁阀手动状态
    private final String MANUALSTATE = "manualState";
    // 电磁阀时间
    private final String MANUALDATE = "manualDate";
    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    /**
     * Only keeps the context; open() does the database work.
     */
    public LeakDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     *
     * @throws SQLException
     */
    public LeakDB open() throws SQLException {
        // A new helper per call replaces mDb; returns this for chaining.
        dbOpeation = new DatabaseOpeation(mCtx);
        mDb = dbOpeation.getWritableDatabase();
        return this;
    }

    /**
     * 关闭数据库连接
     */
    public void close() throws SQLException {
        // Needs open() to have run first, since dbOpeation is only set there.
        dbOpeation.close();
    }

    /**
     * 判断当前用户序号是否有数据
     * true 存在  false 不存在
     */
    public boolean check() {
        // True when any row exists for the upper-cased login id; the single-field update methods
        // below call this before writing.
        if (mDb != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID}, DEVICEID + "=?", new String[]{loginId}, null, null,
                    null, null);
            // 如果查询结果记录数不为0时
            if (cursor.getCount() != 0) {
                // The cursor is closed on both branches before returning.
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 插入数据
     *
     * @param data
     * @return 索引ID
     */
    public long insert(LeakData data) {
        // No check() runs here, so each call adds another row for the device, and getDate() then
        // reads only the first row its query returns.
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DEVICEID, loginId);
            // true is stored as 1 and false as 0; getDate() maps 1 back to true and any other
            // value to false.
            initialValues.put(STATE, data.isState() ? 1 : 0);
            initialValues.put(DAY, data.getDate());
            initialValues.put(HOUR, data.getHour());
            initialValues.put(MINUTES, data.getMinutes());
            initialValues.put(AUTODATE, data.getDatetime());
            initialValues.put(MANUALSTATE, data.isManualState() ? 1 : 0);
            // manualDate starts as an empty string and is filled in later by updateManualDate().
            initialValues.put(MANUALDATE, "");
            return mDb.insert(TABLE_NAME, null, initialValues);
        } else {
            return 0;
        }
    }

    /**
     * 更新数据
     */
    public boolean updateAuToLeak(LeakData data) {
        // Rewrites all automatic fields at once on every row of the current device without calling
        // check(). Manual state and date stay as they were, and false means no row was updated.
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(STATE, data.isState() ? 1 : 0);
            initialValues.put(DAY, data.getDate());
            initialValues.put(HOUR, data.getHour());
            initialValues.put(MINUTES, data.getMinutes());
            initialValues.put(AUTODATE, data.getDatetime());
            // 执行更新操作
            return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
                    new String[]{loginId}) > 0;
        } else {
            return false;
        }
    }

    /**
     * 更新数据
     */
    public boolean updateAuToSate(boolean state) {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // With no row for the device the answer is false and no update runs; with rows, the
            // answer is true when at least one changed.
            if (check()) {
                // 把登录ID转化成大写
                String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
                ContentValues initialValues = new ContentValues();
                // Only the automatic on/off flag changes, written as 1 or 0.
                initialValues.put(STATE, state ? 1 : 0);
                // 执行更新操作
                return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
                        new String[]{loginId}) > 0;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 更新数据
     */
    public boolean updateAuToDay(String day) {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            if (check()) {
                // 把登录ID转化成大写
                String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
                ContentValues initialValues = new ContentValues();
                // Only the day column changes; the string is stored as given.
                initialValues.put(DAY, day);
                // 执行更新操作
                return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
                        new String[]{loginId}) > 0;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 更新数据
     */
    public boolean updateAuToTime(String hour, String minutes) {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            if (check()) {
                // 把登录ID转化成大写
                String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
                ContentValues initialValues = new ContentValues();
                // Hour and minutes are written in one update so both change together, for example
                // '07' and '30'.
                initialValues.put(HOUR, hour);
                initialValues.put(MINUTES, minutes);
                // 执行更新操作
                return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
                        new String[]{loginId}) > 0;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 更新数据
     */
    public boolean updateManuelSate(boolean state) {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            if (check()) {
                // 把登录ID转化成大写
                String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
                ContentValues initialValues = new ContentValues();
                // Only the manual flag changes, written as 1 or 0; the automatic columns stay as
                // they are.
                initialValues.put(MANUALSTATE, state ? 1 : 0);
                // 执行更新操作
                return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
                        new String[]{loginId}) > 0;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 更新数据
     */
    public boolean updateManualDate(String date) {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            if (check()) {
                // 把登录ID转化成大写
                String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
                ContentValues initialValues = new ContentValues();
                // Only the manual time text changes, replacing the empty string that insert()
                // left.
                initialValues.put(MANUALDATE, date);
                // 执行更新操作
                return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
                        new String[]{loginId}) > 0;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取当前用户ID下泄露仪数据
     */
    public LeakData getDate() {

        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            // No ordering is given, so with several rows the first one the query returns is used.
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID, STATE, DAY, HOUR, MINUTES, AUTODATE, MANUALSTATE, MANUALDATE},
                    DEVICEID + "=?", new String[]{loginId},
                    null, null, null, null);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Column 2 is the automatic state: 1 gives true, and 0 or any other value gives
                // false.
                boolean state = cursor.getInt(2) == 1 ? true : false;
                String day = cursor.getString(3);
                String hour = cursor.getString(4);
                String minutes = cursor.getString(5);
                String autoTime = cursor.getString(6);
                // Column 7, the manual state, is read with the same rule.
                boolean mstate = cursor.getInt(7) == 1 ? true : false;
                String mtime = cursor.getString(8);
                // index_id and deviceId are fetched but not copied into the result.
                LeakData data = new LeakData();
                data.setState(state);
                data.setDate(day);
                data.setHour(hour);
                data.setMinutes(minutes);
                data.setDatetime(autoTime);
                data.setManualState(mstate);
                data.setManualDate(mtime);
                // The cursor is closed before each return.
                cursor.close();
                return data;
            } else {
                cursor.close();
                return null;
            }

        } else {
            // null is returned both here, for no database or device, and above, for no row, so
            // callers cannot tell these cases apart.
            return null;
        }

    }
}
