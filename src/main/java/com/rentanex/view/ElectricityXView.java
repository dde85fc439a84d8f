/*
 * Draws the horizontal axis strip for the chart: a white band behind the labels, a tick and a text
 * label per column, and the axis line. It uses the same origin, right margin and 23-step division
 * as ElectricityChartView, so at equal widths its ticks line up with the chart's vertical grid
 * lines.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ElectricityXView extends View {
	private int XPoint = 60;//原点的X坐标   
	private int YPoint = 0;//原点的Y坐标    
	private int XScale = 60;//X的刻度长度    
	private int XLength = 300;//X轴的长度
	private String[] XLabel;//X的刻度   
	public ElectricityXView(Context context) {        
		super(context);   
	}     
	public ElectricityXView(Context context, AttributeSet attrs) {        
		super(context, attrs);    
	}       
	public ElectricityXView(Context context, AttributeSet attrs, int defStyle) {        
		super(context, attrs, defStyle);   
	}
	public void setInfo(String[] XLabel){
		this.XLabel = XLabel;   
		invalidate();   
	}   
	@Override   
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {    
		super.onSizeChanged(w, h, oldw, oldh);   
		// The axis line sits at y=8, and ticks run from it up to the top edge.
		YPoint = 8;
		XLength = w - XPoint - 30;    
		XScale=XLength/23;
		XLength=XScale*23;
	} 
	@Override    
	protected void onDraw(Canvas canvas) {   
		//画坐标系    
		super.onDraw(canvas);    
		Paint paint = new Paint();    
		paint.setStyle(Paint.Style.STROKE);    
		paint.setAntiAlias(true);    
		paint.setColor(Color.BLACK);
		paint.setTextSize(17);  
		Paint xpaint = new Paint();  
		xpaint.setAntiAlias(true);
		xpaint.setColor(Color.WHITE);
		xpaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(XPoint-13, 9, XLength, 30, xpaint); 
		//画X轴刻度
		for(int i=0;XScale>0&&i*XScale<=XLength;i++){    
			if(i>0){                
				canvas.drawLine(XPoint+i*XScale,YPoint,XPoint+i*XScale,YPoint-8,paint);            
			}         
			try{             
				// Shifts the text left to roughly centre it on the tick: 17 px, or 22 px for
				// labels longer than four characters.
				int n = 17;    
				if (XLabel[i].length() > 4) {    
					n = 22;   
				}               
				canvas.drawText(XLabel[i], XPoint+XScale*i-n, YPoint+25, paint);         
			}catch(Exception e){}    
		}         
		//画X轴    
		canvas.drawLine(XPoint,YPoint,XPoint+XLength,YPoint,paint); 
	}
}
