/*
 * Shows the invitation ranking rules and lets the user copy their invitation code or open the
 * share screen. On setup the fragment reads m_id from the "test" preferences and sends two Invite
 * requests with itself as the callback. Their replies arrive in onComplete, which tells them apart
 * by a substring of the request URL. The rule reply fills the reward labels and stores the
 * invitation code, and the invite reply stores the logo. Both values are later passed to
 * Code_Share, so they are still null if the button is pressed before the replies arrive.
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
 * 规则
 */

public class Regulation extends BaseFragment {
    @ViewInject(R.id.invitation_FButton_invitation_friends)//邀请
    private FButton invitation_FButton_invitation_friends;

    /**
     * Identifier read once in initialized and sent with both Invite requests.
     */
    private String m_id;

    @Override
    protected int getLayoutResId() {
        return R.layout.invitation_diliveryman_3;
    }

    @Override
    protected void initialized() {
        // An absent m_id falls back to the empty string, which is still sent with both requests.
        m_id = getActivity().getSharedPreferences("test",
                Context.MODE_PRIVATE).getString("m_id", "");

        // Both requests pass this fragment as the listener, so each reply lands in onComplete
        // below; this code does not fix which reply comes first.
        invite = new Invite();
        invite.actRulePage(m_id, this);//规则页面
        invite.invite(m_id, this);//分享的内容

    }

    @Override
    protected void requestData() {

    }

    @ViewInject(R.id.paihang_copy)
    private TextView paihang_copy;

    @ViewInject(R.id.invitation_diliveryman_text1)
    private TextView invitation_diliveryman_text1;
    @ViewInject(R.id.invitation_diliveryman_text2)
    private TextView invitation_diliveryman_text2;
    @ViewInject(R.id.invitation_diliveryman_text3)
    private TextView invitation_diliveryman_text3;
    @ViewInject(R.id.invitation_diliveryman_text4)
    private TextView invitation_diliveryman_text4;
    @ViewInject(R.id.invitation_diliveryman_text5)
    private TextView invitation_diliveryman_text5;
    @ViewInject(R.id.invitation_diliveryman_text6)
    private TextView invitation_diliveryman_text6;
    @ViewInject(R.id.invitation_diliveryman_text7)
    private TextView invitation_diliveryman_text7;
    @ViewInject(R.id.invitation_diliveryman_text8)
    private TextView invitation_diliveryman_text8;
    @ViewInject(R.id.invitation_diliveryman_text9)
    private TextView invitation_diliveryman_text9;
    @ViewInject(R.id.invitation_diliveryman_text10)
    private TextView invitation_diliveryman_text10;
    @ViewInject(R.id.invitation_diliveryman_type1)
    private TextView invitation_diliveryman_type1;
    @ViewInject(R.id.invitation_diliveryman_type2)
    private TextView invitation_diliveryman_type2;
    @ViewInject(R.id.invitation_diliveryman_type3)
    private TextView invitation_diliveryman_type3;
    @ViewInject(R.id.invitation_diliveryman_type4)
    private TextView invitation_diliveryman_type4;
    @ViewInject(R.id.invitation_code_3)
    private TextView invitation_code_3;

    private Invite invite;


    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);

        // The two checks are separate ifs, not else-if, so a URL holding both substrings would run
        // both branches.
        if (requestUrl.contains("actRulePage")) {
            // If a key is absent, get yields null and string concatenation prints it as the text
            // null, e.g. "第1名：奖励null元".
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
            invitation_diliveryman_text1.setText("第1名：奖励" + (map.get("one_reward")) + "元");
            invitation_diliveryman_text2.setText("第2名：奖励" + (map.get("two_reward")) + "元");
            invitation_diliveryman_text3.setText("第3名：奖励" + (map.get("three_reward")) + "元");
            invitation_diliveryman_text4.setText("第4名：奖励" + (map.get("four_reward")) + "元");
            invitation_diliveryman_text5.setText("第5名：奖励" + (map.get("five_reward")) + "元");
            invitation_diliveryman_text6.setText("第6名：奖励" + (map.get("six_reward")) + "元");
            invitation_diliveryman_text7.setText("第7名：奖励" + (map.get("seven_reward")) + "元");
            invitation_diliveryman_text8.setText(" 第8名：奖励" + (map.get("eight_reward")) + "元");
            invitation_diliveryman_text9.setText(" 第9名：奖励" + (map.get("nine_reward")) + "元");
            invitation_diliveryman_text10.setText(" 第10名：奖励" + (map.get("ten_reward")) + "元");
            // The type labels are not in numeric order: type1 and type3 hold the entry thresholds
            // of 20 and 10 invites with their one-off fallback rewards, while type2 and type4 hold
            // the rewards for ranks 11–15 and 16–20.
            invitation_diliveryman_type1.setText("(邀请满20个才可入榜，不满按" + (map.get("more_ten_reward")) + "元一次性奖励)");
            invitation_diliveryman_type3.setText("(邀请满10个才可入榜，不满按" + (map.get("more_five_reward")) + "元一次性奖励)");
            invitation_diliveryman_type2.setText("第11~15名：奖励" + (map.get("ele_fif_reward")) + "元");
            invitation_diliveryman_type4.setText("第16~20名：奖励" + (map.get("sixt_twe_reward")) + "元");
            invitation_code_3.setText(map.get("invitation_code"));

            // Kept apart from the label so the share button can send it; the copy button instead
            // reads the label's text.
            Code_invitation_code=map.get("invitation_code");

        }
        if(requestUrl.contains("invite"))//分享的内容
        {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
            // Only the logo is taken from this reply; it is forwarded to Code_Share as the "logo"
            // extra.
            logo_img=map.get("logo");

        }
    }

    private String Code_invitation_code;

    private String logo_img;
    @Override
    @OnClick({R.id.invitation_FButton_invitation_friends, R.id.paihang_copy})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.paihang_copy:
                // The clipboard gets the trimmed text, but the toast shows the label text
                // untrimmed.
                String code = invitation_code_3.getText().toString();
                copy(code, getActivity());
                ToastUtils.show(getActivity(), "成功复制" + code);
                break;
            case R.id.invitation_FButton_invitation_friends://邀请朋友
                // The keys "Code_invitation_code" and "logo" must match the ones Code_Share reads
                // in its onCreate.
                Bundle bundle=new Bundle();
                bundle.putString("Code_invitation_code", Code_invitation_code);
                bundle.putString("logo",logo_img);
                startActivity(Code_Share.class, bundle);

                break;
            default:
                break;
        }

    }

    /**
     * 复制文本到剪贴板（去掉首尾空白）
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // trim() removes leading and trailing whitespace, e.g. " A1B2 " becomes "A1B2"; content
        // must not be null.
        cmb.setText(content.trim());

    }
}
