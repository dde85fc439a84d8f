/*
 * Shows the combined scenes for the selected device in a pull-to-refresh list and lets the user
 * open, add or delete them. onResume and onRefresh hand the shared combineScenData list and the
 * handler to IntefaceManager.sendCombineScene, and the handler's message codes update the views:
 * codes 1 and 2 end a load, 3 and 4 end a delete. A delete first stores the row index in
 * deleteCode, then sends the request, so branch 3 of the handler knows which row to remove. A
 * "cn.update.selectDevice" broadcast clears the list, reads the device's login id into mac again
 * and reloads.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentanex.adapter.IntelligentAdapter;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.CombineScenData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

import java.util.ArrayList;
import java.util.List;

public class IntelligentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvListvew;
    private IntelligentAdapter intelligentAdapter;
    /**
     * Public and shared. Positions from list clicks and delete callbacks index straight into this
     * list, and the handler checks its size to choose between the divider and the empty-state
     * image.
     */
    public List<CombineScenData> combineScenData = new ArrayList<CombineScenData>();
    private RelativeLayout loadingbg;
    private Dialog dialog;
    private MyBroadcastReciver myBroadcastRecive;
    /**
     * Starts empty and keeps its last value until a selected device with a non-null login id is
     * found. Delete requests send it.
     */
    private String mac = "";
    private View v_line;
    private LinearLayout ll_img;
    /**
     * Index of the row waiting to be deleted. It is set before the request goes out and read by
     * handler case 3.
     */
    private int deleteCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligent);
        // Both null checks leave mac unchanged (empty on first launch) when no device is selected
        // or it has no login id.
        if (StaticDatas.deviceData != null) {
            if (StaticDatas.deviceData.getLoginId() != null) {
                mac = StaticDatas.deviceData.getLoginId();
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.update.selectDevice");
        myBroadcastRecive = new MyBroadcastReciver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(myBroadcastRecive, intentFilter);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate repeats the request each time the activity comes
        // back to the foreground, such as after the add or detail screen closes.
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }
    }

    private void initdata() {
        if (intelligentAdapter != null) {
            // Redraws the rows from the list's current contents before the request runs. The
            // request's result is applied when the handler gets its message.
            intelligentAdapter.notifyDataSetChanged();
        }
        // The list instance itself is passed, so this call and the handler work on the same
        // object.
        IntefaceManager.sendCombineScene(combineScenData, handler);
    }

    private void initview() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        lvListvew = (ListView) findViewById(R.id.lv_listvew);
        intelligentAdapter = new IntelligentAdapter(IntelligentActivity.this);
        lvListvew.setAdapter(intelligentAdapter);
        lvListvew.setOnItemClickListener(onItemClick);
        loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);
        v_line = findViewById(R.id.v_line);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        // Asks for confirmation in a dialog. Only the positive button sends the delete, and the
        // negative button just closes the dialog.
        intelligentAdapter.setOnDeleteClick(new IntelligentAdapter.IntelligentLisListener() {
            @Override
            public void onDeleteClick(final int position) {
                CustomDialog.Builder builder = new CustomDialog.Builder(IntelligentActivity.this);
                builder.setTitle("提示");
                builder.setMessage("您确定要删除该智能编排？");
                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        try {
                            // An out-of-range position makes get throw, and the catch below shows
                            // the failure toast. Appending "" turns the id into a String.
                            String id = combineScenData.get(position).getId() + "";
                            // Must be stored before sending, because the reply in handler case 3
                            // removes the row at this index.
                            deleteCode = position;
                            L.i("id===>" + id);
                            IntefaceManager.sendCombineDelete(mac, id, handler);
                            // Handler cases 3 and 4 dismiss this loading dialog when the delete
                            // reply arrives.
                            dialog = Tooles.createLoadingDialog(IntelligentActivity.this, "删除数据中，请稍后...");
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(IntelligentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            // Dismisses whatever loading dialog the field holds, so a failed
                            // attempt doesn't leave a spinner on screen.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });

                builder.create().show();
            }
        });
    }

    /**
     * Public with a View parameter so a layout can bind it as a click handler. Opens the device
     * picker anchored to the clicked view, along with the selection icon.
     */
    public void selectDeviceAction(View view) {
        ImageView selectIcon = (ImageView) findViewById(R.id.selecticon);
        DevicesView devicesView = new DevicesView(IntelligentActivity.this, view, selectIcon);
        devicesView.show();
    }

    /**
     * The "AddUpdate" extra set to "add" tells IntelligentAddActivity that this is a new entry.
     */
    public void addAction(View view) {
        Intent intent = new Intent(IntelligentActivity.this, IntelligentAddActivity.class);
        intent.putExtra("AddUpdate", "add");
        startActivity(intent);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        IntefaceManager.sendCombineScene(combineScenData, handler);
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.i("IntelligentActivity");
            if (intent.getAction().equals("cn.update.selectDevice")) {
                // Clears the old device's rows before reloading, so entries from two devices never
                // show together.
                combineScenData.clear();
                if (StaticDatas.deviceData != null) {
                    if (StaticDatas.deviceData.getLoginId() != null) {
                        mac = StaticDatas.deviceData.getLoginId();
                        L.i("mac===>" + mac);
                    }
                }
                initdata();
            }
        }
    }


    /**
     * Created with no Looper argument while the activity is being built, so it binds to that
     * thread's looper and its view updates run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Same as case 1 but without notifying the adapter. It switches between the
                // divider and the empty-state image, hides the loading overlay and stops the
                // refresh spinner.
                case 2:
                    if (combineScenData != null && combineScenData.size() > 0) {
                        v_line.setVisibility(View.VISIBLE);
                        ll_img.setVisibility(View.GONE);
                    } else {
                        v_line.setVisibility(View.GONE);
                        ll_img.setVisibility(View.VISIBLE);
                    }
                    loadingbg.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if (combineScenData != null && combineScenData.size() > 0) {
                        v_line.setVisibility(View.VISIBLE);
                        ll_img.setVisibility(View.GONE);
                    } else {
                        v_line.setVisibility(View.GONE);
                        ll_img.setVisibility(View.VISIBLE);
                    }
                    loadingbg.setVisibility(View.GONE);
                    // Tells the adapter to redraw the rows after the list has been loaded.
                    intelligentAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                // Removes the stored row. With three rows, deleting position 1 leaves two and the
                // divider stays; deleting the only remaining row empties the list and shows
                // ll_img.
                case 3:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    combineScenData.remove(deleteCode);
                    intelligentAdapter.notifyDataSetChanged();
                    if (combineScenData != null && combineScenData.size() > 0) {
                        v_line.setVisibility(View.VISIBLE);
                        ll_img.setVisibility(View.GONE);
                    } else {
                        v_line.setVisibility(View.GONE);
                        ll_img.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(IntelligentActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
                // The delete failed, so the list stays as it was and only the dialog, the views
                // and a failure toast are updated.
                case 4:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (combineScenData != null && combineScenData.size() > 0) {
                        v_line.setVisibility(View.VISIBLE);
                        ll_img.setVisibility(View.GONE);
                    } else {
                        v_line.setVisibility(View.GONE);
                        ll_img.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(IntelligentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The size check skips empty lists. The clicked row's id goes to IntelligentDataActivity under
     * the "update" key, and any exception is caught and printed.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            L.i("position===>" + position);
            try {
                if (combineScenData != null && combineScenData.size() > 0) {
                    Intent intent = new Intent(IntelligentActivity.this, IntelligentDataActivity.class);
                    intent.putExtra("update", combineScenData.get(position).getId());
                    L.i("getId====>" + combineScenData.get(position).getId());
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
