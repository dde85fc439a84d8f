/*
 * Shows a non-cancellable dialog for an AlarmRecData passed in the intent extras. The activity's
 * own window is transparent, so only the dialog is visible. Its cancel button sends the alarm
 * state through IntefaceManager, returns result code 500 and closes both the dialog and the
 * activity.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.model.AlarmRecData;

public class ShowNewAlarmActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();  
		WindowManager.LayoutParams wl = this. getWindow().getAttributes();
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Alpha 0 hides the activity's own window, and FLAG_KEEP_SCREEN_ON holds the screen on
        // while the alert is showing.
        wl.alpha=0.0f;
        //设置当前窗体的属性
        window.setAttributes(wl);
        final AlarmRecData data=(AlarmRecData)this.getIntent().getSerializableExtra("AlarmRecData");
		AlertDialog.Builder builder=new AlertDialog.Builder(this); 
	    // The dialog cannot be dismissed with back or an outside tap, so the cancel button is the
	    // only way out.
	    builder.setCancelable(false);
	    final AlertDialog alertDialog =builder.create();
	    alertDialog.show();
	    Window dialogWindow = alertDialog.getWindow();  
	    dialogWindow.setContentView(R.layout.newalarmview);    
	    Button cancelBt=(Button)dialogWindow.findViewById(R.id.cancel_button);
	    cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state is sent only when the extra was present. The result and finish still
				// happen when it is absent.
				if(data!=null){
					IntefaceManager.sendAlarmState(data, handler);
				}
				Intent intent=new Intent();
				ShowNewAlarmActivity.this.setResult(500, intent);
				alertDialog.cancel();
				ShowNewAlarmActivity.this.finish();
			}
		});
	    SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				// Message 1 schedules message 3 five seconds later, and message 3 sets
				// AccountMainActivity.isShow to true. Message 2 does nothing.
				new Handler().postDelayed(new Runnable(){    
				    public void run() {    
				    	handler.sendEmptyMessage(3);
				    }    
				}, 5000);
				break;
			case 2:
				break;
			case 3:
				AccountMainActivity.isShow=true;
				break;
			}
		}
	};
	
}
