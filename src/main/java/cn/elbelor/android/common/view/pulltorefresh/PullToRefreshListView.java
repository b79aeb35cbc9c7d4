/*
 * Pull-to-refresh wrapper around a ListView. The base class supplies the gesture handling; this
 * class reports whether the list is scrolled to its top or bottom edge, and passes the adapter and
 * the click listener on to the list.
 */
package cn.elbelor.android.common.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView；列表带一个头部行，点击位置从头部行算起（position-1 为数据下标）
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// 头部行
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// An empty list, or one not yet laid out, counts as being at the edge, so the user can
		// still pull to reload.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		// Position 0 is visible, but it only counts as the top once its row has not scrolled above
		// the top padding.
		return first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// Because the list has a header row, getAdapter returns the adapter wrapping that row, so
		// the count includes it and matches the positions used by getLastVisiblePosition.
		int lastIndex = adapter.getCount() - 1;
		if (mRefreshableView.getLastVisiblePosition() < lastIndex) {
			return false;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// The last row counts as reached only when its bottom is fully above the bottom padding.
		return last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
