/*
 * Builds and sends order-related requests to the delivery server's HTTP API. Each public method
 * creates a fresh RequestParams, copies its arguments into it under fixed field names, and hands
 * it to a new ApiTool together with an endpoint URL and the caller's ApiListener. No request state
 * is kept between calls; the only field is the shared path segment. Every URL is the fixed API
 * base, then that segment, then an endpoint name matching the method. File lists are sent as
 * numbered fields, and the coupon ID is left out when it is null.
 */
package com.fendetra.express.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;
import java.util.List;

/**
 * 订单接口
 */
public class Order {

    /**
     * URL path segment shared by every endpoint in this class; getSimpleName yields "Order", so
     * addOrder posts to the base plus "Order/addOrder". Renaming the class therefore changes every
     * URL it calls.
     */
    private String mode = Order.class.getSimpleName();

    /**
     * 获取配送员位置
     *
     * @param apiListener
     */
    public void getDeliveryLocation(ApiListener apiListener) {
        // No parameters are added, so the request carries only the URL. It goes through getApi,
        // while most other methods here use postApi.
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.getApi("http://delivery.example/index.php/Api/" + mode + "/getDeliveryLocation", requestParams, apiListener);
    }

    /**
     * 获取配送员信息
     *
     * @param m_id
     * @param lng         用户经度
     * @param lat         用户纬度
     * @param apiListener
     */
    public void deliveryInfo(String m_id, String lng, String lat, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // The member ID and the user's longitude and latitude are sent as body fields exactly as
        // given, with no parsing or range check here.
        requestParams.addBodyParameter("m_id", m_id);
        requestParams.addBodyParameter("lng", lng);
        requestParams.addBodyParameter("lat", lat);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/deliveryInfo", requestParams, apiListener);
    }

