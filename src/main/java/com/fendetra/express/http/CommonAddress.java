/*
 * Manages a member's saved common addresses: adding one, listing them by m_id and deleting one by
 * com_ad_id. Each method fills a new form parameter set and posts it to the base URL plus
 * "CommonAddress/" and the endpoint name, and results go only to the listener. Unlike
 * Address.addAddress, adding a common address sends no county_id, is_default, coordinates or
 * supplement_address field.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class CommonAddress {
    private String mode;

    public CommonAddress() {
        // The simple name "CommonAddress" becomes the path segment, so the list call goes to
        // "CommonAddress/commonAddressList".
        mode = CommonAddress.class.getSimpleName();
    }

    /**
     * 新增常用地址
     *
     * @param m_id
     * @param consignee
     * @param mobile
     * @param province
     * @param city
     * @param county
     * @param address
     * @param apiListener
     */
    public void addCommonAddress(String m_id, String consignee, String mobile, String province,
                                 String city, String county, String address, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("consignee", consignee);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("county", county);
        params.addBodyParameter("address", address);
        apiTool.postApi(Config.BASE_URL + mode + "/addCommonAddress", params, apiListener);
    }

    /**
     * 常用地址列表
     *
     * @param m_id
     * @param apiListener
     */
    public void commonAddressList(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/commonAddressList", params, apiListener);
    }

    /**
     * 删除常用地址
     *
     * @param com_ad_id
     * @param apiListener
     */
    public void deleteCommonAddress(String com_ad_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("com_ad_id", com_ad_id);
        // Deletion is keyed by com_ad_id alone; no m_id is sent with it.
        apiTool.postApi(Config.BASE_URL + mode + "/deleteCommonAddress", params, apiListener);
    }
}
