/*
 * Lets the user edit a time window and a repeat cycle passed in as intent extras, then hands both
 * back to the caller. onCreate reads the extras, keeps repeat in datas and shows the values in two
 * TextViews. Picking a time goes through a bottom dialog with preset ranges, or a custom range
 * from IntelligentTime2Activity (request 500). Picking the repeat goes through CycleActivity
 * (request 800). Results from both update the shared time, timeName and view state, and
 * confirmAction returns them with result code 600.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.rentanex.toole.L;

import java.util.HashMap;

public class IntelligentTimeActivity extends BaseActivity {
    private TextView tvTime,tvRepeat;
    public HashMap<String,Object> datas=new HashMap<>();
    /**
     * time holds the range in the form "HH:mm~HH:mm" and timeName holds the text shown to the
     * user; both stay null if the extras are absent.
     */
    private String repeat,timeName,time;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligenttime);
        repeat=getIntent().getStringExtra("repeat");
        timeName=getIntent().getStringExtra("timeName");
        time=getIntent().getStringExtra("time");
        L.i("repeat===>"+repeat);
        L.i("timeName===>"+timeName);
        L.i("time===>"+time);
        // datas keeps the current repeat value so that repeatAction can pass it on to
        // CycleActivity.
        datas.put("重复",repeat);
        datas.put("时间",timeName);
        // Must run after setContentView, because findViewById searches the inflated layout.
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initview(){
        tvTime=(TextView)findViewById(R.id.tv_time);
        tvRepeat=(TextView)findViewById(R.id.tv_repeat);
        tvTime.setText(timeName);
        tvRepeat.setText(repeat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 800 (from repeatAction) with result 600 is accepted; any other result
        // leaves the state unchanged.
        if(requestCode==800&& resultCode==600){
            String cycles=data.getStringExtra("cycles");
            // datas is updated as well as the view, so the next repeatAction opens CycleActivity
            // with the newly chosen value.
            datas.put("重复",cycles);
            tvRepeat.setText(cycles);
        }else if(requestCode==500&& resultCode==500){
            String time1=data.getStringExtra("time1");
            String time2=data.getStringExtra("time2");
            // For example, time1 "08:00" and time2 "20:00" give time "08:00~20:00" and the
            // displayed text "08:00 至 20:00".
            time=time1+"~"+time2;
            timeName=time1+" 至 "+time2;
            tvTime.setText(time1+" 至 "+time2);
        }
    }

    public void confirmAction(View view){
        Intent intent = new Intent();
        // timeName and repeat are read from the TextViews, so they match what is on screen; time
        // comes from the field set by onCreate, a preset or the custom picker.
        intent.putExtra("timeName", tvTime.getText().toString());
        intent.putExtra("time", time);
        intent.putExtra("repeat", tvRepeat.getText().toString());
        setResult(600, intent);
        finish();
    }
    public void timeAction(View view){
        dialog();
    }

    public void repeatAction(View view){
        // Passes the last stored repeat value so that CycleActivity can start from it.
        String cycles=(String)datas.get("重复");
        Intent intent=new Intent(this, CycleActivity.class);
        intent.putExtra("cycles",cycles);
        startActivityForResult(intent,800);
    }
    public void backAction(View v){
        finish();
    }

    /**
     * Holds the latest dialog so its listeners can dismiss it; each call to timeAction replaces it
     * with a new one.
     */
    private Dialog dialog;
    private void dialog(){
        dialog = new Dialog(this,R.style.BottomDialog );
        //获得dialog的view:
        View view =  LayoutInflater.from(this).inflate(R.layout.custom_dialog3,null);
        TextView tv_choice5=view.findViewById(R.id.tv_choice5);
        // Made visible here so that the 00:00~06:00 preset appears among the choices.
        tv_choice5.setVisibility(View.VISIBLE);
        // Each preset sets the displayed text, the range returned on confirm and timeName
        // together, then closes the dialog.
        view.findViewById(R.id.tv_choice1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTime.setText("全天 (24小时)");
                time="00:00~23:59";
                timeName="全天 (24小时)";
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_choice2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTime.setText("白天 (06:00 至 18:00)");
                time="06:00~18:00";
                timeName="白天  (06:00 至 18:00)";
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_choice5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTime.setText("凌晨 (00:00 至 06:00)");
                time="00:00~06:00";
                timeName="凌晨  (00:00 至 06:00)";
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_choice3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTime.setText("夜间 (18:00 至 23:59)");
                time="18:00~23:59";
                timeName="夜间  (18:00 至 23:59)";
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_choice4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen range comes back through onActivityResult under request code 500.
                Intent intent=new Intent(IntelligentTimeActivity.this,IntelligentTime2Activity.class);
                startActivityForResult(intent,500);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //将布局设置给Dialog
        dialog.setContentView(view);
        // Read after dialog.setContentView, which attaches the view to a parent and gives it
        // layout params; the view was inflated with no parent, so it has none before that.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,getResources().getDisplayMetrics());
        // The width is the screen width minus 16dp, with an 8dp bottom margin. For example, a
        // 1080px screen at density 3 gives a width of 1032px and a margin of 24px.
        layoutParams.width=getResources().getDisplayMetrics().widthPixels-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16,getResources().getDisplayMetrics());
        //把新的布局设置给View中
        view.setLayoutParams(layoutParams);
        //dialog显示在底部：
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Tapping outside the dialog closes it without changing the time.
        dialog.setCanceledOnTouchOutside(true);
        //软键盘弹出时调整窗口大小：
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //显示dialog：
        dialog.show();
    }
}
