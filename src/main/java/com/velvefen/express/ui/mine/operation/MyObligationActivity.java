/*
 * Shows the details of one delivery order and drives the actions allowed in its current state.
 * onCreate reads the order id from the "test" preferences file and asks Order for the order info,
 * with this activity as the callback. onComplete receives every response, matching it by a
 * substring of the request URL; for the info response it fills the labels and picks the text and
 * visibility of the two action buttons from the numeric status. onClick then maps each button
 * press, again by status, to another screen or to an Order request whose reply comes back through
 * onComplete. A phone icon can be dragged around; onTouch moves it by editing its FrameLayout
 * margins.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.UncatchOrderActivity;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.bill.operation.Bill_ZhiFu;
import com.velvefen.express.ui.bill.operation.PeiSongYan_PingFen;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyObligationActivity extends BaseAty implements View.OnTouchListener {
    /**
     * Replaced with the list parsed from the consignee_addr_pic field each time an order-info
     * response arrives. It is static and public, so it is reachable without a reference to this
     * activity and keeps its last value after the activity is gone; initialized() resets it to an
     * empty list.
     */
    public static List<Map<String, String>> consignee_addr_pic;

    /**
     * Parent layout of the draggable icon, invalidated after every touch event that onTouch
     * handles.
     */
    ViewGroup _root;
    /**
     * Offset between the finger and the icon's left and top margins, captured on ACTION_DOWN so
     * that ACTION_MOVE keeps the same distance while dragging.
     */
    private int _xDelta;
    private int _yDelta;
    /**
     * Same idea for the right and bottom margins: the finger position minus those margins at
     * ACTION_DOWN.
     */
    private int _xDelta2;
    private int _yDelta2;
    private int _downX, _downY;// 按下的位置，挪开了就是拖动不是点击
    @ViewInject(R.id.tousu_phone)
    private ImageView tousu_phone;
    @ViewInject(R.id.my_obligation_yuangong)
    private TextView my_obligation_yuangong;
    @ViewInject(R.id.my_obligation_tv_time)
    private TextView my_obligation_tv_time;
    @ViewInject(R.id.my_obligation_tv_reachtime)
    private TextView my_obligation_tv_reachtime;
    @ViewInject(R.id.my_obligation_tv_type)
    private TextView my_obligation_tv_type;
    @ViewInject(R.id.myorder_tv_goodsAdderss)
    private TextView myorder_tv_goodsAdderss;
    @ViewInject(R.id.my_obligation_tv_goodsname)
    private TextView my_obligation_tv_goodsname;
    @ViewInject(R.id.my_obligation_tv_telephone)
    private TextView my_obligation_tv_telephone;
    @ViewInject(R.id.my_obligation_tv_name)
    private TextView my_obligation_tv_name;
    @ViewInject(R.id.my_obligation_tv_telenumber)
    private TextView my_obligation_tv_telenumber;
    @ViewInject(R.id.my_obligation_tv_id)
    private TextView my_obligation_tv_id;
    @ViewInject(R.id.my_obligation_psy_no)
    private TextView my_obligation_psy_no;
    @ViewInject(R.id.my_obligation_psy_name)
    private TextView my_obligation_psy_name;
    @ViewInject(R.id.my_obligation_ordertime)
    private TextView my_obligation_ordertime;
    @ViewInject(R.id.my_obligation_money)
    private TextView my_obligation_money;
    @ViewInject(R.id.my_obligation_again_ok)
    private TextView my_obligation_again_ok;

    @ViewInject(R.id.my_obligation_quxiao)
    private TextView my_obligation_quxiao;
    @ViewInject(R.id.my_obligation_tv_states)
    private TextView my_obligation_tv_states;

    @ViewInject(R.id.my_obligation_tv_address)
    private TextView my_obligation_tv_address;

    @ViewInject(R.id.my_obligation_tv_addresses)
    private TextView my_obligation_tv_addresses;
    @ViewInject(R.id.my_obligation_tv_addresses1)
    private TextView my_obligation_tv_addresses1;
    @ViewInject(R.id.psy_info_layout)
    private LinearLayout psy_info_layout;
    @ViewInject(R.id.root)
    private FrameLayout root;
    /**
     * Order id read from preferences in onCreate; it is passed to every Order request and to the
     * image screen.
     */
    private String or_id;
    /**
     * Created in initialized(), which must have run before onCreate calls orderInfo on it.
     */
    private Order order;
    /**
     * Service phone from the order-info response, dialled from the draggable icon; it stays null
     * until the response arrives.
     */
    private String number;
    /**
     * Parsed order-info response. It stays null until the response arrives, which is why both
     * action buttons check it before reading the status.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The same file and mode are used throughout this class, so values written in one method
        // and read in another share one store. A missing or_id gives "", and the request is then
        // sent with an empty id.
        SharedPreferences preferences = getSharedPreferences("test", MODE_APPEND);
        or_id = preferences.getString("or_id", "");
        // Starts the asynchronous order-info request, whose reply is handled in onComplete under a
        // URL containing "orderInfo". This needs order already created by initialized(), and the
        // injected views ready once super.onCreate has returned.
        order.orderInfo(or_id, this);
        _root = root;
        // Places the 120×120 pixel icon 250 px from the left and 100 px from the top. The negative
        // right and bottom margins are the starting values for onTouch's right/bottom arithmetic:
        // a touch down at X=300 with right margin -250 gives _xDelta2 = 550.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(120, 120);
        layoutParams.leftMargin = 250;
        layoutParams.topMargin = 100;
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -250;
        tousu_phone.setLayoutParams(layoutParams);
        // onTouch returns false, so the view still handles the event itself and the @OnClick on
        // tousu_phone fires for a tap.
        tousu_phone.setOnTouchListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_obligation;
    }

    @Override
    protected void initialized() {
        order = new Order();
        // Starts as an empty list, so the field is not null before the first response.
        consignee_addr_pic = new ArrayList<Map<String, String>>();
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        // These checks are separate ifs, not else-ifs, so a request URL containing more than one
        // of the names runs every matching branch.
        if (requestUrl.contains("orderInfo")) {
            map = JSONUtils.parseKeyAndValueToMap(jsonStr);
            number = map.get("service_phone");
            // The nested JSON under consignee_addr_pic is parsed into a list of maps that replaces
            // the static list.
            consignee_addr_pic = JSONUtils.parseKeyAndValueToMapList(map.get("consignee_addr_pic"));
            // 显示不同状态下的button
            if (map.get("status").equals("0") || map.get("status").equals("1") || map.get("status").equals("2")
                    || map.get("status").equals("3") || map.get("status").equals("5") || map.get("status").equals("8")) {
                // The confirm button is shown for status 0, 1, 2, 3, 5 and 8, and the next check
                // shows the cancel button for 0, 2, 3, 4, 5 and 8. Neither check hides a button,
                // so a status outside a list keeps whatever visibility the button already had; the
                // per-status branches below may still hide one with GONE.
                my_obligation_again_ok.setVisibility(View.VISIBLE);
            }
            if (map.get("status").equals("0") || map.get("status").equals("2") || map.get("status").equals("4")
                    || map.get("status").equals("5") || map.get("status").equals("3") || map.get("status").equals("8")) {
                my_obligation_quxiao.setVisibility(View.VISIBLE);
            }

            // 展示不同状态下的按钮
            if (map.get("status").equals("0")) {
                // Status codes map to labels: 0 awaiting payment, 1 awaiting acceptance, 2
                // awaiting price negotiation, 3 awaiting pickup, 4 awaiting signing, 5 awaiting
                // rating, 6 completed, 7 cancelled, 8 refused. The button texts chosen here must
                // stay in step with the status branches in onClick, which decide what a press
                // does.
                my_obligation_tv_states.setText("待付款");
                my_obligation_quxiao.setText("取消订单");
                my_obligation_again_ok.setText("立即付款");
            } else if (map.get("status").equals("1")) {
                my_obligation_tv_states.setText("待接单");
                my_obligation_again_ok.setText("取消订单");
            } else if (map.get("status").equals("2")) {
                // Repeats the visibility that the two checks above already set for status 2.
                my_obligation_again_ok.setVisibility(View.VISIBLE);
                my_obligation_quxiao.setVisibility(View.VISIBLE);
                my_obligation_tv_states.setText("待议价");
                my_obligation_quxiao.setText("取消订单");
                my_obligation_again_ok.setText("查看议价");
            } else if (map.get("status").equals("3")) {
                // For statuses 3, 4 and 5, is_pay "0" keeps a "complete order" button, which
                // onClick wires to confirmPay. Any other is_pay value hides that button as already
                // paid. In status 3 that button is the confirm one; in 4 and 5 it is the cancel
                // one.
                if (map.get("is_pay").equals("0")) {
                    my_obligation_tv_states.setText("待取件");
                    my_obligation_again_ok.setText("完成订单");
                    my_obligation_quxiao.setText("取消订单");
                } else {
                    my_obligation_tv_states.setText("待取件");
                    my_obligation_quxiao.setText("取消订单");
                    my_obligation_again_ok.setVisibility(View.GONE);// 已完成支付
                }
            } else if (map.get("status").equals("4")) {
                if (map.get("is_pay").equals("0")) {
                    my_obligation_tv_states.setText("待签收");
                    my_obligation_again_ok.setText("取消订单");
                    my_obligation_quxiao.setText("完成订单");
                } else {
                    my_obligation_tv_states.setText("待签收");
                    my_obligation_again_ok.setText("取消订单");
                    my_obligation_quxiao.setVisibility(View.GONE);// 已完成支付
                }
            } else if (map.get("status").equals("5")) {
                if (map.get("is_pay").equals("0")) {
                    my_obligation_tv_states.setText("待评价");
                    my_obligation_again_ok.setText("立即评价");
                    my_obligation_quxiao.setText("完成订单");
                } else {
                    my_obligation_tv_states.setText("待评价");
                    my_obligation_again_ok.setText("立即评价");
                    my_obligation_quxiao.setVisibility(View.GONE);// 已完成支付
                }
            } else if (map.get("status").equals("6")) {
                my_obligation_tv_states.setText("已完成");
            } else if (map.get("status").equals("7")) {
                my_obligation_tv_states.setText("已取消");
            } else if (map.get("status").equals("8")) {
                my_obligation_tv_states.setText("已拒绝");
                my_obligation_again_ok.setText("我要亲自送");
                my_obligation_quxiao.setText("继续帮我找");
            }

            // 显示服务时间
            String timer_start = convert(map.get("collect_time_start"));
            // convert gives the full date and time for the start, while convertes gives only hours
            // and minutes for the end, so a range reads "yyyy.MM.dd HH:mm~HH:mm". Both values are
            // converted before the flag is checked, so they must be numeric even when the flag is
            // not "0".
            String timer_end = convertes(map.get("collect_time_end"));
            // Flag "0" means a fixed window; any other value shows the "pick up as soon as
            // possible" text.
            if (map.get("collect_time_flag").equals("0")) {
                my_obligation_tv_time.setText("取货时间：" + timer_start + "~" + timer_end);
            } else {
                my_obligation_tv_time.setText("取货时间：尽快取货");
            }

            // 送到时间
            String delivery_time_start = convert(map.get("delivery_time_start"));
            String delivery_time_end = convertes(map.get("delivery_time_end"));
            // Same scheme as the pickup time: flag "0" shows the window, and anything else shows
            // the "deliver as soon as possible" text.
            if (map.get("delivery_time_flag").equals("0")) {
                my_obligation_tv_reachtime.setText("送达时间：" + delivery_time_start + "~" + delivery_time_end);
            } else {
                my_obligation_tv_reachtime.setText("送达时间：尽快送达");
            }

            // 物品类型
            my_obligation_tv_type.setText("物品类型：" + map.get("type_name"));

            // 发件地址
            myorder_tv_goodsAdderss.setText(map.get("sender_address"));
            // 发件人姓名
            my_obligation_tv_goodsname.setText("姓        名：" + map.get("sender_name"));
            // 发件人电话
            my_obligation_tv_telephone.setText("电        话:" + map.get("sender_mobile"));

            // 收件人地址
            if (map.get("consignee_address").equals("")) {
                // An empty consignee address replaces the two address views with
                // my_obligation_tv_address. onClick opens the order-image screen from
                // my_obligation_layout only in this empty-address case.
                my_obligation_tv_address.setVisibility(View.VISIBLE);
                my_obligation_tv_addresses.setVisibility(View.GONE);
                my_obligation_tv_addresses1.setVisibility(View.GONE);

            } else {
                my_obligation_tv_address.setVisibility(View.GONE);
                my_obligation_tv_addresses.setVisibility(View.VISIBLE);
                my_obligation_tv_addresses1.setVisibility(View.VISIBLE);
                my_obligation_tv_addresses.setText(map.get("consignee_address"));
            }
            // 收件人姓名
            my_obligation_tv_name.setText("姓        名：" + map.get("consignee_name"));

            // 收件人电话
            if (map.get("consignee_mobile").equals("")) {
                // With no consignee mobile the phone icon is removed. The click handler then skips
                // the call, because the text after ":" is empty.
                my_obligation_tv_telenumber.setCompoundDrawables(null, null, null, null);
            }
            // The ASCII ":" in the phone labels is what onClick splits on to get the number. The
            // name labels use the full-width "：" and are never parsed.
            my_obligation_tv_telenumber.setText("电        话:" + map.get("consignee_mobile"));

            // 我的订单编号
            my_obligation_tv_id.setText("订单编号：" + map.get("or_sn"));

            // 配送员信息
            if (map.get("work_num") == null) {
                // A missing work_num key (null, not an empty string) hides the whole courier
                // block.
                psy_info_layout.setVisibility(View.GONE);
            } else {
                psy_info_layout.setVisibility(View.VISIBLE);
                my_obligation_yuangong.setText("配送员电话:" + map.get("contact_phone"));
                my_obligation_psy_name.setText("配送员名称:" + map.get("really_name"));
                my_obligation_psy_no.setText("配送员工号:" + map.get("work_num"));
            }

            // 下单时间
            String timer = convert(map.get("order_time"));
            // order_time is in seconds, like the other times, and is shown in the full date
            // format.
            my_obligation_ordertime.setText("下单时间：" + timer);

            // 总价格
            my_obligation_money.setText(map.get("order_price") + "元");

            // Stores the price in the shared preferences file, where it remains after this
            // activity closes.
            SharedPreferences preferences = getSharedPreferences("test", MODE_APPEND);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("order_price", map.get("order_price"));
            editor.commit();
        }

        // Each action response is parsed the same way, and only a flag of "success" acts; any
        // other flag is ignored without feedback.
        if (requestUrl.contains("cancelOrder")) {
            Map<String, String> hashMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = hashMap.get("flag");
            if (flag.equals("success")) {
                // None of these reply branches requests the order info again, so the labels and
                // buttons keep showing the old status.
                ToastUtils.show(this, "成功取消订单");
            }
        }

        // Reply to the "keep looking for me" request made in status 8. On success it opens
        // MyToastActivity with a message that the order was resubmitted to find a courier.
        if (requestUrl.contains("pushOrderContinue")) {
            Map<String, String> hashMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = hashMap.get("flag");
            if (flag.equals("success")) {
                Intent intent = new Intent(MyObligationActivity.this, MyToastActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", "重新提交订单，寻找合适配送员！");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        // On success, opens MyToastActivity with a "signed successfully" message.
        if (requestUrl.contains("signForOrder")) {
            Map<String, String> hashMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = hashMap.get("flag");
            if (flag.equals("success")) {
                Intent intent = new Intent(MyObligationActivity.this, MyToastActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", "签收成功！");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        // Reply to confirmPay, which is sent from the "complete order" buttons of statuses 3, 4
        // and 5; success shows an "operation succeeded" toast.
        if (requestUrl.contains("confirmPay")) {
            Map<String, String> hashMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = hashMap.get("flag");
            if (flag.equals("success")) {
                ToastUtils.show(this, "操作成功");
            }
        }

        if (requestUrl.contains("confirmGetGoods")) {
            Map<String, String> hashMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = hashMap.get("flag");
            if (flag.equals("success")) {
                ToastUtils.show(this, "已确认");
            }
        }

        if (requestUrl.contains("deliveryBySelf")) {
            Map<String, String> hashMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            String flag = hashMap.get("flag");
            if (flag.equals("success")) {
                finish();
            }
        }
    }

    @OnClick({R.id.tousu_phone, R.id.my_obligation_img_back, R.id.my_obligation_tv_telephone,
            R.id.my_obligation_tv_telenumber, R.id.my_obligation_again_ok, R.id.my_obligation_yuangong,
            R.id.my_obligation_quxiao, R.id.my_obligation_layout})
    @Override
    public void onClick(View v) {
        // The editor is opened before the switch, but only the branches that write to it commit
        // it.
        SharedPreferences preferences = getSharedPreferences("test", MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();

        // super handles the click first; the view id then selects the action.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tousu_phone:
                // Dials the service phone taken from the order info. ACTION_CALL places the call
                // at once, so this dialog is the only confirmation step.
                showDialog("拨打电话？", number, "确定", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                }, null);

                break;
            case R.id.my_obligation_img_back:
                finish();
                break;
            case R.id.my_obligation_layout:
                // Acts only once the info has arrived and the consignee address is empty. chakan
                // "4" is written to the shared file before the image screen is opened with or_id.
                if (map != null && map.get("consignee_address").equals("")) {
                    // 显示订单图片详情
                    editor.putString("chakan", "4");
                    editor.commit();
                    Intent intent = new Intent(MyObligationActivity.this, Order_Image_Blow_Up.class);
                    my_obligation_tv_address.setVisibility(View.VISIBLE);

                    my_obligation_tv_addresses.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString("or_id", or_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.my_obligation_tv_telephone:
                // Takes everything after the first ":" of the label, so "电        话:123" gives
                // "123". Without a ":", indexOf returns -1 and substring(0) returns the whole
                // text.
                final String phone = my_obligation_tv_telephone.getText().toString()
                        .substring((my_obligation_tv_telephone.getText().toString()).indexOf(":") + 1);
                showDialog("拨打电话？", phone, "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                }, null);
                break;
            case R.id.my_obligation_tv_telenumber:
                final String num2 = my_obligation_tv_telenumber.getText().toString()
                        .substring((my_obligation_tv_telenumber.getText().toString()).indexOf(":") + 1);
                // An empty number (see onComplete) skips the dialog altogether.
                if (!num2.equals("")) {
                    showDialog("拨打电话？", num2, "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num2));
                            startActivity(intent);
                        }
                    }, null);
                }
                break;
            case R.id.my_obligation_yuangong:
                // Courier phone, cut from the label set in onComplete in the same way.
                final String num1 = my_obligation_yuangong.getText().toString()
                        .substring((my_obligation_yuangong.getText().toString()).indexOf(":") + 1);
                showDialog("拨打电话？", num1, "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num1));
                        startActivity(intent);
                    }
                }, null);
                break;
            case R.id.my_obligation_again_ok:
                if (map == null) {
                    break;// 订单详情还没回来
                }
                // The status decides the action and matches the label set in onComplete. 0 saves
                // or_sn and opens payment; 1 asks, then cancels; 2 opens UncatchOrderActivity; 3
                // confirms payment; 4 cancels without a dialog; 5 opens rating; 8 asks the server
                // for self delivery. Each status matches at most one check, and any other status
                // does nothing.
                if (map.get("status").equals("0")) {// 立即付款
                    editor.putString("or_sn", map.get("or_sn"));
                    editor.commit();
                    Intent intent = new Intent(MyObligationActivity.this, Bill_ZhiFu.class);
                    startActivity(intent);
                }
                if (map.get("status").equals("1")) {// 取消订单
                    showDialog("您确定取消订单吗？", "", "确认", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            order.cancelOrder(or_id, MyObligationActivity.this);
                        }
                    }, null);
                }
                if (map.get("status").equals("2")) {// 查看议价
                    Intent intent = new Intent(MyObligationActivity.this, UncatchOrderActivity.class);
                    startActivity(intent);
                }
                if (map.get("status").equals("3")) {
                    order.confirmPay(or_id, this);
                }
                if (map.get("status").equals("4")) {
                    order.cancelOrder(or_id, this);
                }
                if (map.get("status").equals("5")) {// 立即评价
                    // Writes add=false to the shared file before opening the rating screen.
                    editor.putBoolean("add", false);
                    editor.commit();
                    Intent intent = new Intent(MyObligationActivity.this, PeiSongYan_PingFen.class);
                    startActivity(intent);
                }
                if (map.get("status").equals("8")) {
                    order.deliveryBySelf(or_id, this);
                }
                break;
            case R.id.my_obligation_quxiao:
                if (map == null) {
                    break;// 订单详情还没回来
                }
                // Cancel button: 0, 2 and 3 ask before cancelling; 8 asks the server to keep
                // searching for a courier; 4 and 5 send confirmPay, labelled "complete order"; any
                // other status does nothing. Control then falls through to default, which only
                // breaks.
                if (map.get("status").equals("0") || map.get("status").equals("3") || map.get("status").equals("2")) {// 取消订单
                    showDialog("您确定取消订单吗？", "", "确认", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            order.cancelOrder(or_id, MyObligationActivity.this);
                        }
                    }, null);
                } else if (map.get("status").equals("8")) {
                    order.pushOrderContinue(or_id, this);
                } else if (map.get("status").equals("4") || map.get("status").equals("5")) {
                    order.confirmPay(or_id, this);
                }

            default:
                break;
        }
    }

    /**
     * Turns a string of Unix seconds into "yyyy.MM.dd HH:mm" in the device's default time zone;
     * "90" becomes 90000 ms. A null or non-numeric string makes Long.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    public String convert(String mill) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        long lcc_time = Long.valueOf(mill);
        return sdf.format(new Date(lcc_time * 1000));
    }

    /**
     * Same conversion as convert, but keeps only "HH:mm"; it is used for the end of a time window.
     */
    public String convertes(String mill) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        long lcc_time = Long.valueOf(mill);
        return sdf.format(new Date(lcc_time * 1000));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used, so the position does not depend on where the icon
        // itself has moved.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // Masking with ACTION_MASK strips the pointer-index bits, so pointer-indexed values reduce
        // to their base action before the switch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Example: a touch down at X=300 with leftMargin 250 gives _xDelta 50, and a move
                // to X=400 then sets leftMargin to 350.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                _xDelta2 = X - lParams.rightMargin;
                _yDelta2 = Y - lParams.bottomMargin;
                _downX = X;
                _downY = Y;
                break;

            case MotionEvent.ACTION_UP:
                // Movement beyond the system touch slop on either axis counts as a drag. Rewriting
                // the action to ACTION_CANCEL before returning false makes the view's own handling
                // drop the tap, so a drag does not open the call dialog.
                int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                if (Math.abs(X - _downX) > slop || Math.abs(Y - _downY) > slop) {
                    event.setAction(MotionEvent.ACTION_CANCEL);// 拖动过，抬起不算点击
                }
                break;

            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();

                WindowManager wm = getWindowManager();
                // A left or top position that would go negative is set to 10 px instead.
                if (X - _xDelta < 0) {
                    layoutParams.leftMargin = 10;
                } else {
                    layoutParams.leftMargin = X - _xDelta;
                }
                if (Y - _yDelta < 0) {
                    layoutParams.topMargin = 10;
                } else {
                    layoutParams.topMargin = Y - _yDelta;
                }
                // The right and bottom margins follow the finger from the values saved on down.
                // Once the offset passes a third of the screen width (or a fifth of the height,
                // for bottom), the margin is set to -4000. Example: _xDelta2 550 and X=400 give
                // -150, which is kept unless 150 exceeds width/3.
                if (Math.abs(X - _xDelta2) > (wm.getDefaultDisplay().getWidth() / 3)) {
                    layoutParams.rightMargin = -4000;
                } else {
                    layoutParams.rightMargin = X - _xDelta2;
                }
                if (Math.abs(Y - _yDelta2) > (wm.getDefaultDisplay().getHeight() / 5)) {
                    layoutParams.bottomMargin = -4000;
                } else {
                    layoutParams.bottomMargin = Y - _yDelta2;
                }

                v.setLayoutParams(layoutParams);
                break;
        }

        // Redraws the parent after every event, including down and up, where no margin changed.
        _root.invalidate();
        // Returning false leaves the event to the view, so taps still reach its click listener.
        return false;
    }


}
