/*
 * Creates a new execute record or edits an existing one, together with the channel rows it
 * controls. The rows live in the shared list StaticDatas.executeChannelsData. In edit mode
 * initview fills that list from ExecuteChannelsDB, row clicks and the add button open
 * ExecuteLimitActivity, delete clicks remove rows and remember their ids, and onDestroy empties
 * the list. saveAction writes the name through ExecuteDB, syncs the rows with deleteChannel and
 * saveChannel, and the handler closes the screen two seconds later.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.ExecuteAddAdapter;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.ExecuteChannelsDB;
import com.rentanex.db.ExecuteDB;
import com.rentanex.model.ExecuteChannelsData;
import com.rentanex.model.ExecutesData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

public class ExecuteAddActivity extends BaseActivity {
	private TextView executeaddTitle;
	private ListView lvListvew;
	private ExecuteAddAdapter executeAddAdapter;
	private ExecutesData executesData = new ExecutesData();
	/**
	 * Index ids of rows removed from the list; they are deleted from the database only when saving
	 * in edit mode, so leaving without saving keeps them stored.
	 */
	private List<String> deleteList = new ArrayList<String>(); // 需要删除的ID
	private EditText edName;
	private Dialog dialog;
	/**
	 * Value of the "update" extra: 0 or above selects edit mode, and the default -1 selects create
	 * mode.
	 */
	private int update = -1;
	/**
	 * Index id of the execute as text, taken from the intent in edit mode or from
	 * ExecuteDB.insertID after a create; saveChannel stamps it on each row.
	 */
	private String id = "";
	private ExecuteChannelsDB ecdb;
	/**
	 * Message 1 is posted by saveAction with a 2000 ms delay; it hides the loading dialog and
	 * closes the screen, after the database writes have already run synchronously.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.executeadd);
		ecdb = new ExecuteChannelsDB(this);
		// Edit mode reads the record passed by the caller, while create mode keeps the empty
		// object from the field initializer.
		update = getIntent().getIntExtra("update", -1);
		if (update > -1) {
			executesData = (ExecutesData) getIntent().getSerializableExtra(
					"ExecutesData");
		}
		L.i("update===>" + update);
		L.i("getName===>" + executesData.getName());
		L.i("getIndex_id===>" + executesData.getIndex_id());
		initview();
		initdata();
	}

	private void initview() {
		edName = (EditText) findViewById(R.id.ed_name);
		executeaddTitle = (TextView) findViewById(R.id.executeadd_title);
		lvListvew = (ListView) findViewById(R.id.lv_listvew);
		executeAddAdapter = new ExecuteAddAdapter(this);
		lvListvew.setAdapter(executeAddAdapter);
		lvListvew.setOnItemClickListener(onItemClick);
		if (update > -1) {
			executeaddTitle.setText("编辑");
			edName.setText(executesData.getName());
			id = "" + executesData.getIndex_id();
			ecdb.open();
			// Replaces the shared list with the stored rows; each carries this execute's id as
			// ExecuteID, so saveChannel later updates them instead of inserting.
			StaticDatas.executeChannelsData = ecdb.getDate("" + executesData.getIndex_id());
			ecdb.close();
			if (executeAddAdapter != null) {
				executeAddAdapter.notifyDataSetChanged();
			}
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>" + StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>" + ecd.getChannels());
				L.i("getChannelsName=>" + ecd.getChannelsName());
				L.i("getExecuteID====>" + ecd.getExecuteID());
				L.i("id==============>" + id);
				L.i("getStatus=======>" + ecd.getStatus());
				L.i("getIndex_id=====>" + ecd.getIndex_id());
			}
		} else {
			executeaddTitle.setText("创建");
		}
		// The row's index id is read before the row is removed; a bad position throws before
		// anything is recorded and shows the failure toast.
		executeAddAdapter.setOnDeleteClick(new ExecuteAddAdapter.ExecuteAddLisListener() {
			@Override
			public void onDeleteClick(int position) {
				L.i("position====>" + position);
				try {
					deleteList.add(""+StaticDatas.executeChannelsData.get(position).getIndex_id());
					StaticDatas.executeChannelsData.remove(position);
					if (executeAddAdapter != null) {
						executeAddAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ExecuteAddActivity.this, "删除失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (executeAddAdapter != null) {
			executeAddAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the shared list so the next create or edit session does not start with these
		// rows.
		super.onDestroy();
		StaticDatas.executeChannelsData.clear();
	}

	private void initdata() {
	}

	public void backAction(View view) {
		finish();
	}

	public void addAction(View view) {
		Intent intent = new Intent(this, ExecuteLimitActivity.class);
		startActivity(intent);
	}

	/**
	 * Passes the clicked position as the "update" extra, along with the row itself.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			L.i("position===>" + position);
			try {
				Intent intent = new Intent(ExecuteAddActivity.this,
						ExecuteLimitActivity.class);
				intent.putExtra("update", position);
				intent.putExtra("ExecuteChannelsData", StaticDatas.executeChannelsData.get(position));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Checks for at least one row first and then for a name, so with both missing only the channel
	 * toast appears. A create inserts the execute before saving rows because its generated id has
	 * to be stamped on them.
	 */
	public void saveAction(View view) {
		String name = edName.getText().toString();
		if (StaticDatas.executeChannelsData != null
				&& StaticDatas.executeChannelsData.size() > 0) {
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>" + StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>" + ecd.getChannels());
				L.i("getChannelsName=>" + ecd.getChannelsName());
				L.i("getExecuteID====>" + ecd.getExecuteID());
				L.i("id==============>" + id);
				L.i("getStatus=======>" + ecd.getStatus());
				L.i("getIndex_id=====>" + ecd.getIndex_id());
			}
			if (name != null && name.length() > 0) {
				if (update > -1) {
					ExecutesData ed = new ExecutesData();
					ed.setName(name);
					ExecuteDB edb = new ExecuteDB(this);
					edb.open();
					edb.update(ed, id);
					edb.close();
					deleteChannel();
					saveChannel();
				} else {
					ExecutesData ed = new ExecutesData();
					ed.setName(name);
					ExecuteDB edb = new ExecuteDB(this);
					edb.open();
					edb.insert(ed);
					id = "" + edb.insertID();
					edb.close();
					L.i("insertID===>" + id);
					saveChannel();
				}
				dialog = Tooles.createLoadingDialog(this, "保存数据中...");
				dialog.show();
				handler.sendEmptyMessageDelayed(1, 2000);
			} else {
				Toast.makeText(this, "请输入名称!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请设置需要控制的智能终端!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Updates each row whose ExecuteID already equals id and stamps any other row with id before
	 * inserting it. Example: editing execute 7, a stored row with "7" is updated, while a row
	 * whose ExecuteID is null or different is inserted under 7.
	 */
	private void saveChannel() {
		if (StaticDatas.executeChannelsData != null
				&& StaticDatas.executeChannelsData.size() > 0 && id != null) {
			ecdb.open();
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>" + StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>" + ecd.getChannels());
				L.i("getChannelsName=>" + ecd.getChannelsName());
				L.i("getExecuteID====>" + ecd.getExecuteID());
				L.i("id==============>" + id);
				L.i("getStatus=======>" + ecd.getStatus());
				L.i("getIndex_id=====>" + ecd.getIndex_id());
				if (ecd.getExecuteID() != null && ecd.getExecuteID().equals(id)) {
					L.i("修改");
					ecdb.update(ecd);
				} else {
					L.i("添加");
					ecd.setExecuteID(id);
					StaticDatas.executeChannelsData.set(i, ecd);
					L.i("111getChannels=====>" + ecd.getChannels());
					L.i("111getChannelsName=>" + ecd.getChannelsName());
					L.i("111getExecuteID====>" + ecd.getExecuteID());
					L.i("111getStatus=======>" + ecd.getStatus());
					L.i("111getIndex_id=====>" + ecd.getIndex_id());
					ecdb.insert(ecd);
				}
			}
			ecdb.close();
		}
	}
	/**
	 * 删除已存在的Channel
	 */
	private void deleteChannel(){
		// Deletes every remembered id within one open/close session; with an empty list the
		// database is never opened.
		if(deleteList != null && deleteList.size() > 0){
			ecdb.open();
			for(int i = 0; i < deleteList.size(); i++){
				L.i("删除====>" + deleteList.get(i));
				ecdb.deleteoneDate(deleteList.get(i));
			}
			ecdb.close();
		}
	}
}
