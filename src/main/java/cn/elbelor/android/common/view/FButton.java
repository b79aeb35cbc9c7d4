/*
 * Button subclass that only forwards the inflation constructor and adds no behaviour of its own to
 * the platform Button.
 */
package cn.elbelor.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 扁平按钮
 */
public class FButton extends Button {
	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
