/*
 * Base fragment that wraps the subclass layout in a FrameLayout with a centred, initially hidden
 * progress bar, and injects views with xUtils. initialized runs in onCreate and requestData in
 * onActivityCreated. As an ApiListener, each request outcome hides the progress indicator, and
 * errors and exceptions are shown as toasts. setMenuVisibility is forwarded to setUserVisibleHint;
 * if the fragment is not yet added, the call waits until onActivityCreated.
 */
package com.milatec.frame.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.milatec.frame.web.ApiListener;

import java.util.Map;

/**
 * 碎片基类：onCreate 里初始化，onCreateView 里布局和注入，onActivityCreated 里请求数据
 */
public abstract class BaseFragment extends Fragment implements ApiListener, View.OnClickListener {
	private View progressContent;
	/**
	 * Remembers a visible hint that arrived before the fragment was added, so onActivityCreated
	 * can apply it.
	 */
	private boolean visibleHintPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialized();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		// Inflating against root with attachToRoot false keeps the layout's own layout params
		// before it is added.
		View view = inflater.inflate(getLayoutResId(), root, false);
		root.addView(view);
		progressContent = new ProgressBar(getActivity());
		progressContent.setVisibility(View.GONE);
		// Added after the content so it draws on top, centred over the layout.
		root.addView(progressContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Injects from the wrapper, so annotated views are found anywhere in the subclass layout.
		ViewUtils.inject(this, root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data is requested before the deferred hint is applied, so a subclass reacting to
		// visibility runs after its requests have started.
		requestData();
		if (visibleHintPending) {
			visibleHintPending = false;
			// Only a pending true is replayed; a pending false is dropped here.
			setUserVisibleHint(true);
		}
	}

	/** support-v4 r7 的翻页适配器只调 setMenuVisibility：像新版一样也设 setUserVisibleHint，页面未建好时建好后再设 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (isAdded()) {
			setUserVisibleHint(menuVisible);
		} else {
			visibleHintPending = menuVisible;
		}
	}

	/** 碎片布局 */
	protected abstract int getLayoutResId();

	/** 初始化 */
	protected abstract void initialized();

	/** 请求数据 */
	protected abstract void requestData();

	/** support-v4 r7 没有子碎片管理器，用所在页面的 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}

	@Override
	public void onClick(View v) {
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
		// Shows the error map's message entry; if it is absent, showToast receives null and shows
		// nothing.
		showToast(error.get("message"));
	}

	@Override
	public void onException(Exception e) {
		removeProgressDialog();
		removeProgressContent();
		showToast("网络异常，请稍后重试");
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public void showDialog(String title, String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, onPositive).setNegativeButton(negativeText, onNegative).show();
	}

	/** 碎片不显示自己的进度框 */
	public void removeProgressDialog() {
	}

	public void showProgressContent() {
		// Null until onCreateView has built the layout.
		if (progressContent != null) {
			progressContent.setVisibility(View.VISIBLE);
		}
	}

	public void removeProgressContent() {
		if (progressContent != null) {
			progressContent.setVisibility(View.GONE);
		}
	}

	public void showToast(String text) {
		// Does nothing for null text or once the fragment is no longer attached to an activity.
		if (text != null && getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
