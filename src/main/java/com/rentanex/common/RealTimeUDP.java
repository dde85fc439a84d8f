/*
 * Runs a UDP client on local port 1922 that asks the currently selected device for its channel
 * configuration and live readings, then decodes the replies. sendSwitchConfig and sendSwitchDatas
 * frame requests through getDatas: a 16-byte header, the payload and a trailing CRC32. Each
 * request goes to the IP and port of StaticDatas.deviceData. onReceive checks each reply's length,
 * protocol byte, CRC and MAC, then dispatches on the command byte: configuration replies fill
 * channelDatas, and live replies update the ChannelData entries already in it. After a live reply,
 * wiring links are stored, channels are published into StaticDatas, the snapshot is replaced if
 * newer and an intent is broadcast; until channelDatas holds entries, live replies only trigger a
 * configuration request.
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.rentanex.db.WiringDB;
import com.rentanex.model.ChannelData;
import com.rentanex.model.DeviceData;
import com.rentanex.model.RealTimeData;
import com.rentanex.model.UDPSendData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.toole.UDPTooles;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * 获取实时数据
 */
public class RealTimeUDP implements UdpClientListener {
    /**
     * Shared object handed out by getInstance; stop() sets it back to null, so the next
     * getInstance call builds and starts a new object with an empty channel map.
     */
    private static RealTimeUDP instance ;

    /**
     * Channel configuration keyed by the decimal channel id, for example "3". Only
     * analyticalConfigData adds entries and only stop() removes them. Both live parsers look
     * channels up here, and an empty map makes onReceive request configuration instead of parsing
     * live data.
     */
    private HashMap<String, ChannelData> channelDatas = new HashMap<String, ChannelData>();
    /**
     * Must be assigned by the caller before a live reply arrives, because both live parsers use it
     * to open WiringDB and to send the broadcast; nothing in this class assigns it.
     */
    public Context context;
    /**
     * Chooses the request command in sendSwitchDatas: true sends 0xad, false sends 0xa1. It starts
     * true and only onError changes it, to false; no code in this class sets it back, so after one
     * error this object keeps sending 0xa1.
     */
    private boolean isNew = true;   //是否是发送新的设备
    /**
     * Lookup table for bytesToHex; the index is a nibble value from 0 to 15.
     */
    private final char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * The first call creates the object and starts its UDP server; later calls return the same
     * object until stop() clears it.
     */
    public static RealTimeUDP getInstance(){
        if (instance==null) {
            instance = new RealTimeUDP();
            instance.start();
        }

        return instance;
    }

    /**
     * Client obtained from XUdp.getUdpClient(); start() assigns it at most once per object and
     * every later send reuses it.
     */
    private XUdp mXUdp;
    /**
     * Registers this object as listener only when the client is first fetched, so repeated starts
     * do not add duplicate listeners. It then binds local port 1922 and starts the server. Replies
     * therefore arrive at that port no matter which device port the requests were sent to.
     */
    private void start(){
        if (mXUdp==null) {
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }
        mXUdp.config (new UdpClientConfig.Builder().setLocalPort(1922).create());
        mXUdp.startUdpServer();
    }

    /**
     * Clears the shared instance first so later getInstance calls build a new object. It then
     * stops the server, detaches this listener and forgets all channel configuration, so the next
     * object must request configuration again.
     */
    public void stop(){
        instance = null;
        if (mXUdp!=null) {
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }
        channelDatas.clear();

    }

    /**
     * 组装发送数据包
     * @param udpSendData
     * @return
     */
    private byte[] getDatas(UDPSendData udpSendData){
        // Frame layout: byte 0 PVER, 1 CMD, 2 CMD_VER, 3 CMD_VER2 (each cut to its low 8 bits),
        // 4-5 payload length, 6-7 random value, 8-11 time in seconds, 12-15 UID, then getLen()
        // payload bytes, then 4 CRC bytes. Example: with getLen() 0 the array has 20 bytes, the
        // CRC covers bytes 0-15 and fills bytes 16-19.
        byte[] sendData = new byte[16+udpSendData.getLen()+4];
        sendData[0] = (byte) udpSendData.getPVER();
        sendData[1] = (byte) udpSendData.getCMD();
        sendData[2] = (byte) udpSendData.getCMD_VER();
        sendData[3] = (byte) udpSendData.getCMD_VER2();

        // The length field is written from getLen(), so the receiver's check in onReceive (16 +
        // len bytes present) matches the payload actually placed at offset 16.
        byte[] len = UDPTooles.shortToBytes(udpSendData.getLen());
        sendData[4] = len[0];
        sendData[5] = len[1];

        // A value from UDPTooles.getRandomNumber with bounds 701 and 800, truncated to a short
        // before encoding.
        int random = UDPTooles.getRandomNumber(701, 800);
        byte[] randomBytes = UDPTooles.shortToBytes((short)random);
        sendData[6] = randomBytes[0];
        sendData[7] = randomBytes[1];

        // Current Unix time divided by 1000, so it is whole seconds and fits in the 4-byte int
        // field.
        int t = (int) (new Date().getTime()/1000);
        byte[] timestamp = UDPTooles.intToBytes(t);
        sendData[8] = timestamp[0];
        sendData[9] = timestamp[1];
        sendData[10] = timestamp[2];
        sendData[11] = timestamp[3];

        byte[] uid = UDPTooles.intToBytes(udpSendData.getUID());
        sendData[12] = uid[0];
        sendData[13] = uid[1];
        sendData[14] = uid[2];
        sendData[15] = uid[3];

        //数据
        if (udpSendData.getData()!=null && udpSendData.getData().length>0) {
            // The array is sized from getLen(), so the data must not be longer than that. A null
            // or empty data array leaves the payload bytes at zero.
            System.arraycopy(udpSendData.getData(), 0, sendData, 16, udpSendData.getData().length);
        }

        //最后四位CRC
        CRC32 crc32 = new CRC32();
        // The checksum covers the header and payload but not the four CRC bytes themselves.
        // onReceive checks incoming frames the same way, over everything except the last four
        // bytes.
        crc32.update(sendData, 0, 16+udpSendData.getLen());
        // CRC32.getValue() returns an unsigned 32-bit value held in a long. Casting to int keeps
        // the same 32 bits, and onReceive compares using the same int form.
        byte[] crcData = UDPTooles.intToBytes((int)crc32.getValue());
        sendData[sendData.length-4] = crcData[0];
        sendData[sendData.length-3] = crcData[1];
        sendData[sendData.length-2] = crcData[2];
        sendData[sendData.length-1] = crcData[3];

        return sendData;

    }

