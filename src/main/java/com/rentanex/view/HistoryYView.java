/*
 * Draws the Y-axis labels of a chart over a white strip at the left edge. setInfo stores the
 * labels and requests a redraw. onSizeChanged derives the axis length, the bottom point and the
 * spacing between labels from the view height. onDraw writes one label per step, from the bottom
 * upward. Until the first resize, the field defaults fix the positions.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HistoryYView extends View {
	private Paint paint ; 
	private Paint backgroundPaint;
	
	/**
	 * This is the number of equal steps; onSizeChanged divides the axis length by it.
	 */
	public int number=6;//坐标分为6等份

	/**
	 * This is the width of the white strip, and labels are centred at half of it.
	 */
	private int XPoint=80;//X的起点
	private int YPoint=310;// y轴长的终点
	//Y轴的刻度
	private int YScale=30;
	//Y轴的长
	private int YLength=330;
	private String[] YLabel; 

	public HistoryYView(Context context) {
		super(context);
		initPaint();
	}
	
	public HistoryYView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public HistoryYView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {  
        //画指标轴的画笔  
        paint = new Paint();  
        // The stroke paint draws the centred label text at size 19; backgroundPaint fills the
        // strip in white.
        paint.setStyle(Paint.Style.STROKE);  
        paint.setAntiAlias(true);  
        paint.setColor(0xff3e6cd7);  
        paint.setTextSize(19);  
        paint.setTextAlign(Paint.Align.CENTER);
        
        //白色画笔  
        backgroundPaint = new Paint();  
        backgroundPaint.setAntiAlias(true);  
  
        backgroundPaint.setColor(0xffffffff);  
        backgroundPaint.setStyle(Paint.Style.FILL);       
    }
	
	
	/** 
     * 设置Y轴显示内容，对Y轴进行分割和等分. 
     * @param YLabel 
     *            Y轴的刻度文字 
     */  
	public void setInfo(String[] YLabel) {  
    	this.YLabel=YLabel;
    	// Forces onDraw to run again with the new labels.
    	invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For example, h=433 gives YLength 363, YPoint 393 and YScale 60. YLength is then trimmed
		// to 360, so the top label falls exactly on a step.
		super.onSizeChanged(w, h, oldw, oldh);
		//Y轴的长
	    YLength=h-70;
	    //y轴长的终点
	    YPoint=YLength+30;
	    
	    //Y轴刻度的长度
	    YScale=YLength/number;
	     
	    //y轴长
	    YLength=YScale*number;
	}
	
	
    /** 
     * 绘制区域.
     * @param canvas 
     */  
    @Override
    protected void onDraw(Canvas canvas) {  
    	super.onDraw(canvas);
    	 // Paints the strip from the left edge to XPoint, reaching 40 pixels below the bottom
    	 // label.
    	 canvas.drawRect(0, 0, XPoint, YPoint+40, backgroundPaint);
         //Y轴

         for (int i = 0; (i * YScale) <= YLength; ++i) {
             //文字
             try {
            	 // Label i sits i steps above YPoint, with the baseline shifted 6 pixels down.
            	 // After a resize, i runs from 0 to number, so 7 labels are read. A null array or
            	 // one with fewer labels just leaves the missing positions blank, because the
            	 // exception is caught.
            	 canvas.drawText(YLabel[i], (XPoint/2), YPoint-i*YScale+6, paint);
			} catch (Exception e) {
			} 
         }


    }
    
   
    
}
