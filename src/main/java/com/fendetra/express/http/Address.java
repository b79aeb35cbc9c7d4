/*
 * Wraps the address endpoints of the remote API, one method per call. Each method builds a new
 * form parameter set, adds its arguments under fixed field names, and passes the URL, the
 * parameters and the caller's listener to a new ApiTool. Nothing is returned, so results reach
 * callers only through the listener. Each URL is the base URL, then the class's simple name, then
 * the endpoint, for example the base URL plus "Address/addressList". The only state is that
 * constant path segment, so the methods can be called in any order.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Address {
    /**
     * Path segment placed between the base URL and each endpoint name; it is set once in the
     * constructor and never changed.
     */
    private String mode;

    public Address() {
        // The path comes from the class name, so renaming this class changes every endpoint URL it
        // builds.
        mode = Address.class.getSimpleName();
    }

    /**
     * 地址列表
     * @param m_id
     * @param apiListener
     */
    public void addressList(String m_id, ApiListener apiListener) {
        // A new parameter set and ApiTool are made on each call, so nothing from an earlier
        // request carries over into this one.
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/addressList", params, apiListener);
    }

    /**
     * 删除地址
     * @param address_id
     * @param apiListener
     */
    public void deleteAddress(String address_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("address_id",address_id);
        // Deletion is keyed by address_id alone; no m_id is sent with it.
        apiTool.postApi(Config.BASE_URL + mode + "/deleteAddress", params, apiListener);
    }

    /**
     * 编辑收件地址
     * @param m_id
     * @param address_id
     * @param consignee
     * @param mobile
     * @param province
     * @param city
     * @param county
     * @param county_id
     * @param address
     * @param is_default
     * @param lat
     * @param lng
     * @param supplement_address
     * @param apiListener
     */
    public void editAddress(String m_id, String address_id, String consignee, String mobile,
                            String province, String city, String county, String county_id,
                            String address, String is_default, String lat, String lng,
                            String supplement_address, ApiListener apiListener) {
        // Editing sends the same fields as addAddress plus address_id, which selects the record. A
        // field added to one of the two methods is not sent by the other unless it is added there
        // as well.
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("address_id", address_id);
        params.addBodyParameter("consignee", consignee);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("county", county);
        params.addBodyParameter("county_id", county_id);
        params.addBodyParameter("address", address);
        // is_default, lat and lng are sent as the strings the caller gives; nothing here converts
        // or validates them.
        params.addBodyParameter("is_default", is_default);
        params.addBodyParameter("lat", lat);
        params.addBodyParameter("lng", lng);
        params.addBodyParameter("supplement_address", supplement_address);
        apiTool.postApi(Config.BASE_URL + mode + "/editAddress", params, apiListener);
    }

    /**
     * 新增地址
     * @param m_id
     * @param consignee
     * @param mobile
     * @param province
     * @param city
     * @param county
     * @param county_id
     * @param address
     * @param is_default
     * @param lat
     * @param lng
     * @param supplement_address
     * @param apiListener
     */
    public void addAddress(String m_id, String consignee, String mobile, String province, String city,
                            String county, String county_id, String address,
                            String is_default, String lat, String lng, String supplement_address,
                            ApiListener apiListener) {
        // Apart from address_id, the body matches editAddress field for field; the absence of
        // address_id is the only client-side difference between adding and editing.
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("consignee", consignee);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("county", county);
        params.addBodyParameter("county_id", county_id);
        params.addBodyParameter("address", address);
        params.addBodyParameter("is_default", is_default);
        params.addBodyParameter("lat", lat);
        params.addBodyParameter("lng", lng);
        params.addBodyParameter("supplement_address", supplement_address);
        apiTool.postApi(Config.BASE_URL + mode + "/addAddress", params, apiListener);
    }

    /**
     * 地区
     * @param area_id
     * @param apiListener
     */
    public void area(String area_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // area and area_zj build identical requests with a single area_id field and differ only in
        // the endpoint they post to.
        params.addBodyParameter("area_id",area_id);
        apiTool.postApi(Config.BASE_URL + mode + "/area", params, apiListener);
    }

    /**
     * 地区(area_zj)
     * @param area_id
     * @param apiListener
     */
    public void area_zj(String area_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("area_id",area_id);
        apiTool.postApi(Config.BASE_URL + mode + "/area_zj", params, apiListener);
    }

    /**
     * 获取默认收件地址
     * @param m_id
     * @param apiListener
     */
    public void getDefaultAddress(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id",m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/getDefaultAddress", params, apiListener);
    }
}
