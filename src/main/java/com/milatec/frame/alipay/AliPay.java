/*
 * Builds a signed payment order string, sends it through the Alipay SDK on a worker thread and
 * reports the outcome to a callback. The constructor and setters fill the order fields. pay()
 * starts the thread, whose run() builds the order with getOrderInfo(), signs it with the
 * configured private key, calls PayTask.pay and posts the raw result string as a message.
 * handleMessage() parses that string with PayResult and maps status 9000 to onComplete, 8000 to
 * onProcessing and anything else to onFailure, on the looper thread that created the object.
 */
package com.milatec.frame.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.util.LogUtils;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.tool.Toolkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class AliPay implements Handler.Callback, Runnable {

    /**
     * Message code that tags the payment result so handleMessage can tell it apart from other
     * messages.
     */
    private final int WHAT = 35;
    private AliPayCallBack payCallBack;

    /**
     * Handler(Callback) binds to the looper of the thread creating this object, so construction
     * needs a thread with a looper, and results come back on that thread.
     */
    private Handler handler = new Handler(this);
    /**
     * A Thread can be started only once, so each instance supports a single pay() call.
     */
    private Thread thread = new Thread(this);


    private String total_fee;
    private String subject;
    private String body;
    private String out_trade_no;
    private String outTime = "30";//分钟为单位
    private String extern_token;
    private String return_url = "m.alipay.com";
    private boolean expressGateway;

    public AliPay(String subject, String body, String total_fee, String out_trade_no, AliPayCallBack payCallBack) {
        this.total_fee = total_fee;
        this.subject = subject;
        this.body = body;
        this.out_trade_no = out_trade_no;
        this.payCallBack = payCallBack;
    }

    /**
     * 设置未付款交易的超时时间（分钟）
     */
    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public void setExtern_token(String extern_token) {
        this.extern_token = extern_token;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }

    public void setIsUserExpressGateway(boolean expressGateway) {
        this.expressGateway = expressGateway;
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo() {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + Toolkit.getConfigProperties("DEFAULT_PARTNER") + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + Toolkit.getConfigProperties("DEFAULT_SELLER") + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + (TextUtils.isEmpty(out_trade_no) ? getOutTradeNo() : out_trade_no) + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + (TextUtils.isEmpty(subject) ? "\u5145\ufffd?\ufffd\u91d1\ufffd?" : subject) + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + (TextUtils.isEmpty(body) ? "\u5145\ufffd??" : body) + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + total_fee + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟
        orderInfo += "&it_b_pay=" + "\"" + outTime + "m" + "\"";

        // The token is added only when set, so a null or empty token leaves the parameter out of
        // the order.
        if (!TextUtils.isEmpty(extern_token)) {
            orderInfo += "&extern_token=" + "\"" + extern_token + "\"";
        }

        // 支付成功后页面路径
        orderInfo += "&return_url=" + "\"" + return_url + "\"";

        // 只允许使用银行网关
        if (expressGateway) {
            // Limits payment to the bank gateway only after setIsUserExpressGateway(true);
            // otherwise the parameter is omitted.
            orderInfo += "&paymethod=\"expressGateway\"";
        }

        LogUtils.e(orderInfo);

        return orderInfo;
    }

    /**
     * 获取订单号
     */
    private String getOutTradeNo() {
        // The fallback trade number is a 10-digit MMddHHmmss timestamp followed by a random int,
        // cut to 15 characters and stripped of non-digits. For example, "0315142530" plus
        // "-12345678" gives "0315142530-1234", then "03151425301234".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();

        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);

        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(key).replaceAll("").trim();
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // Signs with the PRIVATE key read from the config properties, and SignUtils produces the
        // sign string.
        return SignUtils.sign(content, Toolkit.getConfigProperties("PRIVATE"));
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(AppManager.getInstance().getTopActivity());
        String version = payTask.getVersion();
        Toast.makeText(AppManager.getInstance().getTopActivity(), version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns at once, and the result arrives later through the callback given to the constructor.
     */
    public void pay() {
        thread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT:
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {
                    payCallBack.onComplete();
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        payCallBack.onProcessing();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        payCallBack.onFailure();
                    }
                }
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage, which the plain
        // Handler built here does not override.
        return false;
    }

    @Override
    public void run() {
        // Runs on the worker thread started by pay(), which keeps the blocking PayTask.pay call
        // off the handler's thread.
        String orderInfo = getOrderInfo();

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        // Only the sign is URL-encoded, and the order fields stay raw. UTF-8 is always supported
        // on the platform, so the catch does not run in practice; if it did, the unencoded sign
        // would be used.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // PayTask is built on whatever Activity AppManager reports as top at the moment run()
        // executes.
        PayTask alipay = new PayTask(AppManager.getInstance().getTopActivity());
        // 调用支付接口，获取支付结果
        String result = alipay.pay(payInfo);
        Log.i("Alipay", "result = " + result);

        // The result goes back through the handler so the callback fires on the handler's thread
        // rather than the worker thread.
        Message msg = new Message();
        msg.what = WHAT;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * 支付回调
     */
    public interface AliPayCallBack {
        void onComplete();
        void onProcessing();
        /**
         * Called for every status other than 9000 and 8000.
         */
        void onFailure();
    }
}
