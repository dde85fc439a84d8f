/*
 * Lays out a horizontal row of buttons, one per X-axis label, each inflated from the
 * history_chart_item layout, and keeps every button as wide as one tick. setInfo stores the labels
 * and tick count and rebuilds the row at once. Later, onSizeChanged recomputes the tick width from
 * the view's width and resizes each button. It finds them by tag, so both methods must use the
 * same offset of 100 plus the label index.
 */
package com.rentanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentanex.activity.R;

public class HistoryXView extends LinearLayout{
	private Context context;
	/**
	 * XPoint and space stay 0 here, so onSizeChanged treats the whole view width as the axis
	 * length.
	 */
	private int XPoint=0;
	//x轴刻度的长度
	public int XScale=60;
	//x轴的长
	private int XLength=300;
	
	private int space=0;

	//文字项  
	public String[] XLabel; 
	//X的刻度
	private int XCount=24;

	public HistoryXView(Context context) {
		super(context);
		this.context=context;
		
	}
	
	public HistoryXView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public HistoryXView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	/** 
     * 设置X轴显示内容，对X轴进行分割和等分. 
     * @param XLabel 
     *            X轴的刻度文字 
     * @param XCount 
     *            X轴的刻度数 
     */  
    public void setInfo(String[] XLabel,int XCount) {  
    	this.XLabel=XLabel;
    	this.XCount=XCount;
    	// Buttons built now take the current XScale: 60 before the first resize, or the last
    	// computed width after it.
    	initHorizontalAxis();
    }  
  
    /** 
     * 创建横坐标轴的刻度按钮.
     */  
    private void initHorizontalAxis(){  
    	// With no labels, any buttons already shown are kept.
    	if(XLabel==null){
    		return;
    	}
    	// Clears the old buttons so that repeated setInfo calls replace the row instead of
    	// appending to it.
    	removeAllViews();
        //X轴
    	int tag=100;
        for (int i = 0; i < XLabel.length; i++) {  
            String text=XLabel[i];  
            
            Button button=(Button)LayoutInflater.from(context).inflate(R.layout.history_chart_item, null); 
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(XScale, LayoutParams.MATCH_PARENT);
            button.setLayoutParams(layoutParams);
            // The tag is the index plus 100, so the third label gets 102, which is the key
            // onSizeChanged looks up.
            button.setTag((i+tag));
            button.setText(text);
            
            // The first button starts out selected.
            if(i==0){
            	button.setSelected(true);
            }
            
            addView(button);
        }
    }
    
    
    /** 
     * 根据新的宽度重新计算刻度宽度，并更新各刻度按钮的宽度. 
     */  
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	//x轴的长
    	XLength=w-XPoint-space;
    	// Integer division with a nonzero XCount: a width of 700 with 24 ticks gives 29, leaving 4
    	// pixels unused.
    	XScale=XLength/XCount;
    	
    	
    	if(XLabel!=null){
	    	for (int i = 0; i < XLabel.length; i++) {
	    		// Looks each button up by the same tag it got in initHorizontalAxis; a label
	    		// without a button is skipped.
	    		Button button=(Button)findViewWithTag((i+100));
	    		if(button!=null){
	    			ViewGroup.LayoutParams lParams = button.getLayoutParams();
	    			lParams.width=XScale;
	    			button.setLayoutParams(lParams);
	    		}
	    	}
    	}
    }

	
}
