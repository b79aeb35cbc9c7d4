/*
 * Feedback form: the submit button sends the opinion text and contact info through Suggest, and
 * onComplete reacts to the server's reply. A reply whose flag is "success" shows its message and
 * closes the screen; any other flag shows the message and keeps the form open so the user can edit
 * and resend. The back button unregisters from ExitApplication before finishing.
 */
package com.velvefen.express.ui.mine.operation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Suggest;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class Mine_Suggest_Retroaction extends BaseAty{
	@ViewInject(R.id.mine_suggest_retroaction_back)
	private ImageView mine_suggest_retroaction_back;
	@ViewInject(R.id.mine_suggest_retroaction_submit)
	private FButton mine_suggest_retroaction_submit;
	@ViewInject(R.id.mine_suggest_retroaction_suggest)
	private EditText mine_suggest_retroaction_suggest;
	@ViewInject(R.id.mine_suggest_retroaction_contact_way)
	private EditText mine_suggest_retroaction_contact_way;
	
	//Tool
	private Suggest suggest;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.mine_suggest_retroaction;
	}

	@Override
	protected void initialized() {
		suggest = new Suggest();
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
	
	@OnClick({R.id.mine_suggest_retroaction_back,R.id.mine_suggest_retroaction_submit})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_suggest_retroaction_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.mine_suggest_retroaction_submit:
			// The opinion is sent untrimmed while the contact way is trimmed; no empty-field check
			// happens here, so blank input still goes to the server.
			String opinion = mine_suggest_retroaction_suggest.getText().toString();
			String phonenumber = mine_suggest_retroaction_contact_way.getText().toString().trim();
			// Argument order is contact first, opinion second; the reply comes back to this
			// activity's onComplete.
			suggest.addSuggest(phonenumber, opinion, this);
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Both branches toast the server's message; only success also finishes, so a failed
		// submission leaves the typed text in place for another try.
		if (map.get("flag").equals("success")) {
			showToast(map.get("message"));
			finish();
		}else {
			showToast(map.get("message"));
		}
	}
}