    /**
     * 快递提交订单
     *
     * @param m_id                 用户ID
     * @param consignee_addr_type  地址类型
     * @param or_type              订单类型
     * @param del_id               配送员ID
     * @param consignee_name       收件人姓名
     * @param consignee_mobile     收件人电话
     * @param consignee_province   收件人省份
     * @param consignee_city       收件人城市
     * @param consignee_county     收件人区
     * @param consignee_address    收件人地址
     * @param consignee_addr_pic   位置图片（可多选）
     * @param type_name            物品类型名称
     * @param transportation       交通工具
     * @param m_type               物品类型
     * @param sender_name          寄件人姓名
     * @param sender_mobile        寄件人电话
     * @param sender_province      寄件人省份
     * @param sender_city          寄件人城市
     * @param sender_county        寄件人区
     * @param sender_county_id     寄件区ID
     * @param sender_address       寄件人地址
     * @param remark               物品备注
     * @param goods_picture        物品照片
     * @param order_price          订单金额
     * @param is_bargain           是否接受冒价
     * @param lng                  经度
     * @param lat                  纬度
     * @param collect_time_flag    收件时间段标记
     * @param collect_time_start   收件开始时间
     * @param collect_time_end     收件结束时间
     * @param delivery_time_flag   送件时间段标记
     * @param delivery_time_start  送件开始时间
     * @param delivery_time_end    送件结束时间
     * @param supplement_address   补充地址
     * @param apiListener
     */
    public void addOrder(String m_id, String consignee_addr_type, String or_type, String del_id,
                         String consignee_name, String consignee_mobile, String consignee_province,
                         String consignee_city, String consignee_county, String consignee_address,
                         List<File> consignee_addr_pic, String type_name, String transportation,
                         String m_type, String sender_name, String sender_mobile, String sender_province,
                         String sender_city, String sender_county, String sender_county_id,
                         String sender_address, String remark, List<File> goods_picture,
                         String order_price, String is_bargain, String lng, String lat,
                         String collect_time_flag, String collect_time_start, String collect_time_end,
                         String delivery_time_flag, String delivery_time_start, String delivery_time_end,
                         String supplement_address,
                         ApiListener apiListener) {
        // Every scalar argument below becomes a body field of the same name and is added as
        // passed, without validation. The picture lists are the only values that are expanded or
        // skipped.
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        requestParams.addBodyParameter("m_id", m_id);
        requestParams.addBodyParameter("consignee_addr_type", consignee_addr_type);
        requestParams.addBodyParameter("or_type", or_type);
        requestParams.addBodyParameter("del_id", del_id);
        requestParams.addBodyParameter("consignee_name", consignee_name);
        requestParams.addBodyParameter("consignee_mobile", consignee_mobile);
        requestParams.addBodyParameter("consignee_province", consignee_province);
        requestParams.addBodyParameter("consignee_city", consignee_city);
        requestParams.addBodyParameter("consignee_county", consignee_county);
        requestParams.addBodyParameter("consignee_address", consignee_address);
        // Each picture gets its own numbered field: a list of two files yields consignee_addr_pic0
        // and consignee_addr_pic1. A null or empty list adds no picture fields, and the order
        // still posts.
        if (consignee_addr_pic != null && !consignee_addr_pic.isEmpty()) {
            for (int i = 0; i < consignee_addr_pic.size(); i++) {
                requestParams.addBodyParameter("consignee_addr_pic" + i, consignee_addr_pic.get(i));
            }
        }
        requestParams.addBodyParameter("type_name", type_name);
        requestParams.addBodyParameter("transportation", transportation);
        requestParams.addBodyParameter("m_type", m_type);
        requestParams.addBodyParameter("sender_name", sender_name);
        requestParams.addBodyParameter("sender_mobile", sender_mobile);
        requestParams.addBodyParameter("sender_province", sender_province);
        requestParams.addBodyParameter("sender_city", sender_city);
        requestParams.addBodyParameter("sender_county", sender_county);
        requestParams.addBodyParameter("sender_county_id", sender_county_id);
        requestParams.addBodyParameter("sender_address", sender_address);
        requestParams.addBodyParameter("remark", remark);
        // Goods photos use the same numbering, for example goods_picture0, goods_picture1 and
        // goods_picture2 for three files. A null or empty list adds none.
        if (goods_picture != null && !goods_picture.isEmpty()) {
            for (int i = 0; i < goods_picture.size(); i++) {
                requestParams.addBodyParameter("goods_picture" + i, goods_picture.get(i));
            }
        }
        requestParams.addBodyParameter("order_price", order_price);
        requestParams.addBodyParameter("is_bargain", is_bargain);
        requestParams.addBodyParameter("lng", lng);
        requestParams.addBodyParameter("lat", lat);
        requestParams.addBodyParameter("order_price", order_price);
        // The collection and delivery windows are each sent as a flag plus start and end values.
        // These are passed through as strings in whatever format the caller supplies.
        requestParams.addBodyParameter("collect_time_flag", collect_time_flag);
        requestParams.addBodyParameter("collect_time_start", collect_time_start);
        requestParams.addBodyParameter("collect_time_end", collect_time_end);
        requestParams.addBodyParameter("delivery_time_flag", delivery_time_flag);
        requestParams.addBodyParameter("delivery_time_start", delivery_time_start);
        requestParams.addBodyParameter("delivery_time_end", delivery_time_end);
        requestParams.addBodyParameter("supplement_address", supplement_address);
        // The URL expands to the API base followed by "Order/addOrder". The listener is handed to
        // ApiTool unchanged.
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/addOrder", requestParams, apiListener);
    }

    /**
     * 确认订单
     *
     * @param or_id         订单ID
     * @param pay_type      支付类型
     * @param is_use_coupon 是否使用优惠券
     * @param cou_id        优惠券ID，为null时不提交
     * @param pay_status    支付状态
     * @param apiListener
     */
    public void confirmOrder(String or_id, String pay_type, String is_use_coupon, String cou_id, String pay_status,
                             ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        requestParams.addBodyParameter("or_id", or_id);
        requestParams.addBodyParameter("pay_type", pay_type);
        requestParams.addBodyParameter("is_use_coupon", is_use_coupon);
        // The coupon ID is optional. When cou_id is null the field is left out of the body
        // entirely rather than sent, so a caller that uses no coupon passes null here.
        if (cou_id != null) {
            requestParams.addBodyParameter("cou_id", cou_id);
        }
        // The payment status is always sent, whatever is_use_coupon holds.
        requestParams.addBodyParameter("pay_status", pay_status);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/confirmOrder", requestParams, apiListener);
    }


    /**
     * 接单地图
     *
     * @param lng         经度
     * @param lat         纬度
     * @param m_type      物品类型
     * @param apiListener
     */
    public void orderMapList(String lng, String lat, String m_type, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Unlike the body-parameter methods, the location and item type go into the URL query
        // string, and the request is sent with getApi.
        requestParams.addQueryStringParameter("lng", lng);
        requestParams.addQueryStringParameter("lat", lat);
        requestParams.addQueryStringParameter("m_type", m_type);
        apiTool.getApi("http://delivery.example/index.php/Api/" + mode + "/orderMapList", requestParams, apiListener);
    }

