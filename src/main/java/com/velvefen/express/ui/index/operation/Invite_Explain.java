/*
 * Shows the invite-friends rules as a fixed five-row list with a back button. initialized builds
 * the rows as maps with a "num" and a "content" key, and onCreate attaches the adapter once the
 * base setup has run; no request is made. The back button removes the activity from
 * ExitApplication, undoing the registration in onCreate, and finishes.
 */
package com.velvefen.express.ui.index.operation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友的活动说明
 *
 */
public class Invite_Explain extends BaseAty {
    @ViewInject(R.id.invite_explain_back)
    private ImageView invite_explain_back;
    @ViewInject(R.id.invite_explain_listview)
    private ListView invite_explain_listview;
    private List_Adapter adapter;
    /**
     * Row data; fixed after initialized, so the adapter's count stays at five.
     */
    private List<Map<String, String>> exoplain_list;
    private Map<String, String> map;
    @Override
    protected int getLayoutResId() {
        return R.layout.invite_explain;
    }

    @Override
    protected void initialized() {
        adapter = new List_Adapter();
        exoplain_list = new ArrayList<Map<String, String>>();
        map = new HashMap<String, String>();
        map.put("num", "1");
        map.put("content", "邀请好友，您和您的好友都将得到5元蚂蚁配送代金券");
        exoplain_list.add(map);
        // A fresh map is created before each row; reusing the previous one would make every list
        // entry the same object, and all rows would show the last rule.
        map = new HashMap<String, String>();
        map.put("num", "2");
        map.put("content", "被邀请的好友需要下载APP才能使用代金券。被邀请的好友发单后3天，邀请人才能得到奖励");
        exoplain_list.add(map);
        map = new HashMap<String, String>();
        map.put("num", "3");
        map.put("content", "被邀请的好友必须是新用户、未使用过蚂蚁配送服务");
        exoplain_list.add(map);
        map = new HashMap<String, String>();
        map.put("num", "4");
        map.put("content", "您可最高获得不超过200元的邀请奖励");
        exoplain_list.add(map);
        map = new HashMap<String, String>();
        map.put("num", "5");
        map.put("content", "非正常途径获得的代金券奖励无效，蚂蚁配送保留最终解释权，并将追究相应的法律责任");
        exoplain_list.add(map);

    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // The adapter reads exoplain_list for its count, so the rows must be built before the list
        // view asks for them.
        invite_explain_listview.setAdapter(adapter);
    }

    @Override
    @OnClick({R.id.invite_explain_back})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.invite_explain_back:
                ExitApplication.getInstance().removeActivity(this);
                finish();
                break;
        }
    }

    private class List_Adapter extends BaseAdapter {
        /**
         * Only the holder of the latest bound row; reassigned on each getView call.
         */
        private List_Holder holder;

        @Override
        public int getCount() {
            return exoplain_list.size();
        }

        @Override
        public Map<String, String> getItem(int i) {
            return exoplain_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Views are recycled through the tag, so both text views are set on every call,
            // including recycled ones.
            if (view == null) {
                view = LayoutInflater.from(Invite_Explain.this).inflate(R.layout.invite_explain_item, null);
                holder = new List_Holder();
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (List_Holder) view.getTag();
            }

            System.out.println("num++++++++++++content++++++++++" + String.valueOf(exoplain_list.get(i)));

            // The "num" value is a String, so setText shows it as text rather than treating it as
            // a resource id.
            holder.explain_number.setText(exoplain_list.get(i).get("num"));
            holder.explain_content.setText(exoplain_list.get(i).get("content"));
            return view;
        }

        class List_Holder {
            @ViewInject(R.id.explain_number)
            public TextView explain_number;
            /**
             * Private, unlike explain_number; it is still filled by ViewUtils.inject and read from
             * the enclosing adapter.
             */
            @ViewInject(R.id.explain_content)
            private TextView explain_content;
        }
    }
}
