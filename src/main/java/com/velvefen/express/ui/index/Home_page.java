/*
 * Home tab fragment combining a map with a location layer, an image banner and a paged strip, plus
 * three tiles that open other screens. Network fixes arrive in onLocationChanged(AMapLocation),
 * which stores latitude, longitude and district in the "test" preferences and shows the district.
 * onActivityCreated sends the banner request through Index and wires the tiles. onComplete makes
 * one ImageView per entry and starts a scheduler that advances currentItem every five seconds,
 * applied to the ViewPager through the Handler. The inflated layout stays cached in map_layout
 * until onDetach clears it.
 */
package com.velvefen.express.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ListUtils;
import cn.elbelor.android.common.view.banner.BannerAdapter;
import cn.elbelor.android.common.view.banner.DotView;
import cn.elbelor.android.common.view.banner.SliderBanner;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.fendetra.express.http.Index;
import com.velvefen.express.R;
import com.velvefen.express.ui.index.operation.Invitation_Diliveryman;
import com.velvefen.express.ui.index.operation.Invite_friends;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Home_page extends BaseFragment implements LocationSource, AMapLocationListener {

	/**
	 * Shared instance handed out by newInstance, so every caller gets the same fragment and its
	 * cached layout.
	 */
	private static Home_page home_page = null;
	@ViewInject(R.id.home_page_banner)
	private SliderBanner banner;
	@ViewInject(R.id.dotview)
	private DotView dotview;
	@ViewInject(R.id.homp_page_gprs)
	private TextView homp_page_gprs;
	@ViewInject(R.id.home_page_message)
	private ImageView home_page_message;
	@ViewInject(R.id.home_page_share_and_gift)
	private LinearLayout home_page_share_and_gift;
	@ViewInject(R.id.home_page_apply_for_deliver_goods)
	private LinearLayout home_page_apply_for_deliver_goods;
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	/**
	 * Written by the page listener on the main thread and by ViewPagerTask on the scheduler
	 * thread; only the Handler applies it to the ViewPager.
	 */
	private int currentItem;// 当前页面

	
	
	private View map_layout;
	private MapView map_view;
	// 高德地图参数配置
	private AMap aMap;// 地图对象

	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	private int[] img;
	private MyAdapter adapter;
	private List<ImageView> albums;
	private ImageLoader imageLoader;
	private Index index;
	/**
	 * Parsed banner entries, index-aligned with albums: entry i's "ad_pic" value is loaded into
	 * albums.get(i).
	 */
	private List<Map<String, String>> albums_list;

	private double geoLat; // 纬度
	private double geoLng; // 经度

	// 轮播图片自动切换使用
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Double-checked locking on the class creates the instance once; nothing resets it, so later
	 * calls always get that same object.
	 */
	public static BaseFragment newInstance() {
		if (home_page == null) {
			synchronized (Home_page.class) {
				if (home_page == null) {
					home_page = new Home_page();
				}
			}
		}
		return home_page;
	}

	@Override
	public void onError(Map<String, String> request) {
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates and sets up the map only the first time; later calls return the cached layout,
		// so map_view.onCreate runs once per layout.
		if (map_layout == null) {
			map_layout = inflater.inflate(R.layout.home_page, null);
			map_view = (MapView) map_layout.findViewById(R.id.home_map);
			//导航图ViewPager
			viewpager = (ViewPager) map_layout.findViewById(R.id.viewpager);
			
			homp_page_gprs = (TextView) map_layout.findViewById(R.id.homp_page_gprs);
			// 消息图片
			home_page_message = (ImageView) map_layout.findViewById(R.id.home_page_message);
			// 分享/赠送礼品模块
			home_page_share_and_gift = (LinearLayout) map_layout.findViewById(R.id.home_page_share_and_gift);
			// 物流加盟/专员招聘模块
			home_page_apply_for_deliver_goods = (LinearLayout) map_layout.findViewById(R.id.home_page_apply_for_deliver_goods);
			
			banner = (SliderBanner) map_layout.findViewById(R.id.home_page_banner);
			dotview = (DotView) map_layout.findViewById(R.id.dotview);
			map_view.onCreate(savedInstanceState);
			if (aMap == null) {
				aMap = map_view.getMap();
				aMap.setLocationSource(this);// 设置定位监听
				aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
				aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
				mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());

			}
		}
		return map_layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The map setup below runs only if aMap is already set from an earlier onCreateView; otherwise
	 * onCreateView does it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 高德地图参数配置
		if (aMap != null) {
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The MapView has to be given the host's resume, pause, save and destroy calls to manage
		// its own rendering and state.
		map_view.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

		map_view.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		map_view.onSaveInstanceState(outState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		map_view.onDestroy();
		// Stops the banner scheduler so no further page changes are posted after destruction.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		map_layout = null;// 地图已在 onDestroy 销毁，再显示时重建布局和地图
		aMap = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 高德地图参数配置
		aMap = map_view.getMap();

		
		// 轮播图参数配置
		
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    		Settings.displayWidth, (Settings.displayHeight-115)/5*3);
	    // Banner height is (displayHeight - 115) / 5 * 3 in integer steps; a 1915-pixel screen
	    // gives 1800 / 5 = 360, then 360 * 3 = 1080.
	    banner.setLayoutParams(params);
	    // Images from an earlier load are cleared here, so onComplete starts from an empty list.
	    if (!albums.equals(null)) {
	    	albums.clear();
	    	adapter.notifyDataSetChanged();
	    }

	    viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0){
                currentItem = arg0;				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
						
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
	    
	    // Starts the banner request; the adapter is attached with whatever albums holds now, and
	    // onComplete attaches it again and resets the dot count when entries arrive.
	    index.index(Home_page.this);
	    banner.setAdapter(adapter);
	    banner.setDotNum(ListUtils.getSize(albums));
	    banner.beginPlay();
	    // 消息模块监听事件
	    home_page_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), com.velvefen.express.ui.index.operation.Message.class);
				startActivity(intent);
			}
		});
	    //&礼品
	    home_page_share_and_gift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(getActivity(),Invite_friends.class);
				startActivity(intent2);
			}
		});
	    //接受快递、成为专员
	    home_page_apply_for_deliver_goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(Invitation_Diliveryman.class, null);
			}
		});
	}


	//轮播图
	@Override
	public void onComplete(String request, String result) {
		// Builds one empty FIT_XY ImageView per parsed entry; pictures are loaded later in
		// MyAdapter.getView.
		albums_list = JSONUtils.parseKeyAndValueToMapList(result);
		for (int i = 0; i < albums_list.size(); i++) {
			ImageView imageview = new ImageView(getActivity());
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			albums.add(imageview);
		}
		banner.setAdapter(adapter);
		banner.setDotNum(ListUtils.getSize(albums));
		// Shuts down any earlier scheduler so that only one task advances the pages after repeated
		// results.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		// A fresh single-thread scheduler runs ViewPagerTask first after 5 s, then 5 s after each
		// run ends.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每五秒钟切换一次图片显示
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
	}
	
	 /**
	  * Bound to the Looper of the thread that constructs the fragment, so handleMessage runs
	  * there; the message carries no data and only triggers reading currentItem.
	  */
	 private Handler handler = new Handler() {
		 
	        @Override
	        public void handleMessage(Message msg) {
	            //设置当前页面
	        	  viewpager.setCurrentItem(currentItem);
	        }
	 
	    };
	 
	    /**
		 * 换页切换任务
		 */
		private class ViewPagerTask implements Runnable {

			@Override
			public void run() {
				// Wraps around the album count: with 3 albums, currentItem 2 becomes (2 + 1) % 3 =
				// 0.
				currentItem = (currentItem + 1) % albums.size();
				// 通过Handler切换图片
				handler.obtainMessage().sendToTarget();
			}

		}

	@Override
	protected int getLayoutResId() {
		return R.layout.home_page;
	}

	/**
	 * Count comes from albums; getView returns the prebuilt ImageView at position after asking
	 * imageLoader to show that entry's "ad_pic" picture in it.
	 */
	private class MyAdapter extends BannerAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(albums);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(LayoutInflater mInflater, int position) {
			ImageView imageview = albums.get(position);
			imageLoader.disPlay(imageview, albums_list.get(position).get("ad_pic"));
			return imageview;
		}
	}

	/**
	 * Creates the adapter, list, loader and Index that onActivityCreated and onComplete use.
	 */
	@Override
	protected void initialized() {
		adapter = new MyAdapter();
		albums = new ArrayList<ImageView>();
		imageLoader = new ImageLoader(getActivity());
		index = new Index();
	}

	@Override
	protected void requestData() {

	}

	/**
	 * The plain Location callbacks required through the listener interface do nothing; only the
	 * AMapLocation overload below acts.
	 */
	@Override
	public 
	void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Accepts only a non-null fix whose error code is 0; anything else leaves the stored
		// values and the label unchanged.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();
			String district = location.getDistrict();
			SharedPreferences settings = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
		    SharedPreferences.Editor editor = settings.edit();
	       editor.putString("lng", String.valueOf(geoLng));
	       editor.putString("lat", String.valueOf(geoLat));
	       editor.putString("address", district);
	       editor.commit();
			// An empty district keeps the "locating" label; the coordinates are saved either way.
			if (district.equals("")) {
				homp_page_gprs.setText("定位中...");
			} else {
				homp_page_gprs.setText(district);
			}
		}
	}

	/**
	 * Keeps the listener and, only when no manager exists, creates one and asks for network fixes
	 * with the arguments 2000 and 1000; while a manager is set, nothing new is requested.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			// 此方法为每隔固定时间会发起一次定位请求
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 1000, this);
		}
	}

	/**
	 * Stops updates, destroys the manager and clears the field, so the next activate builds a new
	 * one and requests again.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
}
