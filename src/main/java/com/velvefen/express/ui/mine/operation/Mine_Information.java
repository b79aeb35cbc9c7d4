/*
 * Shows and edits the member profile. initialized reads m_id from the "test" shared preferences
 * and asks Member.memberCenter for the profile, and onComplete displays the returned m_head image.
 * Tapping the head area opens PopupSelectImage for a result; the returned file is displayed and
 * sent to Member.editHead, and that response is checked for a success flag. The address row opens
 * Commonly_Used_Address_Activity, and back unregisters from ExitApplication and finishes.
 * onComplete tells the responses apart by substrings of the request URL.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;

import java.io.File;
import java.util.Map;

public class Mine_Information extends BaseAty {

    private ImageLoader imageLoader;
    /**
     * The image returned by the picker. onDestroy deletes it if it still exists.
     */
    private File file;
    private String m_id;
    private Member member;

    @ViewInject(R.id.edit_head)
    private RelativeLayout edit_head;
    @ViewInject(R.id.mine_information_back)
    private ImageView mine_information_back;
    @ViewInject(R.id.mine_information_head_img)
    private ImageView mine_information_head_img;
    @ViewInject(R.id.mine_information_head_text)
    private TextView mine_information_head_text;
    @ViewInject(R.id.mine_information_address_text)
    private TextView mine_information_address_text;

    @Override
    protected int getLayoutResId() {
        return R.layout.mine_information;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to ExitApplication's list; the back button removes it again before
        // finishing.
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initialized() {
        imageLoader = new ImageLoader(this);
        member = new Member();

        SharedPreferences sps = getSharedPreferences("test", Context.MODE_PRIVATE);

        // Falls back to an empty string when no m_id is stored, and that value is passed on to
        // both memberCenter and editHead.
        m_id = sps.getString("m_id", "");

        member.memberCenter(m_id, this);
    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.mine_information_back, R.id.edit_head, R.id.mine_information_head_text,
            R.id.mine_information_head_img, R.id.mine_information_address_text})
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.edit_head:
            case R.id.mine_information_head_text:
            case R.id.mine_information_head_img:
                // 2083 is the request code that onActivityResult matches to handle the picked
                // image.
                startActivityForResult(PopupSelectImage.class, null, 2083);
                break;
            case R.id.mine_information_address_text:

                Intent intent = new Intent(Mine_Information.this, Commonly_Used_Address_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("address_type", "1");
                intent.putExtras(bundle);
                startActivity(intent);

                break;
            case R.id.mine_information_back:
                ExitApplication.getInstance().removeActivity(this);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored entirely.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 2083:
                    if (data != null) {
                        // The picker returns the image as a Serializable File under the "file"
                        // extra.
                        file = (File) data.getSerializableExtra("file");
                        imageLoader.disPlay(mine_information_head_img, file.getAbsolutePath());
                    }
                    // 上传头像
                    member.editHead(m_id, file, this);

                    break;

                default:
                    break;
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // file stays null unless an image was picked, so nothing is deleted in that case.
        if (file != null && file.exists())
            file.delete();
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);

        // Parsed here for the memberCenter branch; the editHead branch parses jsonStr again.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);

        // Both checks run, so a URL containing both names would be handled by both branches.
        if (requestUrl.contains("memberCenter")) {
            imageLoader.disPlay(mine_information_head_img, map.get("m_head"));

        }

        if (requestUrl.contains("editHead")) {
            String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");

            // Only a flag of exactly "success" shows the toast. Any other value shows nothing.
            if (flag.equals("success"))
                ToastUtils.show(this, "上传成功");

        }
    }
}
