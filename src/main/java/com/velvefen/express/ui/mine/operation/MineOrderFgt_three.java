/*
 * Shows a paged, pull-to-refresh list of the member's accepted orders, requested with status code
 * "4", and lets each row be signed for. Page 1 is requested from onCreateView, when the fragment
 * becomes visible and on pull-down, and pull-up requests the next page with loadMore set.
 * onComplete replaces order_list for page 1 and appends later pages, and it clears loadMore. A
 * failed load only steps the page counter back while loadMore is set. Each row has a confirm
 * button that opens a dialog and on confirmation calls signForOrder, whose "success" reply shows a
 * toast, and tapping a row opens the detail activity with the row's or_id.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshListView;

import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 状态4
 */
public class MineOrderFgt_three extends BaseFragment {
    @ViewInject(R.id.mineorder_fgt_lv)
    private PullToRefreshListView mineorder_fgt_lv;
    //适配器
    private MyAdapter adapter;
    /**
     * Most recently parsed later page, appended to order_list in onComplete.
     */
    private ArrayList<Map<String, String>> orderlist;
    private ImageLoader imageLoader;
    private Order order;
    /**
     * Current page, counted from 1; onComplete compares it with 1 to choose between replacing and
     * appending.
     */
    private int p = 1;
    private String m_id;
    /**
     * Backing list that MyAdapter reads directly.
     */
    private List<Map<String, String>> order_list;
    private String or_id;
    @ViewInject(R.id.mineorder_fgt_img)
    private ImageView mineorder_fgt_img;
    @ViewInject(R.id.mineorder_fgt_text)
    private TextView mineorder_fgt_text;
    /**
     * Becomes "2" after the first pull gesture so that onError ends the refresh indicator.
     */
    private String errors="1";
    /**
     * Set only by pull-up and cleared by any myAcceptOrder completion, error or exception, so only
     * a failed pull-up moves p back.
     */
    private boolean loadMore;// 上拉加载的页还没回来

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mineorder_fgt_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                p = 1;
                String p_str = Integer.toString(p);
                // Pull-down leaves loadMore untouched, so a failure here never changes p.
                order.myAcceptOrder(m_id, "4", p_str, MineOrderFgt_three.this);
                errors="2";
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                p++;
                // Set before the request is sent, so the failure handlers can tell that this page
                // has to be given back.
                loadMore = true;
                String p_str = Integer.toString(p);
                order.myAcceptOrder(m_id, "4", p_str, MineOrderFgt_three.this);
                errors="2";

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page 1 is also requested from setUserVisibleHint, so it may be requested twice, and the
        // later reply replaces the list again.
        p = 1;
        String p_str = Integer.toString(p);
        order.myAcceptOrder(m_id, "4", p_str, this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mine_order_fgt_one;
    }

