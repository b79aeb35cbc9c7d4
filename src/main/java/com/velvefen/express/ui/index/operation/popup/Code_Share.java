/*
 * Full-screen share popup opened from Regulation with the invitation code and the logo as intent
 * extras. Each of the five share buttons shows a "not yet available" toast and closes the page,
 * and a touch anywhere else also closes it. The PlatformActionListener callbacks turn each share
 * outcome into a numbered message, and the handler shows the matching toast. convertIconToString
 * is a standalone helper that turns a bitmap into Base64 PNG text.
 */
package com.velvefen.express.ui.index.operation.popup;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velvefen.express.R;
import com.velvefen.express.ui.ExitApplication;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class Code_Share extends Activity implements PlatformActionListener{
	private TextView share_QQ;
	private TextView share_weixin;
    private TextView share_kongjian;
    private TextView share_xinlang;
    private TextView share_pengyouquan;

	private String  Code_invitation_code;
    private String logo_img;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.two_dimension_code_share);
		ExitApplication.getInstance().addActivity(this);
		// getExtras() returns null when the intent carries no extras, which would throw here;
		// Regulation always supplies a Bundle with both keys, though either value may be null.
		Code_invitation_code=getIntent().getExtras().getString("Code_invitation_code");
        logo_img=getIntent().getExtras().getString("logo");

		System.out.println("Code_invitation_code============================================="+Code_invitation_code);

		//设置全屏效果
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // These five listeners call finish() without removeActivity, unlike onTouchEvent, so
        // removeActivity is not called on this path.
        findViewById(R.id.share_QQ).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(Code_Share.this, "暂未开通此服务", Toast.LENGTH_LONG).show();
                Code_Share.this.finish();
			}
		});

		//微信好友
        findViewById(R.id.share_weixin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(Code_Share.this, "暂未开通此服务", Toast.LENGTH_LONG).show();
                Code_Share.this.finish();
			}
		});

		//QQ空间
        findViewById(R.id.share_kongjian).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(Code_Share.this, "暂未开通此服务", Toast.LENGTH_LONG).show();
                Code_Share.this.finish();
			}
		});

		//新浪微博
        findViewById(R.id.share_xinlang).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Toast.makeText(Code_Share.this, "暂未开通此服务", Toast.LENGTH_LONG).show();
                Code_Share.this.finish();
			}
		});
        findViewById(R.id.share_pengyouquan).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Toast.makeText(Code_Share.this, "暂未开通此服务", Toast.LENGTH_LONG).show();
                Code_Share.this.finish();
            }
        });
	}

	/**base 64 encode of byte[]*/
	public static String convertIconToString( Bitmap bitmap )
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//outputstream
		// PNG is lossless, so the quality argument of 100 is ignored and the output depends only
		// on the bitmap.
		bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
		byte[] appicon = baos.toByteArray();// byte[]
		// DEFAULT wraps long output with line breaks; NO_WRAP would give a single line.
		return Base64.encodeToString(appicon, Base64.DEFAULT );
	}


	/**点击任意处关闭页面并从Application的管理中移除**/
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only sees touches that no child view consumed, so taps on the
		// share buttons go to their own listeners; returning true marks the event handled.
		ExitApplication.getInstance().removeActivity(this);
		finish();
		return true;
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share SDK when the popup is destroyed, whichever path closed it.
		ShareSDK.stopSDK(this);
	}


	/**
	 * 操作成功的处理
	 */
	@Override
	public void onComplete(Platform platform, int action,
						   HashMap<String, Object> res) {
		// Each known platform maps to a message code from 1 to 4; any other platform name sends
		// nothing and shows no toast.
		if (platform.getName().equals(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (platform.getName().equals(Wechat.NAME)) {
			handler.sendEmptyMessage(2);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(3);
		} else if (platform.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		// The error text travels as msg.obj; a throwable with no message makes the toast end in
		// the word null.
		Message msg = new Message();
		msg.what = 6;
		msg.obj = t.getMessage();
		handler.sendMessage(msg);
	}
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so
	 * handleMessage runs on the UI thread whichever thread a share callback comes from.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 1 to 6 are the what values sent by the callbacks above: four platform
			// successes, then cancel, then error.
			switch (msg.what) {
				case 1: {
					Toast.makeText(getApplicationContext(), "微博分享成功", Toast.LENGTH_LONG).show();
				}
				break;
				case 2: {
					Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_LONG).show();
				}
				break;
				case 3: {
					Toast.makeText(getApplicationContext(), "朋友圈分享成功", Toast.LENGTH_LONG).show();
				}
				break;
				case 4: {
					Toast.makeText(getApplicationContext(), "QQ分享成功", Toast.LENGTH_LONG).show();
				}
				break;
				case 5: {
					Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
				}
				break;
				case 6: {
					Toast.makeText(getApplicationContext(), "分享失败啊"+msg.obj, Toast.LENGTH_LONG).show();
					System.out.println("朋友圈分享失败==========================================");
				}
				break;
			}
		}
	};

}
