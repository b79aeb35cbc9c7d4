package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Article {
    private String mode;

    public Article() {
        // The path segment is "Article", so the help page resolves to the base URL plus
        // "Article/help".
        mode = Article.class.getSimpleName();
    }

    /**
     * 帮助中心
     *
     * @param apiListener
     */
    public void help(ApiListener apiListener) {
        // An empty parameter set is created because the ApiTool calls take one; no fields are
        // added to it.
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi(Config.BASE_URL + mode + "/help", params, apiListener);
    }

    /**
     * 收费标准
     *
     * @param apiListener
     */
    public void costTemplate(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi(Config.BASE_URL + mode + "/costTemplate", params, apiListener);
    }

    /**
     * 版权声明
     *
     * @param apiListener
     */
    public void copyRight(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi(Config.BASE_URL + mode + "/copyRight", params, apiListener);
    }

    /**
     * 关于我们
     *
     * @param apiListener
     */
    public void aboutUs(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // From here down, pages are requested with getApi rather than postApi, still with an empty
        // parameter set and the URL built the same way.
        apiTool.getApi(Config.BASE_URL + mode + "/aboutUs", params, apiListener);
    }

    /**
     * 固定页面
     *
     * @param apiListener
     */
    public void setPage(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.getApi(Config.BASE_URL + mode + "/setPage", params, apiListener);
    }

    /**
     * 出行须知
     *
     * @param apiListener
     */
    public void trafficMatters(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.getApi(Config.BASE_URL + mode + "/trafficMatters", params, apiListener);
    }

    /**
     * 服务条款
     *
     * @param apiListener
     */
    public void serviceRule(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.getApi(Config.BASE_URL + mode + "/serviceRule", params, apiListener);
    }

    /**
     * 价格说明
     *
     * @param apiListener
     */
    public void priceExplain(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.getApi(Config.BASE_URL + mode + "/priceExplain", params, apiListener);
    }
}
