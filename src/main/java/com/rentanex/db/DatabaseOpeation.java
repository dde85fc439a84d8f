/*
 * Creates the app's single SQLite file, with ten tables, the first time any DB class in this
 * package opens it. Every table starts with the same autoincrement index_id key, which the DB
 * classes use for newest-first ordering and for deleting single rows. No table has a unique
 * constraint, so any one-row-per-key rule depends on the class that writes.
 */
package com.rentanex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建类：建立所有本地表
 */
public class DatabaseOpeation extends SQLiteOpenHelper {

    private static final String DB_NAME = "rentanex.db";
    private static final int DB_VERSION = 1;

    /**
     * Prefix shared by every create statement; its trailing comma and space let the remaining
     * column list be appended directly.
     */
    private static final String ID = "index_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

    public DatabaseOpeation(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist. A table edited here does not reach a
     * file already created while DB_VERSION stays 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Devices(" + ID + "userId TEXT, deviceId TEXT, passWork TEXT, name TEXT, city TEXT)");
        db.execSQL("create table AutoDevices(" + ID + "userId TEXT, deviceId TEXT, passWork TEXT, name TEXT, city TEXT)");
        db.execSQL("create table Executes(" + ID + "deviceId TEXT, name TEXT)");
        db.execSQL("create table ExecuteChannels(" + ID + "deviceId TEXT, executeID TEXT, channels TEXT, channelsName TEXT, status TEXT)");
        db.execSQL("create table Leaks(" + ID + "deviceId TEXT, state INTEGER, day TEXT, hour TEXT, minutes TEXT, autoDate TEXT, manualState INTEGER, manualDate TEXT)");
        db.execSQL("create table Wirings(" + ID + "deviceId TEXT, infoId TEXT, totalChannelId TEXT)");
        db.execSQL("create table ControlSwitchs(" + ID + "deviceId TEXT, infoId TEXT, name TEXT, type TEXT, oc INTEGER, enablectrl INTEGER)");
        db.execSQL("create table Macs(" + ID + "deviceId TEXT, time TEXT)");
        db.execSQL("create table Channels(" + ID + "deviceId TEXT, infoId TEXT)");
        db.execSQL("create table ControlChannels(" + ID + "deviceId TEXT, infoId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
