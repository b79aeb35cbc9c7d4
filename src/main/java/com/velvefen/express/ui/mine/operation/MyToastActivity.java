/*
 * Shows the text passed in the intent extra "key" in a window without a title bar, then closes
 * itself after 1500 ms using a Timer.
 */
package com.velvefen.express.ui.mine.operation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.velvefen.express.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class MyToastActivity extends Activity {
	@ViewInject(R.id.my_toast_text)
	private TextView my_toast_text;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_toast);
		ViewUtils.inject(this);
		// The intent must carry extras; if getExtras returns null, this line throws.
		key = getIntent().getExtras().getString("key");
		my_toast_text.setText(key);
		// The task runs on the Timer's background thread. Cancelling the timer after finish lets
		// that thread end.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				MyToastActivity.this.finish();
				timer.cancel();// 结束计时线程
			}
		}, 1500);

	}

}
