/*
 * Shows a paged, pull-to-refresh list of orders that the server returns for status "6", for the
 * member id saved in the "test" preferences. Each page request goes through Order.myPushOrder and
 * its answer arrives in onComplete, which replaces the list on page 1 and appends on later pages.
 * Pull-down resets the page counter, pull-up advances it, and onError/onException roll a failed
 * pull-up back. Rows whose is_pay is "0" get a button that, after a dialog, sends confirmPay; a
 * "success" reply reloads page 1. Tapping a row opens a detail screen picked by m_type.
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
 * 我的订单完成订单
 */
public class MyOrderFgt_eight extends BaseFragment {
    @ViewInject(R.id.myorder_fgt_lv)
    private PullToRefreshListView myorder_fgt_lv;
    @ViewInject(R.id.myorder_fgt_img)
    private ImageView myorder_fgt_img;
    @ViewInject(R.id.my_fgt_text)
    private TextView my_fgt_text;
    private MyAdapter adapter;
    private ImageLoader imageLoader;
    private Order order;
    private String m_id;
    /**
     * Rows the adapter shows; it is replaced by a page-1 response and grown by later pages, and
     * the adapter reads this field on every call.
     */
    private List<Map<String, String>> order_list;
    /**
     * Order id of the last tapped row, kept in a field so the dialog callback can send it later.
     */
    private String or_id;
    private ArrayList<Map<String, String>> orderlist;
    /**
     * Page number of the request in flight or last answered; onComplete compares it with 1 to
     * choose between replacing and appending.
     */
    private int p = 1;
    /**
     * Starts as "1" and is set to "2" once either pull gesture has sent a request, so that onError
     * stops the refresh animation only after a pull.
     */
    private String errors = "1";
    private boolean loadMore;// 上拉加载的页还没回来

