/*
 * Login screen that uses a phone number and an SMS code. The code button requests a code for the
 * entered phone. The login button sends the phone, the code, the optional invitation code and the
 * stored lng and lat. On a successful login reply, it saves the member id and login flags to the
 * "test" preferences, opens the main screen and finishes.
 */
package com.velvefen.express.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 登录
 */
public class Login extends BaseAty {
	// 手机号
	@ViewInject(R.id.login_phone)
	private EditText login_phone;
	// 验证码
	@ViewInject(R.id.login_verify)
	private EditText login_verify;
	// 获取验证码
	@ViewInject(R.id.login_get_verify)
	private TextView login_get_verify;
	// 邀请码(选填)
	@ViewInject(R.id.login_invitation_code)
	private EditText login_invitation_code;
	// 登录
	@ViewInject(R.id.login_fbut)
	private FButton login_fbut;

	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initialized() {
		member = new Member();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.login_get_verify, R.id.login_fbut })
	public void onClick(View v) {
		super.onClick(v);
		// The phone is read once for both buttons. Trimming means an entry made only of spaces
		// counts as empty.
		String phone = login_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.login_get_verify:// 获取验证码
			if (phone.equals("")) {
				ToastUtils.show(this, "请输入手机号");
			} else {
				member.sendVerify(phone, this);
			}
			break;
		case R.id.login_fbut:// 登录
			String verify = login_verify.getText().toString().trim();
			if (phone.equals("")) {
				ToastUtils.show(this, "请输入手机号");
			} else if (verify.equals("")) {
				ToastUtils.show(this, "请输入验证码");
			} else {
				SharedPreferences share = getSharedPreferences("test", MODE_PRIVATE);
				// The dialog is shown only for login, and super.onComplete dismisses it when the
				// reply arrives.
				showProgressDialog();
				// If lng or lat are not stored, they are sent as empty strings.
				member.login(phone, verify, login_invitation_code.getText().toString().trim(),
						share.getString("lng", ""), share.getString("lat", ""), this);
			}
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("sendVerify")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (map.get("flag").equals("success")) {
				ToastUtils.show(this, "验证码已发送");
			}
		}
		if (requestUrl.contains("login")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (map.get("flag").equals("success")) {
				// 保存登录信息
				SharedPreferences.Editor editor = getSharedPreferences("test", MODE_PRIVATE).edit();
				// m_id is the key other screens read back, such as the recipient page when it
				// loads saved addresses.
				editor.putString("m_id", map.get("m_id"));
				editor.putString("login_type", "success");
				editor.putString("isRun", "NO");
				editor.commit();
				// Login finishes after starting MainActivity, so going back from there does not
				// return to it.
				startActivity(MainActivity.class, null);
				ExitApplication.getInstance().removeActivity(this);
				finish();
			}
		}
	}
}
