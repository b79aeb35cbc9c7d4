/*
 * PagerAdapter whose pages are plain Views that a subclass supplies through getView. Each new view
 * is added to the pager container and is itself the page key, so isViewFromObject compares by
 * identity and destroyItem casts the key back to a View to remove it.
 */
package cn.elbelor.android.common.view.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播图适配器：子类给出每页的View
 */
public abstract class BannerAdapter extends PagerAdapter {

	public abstract View getView(LayoutInflater inflater, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(LayoutInflater.from(container.getContext()), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