    @Override
    protected void initialized() {
        adapter = new MyAdapter();
        // 获取SharedPreferences对象
        Context ctx = getActivity();
        SharedPreferences sp = ctx.getSharedPreferences("test", ctx.MODE_PRIVATE);
        m_id = sp.getString("m_id", "");
        order = new Order();
        order_list = new ArrayList<>();
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    protected void requestData() {

    }

    /**
     * 切回该页时，重新加载第一页
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            p = 1;
            String p_str = Integer.toString(p);
            order.myAcceptOrder(m_id, "4", p_str, this);

        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        if (requestUrl.contains("myAcceptOrder")) {
            // Cleared for page 1 replies too, so a pending pull-up flag never outlives a completed
            // list request.
            loadMore = false;

            if (p == 1) {
                order_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
                // An empty first page hides the list and shows the placeholder image and text.
                if (order_list.isEmpty()) {
                    mineorder_fgt_img.setVisibility(View.VISIBLE);
                    mineorder_fgt_text.setVisibility(View.VISIBLE);
                    mineorder_fgt_lv.setVisibility(View.GONE);
                } else {
                    mineorder_fgt_img.setVisibility(View.GONE);
                    mineorder_fgt_text.setVisibility(View.GONE);
                    mineorder_fgt_lv.setVisibility(View.VISIBLE);
                }
                // Setting the adapter again after order_list was replaced redraws the list from
                // its first row.
                mineorder_fgt_lv.setAdapter(adapter);
            } else {
                // Later pages are appended; an empty page adds nothing.
                orderlist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
                order_list.addAll(orderlist);
                adapter.notifyDataSetChanged();
            }

        }
        // Reply to the sign request sent from a row's dialog; the list is not reloaded here, so
        // the rows stay as they are until the next load.
        if (requestUrl.contains("signForOrder")) {
            Map<String, String> resultMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = resultMap.get("flag");
            // Only a "flag" value of "success" shows the toast, and the key must be present or
            // equals throws.
            if (flag.equals("success")) {
                ToastUtils.show(getActivity(), "操作成功");
            }

        }
        // Ends the pull animation after any completed request, including a sign reply.
        mineorder_fgt_lv.onRefreshComplete();
    }

    @Override
    public void onError(Map<String, String> error) {
        removeProgressContent();
        removeProgressDialog();
        if (errors.equals("2")) {
            mineorder_fgt_lv.onRefreshComplete();
        }
        // Example: a pull-up to page 3 that fails sets p back to 2 and clears loadMore, so the
        // next pull-up asks for page 3 again.
        if (loadMore) {// 没加载到的页，再上拉时重新加载
            p--;
            loadMore = false;
        }
    }

    @Override
    public void onException(Exception e) {
        super.onException(e);
        // Ends the refresh whatever the value of errors.
        mineorder_fgt_lv.onRefreshComplete();
        if (loadMore) {
            p--;
            loadMore = false;
        }
    }

    /**
     * Treats mill as seconds since the epoch, multiplies by 1000 and formats in the default time
     * zone; a non-numeric or null string makes Long.valueOf throw NumberFormatException.
     */
    public String convert(String mill) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
        long lcc_time = Long.valueOf(mill);

        return sdf.format(new Date(lcc_time * 1000));
    }


