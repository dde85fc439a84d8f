/*
 * Keeps the quick-control switch list of the current device in the ControlSwitchs table. Rows are
 * keyed by the upper-cased login ID of StaticDatas.deviceData and the switch's infoId. check()
 * tells whether an infoId is already saved, which lets a caller choose between insert(), which
 * adds a row without checking, and updateDevice(). getDatas() lists the switches newest first, and
 * delete removes one row by index_id or all rows of a device. open() must come first; with no
 * database or no current login ID, methods return 0, false or an empty list.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制开关（主界面快捷开关）数据接口
 *
 */
public class ControlSwitchsDB {

    /**
     * Rows belong to the upper-cased login ID of StaticDatas.deviceData.
     */
    private final String TABLE_NAME = "ControlSwitchs";
    // 自增主键索引字段
    private final String INDEX_ID = "index_id";
    // 设备登录ID
    private final String DEVICEID = "deviceId";
    // 回路ID
    private final String INFOID = "infoId";
    // 回路名称
    private final String NAME = "name";
    // 回路类型
    private final String TYPE = "type";
    // 通断状态
    private final String OC = "oc";
    // 是否可远程控制
    private final String ENABLECTRL = "enablectrl";

    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    public ControlSwitchsDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     */
    public ControlSwitchsDB open() throws SQLException {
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
     * Reads the current device at every call, so changing StaticDatas.deviceData between calls
     * points later reads and writes at that device's rows. A null result also covers an unopened
     * database.
     */
    private String loginId() {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            return StaticDatas.deviceData.getLoginId().toUpperCase();
        }
        return null;
    }

    /**
     * Columns shared by insert and updateDevice. A null name or type becomes an empty string, and
     * both flags are stored as 1 or 0, which getDatas turns back into booleans by comparing with
     * 1.
     */
    private ContentValues values(ChannelData data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NAME, data.getName() == null ? "" : data.getName());
        initialValues.put(TYPE, data.getType() == null ? "" : data.getType());
        initialValues.put(OC, data.isOc() ? 1 : 0);
        initialValues.put(ENABLECTRL, data.isEnablectrl() ? 1 : 0);
        return initialValues;
    }

    public long insert(ChannelData data) {
        String loginId = loginId();
        if (loginId == null || data == null || data.getInfoId() == null) {
            return 0;
        }
        ContentValues initialValues = values(data);
        initialValues.put(DEVICEID, loginId);
        initialValues.put(INFOID, data.getInfoId());
        // No duplicate test here: inserting the same infoId twice gives two rows, and both come
        // back from getDatas.
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * 回路是否已保存
     */
    public boolean check(String infoId) {
        String loginId = loginId();
        if (loginId == null || infoId == null) {
            return false;
        }
        Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID},
                DEVICEID + "=? and " + INFOID + "=?", new String[]{loginId, infoId},
                null, null, null, null);
        // Only the row count matters, so one match or several duplicates both mean the switch is
        // saved.
        boolean flag = cursor.getCount() != 0;
        cursor.close();
        return flag;
    }

    /**
     * 刷新已保存回路的名称与状态
     */
    public boolean updateDevice(ChannelData data) {
        String loginId = loginId();
        if (loginId == null || data == null || data.getInfoId() == null) {
            return false;
        }
        // Rewrites name, type and both flags on every row with this device and infoId. index_id is
        // left alone, so the list order does not change.
        return mDb.update(TABLE_NAME, values(data), DEVICEID + "=? and " + INFOID + "=?",
                new String[]{loginId, data.getInfoId()}) > 0;
    }

    /**
     * 按索引删除一条
     */
    public boolean delete(int indexId) {
        if (mDb == null) {
            return false;
        }
        // Matches on the primary key alone, with no device filter, so the index should come from a
        // row read through getDatas.
        return mDb.delete(TABLE_NAME, INDEX_ID + "=?", new String[]{String.valueOf(indexId)}) > 0;
    }

    /**
     * 删除某设备的所有记录
     */
    public boolean delete(String deviceId) {
        if (mDb == null || deviceId == null) {
            return false;
        }
        // Uses the device ID passed in rather than the current device, upper-cased to match the
        // stored key.
        return mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[]{deviceId.toUpperCase()}) > 0;
    }

    /**
     * 当前设备保存的控制开关，最新在前
     */
    public List<ChannelData> getDatas() {
        List<ChannelData> list = new ArrayList<ChannelData>();
        String loginId = loginId();
        if (loginId == null) {
            return list;
        }
        // Descending index_id puts the most recently inserted switch first in the list.
        Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID, INFOID, NAME, TYPE, OC,
                        ENABLECTRL}, DEVICEID + "=?", new String[]{loginId}, null, null,
                INDEX_ID + " desc", null);
        while (cursor.moveToNext()) {
            ChannelData data = new ChannelData();
            data.setIndexId(cursor.getInt(0));
            data.setInfoId(cursor.getString(1));
            data.setName(cursor.getString(2));
            data.setType(cursor.getString(3));
            data.setOc(cursor.getInt(4) == 1);
            data.setEnablectrl(cursor.getInt(5) == 1);
            list.add(data);
        }
        cursor.close();
        return list;
    }
}
