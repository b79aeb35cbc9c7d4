/*
 * Sends a user's complaint or suggestion to the server. addSuggest copies the phone number and
 * message text into body fields and posts them, with the caller's listener, to the
 * Suggest/addSuggest endpoint.
 */
package com.fendetra.express.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

/**
 * 投诉建议接口
 */
public class Suggest {

    private String mode = Suggest.class.getSimpleName();

    /**
     * 用户建议
     *
     * @param phone       电话
     * @param content     内容
     * @param apiListener
     */
    public void addSuggest(String phone, String content, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        requestParams.addBodyParameter("phone", phone);
        requestParams.addBodyParameter("content", content);
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/addSuggest", requestParams, apiListener);
    }
}
