/*
 * Draws a line chart with 23 equal columns and 8 equal value steps, each step split into 5 grid
 * bands. setInfo supplies the value-axis labels and the data strings and requests a redraw;
 * onSizeChanged fits the axes to the view. Values are placed on a linear scale between the first
 * and last label, and a segment whose two ends are both below 5 is drawn with a thicker pen.
 */
package com.rentanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ElectricityChartView extends View {

	private int XPoint = 60;//原点的X坐标       
	private int YPoint = 310;//原点的Y坐标    
	private int XScale = 60;//X的刻度长度       
	private int YScale = 30;//Y的刻度长度        
	public int number = 8;
	private int XLength = 300;//X轴的长度    
	private int YLength = 330;//Y轴的长度       
	private String[] YLabel;//Y的刻度         
	private String[] Data;//数据   
	public ElectricityChartView(Context context) {        
		super(context);   
	}   
	public ElectricityChartView(Context context, AttributeSet attrs) {        
		super(context, attrs);   
	}         
	public ElectricityChartView(Context context, AttributeSet attrs, int defStyle) {        
		super(context, attrs, defStyle);    
	}    
	public void setInfo(String[] YLabel,String[] data){
		this.YLabel = YLabel;
		this.Data = data;        
		invalidate();    
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {    
		super.onSizeChanged(w, h, oldw, oldh);    
		YLength = h-35;//获得控件高    
		YPoint = YLength+10; 
		XLength = w - XPoint - 30;     
		XScale=XLength/23;    
		YScale=YLength/number;
		XLength=XScale*23;
		YLength=YScale*number;
	}
	@Override    
	protected void onDraw(Canvas canvas) {    
		//画坐标系     
		super.onDraw(canvas);    
		Paint paint = new Paint();    
		paint.setStyle(Paint.Style.STROKE);    
		paint.setAntiAlias(true);    
		paint.setStrokeWidth(1);    
		paint.setColor(Color.LTGRAY);        
		//画横向网格线     
		for(int i=0;YScale>0&&i*YScale<=YLength;i++){    	  
			// The top step is skipped, because its bands would lie above the chart.
			if(i*YScale<YLength){            
				for(int j=1;j<6;j++){
					canvas.drawLine(XPoint, YPoint-i*YScale - YScale * j / 5, XPoint+XLength, YPoint-i*YScale - YScale*j/5, paint);                
				}    
			}    

		}        
		//用来画线的画笔     
		Paint linePaint = new Paint();     
		linePaint.setStyle(Paint.Style.STROKE);     
		linePaint.setAntiAlias(true);     
		linePaint.setStrokeWidth(1.5f);     
		linePaint.setColor(Color.RED);   
		//提醒线的画笔
		Paint mpaint=new Paint();
		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setAntiAlias(true);
		mpaint.setStrokeWidth(2.5f);
		mpaint.setColor(Color.RED);
		// Point i sits at XPoint+i*XScale. A segment is drawn from point i-1 to point i only when
		// both values parse. A short Data array throws here and is caught, so the chart simply
		// ends early.
		for(int i=0;XScale>0&&i*XScale<=XLength;i++){    	  
			if(i>0){                
				canvas.drawLine(XPoint+i*XScale,YPoint,XPoint+i*XScale,YPoint-YLength,paint);
			}         
			if (i > 0) {
				try {
					if (YCoord(Data[i-1]) != -999 && YCoord(Data[i]) != -999) {
						String from = Data[i-1];
						String to = Data[i];
						Paint segmentPaint = linePaint;
						if (Float.parseFloat(from) < 5 && Float.parseFloat(to) < 5) {
							segmentPaint = mpaint;
						}
						canvas.drawLine(XPoint+(i-1)*XScale, YCoord(Data[i-1]),  XPoint+XScale*i, YCoord(Data[i]), segmentPaint);  
					}          
				} catch (Exception e) {  
				}     
			}    
		}
	}   
	//转换y坐标    
	private float YCoord(String data) {    
		// Maps a value to a y pixel as YPoint - (s - first) * YLength / (last - first). Example:
		// labels 0..40, YPoint 375, YLength 360 and s=10 give 375 - 90 = 285. An unparsable value
		// gives -999, and missing or unparsable labels return the raw value.
		float s = 0;    
		try{    
			s = Float.parseFloat(data);    
		}catch(Exception e){ 
			return -999; 
		}    
		try {    
			return YPoint - (s-Float.parseFloat(YLabel[0]))*YLength/(Float.parseFloat(YLabel[YLabel.length-1])-Float.parseFloat(YLabel[0]));    
		} catch (Exception e) {
		}
		return s; 
	} 
}
