/*
 * Registration screen. It takes the phone number from the "phone" extra, collects a verification
 * code and a password entered twice, checks them locally, and asks IntefaceManager either to send
 * a code or to register. Both requests report back through this activity's handler. Each handled
 * reply code dismisses the loading dialog, and code 4 also opens MainActivity and closes this
 * screen. StaticDatas.codeClient is cleared when the activity is destroyed.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.toole.Tooles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity{

    private TextView titleView;
    private TextView tigView;
    private TextView butTigView;

    private EditText codeInputBoxView;
    private EditText password1InputBoxView;
    private EditText password2InputBoxView;

    private String phone;

    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phone = getIntent().getStringExtra("phone");

        Tooles.setWindowStatusBarColor(this, R.color.act_theme1);

        setContentView(R.layout.register);

        titleView = (TextView) findViewById(R.id.title);
        tigView = (TextView) findViewById(R.id.tig);
        butTigView = (TextView) findViewById(R.id.but);
        codeInputBoxView = (EditText) findViewById(R.id.code);
        password1InputBoxView = (EditText) findViewById(R.id.password1);
        password2InputBoxView = (EditText) findViewById(R.id.password2);

        titleView.setText("设置登录密码");
        tigView.setText("已经发生验证码至"+phone);
        butTigView.setText("注册");

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StaticDatas.codeClient = null;
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view){
        finish();
    }

        /**
         * Requests a verification code for the phone, passing "1" as given. Does nothing when the
         * phone is missing or empty.
         */
        public void codeAction(View view){
        if(phone!=null&&phone.length()>0){
            dialog = Tooles.createLoadingDialog(this, "请稍等...");
            dialog.show();
            IntefaceManager.sendIdentify(new String[]{phone, "1"}, handler, this);
        }
        }

    public void yszcAction(View view){
        Intent intent = new Intent(RegisterActivity.this,AboutAgreementActivity.class);
        intent.putExtra("name","yszc");
        startActivity(intent);
    }

    public void yhxyAction(View view){
        Intent intent = new Intent(RegisterActivity.this,AboutAgreementActivity.class);
        intent.putExtra("name","yhxy");
        startActivity(intent);
    }

    /**
     * Sends the phone, password and code in that order, only after check passes. The second
     * password field is used only for matching.
     */
    public void sureAction(View view){
        if(check()){
            dialog = Tooles.createLoadingDialog(this, "请稍等...");
            dialog.show();

            String code = codeInputBoxView.getText().toString();
            String password = password1InputBoxView.getText().toString();

            IntefaceManager.sendRegUser(new String[]{phone,password,code}, handler, this);
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast. The order is: code
     * present, password present, password format, confirmation present, passwords equal, phone
     * non-empty, network available.
     */
    private boolean check(){
        String code = codeInputBoxView.getText().toString();
        String password1 = password1InputBoxView.getText().toString();
        String password2 = password2InputBoxView.getText().toString();
        int netState = Tooles.checkNetState(this);

        if(code.length()==0){
            Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(password1.length()==0){
            Toast.makeText(this, "请设置密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!checkPassword(password1)){
            Toast.makeText(this, "密码是6-20位字母、数字组合！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(password2.length()==0){
            Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!password1.equals(password2)){
            Toast.makeText(this, "确认密码错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(phone.length()==0){
            Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(netState==0){
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Accepts only 6 to 20 ASCII letters or digits. For example, "abc123" passes, while "abc12"
     * (five characters) and "abc_123" fail.
     */
    private boolean checkPassword(String passWord) {
        Pattern patternPass = Pattern.compile("^[A-Za-z0-9]{6,20}$");//检查密码
        Matcher matcherPass = patternPass.matcher(passWord);
        if (matcherPass.matches()) {//密码通过
            return true;
        } else {//密码格式错误
            return false;
        }
    }

    /**
     * Created with the thread that builds the activity. Codes other than 2 to 5 are ignored and
     * leave the dialog showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                case 3:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                case 4:
                    if (dialog != null)
                        dialog.dismiss();

                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 5:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }
        }
    };


}
