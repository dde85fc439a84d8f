/*
 * Records the wiring of the current device's channels in the Wirings table. Each row links an
 * infoId to the totalChannelId above it, and "-1" marks a channel fed straight from the incoming
 * line. Rows are keyed by the upper-cased login ID of StaticDatas.deviceData, read at call time.
 * open() must run first; without a database or login ID, methods return null, 0, false or an empty
 * list. getTotalChannelId lets a caller choose between insert and update, while checkTotalChannel
 * and getDatas search the tree from the parent side.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;

import java.util.ArrayList;
import java.util.List;

/**
 * 回路拓扑数据接口：回路 -> 上级总回路（"-1" 为进线直连）
 *
 */
public class WiringDB {

    /**
     * Rows belong to the upper-cased login ID of StaticDatas.deviceData.
     */
    private final String TABLE_NAME = "Wirings";
    // 自增主键索引字段
    private final String INDEX_ID = "index_id";
    // 设备登录ID
    private final String DEVICEID = "deviceId";
    // 回路ID
    private final String INFOID = "infoId";
    // 上级总回路ID
    private final String TOTALCHANNELID = "totalChannelId";

    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    public WiringDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     */
    public WiringDB open() throws SQLException {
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

    private String loginId() {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            return StaticDatas.deviceData.getLoginId().toUpperCase();
        }
        return null;
    }

    /**
     * 获取回路的上级总回路ID，没有记录返回null
     */
    public String getTotalChannelId(String infoId) {
        String loginId = loginId();
        if (loginId == null || infoId == null) {
            return null;
        }
        String totalChannelId = null;
        // Newest row first, so if an infoId was inserted twice, its most recent parent is
        // returned.
        Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID, TOTALCHANNELID},
                DEVICEID + "=? and " + INFOID + "=?", new String[]{loginId, infoId},
                null, null, INDEX_ID + " desc", null);
        if (cursor.moveToFirst()) {
            totalChannelId = cursor.getString(1);
        }
        cursor.close();
        return totalChannelId;
    }

    public long insert(String infoId, String totalChannelId) {
        String loginId = loginId();
        if (loginId == null || infoId == null) {
            return 0;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(DEVICEID, loginId);
        initialValues.put(INFOID, infoId);
        // A null totalChannelId is stored as SQL NULL, which later "=?" matches never equal,
        // neither a real parent nor "-1".
        initialValues.put(TOTALCHANNELID, totalChannelId);
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    public boolean update(String infoId, String totalChannelId) {
        String loginId = loginId();
        if (loginId == null || infoId == null) {
            return false;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(TOTALCHANNELID, totalChannelId);
        return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=? and " + INFOID + "=?",
                new String[]{loginId, infoId}) > 0;
    }

    /**
     * Removes only this channel's own rows. Rows of children that name it as their parent remain,
     * so checkTotalChannel can still report it.
     */
    public boolean delete(String infoId) {
        String loginId = loginId();
        if (loginId == null || infoId == null) {
            return false;
        }
        return mDb.delete(TABLE_NAME, DEVICEID + "=? and " + INFOID + "=?",
                new String[]{loginId, infoId}) > 0;
    }

    /**
     * 是否为总回路：有下级回路，或本身进线直连
     */
    public boolean checkTotalChannel(String channelId) {
        String loginId = loginId();
        if (loginId == null || channelId == null) {
            return false;
        }
        // True when some row names channelId as its parent, or when channelId itself has parent
        // "-1". Example: rows (A, -1) and (B, A) make A true through both branches. B has no
        // children and a real parent, so it gives false.
        Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID}, DEVICEID + "=? and ("
                        + TOTALCHANNELID + "=? or (" + INFOID + "=? and " + TOTALCHANNELID + "=?))",
                new String[]{loginId, channelId, channelId, "-1"}, null, null, null, null);
        boolean flag = cursor.getCount() != 0;
        cursor.close();
        return flag;
    }

    /**
     * 进线直连的回路ID（总电量由这些回路相加）
     */
    public List<String> getDatas() {
        List<String> list = new ArrayList<String>();
        String loginId = loginId();
        if (loginId == null) {
            return list;
        }
        // Only channels whose parent is "-1", newest first. With rows (A, -1), (B, A) and (C, -1)
        // inserted in that order, the list is [C, A].
        Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID, INFOID},
                DEVICEID + "=? and " + TOTALCHANNELID + "=?", new String[]{loginId, "-1"},
                null, null, INDEX_ID + " desc", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(1));
        }
        cursor.close();
        return list;
    }
}
