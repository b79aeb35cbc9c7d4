/*
 * Fragment that shows the user's invitation count, invitation code and a ranking value, and lets
 * the user copy the code or move on to a share screen. initialized reads m_id from the "test"
 * preferences and fires two Invite requests at once. onComplete tells the two replies apart by URL
 * and stores the code and logo for the share button. Both fields stay null until the matching
 * reply arrives, so tapping the button earlier passes null extras to Code_Share.
 */
package com.velvefen.express.ui.index.operation;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Invite;
import com.velvefen.express.R;
import com.velvefen.express.ui.index.operation.popup.Code_Share;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.ui.BaseFragment;

import java.util.Map;

/**
 * 邀请有礼
 */
public class Mine_invitation extends BaseFragment {

	private String m_id;
	@ViewInject(R.id.invitation_num)
	private TextView invitation_num;
	@ViewInject(R.id.invitation_code1)
	private TextView invitation_code;
	@ViewInject(R.id.invitation_paihang)
	private TextView invitation_paihang;
	@ViewInject(R.id.invitation_FButton_next)
	private FButton invitation_FButton_next;
	private Invite invite;
	private String logo_img;
	private String Code_invitation_code;
	@ViewInject(R.id.invitation_copy)
	private TextView invitation_copy;

	@Override
	protected int getLayoutResId() {
		return R.layout.invitation_diliveryman_1;
	}

	@Override
	protected void initialized() {
		m_id = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE)
				.getString("m_id", "");
		invite = new Invite();
		invite.invitePage(m_id, this);
		invite.invite(m_id, this);
	}

	@Override
	protected void requestData() {

	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// "invitePage" is checked first because its URL also contains "invite"; in the reverse
		// order the page reply would fall into the logo branch.
		if (requestUrl.contains("invitePage")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			invitation_num.setText(map.get("invite_num"));
			invitation_code.setText(map.get("invitation_code"));
			invitation_paihang.setText(map.get("count"));
			// Kept apart from the text view so the share button sends the value from the reply
			// rather than the on-screen text.
			Code_invitation_code = map.get("invitation_code");
		} else if (requestUrl.contains("invite")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			logo_img = map.get("logo");

		}

	}

	@OnClick(value = { R.id.invitation_copy, R.id.invitation_FButton_next })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.invitation_FButton_next: {
			Bundle bundle = new Bundle();
			bundle.putString("Code_invitation_code", Code_invitation_code);
			bundle.putString("logo", logo_img);

			startActivity(Code_Share.class, bundle);
		}
			break;

		case R.id.invitation_copy:
			// Copies what the text view shows; copy trims it, but the toast shows the untrimmed
			// text.
			String s = invitation_code.getText().toString();
			copy(s, getActivity());
			ToastUtils.show(getActivity(), "\u6210\u529f\u590d\u5236" + s);
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the older text-only setText call of android.content.ClipboardManager; a null content
	 * throws before anything is copied.
	 */
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
}
