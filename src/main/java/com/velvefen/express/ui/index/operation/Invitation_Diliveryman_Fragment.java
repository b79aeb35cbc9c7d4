/*
 * Builds a three-page ViewPager with a tab strip for the invitation screens. initialized fills the
 * title list, and onActivityCreated attaches a FragmentPagerAdapter on the child fragment manager
 * and binds the tab strip to the pager. The adapter takes its page count and titles from
 * list_titleList and hands out one cached fragment per position, so the title order must match the
 * switch in getItem.
 */
package com.velvefen.express.ui.index.operation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.elbelor.android.common.view.PagerSlidingTabStrip;

import com.velvefen.express.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * "邀请骑士"
 *
 */
public class Invitation_Diliveryman_Fragment extends BaseFragment {
    /**
     * Tab titles in page order; their number also sets the page count.
     */
    private List<String> list_titleList;
    @ViewInject(R.id.invitation_pager_title)
    private PagerSlidingTabStrip invitation_pager_title;
    @ViewInject(R.id.invitation_viewPage)
    private ViewPager invitation_viewPage;
    private Mine_invitation mine_invitation;
    private Invitation_Ranking_List invitation_ranking_list;
    private Regulation regulation;

    @Override
    protected int getLayoutResId() {
        return R.layout.invitation_diliveryman;
    }

    @Override
    protected void initialized() {
        list_titleList = new ArrayList<String>();
        list_titleList.add("我的邀请");
        list_titleList.add("邀请排行榜");
        list_titleList.add("活动规则");
        System.out.println(list_titleList);
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // list_titleList must already be filled here, since the adapter reads it for the count.
        invitation_viewPage.setAdapter(new MyAdapter(getChildFragmentManager()));
        //setCurrentItem(0)就是默认显示第一个页卡
        invitation_viewPage.setCurrentItem(0);
        invitation_pager_title.setBackgroundColor(Color.parseColor("#FBFBFB"));
        // Bound after the adapter is set so the strip can read the page titles from it.
        invitation_pager_title.setViewPager(invitation_viewPage);
        invitation_pager_title.setTextSize(14);
    }

    /**
     * 内部类FragmentPagerAdapter
     *
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_titleList.get(position);
        }

        @Override
        public int getCount() {
            //返回页卡对象的个数
            return list_titleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment is created on first request and kept in a field, so later calls
            // for the same position return the same instance; a position outside 0 to 2 returns
            // null, which getCount keeps from happening while the list holds three titles.
            BaseFragment f = null;
            switch (position) {
                case 0:
                    if (mine_invitation == null)
                        mine_invitation = new Mine_invitation();
                    f = mine_invitation;
                    break;

                case 1:
                    if (invitation_ranking_list == null)
                        invitation_ranking_list = new Invitation_Ranking_List();
                    f = invitation_ranking_list;
                    break;
                case 2:
                    if (regulation == null)
                        regulation = new Regulation();
                    f = regulation;
                    break;


            }
            return f;
        }


    }

}
