/*
 * Wraps the member account endpoints: verification code and login, location updates, profile and
 * avatar, coupons, wallet, balance, bank cards, withdrawal, recharge, bond, and identity checks.
 * Each method fills a new parameter set from its arguments and passes it, with a URL and the
 * caller's listener, to a new ApiTool. Calls therefore share no state, and results arrive only
 * through the listener. Most URLs are the base URL plus the class-name segment and the endpoint,
 * but sendVerify and login write "Member/" literally. File arguments are added as body parameters,
 * which xUtils sends as multipart file parts.
 */
package com.fendetra.express.http;

import com.fendetra.express.config.Config;
import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;

public class Member {
    /**
     * Holds "Member", the simple class name. Every method except sendVerify and login uses it as
     * the path segment.
     */
    private String mode;

    public Member() {
        mode = Member.class.getSimpleName();
    }

    /**
     * 发送验证码
     *
     * @param phone
     * @param apiListener
     */
    public void sendVerify(String phone, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("phone", phone);
        // The segment is written out as "Member/" here instead of being read from mode, so this
        // URL stays the same even if the class is renamed.
        apiTool.postApi(Config.BASE_URL + "Member/sendVerify", params, apiListener);
    }

    /**
     * 登录
     *
     * @param phone
     * @param verify
     * @param invitation_code
     * @param lng
     * @param lat
     * @param apiListener
     */
    public void login(String phone, String verify, String invitation_code,
                      String lng, String lat, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("verify", verify);
        params.addBodyParameter("invitation_code", invitation_code);
        params.addBodyParameter("lng", lng);
        params.addBodyParameter("lat", lat);
        params.addBodyParameter("phone", phone);
        // As in sendVerify, the path is the literal "Member/login" and does not follow mode.
        apiTool.postApi(Config.BASE_URL + "Member/login", params, apiListener);
    }

    /**
     * 更新位置
     *
     * @param m_id
     * @param lng
     * @param lat
     * @param apiListener
     */
    public void refreshPosition(String m_id, String lng, String lat, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // Coordinates are sent as given under m_id; nothing here limits how often the position is
        // refreshed.
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("lng", lng);
        params.addBodyParameter("lat", lat);
        apiTool.postApi(Config.BASE_URL + mode + "/refreshPosition", params, apiListener);
    }

    /**
     * 会员中心
     *
     * @param m_id
     * @param apiListener
     */
    public void memberCenter(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/memberCenter", params, apiListener);
    }

    /**
     * 更换头像
     *
     * @param m_id
     * @param m_head
     * @param apiListener
     */
    public void editHead(String m_id, File m_head, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        // m_head is a File, so xUtils sends it as a file part of a multipart body rather than as a
        // text field.
        params.addBodyParameter("m_head", m_head);
        apiTool.postApi(Config.BASE_URL + mode + "/editHead", params, apiListener);
    }

    /**
     * 优惠券列表
     *
     * @param m_id
     * @param apiListener
     */
    public void memberCouponList(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/memberCouponList", params, apiListener);
    }

    /**
     * 我的钱包
     *
     * @param m_id
     * @param apiListener
     */
    public void myWallet(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // myWallet posts m_id as a form field, while myBalance below reaches a related page with a
        // GET.
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/myWallet", params, apiListener);
    }

    /**
     * 我的余额
     *
     * @param m_id
     * @param p
     * @param apiListener
     */
    public void myBalance(String m_id, String p, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // This request goes out with getApi, so m_id and p are added as query-string parameters
        // instead of body fields.
        params.addQueryStringParameter("m_id", m_id);
        params.addQueryStringParameter("p", p);
        apiTool.getApi(Config.BASE_URL + mode + "/myBalance", params, apiListener);
    }


    /**
     * 开户行列表
     *
     * @param apiListener
     */
    public void bankList(ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // The bank list takes no member id; an empty parameter set goes out with a GET.
        apiTool.getApi(Config.BASE_URL + mode + "/bankList", params, apiListener);
    }

    /**
     * 我的银行卡
     *
     * @param m_id
     * @param apiListener
     */
    public void myBank(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/myBank", params, apiListener);
    }

