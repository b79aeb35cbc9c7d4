/*
 * Shows a paged, pull-to-refresh list of the user's orders, fetched with Order.myPushOrder using
 * the member id saved under "m_id" in the "test" preferences. Becoming visible, pulling down or a
 * successful confirmPay reloads page 1, which replaces order_list and reattaches the adapter.
 * Pulling up requests the next page and appends it. Responses arrive through onComplete, and
 * onError/onException undo the page step of a failed pull-up. Each row can open a detail screen or
 * the rating screen, and rows whose is_pay is "0" can also confirm the order after a dialog.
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
import com.velvefen.express.ui.bill.operation.PeiSongYan_PingFen;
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
 * 我的订单
 */
public class MyOrderFgt_seven extends BaseFragment {
    /**
     * Reads order_list directly and is only attached in onComplete, after page 1 has filled that
     * list.
     */
    private MyAdapter adapter;

    private ImageLoader imageLoader;
    /**
     * Page number sent to the server as a string. At 1 a response replaces the list; any higher
     * value appends to it.
     */
    private int p = 1;
    private Order order;
    private String m_id;
    /**
     * Starts as "1" and becomes "2" after the first pull gesture. onError stops the refresh
     * animation only when it is "2".
     */
    private String errors="1";
    /**
     * True while a pull-up page request is outstanding, so a failure knows to undo that pull's
     * p++.
     */
    private boolean loadMore;// 上拉加载的页还没回来
    /**
     * Rows backing the adapter, each a key/value map parsed from a response. Replaced on page 1
     * and grown on later pages.
     */
    private List<Map<String, String>> order_list;
    /**
     * Holds only the latest extra page until it is appended to order_list.
     */
    private ArrayList<Map<String, String>> orderlist;
    /**
     * Order id of the row last tapped. The confirm dialog reads it when the user presses OK, not
     * when the dialog opens.
     */
    private String or_id;

    /**
     * Hidden when page 1 comes back empty and shown otherwise.
     */
    @ViewInject(R.id.myorder_fgt_lv)
    private PullToRefreshListView myorder_fgt_lv;

    /**
     * Shown together with myorder_fgt_img only when page 1 comes back empty.
     */
    @ViewInject(R.id.my_fgt_text)
    private TextView my_fgt_text;

