/*
 * Shows and edits the signed-in user's profile as a round avatar and a list of fields backed by
 * userData. initData first fills userData from a cached file, then calls
 * IntefaceManager.sendUserInfo, and fresh data comes back on handler under code 8. Editing a field
 * opens MyActivity with request code 500, and the returned text is written into userData and sent
 * again. A new avatar comes from the camera (request 1) or an image picker (request 2), is
 * recompressed into head.png under the save folder and uploaded behind a loading dialog.
 * strImgPath is shared between goCamera and onActivityResult, so it must hold the target path
 * before the camera returns.
 */
package com.rentanex.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.rentanex.adapter.PersonalAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.UserData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.ImageLoader;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CircleImageView;
import com.rentanex.view.SelectPicPopupWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalActivity extends BaseActivity {
    private CircleImageView iconView;
    private ListView listView;
    private PersonalAdapter adapter;
    /**
     * Current profile, or null until cache or server data arrives. Server replies replace it
     * whole, while field edits change it in place.
     */
    public UserData userData;
    /**
     * Last bitmap decoded from the camera file. It is recycled before being replaced and again in
     * onDestroy.
     */
    private Bitmap prebitmap = null;
    private Dialog dialog;
    /** 头像路径 */
    private String strImgPath;
    private SelectPicPopupWindow menuWindow;
    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so every
     * case here may touch views directly.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 2:
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    break;
                case 8:
                    Bundle bundle = msg.getData();
                    // The reply carries a serialized UserData under the key "Data". A null value
                    // leaves the current profile and header untouched.
                    UserData accountInfo = (UserData)bundle.getSerializable("Data");
                    if (accountInfo != null){
                        userData = accountInfo;
                        adapter.notifyDataSetChanged();
                        String url = userData.getIconURL();
                        if (url != null && url.length() > 0){
                            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url,iconView);
                        }
                        if (StaticDatas.mainActivity!=null){
                            // Header slot 0 takes the avatar source and slot 1 the nickname, the
                            // same slot numbering onActivityResult uses for nickname edits.
                            StaticDatas.mainActivity.updateHeader(0,url);
                            StaticDatas.mainActivity.updateHeader(1,userData.getNickName());
                        }
                    }
                    break;
                case 1:
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    // Shows the local file just uploaded instead of waiting for a server URL, so
                    // the new avatar appears at once.
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(strImgPath,iconView);
                    if (StaticDatas.mainActivity!=null){
                        StaticDatas.mainActivity.updateHeader(0,strImgPath);
                    }
                    // Asks for the profile again so a later code 8 reply replaces userData with
                    // the server copy.
                    IntefaceManager.sendUserInfo(handler);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal);
        iconView = (CircleImageView)findViewById(R.id.user_icon);
        listView = (ListView)findViewById(R.id.list);
        adapter = new PersonalAdapter(this);
        listView.setAdapter(adapter);
        initData();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (prebitmap != null){
            prebitmap.recycle();
            prebitmap = null;
        }
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isUploadHeadPhoto = false;
        // MyActivity must finish with result code 500 as well as being started with request code
        // 500, or the edit is ignored.
        if (requestCode == 500 && resultCode == 500) {
            // type mirrors the list position passed by itemAction; a missing extra counts as 1,
            // the nickname.
            int type = data.getIntExtra("type", 1);
            String text = data.getStringExtra("text");
            if (userData == null) {
                userData = new UserData();
            }
            if (type == 1) {
                userData.setNickName(text);
                if (StaticDatas.mainActivity!=null){
                    // Example: a nickname edit returns type 1, so updateHeader(1, text) refreshes
                    // the nickname slot in the main screen header.
                    StaticDatas.mainActivity.updateHeader(type,text);
                }
            } else if (type == 2) {
                userData.setUserName(text);
            } else if (type == 3) {
                userData.setAddress(text);
            } else if (type == 4) {
                userData.setTelephone(text);
            }
            // The local change shows first, then sendUserInfo sends it to the server through the
            // same handler.
            adapter.notifyDataSetChanged();
            IntefaceManager.sendUserInfo(handler);
        }else {
            // The camera has written to strImgPath, so the file is decoded and rewritten in place.
            if ( resultCode == RESULT_OK && requestCode == 1 ){
                if (prebitmap != null){
                    prebitmap.recycle();
                }
                // The file may be null if it cannot be decoded, in which case saveImage writes
                // nothing.
                prebitmap = getLoacalBitmap(strImgPath);
                isUploadHeadPhoto = saveImage(prebitmap,strImgPath);
            }
            else if (requestCode==2 && data != null && data.getData() != null){
                Uri selectedImage = data.getData();
                // The picked image goes to the same fixed head.png as the camera, overwriting the
                // previous avatar file.
                strImgPath = StaticDatas.baseSaveUrl + "/SaveImages/";
                File f=new File(strImgPath);
                if(!f.exists())
                    f.mkdirs();
                try {
                    String fileName = "head.png";
                    ContentResolver resolver=getContentResolver();
                    strImgPath = strImgPath + fileName;
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,selectedImage);
                    // Any failure while decoding or saving is logged, and isUploadHeadPhoto
                    // stays false, so nothing is uploaded.
                    isUploadHeadPhoto = saveImage(bitmap,strImgPath);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Uploads only when saveImage reported success, so a failed decode or write shows no
            // dialog.
            if (isUploadHeadPhoto){
                // Kept in the field so handler codes 1 and 2 can dismiss it when the upload
                // reports back.
                dialog = Tooles.createLoadingDialog(this, "请稍等...");
                dialog.show();
                IntefaceManager.sendUploadIcon(strImgPath,handler,this);
            }
        }
    }

    private void initData() {
        // The cache file is per user, named userinfo_ followed by StaticDatas.userId under the
        // Cache folder.
        String userInfo = StaticDatas.baseSaveUrl+"/Cache/userinfo_"+StaticDatas.userId;
        File file = new File(userInfo);
        if (file.exists()) {
            try {
                String data = Tooles.readCacheFile(userInfo);
                UserData accountInfo = AnalyticalTooles.analyticalUserInfo(data);
                if (accountInfo != null) {
                    userData = accountInfo;
                    adapter.notifyDataSetChanged();
                    String url = userData.getIconURL();
                    if (url != null && url.length() > 0){
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url,iconView);
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // Runs even without a cache, so the screen is filled by the handler's code 8 reply alone
        // on first visit.
        IntefaceManager.sendUserInfo(handler);
    }

    public void backAction(View view) {
        finish();
    }

    public void headerAction(View view) {
        // The popup's buttons are handled by itemsOnClick, which dismisses it before acting.
        menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        menuWindow.showAtLocation(view, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void logoutAction(View view) {
        // Clears the global session, the saved login and cached device data before exiting tracked
        // activities and opening NoDeviceActivity as a fresh start.
        StaticDatas.userId = null;
        String accountId = null;
        Tooles.saveLoginData(accountId,this);
        StaticDatas.userDevices.clear();
        StaticDatas.deviceData = null;
        IntefaceManager.sendLogout();
        StaticDatas.client = null;
        StaticDatas.accountData = null;
        StaticDatas.accountClient = null;
        MainActivity.isStopService = false;
        SysApplication.getInstance().exit();
        Tooles.registerXGPush("",1);
        Intent intent = new Intent(this,NoDeviceActivity.class);
        startActivity(intent);
        this.finish();
    }

    public void itemAction(View view) {
        // The row's tag holds its position as an Integer. Position 5 opens the QR page, and any
        // other position opens the editor.
        int position = (int)view.getTag();
        L.i("position====>"+position);
        Intent intent;
        try {
            if (position == 5){
                intent = new Intent(this,PersonalQrcodeActivity.class);
                startActivity(intent);
            }else{
                // Positions other than 1 to 4, or a null profile, send empty text. Example:
                // position 3 sends the address, and the editor's result with type 3 goes to
                // setAddress.
                String text = "";
                if (userData != null) {
                    if (position == 1) {
                        text = userData.getNickName();
                    } else if (position == 2) {
                        text = userData.getUserName();
                    } else if (position == 3) {
                        text = userData.getAddress();
                    } else if (position == 4) {
                        text = userData.getTelephone();
                    }
                }
                intent = new Intent(this,MyActivity.class);
                intent.putExtra("type",position);
                intent.putExtra("text",text);
                startActivityForResult(intent,500);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private OnClickListener itemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏弹出窗口
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.item_popupwindows_camera:
                    // If Tooles.setCAMERAPermission returns true the camera opens at once.
                    // Otherwise, on API 23 and later, the camera permission is requested with
                    // request code 1.
                    if (Tooles.setCAMERAPermission(PersonalActivity.this)){
                        goCamera();
                    }else{
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                                        android.Manifest.permission.CAMERA}, 1);
                            }
                        }
                    }
                    break;
                case R.id.item_popupwindows_Photo:
                    getImageFromGallery();// 从相册中去获取
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Prepares the save folder, points the camera at head.png through a content Uri and waits for
     * request code 1.
     */
    private void goCamera(){
        strImgPath = StaticDatas.baseSaveUrl + "/SaveImages/";
        File f = new File(strImgPath);
        if(!f.exists()){
            f.mkdirs();
        }
        String fileName = "head.png";
        File out = new File(strImgPath,fileName);
        // Example: with baseSaveUrl "/s", strImgPath becomes "/s/SaveImages/head.png", the file
        // onActivityResult later reads back.
        strImgPath = strImgPath+fileName;
        Intent intent= new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),"com.rentanex.activity.fileprovider",out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Grants the camera app read and write access to the Uri so it can write the photo into
        // our file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    /**
     * 从相册获取图片
     */
    private void getImageFromGallery() {
        // Asks any app that can open image content to return one. The Uri comes back under request
        // code 2.
        Intent photo = new Intent(Intent.ACTION_GET_CONTENT);
        photo.addCategory(Intent.CATEGORY_OPENABLE);
        photo.setType("image/*");
        startActivityForResult(photo, 2);
    }

    /**
     * Overwrites path with the bitmap and returns false only if writing threw. A null bitmap or
     * path writes nothing and still returns true.
     */
    private boolean saveImage(Bitmap bitmap,String path){
        BufferedOutputStream bos =  null;
        boolean isSuccess = true;
        try {
            if (bitmap != null && path != null) {
                bos = new BufferedOutputStream(new FileOutputStream(path, false));
                // The bytes are JPEG at quality 30 even though the file is named head.png.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
                bos.flush();
                bos.close();
            }
        } catch (Exception e){
            e.printStackTrace();
            isSuccess = false;
        }finally {
            try {
                // The input bitmap is recycled whatever the outcome, so callers must not draw it
                // after this call.
                if (bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    private Bitmap getLoacalBitmap(String url) {
        try {
            // Returns null when the file cannot be opened, and decodeStream also yields null for
            // data it cannot decode.
            FileInputStream fis = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除文件夹内的文件
     */
    private void deleteDir(String path) {
        // Empties the folder at path. Missing paths and plain files are ignored.
        File file = new File(path);
        deleteDirWihtFile(file);
    }

    /**
     * 递归删除文件夹内的文件
     */
    private void deleteDirWihtFile(File file) {
        if (file == null || !file.exists() || !file.isDirectory())
            return;
        // Only files are deleted. Subfolders are emptied recursively but the folders themselves
        // remain.
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteDirWihtFile(f);
            }
        }
    }

}
