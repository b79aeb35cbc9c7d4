/*
 * Vertical container that places a subclass-built content view between a header and a footer, both
 * pushed out of view by negative padding, and lets the user drag past either edge to trigger a
 * refresh. Touches move through a small state machine. startDragIfNeeded starts a pull once the
 * gesture is vertical beyond the touch slop and the content reports it is at that edge. pullTo
 * scrolls the container and switches between pulling and release-to-refresh. Release then either
 * starts refreshing or animates back to rest. While refreshing, touches are ignored until the
 * client calls onRefreshComplete.
 */
package cn.elbelor.android.common.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器（两个方向都可拉）：头部、内容、底部竖直排列，头部和底部藏在边界外
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Divides finger travel, so a 120 px drag scrolls the container 60 px.
	 */
	private static final float FRICTION = 2.0f;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	protected T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	/**
	 * Height of the header and footer, 60 dp, and also the scroll distance that arms a refresh.
	 */
	private int mLoadingHeight;

	private int mTouchSlop;
	private float mInitialX;
	private float mInitialY;
	private boolean mBeingDragged;
	private boolean mPullDown;// true 下拉，false 上拉
	private int mState = STATE_RESET;

	private OnRefreshListener2<T> mOnRefreshListener;
	private Scroller mScroller;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		mHeaderView = createLoadingView(context);
		mFooterView = createLoadingView(context);
		// Runs inside the base constructor, so a subclass's own field initialisers have not yet
		// run when createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);

		addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Zero height with weight 1 gives the content all the space left between the header and
		// the footer.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// 头部、底部藏在边界外
		setPadding(getPaddingLeft(), -mLoadingHeight, getPaddingRight(), -mLoadingHeight);
		updateLoadingText();
	}

	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/** 创建内容控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否已在底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束，收起头部/底部 */
	public void onRefreshComplete() {
		if (mState == STATE_REFRESHING) {
			mState = STATE_RESET;
			updateLoadingText();
			smoothScrollTo(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false while refreshing leaves every touch to the content view.
		if (mState == STATE_REFRESHING) {
			return false;// 刷新中不再拉动
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfNeeded(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		// Once a vertical pull starts, intercepting hands the rest of the gesture to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mBeingDragged = false;
				// Claims the gesture only when the content sits at one of its edges; otherwise the
				// touch is left unclaimed.
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					startDragIfNeeded(event.getX(), event.getY());
				}
				if (mBeingDragged) {
					pullTo(event.getY());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					pullTo(event.getY());
					// Only a real ACTION_UP past the threshold starts a refresh; a cancel always
					// springs back.
					if (mState == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
						startRefreshing();
					} else {
						mState = STATE_RESET;
						updateLoadingText();
						smoothScrollTo(0);
					}
				}
				return true;
		}
		return false;
	}

	private void startDragIfNeeded(float x, float y) {
		float diff = y - mInitialY;
		// 横向滑动（如ViewPager翻页）不算
		if (Math.abs(diff) <= mTouchSlop || Math.abs(diff) <= Math.abs(x - mInitialX)) {
			return;
		}
		// The direction is fixed when the drag starts, and pullTo then limits scrolling to that
		// side.
		if (diff > 0 && isReadyForPullStart()) {
			mPullDown = true;
			mBeingDragged = true;
		} else if (diff < 0 && isReadyForPullEnd()) {
			mPullDown = false;
			mBeingDragged = true;
		}
		if (mBeingDragged) {
			// Stops any spring-back animation in progress so the finger takes over the scroll.
			mScroller.forceFinished(true);
			mState = STATE_PULLING;
		}
	}

	private void pullTo(float y) {
		// With a 60 px loading height, pulling down 150 px gives distance 75 and scrollY −75. That
		// is past −60, so the state becomes release-to-refresh. The clamp below limits travel to
		// twice the loading height, ±120 px.
		int distance = Math.round((y - mInitialY) / FRICTION);
		// 下拉时向上滚动为负值，上拉时为正值；只在当前方向上移动
		int scrollY = mPullDown ? Math.min(0, -distance) : Math.max(0, -distance);
		scrollY = Math.max(-mLoadingHeight * 2, Math.min(mLoadingHeight * 2, scrollY));
		scrollTo(0, scrollY);
		int state = Math.abs(scrollY) >= mLoadingHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULLING;
		if (state != mState) {
			mState = state;
			updateLoadingText();
		}
	}

	private void startRefreshing() {
		mState = STATE_REFRESHING;
		updateLoadingText();
		// Keeps the header or footer fully in view while the listener's work runs.
		smoothScrollTo(mPullDown ? -mLoadingHeight : mLoadingHeight);
		if (mOnRefreshListener != null) {
			if (mPullDown) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void updateLoadingText() {
		switch (mState) {
			case STATE_RELEASE_TO_REFRESH:
				mHeaderView.setText("松开刷新");
				mFooterView.setText("松开加载");
				break;
			case STATE_REFRESHING:
				mHeaderView.setText("正在刷新...");
				mFooterView.setText("正在加载...");
				break;
			default:
				mHeaderView.setText("下拉刷新");
				mFooterView.setText("上拉加载更多");
				break;
		}
	}

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Steps the Scroller about every 16 ms, roughly one frame at 60 Hz, until
			// computeScrollOffset reports that the animation is over.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postDelayed(this, 16);
			}
		}
	};

	private void smoothScrollTo(int y) {
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
		// Animates over 250 ms from the current scroll position to y.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		postDelayed(mScrollRunnable, 16);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mScrollRunnable);
		// Jumps to the animation's end position, so a detached view is not left half-scrolled.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			scrollTo(0, mScroller.getFinalY());
		}
	}

	/**
	 * 下拉、上拉的回调
	 */
	public static interface OnRefreshListener2<V extends View> {
		/**
		 * Called when a downward pull past the header is released.
		 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/**
		 * Called when an upward pull past the footer is released.
		 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