    @ViewInject(R.id.myorder_fgt_img)
    private ImageView myorder_fgt_img;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_order_fgt_one;
    }

    @Override
    protected void initialized() {
        // Only created here; it is attached to the list in onComplete once page 1 arrives.
        adapter = new MyAdapter();//listview的适配器
        SharedPreferences preferences = getActivity().getSharedPreferences("test",
                Context.MODE_PRIVATE);
        // Falls back to an empty string when no member id was saved, and requests still go out
        // with that value.
        m_id=preferences.getString("m_id","");
        order=new Order();
        order_list=new ArrayList<>();
        imageLoader= new ImageLoader(getActivity());
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the fragment becomes visible, the list restarts from page 1 and drops any
            // pages loaded earlier.
            p = 1;
            String p_str = Integer.toString(p);
            order.myPushOrder(m_id, "5", p_str, this);

        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both gestures use the same myPushOrder call and differ only in the page number they
        // send.
        myorder_fgt_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新

                // Resetting p first makes onComplete take the replace branch.
                p=1;
                String p_str=Integer.toString(p);
                order.myPushOrder(m_id, "5", p_str, MyOrderFgt_seven.this);
                errors="2";
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉刷新
                // Example: with pages 1 and 2 shown, p becomes 3. If this request fails, onError
                // or onException sets p back to 2, so the next pull asks for page 3 again.
                p++;
                loadMore = true;
                String p_str=Integer.toString(p);
                order.myPushOrder(m_id, "5", p_str, MyOrderFgt_seven.this);
                errors="2";
            }
        });
    }



    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        // The request URL is matched by substring, so one callback serves both the list request
        // and confirmPay.
        if(requestUrl.contains("myPushOrder")){
            // Cleared on any list response, so a later failure cannot decrement p for a page that
            // already arrived.
            loadMore = false;

            // The current p decides between replace and append, so the response is assumed to
            // belong to that page.
            if(p==1){
                order_list= JSONUtils.parseKeyAndValueToMapList(jsonStr);
                if(order_list.isEmpty()){//如果没有数据
                    myorder_fgt_img.setVisibility(View.VISIBLE);
                    my_fgt_text.setVisibility(View.VISIBLE);
                    myorder_fgt_lv.setVisibility(View.GONE);
                }else{
                    myorder_fgt_img.setVisibility(View.GONE);
                    my_fgt_text.setVisibility(View.GONE);
                    myorder_fgt_lv.setVisibility(View.VISIBLE);
                }
                // Setting the adapter again, instead of notifying it, makes the ListView rebuild
                // from the newly assigned list object.
                myorder_fgt_lv.setAdapter(adapter);

            }else{

                orderlist=JSONUtils.parseKeyAndValueToMapList(jsonStr);
                // An empty page leaves the rows unchanged, but p stays advanced.
                order_list.addAll(orderlist);
                adapter.notifyDataSetChanged();

            }

        }

        if(requestUrl.contains("confirmPay")) {
            Map<String, String> resultMap=JSONUtils.parseKeyAndValueToMap(jsonStr);
            // After a successful confirmation, the list is reloaded from page 1 so the server
            // supplies the order's new state.
            if(resultMap.get("flag").equals("success")){

                if(order_list!=null)
                {
                    adapter.notifyDataSetChanged();//刷新数据
                    p=1;
                    String p_str=Integer.toString(p);
                    order.myPushOrder(m_id, "5", p_str, MyOrderFgt_seven.this);
                }

            }
        }

        // Runs for every response, including confirmPay, so any running refresh animation is
        // always stopped.
        myorder_fgt_lv.onRefreshComplete();//结束刷新


    }
    public void onError(Map<String,String> error) {// interface-如果网络请求失败

        if(errors.equals("2")){
            myorder_fgt_lv.onRefreshComplete();
        }
        // Undoes the failed pull-up's p++ so the same page is requested on the next pull.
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
        // Unlike onError, this stops the refresh animation whatever the value of errors.
        myorder_fgt_lv.onRefreshComplete();
        if (loadMore) {
            p--;
            loadMore = false;
        }
    }

    /**
     * Treats mill as seconds since the epoch, multiplies it by 1000 for Date, and formats it in
     * the device's default time zone. Example: "86400" becomes 86,400,000 ms, one day after the
     * epoch. A null or non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    public String convert(String mill){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
        long lcc_time=Long.valueOf(mill);
        return sdf.format(new Date(lcc_time*1000L));
    }


    /**
     * Row count and contents come straight from order_list, so every change to that list must be
     * followed by notifyDataSetChanged.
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
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            final Map<String, String> map=getItem(position);
            ViewHolder viewHolder;
            // The outer row and its four injected views are recycled through the ViewHolder tag.
            // The inner part below is not recycled.
            if (contentView == null) {
                contentView = LayoutInflater.from(MyOrderFgt_seven.this.getActivity()).inflate(R.layout.listitem_myorder_lv_itm, parent,
                        false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }

            if(!viewHolder.myorder_fgt_item_layout.equals("")){

                // A recycled row still holds the inner layout from its previous position. Without
                // clearing it, each bind would stack another copy.
                viewHolder.myorder_fgt_item_layout.removeAllViews();//添加view之前需要移除这些上一次的view。
            }

            // A fresh inner layout is inflated on every bind, and the eight public holder fields
            // are repointed at its views.
            LinearLayout linearLayout=(LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.myorder_fgt_lv_itm_layout_itm, parent, false);


            viewHolder.myorder_fgt_lv_item_lv_item_pic=(ImageView)linearLayout.findViewById(R.id.myorder_fgt_lv_item_lv_item_pic);
            viewHolder.myorder_fgt_lv_item_lv_item_img_address=(ImageView)linearLayout.findViewById(R.id.myorder_fgt_lv_item_lv_item_img_address);
            viewHolder.myorder_fgt_lv_item_lv_item_address1=(TextView)linearLayout.findViewById(R.id.myorder_fgt_lv_item_lv_item_address1);

            viewHolder.myorder_fgt_lv_item_lv_item_text_address=(TextView)linearLayout.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_address);

            viewHolder.myorder_fgt_lv_item_lv_item_text_typename=(TextView)linearLayout.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_typename);
            viewHolder.myorder_fgt_lv_item_lv_item_manname=(TextView)linearLayout.findViewById(R.id.myorder_fgt_lv_item_lv_item_manname);
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum=(TextView)linearLayout.findViewById(R.id.myorder_fgt_lv_item_lv_item_moneynum);
            viewHolder.myorder_quhuoshijian_tv=(TextView)linearLayout.findViewById(R.id.myorder_quhuoshijian_tv);
            viewHolder.myorder_fgt_lv_item_lv_item_address1.setText(map.get("sender_address"));
            // With an empty consignee address, the text is made invisible but keeps its space and
            // the address icon stays. Otherwise the icon is removed and the text is filled.
            // Because the inner layout is new each time, these changes do not carry over to other
            // rows.
            if(map.get("consignee_address").equals("")){
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.myorder_fgt_lv_item_lv_item_img_address.setVisibility(View.GONE);
                viewHolder.myorder_fgt_lv_item_lv_item_text_address.setText(map.get("consignee_address"));
            }
            // order_time must hold epoch seconds; see convert.
            String timer=convert(map.get("order_time"));
            viewHolder.myorder_quhuoshijian_tv.setText(timer);
            viewHolder.myorder_fgt_lv_item_lv_item_text_typename.setText(map.get("type_name"));
            viewHolder.myorder_fgt_lv_item_lv_item_manname.setText(map.get("consignee_name"));
            viewHolder.myorder_fgt_lv_item_lv_item_moneynum.setText("￥"+map.get("order_price"));

            // A logo is loaded only for a non-empty URL. Otherwise the freshly inflated picture
            // keeps its layout default.
            if(!map.get("logo").equals("")){
                imageLoader.disPlay(viewHolder.myorder_fgt_lv_item_lv_item_pic, map.get("logo"));//订单logo
            }


            viewHolder.myorder_fgt_item_layout.addView(linearLayout);

            // Only rows with is_pay "0" show the bt_cancel button. Both branches set visibility
            // explicitly because the holder's buttons are recycled between rows.
            if(map.get("is_pay").equals("0")){

                viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
                viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
                viewHolder.myorder_fgt_lv_item_bt_cancel.setText("完成订单");
                viewHolder.myorder_fgt_lv_item_bt_ok.setText("立即评价");


                viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored in the field for the dialog listener. On success, onComplete's
                        // confirmPay branch reloads page 1.
                        or_id=map.get("or_id");
                        showDialog("订单完成","请核对信息，以免造成损失","确定","取消",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                order.confirmPay(or_id,MyOrderFgt_seven.this);

                            }
                        },null);

                    }
                });

            }else{

                viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
                viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
                viewHolder.myorder_fgt_lv_item_bt_ok.setText("立即评价");
            }


            // The listener is replaced on every bind, so a recycled button acts on the row now
            // shown. The ids are passed both in preferences, with add set to false, and in the
            // intent extras.
            viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = getActivity().getSharedPreferences(
                            "test", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("add", false);
                    editor.putString("del_id",map.get("del_id"));
                    editor.putString("or_id",map.get("or_id"));
                    editor.commit();
                    Intent intent=new Intent(getActivity(),PeiSongYan_PingFen.class);

                    Bundle bun =new Bundle();
                    bun.putString("del_id",map.get("del_id"));
                    bun.putString("or_id",map.get("or_id"));
                    intent.putExtras(bun);

                    startActivity(intent);


                }
            });
            // Tapping the inner container opens a detail screen chosen by m_type, where "2" and
            // "1" each map to one activity.
            viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    or_id=map.get("or_id");

                    Intent intent = null;
                    if (map.get("m_type").equals("2")) {

                        intent = new Intent(getActivity(), MineWaitingDeliveryActivity.class);
                    } else if (map.get("m_type").equals("1")) {
                        intent = new Intent(getActivity(), MyObligationActivity.class);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("or_id", or_id);
                    bundle.putString("del_id", map.get("del_id"));

                    System.out.println("=================del_id"+map.get("del_id"));



                    // A fixed status value, the same "5" that this class sends with every list
                    // request.
                    bundle.putString("statuss", "5");
                    intent.putExtras(bundle);


                    // The ids are also written to the "test" preferences, so the opened screen can
                    // read them from either source.
                    SharedPreferences preferences = getActivity().getSharedPreferences(
                            "test", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("or_id", map.get("or_id"));
                    editor.putString("del_id", map.get("del_id"));
                    editor.commit();

                    startActivity(intent);
                    System.out.println("执行5===============================5");



                }
            });

            // The status text is the same fixed label for every row.
            viewHolder.myorder_fgt_tv_states.setText("待评价");//主表状态


            return contentView;
        }

        /**
         * ViewUtils.inject binds the four annotated fields once per outer row. The public fields
         * are reassigned from the new inner layout on every getView.
         */
        private class ViewHolder {
            public ImageView myorder_fgt_lv_item_lv_item_pic;
            public ImageView myorder_fgt_lv_item_lv_item_img_address;
            public TextView myorder_fgt_lv_item_lv_item_address1;
            public TextView myorder_fgt_lv_item_lv_item_text_address;
            public TextView myorder_fgt_lv_item_lv_item_text_typename;
            public TextView myorder_fgt_lv_item_lv_item_manname;
            public TextView myorder_fgt_lv_item_lv_item_moneynum;
            public TextView myorder_quhuoshijian_tv;


            @ViewInject(R.id.myorder_fgt_tv_states)
            private TextView myorder_fgt_tv_states;

            @ViewInject(R.id.myorder_fgt_lv_item_bt_cancel)
            private TextView myorder_fgt_lv_item_bt_cancel;

            @ViewInject(R.id.myorder_fgt_lv_item_bt_ok)
            private TextView myorder_fgt_lv_item_bt_ok;

            @ViewInject(R.id.myorder_fgt_item_layout)
            private LinearLayout myorder_fgt_item_layout;
        }

    }



}
