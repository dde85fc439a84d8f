/*
 * Runs a background polling thread that backfills missing power statistics. It picks a date and a
 * stats type from the locally saved date and asks the server which periods are missing. For each
 * missing period it requests the figures from the device over UDP and posts the hex reply back to
 * the server. The run loop only sends a query while the static isRun gate is open; the query
 * callback, the handler and the save callback reopen it or walk through powerList. Handler
 * messages 1, 3, 4, 9, 10 and 110 chain these steps, and kill ends the loop and clears the
 * singleton.
 */
package com.rentanex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanex.db.MacDB;
import com.rentanex.model.MacData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 耗电量统计数据上传线程
 */
public class WiringPostTimer extends Thread {

    /**
     * Period strings parsed from the query reply; the head entry is the one being fetched from the
     * device and saved, and it is removed once that save succeeds or is given up.
     */
    private List<String> powerList = new ArrayList<String>();
    /**
     * Per-instance loop flag, cleared only by kill; unlike isRun it never reopens.
     */
    private boolean ThreadRun = true;

    private static WiringPostTimer instance = null;

    private Context context = null;
    /**
     * Date sent as the query's time parameter; for day stats it is also written back to MacDB on
     * message 1, so the next pass measures from it.
     */
    private String time = "";
    /**
     * "1", "2" or "3" selects day, month or year stats; getDatas maps these to device commands
     * 241, 242 and 244.
     */
    private String statsType = "1";
    private AsyncHttpClient client = null;
    /**
     * Static gate shared by the loop, the callbacks and the handler: the loop sends one query and
     * closes it, and a reply path reopens it to allow the next query.
     */
    private static boolean isRun = true;
    /**
     * Counts passes that found the saved date current: 0, 1 and 2 query day, month and year stats
     * in turn, and the fourth such pass kills the thread.
     */
    private int daycode = 0;
    /**
     * Consecutive rejected or failed saves of the current entry; at 2 the entry is skipped.
     */
    private int saveCode = 0;
    /**
     * Counts device query failures from message 10; it is reset only when it reaches 2.
     */
    private int queryFailures = 0;
    /**
     * Hex text of the last device reply, kept so message 4 can resend it.
     */
    private String data = "";

    public WiringPostTimer(Context context) {
        super();
        this.context = context;
        time = "";
        statsType = "1";
    }

    /**
     * Returns the running instance, starting the thread on first use; each call reopens the isRun
     * gate so an existing thread sends another query on its next pass.
     */
    public static WiringPostTimer getInstance(Context context) {
        if (instance == null) {
            instance = new WiringPostTimer(context);
            isRun = true;
            instance.start();
        } else {
            isRun = true;
        }
        return instance;
    }

