/*
 * Hosts the three invitation screens behind a row of radio buttons and switches the content frame
 * to match the checked one. onCreate registers the activity with ExitApplication and checks the
 * first button, which drives onCheckedChanged into loading Mine_invitation; later checks load
 * Invitation_Ranking_List or Regulation. Each branch repaints all three buttons and all three
 * indicator views, so the selected tab is highlighted and the other two are reset whatever the
 * previous state was. The back button unregisters the activity before finishing, pairing with the
 * registration in onCreate.
 */
package com.velvefen.express.ui.index.operation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 邀请骑士
 *
 */
public class Invitation_Diliveryman extends BaseAty implements RadioGroup.OnCheckedChangeListener {
    /*后退按钮*/
    @ViewInject(R.id.invitation_back)
    private ImageView invitation_back;
    @ViewInject(R.id.invitation_content)
    private FrameLayout invitation_content;
    @ViewInject(R.id.invitation_radioGroup)
    private RadioGroup invitation_radioGroup;
    @ViewInject(R.id.invitation_yaoqing)
    private RadioButton invitation_yaoqing;
    @ViewInject(R.id.invitation_paihangbang)
    private RadioButton invitation_paihangbang;
    @ViewInject(R.id.invitation_guize)
    private RadioButton invitation_guize;
    @ViewInject(R.id.invitation_view1)
    private View view1;
    @ViewInject(R.id.invitation_view2)
    private View view2;
    @ViewInject(R.id.invitation_view3)
    private View view3;
    @Override
    protected int getLayoutResId() {
        return R.layout.invitation_diliveryman_frame;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    /**
     * Names the invitation_content frame of this layout as the fragment container for this
     * activity.
     */
    @Override
    protected int getFragmentContainerId() {
        return R.id.invitation_content;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // The listener is attached before the check so the initial selection reaches
        // onCheckedChanged and loads the first tab; RadioGroup does not fire the listener if the
        // layout had already checked this same button.
        invitation_radioGroup.setOnCheckedChangeListener(this);
        invitation_radioGroup.check(R.id.invitation_yaoqing);
    }

    @Override
    @OnClick({R.id.invitation_back})
    public void onClick(View view) {
        // Base click handling runs first; only the back button is handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.invitation_back:
                ExitApplication.getInstance().removeActivity(this);
                finish();
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Each case loads one fragment and sets every button and indicator explicitly: the chosen
        // button gets #FFFFFF text on #98D2FA, its indicator #63BBF7, and the other two buttons
        // and indicators are reset to #BCBCBC text on #FFFFFF and #C8C8CA lines. Leaving out any
        // reset call would keep the previous tab's highlight.
        switch (id) {
            // Invite tab: view1 is its indicator.
            case R.id.invitation_yaoqing:
                addFragment(Mine_invitation.class, null);
                invitation_yaoqing.setTextColor(Color.parseColor("#FFFFFF"));
                view1.setBackgroundColor(Color.parseColor("#63BBF7"));
                view2.setBackgroundColor(Color.parseColor("#C8C8CA"));
                view3.setBackgroundColor(Color.parseColor("#C8C8CA"));
                invitation_yaoqing.setBackgroundColor(Color.parseColor("#98D2FA"));
                invitation_paihangbang.setTextColor(Color.parseColor("#BCBCBC"));
                invitation_guize.setTextColor(Color.parseColor("#BCBCBC"));
                invitation_paihangbang.setBackgroundColor(Color.parseColor("#FFFFFF"));
                invitation_guize.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            // Ranking tab: view2 is its indicator.
            case R.id.invitation_paihangbang:
                addFragment(Invitation_Ranking_List.class, null);
                invitation_paihangbang.setTextColor(Color.parseColor("#FFFFFF"));
                view2.setBackgroundColor(Color.parseColor("#63BBF7"));
                view1.setBackgroundColor(Color.parseColor("#C8C8CA"));
                view3.setBackgroundColor(Color.parseColor("#C8C8CA"));
                invitation_paihangbang.setBackgroundColor(Color.parseColor("#98D2FA"));
                invitation_yaoqing.setTextColor(Color.parseColor("#BCBCBC"));
                invitation_guize.setTextColor(Color.parseColor("#BCBCBC"));
                invitation_yaoqing.setBackgroundColor(Color.parseColor("#FFFFFF"));
                invitation_guize.setBackgroundColor(Color.parseColor("#FFFFFF"));


                break;
            // Rules tab: view3 is its indicator.
            case R.id.invitation_guize:
                addFragment(Regulation.class, null);
                invitation_guize.setTextColor(Color.parseColor("#FFFFFF"));
                view3.setBackgroundColor(Color.parseColor("#63BBF7"));
                view2.setBackgroundColor(Color.parseColor("#C8C8CA"));
                view1.setBackgroundColor(Color.parseColor("#C8C8CA"));
                invitation_guize.setBackgroundColor(Color.parseColor("#98D2FA"));
                invitation_paihangbang.setTextColor(Color.parseColor("#BCBCBC"));
                invitation_yaoqing.setTextColor(Color.parseColor("#BCBCBC"));
                invitation_paihangbang.setBackgroundColor(Color.parseColor("#FFFFFF"));
                invitation_yaoqing.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
        }

    }
}
