/*
 * Sends bargaining requests for an order: adding an offered price, listing the offers and choosing
 * one. Each call posts form fields to the base URL plus "Bargain/" and the endpoint name, and
 * reports back only through the supplied listener. addBargain and bargainList both key on or_id,
 * while chooseBargain works from a bargain_id.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Bargain {
    private String mode;

    public Bargain() {
        mode = Bargain.class.getSimpleName();
    }

    /**
     * 添加议价
     * @param m_id
     * @param or_id
     * @param price
     * @param apiListener
     */
    public void addBargain(String m_id, String or_id, String price, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("or_id", or_id);
        // price is sent as the caller's string, unchanged; any formatting or range check has to
        // happen before this call.
        params.addBodyParameter("price", price);
        apiTool.postApi(Config.BASE_URL + mode + "/addBargain", params, apiListener);
    }

    /**
     * 议价列表
     * @param or_id
     * @param apiListener
     */
    public void bargainList(String or_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("or_id", or_id);
        apiTool.postApi(Config.BASE_URL + mode + "/bargainList", params, apiListener);
    }

    /**
     * 选择议价
     * @param bargain_id
     * @param pay_type
     * @param is_use_coupon
     * @param apiListener
     */
    public void chooseBargain(String bargain_id, String pay_type, String is_use_coupon, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("bargain_id", bargain_id);
        params.addBodyParameter("pay_type", pay_type);
        // pay_type and is_use_coupon are sent verbatim; this class does not interpret either
        // value.
        params.addBodyParameter("is_use_coupon", is_use_coupon);
        apiTool.postApi(Config.BASE_URL + mode + "/chooseBargain", params, apiListener);
    }
}
