/*
 * Shows the invitation ranking list and offers a button to share the current user's invitation
 * code. initialized reads the member id from the "test" preferences and creates the list, adapter
 * and Invite client; onActivityCreated then sends two requests, one for the ranking list and one
 * for the user's own invite data. onComplete tells the replies apart by substrings of the request
 * URL: the ranking reply replaces list_user and attaches the adapter, and the invite reply stores
 * the code and logo that the share button later passes to Code_Share.
 */
package com.velvefen.express.ui.index.operation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Invite;
import com.velvefen.express.R;
import com.velvefen.express.ui.index.operation.popup.Code_Share;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邀请排行榜
 *
 */
public class Invitation_Ranking_List extends BaseFragment {
    private List_Adapter adapter;
    @ViewInject(R.id.invitation_listview)
    private ListView invitation_listview;
    private List<Map<String, String>> list_user;
    private Map<String, String> map_user;
    @ViewInject(R.id.top_num)
    private TextView top_num;
    @ViewInject(R.id.invitation_list_fbutton)
    private FButton invitation_list_fbutton;
    private Invite invite;
    private String m_id;
    private String Code_invitation_code;
    private String logo_img;

    @Override
    protected int getLayoutResId() {
        return R.layout.invitation_ranking_list;
    }

    @Override
    protected void initialized() {
        list_user = new ArrayList<Map<String, String>>();
        adapter = new List_Adapter();
        invite = new Invite();
        SharedPreferences sp = getActivity().getSharedPreferences("test", 0);
        // An empty string is used when no member id was stored, and it is sent as is in the invite
        // request.
        m_id = sp.getString("m_id", "");

    }

    @Override
    protected void requestData() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        invite.invitationList(this);
        invite.invite(m_id, this);
        top_num.setText("二十名<<");
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        // The two checks are separate ifs, so a URL containing both substrings would run both
        // branches.
        if (requestUrl.contains("invitationList")) {
            // The adapter reads the list_user field on every call, so assigning the parsed list is
            // enough for it to see the new rows. The adapter is attached only when this reply
            // arrives, and again on each later one, so until then the list view shows nothing.
            list_user = JSONUtils.parseKeyAndValueToMapList(jsonStr);
            invitation_listview.setAdapter(adapter);
        }

        if (requestUrl.contains("invite")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
            // Both stay null until this reply arrives; a share click before then passes nulls in
            // the bundle.
            Code_invitation_code = map.get("invitation_code");
            logo_img = map.get("logo");
        }
    }

    @Override
    @OnClick({R.id.invitation_list_fbutton})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.invitation_list_fbutton:
                Bundle bundle = new Bundle();
                bundle.putString("logo", logo_img);
                bundle.putString("Code_invitation_code", Code_invitation_code);
                startActivity(Code_Share.class, bundle);
                break;
        }
    }

    class List_Adapter extends BaseAdapter {
        /**
         * Holds only the holder of the row bound last; each getView call reassigns it before use.
         */
        private List_Holder holder;

        @Override
        public int getCount() {
            return list_user.size();
        }

        @Override
        public Map<String, String> getItem(int i) {
            return list_user.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through the tag on the view, so every branch must set both the top
         * image and the number visibility; otherwise a recycled top-three row would keep its image
         * at a later rank.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Map<String, String> map = getItem(i);
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.invitation_ranking_list_item, null);
                holder = new List_Holder();
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (List_Holder) view.getTag();
            }

            // The first three rows show the top1, top2 or top3 drawable instead of a number.
            if (i == 0) {
                holder.item_top_image.setVisibility(View.VISIBLE);
                holder.item_top_image.setImageResource(R.drawable.top1);
                holder.item_num.setVisibility(View.GONE);
                holder.item_user_name.setText(map.get("really_name"));
                holder.item_user_phone.setText(map.get("m_account"));
                // A missing invite_num key shows as "null" in the text, because string
                // concatenation turns a null value into that word.
                holder.item_friends_num.setText("已邀请好友" + map.get("invite_num") + "位");
            } else if (i == 1) {
                holder.item_top_image.setVisibility(View.VISIBLE);
                holder.item_top_image.setImageResource(R.drawable.top2);
                holder.item_num.setVisibility(View.GONE);
                holder.item_user_name.setText(map.get("really_name"));
                holder.item_user_phone.setText(map.get("m_account"));
                holder.item_friends_num.setText("已邀请好友" + map.get("invite_num") + "位");
            } else if (i == 2) {
                holder.item_top_image.setVisibility(View.VISIBLE);
                holder.item_top_image.setImageResource(R.drawable.top3);
                holder.item_num.setVisibility(View.GONE);
                holder.item_user_name.setText(map.get("really_name"));
                holder.item_user_phone.setText(map.get("m_account"));
                holder.item_friends_num.setText("已邀请好友" + map.get("invite_num") + "位");
            } else {
                holder.item_top_image.setVisibility(View.GONE);
                holder.item_num.setVisibility(View.VISIBLE);
                holder.item_num.setText("" + (i + 1));
                holder.item_user_name.setText(map.get("really_name"));
                holder.item_user_phone.setText(map.get("m_account"));
                holder.item_friends_num.setText("已邀请好友" + map.get("invite_num") + "位");

            }


            return view;
        }

        class List_Holder {
            @ViewInject(R.id.item_num)
            public TextView item_num;
            @ViewInject(R.id.item_user_name)
            public TextView item_user_name;
            @ViewInject(R.id.item_user_phone)
            public TextView item_user_phone;
            @ViewInject(R.id.item_friends_num)
            public TextView item_friends_num;
            @ViewInject(R.id.item_top_image)
            public ImageView item_top_image;
        }
    }
}
