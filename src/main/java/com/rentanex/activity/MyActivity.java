/*
 * Edits one profile field, chosen by the "type" extra (1 nickname, 2 name, 3 address, 4 contact
 * phone) and prefilled from the "text" extra. sureAction validates the input with check, shows a
 * loading dialog and sends the change through IntefaceManager with this activity's handler. When
 * the handler receives message 1, it returns the field type and the new text to the caller and
 * closes the screen.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.toole.Tooles;

/**
 * 文件名：   MyActivity
 * 功能描述：修改昵称、姓名、地址、联系电话
 */
public class MyActivity extends BaseActivity {

    private EditText inputBoxView;

    private TextView titleView;

    private Dialog dialog;
    private String text;
    /**
     * Defaults to 1 (nickname) when the starting Intent carries no "type" extra.
     */
    private int type = 1; //1、2、3、4分别显示昵称、姓名、地址、联系电话


    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        type = i.getIntExtra("type", 1);
        text = i.getStringExtra("text");
        setContentView(R.layout.edit_personal);
        titleView = (TextView) findViewById(R.id.title);
        inputBoxView = (EditText) findViewById(R.id.edit);
        // A type outside 1 to 4 keeps the layout's own title and hint, and check then shows no
        // toast for empty input.
        if (type == 1) {
            titleView.setText("昵称");
            inputBoxView.setHint("请输入昵称");
        } else if (type == 2) {
            titleView.setText("姓名");
            inputBoxView.setHint("请输入姓名");
        } else if (type == 3) {
            titleView.setText("地址");
            inputBoxView.setHint("请输入地址");
        } else if (type == 4) {
            titleView.setText("联系电话");
            inputBoxView.setHint("请输入联系电话");
            // Only the phone field switches the keyboard to phone input.
            inputBoxView.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (text != null && text.length() > 0) {
            inputBoxView.setText(text);
            Editable etext = inputBoxView.getText();
            int position = etext.length();
            // Puts the cursor after the prefilled text, for example at position 3 for "Tom", so
            // the user can go on typing.
            inputBoxView.setSelection(position);
        }

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(MyActivity.this);
    }

    public void backAction(View v) {
        MyActivity.this.finish();
    }

    /**
     * 确定按钮
     *
     * @param v
     */
    public void sureAction(View v) {
        if (check()) {
            String text = inputBoxView.getText().toString();
            dialog = Tooles.createLoadingDialog(MyActivity.this, "请稍等...");
            dialog.show();
            IntefaceManager.sendModifyUserInfo(type, text, handler, MyActivity.this);
        }
    }

    /**
     * 判断修改的数据是否正确
     *
     * @return
     */
    private boolean check() {
        String text = inputBoxView.getText().toString();
        int netState = Tooles.checkNetState(this);
        if (text.length() == 0) {
            if (type == 1) {
                Toast.makeText(this, "请输入昵称！", Toast.LENGTH_SHORT).show();
            } else if (type == 2) {
                Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            } else if (type == 3) {
                Toast.makeText(this, "请输入地址！", Toast.LENGTH_SHORT).show();
            } else if (type == 4) {
                Toast.makeText(this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        // Compares with the value the screen opened with; unchanged text stops silently, with no
        // request and no toast.
        if (this.text != null && this.text.equals(text)) {
            return false;
        }
        if (netState == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed for every message, so any code other than 1 just closes the dialog and
            // leaves the user on the form.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    String text = inputBoxView.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("text", text);
                    // The caller receives result code 500 with the edited type and the new text in
                    // onActivityResult.
                    MyActivity.this.setResult(500, intent);
                    MyActivity.this.finish();
                    break;
            }
        }

        ;
    };
}
