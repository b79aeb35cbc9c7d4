/*
 * Builds two look-alike pickers in an AlertDialog, one for pickup time and one for delivery time,
 * each made of a day spinner (immediate, today, tomorrow) and a spinner of quarter-hour slots.
 * Choosing a day fills the slot spinner: tomorrow gets the full list_right, while immediate and
 * today go through time_Compare, which rebuilds listright from the clock so only later slots stay.
 * Confirm joins day and slot with a dash, writes the result into the caller's TextView and keeps
 * the raw string in pickup_time or delivery_time. These fields live on the instance, so poptime
 * must run on the same object before poptime2 for the delivery-after-pickup check to take effect.
 */
package com.velvefen.express.ui.index.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.elbelor.android.common.util.ToastUtils;

import com.velvefen.express.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class My_Dialog_Time {
	/**
	 * Raw text of the selected day item, padding included; set by the day spinner listener and
	 * read by time_Compare, so it has to be assigned before that call.
	 */
	private String day = null;
	/**
	 * Raw text of the selected slot item, read from whichever adapter_time was set most recently.
	 */
	private String time = null;
	/**
	 * Day options; both dialogs share this list, so each dialog call clears and refills it.
	 */
	List<String> list_leftList = new ArrayList<>();
	/**
	 * Full slot list: index 0 is a placeholder and indexes 1 to 96 are quarter-hour slots, so slot
	 * k starts (k-1)*15 minutes after midnight; for example, index 57 is 14:00~14:15.
	 */
	List<String> list_right = new ArrayList<String>();
	/**
	 * Filtered slots, rebuilt by time_Compare for the immediate and today choices.
	 */
	private List<String> listright = new ArrayList<String>();
	ArrayAdapter<String> adapter_day;
	/**
	 * Reassigned each time a day is picked; the slot listener reads this field, so it picks from
	 * the adapter most recently placed on the spinner.
	 */
	ArrayAdapter<String> adapter_time;
	
	/**
	 * Raw pickup string from poptime's confirm, for example padded today + "-14:15~14:30"; it
	 * stays null until that confirm runs.
	 */
	private String pickup_time;
	/**
	 * Raw delivery string from poptime2's confirm, same shape as pickup_time.
	 */
	private String delivery_time;

	
	/**
	 * 获取当前时间
	 */
	public  String  nowTime(){
		// Formats now as date and time, then keeps only the part after the first space, giving
		// "HH:mm", for example "14:07"; each call also prints it to standard output.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date=new Date();
		  //获取文本类型的系统时间
		String temp=format.format(date).substring(format.format(date).indexOf(" ")+1).replace(" ", "");
		
		System.out.println("===================当前时间======"+temp);
		return temp;
	 	}
	
	/**
	 * Inflation uses a null root because the view goes into a dialog with no parent; poptime2
	 * builds the delivery picker and returns the dialog already shown.
	 */
	@SuppressLint("InflateParams")
	public AlertDialog poptime2(final Activity content,final TextView textView ){
		View view = LayoutInflater.from(content).inflate(R.layout.time_select_spin, null);//加载自定义的布局文件
	
		// The dialog is created and shown here, and the views inside it are wired up afterwards
		// while it is already on screen.
		final AlertDialog builder = new AlertDialog.Builder(content).create();
		builder.setView(view);
		builder.show();
		// Both lists are shared with poptime, so they are emptied first; without this, each call
		// would append another copy of every item.
		list_leftList.clear();
		list_right.clear();
		list_leftList.add("   立即送达     ");
		list_leftList.add("   今        天     ");
		list_leftList.add("   明        天     ");
		// Placeholder first, then the slots in ascending order; because every slot text is
		// zero-padded, string order matches time order, and the confirm check relies on that.
		list_right.add("    选择时间       ");
		list_right.add("00:00~00:15");
		list_right.add("00:15~00:30");
		list_right.add("00:30~00:45");
		list_right.add("00:45~01:00");
		list_right.add("01:00~01:15");
		list_right.add("01:15~01:30");
		list_right.add("01:30~01:45");
		list_right.add("01:45~02:00");
		list_right.add("02:00~02:15");
		list_right.add("02:15~02:30");
		list_right.add("02:30~02:45");
		list_right.add("02:45~03:00");	
		list_right.add("03:00~03:15");
		list_right.add("03:15~03:30");
		list_right.add("03:30~03:45");
		list_right.add("03:45~04:00");
		list_right.add("04:00~04:15");
		list_right.add("04:15~04:30");
		list_right.add("04:30~04:45");
		list_right.add("04:45~05:00");
		list_right.add("05:00~05:15");
		list_right.add("05:15~05:30");
		list_right.add("05:30~05:45");
		list_right.add("05:45~06:00");
		
		list_right.add("06:00~06:15");
		list_right.add("06:15~06:30");
		list_right.add("06:30~06:45");
		list_right.add("06:45~07:00");
		list_right.add("07:00~07:15");
		list_right.add("07:15~07:30");
		list_right.add("07:30~07:45");
		list_right.add("07:45~08:00");
		list_right.add("08:00~08:15");
		list_right.add("08:15~08:30");
		list_right.add("08:30~08:45");
		list_right.add("08:45~09:00");	
		list_right.add("09:00~09:15");
		list_right.add("09:15~09:30");
		list_right.add("09:30~09:45");
		list_right.add("09:45~10:00");
		list_right.add("10:00~10:15");
		list_right.add("10:15~10:30");
		list_right.add("10:30~10:45");
		list_right.add("10:45~11:00");
		list_right.add("11:00~11:15");
		list_right.add("11:15~11:30");
		list_right.add("11:30~11:45");
		list_right.add("11:45~12:00");
		
		list_right.add("12:00~12:15");
		list_right.add("12:15~12:30");
		list_right.add("12:30~12:45");
		list_right.add("12:45~13:00");
		list_right.add("13:00~13:15");
		list_right.add("13:15~13:30");
		list_right.add("13:30~13:45");
		list_right.add("13:45~14:00");
		list_right.add("14:00~14:15");
		list_right.add("14:15~14:30");
		list_right.add("14:30~14:45");
		list_right.add("14:45~15:00");	
		list_right.add("15:00~15:15");
		list_right.add("15:15~15:30");
		list_right.add("15:30~15:45");
		list_right.add("15:45~16:00");
		list_right.add("16:00~16:15");
		list_right.add("16:15~16:30");
		list_right.add("16:30~16:45");
		list_right.add("16:45~17:00");
		list_right.add("17:00~17:15");
		list_right.add("17:15~17:30");
		list_right.add("17:30~17:45");
		list_right.add("17:45~18:00");
		
		list_right.add("18:00~18:15");
		list_right.add("18:15~18:30");
		list_right.add("18:30~18:45");
		list_right.add("18:45~19:00");
		list_right.add("19:00~19:15");
		list_right.add("19:15~19:30");
		list_right.add("19:30~19:45");
		list_right.add("19:45~20:00");
		list_right.add("20:00~20:15");
		list_right.add("20:15~20:30");
		list_right.add("20:30~20:45");
		list_right.add("20:45~21:00");	
		list_right.add("21:00~21:15");
		list_right.add("21:15~21:30");
		list_right.add("21:30~21:45");
		list_right.add("21:45~22:00");
		list_right.add("22:00~22:15");
		list_right.add("22:15~22:30");
		list_right.add("22:30~22:45");
		list_right.add("22:45~23:00");
		list_right.add("23:00~23:15");
		list_right.add("23:15~23:30");
		list_right.add("23:30~23:45");
		// The last slot ends at "24:00", an hour that no clock reading matches in time_Compare.
		list_right.add("23:45~24:00");
		Spinner day_spin = (Spinner)view.findViewById(R.id.today_and_tomorry);
		Spinner time_spin = (Spinner)view.findViewById(R.id.today_or_tomorry_time);
		adapter_day = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,list_leftList);
		adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,list_right);
		//设置下拉菜单显示的样式
		adapter_day.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//为Spinner绑定数据
		day_spin.setAdapter(adapter_day);
		time_spin.setAdapter(adapter_time);
		day_spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The raw padded text is stored, so the equals checks below must match the padding
				// exactly.
				day = adapter_day.getItem(position);
			if(day.equals("   立即送达     ")){
				// Immediate and today both filter the slots by the current time; time_Compare
				// reads day, which is why day is assigned first.
				time_Compare();
				
				// A new adapter over listright replaces the old one, and the field is updated too,
				// so the slot listener reads from this list.
				adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,listright);
				adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				time_spin.setAdapter(adapter_time);
			}else if(day.equals("   今        天     ")){
				
				time_Compare();
				adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,listright);
				adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				time_spin.setAdapter(adapter_time);
			}else{
				// Tomorrow offers every slot, placeholder included, with no time filtering.
				adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,list_right);
				adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				time_spin.setAdapter(adapter_time);
			}
				parent.setVisibility(View.VISIBLE);
			}
	
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		// Returning false leaves the touch unconsumed, so the spinner still handles it and opens
		// its drop-down.
		day_spin.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		day_spin.setOnFocusChangeListener(new OnFocusChangeListener() {			
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		
		 
		
		time_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
		
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Reads from the field rather than a captured adapter, so after a day change it
				// picks from the list now on the spinner.
				time = adapter_time.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
		
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		time_spin.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		time_spin.setOnFocusChangeListener(new OnFocusChangeListener() {			
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		// Cancel closes the dialog without touching the TextView or the stored time.
		view.findViewById(R.id.time_quxiao).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				builder.dismiss();				
			}
		});
		
		view.findViewById(R.id.time_queding).setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				// For example, today with "14:15~14:30" gives a string that keeps the day padding;
				// the padding stays in the stored value and is stripped only for display, giving
				// "今天-14:15~14:30".
				delivery_time = day+"-"+time;
					// With the immediate choice, time is the single listright entry, so the string
					// contains 立即送达 and the comparison is skipped.
					if(delivery_time.contains("立即送达")){
						textView.setText("立即送达");
					}else if(pickup_time != null && !pickup_time.contains("立即取货") && delivery_time.compareTo(pickup_time) <= 0){//“今”在“明”前，时段按时间先后
						ToastUtils.show(content, "送达时间不能小于取货时间");
						textView.setText("请选择时间");
					}else{
						textView.setText(delivery_time.replace(" ", ""));  
					}
				
				// Dismissed on every confirm path, whether the time was refused or not.
				builder.dismiss();
			}
		});
		return builder;
		}
	
	
	/**
	 * Same picker for pickup: its immediate choice reads 立即取货, and confirm stores pickup_time
	 * without any comparison, for poptime2 to check against later.
	 */
	@SuppressLint("InflateParams")
	public AlertDialog poptime(final Activity content,final TextView textView ){
		View view = LayoutInflater.from(content).inflate(R.layout.time_select_spin, null);//加载自定义的布局文件
		
		final AlertDialog builder = new AlertDialog.Builder(content).create();
		builder.setView(view);
		builder.show();
		// Clearing is needed here too, because poptime2 may have filled the same lists.
		list_leftList.clear();
		list_right.clear();
		list_leftList.add("   立即取货     ");
		list_leftList.add("   今        天     ");
		list_leftList.add("   明        天     ");
		list_right.add("    选择时间       ");
		list_right.add("00:00~00:15");
		list_right.add("00:15~00:30");
		list_right.add("00:30~00:45");
		list_right.add("00:45~01:00");
		list_right.add("01:00~01:15");
		list_right.add("01:15~01:30");
		list_right.add("01:30~01:45");
		list_right.add("01:45~02:00");
		list_right.add("02:00~02:15");
		list_right.add("02:15~02:30");
		list_right.add("02:30~02:45");
		list_right.add("02:45~03:00");	
		list_right.add("03:00~03:15");
		list_right.add("03:15~03:30");
		list_right.add("03:30~03:45");
		list_right.add("03:45~04:00");
		list_right.add("04:00~04:15");
		list_right.add("04:15~04:30");
		list_right.add("04:30~04:45");
		list_right.add("04:45~05:00");
		list_right.add("05:00~05:15");
		list_right.add("05:15~05:30");
		list_right.add("05:30~05:45");
		list_right.add("05:45~06:00");
		
		list_right.add("06:00~06:15");
		list_right.add("06:15~06:30");
		list_right.add("06:30~06:45");
		list_right.add("06:45~07:00");
		list_right.add("07:00~07:15");
		list_right.add("07:15~07:30");
		list_right.add("07:30~07:45");
		list_right.add("07:45~08:00");
		list_right.add("08:00~08:15");
		list_right.add("08:15~08:30");
		list_right.add("08:30~08:45");
		list_right.add("08:45~09:00");	
		list_right.add("09:00~09:15");
		list_right.add("09:15~09:30");
		list_right.add("09:30~09:45");
		list_right.add("09:45~10:00");
		list_right.add("10:00~10:15");
		list_right.add("10:15~10:30");
		list_right.add("10:30~10:45");
		list_right.add("10:45~11:00");
		list_right.add("11:00~11:15");
		list_right.add("11:15~11:30");
		list_right.add("11:30~11:45");
		list_right.add("11:45~12:00");
		
		list_right.add("12:00~12:15");
		list_right.add("12:15~12:30");
		list_right.add("12:30~12:45");
		list_right.add("12:45~13:00");
		list_right.add("13:00~13:15");
		list_right.add("13:15~13:30");
		list_right.add("13:30~13:45");
		list_right.add("13:45~14:00");
		list_right.add("14:00~14:15");
		list_right.add("14:15~14:30");
		list_right.add("14:30~14:45");
		list_right.add("14:45~15:00");	
		list_right.add("15:00~15:15");
		list_right.add("15:15~15:30");
		list_right.add("15:30~15:45");
		list_right.add("15:45~16:00");
		list_right.add("16:00~16:15");
		list_right.add("16:15~16:30");
		list_right.add("16:30~16:45");
		list_right.add("16:45~17:00");
		list_right.add("17:00~17:15");
		list_right.add("17:15~17:30");
		list_right.add("17:30~17:45");
		list_right.add("17:45~18:00");
		
		list_right.add("18:00~18:15");
		list_right.add("18:15~18:30");
		list_right.add("18:30~18:45");
		list_right.add("18:45~19:00");
		list_right.add("19:00~19:15");
		list_right.add("19:15~19:30");
		list_right.add("19:30~19:45");
		list_right.add("19:45~20:00");
		list_right.add("20:00~20:15");
		list_right.add("20:15~20:30");
		list_right.add("20:30~20:45");
		list_right.add("20:45~21:00");	
		list_right.add("21:00~21:15");
		list_right.add("21:15~21:30");
		list_right.add("21:30~21:45");
		list_right.add("21:45~22:00");
		list_right.add("22:00~22:15");
		list_right.add("22:15~22:30");
		list_right.add("22:30~22:45");
		list_right.add("22:45~23:00");
		list_right.add("23:00~23:15");
		list_right.add("23:15~23:30");
		list_right.add("23:30~23:45");
		list_right.add("23:45~24:00");
		Spinner day_spin = (Spinner)view.findViewById(R.id.today_and_tomorry);
		Spinner time_spin = (Spinner)view.findViewById(R.id.today_or_tomorry_time);
		adapter_day = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,list_leftList);
		adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,list_right);
		//设置下拉菜单显示的样式
		adapter_day.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//为Spinner绑定数据
		day_spin.setAdapter(adapter_day);
		time_spin.setAdapter(adapter_time);
		day_spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				day = adapter_day.getItem(position);
			if(day.equals("   立即取货     ")){
				time_Compare();
				
				adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,listright);
				adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				time_spin.setAdapter(adapter_time);
			}else if(day.equals("   今        天     ")){
				time_Compare();
				adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,listright);
				adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				time_spin.setAdapter(adapter_time);
			}else{
				// Only the tomorrow branch enables the slot spinner; the other branches leave its
				// enabled state unchanged.
				time_spin.setEnabled(true);
				adapter_time = new ArrayAdapter<String>(content, android.R.layout.simple_spinner_item,list_right);
				adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				time_spin.setAdapter(adapter_time);
				
			}
		
				parent.setVisibility(View.VISIBLE);
			}
	
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		day_spin.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		day_spin.setOnFocusChangeListener(new OnFocusChangeListener() {			
			public void onFocusChange(View v, boolean hasFocus) {				
			}
		});
		
		time_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
		
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				time = adapter_time.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
		
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		time_spin.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		time_spin.setOnFocusChangeListener(new OnFocusChangeListener() {			
			public void onFocusChange(View v, boolean hasFocus) {				
			}
		});
		view.findViewById(R.id.time_quxiao).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				builder.dismiss();				
			}
		});
		
		view.findViewById(R.id.time_queding).setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				// Stored raw, with padding, so poptime2 compares it against a string of the same
				// shape.
				pickup_time = day+"-"+time;
					if(pickup_time.contains("立即取货")){
						textView.setText("立即取货");
					}else{
						textView.setText(pickup_time.replace(" ", ""));  
					}
				
				builder.dismiss();
			}
		});
		return builder;
		}
	
	/**
	 * 给listright 进行赋值的方法，之所以进行赋值是为了保证集合中只保存当前时间以后的时间，而不是全部集合里的时间
	 */
	private void time_Compare() {
		// id ends as the index of the latest slot in the current hour that has already ended, or
		// stays 0 if no slot qualifies.
		int id = 0;
		
			if(!listright.isEmpty()){
				listright.clear();
			}
			// Skips the placeholder at 0 and compares each slot's end time with now; nowTime is
			// called again for every slot.
			for (int i = 1; i < list_right.size(); i++) {
				String[] a_str = (list_right.get(i).substring(list_right.get(i).indexOf("~")+1)).split(":");
				
				String[] b_str = nowTime().split(":");
				
				// Matches only slots that end in the current hour at or before the current minute,
				// and the loop runs upward so the last match wins; at 14:50, the slots ending
				// 14:00, 14:15, 14:30 and 14:45 all match, and id becomes 59, the 14:30~14:45
				// slot.
				if(Integer.valueOf(a_str[0])==Integer.valueOf(b_str[0])&&Integer.valueOf(a_str[1])<= Integer.valueOf(b_str[1])){
					
					id = i ;//获取当前时间的集合索引
					
				}
			
		}
		// Immediate choices get a single entry, so the slot spinner offers nothing else.
		if(day.equals("   立即送达     ")){
			listright.add("    立即送达      ");
		}else if(day.equals("   立即取货     ")){
			listright.add("    立即取货       ");
		}else if(day.equals("   今        天     ")){
			listright.add("    选择时间       ");
			// Starting at id+2 skips the slot that contains now: at 14:07, id is 56 (13:45~14:00),
			// so the list starts at 58, 14:15~14:30. At 00:05 nothing matches, id stays 0 and the
			// list starts at 00:15~00:30. From 23:45 on, only the placeholder is left.
			for (int j = (id+1)+1; j < list_right.size(); j++) {
				listright.add(list_right.get(j));
			}
		}
	}
}
