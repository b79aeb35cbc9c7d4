package com.bratavik.wheelview.views;

/**
 * Wheel scrolled listener interface.
 * <p>
 * Wheel scrolling can be handled to 2 handlers:
 * <li> {@link OnWheelScrollListener#onScrollingStarted(WheelView)} is invoked when scrolling started
 * <li> {@link OnWheelScrollListener#onScrollingFinished(WheelView)} is invoked when scrolling ended
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