    /**
     * Can be called from this thread or from the handler thread. Clearing instance lets the next
     * getInstance start a new thread. A late kill of an older instance leaves a newer instance and
     * the gate alone. The interrupt wakes the sleep below, which lands in the catch and calls kill
     * again.
     */
    public void kill() {
        if (instance == this) {
            isRun = false;
            instance = null;
        }
        ThreadRun = false;
        try {
            this.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Polls once a second; Thread.interrupted also clears the interrupt flag when it reports
        // it.
        while (ThreadRun && !Thread.interrupted()) {
            try {
                if (null != StaticDatas.deviceData && StaticDatas.deviceData.isUDP()) {
                    // Requires a numeric version above 0; a non-numeric VER makes Integer.valueOf
                    // throw, and the catch below kills the thread.
                    if (StaticDatas.deviceData.getVER() != null && Integer.valueOf(StaticDatas.deviceData.getVER()) > 0) {
                        L.i("isUDP=======>" + StaticDatas.deviceData.isUDP());
                        L.i("isOnline====>" + StaticDatas.deviceData.isOnline());
                        if (isRun) {
                            // Reuses the shared client when set, otherwise creates one on ports 80
                            // and 443.
                            if (StaticDatas.client != null) {
                                client = StaticDatas.client;
                            } else {
                                client = new AsyncHttpClient(80, 443);
                            }
                            RequestParams params = new RequestParams();
                            String url = GetURL.getqueryCompensationPowerURL();
                            L.i("getVER===>" + StaticDatas.deviceData.getVER());
                            MacDB db = new MacDB(context);
                            db.open();
                            MacData date = db.getDate();
                            db.close();
                            if (date != null) {
                                L.i("本地数据库保存日期==>" + date.getTime());
                                String time = date.getTime();
                                // If the interval exceeds 7 the window starts at getOldDate(7);
                                // from 1 to 7 it starts at getOldDate1(saved date, 1); at 0 or
                                // below the daycode sequence runs.
                                int daysInterval = Tooles.getdaysInterval(time);
                                if (daysInterval > 7) {
                                    this.time = Tooles.getOldDate(7);
                                    statsType = "1";
                                } else if (daysInterval > 0) {
                                    this.time = Tooles.getOldDate1(time, 1);
                                    statsType = "1";
                                } else {
                                    L.i("daycode===>" + daycode);
                                    // Once the saved date is current, successive gated passes
                                    // query today, then the month, then the year (statsType 1, 2,
                                    // 3); the pass after that kills the thread.
                                    if (daycode == 0) {
                                        this.time = Tooles.getdayTime();
                                        statsType = "1";
                                        daycode++;
                                    } else if (daycode == 1) {
                                        this.time = Tooles.getMonthTime();
                                        statsType = "2";
                                        daycode++;
                                    } else if (daycode == 2) {
                                        this.time = Tooles.getYearTime();
                                        statsType = "3";
                                        daycode++;
                                    } else {
                                        kill();
                                        return;
                                    }
                                }
                            } else {
                                L.i("本地数据库保存日期======>无数据");
                                // No saved date: start 7 days back and store that date so later
                                // passes measure progress from it.
                                this.time = Tooles.getOldDate(7);
                                statsType = "1";
                                MacData data = new MacData();
                                data.setTime(this.time);
                                MacDB db2 = new MacDB(context);
                                db2.open();
                                db2.insert(data);
                                db2.close();
                            }
                            // Closes the gate before posting, so the once-a-second loop does not
                            // resend this query; queryResponse or the handler reopens it.
                            isRun = false;
                            L.i("7天前日期====>" + Tooles.getOldDate(7));
                            L.i("isRun=========>" + isRun);
                            // Without a user id nothing is posted.
                            if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
                                params.put("mac", StaticDatas.deviceData.getLoginId());
                                params.put("statsType", statsType);
                                // time here is the field set above; the block-local time read from
                                // the database is out of scope.
                                params.put("time", time);
                                params.put("userId", StaticDatas.userId);
                                client.post(url, params, queryResponse);
                                L.i("params===>" + params);
                                L.i("url======>" + url);
                                L.i("mac======>" + StaticDatas.deviceData.getLoginId() + "-----isUDP====>" + StaticDatas.deviceData.isUDP());
                                L.i("isOnline=>" + StaticDatas.deviceData.isOnline());
                            }
                        }
                    }
                } else {
                    // No device, or not in UDP mode: stop the thread.
                    kill();
                    System.gc();
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                // Any failure in a pass, including the interrupt from kill during sleep, ends the
                // thread.
                e.printStackTrace();
                kill();
            }
        }
    }

    /**
     * Reply to the missing-data query: the body is parsed into powerList and message 1 hands
     * processing to the handler.
     */
    private AsyncHttpResponseHandler queryResponse = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String res = "";
            try {
                res = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            L.i("------获取电量信息缺失数据====>" + res);
            powerList = AnalyticalTooles.analyticalCPower(res);
            // Empty result: reopen the gate so the loop queries the next window; with the year
            // type there is nothing left, so stop.
            if (powerList != null && powerList.size() > 0) {

            } else {
                powerList.clear();
                L.i("====没有数据=重复下一天=======");
                isRun = true;
                if (statsType.equals("3")) {
                    L.i("没有数据了结束");
                    kill();
                }
            }
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // A network failure only reopens the gate, so the same query is sent again on the next
            // one-second pass.
            isRun = true;
        }
    };

