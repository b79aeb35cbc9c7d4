/*
 * Shows a grid of picked image files as square, center-cropped thumbnails, followed by one square
 * "+" cell that opens the image picker activity for a result. The grid creates and owns its
 * adapter. The hosting Activity gets the picked files back and hands them in through
 * getAdapter().display(files), which redraws the grid. The picker is started from the grid's
 * Context cast to Activity, so the grid has to sit inside an Activity.
 */
package com.milatec.frame.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加图片的网格：显示已选图片的缩略图，最后一格为“添加”，点击后打开PopupSelectImage（请求码2083），
 * 由所在Activity在onActivityResult里取回图片并调用getAdapter().display(files)
 */
public class AddImageGridView extends GridView {

	private static final int REQUEST_CODE = 2083;

	private ImageAdapter adapter;

	public AddImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局里没写列数时每行4张
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
			// Four columns are set only when the layout XML gives no numColumns attribute in the
			// Android namespace.
			setNumColumns(4);
		}
		adapter = new ImageAdapter(context);
		setAdapter(adapter);
	}

	@Override
	public ImageAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 在ScrollView里也显示全部行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is shifted right by two because MeasureSpec keeps the mode in the top two bits.
		// AT_MOST with this large bound lets the GridView report the full height of all rows
		// instead of one scrolling viewport.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private void selectImage() {
		Intent intent = new Intent(getContext(), PopupSelectImage.class);
		((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
	}

	public class ImageAdapter extends BaseAdapter {

		private List<File> files = new ArrayList<File>();
		private ImageLoader imageLoader;

		ImageAdapter(Context context) {
			imageLoader = new ImageLoader(context);
		}

		/** 显示这些图片（另加一格“添加”） */
		public void display(List<File> files) {
			// The list is copied, so later changes to the caller's list do not change the rows.
			this.files = new ArrayList<File>(files);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The extra count is the "+" cell, so an empty list still shows it. Position
			// files.size() is always that cell.
			return files.size() + 1;
		}

		@Override
		public File getItem(int position) {
			return position < files.size() ? files.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled views apart: type 0 cells are ImageViews and type 1 is
			// the TextView. The grid only passes back a convertView of the same type, so the casts
			// in getView match.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < files.size() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < files.size()) {
				ImageView image = convertView != null ? (ImageView) convertView : new SquareImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.disPlay(image, files.get(position).getAbsolutePath());
				return image;
			}
			TextView add = convertView != null ? (TextView) convertView : new SquareTextView(getContext());
			add.setText("+");
			add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			add.setTextColor(Color.GRAY);
			add.setGravity(Gravity.CENTER);
			add.setBackgroundColor(0xFFEEEEEE);
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectImage();
				}
			});
			return add;
		}
	}

	// 正方形的格子
	private static class SquareImageView extends ImageView {
		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Passing the width spec as the height spec makes the cell as tall as it is wide.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	private static class SquareTextView extends TextView {
		SquareTextView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
