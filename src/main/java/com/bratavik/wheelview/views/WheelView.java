package com.bratavik.wheelview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel view (only the type the listener interfaces name; no screen uses a wheel).
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
