/*
 * Turns JSON reply strings from the distribution box and the account server into the app's model
 * objects. Each static method takes the raw text and often first rewrites a bare top-level array
 * into a {"data":[...]} object. It then parses the text with org.json and fills a model; most
 * methods catch parse errors, print them and return whatever was filled so far. Several methods
 * also write shared state in StaticDatas (the current device's failure text, channel, appliance
 * and state maps, account data, user id). The real-time parser also keeps the topology and switch
 * tables in step through WiringDB and ControlSwitchsDB, and it reads the current device's login
 * id, so StaticDatas.deviceData must be set before it sees named circuits.
 */
package com.rentanex.toole;

import android.content.Context;

import com.rentanex.common.StaticDatas;
import com.rentanex.db.ControlSwitchsDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.db.WiringDB;
import com.rentanex.model.AccountAlarmData;
import com.rentanex.model.AccountInforData;
import com.rentanex.model.AccountLoginData;
import com.rentanex.model.ActionData;
import com.rentanex.model.AlarmData;
import com.rentanex.model.AlarmRecData;
import com.rentanex.model.ChannelData;
import com.rentanex.model.CombineScenData;
import com.rentanex.model.CombineScenDetailData;
import com.rentanex.model.ConditionData;
import com.rentanex.model.DeviceData;
import com.rentanex.model.EleApplData;
import com.rentanex.model.EleApplRecData;
import com.rentanex.model.ElectricityData;
import com.rentanex.model.ElectricityRecData;
import com.rentanex.model.LeakData;
import com.rentanex.model.MyChartData;
import com.rentanex.model.RealTimeData;
import com.rentanex.model.TimerData;
import com.rentanex.model.TimerRecData;
import com.rentanex.model.UptownAlarmData;
import com.rentanex.model.UserData;
import com.rentanex.model.WeatherData;
import com.rentanex.model.WifiData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and keeps nothing between calls except what it writes into
 * StaticDatas or the local databases, so parsers called from different screens share those
 * globals.
 */
