/*
 * Builds a row of count cyclic digit wheels, each running from 0 to 9, preset so that maxPower
 * reads right-aligned. getMaxPower reads the wheels back as a number string. The wheels get ids of
 * 100 plus their position, which is how getMaxPower finds them.
 */
package com.rentanex.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.rentanex.adapter.NumericWheelAdapter;

/**
 * 最大功率选择控件，每一位数字一个滚轮
 */
public class MaxPowerView extends LinearLayout {
	private int count;
	public MaxPowerView(Context context,int count,String maxPower) {
		super(context);
		this.count=count;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.HORIZONTAL);
		initView(context,count,maxPower);
	}
	
	/**
	 * 初始化view
	 * @param context
	 * @param count
	 * @param maxPower
	 */
	private void initView(Context context,int count,String maxPower) {
		//取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();      
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Integer arithmetic on a context that must be an Activity: a height of 1920 gives
		// 19*4=76.
		int TEXT_SIZE = dm.heightPixels/100*4;
		
		if(maxPower==null){
			maxPower="";
		}
		
		// 数值右对齐：前面空出的位保持为0
		int space=count-maxPower.length();
		// With count 5 and "230", space starts at 2, so wheels 2, 3 and 4 take 2, 3 and 0. Each
		// digit moves space one step forward. A string longer than count makes space negative, so
		// every wheel stays 0. Each character must be a digit.
		int k=0;
		for (int i = 0; i < count; i++) {
			WheelView wv = new WheelView(context); 
			wv.setId(100+i);
			wv.TEXT_SIZE= TEXT_SIZE;
			wv.setAdapter(new NumericWheelAdapter(0, 9));
			wv.setCyclic(true);
			wv.setCurrentItem(0);
			addView(wv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
			if(i==space){
				if(k<maxPower.length()){
					String	digit=String.valueOf(maxPower.charAt(k));
					int int_value=Integer.valueOf(digit);
					// A 0 digit needs no change, because every wheel already starts at 0.
					if(int_value>0&&int_value<10){
						wv.setCurrentItem(int_value);
					}
				}
				k++;
				space++;
			}
		}

	}
	
	/**
	 * 获取最大功率，去掉前导0
	 * @return
	 */
	public String getMaxPower(){
		String maxPower="";
		for (int i = 0; i < count; i++) {
			WheelView wv=(WheelView)findViewById(100+i);
			int int_value=wv.getCurrentItem();
			// Leading zeros are dropped: wheels showing 0,0,2,3,0 give "230", and all zeros give
			// an empty string.
			if(int_value>0||maxPower.length()>0){
				maxPower+=(int_value+"");
			}
		}
		return maxPower;
	}
	
}