    /**
     * Registers handlers for both pull directions; each sends a myPushOrder request with status
     * "6" for the stored member id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myorder_fgt_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Back to page 1 so the answer replaces order_list instead of being appended to
                // it.
                p = 1;
                String p_str = Integer.toString(p);
                order.myPushOrder(m_id, "6", p_str, MyOrderFgt_eight.this);
                errors = "2";
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The page is advanced before sending, so a failed load must undo it: 2 becomes 3,
                // the request fails, the error handler sets it back to 2, and the next pull asks
                // for 3 again.
                p = p + 1;
                loadMore = true;
                String p_str = Integer.toString(p);
                order.myPushOrder(m_id, "6", p_str, MyOrderFgt_eight.this);
                errors = "2";
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_order_fgt_one;
    }

    @Override
    protected void initialized() {
        adapter = new MyAdapter();
        SharedPreferences sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
        m_id = sp.getString("m_id", "");
        order = new Order();
        order_list = new ArrayList<Map<String, String>>();
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            p = 1;
            String p_str = Integer.toString(p);
            order.myPushOrder(m_id, "6", p_str, MyOrderFgt_eight.this);
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        if (requestUrl.contains("myPushOrder")) {
            loadMore = false;
            // A response with p at 1 comes from a pull-down, from a visibility change or from a
            // reload after confirmPay.
            if (p == 1) {
                order_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
                // An empty first page shows the image and text placeholder and hides the list.
                if (order_list.isEmpty()) {
                    myorder_fgt_img.setVisibility(View.VISIBLE);
                    my_fgt_text.setVisibility(View.VISIBLE);
                    myorder_fgt_lv.setVisibility(View.GONE);
                } else {
                    myorder_fgt_img.setVisibility(View.GONE);
                    my_fgt_text.setVisibility(View.GONE);
                    myorder_fgt_lv.setVisibility(View.VISIBLE);
                }
                // Rebinding the adapter makes the list redraw from the new order_list object.
                myorder_fgt_lv.setAdapter(adapter);
            } else {
                // Later pages are appended in place, so notifyDataSetChanged is enough and the
                // scroll position is kept.
                orderlist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
                order_list.addAll(orderlist);
                adapter.notifyDataSetChanged();
            }
        }
        if (requestUrl.contains("confirmPay")) {
            Map<String, String> resultMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = resultMap.get("flag");
            // Only the exact flag "success" triggers a reload of page 1, which makes the list show
            // the order's new state.
            if (flag.equals("success")){
                if (order_list != null) {
                    adapter.notifyDataSetChanged();
                    p = 1;
                    String p_str = Integer.toString(p);
                    order.myPushOrder(m_id, "6", p_str, MyOrderFgt_eight.this);
                }
            }
        }
        // Runs after every response, whatever the URL, so the pull indicator never stays spinning
        // after a reply.
        myorder_fgt_lv.onRefreshComplete();
    }

    @Override
    public void onError(Map<String, String> error) {
        if (errors.equals("2")) {
            myorder_fgt_lv.onRefreshComplete();
        }
        if (loadMore) {// 没加载到的页，再上拉时重新加载
            p--;
            loadMore = false;
        }
        removeProgressContent();
        removeProgressDialog();
    }

    @Override
    public void onException(Exception e) {
        super.onException(e);
        myorder_fgt_lv.onRefreshComplete();
        if (loadMore) {
            p--;
            loadMore = false;
        }
    }

    //将返回的秒级时间值转换成yyyy.MM.dd  HH:mm形式
     public String convert(String mill){
         SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd  HH:mm");

         long lcc_time = Long.valueOf(mill);

        return format.format(new Date(lcc_time * 1000L));
    }

    /**
     * Reads the fragment's order_list field at call time, so it follows whichever list onComplete
     * last stored.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return order_list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return order_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, String> map = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_myorder_lv_itm, parent, false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //清除之前的布局
            if (!viewHolder.myorder_fgt_item_layout.equals("")) {
                viewHolder.myorder_fgt_item_layout.removeAllViews();
            }
            //这里需要动态添加View给LinerLayout
            LinearLayout viewInstance;
            // A fresh inner layout for this row; its views are found below and stored on the
            // holder, replacing whatever the previous binding put there.
            viewInstance = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.myorder_fgt_lv_itm_layout_itm, parent, false);
            // Only unpaid rows ("0") show the confirm button, relabelled and wired here because a
            // reused row may carry another state.
            if (map.get("is_pay").equals("0")) {
                viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
                viewHolder.myorder_fgt_lv_item_bt_ok.setText("完成订单");
                viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
                // The listener captures this row's map, so the dialog confirms the order that was
                // tapped, not a recycled one.
                viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        or_id = map.get("or_id");
                        showDialog("订单完成", "请核对信息，以免造成损失", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //确定
                                order.confirmPay(or_id, MyOrderFgt_eight.this);
                            }
                        }, null);
                    }
                });
            } else {
                viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.GONE);
                viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
            }
            viewHolder.myorder_fgt_lv_item_lv_item_pic = (ImageView) viewInstance.findViewById(R.id.myorder_fgt_lv_item_lv_item_pic);
            viewHolder.myorder_fgt_lv_item_lv_item_img_address = (ImageView) viewInstance.findViewById(R.id.myorder_fgt_lv_item_lv_item_img_address);
            viewHolder.myorder_fgt_lv_item_lv_item_address1 = (TextView) viewInstance.findViewById(R.id.myorder_fgt_lv_item_lv_item_address1);
            viewHolder.myorder_fgt_lv_item_lv_item_text_address = (TextView) viewInstance.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_address);
            viewHolder.myorder_fgt_lv_item_lv_item_text_typename = (TextView) viewInstance.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_typename);
            viewHolder.myorder_fgt_lv_item_lv_item_manname = (TextView) viewInstance.findViewById(R.id.myorder_fgt_lv_item_lv_item_manname);
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum = (TextView) viewInstance.findViewById(R.id.myorder_fgt_lv_item_lv_item_moneynum);
            viewHolder.myorder_quhuoshijian_tv= (TextView) viewInstance.findViewById(R.id.myorder_quhuoshijian_tv);
            viewHolder.myorder_fgt_lv_item_lv_item_address1.setText(map.get("sender_address"));
            // An empty consignee address hides its text; otherwise the address icon is hidden and
            // the text is filled.
            if (map.get("consignee_address").equals("")) {
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.myorder_fgt_lv_item_lv_item_img_address.setVisibility(View.GONE);
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setText(map.get("consignee_address"));
            }
            // order_time is taken as seconds since the epoch; see convert.
            String timer=convert(map.get("order_time"));
            viewHolder.myorder_quhuoshijian_tv.setText(timer);
            viewHolder.myorder_fgt_lv_item_lv_item_text_typename.setText(map.get("type_name"));
            viewHolder.myorder_fgt_lv_item_lv_item_manname.setText(map.get("consignee_name"));
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum.setText("￥" + map.get("order_price"));
            // The image is only requested when a logo URL is present.
            if (!map.get("logo").equals("")) {
                imageLoader.disPlay(viewHolder.myorder_fgt_lv_item_lv_item_pic, map.get("logo"));
            }
            viewHolder.myorder_fgt_item_layout.addView(viewInstance);
            viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    or_id = map.get("or_id");
                    Intent intent = null;
                    // m_type "2" and "1" open different detail activities.
                    if (map.get("m_type").equals("2")) {
                        intent = new Intent(getActivity(), MineWaitingDeliveryActivity.class);
                    } else if (map.get("m_type").equals("1")) {
                        intent = new Intent(getActivity(), MyObligationActivity.class);
                    }
                    // The detail screen gets the order id and the fixed status "6"; the id is also
                    // written to the "test" preferences under "or_id".
                    Bundle b = new Bundle();
                    b.putString("or_id", or_id);
                    b.putString("statuss", "6");
                    intent.putExtras(b);
                    SharedPreferences settings = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("or_id", map.get("or_id"));
                    editor.commit();
                    System.out.println("执行8===============================" + 6);
                    startActivity(intent);
                }
            });
            // Every row in this list is labelled as finished.
            viewHolder.myorder_fgt_tv_states.setText("完成");

            return convertView;
        }

        /**
         * The annotated fields are filled once per inflated row by ViewUtils.inject; the public
         * ones are reassigned from the inner layout on each getView.
         */
        private class ViewHolder {
            public TextView myorder_quhuoshijian_tv;
            public TextView myorder_fgt_lv_item_lv_item_address1;
            @ViewInject(R.id.myorder_fgt_lv_item_bt_cancel)
            private TextView myorder_fgt_lv_item_bt_cancel;
            @ViewInject(R.id.myorder_fgt_tv_states)
            private TextView myorder_fgt_tv_states;
            @ViewInject(R.id.myorder_fgt_lv_item_bt_ok)
            private TextView myorder_fgt_lv_item_bt_ok;
            @ViewInject(R.id.myorder_fgt_item_layout)
            private LinearLayout myorder_fgt_item_layout;
            public ImageView myorder_fgt_lv_item_lv_item_pic;
            public TextView myorder_fgt_lv_item_lv_item_manname;
            public TextView myorder_fgt_lv_item_lv_item_text_typename;
            public TextView myorder_fgt_lv_item_lv_item_text_address;
            public TextView myorder_fgt_lv_item_lv_item_moneynum;
            public ImageView myorder_fgt_lv_item_lv_item_img_address;
        }
    }
}
