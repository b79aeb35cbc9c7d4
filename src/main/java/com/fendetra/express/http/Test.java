/*
 * Posts a list of files to the Test/test endpoint, each as its own numbered body field (picture0,
 * picture1, and so on). A null or empty list still sends the request, but with no file fields.
 */
package com.fendetra.express.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;
import java.util.List;

public class Test {

    private String mode = Test.class.getSimpleName();

    public void test(List<File> picture, ApiListener apiListener) {
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        if (picture != null && !picture.isEmpty()) {
            for (int i = 0; i < picture.size(); i++) {
                requestParams.addBodyParameter("picture" + i, picture.get(i));
            }
        }
        apiTool.postApi("http://delivery.example/index.php/Api/" + mode + "/test", requestParams, apiListener);
    }
}