    /**
     * Sends command 0xb5 with CMD_VER 0xff and an empty payload; onReceive hands the 0xb5 reply to
     * analyticalConfigData. It does nothing when no device is selected. onReceive also calls it
     * when a live reply arrives before any configuration, and the live parsers call it when a
     * record names an unknown channel.
     */
    public void sendSwitchConfig(){
        if (StaticDatas.deviceData==null) {
            return;
        }
        DeviceData deviceData = StaticDatas.deviceData;
        String ip = deviceData.getIp();
        String userID = StaticDatas.userId;
        // A missing user id becomes "", so the length check below skips parsing and the UID stays
        // 0.
        userID = userID==null?"":userID;
        int port = UDPManager.PORT;
        // The device's port string is used only when it is non-empty and Tooles.isNumber accepts
        // it. For example "8080" sends to 8080, while "" or "abc" falls back to UDPManager.PORT.
        if (deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        int uid = 0;
        // A user id that Tooles.isNumber rejects, such as "abc", is sent as UID 0.
        if (userID!=null && userID.length()>0 && Tooles.isNumber(userID)) {
            uid = Integer.parseInt(userID);
        }

        UDPSendData udpSendData = new UDPSendData();
        // PVER and CMD_VER2 are never set here, so those header bytes carry whatever a new
        // UDPSendData holds by default.
        udpSendData.setCMD((short) 0xb5);
        udpSendData.setCMD_VER((short) 0xff);
        udpSendData.setUID(uid);
        udpSendData.setLen((short) 0);
        byte[] packet = getDatas(udpSendData);
        TargetInfo target = new TargetInfo(ip, port);
        UdpMsg udpMsg = new UdpMsg(packet, target,TcpMsg.MsgType.Send);
        mXUdp.sendMsg(udpMsg,false);
    }

    /**
     * Requests live readings using the same addressing rules as sendSwitchConfig. The command sent
     * decides the reply layout onReceive expects: 0xad replies are parsed with 32-byte records,
     * 0xa1 replies with 22-byte records.
     */
    public void sendSwitchDatas(){
        if (StaticDatas.deviceData==null) {
            return;
        }
        DeviceData deviceData = StaticDatas.deviceData;
        String ip = deviceData.getIp();
        String userID = StaticDatas.userId;
        userID = userID==null?"":userID;
        int port = UDPManager.PORT;
        if (deviceData.getPort()!=null && deviceData.getPort().length()>0 && Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }
        int uid = 0;
        if (userID!=null && userID.length()>0 && Tooles.isNumber(userID)) {
            uid = Integer.parseInt(userID);
        }

        UDPSendData udpSendData = new UDPSendData();
        // isNew is true until the first onError, so new objects ask for the 32-byte record format
        // first.
        if (isNew) {
            udpSendData.setCMD((short) 0xad);
        }
        else{
            udpSendData.setCMD((short) 0xa1);
        }
        udpSendData.setCMD_VER((short) 0x00);
        udpSendData.setUID(uid);
        udpSendData.setLen((short) 0);
        byte[] packet = getDatas(udpSendData);
        TargetInfo target = new TargetInfo(ip, port);
        UdpMsg udpMsg = new UdpMsg(packet, target,TcpMsg.MsgType.Send);
        mXUdp.sendMsg(udpMsg,false);
    }
    
    
    /**
     * Start notifications need no handling; the server is started directly by start().
     */
    @Override
    public void onStarted (XUdp xUdp) {
        
    }
    
    /**
     * Stop notifications need no handling; stop() already clears the state this class owns.
     */
    @Override
    public void onStoped (XUdp xUdp) {
        
    }
    
    /**
     * Checks run in a fixed order: minimum length, protocol byte, CRC, payload length, then sender
     * MAC. Any failed check drops the packet silently, and no reply or error is sent back.
     */
    @Override
    public void onReceive (XUdp xUdp, UdpMsg udpMsg) {
        byte[] mDatas = udpMsg.getSourceDataBytes();
        //最小字节数
        if (mDatas==null || mDatas.length<20) {
            // Twenty bytes is the smallest frame the sender builds: a 16-byte header plus a 4-byte
            // CRC with no payload.
            return;
        }
        //PVER字节
        if ((mDatas[0] & 0xFF)!=UDPManager.PVER) {
            // The first byte must equal UDPManager.PVER exactly after unsigned conversion, so a
            // byte 0xFF compares as 255, not -1.
            return;
        }
        //命令类型
        int mCMD = mDatas[1] & 0xFF;
        //命令版本
        byte mCMD_VER = mDatas[2];
        //CRC
        int mCRC = UDPTooles.bytesToInt(mDatas, mDatas.length-4);
        CRC32 crc32 = new CRC32();
        crc32.update(mDatas, 0, mDatas.length-4);
        // The CRC is read from the last four bytes of the datagram and recomputed over everything
        // before them, so the frame must end exactly at its CRC.
        if (mCRC!=(int)crc32.getValue()) {
            return;
        }
        //数据长度
        int len = UDPTooles.bytesToShort(mDatas, 4);
        //数据长度非法
        if (len==0 || mDatas.length<(16+len)) {
            // Replies with no payload are rejected, and the datagram must hold at least 16 + len
            // bytes. Example: a 100-byte datagram declaring len 80 passes, because 96 ≤ 100; the
            // extra bytes after the payload are never copied.
            return;
        }
        //MAC地址
        byte[] macBytes = new byte[6];
        // In replies, header bytes 8-13 hold the sender's MAC. In requests, those bytes hold the
        // timestamp and part of the UID instead.
        System.arraycopy(mDatas, 8, macBytes, 0, 6);
        String sourceMac = UDPTooles.getMac(macBytes);
        //本客户的硬件id
        String mac = StaticDatas.deviceData.getLoginId()==null?"":StaticDatas.deviceData.getLoginId().toUpperCase();
        boolean isMac = false;
        // An empty MAC string from getMac is accepted as this device. Any other value must equal
        // the upper-cased login id exactly, or the packet is ignored.
        if (sourceMac.length()==0) {
            isMac=true;
        }
        else{
            if (mac.equals(sourceMac)) {
                isMac=true;
            }
            else{
                isMac=false;
            }
        }

        if (!isMac) { //非本机
            return;
        }

        //内容
        byte[] contents = new byte[len];
        // Only the declared len bytes after the header become contents, so the parsers never see
        // the CRC.
        System.arraycopy(mDatas, 16, contents, 0, len);
        // Commands other than 0xb5, 0xa1 and 0xad are ignored.
        if (mCMD==0xb5) { //开关配置数据
            analyticalConfigData(contents);
            L.i("获取开关配置===>"+bytesToHex(contents));
        }
        else if(mCMD==0xa1) {  //实时数据
            // Until a configuration reply has filled channelDatas, live replies are discarded and
            // a configuration request is sent instead; that reading is lost, not buffered.
            if (channelDatas.size()==0) {
                sendSwitchConfig();
            }
            else{
                analyticalRealTimeData(contents);
            }
        }
        else if(mCMD==0xad) {  //实时数据
            if (channelDatas.size()==0) {
                sendSwitchConfig();
            }
            else{
                analyticalNewRealTimeData(contents);
            }
        }
        
    }
    
    @Override
    public void onError (XUdp xUdp, String s, Exception e) {
        // Only written to standard output through addMsg; no retry is attempted here.
        String msg = "错误信息："+xUdp+s+e;
        addMsg(msg);
        // From now on sendSwitchDatas requests command 0xa1, whose replies use the 22-byte record
        // layout.
        isNew = false;
    }
    
    @Override
    public void onSended (XUdp xUdp, UdpMsg udpMsg) {
        
    }
    
    /**
     * 字节数组 转16进制字符串
     */
    private String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex characters. Negative bytes are first shifted into
        // 0..255 by adding 256. Example: byte -1 becomes 255, so "FF"; byte 10 becomes "0A". It is
        // used only to log configuration payloads.
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for(byte b : bytes) {
            int a = b;
            if (a<0) {
                a += 256;
            }
            buf[index++] = HEX_CHAR[a / 16];
            buf[index++] = HEX_CHAR[a % 16];
        }

        return new String(buf);
    }

