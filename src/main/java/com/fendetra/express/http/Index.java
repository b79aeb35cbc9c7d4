/*
 * Fetches the home page data with a parameterless GET to the base URL plus "Index/index", and the
 * result is delivered only through the listener.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Index {
    private String mode;

    public Index() {
        mode = Index.class.getSimpleName();
    }
    /**
     * 首页
     *
     * @param apiListener
     */
    public void index(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.getApi(Config.BASE_URL + mode + "/index", params, apiListener);
    }
}
