/*
 * Wraps the invitation endpoints. invite, actRulePage and invitePage each post the member's m_id
 * as a form field, while invitationList sends a GET with no parameters at all, so that call
 * carries no member id. Every URL is the base URL plus "Invite/" and the endpoint name, and
 * results come back only through the listener.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Invite {

    private String mode;

    public Invite() {
        // The path segment comes from the class name, so renaming the class moves every invite
        // URL.
        mode = Invite.class.getSimpleName();
    }

    /**
     * 邀请界面
     *
     * @param m_id
     * @param apiListener
     */
    public void invite(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/invite", params, apiListener);
    }

    /**
     * 活动规则页面
     *
     * @param m_id
     * @param apiListener
     */
    public void actRulePage(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/actRulePage", params, apiListener);
    }

    /**
     * 我的邀请
     *
     * @param apiListener
     */
    public void invitationList(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.getApi(Config.BASE_URL + mode + "/invitationList", params, apiListener);
    }

    /**
     * 邀请页面
     *
     * @param m_id
     * @param apiListener
     */
    public void invitePage(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/invitePage", params, apiListener);
    }
}
