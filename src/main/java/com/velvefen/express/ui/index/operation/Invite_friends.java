/*
 * Main invite-friends screen: it fetches the user's invitation code and lets the user copy it,
 * share it through Code_Share or open the rules screen. initialized reads the member id from the
 * "test" preferences and sends the invite request; onComplete parses the reply into the code text
 * view and into the fields that the share button passes on. copy and paste are static clipboard
 * helpers that trim the text.
 */
package com.velvefen.express.ui.index.operation;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Invite;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.index.operation.popup.Code_Share;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 邀请好友主界面
 *
 */
public class Invite_friends extends BaseAty {
    @ViewInject(R.id.invite_back)
    private ImageView invite_back;
    @ViewInject(R.id.invitation_code)
    private TextView invitation_code;
    @ViewInject(R.id.invite_copy)
    private TextView invite_copy;
    @ViewInject(R.id.invite_explain)
    private TextView invite_explain;
    @ViewInject(R.id.invite_shear)
    private TextView invite_shear;
    private Invite invite;
    private String m_id;
    private String Code_invitation_code;
    private String logo_img;
    @Override
    protected int getLayoutResId() {
        return R.layout.invite_friends;
    }

    @Override
    protected void initialized() {
        SharedPreferences sp = getSharedPreferences("test", 0);
        m_id = sp.getString("m_id", "");
        invite = new Invite();
        // The request starts during initialized, so the code view stays empty until onComplete
        // runs.
        invite.invite(m_id, this);
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    @OnClick({R.id.invite_explain, R.id.invite_back, R.id.invite_copy, R.id.invite_shear, R.id.invitation_code})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.invite_explain:
                Intent intent = new Intent(this, Invite_Explain.class);
                startActivity(intent);
                break;
            case R.id.invite_back:
                ExitApplication.getInstance().removeActivity(this);
                finish();
                break;
            case R.id.invite_copy:
                // Copies whatever the view shows, which is empty before the reply arrives; the
                // toast shows the untrimmed text, while copy stores it trimmed.
                String code = invitation_code.getText().toString();
                copy(code,this);
                ToastUtils.show(this, "成功复制" + code);
                break;
            case R.id.invite_shear:
                Bundle bundle = new Bundle();
                // Code and logo are null here until onComplete has stored them.
                bundle.putString("Code_invitation_code", Code_invitation_code);
                bundle.putString("logo",logo_img);
                startActivity(Code_Share.class,bundle);
                break;
            case R.id.invitation_code:

                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);

        // No check of requestUrl is made, so any reply reaching this method is read as the invite
        // data.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        invitation_code.setText(map.get("invitation_code"));
        Code_invitation_code = map.get("invitation_code");
        logo_img = map.get("logo");

    }


    /**
     * Static so it can be called with any Context; content must not be null, since trim is called
     * on it.
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Trimmed before storing, so surrounding spaces are not copied.
        cmb.setText(content.trim());

    }

    public static String paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // 剪贴板为空时返回空串
        CharSequence text = cmb.getText();
        // Non-empty text is trimmed the same way copy trims it, e.g. " AB12 " comes back as
        // "AB12".
        return text == null ? "" : text.toString().trim();
    }

}
