/*
 * Lets the user view and edit per-channel limits for the selected device: name, maximum power and
 * maximum current, plus which upstream line each channel is wired to. It seeds the screen from
 * StaticDatas.realTimeData and refreshes it on the "cn.update.realtime" and
 * "cn.update.selectDevice" broadcasts. Edits are staged on the shared channelData object and sent
 * either through IntefaceManager when the device is online, or through UDPManager as a chain of
 * messages when it is reachable only by UDP. Replies from both paths come back as what-codes to
 * one Handler, which dismisses the loading dialog or advances the UDP chain through udpTag.
 */
package com.rentanex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.LimitAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.RealTimeUDP;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.db.WiringDB;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;
import com.rentanex.view.MaxPowerView;

import java.util.ArrayList;
import java.util.List;

public class LimitActivity extends BaseActivity {

    private RelativeLayout loadingBgView;

    private GridView listView;

    private LimitAdapter adapter;

    private EditText nodeNameView;

    private TextView maxPowerTextView;

    private TextView maxCurrentTextView;

    private LinearLayout bottomView;

    private LinearLayout item1View;
    private LinearLayout item2View;
    private LinearLayout item3View;
    private LinearLayout buttonBgView;
    private View lineView;

    /**
     * Upper bounds computed when the power and current dialogs open and read when the user saves;
     * zero means no bound is enforced.
     */
    private int maxPower;
    private int maxCurrent;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyBroadcastReciver myBroadcastRecive;

    /**
     * Candidate upstream channels, in the same order as the names in the wiring picker so that a
     * picked index maps straight to an entry here; the extra last entry in the picker has no
     * counterpart.
     */
    private List<ChannelData> lineDatas = new ArrayList<ChannelData>();

    /**
     * Loading dialog shown while a request is pending; the Handler and updateUdpTag dismiss it.
     */
    private Dialog alertDialog;

    /**
     * Step of the UDP save sequence: 1, 2 and 3 are the name, power and current steps of a limit
     * save, 4 is a wiring save, 0 means idle.
     */
    private int udpTag;

    /**
     * Builds the screen, selects the first real-time channel if data has already arrived, and
     * registers for refresh broadcasts; without data the loading view stays up until updateView
     * hides it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limitview);

        loadingBgView = (RelativeLayout) findViewById(R.id.limit_loadingbg);
        listView = (GridView) findViewById(R.id.limtview_list);
        nodeNameView = (EditText) findViewById(R.id.limit_chnodename);
        maxPowerTextView = (TextView) findViewById(R.id.limit_maxpower);
        maxCurrentTextView = (TextView) findViewById(R.id.limit_maxcurrent);

        bottomView = (LinearLayout) findViewById(R.id.limit_bottom);
        item1View = (LinearLayout) findViewById(R.id.limit_bottom_item1);
        item2View = (LinearLayout) findViewById(R.id.limit_bottom_item2);
        item3View = (LinearLayout) findViewById(R.id.limit_bottom_item3);
        buttonBgView = (LinearLayout) findViewById(R.id.limit_bottom_butbg);
        lineView = findViewById(R.id.limit_bottom_butline);


        // The first entry of getDatas() becomes the default selection, so the list must hold at
        // least one item before index 0 is read.
        if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
            loadingBgView.setVisibility(View.GONE);
            channelData = StaticDatas.realTimeData.getDatas().get(0);
            nodeNameView.setText(channelData.getName());
            maxPowerTextView.setText(channelData.getMxgg() + "瓦");
            maxCurrentTextView.setText(channelData.getMxgl() + "安");

            // Placing the cursor at the end of the name lets the user append to it without
            // tapping.
            Editable text = nodeNameView.getText();        //获得文本编辑器内容

            nodeNameView.setSelection(text.length());
            adapter = new LimitAdapter(this);
            listView.setAdapter(adapter);

            updateBottomView();
        }

        // When scrolling stops, focus leaves the name field so the soft keyboard does not stay
        // attached to it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    nodeNameView.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Both actions are handled by MyBroadcastReciver; a device switch also resets the
        // selection.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        filter.addAction("cn.update.selectDevice");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }
        // Drops references to channels held for the wiring picker.
        lineDatas.clear();
        SysApplication.getInstance().removeActivity(this);
    }


    /**
     * Colours the bottom bar from channelData.isOc(): one colour set when true, another when
     * false. Does nothing when no channel is selected.
     */
    private void updateBottomView() {
        if (channelData == null) return;
        if (channelData.isOc()) {
            bottomView.setBackgroundColor(0xFFFEF0D8);
            item1View.setBackgroundColor(0xFFF77B55);
            item2View.setBackgroundColor(0xFFF77B55);
            item3View.setBackgroundColor(0xFFF77B55);
            buttonBgView.setBackgroundColor(0xFFF77B55);
            lineView.setBackgroundColor(0xFFFEF0D8);
        } else {
            bottomView.setBackgroundColor(0xFFBCE0AB);
            item1View.setBackgroundColor(0xFF7AC058);
            item2View.setBackgroundColor(0xFF7AC058);
            item3View.setBackgroundColor(0xFF7AC058);
            buttonBgView.setBackgroundColor(0xFF7AC058);
            lineView.setBackgroundColor(0xFFBCE0AB);
        }
    }

