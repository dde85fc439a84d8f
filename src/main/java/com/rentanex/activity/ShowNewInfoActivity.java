/*
 * Shows a notification dialog for an AlarmRecData passed in the intent, with one of three layouts
 * chosen from its text. mode records which layout is active, and showDatas fills only the views of
 * that layout, so a layout must be set up before showDatas runs. onNewIntent reuses the same
 * dialog for a newer record and rebuilds the layout only when the kind changes. The notification
 * sound and a vibration play once when the activity is created.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.AlarmRecData;
import com.rentanex.toole.Tooles;

public class ShowNewInfoActivity extends Activity{
	private LinearLayout bgView2;
	private TextView dateView,timeView,nodeView,infoView,typeView;
	private TextView titleView1,messageView1;
	private TextView titleView2,messageView2;
	private ImageView iconView,iconView2;
	private AlertDialog alertDialog;
	private String devicesCode="0";
	/**
	 * 1 is the general layout, 2 is the reminder layout for a type containing "自动自检提醒", and 3 is
	 * the results layout for info containing "漏电保护". The view fields belonging to the other modes
	 * can still hold views from an earlier layout.
	 */
	private int mode=1;
	private AlarmRecData data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();  
		WindowManager.LayoutParams wl = this. getWindow().getAttributes();
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The transparent, keep-screen-on window leaves only the dialog on screen.
        wl.alpha=0.0f;
        //设置当前窗体的属性
        window.setAttributes(wl);
        data=(AlarmRecData)getIntent().getSerializableExtra("AlarmRecData");
		AlertDialog.Builder builder=new AlertDialog.Builder(this); 
	    builder.setCancelable(false);
	    alertDialog =builder.create();
	    alertDialog.show();
	    String atype=data.getType();
		String typeStr=data.getInfo();
	    // The type test comes first, so a record matching both texts uses layout 2.
	    if(atype!=null&&atype.contains("自动自检提醒")){
		    initAlarmView2();
	    }else if(typeStr!=null&&typeStr.contains("漏电保护")){
		    initAlarmView3();
	    }else{
		    initAlarmView1();
	    }
	    showDatas();
		try{
		    MediaPlayer alarmMusic = new MediaPlayer();
			// The system's default notification sound plays once, and the player is released when
			// it completes.
			alarmMusic.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		    alarmMusic.prepare();
		    alarmMusic.start();
		    alarmMusic.setLooping(false);
		    alarmMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
		    Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 1000 ms, vibrates for 1000 ms, and the -1 means it does not
			// repeat. Any exception from sound or vibration is only printed, so the dialog stays
			// up either way.
			myVibrator.vibrate(new long[]{1000,1000},-1);
		}catch(Exception e){
		    e.printStackTrace();
		}
	}
	
	/**
	 * This listener is shared by the cancel button of all three layouts. It closes the dialog and
	 * then the activity.
	 */
	View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(alertDialog!=null){
				alertDialog.cancel();
			}
			finish();
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		data=(AlarmRecData)intent.getSerializableExtra("AlarmRecData");
		String atype=data.getType();
		String typeStr=data.getInfo();
	    if(atype!=null&&atype.contains("自动自检提醒")){
	    	// setContentView replaces every view in the dialog, so the layout is rebuilt only when
	    	// the kind of record changes. A record of the same kind reuses the existing views and
	    	// only has its text refreshed.
	    	if(mode!=2){
	    		initAlarmView2();
	    	}
	    }else if(typeStr!=null&&typeStr.contains("漏电保护")){
	    	if(mode!=3){
	    		initAlarmView3();
	    	}
	    }else{
	    	if(mode!=1){
	    		initAlarmView1();
	    	}
	    }
	    showDatas();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				// Message 1 sets StaticDatas.isShowNewAlarm to true five seconds later, by posting
				// message 3.
				new Handler().postDelayed(new Runnable(){    
				    public void run() {    
				    	handler.sendEmptyMessage(3);
				    }    
				}, 5000);
				break;
			case 2:
				break;
			case 3:
				StaticDatas.isShowNewAlarm=true;
				break;
			}
		}
	};
	
	/**
	 * Each initAlarmView method sets mode first, then loads its layout into the dialog window and
	 * rebinds its fields and the cancel listener.
	 */
	private void initAlarmView1(){
		mode=1;
	    Window dialogWindow = alertDialog.getWindow();    
	    dialogWindow.setContentView(R.layout.new_information);
	    dateView=(TextView)dialogWindow.findViewById(R.id.newalarm_date);
	    timeView=(TextView)dialogWindow.findViewById(R.id.newalarm_time);
	    nodeView=(TextView)dialogWindow.findViewById(R.id.newalarm_node);
	    infoView=(TextView)dialogWindow.findViewById(R.id.newalarm_info);
	    typeView=(TextView)dialogWindow.findViewById(R.id.newalarm_type);
	    iconView=(ImageView)dialogWindow.findViewById(R.id.newalarm_icon);
	    Button cancelBt=(Button)dialogWindow.findViewById(R.id.cancel_button);
	    cancelBt.setOnClickListener(onClick);
	}
	
	private void initAlarmView2(){
		mode=2;
	    Window dialogWindow = alertDialog.getWindow();    
	    dialogWindow.setContentView(R.layout.new_leak);
	    titleView1=(TextView)dialogWindow.findViewById(R.id.newleak_title);
	    messageView1=(TextView)dialogWindow.findViewById(R.id.newleak_info);
	    Button cancelBt=(Button)dialogWindow.findViewById(R.id.cancel_button);
	    cancelBt.setOnClickListener(onClick);
	}
	
	private void initAlarmView3(){
		mode=3;
	    Window dialogWindow = alertDialog.getWindow();    
	    dialogWindow.setContentView(R.layout.new_results);
	    bgView2=(LinearLayout)dialogWindow.findViewById(R.id.results_bg);
	    titleView2=(TextView)dialogWindow.findViewById(R.id.results_title);
	    messageView2=(TextView)dialogWindow.findViewById(R.id.results_info);
	    iconView2=(ImageView)dialogWindow.findViewById(R.id.results_icon);
	    Button cancelBt=(Button)dialogWindow.findViewById(R.id.cancel_button);
	    cancelBt.setOnClickListener(onClick);
	}
	
	private void showDatas(){
		if(data!=null){
			if(mode==1){
				// The datetime is split on spaces. The first piece, with '-' changed to '.', goes
				// to the date view, and each later piece overwrites the time view, so the last one
				// wins. A value with no space leaves the time view unchanged.
				String[] dateTimeArray=data.getDatetime().split(" ");
				for(int i=0;i<dateTimeArray.length;i++){
					if(i==0){
						dateView.setText(dateTimeArray[i].replace("-","."));
					}else{
						timeView.setText(dateTimeArray[i]);
					}
				}
				nodeView.setText(data.getNode());
				infoView.setText(data.getInfo());
				iconView.setImageResource(getIcon(data.getInfo()));
				String showTig=Tooles.getAlarmTig(data.getInfo());
				typeView.setText(showTig);
			}else if(mode==2){
				String leakNode=data.getType();
				String leakInfo=data.getInfo();
				titleView1.setText(leakNode);
				messageView1.setText(leakInfo);
			}else if(mode==3){
				String info=data.getInfo();
				// This is the same test as getIcon's first branch, so a success screen always gets
				// alarm_icon2. Any other info shows the failure texts on the orange background.
				if(info.contains("漏电保护")&&info.contains("正常")&&!info.contains("不")){
					bgView2.setBackgroundResource(R.color.white);
					titleView2.setText("自检已完成");
					messageView2.setText("漏电保护功能正常");
					iconView2.setImageResource(getIcon(info));
				}else{
					bgView2.setBackgroundColor(0xFFF57D5B);
			        titleView2.setText("自检未完成");
			        messageView2.setText("漏电保护自检未完成");
			        iconView2.setImageResource(getIcon(info));
				}
			}
		}
	}
	
	/**
	 * A null info falls through to the default alarm_icon.
	 */
	private int getIcon(String info){
		if(info!=null){
			if(info.contains("漏电保护")&&info.contains("正常")&&!info.contains("不")){
				return R.drawable.alarm_icon2;
			}else if(info.contains("漏电保护")&&(info.contains("不正常")||info.contains("未完成"))){
				return R.drawable.alarm_icon3;
			}
		}
		return R.drawable.alarm_icon;
	}
	
}