    /**
     * Asks the device over UDP for the stats of powerList's head entry, passing handler along;
     * cases 9 and 10 below handle a reply carrying datas bytes and a failed query. The entry
     * becomes a millisecond timestamp divided by 1000 for seconds, e.g. 1700000000000 ms gives
     * 1700000000, which fits the int cast.
     */
    private void getDatas() {
        try {
            L.i("getDatas");
            if (powerList != null && powerList.size() > 0) {
                L.i("powerList===>" + powerList.size());
                UDPManager1 udp = UDPManager1.getInstance();
                long timestamp = 0;
                if (statsType.equals("3")) {
                    L.i("statsType===>" + statsType);
                    timestamp = Long.valueOf(Tooles.getYearTimeStamp(powerList.get(0))) / 1000;
                    if (StaticDatas.deviceData.getVER() != null && Integer.valueOf(StaticDatas.deviceData.getVER()) > 0) {
                        int version = 0;
                        try {
                            version = Integer.valueOf(StaticDatas.deviceData.getVER());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Year stats need a version above 1016; older devices end the thread
                        // instead.
                        if (version > 1016) {
                            udp.getTongjiMsg(244, (int) timestamp, handler);
                        } else {
                            kill();
                        }
                    }
                } else if (statsType.equals("2")) {
                    L.i("statsType===>" + statsType);
                    timestamp = Long.valueOf(Tooles.getMonthTimeStamp(powerList.get(0))) / 1000;
                    udp.getTongjiMsg(242, (int) timestamp, handler);
                } else {
                    L.i("statsType===>" + statsType);
                    L.i("powerList.time=>" + powerList.get(0));
                    timestamp = Long.valueOf(Tooles.getDayTimeStamp(powerList.get(0))) / 1000;
                    udp.getTongjiMsg(241, (int) timestamp, handler);
                }
                L.i("powerList===>" + powerList);
                L.i("TIME===>" + timestamp);
            } else {
                // Nothing left to fetch: reopen the gate for the next query.
                isRun = true;
                L.i("getDatas====isRun===>" + isRun);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the device's hex stats with the user id; saveResponse decides whether to retry or move
     * on.
     */
    private void saveData(String data) {
        if (StaticDatas.client != null) {
            client = StaticDatas.client;
        } else {
            client = new AsyncHttpClient(80, 443);
        }
        RequestParams params = new RequestParams();
        String url = GetURL.getsaveCompensationPowerURL();
        if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
            params.put("userId", StaticDatas.userId);
            params.put("deviceData", data);
            client.post(url, params, saveResponse);
            L.i("save__params===>" + params);
            L.i("save__url======>" + url);
        }
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that constructs this object, not to this worker thread; every case
     * below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // For day stats the window's date is stored as progress before the
                        // returned entries are processed.
                        if (statsType.equals("1")) {
                            MacData data = new MacData();
                            data.setTime(time);
                            MacDB db = new MacDB(context);
                            db.open();
                            db.update(data);
                            db.close();
                        }
                        L.i("powerList=====>" + powerList.size());
                        if (powerList != null && powerList.size() > 0) {
                            L.i("powerList=====>" + powerList);
                            L.i("getVER===>" + StaticDatas.deviceData.getVER());
                            getDatas();
                        } else {
                            powerList.clear();
                            L.i("====没有数据=重复下一天=======");
                            isRun = true;
                            if (statsType.equals("3")) {
                                isRun = false;
                                L.i("没有数据了结束");
                                kill();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Delayed retry of the device query for the same head entry, posted by case 10.
                case 110:
                    getDatas();
                    break;
                // Current entry saved or given up: drop it and request the next; getDatas reopens
                // the gate when the list empties, and a finished year pass kills the thread.
                case 3:
                    try {
                        if (powerList != null && powerList.size() > 0) {
                            L.i("remove.powerList1===>" + powerList);
                            powerList.remove(0);
                            L.i("remove.powerList2===>" + powerList);
                            getDatas();
                            if (powerList.size() < 1) {
                                if (statsType.equals("3")) {
                                    L.i("没有数据了结束");
                                    kill();
                                }
                            }
                        } else {
                            powerList.clear();
                            L.i("====没有数据=重复下一天=======");
                            isRun = true;
                            if (statsType.equals("3")) {
                                isRun = false;
                                L.i("没有数据了结束");
                                kill();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Save retry: resends the last hex reply when it is longer than 10 characters.
                    if (data.length() > 10) {
                        saveData(data);
                    } else {
                        powerList.clear();
                        L.i("====没有数据=重复下一天=======");
                        isRun = true;
                        if (statsType.equals("3")) {
                            isRun = false;
                            L.i("没有数据了结束");
                            kill();
                        }
                    }
                    break;
                case 9:
                    // Device reply: the datas bytes are turned into hex and kept in data; replies
                    // of 10 characters or fewer count as empty and reopen the gate.
                    byte[] datas = msg.getData().getByteArray("datas");
                    data = UDPManager1.bytesToHex(datas);
                    L.i("----UDP--查询成功--->>" + data);
                    if (data.length() > 10) {
                        saveData(data);
                    } else {
                        powerList.clear();
                        L.i("====没有数据=重复下一天=======");
                        isRun = true;
                        if (statsType.equals("3")) {
                            isRun = false;
                            L.i("没有数据了结束");
                            kill();
                        }
                    }
                    break;

                case 10:
                    L.i("-----------查询失败------------");
                    // Failures alternate: the 1st retries after 2000 ms via message 110, the 2nd
                    // resets the count and skips the entry, the 3rd retries again; successes do
                    // not reset the count.
                    queryFailures++;
                    if (queryFailures < 2) {
                        handler.sendEmptyMessageDelayed(110, 2000);
                    } else {
                        queryFailures = 0;
                        if (powerList != null && powerList.size() > 0) {
                            L.i("remove.powerList1===>" + powerList);
                            powerList.remove(0);
                            L.i("remove.powerList2===>" + powerList);
                            getDatas();
                        } else {
                            powerList.clear();
                            L.i("====没有数据=重复下一天=======");
                            isRun = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private AsyncHttpResponseHandler saveResponse = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String res = "";
            try {
                res = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            L.i("------上传电量信息缺失数据====>" + res);
            // A server reply parsed to "0" counts as saved.
            if (AnalyticalTooles.analyticalResponse1(res).equals("0")) {
                handler.sendEmptyMessage(3);
                saveCode = 0;
            } else {
                // E.g. a first rejection makes saveCode 1 and resends via message 4; a second
                // makes it 2, resets it and moves on via message 3.
                saveCode++;
                if (saveCode < 2) {
                    handler.sendEmptyMessage(4);

                } else {
                    saveCode = 0;
                    handler.sendEmptyMessage(3);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Network failures share the rejection counter, so a failure followed by a rejection
            // also skips the entry.
            saveCode++;
            if (saveCode < 2) {
                handler.sendEmptyMessage(4);

            } else {
                saveCode = 0;
                handler.sendEmptyMessage(3);
            }
        }
    };
}