    /**
     * 接单列表
     *
     * @param lng         经度
     * @param lat         纬度
     * @param type        列表类型
     * @param m_type      物品类型
     * @param apiListener
     */
    public void orderListList(String lng, String lat, String type, String m_type, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // These values are also added as query-string parameters, yet the request goes through
        // postApi. The extra type field is what sets this call apart from orderMapList.
        requestParams.addQueryStringParameter("lng", lng);
        requestParams.addQueryStringParameter("lat", lat);
        requestParams.addQueryStringParameter("type", type);
        requestParams.addQueryStringParameter("m_type", m_type);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/orderListList", requestParams, apiListener);
    }


    /**
     * 我的订单 发布订单
     *
     * @param m_id
     * @param status      订单状态
     * @param p           页数
     * @param apiListener
     */
    public void myPushOrder(String m_id, String status, String p, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // The page number p is passed as a string, as are the member ID and status filter.
        requestParams.addBodyParameter("m_id", m_id);
        requestParams.addBodyParameter("status", status);
        requestParams.addBodyParameter("p", p);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/myPushOrder", requestParams, apiListener);
    }

    /**
     * 我的订单  接单订单
     *
     * @param m_id
     * @param status      订单状态
     * @param p           页数
     * @param apiListener
     */
    public void myAcceptOrder(String m_id, String status, String p, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // These are the same three fields that myPushOrder builds; the two methods differ only in
        // the endpoint name at the end of the URL.
        requestParams.addBodyParameter("m_id", m_id);
        requestParams.addBodyParameter("status", status);
        requestParams.addBodyParameter("p", p);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/myAcceptOrder", requestParams, apiListener);
    }


    /**
     * 订单详情
     *
     * @param or_id
     * @param apiListener
     */
    public void orderInfo(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // orderInfo and most of the methods after it share one shape: a single or_id body field
        // posted to an endpoint named after the method.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/orderInfo", requestParams, apiListener);
    }

    /**
     * 取消订单
     *
     * @param or_id
     * @param apiListener
     */
    public void cancelOrder(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Only the order ID is sent; no member ID or reason field accompanies the cancellation.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/cancelOrder", requestParams, apiListener);
    }


    /**
     * 确认取货
     *
     * @param or_id
     * @param apiListener
     */
    public void confirmGetGoods(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Only or_id is posted, here to the confirmGetGoods endpoint.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/confirmGetGoods", requestParams, apiListener);
    }

    /**
     * 拒绝订单
     *
     * @param or_id
     * @param apiListener
     */
    public void refuseOrder(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Only or_id is posted. Refusing needs no member ID here, unlike confirmAcceptOrder.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/refuseOrder", requestParams, apiListener);
    }

    /**
     * 签收订单
     *
     * @param or_id
     * @param apiListener
     */
    public void signForOrder(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Only or_id is posted, here to the signForOrder endpoint.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/signForOrder", requestParams, apiListener);
    }

    /**
     * 自行配送订单
     *
     * @param or_id
     * @param apiListener
     */
    public void deliveryBySelf(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Only or_id is posted, here to the deliveryBySelf endpoint.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/deliveryBySelf", requestParams, apiListener);
    }

    /**
     * 继续发布订单
     *
     * @param or_id
     * @param apiListener
     */
    public void pushOrderContinue(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Only or_id is posted, here to the pushOrderContinue endpoint. Nothing about the order is
        // resent, so any changes must go through other calls.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/pushOrderContinue", requestParams, apiListener);
    }

    /**
     * 确认接受订单
     *
     * @param or_id
     * @param m_id
     * @param apiListener
     */
    public void confirmAcceptOrder(String or_id, String m_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Unlike the other single-order actions, this one also sends the member ID alongside
        // or_id.
        requestParams.addBodyParameter("or_id", or_id);
        requestParams.addBodyParameter("m_id", m_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/confirmAcceptOrder", requestParams, apiListener);
    }


    /**
     * 确认支付
     *
     * @param or_id
     * @param apiListener
     */
    public void confirmPay(String or_id, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Only or_id is sent. No payment type, coupon or status fields are included here, unlike
        // confirmOrder.
        requestParams.addBodyParameter("or_id", or_id);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/confirmPay", requestParams, apiListener);
    }
}