    //返回
    public void backAction(View v) {
        finish();
    }

    //选择电箱
    public void selectDeviceAction(View v) {
        ImageView selectIcon = (ImageView) findViewById(R.id.selecticon);
        DevicesView view = new DevicesView(this, v, selectIcon);
        view.show();
    }

    //设置
    public void settingAction(View v) {
        startActivity(new Intent(this, SwitchSettingActivity.class));
    }

    //选择要设定的线路
    public void channelSettingAction(View v) {
        // Checks are ordered: network first, then device reachability, then a selected channel;
        // the first failure shows its toast and stops.
        if (Tooles.checkNetState(this) == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A device counts as reachable if it is online or marked as UDP; its own failure message
        // is shown when non-empty, otherwise a generic offline text.
        if (StaticDatas.deviceData == null || (StaticDatas.deviceData.isOnline() == false && StaticDatas.deviceData.isUDP() == false)) {
            Toast.makeText(this, (StaticDatas.deviceData == null || StaticDatas.deviceData.getFailMessage() == null || StaticDatas.deviceData.getFailMessage().length() <= 0) ? "您连接的电箱不在线！" : StaticDatas.deviceData.getFailMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (channelData == null) {
            Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
            return;
        }

        showSelectTotalChannel();
    }

    //最大功率
    public void maxPowerAction(View v) {
        // Computes an upper bound and a digit count for the picker. With a specification, "140"
        // maps to 400 and type "380" gives a multiplier of 660, so maxPower is 264000 and the
        // picker gets 6 digits.
        if (channelData == null) return;
        maxPower = 0;
        String ggStr = channelData.getMxgg();
        // The multiplier is 220 by default and 660 only for types "380" and "180".
        int lineU = 220;
        String type = channelData.getType();
        if (type != null && (type.equals("380") || type.equals("180"))) {
            lineU = 660;
        }
        // Without a specification the bound stays 0, meaning unlimited, and the digit count is 5
        // or the length of the current value if that is longer, such as 7 for "1234567".
        int count = 5;
        if (channelData.getSpecification() != null && channelData.getSpecification().length() > 0) {
            // Integer.parseInt throws on a non-numeric specification; codes 139, 140 and 141 are
            // replaced by 250, 400 and 630, any other number is used as is.
            int m = Integer.parseInt(channelData.getSpecification());
            if (m == 139) {
                m = 250;
            } else if (m == 140) {
                m = 400;
            } else if (m == 141) {
                m = 630;
            }
            maxPower = m * lineU;
            String mStr = "" + maxPower;
            count = mStr.length();
        } else if (ggStr != null && ggStr.length() > 0) {
            if (ggStr.length() >= 5) {
                count = ggStr.length();
            }
        }
        final MaxPowerView powerView = new MaxPowerView(this, count, channelData.getMxgg());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择设定的最大功率").setView(powerView).setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = powerView.getMaxPower();
                // An empty entry is treated as "0" and rejected with a toast, so only positive
                // values reach the bound check.
                if (value != null && value.length() == 0) {
                    value = "0";
                }
                if (value.equals("0")) {
                    Toast.makeText(LimitActivity.this, "最大功率值要大于0瓦！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The value is accepted when it is at most maxPower or when no bound was computed;
                // it is only staged on channelData and shown, not sent until saveAction.
                if (value != null && (Integer.valueOf(value) <= maxPower || maxPower == 0)) {
                    channelData.setMxgg(value);
                    maxPowerTextView.setText(channelData.getMxgg() + "瓦");
                } else {
                    Toast.makeText(LimitActivity.this, "超过" + channelData.getName() + "的最大功率额定值" + maxPower + "瓦了", Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //推出次对话框
            }
        }).show();
    }

    //最大电流
    public void maxCurrentAction(View v) {
        // Same flow as maxPowerAction but the bound is 1.5 times the specification, rounded: "139"
        // gives 250 and so 375 with 3 digits, "141" gives 630 and so 945.
        if (channelData == null) return;
        int count = 3;
        // Without a specification the bound is 135 with 3 digits, so unlike power the current is
        // never unbounded.
        maxCurrent = 135;
        if (channelData.getSpecification() != null && channelData.getSpecification().length() > 0) {
            int m = Integer.parseInt(channelData.getSpecification());
            if (m == 139) {
                m = 250;
            } else if (m == 140) {
                m = 400;
            } else if (m == 141) {
                m = 630;
            }
            maxCurrent = (int) Math.round(m * 1.5);
            // A specification of 0 rounds to 0, which is replaced by 135 so the bound never drops
            // below 1.
            if (maxCurrent < 1) maxCurrent = 135;
            String mStr = "" + maxCurrent;
            count = mStr.length();
        }
        final MaxPowerView powerView = new MaxPowerView(this, count, channelData.getMxgl());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择设定的最大电流").setView(powerView).setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = powerView.getMaxPower();
                if (value != null && value.length() == 0) {
                    value = "0";
                }
                if (value.equals("0")) {
                    Toast.makeText(LimitActivity.this, "最大电流值要大于0安！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The value is staged on channelData and the label only; it is sent later by
                // saveAction.
                if (value != null && (Integer.valueOf(value) <= maxCurrent || maxCurrent == 0)) {
                    channelData.setMxgl(value);
                    maxCurrentTextView.setText(channelData.getMxgl() + "安");
                } else {
                    Toast.makeText(LimitActivity.this, "超过" + channelData.getName() + "的最大电流额定值" + maxCurrent + "安了", Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //推出次对话框
            }
        }).show();
    }

    //保存修改
    public void saveAction(View v) {
        // Sends the name and staged limits of the selected channel. Online devices get one
        // IntefaceManager request; UDP-only devices with a non-empty IP start a three-step chain
        // at udpTag 1 that only sends the name here.
        if (check()) {
            String name = nodeNameView.getText().toString();
            channelData.setName(name);

            // check() already ensured deviceData is non-null and online or UDP, so at least one
            // branch can run unless the UDP device has an empty IP, in which case nothing is sent.
            if (StaticDatas.deviceData.isOnline()) {
                alertDialog = Tooles.createLoadingDialog(this, "修改中，请稍等...");
                alertDialog.show();
                IntefaceManager.sendLimit(channelData, handler);
            } else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                alertDialog = Tooles.createLoadingDialog(this, "修改中，请稍等...");
                alertDialog.show();
                // Set before sending so that the reply code 9 or 10 reaches updateUdpTag at the
                // name step.
                udpTag = 1;
                UDPManager.getInstance().sendModifyName(channelData.getInfoId(), name, handler);
            }
        }
    }


    /**
     * Grid cells carry their ChannelData as the view tag; the clicked channel becomes the
     * selection and the labels, cursor, grid and bottom bar are refreshed to match.
     */
    public void itemClickAction(View v) {
        channelData = (ChannelData) v.getTag();
        if (channelData != null) {
            nodeNameView.setText(channelData.getName());
            maxPowerTextView.setText(channelData.getMxgg() + "瓦");
            maxCurrentTextView.setText(channelData.getMxgl() + "安");
            Editable text = nodeNameView.getText();        //获得文本编辑器内容
            nodeNameView.setSelection(text.length());
            // Redraws the grid, which reads channelData, so the selected cell can change its look.
            adapter.notifyDataSetChanged();

            updateBottomView();
        }
    }

    /**
     * Runs on the main thread, so it can touch views and channelData directly.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.update.realtime")) {
                updateView();
            } else if (action.equals("cn.update.selectDevice")) {
                channelData = null;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateView();
                // Scrolls the grid to the top so the channel that is now selected is visible.
                listView.smoothScrollToPosition(0);
            }

        }
    }

    /**
     * Lists every channel except the selected one as a possible upstream line, followed by an
     * entry meaning a direct feed. Example: three line channels, one being the selected one, give
     * two names plus the direct entry at index 2; a stored id of "-1" preselects index 2.
     */
    private void showSelectTotalChannel() {
        // The current upstream id is read from the local WiringDB and the database is closed
        // before the dialog is built.
        WiringDB db = new WiringDB(this);
        db.open();
        String totalId = db.getTotalChannelId(channelData.getInfoId());
        db.close();

        List<String> lineChannelNames = new ArrayList<String>();
        // lineDatas is rebuilt in step with lineChannelNames, so a picked index below
        // lineDatas.size() refers to lineDatas at that index.
        lineDatas.clear();
        int count = 0;
        int currentItem = -1;
        if (StaticDatas.realTimeData != null) {
            for (ChannelData chData : StaticDatas.realTimeData.getLineDatas()) {
                String infoId = chData.getInfoId();
                // Channels without an id are left out, as is the selected channel so it cannot be
                // wired to itself.
                if (infoId != null && infoId.equals(channelData.getInfoId()) == false) {
                    String name = chData.getName();
                    if (name == null) name = "";
                    lineChannelNames.add(name);
                    lineDatas.add(chData);
                    // count is the index the matching channel gets in the list, which is the
                    // preselected row.
                    if (totalId != null && totalId.length() > 0 && infoId != null && infoId.equals(totalId)) {
                        currentItem = count;
                    }
                    count++;
                }
            }
        }

        lineChannelNames.add("进线直连");
        final String[] items = lineChannelNames.toArray(new String[lineChannelNames.size()]);

        // "-1" stands for the direct-feed choice, which is always the last row at index count.
        if (totalId != null && totalId.length() > 0 && totalId.equals("-1")) {
            currentItem = count;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择它要接入的线路？");
        // Picking any row, including the one already checked, closes the list and asks for
        // confirmation.
        builder.setSingleChoiceItems(items, currentItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showtotalChannelDialog(i);
                dialogInterface.dismiss();
            }


        });

        builder.create().show();
    }

    /**
     * Asks to confirm the wiring choice and sends it; positions past the end of lineDatas mean the
     * direct-feed row and send "-1" as the upstream id.
     */
    private void showtotalChannelDialog(final int position) {
        String chName = channelData.getName();
        String message = "您是否确定" + chName + "是进线直连？";
        if (lineDatas != null && position < lineDatas.size()) {
            message = "您是否确定" + chName + "接入" + lineDatas.get(position).getName() + "？";
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                String currentChannelId = channelData.getInfoId();
                // Default for the direct-feed row; replaced by the upstream channel's id when the
                // position is in range.
                String zno = "-1";
                if (lineDatas != null && position < lineDatas.size()) {
                    ChannelData lineData = lineDatas.get(position);
                    zno = lineData.getInfoId();
                }

                // Online devices send through IntefaceManager; UDP-only devices use udpTag 4, a
                // single step whose reply finishes at once in updateUdpTag.
                if (currentChannelId != null && zno != null) {
                    if (StaticDatas.deviceData.isOnline()) {
                        alertDialog = Tooles.createLoadingDialog(LimitActivity.this, "保存中，请稍等...");
                        alertDialog.show();
                        IntefaceManager.sendWiring(currentChannelId, zno, handler);
                    } else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                        alertDialog = Tooles.createLoadingDialog(LimitActivity.this, "保存中，请稍等...");
                        alertDialog.show();
                        udpTag = 4;
                        UDPManager.getInstance().sendModifyZNO(currentChannelId, zno, handler);
                    }

                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Validates before a save: a selected channel, a non-empty name, a network connection and a
     * reachable device, checked in that order with a toast for the first failure.
     */
    private boolean check() {
        String nodeName = nodeNameView.getText().toString();
        if (channelData == null) {
            Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (nodeName.length() == 0) {
            Toast.makeText(this, "线路名称不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Tooles.checkNetState(this) == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StaticDatas.deviceData == null || (StaticDatas.deviceData.isOnline() == false && StaticDatas.deviceData.isUDP() == false)) {
            Toast.makeText(this, (StaticDatas.deviceData == null || StaticDatas.deviceData.getFailMessage() == null || StaticDatas.deviceData.getFailMessage().length() <= 0) ? "您连接的电箱不在线！" : StaticDatas.deviceData.getFailMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Refreshes the screen after new real-time data while keeping the user's unsaved power and
     * current values. Finds the fresh ChannelData with the same id, makes it the selection, and
     * writes the label values into it with the unit suffix removed.
     */
    private void updateView() {
        if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
            if (loadingBgView.isShown()) {
                loadingBgView.setVisibility(View.GONE);
            }

            if (channelData != null) {
                String currentChannelId = channelData.getInfoId();
                // The labels are the source of the staged values, e.g. "1500瓦" becomes "1500"; an
                // empty result falls back to the channel's stored value.
                String pStr = maxPowerTextView.getText().toString();
                pStr = pStr.replace("瓦", "");
                String cStr = maxCurrentTextView.getText().toString();
                cStr = cStr.replace("安", "");
                if (pStr == null || pStr.length() == 0) {
                    pStr = channelData.getMxgg();
                }
                if (cStr == null || cStr.length() == 0) {
                    cStr = channelData.getMxgl();
                }
                // If no fresh entry has the same id, channelData keeps pointing at the old object.
                for (ChannelData mChanneldata : StaticDatas.realTimeData.getDatas()) {
                    String infoId = mChanneldata.getInfoId();
                    if (infoId != null && currentChannelId != null && infoId.equals(currentChannelId)) {
                        channelData = mChanneldata;
                        channelData.setMxgg(pStr);
                        channelData.setMxgl(cStr);
                        break;
                    }
                }
            } else {
                // With nothing selected, the first channel is chosen and its labels are filled
                // from the fresh data.
                channelData = StaticDatas.realTimeData.getDatas().get(0);
                nodeNameView.setText(channelData.getName());
                maxPowerTextView.setText(channelData.getMxgg() + "瓦");
                maxCurrentTextView.setText(channelData.getMxgl() + "安");
            }

            // The adapter is created on the first data arrival if onCreate had none; later
            // refreshes only redraw.
            if (adapter == null) {
                adapter = new LimitAdapter(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            updateBottomView();
        }
    }

    /**
     * Steps the UDP save chain one reply at a time: after the name reply it sends power, after the
     * power reply it sends current, and after the current reply it finishes. Success of the first
     * two replies is not checked; only the last reply decides the toast.
     */
    private void updateUdpTag(boolean success) {
        if (udpTag == 1) {
            udpTag = 2;
            String pStr = maxPowerTextView.getText().toString();
            pStr = pStr.replace("瓦", "");
            // Falls back to 1 when the label text is not numeric after the suffix is removed.
            int gg = 1;
            if (pStr != null && Tooles.isNumber(pStr)) {
                gg = Integer.parseInt(pStr);
            }
            UDPManager.getInstance().sendModifyPWR(channelData.getInfoId(), gg, handler);
        } else if (udpTag == 2) {
            udpTag = 3;
            String cStr = maxCurrentTextView.getText().toString();
            cStr = cStr.replace("安", "");
            int gl = 1;
            if (cStr != null && Tooles.isNumber(cStr)) {
                gl = Integer.parseInt(cStr);
            }
            UDPManager.getInstance().sendModifyCUR(channelData.getInfoId(), gl, handler);
        } else if (udpTag == 3) {
            // Resetting to 0 ends the chain, so any further reply code 9 or 10 does nothing.
            udpTag = 0;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // On success RealTimeUDP gets this activity as its context and sends a
            // switch-configuration request.
            if (success == true) {
                RealTimeUDP instance = RealTimeUDP.getInstance();
                instance.context = LimitActivity.this;
                instance.sendSwitchConfig();
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        } else if (udpTag == 4) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            if (success == true) {
                RealTimeUDP instance = RealTimeUDP.getInstance();
                instance.context = LimitActivity.this;
                instance.sendSwitchConfig();
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created on the main thread, so replies are handled there and may touch dialogs and views.
     * Codes 2 to 5 end a request with a fixed toast, 1 turns into a delayed 3, and 9 and 10 report
     * success or failure to the UDP chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    Toast.makeText(LimitActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    Toast.makeText(LimitActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    break;
                // Waits 5000 ms and then posts code 3, so the loading dialog stays up for five
                // seconds before the success toast.
                case 1:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(3);
                        }
                    }, 5000);
                    break;
                case 4:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    Toast.makeText(LimitActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    Toast.makeText(LimitActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                // Code 9 is success and 10 is failure; both move the UDP chain forward, so every
                // step needs a reply before the next message is sent.
                case 9:
                    updateUdpTag(true);
                    break;
                case 10:
                    updateUdpTag(false);
                    break;
            }
        }
    };
}