public class AnalyticalTooles {
    /**
     * 登录消息分析
     *
     * @param ret        消息体
     * @param isSave     是否保存设备名称验证
     * @param isDevice   是否设备登录
     * @param recordFailure 连接失败时是否记录失败信息
     * @param statusCode 返回码
     * @return 是否登录成功
     */
    public static boolean analyticalLoginData(String ret, boolean isSave,
                                              boolean isDevice, boolean recordFailure, int statusCode) {
        // Returns true only when statusCode is 200, ret is non-empty and the reply carries a code
        // of "0". Trace: statusCode 200, isDevice false, ret {"code":"0"} passes the check below
        // and reaches isRefresh = true. With isDevice true and {"code":"1","message":""} and
        // isSave true, the save text is recorded and false is returned.
        boolean isRefresh = false;

        // 未登录成功
        if (statusCode != 200) {
            // 连接失败
            String msg = "连接失败";
            if (StaticDatas.deviceData != null)
                if (recordFailure) {
                    StaticDatas.deviceData.setFailMessage(msg);
                }
            return false;
        }

        // Clears the failure text left by an earlier attempt as soon as the HTTP status is 200, so
        // only this reply's outcome is kept on the device.
        if (StaticDatas.deviceData != null)
            StaticDatas.deviceData.setFailMessage(null);

        // An empty body skips all parsing and ends with false at the bottom.
        if (!ret.equals("")) {

            // 设备登录或登录时需要验证的情况
            if (isDevice) {
                // The raw text is searched for the exact token "code": before parsing. A body
                // written as "code" : 0, with a space before the colon, does not match and is
                // handled as a reply without a code.
                if (ret.indexOf("\"code\":") != -1) {
                    try {
                        JSONObject json = new JSONObject(ret);
                        // org.json's getString turns a numeric code into text, so both 0 and "0"
                        // count as success here. The device branch never returns early: a non-zero
                        // code only sets failure text and isRefresh stays false.
                        String code = json.getString("code");
                        if (code == null || code.equals("0")) {
                            // 登录成功
                            isRefresh = true;
                        } else {
                            // For a device login, a non-zero code records failure text whether or
                            // not recordFailure is set. The server message is preferred. An empty message
                            // gives the save text when isSave is true and the connection text
                            // otherwise. A missing "message" key keeps the connection text, so
                            // isSave has no effect then.
                            if (StaticDatas.deviceData != null) {
                                String failmsg = "连接失败";
                                if (ret.indexOf("\"message\":") != -1) {
                                    String message = json.getString("message");
                                    if (message != null && message.length() != 0) {
                                        failmsg = message;
                                    } else if (isSave) {
                                        failmsg = "保存失败";// 保存失败
                                    } else {
                                        failmsg = "连接失败";
                                    }
                                }
                                StaticDatas.deviceData.setFailMessage(failmsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A device reply with no code token sets the connection text only when
                    // recordFailure is set.
                    String msg = "连接失败";
                    if (StaticDatas.deviceData != null)
                        if (recordFailure) {
                            StaticDatas.deviceData.setFailMessage(msg);
                        }
                }
            } else {
                // Account-login branch: every non-zero code returns false at once, and only
                // "code":"0" falls through to set isRefresh at the end of the branch.
                if (ret.indexOf("\"code\":") != -1) {
                    try {
                        JSONObject json = new JSONObject(ret);
                        String code = json.getString("code");
                        if (code == null || !code.equals("0")) {
                            if (ret.indexOf("\"message\":") != -1) {
                                String message = json.getString("message");
                                // Any message containing 不在线 is replaced by a fixed text saying
                                // the box is offline. It is recorded even when recordFailure is false.
                                if (message != null && message.indexOf("不在线") != -1) {
                                    message = "您连接的电箱不在线";
                                }
                                if (StaticDatas.deviceData != null)
                                    StaticDatas.deviceData
                                            .setFailMessage(message);
                                // With a "message": token the text is recorded; without one the
                                // method still returns false, but it leaves the failure text that
                                // was cleared above empty.
                                return false;
                            }
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    // Without a "code" field, the connection text is recorded only when recordFailure is
                    // set.
                    String msg = "连接失败";
                    if (StaticDatas.deviceData != null)
                        if (recordFailure) {
                            StaticDatas.deviceData.setFailMessage(msg);
                        }
                    return false;
                }

                // Reached only when the account reply's code is "0".
                isRefresh = true;
            }
        } else {
            isRefresh = false;
        }
        return isRefresh;
    }

    /**
     * 实时数据
     */
    public static RealTimeData analyticalRealTimeData(String ret,
                                                      Context context) {

        // Handles two reply shapes. One has a "data" array of circuits plus a "deviceinfo" object;
        // the other has a "distributbox" object whose "Breakers" object keys each circuit, plus a
        // "serverinfo" object. Either way, each circuit becomes a ChannelData added to
        // realTimeData, and circuits that belong to the logged-in box also update shared maps and
        // local tables.
        RealTimeData realTimeData = new RealTimeData();

        // 回路开关
        ControlSwitchsDB controlSwitchsDB = new ControlSwitchsDB(context);
        // Both databases stay open for the whole parse and are closed together just before the
        // return, since every circuit may read or write them.
        controlSwitchsDB.open();

        // 拓扑关系
        WiringDB wiringDB = new WiringDB(context);
        wiringDB.open();

        // 返回了结果码
        if (ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            // verId "ok" marks a reply that carried a code. Both shapes later overwrite it with "
            // " once circuit parsing starts, so "ok" survives only when the circuit part could not
            // be reached.
            realTimeData.setVerId("ok");
        }

        // An empty ret skips both shapes and returns the object with only what was set above.
        if (!ret.equals("")) {

            // 对象的情况
            if (ret.indexOf("\"data\":[") != -1) {

                // 服务器信息
                try {
                    // Server info and circuit info use separate try blocks, so a missing
                    // "deviceinfo" only leaves date, zone and panel state unset while the circuits
                    // below are still parsed.
                    realTimeData.setVerId("ok");
                    JSONObject serverObj = new JSONObject(ret)
                            .getJSONObject("deviceinfo");
                    if (serverObj != null) {
                        String datetime = "";// 当前时间
                        String timezoneId = "";// 时区
                        String panelState = "";// 灯箱状态
                        if (serverObj.has("datetime")) {
                            datetime = serverObj.getString("datetime");
                        }
                        if (serverObj.has("timezoneId")) {
                            timezoneId = serverObj.getString("timezoneId");
                        }
                        if (serverObj.has("panelState")) {
                            panelState = serverObj.getString("panelState");
                        }

                        realTimeData.setDateTime(datetime);
                        realTimeData.setTimezoneId(timezoneId);
                        realTimeData.setPanelState(panelState);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // 结点信息
                try {
                    // Set unconditionally in this shape, so after it the "ok" from above no longer
                    // shows.
                    realTimeData.setVerId(" ");
                    JSONObject json = new JSONObject(ret);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        // A field of the wrong type throws out of the loop to the catch at the end
                        // of this block. Circuits after the bad one are then skipped, while
                        // earlier ones stay in realTimeData and in the shared maps.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String name = "";// 回路名称
                            boolean oc = true;// 开关状态
                            String alarm = "";// 报警代码
                            boolean enableNetCtrl = true;// 是否允许网络控制
                            String address = "";// 回路id
                            String mac = "";// 电箱mac地址
                            String model = "";// 回路类型
                            String specification = "";// 额定值
                            String ver = "";// 版本
                            int control = 1;// 控制
                            int visibility = 1;// 是否可以显示
                            String totalChannelId = "";// 所属总回路
                            String updateTime = "";// 最后数据更新时间

                            // Defaults apply when a key is absent: measurements read as "0" and
                            // names, ids and versions as empty text.
                            String aA = "0";// 回路A相电流
                            String bA = "0";// 回路B相电流
                            String cA = "0";// 回路C相电流
                            String nA = "0";// 回路N相电流

                            String aT = "0";// 回路A相温度
                            String bT = "0";// 回路B相温度
                            String cT = "0";// 回路C相温度
                            String nT = "0";// 回路N相温度

                            String aV = "0";// 回路A相电压
                            String bV = "0";// 回路B相电压
                            String cV = "0";// 回路C相电压

                            String aW = "0";// 回路A相功率
                            String bW = "0";// 回路B相功率
                            String cW = "0";// 回路C相功率

                            String aLd = "0";// 回路A相漏电大小

                            // The A-phase power factor defaults to empty text rather than "0",
                            // unlike the B and C phases.
                            String aPF = "";// A相功率因数
                            String bPF = "0";// B相功率因数
                            String cPF = "0";// C相功率因数

                            String power = "0";// 分路单相总功率
                            String mxgy = "0";// 月度有功开关阀值
                            String mxqy = "0";// 月度无功开关阀值
                            String mxgw = "0";// 月度尖峰功率开关阀值
                            String mxdw = "0";// 月度低谷功率开关阀值
                            String mxld = "0";// 月度漏点开关阀值
                            String mxgl = "0";// 月度高能耗次数阀值
                            String mxgg = "0";// 月度过高能耗次数阀值

                            if (obj.has("aA")) {// 回路A相电流
                                // Numeric readings are stored as the text of a double, so an
                                // integer 5 in the reply becomes "5.0".
                                aA = obj.getDouble("aA") + "";
                            }
                            if (obj.has("aLd")) {// 回路A相漏电大小
                                aLd = obj.getDouble("aLd") + "";
                            }
                            if (obj.has("aT")) {// 回路A相温度
                                aT = obj.getDouble("aT") + "";
                            }
                            if (obj.has("aV")) {// 回路A相电压
                                aV = obj.getDouble("aV") + "";
                            }
                            if (obj.has("aW")) {// 回路A相功率
                                aW = obj.getDouble("aW") + "";
                            }
                            if (obj.has("power")) {
                                power = obj.getDouble("power") + "";
                            }
                            if (obj.has("mxdw")) {
                                mxdw = obj.getDouble("mxdw") + "";
                            }
                            if (obj.has("mxgg")) {
                                // The two count thresholds are cast to int before becoming text,
                                // so 3.7 is stored as "3" while the other thresholds keep their
                                // decimal form.
                                mxgg = (int) obj.getDouble("mxgg") + "";
                            }
                            if (obj.has("mxgl")) {
                                mxgl = (int) obj.getDouble("mxgl") + "";
                            }
                            if (obj.has("mxgw")) {
                                mxgw = obj.getDouble("mxgw") + "";
                            }
                            if (obj.has("mxgy")) {
                                mxgy = obj.getDouble("mxgy") + "";
                            }
                            if (obj.has("mxld")) {
                                mxld = obj.getDouble("mxld") + "";
                            }
                            if (obj.has("mxqy")) {
                                mxqy = obj.getDouble("mxqy") + "";
                            }
                            if (obj.has("addr")) {// 回路id
                                // addr and alarm are read with getInt, so "addr":7 gives "7". A
                                // non-numeric addr throws and ends the loop.
                                address = obj.getInt("addr") + "";
                            }
                            if (obj.has("alarm")) {// 报警信息
                                alarm = obj.getInt("alarm") + "";
                            }
                            if (obj.has("enablenetctrl")) {// enableNetCtrl
                                enableNetCtrl = obj.getBoolean("enablenetctrl");
                            }
                            if (obj.has("oc")) {// 开关状态
                                oc = obj.getBoolean("oc");
                            }
                            if (obj.has("mac")) {
                                mac = obj.getString("mac");
                            }
                            if (obj.has("model")) {
                                model = obj.getString("model");// 回路类型
                            }
                            if (obj.has("specification")) {// 额定值
                                specification = obj.getString("specification");
                            }
                            if (obj.has("title")) {// 回路名称
                                name = obj.getString("title");
                            }
                            if (obj.has("version")) {// 版本
                                ver = obj.getString("version");
                            }
                            if (obj.has("control")) {// 控制
                                // A key set to JSON null fails all three instanceof tests below,
                                // so isBool stays true and control becomes 1.
                                if (obj.get("control") != null) {
                                    boolean isBool = true;

                                    // Only text "0", number 0 or boolean false give control 0. Any
                                    // other text, including "false", gives 1.
                                    if (obj.get("control") instanceof String) {
                                        String strValue = obj
                                                .getString("control");
                                        if (strValue == null) {
                                            isBool = true;
                                        } else if (!strValue.equals("0")) {
                                            isBool = true;
                                        } else {
                                            isBool = false;
                                        }
                                    } else if (obj.get("control") instanceof Number) {
                                        int iValue = obj.getInt("control");
                                        if (iValue == 0) {
                                            isBool = false;
                                        } else {
                                            isBool = true;
                                        }
                                    } else if (obj.get("control") instanceof Boolean) {
                                        boolean bValue = obj
                                                .getBoolean("control");
                                        if (bValue) {
                                            isBool = true;
                                        } else {
                                            isBool = false;
                                        }
                                    }

                                    control = isBool ? 1 : 0;
                                } else {
                                    control = 1;
                                }
                            }

                            // Same rule as control: text "0", number 0 or false hide the circuit;
                            // every other present value, JSON null included, gives 1.
                            if (obj.has("visibility")) {// 是否可以显示
                                boolean isBool = true;
                                if (obj.get("visibility") != null) {
                                    if (obj.get("visibility") instanceof String) {
                                        String strValue = obj
                                                .getString("visibility");
                                        if (strValue == null) {
                                            isBool = true;
                                        } else if (!strValue.equals("0")) {
                                            isBool = true;
                                        } else {
                                            isBool = false;
                                        }
                                    } else if (obj.get("visibility") instanceof Number) {
                                        int iValue = obj.getInt("visibility");
                                        if (iValue == 0) {
                                            isBool = false;
                                        } else {
                                            isBool = true;
                                        }
                                    } else if (obj.get("visibility") instanceof Boolean) {
                                        boolean bValue = obj
                                                .getBoolean("visibility");
                                        if (bValue) {
                                            isBool = true;
                                        } else {
                                            isBool = false;
                                        }
                                    }
                                    visibility = isBool ? 1 : 0;
                                } else {
                                    visibility = 1;
                                }
                            }

                            // A string id is kept as is and a number is turned into text, so -1
                            // becomes "-1". Any other value type leaves it empty, which later
                            // removes the circuit's wiring row.
                            if (obj.has("totalChannelId")) {
                                if (obj.get("totalChannelId") != null) {
                                    if (obj.get("totalChannelId") instanceof String) {
                                        totalChannelId = obj
                                                .getString("totalChannelId");
                                    } else if (obj.get("totalChannelId") instanceof Number) {
                                        totalChannelId = obj
                                                .getInt("totalChannelId") + "";
                                    }
                                }
                            }

                            if (obj.has("aPF")) {// A相功率因数
                                aPF = obj.getDouble("aPF") + "";
                            }
                            if (obj.has("updateTime")) {// 最后数据更新时间
                                updateTime = obj.getString("updateTime");
                            }
                            // 取电箱时间与数据更新时间中较新的一个
                            if (updateTime != null) {
                                if (updateTime.length() > 0) {
                                    // Keeps the later of the box time and this circuit's update
                                    // time. Because this runs for every circuit, the final date
                                    // time is the latest one that parses across all circuits.
                                    if (realTimeData.getDateTime() != null) {
                                        if (realTimeData.getDateTime().length() > 0) {
                                            try {
                                                SimpleDateFormat sdf = new SimpleDateFormat(
                                                        "yyyy-MM-dd HH:mm:ss");
                                                Date timeDate = sdf
                                                        .parse(updateTime);
                                                Date realTimeDate = sdf
                                                        .parse(realTimeData
                                                                .getDateTime());
                                                int isTimeCompare = realTimeDate
                                                        .compareTo(timeDate);
                                                // Equal or earlier update times leave the box time
                                                // as it is; only a strictly later one replaces it.
                                                if (isTimeCompare >= 0) {
                                                } else {
                                                    try {
                                                        realTimeData
                                                                .setDateTime(updateTime);
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            } catch (Exception ex) {
                                                // If either time text fails to parse with the given
                                                // pattern, the update time wins without any
                                                // comparison.
                                                realTimeData
                                                        .setDateTime(updateTime);
                                            }
                                        } else {
                                            realTimeData.setDateTime(updateTime);
                                        }
                                    } else {
                                        realTimeData.setDateTime(updateTime);
                                    }
                                }
                            }

                            ChannelData channelData = new ChannelData();

                            // The line type defaults to "220". Only "380" and "180" read the B, C
                            // and neutral phases below, and "120" and "180" force the switch on
                            // further down.
                            String lineType = "220";
                            if (obj.has("lineType")) {
                                lineType = obj.getString("lineType");
                            }

                            if (lineType != null
                                    && (lineType.equals("380") || lineType
                                    .equals("180"))) {
                                // In this block a missing B, C or neutral key keeps its "0"
                                // default, except bPF and cPF, which also default to "0".
                                if (obj.has("bA")) {
                                    bA = obj.getDouble("bA") + "";
                                }
                                if (obj.has("bT")) {
                                    bT = obj.getDouble("bT") + "";
                                }
                                if (obj.has("bV")) {
                                    bV = obj.getDouble("bV") + "";
                                }
                                if (obj.has("bW")) {
                                    bW = obj.getDouble("bW") + "";
                                }
                                if (obj.has("bPF")) {
                                    bPF = obj.getDouble("bPF") + "";
                                }
                                if (obj.has("cA")) {
                                    cA = obj.getDouble("cA") + "";
                                }
                                if (obj.has("cT")) {
                                    cT = obj.getDouble("cT") + "";
                                }
                                if (obj.has("cV")) {
                                    cV = obj.getDouble("cV") + "";
                                }
                                if (obj.has("cW")) {
                                    cW = obj.getDouble("cW") + "";
                                }
                                if (obj.has("cPF")) {
                                    cPF = obj.getDouble("cPF") + "";
                                }
                                if (obj.has("nA")) {
                                    nA = obj.getDouble("nA") + "";
                                }
                                if (obj.has("nT")) {
                                    nT = obj.getDouble("nT") + "";
                                }

                                // The per-phase setters take the A values before the G override
                                // below, so they hold the true A phase while the later A_ setters
                                // receive the G values when the reply has them.
                                channelData.setaV(aV);
                                channelData.setaA(aA);
                                channelData.setaT(aT);
                                channelData.setaW(aW);
                                channelData.setaPF(aPF);
                                channelData.setbV(bV);
                                channelData.setbA(bA);
                                channelData.setbT(bT);
                                channelData.setbW(bW);
                                channelData.setbPF(bPF);
                                channelData.setcV(cV);
                                channelData.setcA(cA);
                                channelData.setcT(cT);
                                channelData.setcW(cW);
                                channelData.setcPF(cPF);
                                channelData.setnA(nA);
                                channelData.setnT(nT);

                                // 三相时回路值取G相
                                if (obj.has("gA")) {
                                    // For three-phase lines the circuit-level A_ fields are
                                    // refilled from the G keys when present. Example: aV 220 and
                                    // gV 380 give setaV "220.0" and setA_v "380.0".
                                    aA = obj.getDouble("gA") + "";
                                }
                                if (obj.has("gLd")) {
                                    aLd = obj.getDouble("gLd") + "";
                                }
                                if (obj.has("gT")) {
                                    aT = obj.getDouble("gT") + "";
                                }
                                if (obj.has("gV")) {
                                    aV = obj.getDouble("gV") + "";
                                }
                                if (obj.has("gW")) {
                                    aW = obj.getDouble("gW") + "";
                                }
                                if (obj.has("gPF")) {
                                    aPF = obj.getDouble("gPF") + "";
                                }

                            }

                            // 回路控制状态
                            String isControl = Tooles.channelState(address);
                            // A non-empty state from Tooles.channelState overrides the reported
                            // switch state; "true" means on and any other non-empty text means
                            // off.
                            if (isControl != null && isControl.length() > 0) {
                                oc = isControl.equals("true");
                            }

                            // 额定值
                            if (specification != null) {
                                // Strips the unit letters from the rating, so "16A" or "16a"
                                // becomes "16".
                                if (specification.length() > 0) {
                                    specification = specification.replace("A",
                                            "");
                                    specification = specification.replace("a",
                                            "");
                                }
                            }

                            // Applied after the channelState override, so for line types "120" and
                            // "180" the switch always reads on.
                            if (lineType != null
                                    && (lineType.equals("120") || lineType
                                    .equals("180"))) {
                                oc = true;
                            }

                            channelData.setInfoId(address);// 回路id号
                            channelData.setName(name);// 回路名称
                            channelData.setOc(oc);// 回路上的开关状态
                            channelData.setAlarm(alarm);// 报警信息
                            channelData.setVer(ver);// 版本
                            channelData.setModel(model);// 回路类型
                            channelData.setSpecification(specification);// 额定
                            channelData.setEnablectrl(enableNetCtrl);// 是否允许网络控制
                            // 三相或单相
                            channelData.setA_v(aV);// 回路A相电压
                            channelData.setA_a(aA);// 回路A相电流
                            channelData.setA_t(aT);// 回路A相温度
                            channelData.setA_ld(aLd);// 回路A相漏电大小
                            channelData.setA_p(aW);// 回路A相功率
                            channelData.setPower(power);// 回路总功率
                            channelData.setMxgy(mxgy);// 月度有功开关阀值
                            channelData.setMxqy(mxqy);// 月度无功开关阀值
                            channelData.setMxgw(mxgw);// 月度尖峰功率开关阀值
                            channelData.setMxdw(mxdw);// 月度低谷功率开关阀值
                            channelData.setMxld(mxld);// 月度漏点开关阀值
                            channelData.setMxgl(mxgl);// 月度高能耗次数开关阀值
                            channelData.setMxgg(mxgg);// 月度过高能耗次数开关阀值
                            channelData.setControl(control);
                            channelData.setVisibility(visibility);

                            if (totalChannelId != null) {
                                // A parent id of "-1" marks the circuit as a top-level line; the
                                // same test below also adds it to realTimeData's line data.
                                if (totalChannelId.equals("-1")) {
                                    channelData.setDeadLine(true);
                                }
                            }

                            channelData.setTotalChannelId(totalChannelId);

                            channelData.setA_cosinp(aPF);// A相功率因数

                            channelData.setType(lineType);

                            if (address != null && address.length() > 0
                                    && name != null && name.length() > 0) {
                                // 仅保存当前登录电箱的回路
                                String loginId = StaticDatas.deviceData
                                        .getLoginId().toUpperCase();
                                boolean isSaveDb = false;
                                // A circuit is stored only when its mac is empty or equals the
                                // login id, ignoring case. Example: mac "ab12" with login id
                                // "AB12" is stored; mac "cd34" is not stored, but it is still
                                // added to realTimeData below.
                                if (mac == null || mac.length() == 0) {
                                    isSaveDb = true;
                                } else if (loginId.equals(mac.toUpperCase())) {
                                    isSaveDb = true;
                                }
                                if (isSaveDb) {

                                    // 调用方法保存拓扑关系
                                    if (totalChannelId != null
                                            && totalChannelId.length() > 0) {
                                        // Keeps the wiring table in step with the reply. A
                                        // non-empty parent id is inserted when no row exists and
                                        // updated only when it differs; an empty parent id deletes
                                        // the circuit's row.
                                        String channelId = wiringDB
                                                .getTotalChannelId(address);

                                        if (channelId != null
                                                && channelId.length() > 0) {
                                            if (!totalChannelId
                                                    .equals(channelId)) {
                                                wiringDB.update(address,
                                                        totalChannelId);
                                            }
                                        } else {
                                            wiringDB.insert(address,
                                                    totalChannelId);
                                        }
                                    } else {
                                        wiringDB.delete(address);
                                    }

                                    // Runs once for every stored circuit, after that circuit's
                                    // wiring row has been written.
                                    if (StaticDatas.mainActivity != null) {// 刷新每个总回路的实时电量等信息
                                        StaticDatas.mainActivity
                                                .updateTotalChannelElectricity();
                                    }

                                    // Both shared maps are keyed by circuit address, so a later
                                    // circuit with the same address replaces the earlier one.
                                    StaticDatas.nodeDatas.put(address, name);
                                    StaticDatas.channelDatas.put(address,
                                            channelData);

                                    // Existing switch rows are refreshed with the new channel
                                    // data; this never inserts rows for addresses not already in
                                    // the table.
                                    boolean isExist = controlSwitchsDB
                                            .check(address);
                                    if (isExist) {
                                        controlSwitchsDB
                                                .updateDevice(channelData);
                                    }
                                }
                                // Runs for every named circuit, whether or not it was stored, so
                                // the device id ends as the mac of the last named circuit.
                                realTimeData.setData(channelData);
                                realTimeData.setDeviceId(mac);
                            }

                            // JZK2L100 型号的回路
                            if (model != null && model.contains("JZK2L100")) {
                                // A model containing JZK2L100 also lands in the total-road list,
                                // whether or not the circuit has a name or address.
                                realTimeData.setTotalRoadData(channelData);
                            }

                            // A top-level circuit is added to the line data even when it lacks a
                            // name or address.
                            if (totalChannelId != null) {
                                if (totalChannelId.equals("-1")) {// 判断电箱里面是否有总回路
                                    realTimeData.setLineData(channelData);
                                }
                            }
                        }

                        // In this shape only the total-road list is sorted; the data list keeps
                        // reply order.
                        if (realTimeData.getTotalRoadDatas().size() > 1) {
                            Collections.sort(realTimeData.getTotalRoadDatas(),
                                    new Comparator<Object>() {

                                        @Override
                                        public int compare(Object obj1,
                                                           Object obj2) {
                                            ChannelData data1 = (ChannelData) obj1;
                                            ChannelData data2 = (ChannelData) obj2;

                                            String channelId1 = data1
                                                    .getInfoId();
                                            String channelId2 = data2
                                                    .getInfoId();
                                            // Returns -1 only when both ids are numeric and the
                                            // first is smaller; equal ids, null ids or non-numeric
                                            // ids all return 1. Example: "3" against "10" gives
                                            // -1, and "10" against "3" gives 1.
                                            int ret = 1;
                                            if (channelId1 != null
                                                    && channelId2 != null
                                                    && Tooles
                                                    .isNumber(channelId1)
                                                    && Tooles
                                                    .isNumber(channelId2)) {
                                                if (Integer
                                                        .parseInt(channelId1) < Integer
                                                        .parseInt(channelId2)) {
                                                    ret = -1;
                                                }
                                            }
                                            return ret;
                                        }
                                    });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // The second shape is detected by the token "distributbox":{ and is tried only
                // when no "data":[ token was found.
                if (ret.length() > 0 && ret.indexOf("\"distributbox\":{") != -1) {
                    try {
                        realTimeData.setVerId("ok");
                        // Missing "serverinfo" throws here and is caught, leaving the device id
                        // empty, which makes every named breaker count as belonging to the
                        // logged-in box below.
                        JSONObject serverObj = new JSONObject(ret)
                                .getJSONObject("serverinfo");
                        if (serverObj != null) {
                            String macs = "";// Mac地址
                            String ssid = "";// Wifi名称
                            String hardware = "";// 硬件版本号
                            String version = "";// 软件版本号
                            String datetime = "";// 当前时间
                            String timezoneId = "";// 时区
                            String serverProtocol = "";// 服务器传输协议

                            String panelState = "";// 灯箱状态
                            if (serverObj.has("mac")) {
                                macs = serverObj.getString("mac");
                            }
                            if (serverObj.has("ssid")) {
                                ssid = serverObj.getString("ssid");
                            }
                            if (serverObj.has("hardware")) {
                                hardware = serverObj.getString("hardware");
                            }
                            if (serverObj.has("version")) {
                                version = serverObj.getString("version");
                            }
                            if (serverObj.has("datetime")) {
                                datetime = serverObj.getString("datetime");
                            }
                            if (serverObj.has("timezoneId")) {
                                timezoneId = serverObj.getString("timezoneId");
                            }
                            if (serverObj.has("ServerProtocol")) {
                                serverProtocol = serverObj
                                        .getString("ServerProtocol");
                            }
                            if (serverObj.has("panelState")) {
                                panelState = serverObj.getString("panelState");
                            }
                            // This mac, not a per-breaker mac, is the filter used when deciding
                            // which breakers are stored.
                            realTimeData.setDeviceId(macs);
                            realTimeData.setSsID(ssid);
                            realTimeData.setHardware(hardware);
                            realTimeData.setVersion(version);
                            realTimeData.setDateTime(datetime);
                            realTimeData.setTimezoneId(timezoneId);
                            realTimeData.setServerProtocol(serverProtocol);
                            realTimeData.setPanelState(panelState);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // 结点信息
                    try {
                        // Any missing "distributbox" or "Breakers" object throws and is caught.
                        // Then no breaker is parsed and verId keeps "ok".
                        JSONObject distributbox = new JSONObject(ret)
                                .getJSONObject("distributbox");
                        if (distributbox != null) {
                            JSONObject breakers = distributbox
                                    .getJSONObject("Breakers");
                            if (breakers != null) {
                                realTimeData.setVerId(" ");
                                // Breakers are read in the order the JSONObject's key iterator
                                // gives; the data list is sorted by numeric id after the loop.
                                Iterator<String> it = breakers.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    JSONObject obj = breakers.getJSONObject(key);

                                    String name = "";// 回路名称
                                    boolean oc = true;// 开关状态
                                    String alarm = "";// 报警代码
                                    boolean enableNetCtrl = true;// 是否允许网络控制
                                    String address = "";// 回路id
                                    String model = "";// 回路类型
                                    String specification = "";// 额定值
                                    String ver = "";// 版本
                                    int control = 1;// 控制
                                    int visibility = 1;// 是否可以显示
                                    String totalChannelId = "";// 所属总回路

                                    String aA = "0";// 回路A相电流
                                    String bA = "0";// 回路B相电流
                                    String cA = "0";// 回路C相电流
                                    String nA = "0";// 回路N相电流

                                    String aT = "0";// 回路A相温度
                                    String bT = "0";// 回路B相温度
                                    String cT = "0";// 回路C相温度
                                    String nT = "0";// 回路N相温度

                                    String aV = "0";// 回路A相电压
                                    String bV = "0";// 回路B相电压
                                    String cV = "0";// 回路C相电压

                                    String aW = "0";// 回路A相功率
                                    String bW = "0";// 回路B相功率
                                    String cW = "0";// 回路C相功率

                                    String aLd = "0";// 回路A相漏电大小

                                    String aPF = "";// A相功率因数
                                    String bPF = "0";// B相功率因数
                                    String cPF = "0";// C相功率因数

                                    String power = "0";// 分路3相总功率
                                    String mxgy = "0";// 月度有功开关阀值
                                    String mxqy = "0";// 月度无功开关阀值
                                    String mxgw = "0";// 月度尖峰功率开关阀值
                                    String mxdw = "0";// 月度低谷功率开关阀值
                                    String mxld = "0";// 月度漏点开关阀值
                                    String mxgl = "0";// 月度高能耗次数阀值
                                    String mxgg = "0";// 月度过高能耗次数阀值

                                    // Same defaults and conversions as the array shape, but with
                                    // upper-case keys: A_WP is the A-phase power, and Alarm,
                                    // EnableNetCtrl and OpenClose replace alarm, enablenetctrl and
                                    // oc.
                                    if (obj.has("A_A")) {// 回路A相电流
                                        aA = obj.getDouble("A_A") + "";
                                    }
                                    if (obj.has("A_LD")) {// 回路A相漏电大小
                                        aLd = obj.getDouble("A_LD") + "";
                                    }
                                    if (obj.has("A_T")) {// 回路A相温度
                                        aT = obj.getDouble("A_T") + "";
                                    }
                                    if (obj.has("A_V")) {// 回路A相电压
                                        aV = obj.getDouble("A_V") + "";
                                    }
                                    if (obj.has("A_WP")) {// 回路A相功率
                                        aW = obj.getDouble("A_WP") + "";
                                    }
                                    if (obj.has("power")) {// 分路3相总功率
                                        power = obj.getDouble("power") + "";
                                    }
                                    if (obj.has("MXDW")) {
                                        mxdw = obj.getDouble("MXDW") + "";
                                    }
                                    if (obj.has("MXGG")) {
                                        mxgg = (int) obj.getDouble("MXGG") + "";
                                    }
                                    if (obj.has("MXGL")) {
                                        mxgl = (int) obj.getDouble("MXGL") + "";
                                    }
                                    if (obj.has("MXGW")) {
                                        mxgw = obj.getDouble("MXGW") + "";
                                    }
                                    if (obj.has("MXGY")) {
                                        mxgy = obj.getDouble("MXGY") + "";
                                    }
                                    if (obj.has("MXLD")) {
                                        mxld = obj.getDouble("MXLD") + "";
                                    }
                                    if (obj.has("MXQY")) {
                                        mxqy = obj.getDouble("MXQY") + "";
                                    }
                                    if (obj.has("addr")) {// 回路id
                                        address = obj.getInt("addr") + "";
                                    }
                                    if (obj.has("Alarm")) {// 报警信息
                                        alarm = obj.getInt("Alarm") + "";
                                    }
                                    if (obj.has("EnableNetCtrl")) {// enableNetCtrl
                                        enableNetCtrl = obj
                                                .getBoolean("EnableNetCtrl");
                                    }
                                    if (obj.has("OpenClose")) {// 开关状态
                                        oc = obj.getBoolean("OpenClose");
                                    }
                                    if (obj.has("model")) {
                                        model = obj.getString("model");// 回路类型
                                    }
                                    if (obj.has("specification")) {// 额定值
                                        specification = obj
                                                .getString("specification");
                                    }
                                    if (obj.has("title")) {// 回路名称
                                        name = obj.getString("title");
                                    }
                                    if (obj.has("version")) {// 版本
                                        ver = obj.getString("version");
                                    }
                                    if (obj.has("control")) {// 控制
                                        if (obj.get("control") != null) {
                                            boolean isBool = true;

                                            if (obj.get("control") instanceof String) {
                                                String strValue = obj
                                                        .getString("control");
                                                if (strValue == null) {
                                                    isBool = true;
                                                } else if (!strValue
                                                        .equals("0")) {
                                                    isBool = true;
                                                } else {
                                                    isBool = false;
                                                }
                                            } else if (obj.get("control") instanceof Number) {
                                                int iValue = obj
                                                        .getInt("control");
                                                if (iValue == 0) {
                                                    isBool = false;
                                                } else {
                                                    isBool = true;
                                                }
                                            } else if (obj.get("control") instanceof Boolean) {
                                                boolean bValue = obj
                                                        .getBoolean("control");
                                                if (bValue) {
                                                    isBool = true;
                                                } else {
                                                    isBool = false;
                                                }
                                            }

                                            control = isBool ? 1 : 0;
                                        } else {
                                            control = 1;
                                        }
                                    }

                                    if (obj.has("visibility")) {// 是否可以显示
                                        boolean isBool = true;
                                        if (obj.get("visibility") != null) {
                                            if (obj.get("visibility") instanceof String) {
                                                String strValue = obj
                                                        .getString("visibility");
                                                if (strValue == null) {
                                                    isBool = true;
                                                } else if (!strValue
                                                        .equals("0")) {
                                                    isBool = true;
                                                } else {
                                                    isBool = false;
                                                }
                                            } else if (obj.get("visibility") instanceof Number) {
                                                int iValue = obj
                                                        .getInt("visibility");
                                                if (iValue == 0) {
                                                    isBool = false;
                                                } else {
                                                    isBool = true;
                                                }
                                            } else if (obj.get("visibility") instanceof Boolean) {
                                                boolean bValue = obj
                                                        .getBoolean("visibility");
                                                if (bValue) {
                                                    isBool = true;
                                                } else {
                                                    isBool = false;
                                                }
                                            }
                                            visibility = isBool ? 1 : 0;
                                        } else {
                                            visibility = 1;
                                        }
                                    }

                                    if (obj.has("totalChannelId")) {
                                        if (obj.get("totalChannelId") != null) {
                                            if (obj.get("totalChannelId") instanceof String) {
                                                totalChannelId = obj
                                                        .getString("totalChannelId");
                                            } else if (obj
                                                    .get("totalChannelId") instanceof Number) {
                                                totalChannelId = obj
                                                        .getInt("totalChannelId")
                                                        + "";
                                            }
                                        }
                                    }

                                    if (obj.has("A_PF")) {// A相功率因数
                                        aPF = obj.getDouble("A_PF") + "";
                                    }

                                    // From here the breaker is built exactly as in the array
                                    // shape: line type selects the three-phase keys, and G keys
                                    // override the circuit-level A_ fields.
                                    ChannelData channelData = new ChannelData();

                                    String lineType = "220";
                                    if (obj.has("lineType")) {
                                        lineType = obj.getString("lineType");
                                    }

                                    if (lineType != null
                                            && (lineType.equals("380") || lineType
                                            .equals("180"))) {
                                        if (obj.has("B_A")) {
                                            bA = obj.getDouble("B_A") + "";
                                        }
                                        if (obj.has("B_T")) {
                                            bT = obj.getDouble("B_T") + "";
                                        }
                                        if (obj.has("B_V")) {
                                            bV = obj.getDouble("B_V") + "";
                                        }
                                        if (obj.has("B_WP")) {
                                            bW = obj.getDouble("B_WP") + "";
                                        }

                                        if (obj.has("B_PF")) {
                                            bPF = obj.getDouble("B_PF") + "";
                                        }
                                        if (obj.has("C_A")) {
                                            cA = obj.getDouble("C_A") + "";
                                        }
                                        if (obj.has("C_T")) {
                                            cT = obj.getDouble("C_T") + "";
                                        }
                                        if (obj.has("C_V")) {
                                            cV = obj.getDouble("C_V") + "";
                                        }
                                        if (obj.has("C_WP")) {
                                            cW = obj.getDouble("C_WP") + "";
                                        }

                                        if (obj.has("C_PF")) {
                                            cPF = obj.getDouble("C_PF") + "";
                                        }
                                        if (obj.has("N_A")) {
                                            nA = obj.getDouble("N_A") + "";
                                        }
                                        if (obj.has("N_T")) {
                                            nT = obj.getDouble("N_T") + "";
                                        }

                                        channelData.setaV(aV);// 回路A相电压
                                        channelData.setaA(aA);// 回路A相电流
                                        channelData.setaT(aT);// 回路A相温度
                                        channelData.setaW(aW);// 回路A相功率
                                        channelData.setaPF(aPF);// A相功率因数

                                        channelData.setbV(bV);// 回路B相电压
                                        channelData.setbA(bA);// 回路B相电流
                                        channelData.setbT(bT);// 回路B相温度
                                        channelData.setbW(bW);// 回路B相功率
                                        channelData.setbPF(bPF);// B相功率因数

                                        channelData.setcV(cV);// 回路C相电压
                                        channelData.setcA(cA);// 回路C相电流
                                        channelData.setcT(cT);// 回路C相温度
                                        channelData.setcW(cW);// 回路C相功率
                                        channelData.setcPF(cPF);// C相功率因数

                                        channelData.setnA(nA);// 回路N相电流
                                        channelData.setnT(nT);// 回路N相温度

                                        // 三相时回路值取G相
                                        if (obj.has("G_A")) {
                                            aA = obj.getDouble("G_A") + "";
                                        }
                                        if (obj.has("G_LD")) {
                                            aLd = obj.getDouble("G_LD") + "";
                                        }
                                        if (obj.has("G_T")) {
                                            aT = obj.getDouble("G_T") + "";
                                        }
                                        if (obj.has("G_V")) {
                                            aV = obj.getDouble("G_V") + "";
                                        }
                                        if (obj.has("G_WP")) {
                                            aW = obj.getDouble("G_WP") + "";
                                        }
                                        if (obj.has("G_PF")) {
                                            aPF = obj.getDouble("G_PF") + "";
                                        }
                                    }

                                    // 回路控制状态
                                    String isControl = Tooles
                                            .channelState(address);
                                    // A non-empty state from Tooles.channelState overrides
                                    // OpenClose; "true" means on and any other non-empty text
                                    // means off.
                                    if (isControl != null && isControl.length() > 0) {
                                        oc = isControl.equals("true");
                                    }

                                    // 额定值
                                    if (specification != null) {
                                        if (specification.length() > 0) {
                                            specification = specification
                                                    .replace("A", "");
                                            specification = specification
                                                    .replace("a", "");
                                        }
                                    }

                                    // Line types "120" and "180" force the switch on after the
                                    // override above.
                                    if (lineType != null
                                            && (lineType.equals("120") || lineType
                                            .equals("180"))) {
                                        oc = true;
                                    }

                                    channelData.setInfoId(address);// 回路id号
                                    channelData.setName(name);// 回路名称
                                    channelData.setOc(oc);// 回路上的开关状态
                                    channelData.setAlarm(alarm);// 报警信息
                                    channelData.setVer(ver);// 版本
                                    channelData.setModel(model);// 回路类型
                                    channelData.setSpecification(specification);// 额定
                                    channelData.setEnablectrl(enableNetCtrl);// 是否允许网络控制

                                    // 三相或单相
                                    channelData.setA_v(aV);// 回路A相电压
                                    channelData.setA_a(aA);// 回路A相电流
                                    channelData.setA_t(aT);// 回路A相温度
                                    channelData.setA_ld(aLd);// 回路A相漏电大小
                                    channelData.setA_p(aW);// 回路A相功率

                                    channelData.setPower(power);// 回路总功率
                                    channelData.setMxgy(mxgy);// 月度有功开关阀值
                                    channelData.setMxqy(mxqy);// 月度无功开关阀值
                                    channelData.setMxgw(mxgw);// 月度尖峰功率开关阀值
                                    channelData.setMxdw(mxdw);// 月度低谷功率开关阀值
                                    channelData.setMxld(mxld);// 月度漏点开关阀值
                                    channelData.setMxgl(mxgl);// 月度高能耗次数开关阀值
                                    channelData.setMxgg(mxgg);// 月度过高能耗次数开关阀值

                                    channelData.setControl(control);
                                    channelData.setVisibility(visibility);

                                    if (totalChannelId != null) {
                                        if (totalChannelId.equals("-1")) {
                                            channelData.setDeadLine(true);
                                        }
                                    }

                                    channelData.setTotalChannelId(totalChannelId);

                                    channelData.setA_cosinp(aPF);// A相功率因数

                                    channelData.setType(lineType);

                                    if (address != null && address.length() > 0
                                            && name != null && name.length() > 0) {
                                        // 仅保存当前登录电箱的回路
                                        String loginId = StaticDatas.deviceData
                                                .getLoginId().toUpperCase();
                                        // Unlike the array shape, ownership is judged by the
                                        // serverinfo mac read earlier. A null or empty one stores
                                        // every named breaker, and a match ignores case.
                                        String deviceId = realTimeData.getDeviceId();
                                        if (deviceId == null) {
                                            deviceId = "";
                                        }
                                        boolean isSaveDb = false;
                                        if (deviceId.length() == 0) {
                                            isSaveDb = true;
                                        } else if (loginId.equals(deviceId
                                                .toUpperCase())) {
                                            isSaveDb = true;
                                        }

                                        // Stored breakers update wiring rows, refresh the
                                        // activity's totals, fill the shared maps keyed by address
                                        // and refresh existing switch rows, in the same order as
                                        // the array shape.
                                        if (isSaveDb) {
                                            // 调用方法保存拓扑关系
                                            if (totalChannelId != null
                                                    && totalChannelId.length() > 0) {
                                                String channelId = wiringDB
                                                        .getTotalChannelId(address);

                                                if (channelId != null
                                                        && channelId.length() > 0) {
                                                    if (!totalChannelId
                                                            .equals(channelId)) {
                                                        wiringDB.update(
                                                                address,
                                                                totalChannelId);
                                                    }
                                                } else {
                                                    wiringDB.insert(address,
                                                            totalChannelId);
                                                }
                                            } else {
                                                wiringDB.delete(address);
                                            }

                                            if (StaticDatas.mainActivity != null) {// 刷新每个总回路的实时电量等信息
                                                StaticDatas.mainActivity
                                                        .updateTotalChannelElectricity();
                                            }

                                            StaticDatas.nodeDatas.put(address,
                                                    name);
                                            StaticDatas.channelDatas.put(address,
                                                    channelData);

                                            boolean isExist = controlSwitchsDB
                                                    .check(address);
                                            if (isExist) {
                                                controlSwitchsDB
                                                        .updateDevice(channelData);
                                            }
                                        }

                                        // Every named breaker is added to the data list, stored or
                                        // not; the device id is not touched here because it came
                                        // from serverinfo.
                                        realTimeData.setData(channelData);
                                    }

                                    // JZK2L100 型号的回路
                                    if (model != null && model.contains("JZK2L100")) {
                                        realTimeData.setTotalRoadData(channelData);
                                    }

                                    // 判断电箱里面是否有总回路
                                    if (totalChannelId != null) {
                                        if (totalChannelId.equals("-1")) {
                                            realTimeData.setLineData(channelData);
                                        }
                                    }
                                }

                                // Both lists are sorted in this shape, using the same numeric-id
                                // comparison as the array shape; non-numeric ids compare as 1
                                // against anything.
                                if (realTimeData.getDatas().size() > 1) {
                                    Collections.sort(realTimeData.getDatas(),
                                            new Comparator<Object>() {

                                                @Override
                                                public int compare(Object obj1,
                                                                   Object obj2) {
                                                    ChannelData data1 = (ChannelData) obj1;
                                                    ChannelData data2 = (ChannelData) obj2;

                                                    String channelId1 = data1
                                                            .getInfoId();
                                                    String channelId2 = data2
                                                            .getInfoId();
                                                    int ret = 1;
                                                    if (channelId1 != null
                                                            && channelId2 != null
                                                            && Tooles
                                                            .isNumber(channelId1)
                                                            && Tooles
                                                            .isNumber(channelId2)) {
                                                        if (Integer
                                                                .parseInt(channelId1) < Integer
                                                                .parseInt(channelId2)) {
                                                            ret = -1;
                                                        }
                                                    }
                                                    return ret;
                                                }
                                            });
                                }

                                if (realTimeData.getTotalRoadDatas().size() > 1) {
                                    Collections.sort(
                                            realTimeData.getTotalRoadDatas(),
                                            new Comparator<Object>() {

                                                @Override
                                                public int compare(Object obj1,
                                                                   Object obj2) {
                                                    ChannelData data1 = (ChannelData) obj1;
                                                    ChannelData data2 = (ChannelData) obj2;

                                                    String channelId1 = data1
                                                            .getInfoId();
                                                    String channelId2 = data2
                                                            .getInfoId();
                                                    int ret = 1;
                                                    if (channelId1 != null
                                                            && channelId2 != null
                                                            && Tooles
                                                            .isNumber(channelId1)
                                                            && Tooles
                                                            .isNumber(channelId2)) {
                                                        if (Integer
                                                                .parseInt(channelId1) < Integer
                                                                .parseInt(channelId2)) {
                                                            ret = -1;
                                                        }
                                                    }
                                                    return ret;
                                                }
                                            });
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Both tables are closed only here, after either shape has finished.
        controlSwitchsDB.close();
        wiringDB.close();

        return realTimeData;
    }

    /**
     * 手机APP控制状态
     */
    public static EleApplData analyticalEleApplData(String ret) {
        // Parses the phone-control list of appliances into an EleApplData and also rebuilds
        // StaticDatas.channelEleAppDatas, a map from circuit number to that circuit's appliances.
        EleApplData eleApplData = new EleApplData();

        if (ret != null) {
            if (ret.contains("[{")) {
                if (!ret.contains("\"data\":[{")) {
                    // Wraps a bare array so it can be parsed as an object. Example:
                    // [{"channel":1}] becomes {"data":[{"channel":1}]}. Every "[{" and "}]" is
                    // replaced, so nested arrays of objects are wrapped too.
                    ret = ret.replace("[{", "{\"data\":[{");
                    ret = ret.replace("}]", "}]}");
                }
            }
        }

        // Any text with both brackets sets verId to " ", even one that later fails to parse.
        if (ret.contains("[") && ret.contains("]")) {
            eleApplData.setVerId(" ");
        }

        if (!ret.equals("")) {
            // 对象的情况
            if (ret.indexOf("\"data\":[") != -1) {
                try {
                    eleApplData.setVerId(" ");

                    // The shared map is emptied before parsing, so a reply that fails part-way
                    // leaves it holding only the records read before the error.
                    StaticDatas.channelEleAppDatas.clear();

                    JSONObject json = new JSONObject(ret);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String autoid = "";// 唯一编码
                            String channel = "";// 回路编号
                            String type = "";// 电器类型
                            String name = "";// 设备名称
                            String status = "";// 手机APP控制状态
                            String power = "";// 额定功率
                            String sleeppower = "";// 待机功率

                            if (obj.has("autoid")) {// 唯一编码
                                // autoid and channel are read as numbers; a text autoid that is
                                // not numeric throws and stops the loop for the remaining records.
                                autoid = obj.getLong("autoid") + "";
                            }
                            if (obj.has("channel")) {// 回路编号
                                channel = obj.getInt("channel") + "";
                            }
                            if (obj.has("type")) {// 电器类型
                                type = obj.getString("type");
                            }
                            if (obj.has("name")) {// 设备名称
                                name = obj.getString("name");
                            }

                            if (obj.has("status")) {// 手机APP控制状态
                                status = obj.getString("status");
                            }

                            if (obj.has("power")) {// 额定功率
                                // Rated and standby power are truncated to whole numbers, so
                                // 1500.8 is stored as "1500".
                                power = (int) obj.getDouble("power") + "";
                            }

                            if (obj.has("sleeppower")) {// 待机功率
                                sleeppower = (int) obj.getDouble("sleeppower")
                                        + "";
                            }

                            EleApplRecData eleApplRecData = new EleApplRecData();
                            eleApplRecData.setAutoid(autoid);
                            eleApplRecData.setChannel(channel);
                            eleApplRecData.setType(type);
                            eleApplRecData.setName(name);
                            eleApplRecData.setPower(power);
                            eleApplRecData.setSleeppower(sleeppower);
                            eleApplRecData.setStatus(status);

                            eleApplData.setData(eleApplRecData);

                            // channel is never null here, so a record without a channel key is
                            // grouped under the empty key.
                            if (channel != null) {
                                // Records with the same circuit number are appended to that
                                // circuit's list in reply order.
                                List<EleApplRecData> channelEleAppData = StaticDatas.channelEleAppDatas
                                        .get(channel);
                                if (channelEleAppData == null) {
                                    channelEleAppData = new ArrayList<EleApplRecData>();
                                    channelEleAppData.add(eleApplRecData);

                                    StaticDatas.channelEleAppDatas.put(channel,
                                            channelEleAppData);
                                } else {
                                    channelEleAppData.add(eleApplRecData);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return eleApplData;
    }

    /**
     * 消息状态
     */
    public static AlarmData analyticalAlarmData(String ret) {
        // Splits message records into two lists. Info-type records become state data, deduplicated
        // and normalised; all other types become alarm data, with communication alarms dropped.
        // Info records also refresh StaticDatas.eleAppStateDatas, which maps node to appliance to
        // latest record. Both lists are finally sorted newest first.
        AlarmData alarmData = new AlarmData();

        if (ret != null) {
            if (ret.contains("[{")) {
                if (!ret.contains("\"data\":[{")) {
                    ret = ret.replace("[{", "{\"data\":[{");
                    ret = ret.replace("}]", "}]}");
                }
            }
        }

        if (ret.contains("[") && ret.contains("]")) {
            alarmData.setVerId(" ");
        }

        if (!ret.equals("")) {
            // 对象的情况
            if (ret.indexOf("\"data\":[") != -1) {
                try {
                    alarmData.setVerId(" ");

                    // The shared state map is rebuilt from scratch on every call; a parse error
                    // part-way leaves only the records read before it.
                    StaticDatas.eleAppStateDatas.clear();

                    JSONObject json = new JSONObject(ret);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String autoid = "";// 唯一编码
                            String datetime = "";// 时间
                            String node = "";
                            String type = "";
                            String info = "";
                            String isread = "";
                            String process = "";
                            String mac = "";

                            if (obj.has("autoid")) {
                                autoid = obj.getLong("autoid") + "";
                            }
                            if (obj.has("datetime")) {
                                datetime = obj.getString("datetime");
                            }
                            if (obj.has("node")) {
                                node = obj.getString("node");
                            }
                            if (obj.has("type")) {
                                type = obj.getString("type");
                            }
                            if (obj.has("info")) {
                                info = obj.getString("info");
                            }
                            if (obj.has("isread")) {
                                isread = obj.getString("isread");
                            }
                            if (obj.has("process")) {
                                process = obj.getString("process");
                            }
                            if (obj.has("mac")) {
                                mac = obj.getString("mac");
                            }

                            // The temperature-alarm text is renamed to the temperature-warning
                            // text before anything is stored or compared.
                            if (info != null && info.length() > 0) {
                                if (info.equals("温度报警")) {
                                    info = "温度预警";
                                }
                            }

                            AlarmRecData alarmRecData = new AlarmRecData();
                            alarmRecData.setAutoid(autoid);
                            alarmRecData.setDatetime(datetime);
                            alarmRecData.setNode(node);
                            alarmRecData.setType(type);

                            alarmRecData.setInfo(info);
                            // Boolean.parseBoolean gives true only for "true" in any case; an
                            // empty or missing isread counts as unread.
                            alarmRecData.setIsread(Boolean
                                    .parseBoolean(isread));
                            alarmRecData.setProcess(process);
                            alarmRecData.setMac(mac);

                            boolean add = true;
                            // Only records whose type is the info text go to the state path; every
                            // other type, including a missing one, goes to the alarm path.
                            if (type != null && type.equals("信息")) {
                                if (info != null && info.length() > 0) {
                                    // Normalises state text to on or off. The in-progress
                                    // character is removed first, the stop phrases become off, and
                                    // only then does the run word become on, so the phrase for
                                    // stopping a run is not half-turned into on.
                                    info = info.replace("中", "");

                                    info = info.replace("停止运行", "关");
                                    info = info.replace("已停机", "关");
                                    info = info.replace("已关闭", "关");
                                    info = info.replace("停止", "关");
                                    info = info.replace("关闭", "关");
                                    info = info.replace("停机", "关");

                                    info = info.replace("运行", "开");

                                    alarmRecData.setInfo(info);
                                }
                                // A record equal to the last one added (same node, type, info and
                                // time) is skipped. Otherwise nothing more is added once 31 state
                                // records are held, so the list never exceeds 31.
                                if (alarmData.getStateDatas().size() > 0) {
                                    int index = alarmData.getStateDatas()
                                            .size();
                                    AlarmRecData lastData = alarmData
                                            .getStateDatas().get(index - 1);
                                    String lastNode = lastData.getNode();
                                    String lastType = lastData.getType();
                                    String lastInfo = lastData.getInfo();
                                    String lastDatetime = lastData.getDatetime();

                                    if (lastNode.equals(node)
                                            && lastType.equals(type)
                                            && lastInfo.equals(info)
                                            && lastDatetime.equals(datetime)) {
                                        add = false;
                                    } else {
                                        if (index >= 31) {
                                            add = false;
                                        }
                                    }
                                }

                                if (add) {
                                    alarmData.setStateData(alarmRecData);
                                }

                                // The map key is the info with on, off and run or stop words
                                // removed, so on and off records for the same appliance on the
                                // same node share one key.
                                if (node != null && node.length() > 0
                                        && info != null && info.length() > 0) {
                                    String key = info;
                                    key = key.replace("开", "");
                                    key = key.replace("关", "");

                                    key = key.replace("运行中", "");
                                    key = key.replace("待机中", "");
                                    key = key.replace("已停机", "");
                                    key = key.replace("停止运行", "");
                                    key = key.replace("停止中", "");
                                    key = key.replace("关闭中", "");

                                    key = key.replace("运行", "");
                                    key = key.replace("待机", "");
                                    key = key.replace("停止", "");
                                    key = key.replace("关闭", "");
                                    key = key.replace("停机", "");

                                    // The first record for a node or key is stored as is; later
                                    // ones replace it only when their time is strictly later.
                                    HashMap<String, AlarmRecData> eleAppNodeStateData = StaticDatas.eleAppStateDatas
                                            .get(node);
                                    if (eleAppNodeStateData == null) {
                                        eleAppNodeStateData = new HashMap<String, AlarmRecData>();
                                        eleAppNodeStateData.put(key,
                                                alarmRecData);

                                        StaticDatas.eleAppStateDatas.put(node,
                                                eleAppNodeStateData);
                                    } else {
                                        AlarmRecData nodeRecData = eleAppNodeStateData
                                                .get(key);
                                        if (nodeRecData == null) {

                                            eleAppNodeStateData.put(key,
                                                    alarmRecData);
                                        } else {
                                            String nodeRecDatetime = nodeRecData
                                                    .getDatetime();

                                            // Both times must be non-empty. A time that does not
                                            // match the pattern throws ParseException, which is
                                            // caught outside the loop and ends parsing of all
                                            // remaining records.
                                            if (datetime != null
                                                    && datetime.length() > 0
                                                    && nodeRecDatetime != null
                                                    && nodeRecDatetime.length() > 0) {
                                                SimpleDateFormat sdf = new SimpleDateFormat(
                                                        "yyyy-MM-dd HH:mm:ss");
                                                Date d1 = sdf.parse(datetime);
                                                Date d2 = sdf
                                                        .parse(nodeRecDatetime);

                                                boolean isTrue = d1.after(d2);
                                                if (isTrue) {
                                                    eleAppNodeStateData.put(
                                                            key, alarmRecData);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Communication-alarm records never reach the alarm list; the same
                                // 31 cap and last-record duplicate check apply as for state
                                // records.
                                if (info == null || info.equals("通讯告警")) {
                                    add = false;
                                }
                                if (add) {
                                    if (alarmData.getAlarmDatas().size() > 0) {
                                        int index = alarmData.getAlarmDatas()
                                                .size();
                                        AlarmRecData lastData = alarmData
                                                .getAlarmDatas().get(index - 1);
                                        String lastNode = lastData.getNode();
                                        String lastType = lastData.getType();
                                        String lastInfo = lastData.getInfo();
                                        String lastDatetime = lastData
                                                .getDatetime();

                                        if (lastNode.equals(node)
                                                && lastType.equals(type)
                                                && lastInfo.equals(info)
                                                && lastDatetime
                                                .equals(datetime)) {
                                            add = false;
                                        } else {
                                            if (index >= 31) {
                                                add = false;
                                            }
                                        }
                                    }
                                    if (add) {
                                        alarmData.setAlarmData(alarmRecData);
                                    }
                                }
                            }

                            // Stops reading early in three cases: both lists reach 30; the raw
                            // text has no info-type token and alarms reach 30; or it has no
                            // warning-type token and states reach 30. The tokens are matched
                            // exactly, so "type" : "..." with spaces does not count.
                            if (alarmData.getStateDatas().size() == 30
                                    && alarmData.getAlarmDatas().size() == 30
                                    || (ret.indexOf("\"type\":\"信息\"") == -1 && alarmData
                                    .getAlarmDatas().size() == 30)
                                    || (ret.indexOf("\"type\":\"警告\"") == -1 && alarmData
                                    .getStateDatas().size() == 30)) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sorts newest first by comparing the second time to the first. A pair with an unparseable
        // time compares as 0 and keeps its relative order.
        if (alarmData.getStateDatas().size() > 1) {
            Collections.sort(alarmData.getStateDatas(),
                    new Comparator<Object>() {

                        @Override
                        public int compare(Object obj1, Object obj2) {

                            int ret = 0;
                            try {
                                AlarmRecData data1 = (AlarmRecData) obj1;
                                AlarmRecData data2 = (AlarmRecData) obj2;

                                String datetime1 = data1.getDatetime();
                                String datetime2 = data2.getDatetime();

                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                Date d1 = sdf.parse(datetime1);

                                ret = sdf.parse(datetime2).compareTo(d1);
                            } catch (Exception ex) {
                            }

                            return ret;
                        }
                    });

        }

        if (alarmData.getAlarmDatas().size() > 1) {
            Collections.sort(alarmData.getAlarmDatas(),
                    new Comparator<Object>() {

                        @Override
                        public int compare(Object obj1, Object obj2) {
                            int ret = 0;
                            try {
                                AlarmRecData data1 = (AlarmRecData) obj1;
                                AlarmRecData data2 = (AlarmRecData) obj2;

                                String datetime1 = data1.getDatetime();
                                String datetime2 = data2.getDatetime();

                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                Date d1 = sdf.parse(datetime1);

                                ret = sdf.parse(datetime2).compareTo(d1);
                            } catch (Exception ex) {
                            }

                            return ret;
                        }
                    });
        }

        return alarmData;
    }

    /**
     * 定时定时器
     */
    public static TimerData analyticalTimerData(String ret) {
        // Parses timer records into TimerData with light clean-up of the channel and weekday text;
        // it touches no shared state.
        TimerData timerData = new TimerData();

        if (ret != null) {
            if (ret.contains("[{")) {
                if (!ret.contains("\"data\":[{")) {
                    ret = ret.replace("[{", "{\"data\":[{");
                    ret = ret.replace("}]", "}]}");
                }
            }
        }

        if (ret.contains("[") && ret.contains("]")) {
            timerData.setVerId(" ");
        }

        if (!ret.equals("")) {

            // 对象的情况
            if (ret.indexOf("\"data\":[") != -1) {
                try {
                    timerData.setVerId(" ");
                    JSONObject json = new JSONObject(ret);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String autoid = "";// 唯一编码
                            String channel = "";// 回路编号
                            String weekday = "";// 星期
                            String time = "";// 时间
                            String status = "";// 状态

                            if (obj.has("autoid")) {// 唯一编码
                                autoid = obj.getLong("autoid") + "";
                            }
                            if (obj.has("channel")) {// 回路编号
                                // channel is read as text, so a number becomes its text form, and
                                // spaces are removed afterwards. Example: "1, 2" becomes "1,2".
                                channel = obj.getString("channel");
                            }
                            if (obj.has("weekday")) {// 星期
                                weekday = obj.getString("weekday");
                            }
                            if (obj.has("time")) {// 时间
                                time = obj.getString("time");
                            }

                            if (obj.has("status")) {// 状态
                                status = obj.getString("status");
                            }

                            if (channel != null) {
                                if (channel.length() > 0) {
                                    channel = channel.replace(" ", "");
                                }
                            }

                            // Removes the word null, spaces and commas from the weekday list.
                            // Example: "1, 3,null,5" becomes "135".
                            if (weekday != null) {
                                if (weekday.length() > 0) {
                                    weekday = weekday.replace("null", "");
                                    weekday = weekday.replace(" ", "");
                                    weekday = weekday.replace(",", "");
                                }
                            }

                            TimerRecData timerRecData = new TimerRecData();
                            timerRecData.setAutoid(autoid);
                            timerRecData.setChannel(channel);
                            timerRecData.setWeekday(weekday);
                            timerRecData.setTime(time);
                            timerRecData.setStatus(status);

                            // Records are kept in reply order and are not deduplicated.
                            timerData.setData(timerRecData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return timerData;
    }

    /**
     * 实时电量
     */
    public static ElectricityData analyticalElectricityData(String ret) {
        // Builds a map from circuit number to last-month, this-month and this-year energy, all
        // kept as the reply's text.
        ElectricityData electricityData = new ElectricityData();

        if (ret != null) {
            if (ret.contains("[{")) {
                if (!ret.contains("\"data\":[{")) {
                    ret = ret.replace("[{", "{\"data\":[{");
                    ret = ret.replace("}]", "}]}");
                }
            }
        }

        if (ret.contains("[") && ret.contains("]")) {
            electricityData.setVerId(" ");
        }

        if (!ret.equals("")) {
            // 对象的情况
            if (ret.indexOf("\"data\":[") != -1) {
                try {
                    electricityData.setVerId(" ");

                    JSONObject json = new JSONObject(ret);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String channel = "";
                            String last_electricity = "";
                            String curmonth_electricity = "";
                            String curyear_electricity = "";

                            if (obj.has("channel")) {
                                channel = obj.getString("channel");// 回路编号
                            }
                            if (obj.has("lastmonth")) {
                                last_electricity = obj.getString("lastmonth");// 上月电量
                            }
                            if (obj.has("curmonth")) {
                                curmonth_electricity = obj.getString("curmonth");
                            }
                            if (obj.has("curyear")) {
                                curyear_electricity = obj.getString("curyear");
                            }

                            // A record without a channel is dropped, and a later record for the
                            // same channel replaces the earlier one in the map.
                            if (channel != null && channel.length() > 0) {
                                ElectricityRecData electricityData2 = new ElectricityRecData();

                                electricityData2.setChannel(channel);
                                electricityData2
                                        .setLast_electricity(last_electricity);
                                electricityData2
                                        .setCurmonth_electricity(curmonth_electricity);
                                electricityData2
                                        .setCuryear_electricity(curyear_electricity);

                                electricityData.getDatas().put(channel,
                                        electricityData2);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return electricityData;
    }

    /**
     * 命令
     */
    public static String analyticalCMD(String ret) {
        // Returns null on success, the server message on a non-zero code that has one, and the
        // default failure text otherwise, including replies without a code token or that fail to
        // parse.
        String isToast = "失败";
        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                String code = "";
                // A numeric code goes through getInt and a text code is used as is, so the text
                // "00" does not count as success.
                if (json.get("code") != null
                        && (json.get("code") instanceof Number)) {
                    code = json.getInt("code") + "";
                } else {
                    code = json.getString("code");
                }

                String message = "";
                if (json.has("message")) {
                    message = json.getString("message");
                }

                if (code != null && code.equals("0")) {
                    isToast = null;
                } else if (code != null && !code.equals("0")
                        && message.length() > 0) {
                    isToast = message;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isToast;
    }

    /**
     * 漏电状态
     */
    public static LeakData analyticalLeak(String ret) {
        // Reads name and value pairs for the leak check: the on flag, the schedule and the last
        // check time. Unknown names are ignored.
        LeakData leakData = new LeakData();

        if (ret != null) {
            if (ret.contains("[{")) {
                if (!ret.contains("\"data\":[{")) {
                    ret = ret.replace("[{", "{\"data\":[{");
                    ret = ret.replace("}]", "}]}");
                }
            }
        }

        // Unlike the parsers above, a null or empty ret is checked before use and simply returns
        // an empty LeakData.
        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":[") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String name = "";
                        String value = "";

                        if (obj.has("name")) {
                            name = obj.getString("name");
                        }
                        if (obj.has("value")) {
                            value = obj.getString("value");
                        }

                        // Pairs with an empty name or value are skipped, so an empty value never
                        // clears a field set earlier.
                        if (name != null && name.length() > 0 && value != null
                                && value.length() > 0) {
                            if (name.equals("LEAKCHECK")) {// 漏电检测是否开启
                                leakData.setState(Boolean.parseBoolean(value));
                            } else if (name.equals("LEAKCHECKDATE")) {// 漏电检测时间
                                // The schedule value is split on commas. Example: "15,8,30" gives
                                // date "15", hour "8" and minutes "30". "15" alone sets only the
                                // date, and two parts also set only the date.
                                String[] values = value.split(",");

                                String date = values[0];
                                if (values.length == 3) {
                                    if (values[1].length() > 0
                                            && values[2].length() > 0) {
                                        String hour = values[1];
                                        String minutes = values[2];

                                        leakData.setHour(hour);
                                        leakData.setMinutes(minutes);
                                    }
                                }
                                leakData.setDate(date);
                            } else if (name.equals("LASTLEAKCHECKDATE")) {// 最后一次漏电检测时间
                                leakData.setDatetime(value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return leakData;
    }

    /**
     * 天气
     */
    public static WeatherData analyticalWeatherData(String ret) {
        // Returns null for empty text, or when the data object or its wendu, city or forecast keys
        // are missing, because the result is built only after all of them are read.
        WeatherData data = null;

        if (!ret.equals("")) {

            try {
                JSONObject json = new JSONObject(ret);
                JSONObject objs = json.getJSONObject("data");
                if (objs != null) {
                    // These getString calls throw on a missing key, so a reply without wendu or
                    // city yields null rather than empty fields.
                    String wendu = objs.getString("wendu");// 温度
                    String city = objs.getString("city");// 城市
                    JSONArray array = objs.getJSONArray("forecast");

                    String date = "";
                    String type = "";
                    String feng = "";
                    String wendus = "";

                    if (array != null && array.length() > 0) {
                        // Only the first forecast entry is used; a missing subkey in it throws and
                        // makes the whole result null.
                        JSONObject forecast = array.getJSONObject(0);
                        String fengxiang = forecast.getString("fengxiang"); // 风向
                        String fengli = forecast.getString("fengli"); // 风力
                        String high = forecast.getString("high"); // 高温
                        String low = forecast.getString("low");// 低温
                        type = forecast.getString("type");// 天气类型
                        date = forecast.getString("date");// 日期

                        if (fengxiang == null) {
                            fengxiang = "";
                        }
                        if (fengli == null) {
                            fengli = "";
                        }

                        // The light-wind text that carries a level suffix is shortened to the bare
                        // light-wind word, and the direction is joined to the force with a space
                        // when present.
                        if (fengli.length() > 0) {
                            fengli = fengli.replace("微风级", "微风");
                        }
                        if (fengxiang.length() > 0) {
                            feng = fengxiang + " " + fengli;
                        } else {
                            feng = fengli;
                        }

                        if (high == null) {
                            high = "";
                        }
                        // Removes the high and low labels with their trailing space, and the range
                        // is built only when both remain non-empty, as high~low.
                        if (high.length() > 0) {
                            high = high.replace("高温 ", "");
                        }

                        if (low == null) {
                            low = "";
                        }
                        if (low.length() > 0) {
                            low = low.replace("低温 ", "");
                        }

                        if (high.length() > 0 && low.length() > 0) {
                            wendus = high + "~" + low;
                        }

                        if (type == null) {
                            type = "";
                        }

                        if (date == null) {
                            date = "";
                        }

                        // The forecast date is prefixed with the current year and month from the
                        // device clock, and a space is added after the day character.
                        if (date.length() > 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy年M月");
                            String times = sdf.format(new Date());
                            times = times + date;
                            times = times.replace("日", "日 ");
                            date = times;
                        }
                    }

                    if (wendu == null) {
                        wendu = "";
                    }
                    // The degree word is appended only to a non-empty current temperature.
                    if (wendu.length() > 0) {
                        wendu = wendu + "度";
                    }
                    if (city == null) {
                        city = "";
                    }

                    data = new WeatherData();
                    data.setCity(city);// 地点
                    data.setWendu(wendu);// 当前温度
                    data.setWendus(wendus);// 今日温度用～连接
                    data.setType(type);// 天气情况
                    data.setFeng(feng);// 风向 风力
                    data.setDate(date);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * 时用电量
     */
    public static MyChartData analyticalPowerHour(String ret) {
        // Builds a chart series of hourly energy. Each element adds an hour and value pair, and
        // min and max track the bounds used for the axis.
        int max = 0;
        int min = 0;

        MyChartData dataRecord = new MyChartData();
        // Without a "data":[ token the empty chart is returned with no min or max set.
        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":[") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        int hour = 0;
                        String electricity = "";

                        if (obj.has("hour")) {
                            if (obj.get("hour") instanceof String) {
                                hour = 0;
                                String strValue = obj.getString("hour");
                                // One leading zero is removed from a text hour, so "08" becomes 8
                                // and "0" stays 0; text that is still not numeric leaves the hour
                                // at 0.
                                if (strValue != null && strValue.length() > 1
                                        && strValue.charAt(0) == '0') {
                                    strValue = strValue.substring(1,
                                            strValue.length());
                                }
                                if (Tooles.isNumber(strValue)) {
                                    hour = Integer.parseInt(strValue);
                                }
                            } else if (obj.get("hour") instanceof Number) {
                                hour = obj.getInt("hour");
                            }
                        }
                        if (obj.has("electricity")) {
                            if (obj.get("electricity") instanceof String) {
                                electricity = obj.getString("electricity");
                            } else if (obj.get("electricity") instanceof Number) {
                                // A numeric value is turned into text through float, so its text
                                // has float precision.
                                electricity = (float) obj.getDouble("electricity") + "";
                            }

                            if (electricity != null && electricity.length() > 0) {
                                if (Tooles.isNumber(electricity)) {
                                    double value = Double
                                            .parseDouble(electricity);
                                    // Negative readings are clamped to "0" in both the stored text
                                    // and the bounds.
                                    if (value < 0) {
                                        electricity = "0";
                                        value = 0.0;
                                    }

                                    // min uses the truncated value and max the rounded value.
                                    // Example: 3.6 gives min 3 and max 4, so the axis always
                                    // covers the reading.
                                    int minValue = (int) value;
                                    int maxValue = (int) Math.round(value);

                                    // Only the first element can reset min and max from their 0
                                    // start. If that element lacks a usable value, min stays at 0
                                    // or less and max at 0 or more.
                                    if (i == 0 || min > minValue) {
                                        min = minValue;
                                    }

                                    if (i == 0 || max < maxValue) {
                                        max = maxValue;
                                    }
                                }
                            }
                        }

                        // Every element is added, even when its value is empty or not numeric.
                        dataRecord.setData(hour, electricity);

                    }
                }

                // The bounds are set only after the whole array is read; a parse error skips them.
                dataRecord.setMin(min);
                dataRecord.setMax(max);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dataRecord;
    }

    /**
     * 日用电量
     */
    public static MyChartData analyticalPowerDay(String ret) {
        // Same as the hourly series, but keyed by day of month turned into a zero-based index.
        int max = 0;
        int min = 0;

        MyChartData dataRecord = new MyChartData();
        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":[") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        int day = 0;
                        String electricity = "";

                        if (obj.has("day")) {
                            if (obj.get("day") instanceof String) {
                                day = 0;
                                String strValue = obj.getString("day");

                                if (strValue != null && strValue.length() > 1
                                        && strValue.charAt(0) == '0') {
                                    strValue = strValue.substring(1,
                                            strValue.length());
                                }

                                if (Tooles.isNumber(strValue)) {
                                    day = Integer.parseInt(strValue);
                                    // Day 1 goes to index 0 and day 31 to 30. A missing or
                                    // non-numeric day stays 0, the same slot as day 1.
                                    day = day - 1;
                                }
                            } else if (obj.get("day") instanceof Number) {
                                // A numeric day is shifted by one like a text day.
                                day = obj.getInt("day");
                                day = day - 1;
                            }
                        }
                        if (obj.has("electricity")) {
                            if (obj.get("electricity") instanceof String) {
                                electricity = obj.getString("electricity");
                            } else if (obj.get("electricity") instanceof Number) {
                                electricity = (float) obj.getDouble("electricity") + "";
                            }

                            if (electricity != null && electricity.length() > 0) {
                                if (Tooles.isNumber(electricity)) {
                                    double value = Double
                                            .parseDouble(electricity);
                                    if (value < 0) {
                                        electricity = "0";
                                        value = 0.0;
                                    }

                                    int minValue = (int) value;
                                    int maxValue = (int) Math.round(value);

                                    if (i == 0 || min > minValue) {
                                        min = minValue;
                                    }

                                    if (i == 0 || max < maxValue) {
                                        max = maxValue;
                                    }
                                }
                            }
                        }

                        // Values get the same clamping and bounds rules as the hourly series.
                        dataRecord.setData(day, electricity);
                    }
                }

                dataRecord.setMin(min);
                dataRecord.setMax(max);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dataRecord;
    }

    /**
     * 时用电压
     */
    public static MyChartData analyticalVoltageHour(String ret) {
        // Voltage per hour, with the same hour parsing, negative clamping and min and max rules as
        // the hourly energy series.
        int max = 0;
        int min = 0;

        MyChartData dataRecord = new MyChartData();
        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":[") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        int hour = 0;
                        String voltage = "";

                        if (obj.has("hour")) {
                            if (obj.get("hour") instanceof String) {
                                hour = 0;
                                String strValue = obj.getString("hour");

                                if (strValue != null && strValue.length() > 1
                                        && strValue.charAt(0) == '0') {
                                    strValue = strValue.substring(1,
                                            strValue.length());
                                }

                                if (Tooles.isNumber(strValue)) {
                                    hour = Integer.parseInt(strValue);
                                }
                            } else if (obj.get("hour") instanceof Number) {
                                hour = obj.getInt("hour");
                            }
                        }
                        if (obj.has("voltage")) {
                            if (obj.get("voltage") instanceof String) {
                                voltage = obj.getString("voltage");
                            } else if (obj.get("voltage") instanceof Number) {
                                voltage = (float) obj.getDouble("voltage") + "";
                            }

                            if (voltage != null && voltage.length() > 0) {
                                if (Tooles.isNumber(voltage)) {
                                    double value = Double.parseDouble(voltage);
                                    if (value < 0) {
                                        voltage = "0";
                                        value = 0.0;
                                    }

                                    int minValue = (int) value;
                                    int maxValue = (int) Math.round(value);

                                    if (i == 0 || min > minValue) {
                                        min = minValue;
                                    }

                                    if (i == 0 || max < maxValue) {
                                        max = maxValue;
                                    }
                                }
                            }
                        }

                        // Every element is added, even one without a usable voltage.
                        dataRecord.setData(hour, voltage);
                    }
                }

                dataRecord.setMin(min);
                dataRecord.setMax(max);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dataRecord;
    }

    /**
     * 日用电压
     */
    public static MyChartData analyticalVoltageDay(String ret) {
        // Voltage per day, with the zero-based day index and the same value rules as the daily
        // energy series.
        int max = 0;
        int min = 0;

        MyChartData dataRecord = new MyChartData();
        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":[") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        int day = 0;
                        String voltage = "";

                        if (obj.has("day")) {
                            if (obj.get("day") instanceof String) {
                                day = 0;
                                String strValue = obj.getString("day");

                                if (strValue != null && strValue.length() > 1
                                        && strValue.charAt(0) == '0') {
                                    strValue = strValue.substring(1,
                                            strValue.length());
                                }

                                if (Tooles.isNumber(strValue)) {
                                    day = Integer.parseInt(strValue);
                                    // Day 1 goes to index 0, as in the daily energy series.
                                    day = day - 1;
                                }
                            } else if (obj.get("day") instanceof Number) {
                                day = obj.getInt("day");
                                day = day - 1;
                            }
                        }
                        if (obj.has("voltage")) {
                            if (obj.get("voltage") instanceof String) {
                                voltage = obj.getString("voltage");
                            } else if (obj.get("voltage") instanceof Number) {
                                voltage = (float) obj.getDouble("voltage") + "";
                            }

                            if (voltage != null && voltage.length() > 0) {
                                if (Tooles.isNumber(voltage)) {
                                    double value = Double.parseDouble(voltage);
                                    if (value < 0) {
                                        voltage = "0";
                                        value = 0.0;
                                    }

                                    int minValue = (int) value;
                                    int maxValue = (int) Math.round(value);

                                    if (i == 0 || min > minValue) {
                                        min = minValue;
                                    }

                                    if (i == 0 || max < maxValue) {
                                        max = maxValue;
                                    }
                                }
                            }
                        }

                        dataRecord.setData(day, voltage);
                    }
                }

                dataRecord.setMin(min);
                dataRecord.setMax(max);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dataRecord;
    }

    /**
     * 登录不带验证码登录
     */
    public static String analyticalAccountLogin(String ret) {
        // Returns null on success, the server message when the code is "1" and has one, and the
        // default login-failure text for every other case, including other non-zero codes.
        String isToast = "登陆失败";

        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                // 0表示登陆成功1表示登陆失败
                String code = json.getString("code");

                String message = "";
                if (json.has("message")) {
                    message = json.getString("message");
                }

                // A data value that is not an object throws and is caught, so the default failure
                // text is returned.
                JSONObject datas = null;
                if (json.has("data")) {
                    datas = json.getJSONObject("data");
                }

                // Success needs both code "0" and a data object; only then is a new
                // AccountLoginData built and published to StaticDatas.accountData.
                if (code != null && code.equals("0") && datas != null) {
                    isToast = null;

                    AccountLoginData accountData = new AccountLoginData();
                    if (datas.has("projectCode")) {
                        accountData.setProjectCode(datas
                                .getString("projectCode"));
                    }

                    if (datas.has("userName")) {
                        accountData.setUserName(datas.getString("userName"));
                    }

                    if (datas.has("projectName")) {
                        accountData.setProjectName(datas
                                .getString("projectName"));
                    }

                    if (datas.has("datas")) {
                        JSONArray array = datas.getJSONArray("datas");

                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject buildObj = array.getJSONObject(i);

                                if (buildObj.has("build")) {
                                    String buildData = buildObj
                                            .getString("build");
                                    // Empty build names are skipped and the rest are added in
                                    // reply order.
                                    if (buildData.length() > 0) {
                                        accountData.setData(buildData);
                                    }
                                }
                            }

                            if (accountData.getDatas().size() > 1) {
                                // The build list is put in its elements' natural order before
                                // being published.
                                Collections.sort(accountData.getDatas());
                            }
                        }
                    }

                    // Replaces the previous account data whole, even when no build list came back.
                    StaticDatas.accountData = accountData;
                } else if (code != null && code.equals("1")
                        && message.length() > 0) {
                    isToast = message;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isToast;
    }

    /**
     * 告警信息(通讯告警)
     */
    public static UptownAlarmData analyticalUptownAlarms(String ret) {
        // Returns null unless a "data" object parses; once it does, a result is returned even if
        // the list below fails part-way.
        UptownAlarmData alarmData = null;

        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONObject datas = json.getJSONObject("data");

                alarmData = new UptownAlarmData();
                if (datas.has("total")) {
                    alarmData.setTotal(datas.getInt("total"));
                }
                if (datas.has("page")) {
                    alarmData.setPage(datas.getInt("page"));
                }

                if (datas.has("datas")) {
                    JSONArray array = datas.getJSONArray("datas");
                    if (array != null && array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String device = "";
                            String time = "";
                            String info = "";
                            String build = "";
                            String unit = "";
                            String room = "";
                            String name = "";
                            String phone = "";

                            if (obj.has("device")) {
                                device = obj.getString("device");
                            }
                            if (obj.has("time")) {
                                time = obj.getString("time");
                            }
                            if (obj.has("info")) {
                                info = obj.getString("info");
                            }
                            if (obj.has("build")) {
                                build = obj.getString("build");
                            }
                            if (obj.has("unit")) {
                                unit = obj.getString("unit");
                            }
                            if (obj.has("room")) {
                                room = obj.getString("room");
                            }
                            if (obj.has("name")) {
                                name = obj.getString("name");
                            }
                            if (obj.has("phone")) {
                                phone = obj.getString("phone");
                            }

                            // Strips the building, unit and room suffixes, so "3" plus the
                            // building character becomes "3".
                            if (build.length() > 0) {
                                build = build.replace("栋", "");
                            }
                            if (unit.length() > 0) {
                                unit = unit.replace("单元", "");
                            }
                            if (room.length() > 0) {
                                room = room.replace("号", "");
                            }

                            AccountInforData accountInforData = new AccountInforData();
                            accountInforData.setName(name);
                            accountInforData.setPhone(phone);
                            accountInforData.setDevice(device);
                            accountInforData.setBuildNumber(build);
                            accountInforData.setUnitNumber(unit);
                            accountInforData.setRoomNumber(room);

                            AlarmRecData alarmRecData = new AlarmRecData();
                            alarmRecData.setInfo(info);
                            // Records from this list are always marked read.
                            alarmRecData.setIsread(true);
                            alarmRecData.setDatetime(time);

                            accountInforData.setAlarmData(alarmRecData);

                            // Entries keep reply order; total and page are stored as sent.
                            alarmData.setData(accountInforData);
                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return alarmData;
    }

    /**
     * 告警信息(月告警)
     */
    public static UptownAlarmData analyticalUptownMonthAlarms(String ret) {
        // Same paging shape as the communication alarms, but each entry becomes an
        // AccountAlarmData with day, unit, room, type and time.
        UptownAlarmData alarmData = null;

        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONObject datas = json.getJSONObject("data");

                alarmData = new UptownAlarmData();
                if (datas.has("total")) {
                    alarmData.setTotal(datas.getInt("total"));
                }
                if (datas.has("page")) {
                    alarmData.setPage(datas.getInt("page"));
                }

                if (datas.has("datas")) {
                    JSONArray array = datas.getJSONArray("datas");
                    if (array != null && array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String day = "";
                            String time = "";
                            String type = "";
                            String unit = "";
                            String room = "";

                            if (obj.has("day")) {
                                // day is read with getInt, so a non-numeric day throws and stops
                                // the remaining entries.
                                day = obj.getInt("day") + "";
                            }
                            if (obj.has("time")) {
                                time = obj.getString("time");
                            }
                            if (obj.has("info")) {
                                // The record's info text is stored as its type.
                                type = obj.getString("info");
                            }

                            if (obj.has("unit")) {
                                unit = obj.getString("unit");
                            }
                            if (obj.has("room")) {
                                room = obj.getString("room");
                            }

                            if (unit.length() > 0) {
                                unit = unit.replace("单元", "");
                            }
                            if (room.length() > 0) {
                                room = room.replace("号", "");
                            }

                            AccountAlarmData accountData = new AccountAlarmData();
                            accountData.setDay(day);
                            accountData.setUnitNumber(unit);
                            accountData.setRoomNumber(room);
                            accountData.setType(type);
                            accountData.setTime(time);

                            alarmData.setData(accountData);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return alarmData;
    }

    /**
     * 总功率
     */
    public static List<String> analyticalCPower(String ret) {
        // Returns an empty list unless the data object has a datas text longer than three
        // characters, which is then passed to Tooles.StringReplace.
        List<String> datas = new ArrayList<String>();

        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":") != -1) {
            try {
                JSONObject obj = new JSONObject(ret);
                JSONObject objs = obj.getJSONObject("data");

                if (objs.has("datas")) {
                    String data = "";
                    if (objs.has("datas")) {
                        data = objs.getString("datas");
                    }
                    if (data != null && data.length() > 3) {
                        datas = Tooles.StringReplace(data);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return datas;
    }


    /**
     * 告警状态和通讯告警
     */
    public static String analyticalResponse(String ret) {
        // Same result rules as analyticalCMD, except the code is always read as text.
        String isToast = "失败";

        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                // 0表示成功
                String code = json.getString("code");

                String message = "";
                if (json.has("message")) {
                    message = json.getString("message");
                }

                // Code "0" gives null; any other code gives its message when non-empty and the
                // default failure text otherwise.
                if (code != null && code.equals("0")) {
                    isToast = null;
                } else if (code != null && !code.equals("0")
                        && message.length() > 0) {
                    isToast = message;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isToast;
    }

    /**
     * 告警状态和通讯告警
     */
    public static String analyticalResponse1(String ret) {
        // Returns the code itself as text; the default failure text remains only when the reply
        // has no code token or fails to parse.
        String isToast = "失败";

        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);

                if (json.has("code")) {
                    isToast = json.getString("code");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isToast;
    }

    /**
     * 登录
     */
    public static String analyticalUserLogin(String ret, Context context) {
        // Returns null on success, the server message on a non-zero code that has one, and the
        // default login-failure text otherwise.
        String isToast = "登录失败";

        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                // 0表示登陆成功
                String code = json.getString("code");

                String message = "";
                if (json.has("message")) {
                    message = json.getString("message");
                }

                // A reply without data or userId keeps userId null, so even code "0" then counts
                // as a failure.
                String userId = null;
                if (json.has("data")) {
                    JSONObject obj = json.getJSONObject("data");
                    if (obj.has("userId")) {
                        userId = obj.getString("userId");
                    }
                }

                // On success the user id is published to StaticDatas before Tooles.saveLoginData
                // persists it.
                if (code != null && code.equals("0") && userId != null
                        && userId.length() > 0) {
                    isToast = null;
                    StaticDatas.userId = userId;

                    Tooles.saveLoginData(userId, context);
                } else if (code != null && !code.equals("0")
                        && message.length() > 0) {
                    isToast = message;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isToast;
    }

    /**
     * 获取用户信息
     */
    public static UserData analyticalUserInfo(String ret) {
        // Returns null unless the code is "0" and a data object exists; missing profile keys
        // become empty text.
        UserData userData = null;

        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                String code = json.getString("code");

                JSONObject obj = null;
                if (json.has("data")) {
                    obj = json.getJSONObject("data");
                }

                if (code != null && code.equals("0") && obj != null) {

                    String iconUrl = "";// 头像地址
                    String nickName = "";// 昵称
                    String userName = "";// 姓名
                    String address = "";// 住址
                    String telephone = "";// 手机号

                    if (obj.has("iconUrl")) {
                        iconUrl = obj.getString("iconUrl");
                    }
                    if (obj.has("nickName")) {
                        nickName = obj.getString("nickName");
                    }
                    if (obj.has("userName")) {
                        userName = obj.getString("userName");
                    }
                    if (obj.has("address")) {
                        address = obj.getString("address");
                    }
                    if (obj.has("telephone")) {
                        telephone = obj.getString("telephone");
                    }

                    userData = new UserData();
                    userData.setIconURL(iconUrl);
                    userData.setNickName(nickName);
                    userData.setUserName(userName);
                    userData.setAddress(address);
                    userData.setTelephone(telephone);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return userData;
    }

    /**
     * 获取用户设备
     */
    public static List<DeviceData> analyticalUserDevices(String ret,
                                                         Context context) {
        // Returns null unless the code is "0" and a data array exists; otherwise it returns a
        // list, possibly empty.
        List<DeviceData> datas = null;

        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                String code = json.getString("code");

                JSONArray array = null;
                if (json.has("data")) {
                    array = json.getJSONArray("data");
                }

                if (code != null && code.equals("0") && array != null) {
                    datas = new ArrayList<DeviceData>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String mac = "";// 唯一编码
                        String pwd = "";// 登录密码
                        String name = "";// 电箱名称
                        String city = "";// 城市

                        if (obj.has("mac")) {
                            mac = obj.getString("mac");
                        }
                        if (obj.has("password")) {
                            pwd = obj.getString("password");
                        }
                        if (obj.has("name")) {
                            name = obj.getString("name");
                        }
                        if (obj.has("city")) {
                            city = obj.getString("city");
                        }

                        // 从本地设备库中删除该mac
                        if (mac != null && mac.length() > 0) {
                            // Each returned mac is deleted from the local device table, opening
                            // and closing the table per device. Devices without a mac are neither
                            // deleted nor listed.
                            DevicesDB deviceDB = new DevicesDB(context);
                            deviceDB.open();
                            deviceDB.delete(mac);
                            deviceDB.close();

                            DeviceData deviceData = new DeviceData();
                            deviceData.setLoginId(mac);
                            deviceData.setPasswork(pwd);
                            deviceData.setName(name);
                            deviceData.setCity(city);

                            datas.add(deviceData);
                        }

                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return datas;
    }

    /**
     * 获取用户设备(二维码)
     */
    public static void analyticalQrCodeUserDevices(String ret,
                                                   List<DeviceData> boxDataList) {
        // Refills the caller's list in place. It is cleared first, so a bad or failed reply leaves
        // it empty.
        if (boxDataList != null) {
            boxDataList.clear();
            if (ret != null && ret.length() > 0
                    && ret.indexOf("\"code\":") != -1) {
                try {
                    JSONObject json = new JSONObject(ret);
                    String code = json.getString("code");

                    JSONArray array = null;
                    if (json.has("data")) {
                        array = json.getJSONArray("data");
                    }

                    // A success code without a data array makes array.length() throw; the catch
                    // below then leaves the list empty.
                    if (code != null && code.equals("0")
                            && boxDataList != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String mac = "";// 唯一编码
                            String pwd = "";// 登录密码
                            String name = "";// 电箱名称
                            String city = "";// 城市

                            if (obj.has("mac")) {
                                mac = obj.getString("mac");
                            }
                            if (obj.has("password")) {
                                pwd = obj.getString("password");
                            }
                            if (obj.has("name")) {
                                name = obj.getString("name");
                            }
                            if (obj.has("city")) {
                                city = obj.getString("city");
                            }

                            if (mac != null && mac.length() > 0) {
                                DeviceData deviceData = new DeviceData();
                                deviceData.setLoginId(mac);
                                deviceData.setPasswork(pwd);
                                deviceData.setName(name);
                                deviceData.setCity(city);
                                // Every listed device starts unselected.
                                deviceData.setChoose(false);

                                boxDataList.add(deviceData);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * 获取Wifi列表
     */
    public static WifiData analyticalWifis(String ret) {
        // Returns null for empty text, a missing code or curwifi key, a non-zero code or a missing
        // data array.
        WifiData wifiData = null;

        if (ret == null || ret.length() == 0) {
            return wifiData;
        }

        if (ret != null && ret.length() > 0 && ret.indexOf("\"code\":") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                String code = json.getString("code");
                // curwifi is required: a reply without it throws and is caught, giving null.
                String curwifi = json.getString("curwifi");
                JSONArray array = null;
                if (json.has("data")) {
                    array = json.getJSONArray("data");
                }

                if (curwifi == null) {
                    curwifi = "";
                }

                if (code != null && code.equals("0") && array != null) {

                    wifiData = new WifiData();
                    wifiData.setCurwifi(curwifi);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String wifi = "";// wifi名称

                        if (obj.has("wifi")) {
                            wifi = obj.getString("wifi");
                        }

                        // Entries with an empty or missing network name are skipped.
                        if (wifi != null && wifi.length() > 0) {
                            wifiData.setWifi(wifi);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return wifiData;
    }

    /**
     * Wifi名称(ssid)
     */
    public static void analyticalSSID(String ret) {
        // Only writes the SSID onto the current device, so without one nothing is parsed.
        if (StaticDatas.deviceData == null) {
            return;
        }

        if (ret != null) {
            if (ret.contains("[{")) {
                if (!ret.contains("\"data\":[{")) {
                    ret = ret.replace("[{", "{\"data\":[{");
                    ret = ret.replace("}]", "}]}");
                }
            }
        }

        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":[") != -1) {
            try {
                JSONObject json = new JSONObject(ret);
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String name = "";
                        String value = "";

                        if (obj.has("name")) {
                            name = obj.getString("name");
                        }
                        if (obj.has("value")) {
                            value = obj.getString("value");
                        }

                        if (name != null && name.length() > 0 && value != null
                                && value.length() > 0) {
                            // Stops at the first SSID entry with a non-empty value; later SSID
                            // entries are ignored.
                            if (name.equals("SSID")) {
                                StaticDatas.deviceData.setSsID(value);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Refills the caller's scene list in place from a "data" array. It is cleared first, so a
     * failed parse leaves only the scenes read before the error.
     */
    public static void analyticalCombineScene(List<CombineScenData> datas,
                                              String ret) {
        if (datas != null) {
            datas.clear();
            if (ret != null && ret.length() > 0
                    && ret.indexOf("\"data\":[") != -1) {
                try {
                    JSONObject json = new JSONObject(ret);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String id = "";// 唯一编码
                            String name = "";// 场景名称
                            String staffId = ""; // 用户ID
                            String timeRanges = ""; // 时间段
                            String weekday = ""; // 生效日期

                            if (obj.has("id")) {
                                id = obj.getString("id");
                            }
                            if (obj.has("name")) {
                                name = obj.getString("name");
                            }
                            if (obj.has("staffId")) {
                                staffId = obj.getString("staffId");
                            }
                            if (obj.has("status")) {
                                obj.getString("status");
                            }
                            if (obj.has("timeRanges")) {
                                timeRanges = obj.getString("timeRanges");
                            }
                            if (obj.has("weekday")) {
                                weekday = obj.getString("weekday");
                            }
                            CombineScenData data = new CombineScenData();
                            data.setId(id);
                            data.setName(name);
                            data.setStaffId(staffId);
                            data.setTimeRanges(timeRanges);
                            data.setWeekday(weekday);

                            // Scenes are appended in reply order with missing fields as empty
                            // text.
                            datas.add(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses a scene detail whose data holds conditions and actions arrays and one scene object.
     * The result is filled only when all three parse; otherwise it is returned empty.
     */
    public static CombineScenDetailData analyticalCombineSceneDetail(String ret) {
        CombineScenDetailData data = new CombineScenDetailData();

        if (ret != null && ret.length() > 0 && ret.indexOf("\"data\":") != -1) {
            try {
                List<ConditionData> conditionDatas = new ArrayList<>();
                List<ActionData> actionDatas = new ArrayList<>();
                List<CombineScenData> scenDatas = new ArrayList<>();
                CombineScenData scenData = new CombineScenData();

                JSONObject jsonObject = new JSONObject(ret);

                String dataStr = "";
                if (jsonObject.has("data")) {
                    // getString on an object value returns its JSON text, which is parsed again
                    // below.
                    dataStr = jsonObject.getString("data");
                }

                JSONObject json = new JSONObject(dataStr);

                String conditionsStr = "";
                if (json.has("conditions")) {
                    conditionsStr = json.getString("conditions");
                }

                String actionsStr = "";
                if (json.has("actions")) {
                    actionsStr = json.getString("actions");
                }

                String scenStr = "";
                if (json.has("scene")) {
                    scenStr = json.getString("scene");
                }

                // A missing conditions or actions key leaves empty text, and parsing empty text
                // throws. The catch then skips all setters, so both keys are in effect required.
                JSONArray array = new JSONArray(conditionsStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    String id = "";// 唯一编码
                    String mac = "";// 电箱ID
                    String addrs = ""; // 回路号
                    String elecType = ""; // 电量类型
                    String calcType = ""; // 计算类型
                    String compType = ""; // 比较条件
                    String compValue = ""; // 条件值
                    String logicType = "";

                    if (obj.has("id")) {
                        id = obj.getString("id");
                    }
                    if (obj.has("mac")) {
                        mac = obj.getString("mac");
                    }
                    if (obj.has("addrs")) {
                        addrs = obj.getString("addrs");
                    }
                    if (obj.has("elecType")) {
                        elecType = obj.getString("elecType");
                    }
                    if (obj.has("calcType")) {
                        calcType = obj.getString("calcType");
                    }
                    if (obj.has("compType")) {
                        compType = obj.getString("compType");
                    }
                    if (obj.has("compValue")) {
                        compValue = obj.getString("compValue");
                    }
                    if (obj.has("logicType")) {
                        logicType = obj.getString("logicType");
                    }

                    ConditionData conditionData = new ConditionData();
                    conditionData.setId(id);
                    conditionData.setMac(mac);
                    conditionData.setAddrs(addrs);
                    conditionData.setElecType(elecType);
                    conditionData.setCalcType(calcType);
                    conditionData.setCompType(compType);
                    conditionData.setCompValue(compValue);
                    conditionData.setLogicType(logicType);

                    conditionDatas.add(conditionData);
                }

                // Actions are parsed the same way into id, mac, circuit list and action type.
                array = new JSONArray(actionsStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    String id = "";// 唯一编码
                    String mac = "";// 电箱ID
                    String addrs = ""; // 回路号
                    String actionType = ""; // 动作

                    if (obj.has("id")) {
                        id = obj.getString("id");
                    }
                    if (obj.has("mac")) {
                        mac = obj.getString("mac");
                    }
                    if (obj.has("addrs")) {
                        addrs = obj.getString("addrs");
                    }
                    if (obj.has("actionType")) {
                        actionType = obj.getString("actionType");
                    }

                    ActionData actionData = new ActionData();
                    actionData.setId(id);
                    actionData.setMac(mac);
                    actionData.setAddrs(addrs);
                    actionData.setActionType(actionType);

                    actionDatas.add(actionData);
                }

                // scenStr is never null here, so a missing scene key also reaches the parse of
                // empty text and throws.
                if (scenStr != null) {
                    json = new JSONObject(scenStr);

                    String id = "";// 唯一编码
                    String name = "";// 场景名称
                    String status = ""; // 状态
                    String timeRanges = ""; // 时间段
                    String weekday = ""; // 生效日期

                    if (json.has("id")) {
                        id = json.getString("id");
                    }
                    if (json.has("name")) {
                        name = json.getString("name");
                    }
                    if (json.has("staffId")) {
                        json.getString("staffId");
                    }
                    if (json.has("status")) {
                        status = json.getString("status");
                    }
                    if (json.has("timeRanges")) {
                        timeRanges = json.getString("timeRanges");
                    }
                    if (json.has("weekday")) {
                        weekday = json.getString("weekday");
                    }

                    scenData.setId(id);
                    scenData.setName(name);
                    scenData.setStatus(status);
                    scenData.setTimeRanges(timeRanges);
                    scenData.setWeekday(weekday);

                    // The one scene is both added to the list and stored on its own below.
                    scenDatas.add(scenData);
                }

                // All four setters run only after every part parsed, so a partial detail is never
                // returned.
                data.setConditions(conditionDatas);
                data.setActions(actionDatas);
                data.setScens(scenDatas);
                data.setScenData(scenData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

}
