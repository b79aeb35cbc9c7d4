/*
 * ImageView that shows its image clipped to the largest circle centred in the view. onSizeChanged
 * rebuilds an inverse-filled circle path. onDraw draws the normal image into an offscreen layer,
 * then erases everything outside the circle with a DST_OUT paint.
 */
package com.liu.frame.circularimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片裁成内切圆
 */
public class CircularImage extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 清掉圆外的部分
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maskPath.reset();
		// Radius is half the shorter side: a 200×120 view gets a circle of radius 60 centred at
		// (100, 60).
		maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The offscreen layer limits the erase to the image's own pixels; without it DST_OUT would
		// also clear whatever is drawn behind the view.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(count);
	}
}
