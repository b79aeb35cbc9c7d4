/*
 * Shows the current member's orders as a paged, pull-to-refresh list, each row offering pay,
 * cancel and open-details actions. Each list request goes through Order.myPushOrder with status
 * "0" and the member id read in initialized, and the response arrives in onComplete. There, page 1
 * replaces order_list and later pages are appended to it, and MyAdapter reads that same field.
 * pageIndex and loadMore record which page is in flight, so onError and onException can step back
 * after a failed pull-up. A successful cancelOrder response triggers a fresh page-1 load.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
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
import com.velvefen.express.ui.bill.operation.Bill_ZhiFu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyOrderFgt_two extends BaseFragment {

    /**
     * Each request made through it is given this fragment, whose onComplete, onError and
     * onException then receive the outcome.
     */
    private Order order;
    private String m_id;
    @ViewInject(R.id.myorder_fgt_img)
    private ImageView myorder_fgt_img;
    @ViewInject(R.id.my_fgt_text)
    private TextView my_fgt_text;
    @ViewInject(R.id.myorder_fgt_lv)
    private PullToRefreshListView myorder_fgt_lv;
    /**
     * Backing list for MyAdapter; it is replaced when page 1 arrives and extended when a later
     * page arrives.
     */
    private List<Map<String, String>> order_list;
    private MyAdapter adapter;
    /**
     * Holds only the most recently parsed follow-up page, just before it is appended to
     * order_list.
     */
    private ArrayList<Map<String, String>> orderlist;
    /**
     * 1-based page number of the latest list request; onComplete uses it to choose between
     * replacing and appending.
     */
    private int pageIndex = 1;
    private ImageLoader imageLoader;
    /**
     * Becomes "2" after the first pull gesture and is never set back, so onError only ends the
     * refresh animation once a pull has happened.
     */
    private String errors = "1";
    private boolean loadMore;// 上拉加载的页还没回来
    private String or_id;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both gestures re-request with the same member id and status "0" and differ only in which
        // page they ask for.
        myorder_fgt_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes onComplete replace order_list instead of appending to
                // it.
                pageIndex = 1;
                String pageStr = Integer.toString(pageIndex);
                order.myPushOrder(m_id, "0", pageStr, MyOrderFgt_two.this);
                errors = "2";
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request. For example, 2 becomes 3 and page 3 is
                // requested; if it fails, onError or onException lowers it back to 2, so the next
                // pull asks for page 3 again.
                pageIndex++;
                loadMore = true;
                String pageStr = Integer.toString(pageIndex);
                order.myPushOrder(m_id, "0", pageStr, MyOrderFgt_two.this);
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
        // The same "test" preferences file is written by the row click handlers, which store
        // order_price, or_id and or_sn there.
        SharedPreferences sPre = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
        m_id = sPre.getString("m_id", "");
        order = new Order();
        order_list = new ArrayList<>();
        imageLoader = new ImageLoader(getActivity());
    }

    /**
     * Left empty because loading is started from setUserVisibleHint and the pull gestures.
     */
    @Override
    protected void requestData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible, page 1 is fetched again, so pages loaded
        // earlier are dropped when it arrives.
        if (isVisibleToUser) {
            pageIndex = 1;
            String pageStr = Integer.toString(pageIndex);
            order.myPushOrder(m_id, "0", pageStr, this);
        }
    }

    @Override
    public void onComplete(String interfaceName, String result) {
        super.onComplete(interfaceName, result);
        // Responses are told apart by a substring of the interface name, so one callback serves
        // both list loads and cancellations.
        if (interfaceName.contains("myPushOrder")) {
            loadMore = false;
            // Page 1 also decides between the empty placeholder (image and text) and the list
            // itself.
            if (pageIndex == 1) {
                order_list = JSONUtils.parseKeyAndValueToMapList(result);
                if (order_list.isEmpty()) {
                    myorder_fgt_img.setVisibility(View.VISIBLE);
                    my_fgt_text.setVisibility(View.VISIBLE);
                    myorder_fgt_lv.setVisibility(View.GONE);
                } else {
                    myorder_fgt_img.setVisibility(View.GONE);
                    my_fgt_text.setVisibility(View.GONE);
                    myorder_fgt_lv.setVisibility(View.VISIBLE);
                }
                // The adapter is set again because order_list now refers to a newly parsed list.
                myorder_fgt_lv.setAdapter(adapter);
            } else {
                orderlist = JSONUtils.parseKeyAndValueToMapList(result);
                // Appending keeps earlier rows in place, and notifyDataSetChanged redraws the list
                // with the added ones.
                order_list.addAll(orderlist);
                adapter.notifyDataSetChanged();
            }
        }
        if (interfaceName.contains("cancelOrder")) {
            Map<String, String> resultMap = JSONUtils.parseKeyAndValueToMap(result);
            // On a "success" flag the first page is reloaded, so the cancelled order drops out of
            // the list.
            if (resultMap.get("flag").equals("success")) {
                if (null != order_list) {
                    adapter.notifyDataSetChanged();
                    pageIndex = 1;
                    String pageStr = Integer.toString(pageIndex);
                    order.myPushOrder(m_id, "0", pageStr, this);
                }
            }
        }
        // Reached for every response, whichever interface it came from, so the refresh indicator
        // always stops.
        myorder_fgt_lv.onRefreshComplete();
    }

    @Override
    public void onError(Map<String, String> errorMap) {
        // A failure of the load started by visibility, before any pull, leaves the refresh state
        // alone.
        if (errors.equals("2"))
            myorder_fgt_lv.onRefreshComplete();
        if (loadMore) {// 没加载到的页，再上拉时重新加载
            pageIndex--;
            loadMore = false;
        }
        removeProgressContent();
        removeProgressDialog();
    }

    @Override
    public void onException(Exception e) {
        // Unlike onError, this always stops the refresh indicator and delegates to the base class
        // first.
        super.onException(e);
        myorder_fgt_lv.onRefreshComplete();
        if (loadMore) {
            pageIndex--;
            loadMore = false;
        }
    }


    /**
     * Builds one row per entry of order_list, with pay, cancel and row-click handlers bound to
     * that row's map.
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Shared across calls and only meaningful within a single getView call, which reassigns it
         * first.
         */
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
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their holder, but each call clears the inner container and inflates a
         * fresh detail layout. The detail views are therefore looked up again on every call, and
         * only the container and the three injected views persist with the row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {//条目，列表
            final Map<String, String> map = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(MyOrderFgt_two.this.getActivity()).inflate(R.layout.listitem_myorder_lv_itm, parent, false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (!viewHolder.myorder_fgt_item_layout.equals("")) {
                // Without clearing, a recycled row would stack the detail layout of every position
                // it has shown.
                viewHolder.myorder_fgt_item_layout.removeAllViews();
            }
            LinearLayout layout = (LinearLayout) LayoutInflater.from(MyOrderFgt_two.this.getActivity()).inflate(R.layout.myorder_fgt_lv_itm_layout_itm, parent, false);
            viewHolder.myorder_fgt_lv_item_lv_item_pic = (ImageView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_pic);
            viewHolder.myorder_fgt_lv_item_lv_item_img_address = (ImageView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_img_address);
            viewHolder.myorder_fgt_lv_item_lv_item_address1 = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_address1);
            viewHolder.myorder_fgt_lv_item_lv_item_text_address = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_address);
            viewHolder.myorder_fgt_lv_item_lv_item_text_typename = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_typename);
            viewHolder.myorder_fgt_lv_item_lv_item_manname = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_manname);
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_moneynum);
            viewHolder.myorder_quhuoshijian_tv = (TextView) layout.findViewById(R.id.myorder_quhuoshijian_tv);
            viewHolder.myorder_fgt_lv_item_lv_item_address1.setText(map.get("sender_address"));
            // With no consignee address the address text is hidden but keeps its space; otherwise
            // the address image is removed and the text is shown.
            if (map.get("consignee_address").equals("")) {
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.myorder_fgt_lv_item_lv_item_img_address.setVisibility(View.GONE);
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setText(map.get("consignee_address"));

            }
            // order_time is taken as Unix seconds; see convert.
            String timer = convert(map.get("order_time"));
            viewHolder.myorder_quhuoshijian_tv.setText(timer);
            viewHolder.myorder_fgt_lv_item_lv_item_text_typename.setText(map.get("type_name"));//类型名
            viewHolder.myorder_fgt_lv_item_lv_item_manname.setText(map.get("consignee_name"));//收货人
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum.setText("￥" + map.get("order_price"));
            // Every row in this list gets the same labels: status "pending payment" and the
            // buttons "cancel order" and "pay now".
            viewHolder.myorder_fgt_tv_states.setText("待付款");
            viewHolder.myorder_fgt_lv_item_bt_cancel.setText("取消订单");
            viewHolder.myorder_fgt_lv_item_bt_ok.setText("立即付款");
            //设置logo
            if (!map.get("logo").equals("")) {
                // The image is only loaded for a non-empty logo URL; otherwise the freshly
                // inflated view keeps its layout default.
                imageLoader.disPlay(viewHolder.myorder_fgt_lv_item_lv_item_pic, map.get("logo"));
            }

            viewHolder.myorder_fgt_item_layout.addView(layout);


            // Paying stores the row's price, or_id and or_sn in the "test" preferences and opens
            // Bill_ZhiFu with or_id as an extra.
            viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sPre = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = sPre.edit();
                    if (pageIndex == 1) {
                        editor.putString("order_price", order_list.get(position).get("order_price"));
                    } else {
                        editor.putString("order_price", order_list.get(position).get("order_price"));
                    }

                    editor.commit();
                    Intent intent = new Intent(getActivity(), Bill_ZhiFu.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("or_id", map.get("or_id"));
                    intent.putExtras(bundle);
                    editor.putString("or_id", map.get("or_id"));
                    editor.putString("or_sn", map.get("or_sn"));
                    editor.commit();
                    startActivity(intent);
                }
            });
            // The outcome is handled in the cancelOrder branch of onComplete.
            viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    or_id = map.get("or_id");
                    order.cancelOrder(or_id, MyOrderFgt_two.this);
                }
            });
            // Tapping the row opens a detail screen chosen by m_type: "2" opens
            // MineWaitingDeliveryActivity and "1" opens MyObligationActivity, each given or_id and
            // statuss "0". or_id and or_sn are saved to preferences afterwards.
            viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    SharedPreferences sPre = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = sPre.edit();
                    or_id = map.get("or_id");
                    if (map.get("m_type").equals("2")) {
                        intent = new Intent(getActivity(), MineWaitingDeliveryActivity.class);
                    } else if (map.get("m_type").equals("1")) {
                        intent = new Intent(getActivity(), MyObligationActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("or_id", or_id);
                    bundle.putString("statuss", "0");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    editor.putString("or_id", map.get("or_id"));
                    editor.putString("or_sn", map.get("or_sn"));
                    editor.commit();
                    System.out.println("执行0===============================0");
                }
            });
            return convertView;
        }

        /**
         * ViewUtils injects the container and the three annotated views once per inflated row; the
         * public fields are reassigned from the fresh detail layout on each getView.
         */
        private class ViewHolder {

            @ViewInject(R.id.myorder_fgt_item_layout)
            private LinearLayout myorder_fgt_item_layout;

            public TextView myorder_quhuoshijian_tv;
            public TextView myorder_fgt_lv_item_lv_item_text_typename;//类型名
            public TextView myorder_fgt_lv_item_lv_item_moneynum;//价格
            public TextView myorder_fgt_lv_item_lv_item_manname;//联系人
            public ImageView myorder_fgt_lv_item_lv_item_img_address;//收货人地址图片
            public ImageView myorder_fgt_lv_item_lv_item_pic;//logo
            public TextView myorder_fgt_lv_item_lv_item_address1;//发货人地址
            public TextView myorder_fgt_lv_item_lv_item_text_address;//收货人地址
            @ViewInject(R.id.myorder_fgt_lv_item_bt_cancel)
            private TextView myorder_fgt_lv_item_bt_cancel;
            @ViewInject(R.id.myorder_fgt_lv_item_bt_ok)
            private TextView myorder_fgt_lv_item_bt_ok;
            @ViewInject(R.id.myorder_fgt_tv_states)
            private TextView myorder_fgt_tv_states;
        }
    }

    /**
     * Reads time as Unix seconds and multiplies by 1000 for Date's milliseconds, then formats with
     * two spaces between date and time in the device's default zone. For example, "0" formats as
     * "1970.01.01  00:00" under UTC. A non-numeric string makes Long.valueOf throw
     * NumberFormatException.
     */
    public String convert(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
        long lcc_time = Long.valueOf(time);
        return format.format(new Date(lcc_time * 1000L));
    }
}
