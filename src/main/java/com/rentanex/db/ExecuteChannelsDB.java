/*
 * Stores channel entries in the ExecuteChannels table for the device held in
 * StaticDatas.deviceData, each row keyed by that device's upper-cased login id. Rows are grouped
 * by an executeID and read back as a group through getDate(). Each row can also be addressed alone
 * by its index_id, as update() and deleteoneDate() do. open() must run before any other call;
 * until then mDb is null and methods return false, 0 or an empty list.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.ExecuteChannelsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行项数据接口
 *
 */
public class ExecuteChannelsDB {

    /**
     * Column names used by every query and ContentValues map below.
     */
    private final String TABLE_NAME = "ExecuteChannels";
    // 自增主键索引字段
    private final String INDEX_ID = "index_id";
    // 设备登录ID
    private final String DEVICEID = "deviceId";
    // 执行项序号
    private final String EXECUTEID = "executeID";
    // 设备通道
    private final String CHANNELS = "channels";
    // 设备执行项名称
    private final String CHANNELSNAME = "channelsName";
    // 设备状态
    private final String STATUS = "status";

    // 数据库
    private SQLiteDatabase mDb;
    // 数据库操作类
    private DatabaseOpeation dbOpeation;
    // 上下文
    private final Context mCtx;

    /**
     * Only keeps the context; open() does the database work.
     */
    public ExecuteChannelsDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     *
     * @throws SQLException
     */
    public ExecuteChannelsDB open() throws SQLException {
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
        // Compares deviceId exactly with the upper-cased login id, which finds rows because
        // insert() stores the id upper-cased.
        if (mDb != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID}, DEVICEID + "=?", new String[]{loginId}, null, null,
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
     * 插入执行项数据
     *
     * @param data
     * @return 索引ID
     */
    public long insert(ExecuteChannelsData data) {
        // There is no duplicate check, so each call adds a row. Returns 0 when there is no
        // database or selected device, otherwise the new row id, or -1 if the insert fails.
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DEVICEID, loginId);
            initialValues.put(EXECUTEID, data.getExecuteID());
            initialValues.put(CHANNELS, data.getChannels());
            initialValues.put(CHANNELSNAME, data.getChannelsName());
            initialValues.put(STATUS, data.getStatus());
            return mDb.insert(TABLE_NAME, null, initialValues);
        } else {
            return 0;
        }
    }

    /**
     * 更新执行项数据
     *
     * @return true 更新成功  flase 更新失败
     */
    public boolean update(ExecuteChannelsData data) {
        // The row is found by the current device plus data.getIndex_id(), turned into text for the
        // bind argument; the result is true when a row changed.
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            ContentValues initialValues = new ContentValues();
            // deviceId is left out of the values, so an update never moves a row to another
            // device.
            initialValues.put(EXECUTEID, data.getExecuteID());
            initialValues.put(CHANNELS, data.getChannels());
            initialValues.put(CHANNELSNAME, data.getChannelsName());
            initialValues.put(STATUS, data.getStatus());
            // 执行更新操作
            return mDb.update(TABLE_NAME, initialValues, DEVICEID + "=? and "
                    + INDEX_ID + "=?", new String[]{loginId, data.getIndex_id() + ""}) > 0;
        } else {
            return false;
        }
    }

    /**
     * 删除该用户下的执行项数据
     *
     * @return true 删除成功  false 删除失败
     */
    public boolean delete(String executeID) {
        // Removes a whole group: every row of the current device with this executeID, whereas
        // deleteoneDate() removes a single row by index_id.
        if (mDb != null && executeID != null && executeID.length() > 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            return mDb.delete(TABLE_NAME, DEVICEID + "=? and "
                    + EXECUTEID + "=?", new String[]{loginId, executeID}) > 0;
        } else {
            return false;
        }
    }

    /**
     * 删除该用户下的执行项数据
     *
     * @return true 删除成功  false 删除失败
     */
    public boolean deleteoneDate(String index) {
        // index is an index_id as text; for example, '7' deletes only row 7, and only if it
        // belongs to the current device.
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
     * 获取当前用户ID
     * 下所有执行项数据
     *
     * @return ArrayList<ExecuteChannelsData>
     * @throws SQLException
     */
    public List<ExecuteChannelsData> getDate(String executeID) throws SQLException {
        // Never null; the list is empty when there is no database or selected device.
        List<ExecuteChannelsData> list = new ArrayList<ExecuteChannelsData>();
        if (mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            // 把登录ID转化成大写
            String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
            // Selects the rows of the current device in the given group, highest index_id first.
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID, EXECUTEID, CHANNELS, CHANNELSNAME, STATUS}, DEVICEID
                            + "=? and " + EXECUTEID + "=?", new String[]{loginId, executeID}, null, null,
                    INDEX_ID + " desc", null);
            // 查询到所有数据
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // deviceId at index 1 is fetched but not copied; the values come from indexes 0
                // and 2 to 5, in projection order.
                int index_id = cursor.getInt(0);
                String executeID_id = cursor.getString(2);
                String channels = cursor.getString(3);
                String channelsName = cursor.getString(4);
                String status = cursor.getString(5);

                ExecuteChannelsData data = new ExecuteChannelsData();
                data.setIndex_id(index_id);
                data.setExecuteID(executeID_id);
                data.setChannels(channels);
                data.setChannelsName(channelsName);
                data.setStatus(status);
                // 将此对象到集合
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

}
