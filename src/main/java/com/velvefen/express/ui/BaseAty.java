/*
 * Base class for the app's screens. onCreate registers the activity with AppManager, caches the
 * screen size in Settings, sets the layout, injects the annotated fields, creates the loading
 * dialog and then calls initialized() and requestData(), in that order. Because of this order,
 * subclasses can use injected views and the objects built in initialized() once super.onCreate
 * returns. As the request listener, it dismisses the loading dialog on every reply, error or
 * exception, so subclasses call super first. It also swaps fragments in one container and adds
 * transition animations when starting and finishing screens.
 */
package com.velvefen.express.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.milatec.frame.config.Settings;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.web.ApiListener;

import java.util.Map;

/**
 * 页面基类：布局、注入、初始化、请求数据，接口回调的默认处理
 */
public abstract class BaseAty extends FragmentActivity implements ApiListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 打开、关闭页面时是否有动画 */
	protected boolean hasAnimiation = true;
	private ProgressDialog progressDialog;
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Settings.displayWidth stays 0 until the first screen runs, so the metrics are read only
		// once per process.
		if (Settings.displayWidth == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			Settings.displayWidth = metrics.widthPixels;
			Settings.displayHeight = metrics.heightPixels;
		}
		setContentView(getLayoutResId());
		// Has to follow setContentView, since injection finds the annotated views in the layout
		// just set.
		ViewUtils.inject(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		initialized();
		requestData();
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 页面布局 */
	protected abstract int getLayoutResId();

	/** 初始化 */
	protected abstract void initialized();

	/** 请求数据 */
	protected abstract void requestData();

	/** addFragment 的容器 */
	protected int getFragmentContainerId() {
		// Returns 0 unless a subclass that uses addFragment overrides it with its container view
		// id.
		return 0;
	}

	/** 显示容器里的碎片（已有的复用），隐藏当前的 */
	public void addFragment(Class<? extends Fragment> cls, Bundle args) {
		FragmentManager manager = getSupportFragmentManager();
		// The class name serves as the tag, so the manager holds at most one instance per fragment
		// class. Later calls show that instance again with its old state, and args apply only when
		// it is first created.
		String tag = cls.getName();
		Fragment fragment = manager.findFragmentByTag(tag);
		FragmentTransaction transaction = manager.beginTransaction();
		// Hiding is skipped when the requested fragment is already current, so it is not hidden
		// and shown in the same transaction.
		if (currentFragment != null && currentFragment != fragment) {
			transaction.hide(currentFragment);
		}
		if (fragment == null) {
			try {
				fragment = cls.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			fragment.setArguments(args);
			transaction.add(getFragmentContainerId(), fragment, tag);
		} else {
			transaction.show(fragment);
		}
		currentFragment = fragment;
		// Commits even after the state has been saved, and this change is lost if the activity is
		// then recreated.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		removeProgressDialog();
		removeProgressContent();
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressDialog();
		removeProgressContent();
		// The toast text is the "message" entry of the error map; showToast skips a null text.
		showToast(error.get("message"));
	}

	@Override
	public void onException(Exception e) {
		removeProgressDialog();
		removeProgressContent();
		showToast("网络异常，请稍后重试");
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Goes through the overridden startActivity(Intent) below, so the slide-in animation
		// applies here too.
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (hasAnimiation) {
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (hasAnimiation) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
		}
	}

	public void showDialog(String title, String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveText, onPositive)
				.setNegativeButton(negativeText, onNegative).show();
	}

	public void showItemsDialog(String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
	}

	public void showProgressDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void removeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void removeProgressContent() {
	}

	public void showToast(String text) {
		if (text != null) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}
}
