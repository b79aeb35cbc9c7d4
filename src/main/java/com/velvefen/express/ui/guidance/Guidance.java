/*
 * Guidance screen: a three-page ViewPager introduction with dot indicators, a skip button on the
 * first page and a start button on the last. onResume reads "login_type" and "isRun" from the
 * "test" preferences. When the installed version name equals the static old_version and isRun is
 * "NO", it leaves at once for MainActivity (logged in) or Login. onCreate builds the pager adapter
 * from the views list filled in initialized(), so those pages and the injected image fields must
 * exist once super.onCreate returns.
 */
package com.velvefen.express.ui.guidance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.Login;
import com.velvefen.express.ui.MainActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class Guidance extends BaseAty {
	
	@ViewInject(R.id.guidance_viewpager)
	private ViewPager viewPager;
	private ArrayList<View> views;
	private ArrayList<String> titles;
	private View view1;
	private View view2;
	private View view3;
	private int currIndex = -1;
	@ViewInject(R.id.guidence_image1)
	private ImageView image1;
	@ViewInject(R.id.guidence_image2)
	private ImageView image2;
	@ViewInject(R.id.guidence_image3)
	private ImageView image3;
	@ViewInject(R.id.guidance_skip)
	private ImageView guidance_skip;
	private ImageView imageView;
	private String isRun;
	
	/**
	 * Static, so it outlives this activity within the process; onResume overwrites it with the
	 * installed version name.
	 */
	private static String old_version = "1.0";//包的版本
	private String new_version;
	private String islog;
    @Override
    protected void onResume() {
    	super.onResume();
    	SharedPreferences settings = getSharedPreferences("test",Context.MODE_PRIVATE); 
    	islog = settings.getString("login_type", "");
    	isRun = settings.getString("isRun", "");
    	new_version = getVersion();
    	// Example: old_version "1.0", installed "1.0" and isRun "NO" redirects. Installed "1.1"
    	// stays on the guide, but old_version becomes "1.1", so a later resume in the same process
    	// with isRun "NO" redirects.
    	if(old_version.equals(new_version)&&isRun.equals("NO")){
    		// Only the MainActivity path also removes this activity from ExitApplication's list;
    		// both paths finish it.
    		if(islog.equals("success")){ 
    		startActivity(MainActivity.class, null);
    		 ExitApplication.getInstance().removeActivity(this);
    		finish();
    	}else {
    		startActivity(Login.class, null);
    		finish();
    	}
    	}
    	
    	old_version = new String(new_version);
    }
    /**
     * Returns this package's versionName, or null when the package lookup throws.
     */
    public String getVersion() {
		String version = null;
		try {
			PackageManager packageManager = getPackageManager();
			// 获取包信息
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.guidance;
	}

	@Override
	protected void initialized() {
		titles = new ArrayList<String>();
		// Builds "tab1" to "tab3", one title per page, which getPageTitle reads back.
		for (int i = 1; i < 4; i++) {
			titles.add("tab" + i);
		}//将要实现分页的标题都显示出来
		
		views = new ArrayList<View>();
		LayoutInflater li = LayoutInflater.from(this);
		view1 = li.inflate(R.layout.pager_1, null);
		view2 = li.inflate(R.layout.pager_2, null);
		view3 = li.inflate(R.layout.pager_3, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		
		// The start button lives inside the third page, so it is looked up in view3 rather than in
		// the activity layout.
		imageView = (ImageView)view3.findViewById(R.id.guidance_go);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		
		picViewPagerAdapter adapter = new picViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		// The page listener is attached after this, so it does not fire for page 0, and the first
		// dot is highlighted by hand instead.
		currIndex = 0;
		viewPager.setCurrentItem(currIndex);
		image1.setImageResource(R.drawable.guidence_point2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The selected page's dot gets guidence_point2 and the others guidence_point; skip
				// is visible only on page 0.
				switch (arg0) {
				case 0:
					guidance_skip.setVisibility(View.VISIBLE);
					image1.setImageResource(R.drawable.guidence_point2);
					image2.setImageResource(R.drawable.guidence_point);
					image3.setImageResource(R.drawable.guidence_point);
					break;
				case 1:
					guidance_skip.setVisibility(View.GONE);
					image2.setImageResource(R.drawable.guidence_point2);
					image1.setImageResource(R.drawable.guidence_point);
					image3.setImageResource(R.drawable.guidence_point);
					break;
				case 2:
					guidance_skip.setVisibility(View.GONE);
					image3.setImageResource(R.drawable.guidence_point2);
					image2.setImageResource(R.drawable.guidence_point);
					image1.setImageResource(R.drawable.guidence_point);
					break;	

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});	
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// islog is filled in onResume, which has run before the page can be tapped.
				if(islog.equals("success")){ 
					startActivity(MainActivity.class, null);
					 ExitApplication.getInstance().removeActivity(Guidance.this);
					finish();
				}else {
					startActivity(Login.class, null);
					finish();
				}
				
			}
		});
	}

	
	
	/**
	 * Skip goes to Login whatever login_type holds, and does not remove this activity from
	 * ExitApplication's list.
	 */
	@OnClick(R.id.guidance_skip)
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.guidance_skip:
			startActivity(Login.class, null);
			finish();
			break;

		default:
			break;
		}
		
		
	}
	
	/**
	 * Serves the same three View instances. instantiateItem adds the view at position and returns
	 * it as the key, so isViewFromObject compares by identity and destroyItem removes that same
	 * view.
	 */
	class picViewPagerAdapter extends PagerAdapter{
		
		private List<View> listViews;
		public picViewPagerAdapter(List<View> list){
			listViews = list;
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(listViews.get(position));
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(listViews.get(position));
			return listViews.get(position);
		}

	}
	@Override
	protected void requestData() {

	}
}
