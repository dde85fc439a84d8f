/*
 * Shows one of several bundled PDF guides chosen by the "position" intent extra, with the title
 * taken from titles at the same index. The current page is reported in tv_page through the
 * OnPageChangeListener callback. Positions 1 to 4 load different assets, and any other value loads
 * the same asset as 4.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

public class S3SettingActivity extends BaseActivity implements OnPageChangeListener {
    private UseElectricBoxActivity uebActivity;
    private TextView tvPager;

    private PDFView pdfview;
    /**
     * Indexed directly by position, so position must be between 0 and 4 for the title lookup. With
     * the default of 1, the second entry is shown.
     */
    private String[] titles = new String[]{"电箱安装指导", "KST系列产品-TPC版本通讯模组自动地址设置", "KST系列产品-UDP版本通讯模组自动地址设置"
            , "KST系列产品-半自动地址设置", "KST系列产品-手动地址设置"};
    private int position=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s3_setting);
        position = getIntent().getIntExtra("position", 1);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(titles[position]);
        titleText.setSelected(true);
        tvPager = (TextView) findViewById(R.id.tv_page);
        initData();

    }

    private void initData() {

        pdfview = (PDFView) findViewById(R.id.pdfview);
        // Every branch builds the same viewer: it opens at page 1 with a minimap and vertical
        // swiping enabled, and only the asset differs.
        if (position==1){
            pdfview.fromAsset("KST_TCP.pdf")
                    .defaultPage(1)
                    .onPageChange(this)
                    .showMinimap(true)
                    .swipeVertical(true)
                    .enableSwipe(true)
                    .load();
        }else if (position==2){
            pdfview.fromAsset("KST_UDP.pdf")
                    .defaultPage(1)
                    .onPageChange(this)
                    .showMinimap(true)
                    .swipeVertical(true)
                    .enableSwipe(true)
                    .load();
        }else if (position==3){
            pdfview.fromAsset("KST_BZD.pdf")
                    .defaultPage(1)
                    .onPageChange(this)
                    .showMinimap(true)
                    .swipeVertical(true)
                    .enableSwipe(true)
                    .load();
        }else if (position==4){
            pdfview.fromAsset("KST_SD.pdf")
                    .defaultPage(1)
                    .onPageChange(this)
                    .showMinimap(true)
                    .swipeVertical(true)
                    .enableSwipe(true)
                    .load();
        }else {
            pdfview.fromAsset("KST_SD.pdf")
                    .defaultPage(1)
                    .onPageChange(this)
                    .showMinimap(true)
                    .swipeVertical(true)
                    .enableSwipe(true)
                    .load();
        }

    }


    public void backAction(View view) {
        finish();
    }

    /**
     * Shows the page as "page/pageCount", e.g. 3/12.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        tvPager.setText(page + "/" + pageCount);
    }
}
