/*
 * Shows a map with the device's own position and markers for couriers returned by a
 * delivery-location request. The user can filter the markers by type through a popup list, and can
 * tap a marker to fill a details panel and store that courier in shared preferences. requestData
 * starts order.getDeliveryLocation. onComplete parses the reply into list_psy, splits it into
 * per-type lists, and redraws the marker array chosen by option. Location fixes arrive through
 * activate and onLocationChanged; each one recenters the map, redraws the own label marker, saves
 * lat/lng to the "test" preferences and sends refreshPosition, and a "success" reply triggers a
 * fresh getDeliveryLocation.
 */
package com.velvefen.express.ui.bill;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.fendetra.express.http.Member;
import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.bill.operation.GeneralMarkiActivity;
import com.velvefen.express.ui.bill.operation.PhotographOrderActivity;
import com.velvefen.express.ui.bill.operation.RecipientInformationActivity;
import com.velvefen.express.ui.bill.operation.TakePhotoActivity;
import com.velvefen.express.ui.bill.operation.TractorMarkiActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bill extends BaseFragment implements LocationSource, AMapLocationListener, OnMarkerClickListener,
		OnInfoWindowClickListener, OnMarkerDragListener, OnMapLoadedListener, InfoWindowAdapter {
	/**
	 * Holds the one fragment object that newInstance hands out, so fields such as map_layout and
	 * the lists survive re-attachment until onDetach resets the layout and map reference.
	 */
	private static Bill bill = null;

	/**
	 * The first call creates the fragment under the class lock; every later call returns that same
	 * object.
	 */
	public static BaseFragment newInstance() {
		if (bill == null) {
			synchronized (Bill.class) {
				if (bill == null) {
					bill = new Bill();
				}
			}
		}
		return bill;
	}

	/**
	 * Loaded from the "test" preferences in onResume and overwritten on each fix. Written back to
	 * the preferences and sent with refreshPosition.
	 */
	private String lat;
	private String lng;
	/**
	 * The last known own position, used by the recenter button and onMapLoaded. It stays null
	 * until a saved position parses or a first fix arrives.
	 */
	private LatLng my_latlng;
	private MapView bill_map;
	/**
	 * Marker arrays kept index-aligned with their lists: marker with list_potong/list_pt_psy,
	 * marker2 with list_huoche/list_hc_psy, marker_quabu with list_quanbu/list_psy. onMarkerClick
	 * relies on this alignment to find the data behind a tapped marker.
	 */
	private Marker[] marker;
	private Marker[] marker2;
	private Marker[] marker_quabu;
	/**
	 * The label marker at the own position; it is replaced on each fix and excluded from opening
	 * the details panel.
	 */
	private Marker my_marker;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged updates the map only while it
	 * is non-null.
	 */
	private OnLocationChangedListener mListener;
	private AMap bill_amapAMap;
	private MyLocationStyle myLocationStyle;
	/**
	 * activate requests location updates only when this is null. Whether it was already set (init
	 * also assigns it) therefore decides whether activate starts the request.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private TextView bill_gprs;
	@ViewInject(R.id.back_conter)
	private ImageView back_conter;
	private TextView bill_changing_over;
	private View map_layout;
	private LinearLayout linearLayout1;
	private GroupAdapter adapter;
	private List<String> list;
	private PopupWindow popupWindow;
	private View view;
	private ListView listView;
	/**
	 * 0 shows all couriers, 1 shows m_type "1" couriers, and 2 shows m_type "2" couriers. Set by
	 * the popup, and read by onComplete to redraw and by onMarkerClick to choose which list and
	 * array to search.
	 */
	private int option = 0;
	/**
	 * Coordinates built in onComplete: list_potong holds type "1" entries, list_huoche holds type
	 * "2" entries, and list_quanbu holds every entry.
	 */
	private List<LatLng> list_potong;
	private List<LatLng> list_huoche;
	private List<LatLng> list_quanbu;
	private Order order;
	/**
	 * Raw courier maps: list_psy holds all of them, list_pt_psy the type "1" ones and list_hc_psy
	 * the type "2" ones, each in reply order.
	 */
	private List<Map<String, String>> list_psy;
	private List<Map<String, String>> list_pt_psy;
	private List<Map<String, String>> list_hc_psy;
	private ImageView bill_xiangxia_image;
	private TextView bill_tixanxiedizhi;
	private ImageView bill_head_image;
	private ImageView myid;
	private String m_id;
	private LinearLayout markilayout;
	private Member member;
	private String my_address = null;
	/**
	 * Both start at 0.0. onLocationChanged saves and uploads a position only once one of them is
	 * non-zero.
	 */
	private double geoLat = 0.00;
	private double geoLng = 0.00;
	private TextView bill_psy_name;
	private TextView bill_psy_pingfen;
	private TextView bill_jiedanshuliang;
	private TextView bill_psy_leixing;
	private TextView bill_paizhao;
	private ImageLoader imageLoader;

	/**
	 * Only hides the progress indicators; lists and markers keep whatever the last successful
	 * reply produced.
	 */
	@Override
	public void onError(Map<String, String> error) {
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because the fragment instance is shared, the layout is inflated once and reused. On
		// later calls it is detached from its old parent, since a view can have only one parent.
		if (map_layout == null) {
			map_layout = inflater.inflate(R.layout.bill, null);
			bill_map = (MapView) map_layout.findViewById(R.id.bill_map);
			bill_gprs = (TextView) map_layout.findViewById(R.id.bill_gprs);
			back_conter = (ImageView) map_layout.findViewById(R.id.back_conter);
			bill_changing_over = (TextView) map_layout.findViewById(R.id.bill_changing_over);
			bill_xiangxia_image = (ImageView) map_layout.findViewById(R.id.bill_xiangxia_image);
			bill_tixanxiedizhi = (TextView) map_layout.findViewById(R.id.bill_tixanxiedizhi);
			bill_paizhao = (TextView) map_layout.findViewById(R.id.bill_paizhao);
			linearLayout1 = (LinearLayout) map_layout.findViewById(R.id.linearLayout1);

			bill_head_image = (ImageView) map_layout.findViewById(R.id.bill_head_image);
			myid = (ImageView) map_layout.findViewById(R.id.myid);
			markilayout = (LinearLayout) map_layout.findViewById(R.id.markilayout);
			bill_head_image = (ImageView) map_layout.findViewById(R.id.bill_head_image);
			bill_psy_name = (TextView) map_layout.findViewById(R.id.bill_psy_name);
			bill_psy_pingfen = (TextView) map_layout.findViewById(R.id.bill_psy_pingfen);
			bill_jiedanshuliang = (TextView) map_layout.findViewById(R.id.bill_jiedanshuliang);
			bill_psy_leixing = (TextView) map_layout.findViewById(R.id.bill_psy_leixing);
			// The MapView must receive onCreate before its map is used. The lifecycle methods
			// below forward resume, pause, save and destroy to it.
			bill_map.onCreate(savedInstanceState);
			// Map setup runs once per layout; onDetach nulls the map reference so that a new
			// layout gets its own setup.
			if (bill_amapAMap == null) {
				bill_amapAMap = bill_map.getMap();
				bill_amapAMap.setLocationSource(this);// 设置定位监听
				bill_amapAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
				bill_amapAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
				// Runs init and then addMarkersToMap, which draws from whatever list_psy holds at
				// this point. When the list is empty nothing is drawn, and the markers come later
				// from onComplete.
				setUpMap();
			}
		} else {
			ViewGroup parent = (ViewGroup) map_layout.getParent();
			if (parent != null) {
				parent.removeView(map_layout);
			}
		}
		return map_layout;
	}

	private void setUpMap() {
		init();
		addMarkersToMap();// 往地图上添加marker
	}

	/**
	 * Applies the own-position style, registers this fragment as location source and as every map
	 * listener, and hides the locate button that onCreateView just enabled, since this later call
	 * wins.
	 */
	private void init() {
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.content_btn_location));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.parseColor("#501089FF"));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.parseColor("#501089FF"));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		bill_amapAMap.setMyLocationStyle(myLocationStyle);
		mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
		bill_amapAMap.setLocationSource(Bill.this);// 设置定位监听
		bill_amapAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		bill_amapAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		bill_amapAMap.getUiSettings().setZoomControlsEnabled(true);// 设置可缩放
		bill_amapAMap.getUiSettings().setZoomPosition(1);// 设置缩放按钮的位置
		bill_amapAMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		bill_amapAMap.setOnInfoWindowClickListener(this);// 设置当marker上信息图的事件监听器
		bill_amapAMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		bill_amapAMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		bill_amapAMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器

	}

	/**
	 * Draws one marker per list_psy entry at the matching list_quanbu point. The two lists align
	 * because onComplete adds a point for every entry. Example: types ["1","2","3"] give
	 * marker_quabu[0] the type "1" icon, [1] the type "2" icon, and leave [2] null.
	 */
	private void addMarkersToMap() {
		for (int i = 0; i < list_psy.size(); i++) {
			if (list_psy.get(i).get("m_type").equals("1")) {
				marker_quabu[i] = bill_amapAMap.addMarker(new MarkerOptions().position(list_quanbu.get(i)).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon)));

			} else if (list_psy.get(i).get("m_type").equals("2")) {
				marker_quabu[i] = bill_amapAMap.addMarker(new MarkerOptions().position(list_quanbu.get(i)).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon_2)));
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the position stored by an earlier fix. The "" default makes Double.valueOf throw;
		// the exception is caught, a "requesting location" toast is shown, and my_latlng keeps its
		// previous value.
		SharedPreferences time_out = getActivity().getSharedPreferences("test", Activity.MODE_APPEND);
		lat = time_out.getString("lat", "");
		lng = time_out.getString("lng", "");
		try {
			my_latlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		} catch (Exception e) {
			showToast("请求定位中....");
		}
		bill_map.onResume();
		// Each resume resets the panels: the title bar is shown, and the collapsed button and
		// courier details panel are hidden.
		linearLayout1.setVisibility(View.VISIBLE);
		myid.setVisibility(View.GONE);
		markilayout.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		bill_map.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		bill_map.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bill_map.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		map_layout = null;// 地图已在 onDestroy 销毁，再显示时重建布局和地图
		// Together with the line above, this makes the next onCreateView inflate a new layout and
		// set up its map again.
		bill_amapAMap = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Takes the map from the MapView of the current layout.
		bill_amapAMap = bill_map.getMap();

		// Opens the popup that filters couriers by type.
		bill_changing_over.setOnClickListener(new OnClickListener() {// 按钮
					@Override
					public void onClick(View v) {
				showWindow(v);

			}
		});
		// Fits the camera to a bounds that holds only my_latlng, with 20 px padding. Any exception
		// from building the bounds or moving the camera is caught and a toast is shown instead.
		back_conter.setOnClickListener(new OnClickListener() {// 按钮
					@Override
					public void onClick(View v) {
				try {
					LatLngBounds bounds = new LatLngBounds.Builder().include(my_latlng)// 把当前位置点包含在内
						.build();
					bill_amapAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));// 调整地图镜头方式zoom等级（缩放等级）
				} catch (Exception e) {
					showToast("正在请求定位...");
				}

			}
		});

		// These two listeners swap between the full title bar and the small myid button.
		bill_xiangxia_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linearLayout1.setVisibility(View.GONE);
				myid.setVisibility(View.VISIBLE);
			}
		});

		myid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myid.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.VISIBLE);
			}
		});
		// Stores the order settings in the shared "test" preferences before opening the recipient
		// screen. del_id is cleared so that a courier picked by a marker tap does not carry over.
		bill_tixanxiedizhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences submit_Orders = getActivity().getSharedPreferences("test",
						Activity.MODE_APPEND);
				Editor editor = submit_Orders.edit();
				editor.putString("consignee_addr_type", "1");
				editor.putString("del_id", "");
				editor.putString("or_type", "2");
				editor.putString("zhidingpsy", "2");
				editor.commit();
				startActivity(RecipientInformationActivity.class, null);
			}
		});

		// Stores the same settings with address type "2". Then, if the "tiaoguo" flag equals "1",
		// it opens TakePhotoActivity; otherwise it opens PhotographOrderActivity.
		bill_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pzdd = getActivity().getSharedPreferences("test", Activity.MODE_APPEND);
				Editor editor2 = pzdd.edit();
				editor2.putString("consignee_addr_type", "2");
				editor2.putString("del_id", "");
				editor2.putString("or_type", "2");
				editor2.putString("zhidingpsy", "2");
				editor2.commit();
				if (pzdd.getString("tiaoguo", "").equals("1")) {
					startActivity(TakePhotoActivity.class, null);
				} else {
					startActivity(PhotographOrderActivity.class, null);
				}
			}
		});

		// Picks the next screen from the type label that onMarkerClick wrote into the panel. If
		// the label matches neither text, only or_type is stored and no activity starts.
		markilayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = bill_psy_leixing.getText().toString();
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test",
						Activity.MODE_APPEND);
				Editor editor = sharedPreferences.edit();


				editor.putString("or_type", "1");
				if (type.equals("普通配送员")) {
					editor.putString("jtgj", "1");
					startActivity(GeneralMarkiActivity.class, null);
				} else if (type.equals("货车配送员")) {
					editor.putString("jtgj", "2");
					startActivity(TractorMarkiActivity.class, null);
				}
				editor.commit();
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.bill;
	}

	@Override
	protected void initialized() {
		// Creates the empty lists and helpers. The order of the three labels sets the popup rows,
		// and GroupAdapter picks its icons by that position.
		SharedPreferences test = getActivity().getSharedPreferences("test", Activity.MODE_APPEND);
		m_id = test.getString("m_id", "");
		list = new ArrayList<String>();
		list.add("全部");
		list.add("货车配送员");
		list.add("普通配送员");
		adapter = new GroupAdapter();
		list_potong = new ArrayList<LatLng>();
		list_huoche = new ArrayList<LatLng>();
		list_quanbu = new ArrayList<LatLng>();
		order = new Order();
		list_psy = new ArrayList<Map<String, String>>();
		list_pt_psy = new ArrayList<Map<String, String>>();
		list_hc_psy = new ArrayList<Map<String, String>>();
		member = new Member();
		imageLoader = new ImageLoader(getActivity());
	}

	@Override
	protected void requestData() {
		order.getDeliveryLocation(this);
	}

	/**
	 * ViewUtils fills these fields from the row layout through their ViewInject annotations.
	 */
	private class ViewHolder {
		@ViewInject(R.id.bill_title_listview_item_image)
		public ImageView bill_title_listview_item_image;
		@ViewInject(R.id.bill_title_listview_item_text)
		public TextView bill_title_listview_item_text;
	}

	/**
	 * Feeds the three filter labels to the popup list. The single holder field is reassigned on
	 * every getView call.
	 */
	private class GroupAdapter extends BaseAdapter {

		private ViewHolder holder;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_title_listview_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Icons are chosen by position, so list must stay in the order all, type "2", type
			// "1". A row at any other position keeps its recycled content.
			if (position == 0) {
				holder.bill_title_listview_item_image.setImageResource(R.drawable.bill_all);
				holder.bill_title_listview_item_text.setText(list.get(0));
			} else if (position == 1) {
				holder.bill_title_listview_item_image.setImageResource(R.drawable.bill_huoche);
				holder.bill_title_listview_item_text.setText(list.get(1));
			} else if (position == 2) {
				holder.bill_title_listview_item_image.setImageResource(R.drawable.bill_putong);
				holder.bill_title_listview_item_text.setText(list.get(2));
			}
			return convertView;

		}

	}

	/**
	 * Builds the popup and its list once and reuses them; the item listener is set again on every
	 * call.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.bill_titlt_listiew, null);
			listView = (ListView) view.findViewById(R.id.bill_listview);
			listView.setAdapter(adapter);
			// The popup is a fixed 400 px wide and as tall as its content.
			popupWindow = new PopupWindow(view, 400, LayoutParams.WRAP_CONTENT);
		}
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080 px wide display gives 540 − 200 = 340 as the horizontal offset passed to
		// showAsDropDown.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);
		popupWindow.showAsDropDown(parent, xPos, 10);
		// Each choice clears every overlay on the map, the own label marker included, and then
		// draws only the chosen set. The label marker comes back with the next fix.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				if (list.get(position).equals("全部")) {
					option = 0;
					bill_amapAMap.clear();
					addMarkersToMap();
				} else if (list.get(position).equals("货车配送员")) {
					option = 2;
					bill_amapAMap.clear();
					// marker2 is sized in onComplete, so drawing here depends on a reply having
					// arrived first.
					for (int i = 0; i < list_huoche.size(); i++) {
						marker2[i] = bill_amapAMap.addMarker(new MarkerOptions().position(list_huoche.get(i)).icon(
								BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon_2)));
					}

				} else if (list.get(position).equals("普通配送员")) {
					option = 1;
					bill_amapAMap.clear();
					for (int i = 0; i < list_potong.size(); i++) {
						try {
							marker[i] = bill_amapAMap.addMarker(new MarkerOptions().position(list_potong.get(i)).icon(
									BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon)));
						} catch (ArrayIndexOutOfBoundsException e) {
							ToastUtils.show(getActivity(), "暂无数据");
							option = 0;
						}
					}
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * Handles two replies: the courier list, and the answer to refreshPosition.
	 */
	@Override
	public void onComplete(String url, String j) {
		if (url.contains("getDeliveryLocation")) {
			if (!list_psy.isEmpty()) {
				list_psy.clear();
			}
			if (!list_quanbu.isEmpty()) {
				list_quanbu.clear();
			}
			if (!list_hc_psy.isEmpty()) {
				list_hc_psy.clear();
			}
			if (!list_huoche.isEmpty()) {
				list_huoche.clear();
			}
			if (!list_potong.isEmpty()) {
				list_potong.clear();
			}
			if (!list_pt_psy.isEmpty()) {
				list_pt_psy.clear();
			}
			// Each map is expected to carry lat, lng and m_type; the click handlers also read
			// m_head, really_name, score, receive_order_num and m_id. Double.parseDouble throws on
			// a missing or malformed lat or lng.
			list_psy = JSONUtils.parseKeyAndValueToMapList(j);
			// Example: types ["2","1","2"] give three list_quanbu points, two list_huoche points
			// (from entries 0 and 2) and one list_potong point. list_hc_psy holds those two maps
			// in the same order, so marker2[k] matches list_hc_psy[k].
			for (int i = 0; i < list_psy.size(); i++) {
				list_quanbu.add(new LatLng(Double.parseDouble(list_psy.get(i).get("lat")), Double.parseDouble(list_psy
						.get(i).get("lng"))));

				if ("1".equals(list_psy.get(i).get("m_type"))) {
					list_potong.add(new LatLng(Double.parseDouble(list_psy.get(i).get("lat")), Double.parseDouble(list_psy
							.get(i).get("lng"))));
					list_pt_psy.add(list_psy.get(i));

				} else if ("2".equals(list_psy.get(i).get("m_type"))) {
					list_huoche.add(new LatLng(Double.parseDouble(list_psy.get(i).get("lat")), Double.parseDouble(list_psy
							.get(i).get("lng"))));
					list_hc_psy.add(list_psy.get(i));
				}
			}
			// Removes the previous markers in all three arrays before they are resized; null
			// arrays and null slots are skipped.
			for (Marker[] old : new Marker[][] { marker, marker_quabu, marker2 }) {
				for (int i = 0; old != null && i < old.length; i++) {
					if (old[i] != null) {
						old[i].remove();
					}
				}
			}
			// Arrays are sized from the fresh lists, and only the set for the current option is
			// drawn.
			marker = new Marker[list_potong.size()];// 普通
			marker_quabu = new Marker[list_quanbu.size()];// 全部
			marker2 = new Marker[list_huoche.size()];// 货车
			if (option == 0) {
				addMarkersToMap();
			} else if (option == 1) {
				for (int i = 0; i < marker.length; i++) {
					marker[i] = bill_amapAMap.addMarker(new MarkerOptions().position(list_potong.get(i)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon)));
				}
			} else if (option == 2) {
				for (int i = 0; i < marker2.length; i++) {
					marker2[i] = bill_amapAMap.addMarker(new MarkerOptions().position(list_huoche.get(i)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon_2)));
				}
			}
		}
		// A "success" flag from refreshPosition triggers a new courier fetch, which redraws the
		// markers.
		if (url.contains("refreshPosition")) {
			if (JSONUtils.parseKeyAndValueToMap(j).get("flag").equals("success")) {
				order.getDeliveryLocation(this);
			}
		}
	}

	/**
	 * Map updates run only while the location layer is active and a fix is present. The
	 * save-and-upload step at the end runs on every call.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		SharedPreferences time_out = getActivity().getSharedPreferences("test", Activity.MODE_APPEND);
		Editor editor = time_out.edit();

		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);

			geoLat = amapLocation.getLatitude();
			geoLng = amapLocation.getLongitude();
			lat = String.valueOf(geoLat);
			lng = String.valueOf(geoLng);
			// changeLatLng moves the center to the fix and keeps the current zoom.
			bill_amapAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoLat, geoLng)));// 定位成功后将位置放在中心点。

			String addr = amapLocation.getDistrict();
			my_address = amapLocation.getStreet();
			// An empty district shows a "locating" text instead of a blank label.
			if (addr.equals("")) {
				bill_gprs.setText("定位中...");
			} else {
				bill_gprs.setText(addr);
			}

			my_latlng = new LatLng(geoLat, geoLng);
			// The previous label marker is removed so that only one stays at the own position.
			if (my_marker != null) {
				my_marker.remove();// 配送员标记等新数据到了再换
			}
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

			// 自定义小蓝点
			myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.content_btn_location));// 设置小蓝点的图标
			myLocationStyle.strokeColor(Color.parseColor("#501089FF"));// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(Color.parseColor("#501089FF"));// 设置圆形的填充颜色
			myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
			bill_amapAMap.setMyLocationStyle(myLocationStyle);
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			bill_amapAMap.setLocationSource(Bill.this);// 设置定位监听
			bill_amapAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			bill_amapAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

			// The label is a marker layout rendered to a bitmap, titled with the street name, or
			// with "locating" when the street is empty.
			if (my_address.equals("")) {
				my_marker = bill_amapAMap.addMarker(new MarkerOptions().position(new LatLng(geoLat, geoLng))
						.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView("定位中...")))));
			} else {
				my_marker = bill_amapAMap.addMarker(new MarkerOptions().position(new LatLng(geoLat, geoLng))
						.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(my_address)))));
			}

		}
		// After a first fix, later calls re-send the last coordinates even when amapLocation is
		// null. Example: geoLat 0.0 and geoLng 0.0 skip the step; geoLat 31.2 saves the position
		// and calls refreshPosition.
		if (geoLat != 0.00 || geoLng != 0.00) {
			if (lat != null || lng != null) {

				editor.putString("lng", lng);
				editor.putString("lat", lat);
				editor.commit();
				member.refreshPosition(m_id, lng, lat, this);
			}
		}
	}

	/**
	 * An overload that takes a title, separate from the no-argument Fragment.getView. It inflates
	 * a fresh marker layout with the given text each time.
	 */
	public View getView(String str_title) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker, null);
		TextView text_title = (TextView) view.findViewById(R.id.marker_title);
		text_title.setText(str_title);
		return view;
	}

	/**
	 * Measures the view with unspecified specs to get its natural size, lays it out at that size,
	 * and returns the view's drawing cache as the bitmap.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Empty LocationListener callbacks; fixes are handled by the AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {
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

	/**
	 * The map calls this with its listener when the location layer is enabled. Updates are
	 * requested from "lbs" only when no manager exists yet.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			mAMapLocationManager.requestLocationData("lbs", 10 * 1000, 1000,
					Bill.this);// 每10秒或移动1000米定位一次
		}
	}

	/**
	 * Stops updates and destroys the manager. Nulling it lets the next activate request updates
	 * again.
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

	// 描述信息窗口的内容
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	// 描述信息窗口的视图
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onMapLoaded() {
		// Sets zoom 14 first. A known position then refits the camera to it, which overrides that
		// zoom.
		bill_amapAMap.moveCamera(CameraUpdateFactory.zoomTo(14));// 设置缩放等级
		bill_amapAMap.setMyLocationStyle(myLocationStyle);
		if (my_latlng != null) {// 还没有定位时等定位成功再移到中心
			LatLngBounds bounds = new LatLngBounds.Builder().include(my_latlng)// 把当前位置点包含在内
				.build();
			bill_amapAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));// 调整地图镜头方式zoom等级（缩放等级）
		}
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	/**
	 * Any marker except the own label opens the details panel. The tapped marker is then looked up
	 * in the array for the current option, and its courier's data fills the panel and is stored as
	 * del_id, del_lng and del_lat. Example: with option 2, tapping marker2[1] shows
	 * list_hc_psy.get(1).
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {

		if (!arg0.equals(my_marker)) {
			markilayout.setVisibility(View.VISIBLE);
		} else {
			markilayout.setVisibility(View.GONE);
		}
		SharedPreferences time_out = getActivity().getSharedPreferences("test", Activity.MODE_APPEND);
		Editor editor = time_out.edit();
		if (option == 0) {
			for (int i = 0; i < list_psy.size(); i++) {
				// marker_quabu has as many slots as list_quanbu, which after onComplete equals
				// list_psy.size().
				if (arg0.equals(marker_quabu[i])) {
					if (bill_amapAMap != null) {
						imageLoader.disPlay(bill_head_image, list_psy.get(i).get("m_head"));
						bill_psy_name.setText(list_psy.get(i).get("really_name"));
						bill_psy_pingfen.setText(list_psy.get(i).get("score"));
						bill_jiedanshuliang.setText(list_psy.get(i).get("receive_order_num"));
						String m_type = list_psy.get(i).get("m_type");
						// The type label is set only for "1" and "2"; any other type leaves the
						// previous label in place.
						if (m_type.equals("1")) {
							bill_psy_leixing.setText("普通配送员");
						} else if (m_type.equals("2")) {
							bill_psy_leixing.setText("货车配送员");
						}
						editor.putString("del_id", list_psy.get(i).get("m_id"));
						editor.putString("del_lng", list_psy.get(i).get("lng"));
						editor.putString("del_lat", list_psy.get(i).get("lat"));
						editor.commit();
					}
				}
			}
			return false;
		} else if (option == 1) {
			for (int i = 0; i < list_pt_psy.size(); i++) {
				if (arg0.equals(marker[i])) {
					if (bill_amapAMap != null) {
						imageLoader.disPlay(bill_head_image, list_pt_psy.get(i).get("m_head"));
						bill_psy_name.setText(list_pt_psy.get(i).get("really_name"));
						bill_psy_pingfen.setText(list_pt_psy.get(i).get("score"));
						bill_jiedanshuliang.setText(list_pt_psy.get(i).get("receive_order_num"));
						bill_psy_leixing.setText("普通配送员");

						editor.putString("del_id", list_pt_psy.get(i).get("m_id"));
						editor.putString("del_lng", list_pt_psy.get(i).get("lng"));
						editor.putString("del_lat", list_pt_psy.get(i).get("lat"));
						editor.commit();
					}
				}
			}
		} else if (option == 2) {
			for (int i = 0; i < list_hc_psy.size(); i++) {
				if (arg0.equals(marker2[i])) {
					if (bill_amapAMap != null) {
						imageLoader.disPlay(bill_head_image, list_hc_psy.get(i).get("m_head"));
						bill_psy_name.setText(list_hc_psy.get(i).get("really_name"));
						bill_psy_pingfen.setText(list_hc_psy.get(i).get("score"));
						bill_jiedanshuliang.setText(list_hc_psy.get(i).get("receive_order_num"));
						bill_psy_leixing.setText("货车配送员");

						editor.putString("del_id", list_hc_psy.get(i).get("m_id"));
						editor.putString("del_lng", list_hc_psy.get(i).get("lng"));
						editor.putString("del_lat", list_hc_psy.get(i).get("lat"));
						editor.commit();
					}
				}
			}
		}
		return false;
	}

}
