/*
 * Keeps named execute entries in the Executes table for the device in StaticDatas.deviceData,
 * keyed by its upper-cased login id plus an index_id. A caller can insert() a name and then read
 * back its id with insertID(), change or remove one entry by index_id, and fetch one entry with
 * getIDDate() or all of them with getDate(). open() must run first; until then mDb is null and
 * every method returns its empty result.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.ExecutesData;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行数据接口
 *
 */
public class ExecuteDB {

    /**
     * Column names shared by all queries below.
     */
    private final String TABLE_NAME = "Executes";
    // 自增主键索引字段
    private final String INDEX_ID = "index_id";
    // 设备登录ID
    private final String DEVICEID = "deviceId";
    // 名称
    private final String NAME = "name";

    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    /**
     * Only keeps the context; open() does the database work.
     */
    public ExecuteDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     *
     * @throws SQLException
     */
    public ExecuteDB open() throws SQLException {
        // Replaces mDb with a writable database from a new helper and returns this.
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
        if (mDb != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            // Exact match on the upper-cased login id, the form that insert() stores.
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID, NAME}, DEVICEID + "=?", new String[]{loginId}, null, null,
                    null, null);
            // 如果查询结果记录数不为0时
            if (cursor.getCount() != 0) {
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
     * 插入执行数据
     *
     * @param data
     * @return 索引ID
     */
    public long insert(ExecutesData data) {
        // Stores the upper-cased login id with the name. Returns 0 without a database or selected
        // device, otherwise the row id, or -1 if the insert fails.
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DEVICEID, loginId);
            initialValues.put(NAME, data.getName());
            return mDb.insert(TABLE_NAME, null, initialValues);
        } else {
            return 0;
        }
    }

    /**
     * 获取最后插入数据的索引ID
     */
    public int insertID() {
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // SQLite's last_insert_rowid() belongs to the connection, not the table: it gives the
            // row id of the latest successful insert made through this connection, so the call
            // should follow insert() on the same open instance. The select yields that value once
            // per Executes row, and only the first is read.
            Cursor cursor = mDb.rawQuery("select last_insert_rowid() from Executes", null);
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            cursor.close();
            return id;
        } else {
            return 0;
        }
    }

    /**
     * @param data 更新数据
     */
    public boolean update(ExecutesData data, String index) {
        // index is the index_id as text; only the name changes, and only on a row of the current
        // device.
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(NAME, data.getName());            // 执行更新操作
            return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=? and "
                    + INDEX_ID + "=?", new String[]{loginId, index}) > 0;
        } else {
            return false;
        }
    }

    /**
     * 删除某一项
     *
     * @return true 删除成功  false 删除失败
     */
    public boolean delete(String index) {
        // Deletes one entry by index_id, for example '3', and only if it belongs to the current
        // device; false when nothing was removed.
        if (mDb != null && index != null && index.length() > 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            return mDb.delete(TABLE_NAME, DEVICEID + "=? and "
                    + INDEX_ID + "=?", new String[]{loginId, index}) > 0;
        } else {
            return false;
        }
    }

    /**
     * 获取当前用户ID下指定索引的执行数据
     *
     * @throws SQLException
     */
    public ExecutesData getIDDate(String index) throws SQLException {
        // Stays null when there is no database, no selected device or no matching row, so callers
        // must check for null.
        ExecutesData data = null;
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID, NAME}, DEVICEID + "=? "
                            + " and " + INDEX_ID + "=?", new String[]{loginId, index}, null, null, INDEX_ID + " desc",
                    null);
            // Only the first matching row is read, and deviceId at index 1 is skipped.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                data = new ExecutesData();
                int index_id = cursor.getInt(0);
                String name = cursor.getString(2);
                data.setIndex_id(index_id);
                data.setName(name);
            }
            cursor.close();
        }
        return data;
    }

    /**
     * 获取当前用户ID下所有执行数据
     *
     * @return ArrayList<ExecutesData>
     * @throws SQLException
     */
    public List<ExecutesData> getDate() throws SQLException {
        // Never null; holds all entries of the current device, highest index_id first.
        List<ExecutesData> list = new ArrayList<ExecutesData>();
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID, NAME}, DEVICEID + "=?", new String[]{loginId}, null, null,
                    INDEX_ID + " desc", null);
            // 查询到所有数据
            for (int i = 0; i < cursor.getCount(); i++) {
                // Each row becomes one ExecutesData with its index_id and name.
                cursor.moveToPosition(i);
                int index_id = cursor.getInt(0);
                String name = cursor.getString(2);
                ExecutesData data = new ExecutesData();
                data.setIndex_id(index_id);
                data.setName(name);
                // 将此对象到集合
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

}
