/*
 * A confirmation page shown after an application is submitted. The back icon, the home link and
 * the system back key all run onBackPressed. That returns to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, so any application pages stacked above an existing MainActivity are
 * closed along with this one.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.MainActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 申请提交成功，等待审核
 */
public class Submit_Success extends BaseAty {
	@ViewInject(R.id.submit_success_back)
	private ImageView submit_success_back;
	/**
	 * 返回首页
	 */
	@ViewInject(R.id.submit_success_home)
	private TextView submit_success_home;

	@Override
	protected int getLayoutResId() {
		return R.layout.submit_success;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.submit_success_back, R.id.submit_success_home })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit_success_back:
		// This falls through on purpose, so both buttons act like the system back key.
		case R.id.submit_success_home:
			onBackPressed();
			break;
		}
	}

	/**
	 * 关掉申请的各个页面，回到首页
	 */
	@Override
	public void onBackPressed() {
		ExitApplication.getInstance().removeActivity(this);
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already in the task, CLEAR_TOP finishes every activity above it
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
