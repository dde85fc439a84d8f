/*
 * Keeps the device list of the signed-in user in the Devices table. Each row is tied to
 * StaticDatas.userId and to a login id that is stored upper-cased and matched through upper(), so
 * lookups ignore case. open() must run first: until it assigns mDb, every read or write method
 * returns false, 0 or an empty list without touching the database, and close() relies on the
 * helper that open() created. insert() asks checkDeviceId() first, so one user cannot add the same
 * login id twice, while updateDevice(), delete() and getDevices() use the same user-plus-login-id
 * key.
 */
package com.rentanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.DeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据接口
 *
 */
public class DevicesDB {

    /**
     * These column names are used to build every selection and ContentValues map below, so a
     * change here changes the SQL of every method.
     */
    private final String TABLE_NAME = "Devices";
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

    /**
     * Only keeps the context; no database is opened here.
     */
    public DevicesDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 打开数据库连接
     *
     * @throws SQLException
     */
    public DevicesDB open() throws SQLException {
        // Each call makes a new helper and replaces mDb; returning this lets a caller write new
        // DevicesDB(ctx).open().
        dbOpeation = new DatabaseOpeation(mCtx);
        mDb = dbOpeation.getWritableDatabase();
        return this;
    }

    /**
     * 关闭数据库连接
     */
    public void close() throws SQLException {
        // Needs open() to have run first, since dbOpeation is only assigned there.
        dbOpeation.close();
    }

    /**
     * 登录ID检测
     *
     * @param loginId 用户登录ID
     */
    public boolean checkDeviceId(String loginId) {
        // Both the current user id and the login id must be non-empty, otherwise the answer is
        // false and no query runs.
        if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0 || loginId == null || loginId.length() <= 0) {
            return false;
        }
        boolean flag = false;
        // 如果数据库不为空执行查询
        if (mDb != null) {
            // 把登录ID转化成大写
            loginId = loginId.toUpperCase();
            // Matches the user id, and matches upper(deviceId) against the upper-cased argument,
            // so 'ab12' and 'AB12' are the same device for one user, while rows of other users
            // never match.
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,
                            DEVICEID, PASSWORK, NAME, CITY}, USERID + "=? and upper("
                            + DEVICEID + ")=?", new String[]{StaticDatas.userId, loginId},
                    null, null, null, null);
            // 如果查询结果记录数不为0时
            if (cursor.getCount() != 0) {
                // Any count above zero means the id is already taken.
                flag = true;
            }
            cursor.close();
        }
        return flag;
    }

    /**
     * 数据插入
     *
     * @param deviceData 插入信息
     */
    public synchronized long insert(DeviceData deviceData) {
        // Null data, an empty user or login id, no open database and an already stored login id
        // all give 0.
        if (deviceData == null) {
            return 0;
        }
        String loginId = deviceData.getLoginId();
        if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0 || loginId == null || loginId.length() <= 0) {
            return 0;
        }
        if (mDb != null) {
            // 把登录ID转化成大写
            loginId = loginId.toUpperCase();
            String passWork = deviceData.getPasswork();
            String name = deviceData.getName();
            String city = deviceData.getCity();
            // A null password, name or city is written as an empty string, so rows inserted here
            // hold text rather than NULL.
            if (passWork == null) {
                passWork = "";
            }
            if (name == null) {
                name = "";
            }
            if (city == null) {
                city = "";
            }
            // The row is written only when this user has no row whose login id matches ignoring
            // case; for example, with 'AB12' stored, inserting 'ab12' returns 0.
            if (!checkDeviceId(loginId)) {
                //如果与数据库里面不重复则执行插入
                ContentValues initialValues = new ContentValues();
                initialValues.put(USERID, StaticDatas.userId);
                initialValues.put(DEVICEID, loginId);
                initialValues.put(PASSWORK, passWork);
                initialValues.put(NAME, name);
                initialValues.put(CITY, city);
                // Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails.
                return mDb.insert(TABLE_NAME, null, initialValues);
            }
        }
        return 0;
    }

    /**
     * 设备数据更新
     *
     * @param deviceData 更新数据
     */
    public boolean updateDevice(DeviceData deviceData) {
        // Same guards as insert: null data or an empty user or login id gives false.
        if (deviceData == null) {
            return false;
        }
        String loginId = deviceData.getLoginId();
        if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0 || loginId == null || loginId.length() <= 0) {
            return false;
        }
        if (mDb != null) {
            // 把登录ID转化成大写
            loginId = loginId.toUpperCase();
            String passWork = deviceData.getPasswork();
            String name = deviceData.getName();
            String city = deviceData.getCity();
            // Null fields become empty strings here, as in insert.
            if (passWork == null) {
                passWork = "";
            }
            if (name == null) {
                name = "";
            }
            if (city == null) {
                city = "";
            }
            // Only password, name and city are written. User id and login id are the match key, so
            // they cannot be changed here, and the result is true when at least one row was
            // updated.
            ContentValues initialValues = new ContentValues();
            initialValues.put(PASSWORK, passWork);
            initialValues.put(NAME, name);
            initialValues.put(CITY, city);
            // 执行更新操作
            return mDb.update(TABLE_NAME, initialValues, USERID + "=? and upper("
                    + DEVICEID + ")=?", new String[]{StaticDatas.userId, loginId}) > 0;
        }
        return false;
    }

    /**
     * 删除用户数据
     *
     * @param loginId 用户登录ID
     * @return 是否删除成功
     */
    public boolean delete(String loginId) {
        // Deletes every row of the current user whose login id matches ignoring case; true when at
        // least one row was removed.
        if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0 || loginId == null || loginId.length() <= 0) {
            return false;
        }
        if (mDb != null) {
            // 把登录ID转化成大写
            loginId = loginId.toUpperCase();
            return mDb.delete(TABLE_NAME, USERID + "=? and upper("
                    + DEVICEID + ")=?", new String[]{StaticDatas.userId, loginId}) > 0;
        }
        return false;
    }

    /**
     * 查询所有数据
     *
     * @return 返回所有设备
     */
    public List<DeviceData> getDevices() throws SQLException {
        // Never null: the list is empty when no user is set, before open(), or when nothing
        // matches.
        List<DeviceData> list = new ArrayList<DeviceData>();
        //如果userId为空则不作处理直接返回
        if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0) {
            return list;
        }
        if (null != mDb) {
            // Reads only the current user's rows, highest index_id first; the projection order
            // sets the column indexes 0 to 4 read below.
            Cursor cursor = mDb.query(true, TABLE_NAME, new String[]{INDEX_ID, DEVICEID,
                            PASSWORK, NAME, CITY}, USERID + "=?", new String[]{StaticDatas.userId},
                    null, null, INDEX_ID + " desc", null);
            // 查询到所有数据
            for (int i = 0; i < cursor.getCount(); i++) {
                // Rows are visited by position from 0 to getCount()-1, and each becomes one
                // DeviceData.
                cursor.moveToPosition(i);
                // 创建DeviceData对象
                DeviceData data = new DeviceData();
                //设置对象的_id索引值
                data.set_id(cursor.getInt(0));
                //设置对象的用户ID
                data.setLoginId(cursor.getString(1));
                //设置对象的用户密码
                data.setPasswork(cursor.getString(2));
                //设置对象的用户名字
                data.setName(cursor.getString(3));
                //设置对象的用户城市
                data.setCity(cursor.getString(4));
                // 将此对象到集合
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

}
