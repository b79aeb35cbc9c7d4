/*
 * Reads and adds comments through the Comment endpoints. commentList sends its values in the query
 * string with getApi, while addComment posts its fields as a form body. Both deliver results only
 * through the listener.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Comment {
    private String mode;

    public Comment() {
        mode = Comment.class.getSimpleName();
    }

    /**
     * 评论列表
     *
     * @param del_id
     * @param p
     * @param apiListener
     */
    public void commentList(String del_id, String p, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Query-string parameters are used here because the request goes out with getApi; p is
        // passed through exactly as given.
        params.addQueryStringParameter("del_id", del_id);
        params.addQueryStringParameter("p", p);
        apiTool.getApi(Config.BASE_URL + mode + "/commentList", params, apiListener);
    }

    /**
     * 添加评论
     *
     * @param or_id
     * @param service_score
     * @param speed_score
     * @param content
     * @param is_anonymous
     * @param apiListener
     */
    public void addComment(String or_id, String service_score, String speed_score,
                           String content, String is_anonymous, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("or_id", or_id);
        // The scores are strings, so the caller decides their format; nothing here checks them.
        params.addBodyParameter("service_score", service_score);
        params.addBodyParameter("speed_score", speed_score);
        params.addBodyParameter("content", content);
        params.addBodyParameter("is_anonymous", is_anonymous);
        apiTool.postApi(Config.BASE_URL + mode + "/addComment", params, apiListener);
    }
}
