/*
 * Requests the goods type list with a parameterless POST to the base URL plus
 * "GoodsType/goodsTypeList", and the response goes only to the given listener.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class GoodsType {
    private String mode;

    public GoodsType() {
        mode = GoodsType.class.getSimpleName();
    }

    /**
     * 物品类型列表
     *
     * @param apiListener
     */
    public void goodsTypeList(ApiListener apiListener) {
        ApiTool apiTool = new ApiTool();
        // An empty parameter set is still passed, because postApi takes one.
        RequestParams params = new RequestParams();
        apiTool.postApi(Config.BASE_URL + mode + "/goodsTypeList", params, apiListener);
    }
}
