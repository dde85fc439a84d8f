/*
 * Shows a QR code for the signed-in user. On create it encodes a fixed prefix joined to
 * StaticDatas.userId into a 100 by 100 bitmap and shows it, or leaves the image empty when no user
 * id is set. The bitmap is kept in a field so onDestroy can recycle it.
 */
package com.rentanex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.rentanex.common.StaticDatas;

import java.util.HashMap;
import java.util.Map;

public class PersonalQrcodeActivity extends BaseActivity {
    private ImageView ivQrCode;
    private  Bitmap qrBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalqrcode);

        initview();
        initdata();
    }


    private void initview() {
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
    }

    private void initdata() {
        try {
            if (StaticDatas.userId != null){
                // The same 100 by 100 size is used for the encoded matrix and the bitmap, so the
                // code is never scaled.
                qrBitmap = createQRImage("Mantunsci_"+StaticDatas.userId,100,100);
                ivQrCode.setImageBitmap(qrBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(qrBitmap != null)
            qrBitmap.recycle();
    }

    /**
     * 用于生成二维码
     * @param string 二维码中包含的文本信息
     * @param width image width
     * @param height image height
     * @return Bitmap
     */
    private Bitmap createQRImage(String string, int width, int height) {
            try {
                //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
                Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType,Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // Level H keeps the most redundancy, and a margin of 1 leaves a one-module quiet
                // border inside the requested size.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hints.put(EncodeHintType.MARGIN, 1);
                BitMatrix matrix = null;
                try {
                    matrix = new QRCodeWriter().encode(string,BarcodeFormat.QR_CODE, width, height,hints);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                //二维矩阵转为一维像素数组,也就是一直横着排了
                int[] pixels = new int[width * height];

                // Fills a row-major array: pixel (x, y) sits at y*width+x, so x=3, y=2 with width
                // 100 lands at index 203. Set modules become opaque black and the rest opaque
                // white.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null on any failure, and setImageBitmap(null) then leaves the view empty.
            return null;
    }

    public void backAction(View view) {
        finish();
    }
}