    /**
     * 添加银行卡
     *
     * @param m_id
     * @param bank_id
     * @param bank_name
     * @param bank_number
     * @param apiListener
     */
    public void addBank(String m_id, String bank_id, String bank_name, String bank_number, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("bank_id", bank_id);
        params.addBodyParameter("bank_name", bank_name);
        // bank_number is sent as a plain form field, exactly as the caller passes it.
        params.addBodyParameter("bank_number", bank_number);
        apiTool.postApi(Config.BASE_URL + mode + "/addBank", params, apiListener);
    }

    /**
     * 删除银行卡
     *
     * @param m_b_id
     * @param apiListener
     */
    public void deleteBank(String m_b_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // A card is removed by its m_b_id alone; the member id is not sent.
        params.addBodyParameter("m_b_id", m_b_id);
        apiTool.postApi(Config.BASE_URL + mode + "/deleteBank", params, apiListener);
    }

    /**
     * 提现
     *
     * @param m_id
     * @param m_b_id
     * @param money
     * @param apiListener
     */
    public void withdraw(String m_id, String m_b_id, String money, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("m_b_id", m_b_id);
        // money is a string passed through unchanged, so the caller formats the amount, for
        // example "100.00". m_b_id is the same kind of id that deleteBank takes.
        params.addBodyParameter("money", money);
        apiTool.postApi(Config.BASE_URL + mode + "/withdraw", params, apiListener);
    }

    /**
     * 充值
     *
     * @param m_id
     * @param bank_type
     * @param account
     * @param money
     * @param apiListener
     */
    public void recharge(String m_id, String bank_type, String account, String money, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("bank_type", bank_type);
        params.addBodyParameter("account", account);
        params.addBodyParameter("money", money);
        // bank_type, account and money are all sent as given; this side makes no amount or account
        // check.
        apiTool.postApi(Config.BASE_URL + mode + "/recharge", params, apiListener);
    }

    /**
     * 我的保证金
     *
     * @param m_id
     * @param apiListener
     */
    public void myBond(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        apiTool.postApi(Config.BASE_URL + mode + "/myBond", params, apiListener);
    }

    /**
     * 申请保证金退还
     *
     * @param m_id
     * @param apiListener
     */
    public void returnBond(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        // Only m_id is sent; the request carries no amount.
        apiTool.postApi(Config.BASE_URL + mode + "/returnBond", params, apiListener);
    }

    /**
     * 实名认证
     *
     * @param m_id
     * @param check_type
     * @param m_head
     * @param really_name
     * @param province
     * @param city
     * @param county
     * @param sex
     * @param birthday
     * @param id_card
     * @param hand_id_card
     * @param front_id_card
     * @param back_id_card
     * @param driving_license_pic
     * @param registration_license_pic
     * @param car_number
     * @param contact_phone
     * @param sandby_phone
     * @param range_chinese
     * @param range_number
     * @param apiListener
     */
    public void check(String m_id, String check_type, File m_head, String really_name, String province,
                      String city, String county, String sex, String birthday, String id_card,
                      File hand_id_card, File front_id_card, File back_id_card, File driving_license_pic,
                      File registration_license_pic, String car_number, String contact_phone,
                      String sandby_phone, String range_chinese, String range_number, ApiListener apiListener) {
        // Sends the whole identity form as one request: text fields, plus the head photo and three
        // id card pictures as File parts.
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("check_type", check_type);
        params.addBodyParameter("m_head", m_head);
        params.addBodyParameter("really_name", really_name);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("county", county);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("birthday", birthday);
        params.addBodyParameter("id_card", id_card);
        params.addBodyParameter("hand_id_card", hand_id_card);
        params.addBodyParameter("front_id_card", front_id_card);
        params.addBodyParameter("back_id_card", back_id_card);
        // The two licence pictures are optional. When null, they are not added at all, so the
        // request omits those fields; every other argument is added whatever its value.
        if (driving_license_pic != null) {
            params.addBodyParameter("driving_license_pic", driving_license_pic);
        }
        if (registration_license_pic != null) {
            params.addBodyParameter("registration_license_pic", registration_license_pic);
        }
        params.addBodyParameter("car_number", car_number);
        params.addBodyParameter("contact_phone", contact_phone);
        params.addBodyParameter("sandby_phone", sandby_phone);
        params.addBodyParameter("range_chinese", range_chinese);
        params.addBodyParameter("range_number", range_number);
        // Between 18 and 20 fields go in one POST to Member/check. It is 18 when both licence
        // pictures are null and 20 when both are given.
        apiTool.postApi(Config.BASE_URL + mode + "/check", params, apiListener);
    }
}