    /**
     * 获取开关配置数据
     * @param contents
     */
    private void analyticalConfigData(byte[] contents){
        //80开关配置数据
        int j = 0;
        // The payload is a run of 80-byte records. records = length / 80, so a trailing partial
        // record is dropped: 250 bytes give 3 records and the last 10 bytes are ignored. The s ≤
        // length check always holds for these record indexes.
        for (int records = contents.length/80,record=0; record < records; record++) {
            int s = (record+1)*80;
            if (s<=contents.length) {
                j = record*80;
                // Offsets within a record: 0 channel id, 1 equipment type, 2 spec, 3 model, 11
                // ratio, 12 config, 13 total channel id, 14 mxgy, 16 mxqy, 20 mxld, 24 mxgg, 26
                // Is, 30 mxgw, 34 mxgl, 42 and 46 time values, 56-79 name.
                int channelId = contents[j] & 0xFF;   //通道Id
                int equipType = contents[j+1] & 0xFF;   //设备类型
                int spec = (contents[j+2] & 0xFF);  //n路
                int model = (contents[j+3] & 0xFF);
                int ratio = contents[j+11] & 0xFF;   //倍率
                int config = UDPTooles.bytesToShort(contents, j+12);
                int totalChannelId = contents[j+13]& 0xFF;   //所在总路的通道Id
                int mxgy = UDPTooles.bytesToShort(contents, j+14);
                int mxqy = UDPTooles.bytesToShort(contents, j+16);
                // Raw values are scaled here: mxld and mxgw by 0.1, so raw 125 gives 12.5; mxgl by
                // 0.01, so raw 1234 gives 12.34.
                float mxld = UDPTooles.bytesToShort(contents, j+20)*0.1f;
                int mxgg = UDPTooles.bytesToShort(contents, j+24);
                int Is = UDPTooles.bytesToShort(contents, j+26);
                float mxgw = UDPTooles.bytesToShort(contents, j+30)*0.1f;
                float mxgl = UDPTooles.bytesToShort(contents, j+34)*0.01f;
                int installationDate = UDPTooles.bytesToInt(contents, j+42);
                int addDate = (String.valueOf(installationDate)).length()==13?(installationDate/1000):installationDate;
                // The 4-byte value is treated as seconds and formatted by timeStampDate, which
                // appends "000" to make milliseconds.
                String installationDateStr = timeStampDate(addDate+"", "yyyy-MM-dd");
                int addPowerDate = UDPTooles.bytesToInt(contents, j+46);
                int addPowerDate2 = (String.valueOf(addPowerDate)).length()==13?(addPowerDate/1000):addPowerDate;
                String installationPowerDateStr = timeStampDate(addPowerDate2+"", "d/H/m");
                byte[] name = new byte[24];
                System.arraycopy(contents, j+56, name, 0, 24);
                // The 24-byte name field is decoded by UDPTooles.readString; an empty result gets
                // a default nickname below.
                String nameStr = UDPTooles.readString(name);
                String nickName = "";
                // Channel 0 describes the device itself. It gets no nickname and is excluded by
                // the channelId > 0 test before storing, so it never enters channelDatas.
                if (channelId==0) {  //设备信息

                }
                else{  //通道信息
                    // Unnamed channels get generated names: channel 1 becomes "总路", and any other
                    // channel n becomes "线路" followed by n - 1. For example, channel 4 becomes
                    // "线路3".
                    if (nameStr==null || nameStr.length()==0) {
                        if (channelId==1) {
                            nickName = "总路";
                        }
                        else{
                            nickName = "线路"+(channelId-1);
                        }
                    }
                    else{
                        nickName = nameStr;
                    }
                }
                //哪种类型
                String mModel = "JFK2L103";
                // Model 6 or 7 selects the second model string. The live parsers put every channel
                // whose model contains that string into the total-road list.
                if (model==6 || model==7) {
                    mModel = "JZK2L100";
                }
                String mTotalChannelId = "";
                // A total channel id equal to the channel's own id becomes "-1", which sets
                // deadLine and makes the channel line data later. Any other positive id is kept as
                // text. Zero gives "", which makes the live parser delete the channel's wiring
                // row.
                if (totalChannelId==channelId) {
                    mTotalChannelId = "-1";
                }
                else if (totalChannelId>0) {
                    mTotalChannelId = totalChannelId+"";
                }
                // Config is expanded to 16 characters with bit 0 first, so charAt(8) is bit 8 and
                // charAt(9) is bit 9. A set bit turns the matching flag off. Example: config
                // 0x0100 gives enablectrl false and visibility true. The length test always passes
                // for a 16-character string.
                String qf = getBinaryByDecimal(config, 16);
                boolean enablectrl;  //是否可以控制（是否开启本地按键）
                boolean visibility;    //是否可见（是否在无线通信）
                if (qf!=null && qf.length()>15) {
                    String str = ""+qf.charAt(8);
                    String str2 = ""+qf.charAt(9);
                    enablectrl = !str.equals("1");
                    visibility = !str2.equals("1");
                }
                else{
                    enablectrl = true;
                    visibility = true;
                }
                // Maps the equipment type to a type string and decides whether the record is
                // stored. Only 0x80, 0x84, 0x94, 0xe0 and 0xe4 set effective. Records of types
                // 0x85-0x87, 0x95-0x97, 0xe5-0xe7 and unknown types never create or update a
                // channel here.
                String mType = "180";
                boolean effective = false;
                if (equipType==0x80) {  //电能
                    effective = true;
                    mType = "220";
                }
                else if (equipType==0x84) {  //负荷单相
                    effective = true;
                    mType = "380";
                }
                else if (equipType==0x85 || equipType==0x86 || equipType==0x87) { //负荷三相
                    mType = "380";
                }
                else if(equipType==0x94){  //工业级（ABC）
                    effective = true;
                    mType = "380";
                    // These types scale mxgg by 20 and mxgl by 10 before the ratio is applied. The
                    // (short) cast wraps results past 32767: raw 1700 gives 34000, which becomes
                    // -31536.
                    mxgg = (short) (mxgg*20);
                    mxgl*=10f;
                }
                else if(equipType==0x95 || equipType==0x96 || equipType==0x97){  //工业级（单相）
                    mType = "380";
                    mxgg = (short) (mxgg*20);
                    mxgl*=10f;
                }
                else if(equipType==0xe0){  //纯表
                    effective = true;
                    mType = "120";
                }
                else if(equipType==0xe4){  //纯表
                    effective = true;
                }
                else if(equipType==0xe5 || equipType==0xe6 || equipType==0xe7){  //纯表（ABC）
                    
                }
                else{ //不进行更新
                    mType = "220";
                }
                // 倍率不对时
                if ((model&0xF0)==0 || ratio<1 || ratio>20) {
                    ratio = 1;
                }
                if (ratio>0) {
                    mxgg*=ratio;
                    mxgl*=ratio;
                }
                //判断开关
                if (effective && channelId>0 && nickName!=null && nickName.length()>0) {
                    String channelID = channelId+"";
                    // An existing entry is reused and overwritten field by field, so live values
                    // written earlier stay in place after a configuration refresh; a new entry
                    // starts with no live values.
                    ChannelData channelData = channelDatas.get(channelID);
                    if (channelData==null) {
                        channelData = new ChannelData();
                        channelDatas.put(channelID, channelData);
                    }
                    channelData.setInfoId(channelID);
                    channelData.setName(nickName);
                    channelData.setModel(mModel);
                    channelData.setSpecification(""+spec);
                    channelData.setControl(enablectrl?1:0);
                    channelData.setVisibility(visibility?1:0);
                    channelData.setType(mType);
                    if (mTotalChannelId!=null && mTotalChannelId.equals("-1")) {
                        channelData.setDeadLine(true);
                    }
                    else{
                        channelData.setDeadLine(false);
                    }
                    channelData.setTotalChannelId(mTotalChannelId);
                    channelData.setMxgy(""+mxgy);
                    channelData.setMxqy(""+mxqy);
                    // mxgw and mxld are rounded to one decimal through floatDot. mxgl is truncated
                    // by the int cast, so 123.4 becomes "123".
                    channelData.setMxgw(""+floatDot(mxgw, "0.0"));
                    channelData.setMxld(""+floatDot(mxld, "0.0"));
                    channelData.setMxgl(""+(int)mxgl);
                    channelData.setMxgg(""+mxgg);
                }
            }
        }
    }

