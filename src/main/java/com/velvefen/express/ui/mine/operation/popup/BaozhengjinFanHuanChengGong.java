/*
 * A popup confirming that a deposit was returned. It registers with ExitApplication on creation
 * and unregisters before finishing. It closes when the OK button is pressed or when any touch
 * reaches the activity itself.
 */
package com.velvefen.express.ui.mine.operation.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.velvefen.express.R;
import com.velvefen.express.ui.ExitApplication;

/**
 * 保证金返还成功
 */
public class BaozhengjinFanHuanChengGong extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baozhengjin_fanhuan_chenggong);
		ExitApplication.getInstance().addActivity(this);

		findViewById(R.id.baozhengjin_chenggong_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitApplication.getInstance().removeActivity(BaozhengjinFanHuanChengGong.this);
				finish();
			}
		});
	}

	/**
	 * 点击外部退出
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumes get here. Each one closes the popup, and returning
		// true marks the event as handled.
		ExitApplication.getInstance().removeActivity(this);
		finish();
		return true;
	}
}