    /**
     * Adapter over order_list whose rows each wrap a freshly inflated inner layout and carry a
     * sign button.
     */
    private class MyAdapter extends BaseAdapter {
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return order_list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return order_list.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {
            final Map<String, String> map = getItem(position);

            // A new row has its annotated fields injected once and stored as the tag; a recycled
            // row reuses it.
            if (v == null) {
                //加载根布局
                v = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_mineorder_lv_item, arg2, false);
                //xUtils注解实例化
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, v);
                v.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) v.getTag();
            }


            //加载子级模块的公共布局文件
            LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.myorder_fgt_lv_itm_layout_itm, arg2, false);

            //显示确定操作栏
            viewHolder.mineorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
            //设置填写确定操作内容
            viewHolder.mineorder_fgt_lv_item_bt_ok.setText("确认签收");

            // Looked up again on every call from the new inner layout, so these fields point into
            // the layout added below.
            viewHolder.myorder_fgt_lv_item_lv_item_pic = (ImageView) ll.findViewById(R.id.myorder_fgt_lv_item_lv_item_pic);
            viewHolder.myorder_fgt_lv_item_lv_item_img_address = (ImageView) ll.findViewById(R.id.myorder_fgt_lv_item_lv_item_img_address);
            viewHolder.myorder_fgt_lv_item_lv_item_address1 = (TextView) ll.findViewById(R.id.myorder_fgt_lv_item_lv_item_address1);
            viewHolder.myorder_fgt_lv_item_lv_item_text_address = (TextView) ll.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_address);
            viewHolder.myorder_fgt_lv_item_lv_item_text_typename = (TextView) ll.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_typename);
            viewHolder.myorder_fgt_lv_item_lv_item_manname = (TextView) ll.findViewById(R.id.myorder_fgt_lv_item_lv_item_manname);
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum = (TextView) ll.findViewById(R.id.myorder_fgt_lv_item_lv_item_moneynum);
            viewHolder.myorder_quhuoshijian_tv = (TextView) ll.findViewById(R.id.myorder_quhuoshijian_tv);


            // order_time must be a numeric seconds string.
            String timer = convert(map.get("order_time"));
            viewHolder.myorder_quhuoshijian_tv.setText(timer);
            viewHolder.myorder_fgt_lv_item_lv_item_address1.setText(map.get("sender_address"));
            // The inner layout is new on every call, so this visibility choice applies to this row
            // only; the key must be present.
            if (map.get("consignee_address").equals("")) {
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setVisibility(View.GONE);
            } else {
                viewHolder.myorder_fgt_lv_item_lv_item_img_address.setVisibility(View.GONE);
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setText(map.get("consignee_address"));
            }
            viewHolder.myorder_fgt_lv_item_lv_item_text_typename.setText(map.get("type_name"));
            viewHolder.myorder_fgt_lv_item_lv_item_manname.setText(map.get("consignee_name"));
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum.setText(map.get("order_price"));
            // With an empty logo the layout's default image stays.
            if (!map.get("logo").equals("")) {
                imageLoader.disPlay(viewHolder.myorder_fgt_lv_item_lv_item_pic, map.get("logo"));
            }
            // Clearing first keeps a recycled row from holding the inner layouts of earlier
            // bindings.
            viewHolder.mineorder_fgt_item_layout.removeAllViews();
            viewHolder.mineorder_fgt_item_layout.addView(ll);

            //设置模块点击事件
            viewHolder.mineorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The id goes both into the intent extras and, committed synchronously, into
                    // the "test" preferences under "or_id".
                    or_id = map.get("or_id");
                    Intent intent = new Intent(getActivity(), MineOrderXiangqingActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("or_id", or_id);
                    intent.putExtras(bundle1);

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("test", Context.MODE_APPEND).edit();
                    editor.putString("or_id", or_id);
                    editor.commit();
                    startActivity(intent);
                }
            });

            //显示确定操作栏
            viewHolder.mineorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
            //确定操作栏监听
            viewHolder.mineorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The dialog's confirm handler reads the shared or_id field when pressed, not
                    // this row's map, so it signs whichever order was tapped last.
                    or_id = map.get("or_id");

                    // Only the confirm button has a listener; the cancel button is passed null.
                    showDialog("我已取件", "确认后将进入【已送达】状态不按照实际情况点击,可能会被客户投诉平台将会作出严肃处理", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The reply comes back to onComplete, where the signForOrder URL check
                            // handles it.
                            order.signForOrder(or_id, MineOrderFgt_three.this);
                        }
                    }, null);

                }
            });
            //设置订单状态
            viewHolder.mineorder_fgt_tv_states.setText("待签收");

            return v;
        }


        /**
         * The annotated fields, including the sign button, are filled by ViewUtils.inject from the
         * outer row, and the public fields are set by hand in getView.
         */
        private class ViewHolder {
            public TextView myorder_fgt_lv_item_lv_item_text_typename;
            public TextView myorder_fgt_lv_item_lv_item_moneynum;
            public TextView myorder_fgt_lv_item_lv_item_address1;
            public TextView myorder_quhuoshijian_tv;
            public TextView myorder_fgt_lv_item_lv_item_manname;
            public ImageView myorder_fgt_lv_item_lv_item_pic;
            public ImageView myorder_fgt_lv_item_lv_item_img_address;
            public TextView myorder_fgt_lv_item_lv_item_text_address;
            @ViewInject(R.id.mineorder_fgt_tv_states)
            private TextView mineorder_fgt_tv_states;
            @ViewInject(R.id.mineorder_fgt_lv_item_bt_ok)
            public TextView mineorder_fgt_lv_item_bt_ok;
            @ViewInject(R.id.mineorder_fgt_item_layout)
            private LinearLayout mineorder_fgt_item_layout;
        }
    }

}
