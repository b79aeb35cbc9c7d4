/*
 * Presents a sex choice, male or female, as a popup-style Activity and reports the pick back to
 * whoever launched it. Choosing an option saves it under "sex" in the private "test" preferences,
 * puts the same value into the launching Intent, and returns that Intent with RESULT_OK. Cancel,
 * or any touch the activity itself receives, closes the popup without setting a result. Every way
 * out goes through the overridden finish, so the slide-out animation always plays.
 */
package com.velvefen.express.ui.mine.operation.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.velvefen.express.R;
import com.velvefen.express.ui.ExitApplication;

/**
 * 性别选择
 *
 *
 */
public class Sex_PopupSelected extends Activity {
	private Intent resultIntent ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.apply_for_general_delivery_sex);
		ExitApplication.getInstance().addActivity(this);
		// The incoming Intent is reused as the result, so the caller gets back its own extras plus
		// "sex".
		resultIntent = getIntent();  

		
		findViewById(R.id.sex_man).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				//储存在本地
				SharedPreferences sharedPreferences = getSharedPreferences("test",
					Activity.MODE_PRIVATE); 
				Editor editor = sharedPreferences.edit();
				editor.putString("sex", "男");
				// commit writes to disk synchronously, so the value is saved before the activity
				// closes.
				editor.commit();
				
				resultIntent.putExtra("sex", "男");                          //intent添加返回数据  
				// The result must be set before finish so it reaches the caller's
				// onActivityResult.
				setResult(RESULT_OK, resultIntent);     	  
				finish();
			}
		});
		
		findViewById(R.id.sex_woman).setOnClickListener(new OnClickListener() {
			
			private Intent intent;
			
			@Override
			public void onClick(View arg0) {
				//储存在本地
				SharedPreferences sharedPreferences = getSharedPreferences("test",
					Activity.MODE_PRIVATE); 
				Editor editor = sharedPreferences.edit();
				editor.putString("sex", "女");
				editor.commit();
				resultIntent.putExtra("sex", "女");                         //intent添加返回数据  
				setResult(RESULT_OK, resultIntent); 
				finish();
			}
		});
		
		findViewById(R.id.sex_btn_canle).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// No setResult is called here, so the caller receives RESULT_CANCELED and no "sex"
				// extra.
				finish();
			}
		});

		
	}

	/**
	 * 点击外部退出
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes, such as taps outside the content, close the popup
		// without a result.
		finish();
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 as the enter animation means only the outgoing activity is animated.
		overridePendingTransition(R.anim.push_bottom_out, 0);
	}
}
