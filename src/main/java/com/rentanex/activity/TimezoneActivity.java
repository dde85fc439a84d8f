/*
 * Shows a time-zone list loaded from an XML resource, narrowed by the text in a search box, and
 * hands the tapped zone back to the calling screen. onCreate binds the views and does the first
 * load. After that, every text change makes getDatas rebuild the shared list field from the XML,
 * and myadapter draws rows straight from that list. A tap stamps the zone's current local time
 * onto the chosen entry, returns it under the key "timezone" with result code 500, and closes the
 * screen.
 */
package com.rentanex.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.application.SysApplication;
import com.rentanex.model.TimezoneData;

import java.util.ArrayList;
import java.util.TimeZone;

// 时区设置
public class TimezoneActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher{

	private EditText editText;
	private ListView listView;
	private myadapter adapter;
	/**
	 * Shared by getDatas, the adapter and onItemClick; getDatas clears and refills this same
	 * instance, so the adapter's view of it stays valid across searches.
	 */
	private ArrayList<TimezoneData> list = new ArrayList<TimezoneData>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timezone);
		
		editText=(EditText)findViewById(R.id.editText);
		// The text watcher only fires on later edits; the first fill comes from the explicit
		// getDatas call below.
		editText.addTextChangedListener(this);
		
		listView=(ListView)findViewById(R.id.list);
		// getDatas reads editText, so editText must be bound first; the box starts empty, so this
		// first load keeps every zone.
		getDatas();
		adapter=new myadapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}
	
	/**
	 * Builds "yyyy-MM-dd HH:mm" for the current moment in the given zone, zero-padding each field
	 * below 10. For example, hour 9 and minute 5 give "09:05". An ID that TimeZone does not
	 * recognise resolves to GMT.
	 */
	private String getTime(String timezone){
		TimeZone timeZone = TimeZone.getTimeZone(timezone);
		Time t = new Time(timeZone.getID());
		t.setToNow(); // 取得系统时间。
		int year = t.year ;
		// Time.month counts from 0, so one is added to get the calendar month.
		int month = t.month+1 ;
		int date = t.monthDay ;
		int minute = t.minute ;
		int hour = t.hour ; // 24小时制
		
		StringBuffer sb=new StringBuffer();
		sb.append(year+"-");
		sb.append((month<10?"0":"")+month+"-");
		sb.append((date<10?"0":"")+date+" ");
		sb.append((hour<10?"0":"")+hour+":");
		sb.append((10>minute?"0":"")+minute);
		 
		return sb.toString();
	}
	
	private void getDatas(){
		try{
			list.clear();
			// Walks the parser event by event and keeps only "timezone" start tags; all other
			// events are just skipped by parser.next().
			XmlResourceParser parser = getResources().getXml(R.xml.timezones);
	        while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
	            if (parser.getEventType() == XmlResourceParser.START_TAG) {
	                if (parser.getName().equals("timezone")) {

	                    // Filtering is a case-sensitive substring test on the name; an empty box
	                    // matches every zone.
	                    String searchWord = editText.getText().toString();
	                	
	                    // Attributes are read by position, so each timezone element in the XML
	                    // must list id, name, offset and description in that order.
	                    String id=parser.getAttributeValue(0);
	                    String name=parser.getAttributeValue(1);
	                    String offset=parser.getAttributeValue(2);
	                    String description=parser.getAttributeValue(3);
	                    
	                    if(searchWord.length()==0||name.indexOf(searchWord)!=-1){
	                    	TimezoneData timezoneData=new TimezoneData();
		                    timezoneData.setTimezone_Id(id);
		                    timezoneData.setTimezone_Name(name);
		                    timezoneData.setTimezone_Offset(offset);
		                    timezoneData.setTimezone_Description(description);
		                    
		                    list.add(timezoneData);
	                    }
	                }
	            }
	            parser.next();
	        }
	        parser.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rows come straight from list by position; getItem and getItemId are not used for lookup
	 * here.
	 */
	class myadapter extends BaseAdapter {
		Holder holder;

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			holder = new Holder();
			// A fresh row is inflated only when there is no recycled view; a recycled view brings
			// its Holder back through its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(TimezoneActivity.this).inflate(
						R.layout.timezone_cell, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.desView = (TextView) convertView
						.findViewById(R.id.description);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			TimezoneData timezoneData=list.get(position);

			String name=timezoneData.getTimezone_Name();
			String description=timezoneData.getTimezone_Description();
			
			holder.nameView.setText(name);
			holder.desView.setText(description);
			return convertView;
		}

		class Holder {
			public TextView nameView;
			public TextView desView;
		}
	}

	// 选中时区
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header rows, so the click position indexes list directly.
		TimezoneData timezoneData=list.get(position);
		timezoneData.setDateTime(getTime(timezoneData.getTimezone_Id()));
		
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("timezone", timezoneData);
		intent.putExtras(bundle);
		// The caller must look for result code 500 and read the serialized TimezoneData under
		// "timezone".
		this.setResult(500, intent);
		finish();
	}

	public void afterTextChanged(Editable editable) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Each keystroke re-reads the whole XML with the new filter and then redraws the list.
		getDatas();
		adapter.notifyDataSetChanged();
	}
}
