/*
 * Activity that shows a bottom panel for camera capture or gallery pick, turns the chosen image
 * into a downscaled JPEG in the app cache directory, and returns that file to the caller. For the
 * camera, it first reserves a MediaStore entry as the capture target, keeps that Uri across
 * recreation, and deletes the entry once the result arrives. onActivityResult sends both sources
 * through copy, or through save for a thumbnail-only camera result. Any failure ends as
 * RESULT_CANCELED.
 */
package com.milatec.frame.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片（弹出式）：拍照或从相册选择。
 * 选中后返回 RESULT_OK，extra "file" 为压缩后的私有副本（java.io.File，放在应用缓存目录，由调用方删除）；取消返回 RESULT_CANCELED
 */
public class PopupSelectImage extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int MAX_SIZE = 1280;// 压缩后长边不超过的像素

	private Uri cameraUri;// 拍照保存位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored because the activity can be recreated while the camera app is in front;
			// without it the full-size photo's location would be lost.
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}

		// 半透明背景，点击空白处取消
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0x80000000);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// The panel consumes its own taps, so they never reach the root's cancel handler.
		panel.setClickable(true);
		panel.addView(createItem("拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		}));
		panel.addView(createItem("从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The album result is handled in onActivityResult and needs a content Uri in the
				// returned data.
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		}));
		panel.addView(createItem("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
	}

	private TextView createItem(String text, View.OnClickListener listener) {
		TextView item = new TextView(this);
		item.setText(text);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(0xFF333333);
		item.setGravity(Gravity.CENTER);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		item.setOnClickListener(listener);
		return item;
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// 原图先存到媒体库，取回后删除；存不了时相机只返回缩略图
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		} catch (RuntimeException e) {
			// A failed insert falls back to the thumbnail result.
			cameraUri = null;
		}
		if (cameraUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		}
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file = null;
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				if (cameraUri != null) {
					file = copy(cameraUri);
				} else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
					file = save((Bitmap) data.getExtras().get("data"));
				}
			}
			// Runs whether or not the capture succeeded, so the reserved MediaStore entry is
			// removed on cancel as well.
			if (cameraUri != null) {
				getContentResolver().delete(cameraUri, null, null);
				cameraUri = null;
			}
		} else if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			file = copy(data.getData());
		}
		if (file != null) {
			Intent intent = new Intent();
			intent.putExtra("file", file);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		// Finishes after every result, so the popup closes whether or not an image came back.
		finish();
	}

	/** 读取图片，缩小后存成私有副本 */
	private File copy(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sample = 1;
			// Doubles the sample size until the long side fits. For a 4000×3000 photo, 4000/2 =
			// 2000 is still too large and 4000/4 = 1000 fits, so the sample is 4 and the result is
			// about 1000×750.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			// New options turn inJustDecodeBounds off for the real decode, and the stream is
			// reopened because the first pass consumed it.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A stream that cannot be decoded as an image gives a null bitmap and so no file.
			return bitmap == null ? null : save(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File save(Bitmap bitmap) {
		// A timestamped name gives each selection its own file in the cache directory.
		File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			// JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file after a failure.
			file.delete();
			return null;
		}
	}
}