    /**
     * 获取实时数据
     * @param contents
     */
    private void analyticalRealTimeData(byte[] contents){
        //时间
        int time = UDPTooles.bytesToInt(contents, 0);
        // The time is formatted with the same pattern that updateRealTimeData later parses to
        // decide whether this snapshot is newer than the published one.
        int second = (String.valueOf(time)).length()==13?(time/1000):time;
        String timeDate = timeStampDate(second+"", "yyyy-MM-dd HH:mm:ss");
        // Set when a record names a channel id missing from channelDatas; after publishing, this
        // causes one configuration request.
        boolean missingChannel = false;
        //前4字节为时间，之后每22字节为一条通道数据
        for (int records = (contents.length-4)/22,record=0; record < records; record++) {
            int s = (record+1)*22+4;
            if (s<=contents.length) {
                int j = record*22+4;
                int channelId = contents[j] & 0xFF;
                int equipType = contents[j+1] & 0xFF;  //设备类型
                // Offsets within a record: 0 id, 1 type, 2 voltage, 4 installed capacity (×0.1), 6
                // power, 8 temperature (×0.1), 10 current (×0.01), 12 nonElectricity (×0.01), 14
                // alarm as 4 bytes, 18 power1 as 4 bytes (×0.001).
                int voltage = UDPTooles.bytesToShort(contents, j+2);
                float current = UDPTooles.bytesToShort(contents, j+10)*0.01f;
                int power = UDPTooles.bytesToShort(contents, j+6);
                float temperature = (UDPTooles.bytesToShort(contents, j+8))*0.1f;
                float installedCapaity = UDPTooles.bytesToShort(contents, j+4)*0.1f;
                float nonElectricity = UDPTooles.bytesToShort(contents, j+12)*0.01f;
                int alarm = UDPTooles.bytesToInt(contents, j+14);
                float power1 = UDPTooles.bytesToInt(contents, j+18)*0.001f;
                //当前状态
                String qf = getBinaryByDecimal(alarm, 32);
                boolean enablectrl;       //是否可以控制（是否开启本地按键）
                boolean oc;
                if (qf!=null && qf.length()>31) {
                    String str = ""+qf.charAt(16);
                    String str2 = ""+qf.charAt(30);
                    enablectrl = !str.equals("1");
                    oc = str2.equals("1");
                }
                else{
                    oc = true;
                    enablectrl = true;
                }
                String channelID = channelId+"";
                ChannelData channelData = channelDatas.get(channelID);
                if (channelData!=null) {
                    String voltage_str = voltage+"";
                    // Temperature is turned into text straight from the scaled float, without the
                    // rounding applied to current and the other values below.
                    String temperature_str = temperature+"";
                    String power_str = power+"";
                    // A current of zero or below stays "0". A positive current is rounded to two
                    // decimals and printed by Float.toString. Example: raw 1234 gives "12.34", and
                    // raw 1200 gives "12.0", because the ".00" replacement and the trailing-zero
                    // trim only touch two-digit fractions ending in 0.
                    String current_str = "0";
                    if (current>0) {
                        current = floatDot(current, "0.00");
                        current_str = current+"";
                    }
                    current_str = current_str.replace(".00", "");
                    if (current_str.split("\\.").length==2) {
                        String[] currentArray = current_str.split("\\.");
                        String currentInfo = currentArray[currentArray.length-1];
                        String currentInfo2 = ""+currentInfo.charAt(currentInfo.length()-1);
                        if (currentInfo.length()==2 && currentInfo2.equals("0")) {
                            current_str = currentArray[0] +"."+currentInfo.charAt(0);
                        }
                    }
                    // Formatted the same way as current; raw 50 gives 0.5 and the text "0.5".
                    String nonElectricity_str = "0";
                    if (nonElectricity>0) {
                        nonElectricity = floatDot(nonElectricity, "0.00");
                        nonElectricity_str = nonElectricity+"";
                    }
                    nonElectricity_str = nonElectricity_str.replace(".00", "");
                    if (nonElectricity_str.split("\\.").length==2) {
                        String[] currentArray = nonElectricity_str.split("\\.");
                        String currentInfo = currentArray[currentArray.length-1];
                        String currentInfo2 = ""+currentInfo.charAt(currentInfo.length()-1);
                        if (currentInfo.length()==2 && currentInfo2.equals("0")) {
                            nonElectricity_str = currentArray[0] +"."+currentInfo.charAt(0);
                        }
                    }
                    // Rounded to one decimal, then every ".0" is removed. Example: raw 120 gives
                    // 12.0, which becomes "12", while 12.5 stays "12.5".
                    String installedCapaity_str = "0";
                    if (installedCapaity>0) {
                        installedCapaity = floatDot(installedCapaity, "0.0");
                        installedCapaity_str = installedCapaity+"";
                    }
                    installedCapaity_str = installedCapaity_str.replace(".0", "");
                    // Rounded to three decimals; raw 12345 gives "12.345". Values of zero or below
                    // stay "0".
                    String power1_str = "0";
                    if (power1>0) {
                        power1 = floatDot(power1, "0.000");
                        power1_str = power1+"";
                    }
                    float powerInp = 0f;
                    // The ratio of reported power to voltage times the already rounded current;
                    // both must be positive or it stays 0. Example: power 1100, voltage 220,
                    // current 5.0 give 1.0, which is then rounded to three decimals.
                    if (current>0 && voltage>0) {
                        powerInp = power/(current*voltage);
                    }
                    String powerInp_str = "0";
                    if (powerInp>0) {
                        powerInp = floatDot(powerInp, "0.000");
                        powerInp_str = powerInp+"";
                    }
                    // The equipment type chooses which fields are written. Types 0x80, 0x84, 0x94,
                    // 0xe0 and 0xe4 fill the single-phase A_ fields, and some of them also fill
                    // nA. Types 0x85/0x95/0xe5 fill phase a, 0x86/0x96/0xe6 phase b, and
                    // 0x87/0x97/0xe7 phase c, so three records sharing one channel id build one
                    // three-phase entry.
                    if (equipType==0x80) {  //电能
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                    }
                    else if (equipType==0x84) {  //负荷单相
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        channelData.setnA(nonElectricity_str);
                    }
                    else if (equipType==0x85) { //负荷三相
                        channelData.setaV(voltage_str);
                        channelData.setaA(current_str);
                        channelData.setaT(temperature_str);
                        channelData.setaW(power_str);
                        channelData.setaPF(powerInp_str);
                    }
                    else if (equipType==0x86) { //负荷三相
                        channelData.setbV(voltage_str);
                        channelData.setbA(current_str);
                        channelData.setbT(temperature_str);
                        channelData.setbW(power_str);
                        channelData.setbPF(powerInp_str);
                    }
                    else if (equipType==0x87) { //负荷三相
                        channelData.setcV(voltage_str);
                        channelData.setcA(current_str);
                        channelData.setcT(temperature_str);
                        channelData.setcW(power_str);
                        channelData.setcPF(powerInp_str);
                    }
                    else if(equipType==0x94){  //工业级（ABC）
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        channelData.setnA(nonElectricity_str);
                    }
                    else if(equipType==0x95){  //工业级（单相）
                        channelData.setaV(voltage_str);
                        channelData.setaA(current_str);
                        channelData.setaT(temperature_str);
                        channelData.setaW(power_str);
                        channelData.setaPF(powerInp_str);
                    }
                    else if(equipType==0x96){  //工业级（单相）
                        channelData.setbV(voltage_str);
                        channelData.setbA(current_str);
                        channelData.setbT(temperature_str);
                        channelData.setbW(power_str);
                        channelData.setbPF(powerInp_str);
                    }
                    else if(equipType==0x97){  //工业级（单相）
                        channelData.setcV(voltage_str);
                        channelData.setcA(current_str);
                        channelData.setcT(temperature_str);
                        channelData.setcW(power_str);
                        channelData.setcPF(powerInp_str);
                    }
                    else if(equipType==0xe0){  //纯表
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        // For the 0xe* types oc is forced to true, whatever bit 30 of the alarm
                        // says.
                        oc = true;
                    }
                    else if(equipType==0xe4){  //纯表
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        channelData.setnA(nonElectricity_str);
                        oc = true;
                    }
                    else if(equipType==0xe5){  //纯表（ABC）
                        channelData.setaV(voltage_str);
                        channelData.setaA(current_str);
                        channelData.setaT(temperature_str);
                        channelData.setaW(power_str);
                        channelData.setaPF(powerInp_str);
                        oc = true;
                    }
                    else if(equipType==0xe6){  //纯表（ABC）
                        channelData.setbV(voltage_str);
                        channelData.setbA(current_str);
                        channelData.setbT(temperature_str);
                        channelData.setbW(power_str);
                        channelData.setbPF(powerInp_str);
                        oc = true;
                    }
                    else if(equipType==0xe7){  //纯表（ABC）
                        channelData.setcV(voltage_str);
                        channelData.setcA(current_str);
                        channelData.setcT(temperature_str);
                        channelData.setcW(power_str);
                        channelData.setcPF(powerInp_str);
                        oc = true;
                    }
                    // Status fields are written for every known channel, even one whose equipment
                    // type matched no branch above and so had no measurements updated.
                    channelData.setOc(oc);
                    channelData.setEnablectrl(enablectrl);
                    channelData.setAlarm(alarm+"");
                }
                else{
                    missingChannel = true;
                }
            }
        }
        
        // The snapshot is built from every entry in channelDatas, including channels absent from
        // this packet, which keep their earlier values.
        RealTimeData realTimeData = new RealTimeData();
        realTimeData.setDateTime(timeDate);
        realTimeData.setDeviceId(StaticDatas.deviceData.getLoginId());
        //存储总路和线路
        WiringDB wiringDB = new WiringDB(context);
        wiringDB.open();
        for (String key : channelDatas.keySet()) {
            ChannelData channelData2 = channelDatas.get(key);
            String mInfoId = channelData2.getInfoId();
            String mTotalChannelId = channelData2.getTotalChannelId();
            String mName = channelData2.getName();
            String mModel = channelData2.getModel();
            //保存接线
            if (mTotalChannelId!=null && mTotalChannelId.length()>0) {
                String tc = wiringDB.getTotalChannelId(mInfoId);
                if (tc!=null && tc.length()>0) {
                    if (!mTotalChannelId.equals(tc)) {
                        wiringDB.update(mInfoId, mTotalChannelId);
                    }
                }
                else{
                    wiringDB.insert(mInfoId, mTotalChannelId);
                }
            }
            else{
                wiringDB.delete(mInfoId);
            }
            
            // Runs once per channel entry, before this snapshot is published through
            // updateRealTimeData.
            if (StaticDatas.mainActivity!=null) {
                //实时更新总路能耗
                StaticDatas.mainActivity.updateTotalChannelElectricity();
            }

            // The same ChannelData objects are placed in StaticDatas, so later updates made here
            // are visible there without another put.
            StaticDatas.nodeDatas.put(mInfoId, mName);
            StaticDatas.channelDatas.put(mInfoId, channelData2);

            // Every channel goes into the full list. Channels with the second model string also go
            // into the total-road list, and channels marked "-1" go into the line list.
            realTimeData.setData(channelData2);
            if (mModel!=null && mModel.contains("JZK2L100")) {
                realTimeData.setTotalRoadData(channelData2);
            }
            if (mTotalChannelId!=null && mTotalChannelId.equals("-1")) {
                realTimeData.setLineData(channelData2);
            }

        }
        wiringDB.close();
        
        //对通道排序
        if (realTimeData.getDatas().size()>1) {
            // HashMap iteration order is arbitrary, so the list is sorted by numeric id. The
            // comparator returns -1 only when the first id is numerically smaller and 1 otherwise,
            // so "2" comes before "10" rather than following string order.
            Comparator compara = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String infoid1 = ((ChannelData)o1).getInfoId();
                    String infoid2 = ((ChannelData)o2).getInfoId();
                    return infoid1!=null && infoid2!=null && Tooles.isNumber(infoid1) && Tooles.isNumber(infoid2) && Integer.parseInt(infoid1)<Integer.parseInt(infoid2)?-1:1;
                }
            };
            Collections.sort(realTimeData.getDatas(), compara);
        }
        // The total-road list is sorted with the same numeric rule as the full list.
        if (realTimeData.getTotalRoadDatas().size()>1) {
            Comparator compara = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String infoid1 = ((ChannelData)o1).getInfoId();
                    String infoid2 = ((ChannelData)o2).getInfoId();
                    return infoid1!=null && infoid2!=null && Tooles.isNumber(infoid1) && Tooles.isNumber(infoid2) && Integer.parseInt(infoid1)<Integer.parseInt(infoid2)?-1:1;
                }
            };
            Collections.sort(realTimeData.getTotalRoadDatas(), compara);

        }
        
        // The snapshot replaces StaticDatas.realTimeData only when updateRealTimeData accepts it,
        // but the broadcast below is sent either way; receivers read the shared state in
        // StaticDatas.
        updateRealTimeData(realTimeData);
        //发送广播查看通道数据
        Intent intent = new Intent();
        intent.setAction("cn.update.realtime");
        context.sendBroadcast(intent);
        
        if (missingChannel) { //没有通道信息
            // The configuration request comes after publishing, so channels it adds appear from
            // the next live packet onward.
            sendSwitchConfig();
        }
    }

    /**
     * 获取实时数据
     * @param contents
     */
    private void analyticalNewRealTimeData(byte[] contents){
        //时间
        int time = UDPTooles.bytesToInt(contents, 0);
        // Converted to text in the same format as in analyticalRealTimeData, so updateRealTimeData
        // can compare either kind of snapshot.
        int second = (String.valueOf(time)).length()==13?(time/1000):time;
        String timeDate = timeStampDate(second+"", "yyyy-MM-dd HH:mm:ss");
        // Set when a record names a channel missing from channelDatas; it triggers a configuration
        // request at the end, as in the 22-byte parser.
        boolean missingChannel = false;
        //前4字节为时间，之后每32字节为一条通道数据
        for (int records = (contents.length-4)/32,record=0; record < records; record++) {
            int s = (record+1)*32+4;
            if (s<=contents.length) {
                int j = record*32+4;
                int channelId = contents[j] & 0xFF;
                int equipType = contents[j+1] & 0xFF;  //设备类型
                int voltage = UDPTooles.bytesToShort(contents, j+2);
                // Offsets within a record: 0 id, 1 type, 2 voltage, 4 installed capacity, 6 power
                // as 4 bytes, 10 temperature, 12 current as 4 bytes, 16 nonElectricity as 4 bytes,
                // 20 alarm, 24 power1 as 8 bytes. The wider fields are the difference from the
                // 22-byte layout.
                float current = UDPTooles.bytesToInt(contents, j+12)*0.01f;
                int power = UDPTooles.bytesToInt(contents, j+6);
                float temperature = (UDPTooles.bytesToShort(contents, j+10))*0.1f;
                float installedCapaity = UDPTooles.bytesToShort(contents, j+4)*0.1f;
                float nonElectricity = UDPTooles.bytesToInt(contents, j+16)*0.01f;
                int alarm = UDPTooles.bytesToInt(contents, j+20);
                // power1 is read from 8 bytes through bytesToLong and scaled by 0.001 into a
                // float, so very large counters lose low digits in the float.
                float power1 = UDPTooles.bytesToLong(contents, j+24)*0.001f;
                //当前状态
                String qf = getBinaryByDecimal(alarm, 32);
                boolean enablectrl;       //是否可以控制（是否开启本地按键）
                boolean oc;
                if (qf!=null && qf.length()>31) {
                    String str = ""+qf.charAt(16);
                    String str2 = ""+qf.charAt(30);
                    enablectrl = !str.equals("1");
                    oc = str2.equals("1");
                }
                else{
                    oc = true;
                    enablectrl = true;
                }
                String channelID = channelId+"";
                ChannelData channelData = channelDatas.get(channelID);
                if (channelData!=null) {
                    String voltage_str = voltage+"";
                    String temperature_str = temperature+"";
                    String power_str = power+"";
                    // The text formatting of current, nonElectricity, installed capacity, power1
                    // and the power ratio follows the same steps and examples as in
                    // analyticalRealTimeData.
                    String current_str = "0";
                    if (current>0) {
                        current = floatDot(current, "0.00");
                        current_str = current+"";
                    }
                    current_str = current_str.replace(".00", "");
                    if (current_str.split("\\.").length==2) {
                        String[] currentArray = current_str.split("\\.");
                        String currentInfo = currentArray[currentArray.length-1];
                        String currentInfo2 = ""+currentInfo.charAt(currentInfo.length()-1);
                        if (currentInfo.length()==2 && currentInfo2.equals("0")) {
                            current_str = currentArray[0] +"."+currentInfo.charAt(0);
                        }
                    }
                    String nonElectricity_str = "0";
                    if (nonElectricity>0) {
                        nonElectricity = floatDot(nonElectricity, "0.00");
                        nonElectricity_str = nonElectricity+"";
                    }
                    nonElectricity_str = nonElectricity_str.replace(".00", "");
                    if (nonElectricity_str.split("\\.").length==2) {
                        String[] currentArray = nonElectricity_str.split("\\.");
                        String currentInfo = currentArray[currentArray.length-1];
                        String currentInfo2 = ""+currentInfo.charAt(currentInfo.length()-1);
                        if (currentInfo.length()==2 && currentInfo2.equals("0")) {
                            nonElectricity_str = currentArray[0] +"."+currentInfo.charAt(0);
                        }
                    }
                    String installedCapaity_str = "0";
                    if (installedCapaity>0) {
                        installedCapaity = floatDot(installedCapaity, "0.0");
                        installedCapaity_str = installedCapaity+"";
                    }
                    installedCapaity_str = installedCapaity_str.replace(".0", "");
                    String power1_str = "0";
                    if (power1>0) {
                        power1 = floatDot(power1, "0.000");
                        power1_str = power1+"";
                    }
                    float powerInp = 0f;
                    if (current>0 && voltage>0) {
                        // power is read from 4 bytes here, so the ratio can exceed what a 2-byte
                        // field allowed; the inputs still must be positive.
                        powerInp = power/(current*voltage);
                    }
                    String powerInp_str = "0";
                    if (powerInp>0) {
                        powerInp = floatDot(powerInp, "0.000");
                        powerInp_str = powerInp+"";
                    }
                    // The equipment types map to the same field groups as in
                    // analyticalRealTimeData, and the 0xe* types again force oc to true.
                    if (equipType==0x80) {  //电能
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                    }
                    else if (equipType==0x84) {  //负荷单相
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        channelData.setnA(nonElectricity_str);
                    }
                    else if (equipType==0x85) { //负荷三相
                        channelData.setaV(voltage_str);
                        channelData.setaA(current_str);
                        channelData.setaT(temperature_str);
                        channelData.setaW(power_str);
                        channelData.setaPF(powerInp_str);
                    }
                    else if (equipType==0x86) { //负荷三相
                        channelData.setbV(voltage_str);
                        channelData.setbA(current_str);
                        channelData.setbT(temperature_str);
                        channelData.setbW(power_str);
                        channelData.setbPF(powerInp_str);
                    }
                    else if (equipType==0x87) { //负荷三相
                        channelData.setcV(voltage_str);
                        channelData.setcA(current_str);
                        channelData.setcT(temperature_str);
                        channelData.setcW(power_str);
                        channelData.setcPF(powerInp_str);
                    }
                    else if(equipType==0x94){  //工业级（ABC）
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        channelData.setnA(nonElectricity_str);
                    }
                    else if(equipType==0x95){  //工业级（单相）
                        channelData.setaV(voltage_str);
                        channelData.setaA(current_str);
                        channelData.setaT(temperature_str);
                        channelData.setaW(power_str);
                        channelData.setaPF(powerInp_str);
                    }
                    else if(equipType==0x96){  //工业级（单相）
                        channelData.setbV(voltage_str);
                        channelData.setbA(current_str);
                        channelData.setbT(temperature_str);
                        channelData.setbW(power_str);
                        channelData.setbPF(powerInp_str);
                    }
                    else if(equipType==0x97){  //工业级（单相）
                        channelData.setcV(voltage_str);
                        channelData.setcA(current_str);
                        channelData.setcT(temperature_str);
                        channelData.setcW(power_str);
                        channelData.setcPF(powerInp_str);
                    }
                    else if(equipType==0xe0){  //纯表
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        oc = true;
                    }
                    else if(equipType==0xe4){  //纯表
                        channelData.setA_v(voltage_str);
                        channelData.setA_a(current_str);
                        channelData.setA_t(temperature_str);
                        channelData.setA_ld(installedCapaity_str);
                        channelData.setA_p(power_str);
                        channelData.setPower(power1_str);
                        channelData.setA_cosinp(powerInp_str);
                        channelData.setnA(nonElectricity_str);
                        oc = true;
                    }
                    else if(equipType==0xe5){  //纯表（ABC）
                        channelData.setaV(voltage_str);
                        channelData.setaA(current_str);
                        channelData.setaT(temperature_str);
                        channelData.setaW(power_str);
                        channelData.setaPF(powerInp_str);
                        oc = true;
                    }
                    else if(equipType==0xe6){  //纯表（ABC）
                        channelData.setbV(voltage_str);
                        channelData.setbA(current_str);
                        channelData.setbT(temperature_str);
                        channelData.setbW(power_str);
                        channelData.setbPF(powerInp_str);
                        oc = true;
                    }
                    else if(equipType==0xe7){  //纯表（ABC）
                        channelData.setcV(voltage_str);
                        channelData.setcA(current_str);
                        channelData.setcT(temperature_str);
                        channelData.setcW(power_str);
                        channelData.setcPF(powerInp_str);
                        oc = true;
                    }
                    channelData.setOc(oc);
                    channelData.setEnablectrl(enablectrl);
                    channelData.setAlarm(alarm+"");
                }
                else{
                    missingChannel = true;
                }
            }
        }

        // From here on, the storing, publishing, sorting and broadcasting steps are the same as
        // for 22-byte packets.
        RealTimeData realTimeData = new RealTimeData();
        realTimeData.setDateTime(timeDate);
        realTimeData.setDeviceId(StaticDatas.deviceData.getLoginId());
        //存储总路和线路
        WiringDB wiringDB = new WiringDB(context);
        wiringDB.open();
        for (String key : channelDatas.keySet()) {
            ChannelData channelData2 = channelDatas.get(key);
            String mInfoId = channelData2.getInfoId();
            String mTotalChannelId = channelData2.getTotalChannelId();
            String mName = channelData2.getName();
            String mModel = channelData2.getModel();
            //保存接线
            if (mTotalChannelId!=null && mTotalChannelId.length()>0) {
                String tc = wiringDB.getTotalChannelId(mInfoId);
                if (tc!=null && tc.length()>0) {
                    if (!mTotalChannelId.equals(tc)) {
                        wiringDB.update(mInfoId, mTotalChannelId);
                    }
                }
                else{
                    wiringDB.insert(mInfoId, mTotalChannelId);
                }
            }
            else{
                wiringDB.delete(mInfoId);
            }

            if (StaticDatas.mainActivity!=null) {
                //实时更新总路能耗
                StaticDatas.mainActivity.updateTotalChannelElectricity();
            }

            StaticDatas.nodeDatas.put(mInfoId, mName);
            StaticDatas.channelDatas.put(mInfoId, channelData2);

            realTimeData.setData(channelData2);
            if (mModel!=null && mModel.contains("JZK2L100")) {
                realTimeData.setTotalRoadData(channelData2);
            }
            if (mTotalChannelId!=null && mTotalChannelId.equals("-1")) {
                realTimeData.setLineData(channelData2);
            }

        }
        wiringDB.close();

        //对通道排序
        if (realTimeData.getDatas().size()>1) {
            // Orders channels by numeric id so screens list them in channel order rather than hash
            // order.
            Comparator compara = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String infoid1 = ((ChannelData)o1).getInfoId();
                    String infoid2 = ((ChannelData)o2).getInfoId();
                    return infoid1!=null && infoid2!=null && Tooles.isNumber(infoid1) && Tooles.isNumber(infoid2) && Integer.parseInt(infoid1)<Integer.parseInt(infoid2)?-1:1;
                }
            };
            Collections.sort(realTimeData.getDatas(), compara);
        }
        if (realTimeData.getTotalRoadDatas().size()>1) {
            Comparator compara = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String infoid1 = ((ChannelData)o1).getInfoId();
                    String infoid2 = ((ChannelData)o2).getInfoId();
                    return infoid1!=null && infoid2!=null && Tooles.isNumber(infoid1) && Tooles.isNumber(infoid2) && Integer.parseInt(infoid1)<Integer.parseInt(infoid2)?-1:1;
                }
            };
            Collections.sort(realTimeData.getTotalRoadDatas(), compara);

        }

        // The snapshot is published only if newer; the broadcast and any configuration request
        // follow no matter whether it was published.
        updateRealTimeData(realTimeData);
        //发送广播查看通道数据
        Intent intent = new Intent();
        intent.setAction("cn.update.realtime");
        context.sendBroadcast(intent);

        if (missingChannel) { //没有通道信息
            sendSwitchConfig();
        }
    }

    /**
     * 更新实时信息
     */
    private void updateRealTimeData(RealTimeData realTimeData){
        // When both snapshots carry non-empty times and the device is a UDP device with an IP, the
        // new snapshot wins only if its time is strictly later; an equal time keeps the old
        // object. In every other case it replaces the old one unconditionally.
        // StaticDatas.deviceData and its IP must be non-null whenever a snapshot exists.
        if (StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDateTime()!=null && realTimeData.getDateTime()!=null && StaticDatas.realTimeData.getDateTime().length()>0 && realTimeData.getDateTime().length()>0 && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0) {
            //更新数据
            try {
                String dateTime1 = StaticDatas.realTimeData.getDateTime();
                String dateTime2 = realTimeData.getDateTime();
                // Parses with the same pattern the live parsers used to format the times, so valid
                // snapshots always parse.
                SimpleDateFormat sdf= new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dt1=sdf.parse(dateTime1);
                Date dt2=sdf.parse(dateTime2);
                if(dt1.compareTo(dt2)<0) { //新数据时间晚于当前数据时间
                    // The object is swapped by reference, so readers holding the previous snapshot
                    // keep seeing the old one.
                    StaticDatas.realTimeData = realTimeData;
                }
            } catch (Exception e) {
            }

        }
        else{
            // Also taken on the first snapshot, when StaticDatas.realTimeData is still null.
            StaticDatas.realTimeData = realTimeData;
        }
    }

    /**
     * 十进制换算二进制（低位在前），换算结果返回字符串
     * @param number
     * @param length 生成二进制长度
     * @return 结果字符串
     */
    private String getBinaryByDecimal(int number,int length){
        // Builds a string of length characters in which index t holds bit t, least significant
        // first. Example: number 6 with length 4 gives "0110". Bits at or above length are
        // ignored, so config values use 16 characters and alarm words 32.
        int b = 0;
        String qf = "";
        for (int t = 0; t < length; t++) {
            if((number >> t & 1)==1){
                b = 1;
                qf = qf + b;
            }else{
                b = 0;
                qf = qf + b;
            }
        }
        return qf;
    }


    /**
     * 时间戳转时间
     * @param timestampString
     * @param formats
     * @return
     */
    private String timeStampDate(String timestampString,String formats){
        // Null, empty or "null" input gives an empty string instead of a date.
        if (timestampString==null || timestampString.isEmpty() || timestampString.equals("null")) {
            return "";
        }
        String pattern = formats==null||formats.isEmpty()?"yyyy-MM-dd HH:mm:ss":formats;
        // The seconds text gets "000" appended to become milliseconds, so "5" becomes 5000 ms.
        // Text that is not an integer makes Long.valueOf throw NumberFormatException.
        Long timestamp = Long.valueOf(timestampString+"000");
        // SimpleDateFormat uses the device's default time zone and locale, so the same timestamp
        // can format differently on different devices.
        return new SimpleDateFormat(pattern).format(new java.util.Date(timestamp));
    }

    /**
     * float数值按指定格式保留小数
     * @param f
     * @return
     */
    private float floatDot(float f,String formator){
        // US symbols keep '.' as the decimal separator whatever the device locale is; otherwise a
        // comma could appear and Float.parseFloat would fail. DecimalFormat rounds half-even by
        // default: 0.125 with "0.00" gives 0.12.
        DecimalFormat sb = new DecimalFormat(formator, DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(sb.format(f));
    }
    
    private void addMsg(String msg){
        // Writes to standard output with a dashed prefix; onError is its only caller.
        System.out.println("-------"+msg);
    }

}
