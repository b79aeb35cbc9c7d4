/*
 * Lists, reads and deletes messages through the Letter endpoints, all as POST form fields.
 * letterList sends m_id and p, while letterInfo and deleteLetter each send a single id field. Each
 * result reaches the caller only through the listener.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Letter {

    private String mode;

    public Letter() {
        mode = Letter.class.getSimpleName();
    }

    /**
     * 消息列表
     *
     * @param m_id
     * @param p
     * @param apiListener
     */
    public void letterList(String m_id, String p, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        // p goes in the form body here, whereas Comment.commentList sends its p in the query
        // string.
        params.addBodyParameter("p", p);
        apiTool.postApi(Config.BASE_URL + mode + "/letterList", params, apiListener);
    }

    /**
     * 消息详情
     *
     * @param letter_id
     * @param apiListener
     */
    public void letterInfo(String letter_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("letter_id", letter_id);
        apiTool.postApi(Config.BASE_URL + mode + "/letterInfo", params, apiListener);
    }

    /**
     * 消息删除
     *
     * @param letter_id_json
     * @param apiListener
     */
    public void deleteLetter(String letter_id_json, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // letter_id_json is sent as one string field exactly as given, so the caller builds the
        // whole value before calling.
        params.addBodyParameter("letter_id_json", letter_id_json);
        apiTool.postApi(Config.BASE_URL + mode + "/deleteLetter", params, apiListener);
    }
}
