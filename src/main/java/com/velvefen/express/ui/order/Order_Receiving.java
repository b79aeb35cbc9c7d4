/*
 * Shows nearby orders as markers on an AMap map around the user's current location. Each location
 * fix updates the shared lat/lng strings, moves the camera, redraws a text-label marker for the
 * user, and requests orderMapList for the selected order type ("1" general, "2" car). onComplete
 * parses that response into list_psy and list_pt_psy and adds one marker per order into the marker
 * array, in the same order. onMarkerClick finds the tapped marker's index in that array, fills the
 * detail panel from the matching row, and stores that order's or_id in the "test" preferences and
 * its parsed consignee_addr_pic in a static list.
 */
package com.velvefen.express.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elbelor.android.common.util.JSONUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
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
import com.velvefen.express.ui.order.operation.My_Order_Activity;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with AMap in init() as location source, marker, info-window, drag and
 * map-loaded callback, so all map events land in the methods below.
 */
public class Order_Receiving extends BaseFragment implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter {
		/**
		 * Cached root view: when non-null, onCreateView reuses it instead of inflating again;
		 * onDestroy sets it back to null.
		 */
		private View order_layout;

		/**
		 * Each view field in this group is also assigned explicitly by findViewById on
		 * order_layout in onCreateView, the first time the layout is inflated.
		 */
		@ViewInject(R.id.order_map)
		private MapView order_map;

		/**
		 * Order detail panel: hidden in onResume and when the user's own marker is tapped, shown
		 * when any other marker is tapped.
		 */
		@ViewInject(R.id.dingdan_xingqing)
		private LinearLayout dingdan_xingqing;

		@ViewInject(R.id.pt_or_hc_layout)
		private LinearLayout pt_or_hc_layout;

		@ViewInject(R.id.order_receiving_gprs)
		private TextView order_receiving_gprs;

		/**
		 * Together with order_receiving_car_check this decides the order type requested; every
		 * click handler checks one box and unchecks the other.
		 */
		@ViewInject(R.id.order_receiving_general_check)
		private CheckBox order_receiving_general_check;

		@ViewInject(R.id.order_receiving_general_layout)
		private LinearLayout order_receiving_general_layout;

		@ViewInject(R.id.order_receiving_car_check)
		private CheckBox order_receiving_car_check;

		@ViewInject(R.id.order_receiving_car_layout)
		private LinearLayout order_receiving_car_layout;

		@ViewInject(R.id.order_receiving_changing_over)
		private TextView order_receiving_changing_over;

		@ViewInject(R.id.order_yuyue)
		private TextView order_yuyue;

		@ViewInject(R.id.order_juli)
		private TextView order_juli;

		@ViewInject(R.id.order_yijiafou)
		private TextView order_yijiafou;
		@ViewInject(R.id.order_jiage)
		private TextView order_jiage;
		@ViewInject(R.id.order_qidian)
		private TextView order_qidian;
		@ViewInject(R.id.order_chakan_img)
		private ImageView order_chakan_img;
		@ViewInject(R.id.order_chakan)
		private TextView order_chakan;

		@ViewInject(R.id.zhongdian_1)
		private LinearLayout zhongdian_1;
		@ViewInject(R.id.zhongdian_2)
		private LinearLayout zhongdian_2;

		@ViewInject(R.id.order_zhongdian)
		private TextView order_zhongdian;

		@ViewInject(R.id.order_beizhu)
		private TextView order_beizhu;

		@ViewInject(R.id.order_wupinleixing)
		private TextView order_wupinleixing;

		@ViewInject(R.id.order_lijijiedian)
		private TextView order_lijijiedian;

		/**
		 * Rows of the latest orderMapList response; each map is read for keys such as lat, lng,
		 * distance, is_bargain, order_price, sender_* and consignee_*.
		 */
		private List<Map<String, String>> list_psy;
		private List<LatLng> list_huoche;
		/**
		 * One LatLng per response row, in row order, so index i here, in marker and in list_pt_psy
		 * all refer to the same order.
		 */
		private List<LatLng> list_potong;
		/**
		 * Set from saved preferences in onResume or from each location fix; onMapLoaded centres on
		 * it only when it is non-null.
		 */
		private LatLng my_latlng;

		private String m_id;
		/**
		 * Order type last sent to orderMapList: "1" when the general box is checked, "2" when the
		 * car box is.
		 */
		private String m_type;
		/**
		 * The member's m_type, taken from the memberCenter response.
		 */
		private String m_type_2;
		private Member member;
		private ImageLoader imageLoader;

		private MyLocationStyle myLocationStyle;
		private AMap amap;
		/**
		 * Markers for the current orders, parallel to list_potong; replaced on every orderMapList
		 * response.
		 */
		private Marker[] marker;
		private Marker[] marker2;
		/**
		 * Label marker at the latest fix; my_marker_temp holds the same reference and is what
		 * onMarkerClick compares against.
		 */
		private Marker my_marker;
		private Marker my_marker_temp;
		private List<Marker> list_marker;
		/**
		 * Coordinates as strings, read from preferences in onResume and overwritten on each fix;
		 * every request passes them as (lng, lat).
		 */
		private String lat;
		private String lng;
		private PopupWindow popupWindow;
		private ListView listView;
		/**
		 * Entries of the title popup menu; the click handler compares against these exact strings.
		 */
		private List<String> list;
		private View view;
		private GroupAdapter adapter;
		private String my_address;
		private Order order;
		private LocationManagerProxy locationManager;

		private List<Map<String, String>> list_pt_psy;
		private List<Map<String, String>> list_hc_psy;
		/**
		 * Public static list, emptied in initialized() and replaced with the tapped order's
		 * consignee_addr_pic on each order marker tap.
		 */
		public static List<Map<String, String>> consignee_addr_pic;

		private static Order_Receiving order_receiving = null;

		/**
		 * Double-checked lock: the first call creates the fragment, every later call returns that
		 * same instance.
		 */
		public static BaseFragment newInstance() {
				if (order_receiving == null) {
						synchronized (Order_Receiving.class) {
								if (order_receiving == null) {
										order_receiving = new Order_Receiving();
								}
						}
				}
				return order_receiving;
		}

		/**
		 * On a failed request both progress indicators are removed; nothing is retried.
		 */
		@Override
		public void onError(Map<String, String> error) {
				this.removeProgressContent();
				this.removeProgressDialog();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// First call inflates and binds views; later calls detach the cached view from its
				// old parent, because a View with a parent cannot be added to another container.
				if (order_layout == null) {
						order_layout = inflater.inflate(R.layout.order_receiving, null);
						order_map = (MapView) order_layout.findViewById(R.id.order_map);
						dingdan_xingqing = (LinearLayout) order_layout.findViewById(R.id.dingdan_xingqing);

						pt_or_hc_layout = (LinearLayout) order_layout.findViewById(R.id.pt_or_hc_layout);
						order_receiving_gprs = (TextView) order_layout.findViewById(R.id.order_receiving_gprs);

						order_receiving_general_check = (CheckBox) order_layout
								.findViewById(R.id.order_receiving_general_check);
						order_receiving_general_layout = (LinearLayout) order_layout
								.findViewById(R.id.order_receiving_general_layout);

						order_receiving_car_check = (CheckBox) order_layout
								.findViewById(R.id.order_receiving_car_check);

						order_receiving_car_layout = (LinearLayout) order_layout
								.findViewById(R.id.order_receiving_car_layout);

						order_receiving_changing_over = (TextView) order_layout
								.findViewById(R.id.order_receiving_changing_over);

						order_yuyue = (TextView) order_layout.findViewById(R.id.order_yuyue);
						order_juli = (TextView) order_layout.findViewById(R.id.order_juli);
						order_yijiafou = (TextView) order_layout.findViewById(R.id.order_yijiafou);
						order_jiage = (TextView) order_layout.findViewById(R.id.order_jiage);
						order_qidian = (TextView) order_layout.findViewById(R.id.order_qidian);
						order_chakan_img = (ImageView) order_layout.findViewById(R.id.order_chakan_img);
						order_chakan = (TextView) order_layout.findViewById(R.id.order_chakan);
						zhongdian_1 = (LinearLayout) order_layout.findViewById(R.id.zhongdian_1);
						zhongdian_2 = (LinearLayout) order_layout.findViewById(R.id.zhongdian_2);
						order_zhongdian = (TextView) order_layout.findViewById(R.id.order_zhongdian);
						order_beizhu = (TextView) order_layout.findViewById(R.id.order_beizhu);
						order_wupinleixing = (TextView) order_layout.findViewById(R.id.order_wupinleixing);
						order_lijijiedian = (TextView) order_layout.findViewById(R.id.order_lijijiedian);

						// The MapView must receive onCreate before getMap and the other lifecycle
						// calls forwarded below.
						order_map.onCreate(savedInstanceState);
						// amap is null on first creation and again after onDestroy, so map setup
						// runs once per created view.
						if (amap == null) {
								amap = order_map.getMap();
								amap.setLocationSource(this);
								amap.getUiSettings().setMyLocationButtonEnabled(true);
								amap.setMyLocationEnabled(true);
								setUpMap();
						}
				} else {
						if (order_layout.getParent() != null) {
								((ViewGroup) order_layout.getParent()).removeView(order_layout);
						}
				}
				return order_layout;
		}

		private void setUpMap() {
				init();
		}

		/**
		 * Sets the location marker style, zoom controls and all map listeners on the current amap.
		 */
		private void init() {
				myLocationStyle = new MyLocationStyle();
				myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.content_btn_location));
				myLocationStyle.strokeColor(Color.parseColor("#501089FF"));
				myLocationStyle.radiusFillColor(Color.parseColor("#501089FF"));
				myLocationStyle.strokeWidth(5);
				amap.setMyLocationStyle(myLocationStyle);
				mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
				amap.setLocationSource(this);
				amap.getUiSettings().setMyLocationButtonEnabled(true);
				amap.setMyLocationEnabled(true);
				amap.getUiSettings().setZoomControlsEnabled(true);
				amap.getUiSettings().setZoomPosition(1);
				amap.setOnMarkerClickListener(this);
				// 监听点击infowwindow窗口事件回调
				amap.setOnInfoWindowClickListener(this);
				// 监听自定义infowindow窗口的infocontents事件回调
				amap.setInfoWindowAdapter(this);
				amap.setOnMarkerDragListener(this);
				// 监听amap地图加载成功事件回调
				amap.setOnMapLoadedListener(this);
		}

		@Override
		public void onAttach(Activity activity) {
				super.onAttach(activity);
		}

		/**
		 * Only re-runs setup if amap survived; after onDestroy it is null and setup happens in
		 * onCreateView instead.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				if (amap != null) {
						setUpMap();
				}
		}

		/**
		 * On every resume: hides the detail panel, reloads the saved position and member id,
		 * requests member data, then asks for orders of the checked type. If neither box is
		 * checked, no order request is made.
		 */
		@Override
		public void onResume() {
				super.onResume();

				dingdan_xingqing.setVisibility(View.GONE);

				SharedPreferences preferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);

				lat = preferences.getString("lat", "");
				lng = preferences.getString("lng", "");
				m_id = preferences.getString("m_id", "");

				member.memberCenter(m_id, this);

				try {
						// With nothing saved, the empty strings make Double.valueOf throw; the
						// catch shows a toast and my_latlng keeps its previous value.
						my_latlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
				} catch (Exception e) {
						showToast("请求定位中....");
				}

				if (order_receiving_general_check.isChecked()) {
						m_type = "1";
						order.orderMapList(lng, lat, m_type, this);
				} else if (order_receiving_car_check.isChecked()) {
						m_type = "2";
						order.orderMapList(lng, lat, m_type, this);
				}
				order_map.onResume();
		}

		/**
		 * Dispatches on a substring of the request URL; an orderMapList reply and a memberCenter
		 * reply are handled independently.
		 */
		@Override
		public void onComplete(String requestUrl, String jsonStr) {
				if (requestUrl.contains("orderMapList")) {
						// The old lists are cleared, then list_psy is replaced by the newly parsed
						// list.
						list_psy.clear();
						list_potong.clear();
						list_huoche.clear();

						list_pt_psy.clear();
						list_hc_psy.clear();

						list_psy = JSONUtils.parseKeyAndValueToMapList(jsonStr);
						// Example: a row with lat "30.1" and lng "120.2" adds LatLng(30.1, 120.2)
						// to list_potong and the row itself to list_pt_psy at the same index. A
						// row without lat or lng makes parseDouble throw.
						for (int i = 0; i < list_psy.size(); i++) {
								list_potong.add(new LatLng(Double.parseDouble(list_psy.get(i).get("lat")), Double.parseDouble(list_psy
										.get(i).get("lng"))));
								list_pt_psy.add(list_psy.get(i));
						}
				
						// Removes the previous markers first; the null check covers the first
						// response, when no array exists yet.
						for (int i = 0; marker != null && i < marker.length; i++) {
								if (marker[i] != null) {
										marker[i].remove();
								}
						}
						// Sized to the new order count so that marker[i] lines up with
						// list_pt_psy.get(i).
						marker = new Marker[list_potong.size()];
					
						// The car type uses jiedan_icon_2 and the general type uses jiedan_icon;
						// with neither box checked the array keeps only null entries.
						if (order_receiving_car_check.isChecked()) {
								for (int i = 0; i < list_potong.size(); i++) {
										marker[i] = amap.addMarker(new MarkerOptions().position(list_potong.get(i)).icon(
												BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon_2)));
								}

						} else if (order_receiving_general_check.isChecked()) {
								for (int i = 0; i < list_potong.size(); i++) {
										marker[i] = amap.addMarker(new MarkerOptions().position(list_potong.get(i)).icon(
												BitmapDescriptorFactory.fromResource(R.drawable.jiedan_icon)));
								}
						}
				}
					
				// Stores the member's m_type from the memberCenter reply.
				if(requestUrl.contains("memberCenter")){
					
					Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
					m_type_2 = map.get("m_type");
							
				}
		}

		/**
		 * Pause, save and destroy are forwarded to the MapView, as that map view requires.
		 */
		@Override
		public void onPause() {
				super.onPause();
				order_map.onPause();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
				order_map.onSaveInstanceState(outState);
		}

		/**
		 * Clearing both fields makes the next onCreateView inflate a fresh layout and obtain a new
		 * map.
		 */
		@Override
		public void onDestroy() {
				super.onDestroy();
				order_map.onDestroy();
				order_layout = null;// 再显示时重建布局和地图
				amap = null;
		}

		/**
		 * Wires click handlers. The preferences editor is created once here and shared by the
		 * handlers that write to it.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				final SharedPreferences preferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
				final SharedPreferences.Editor editor = preferences.edit();
				
				order_receiving_changing_over.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								showWindow(v);
						}
				});
				// The row and its checkbox behave the same: select general only, clear every map
				// overlay including the user's label marker, then request type "1".
				order_receiving_general_layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								order_receiving_general_check.setChecked(true);
								order_receiving_car_check.setChecked(false);

								amap.clear();

								m_type = "1";
								order.orderMapList(lng, lat, "1", Order_Receiving.this);
						}
				});

				order_receiving_general_check.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								order_receiving_general_check.setChecked(true);
								order_receiving_car_check.setChecked(false);

								amap.clear();

								m_type = "1";
								order.orderMapList(lng, lat, "1", Order_Receiving.this);

						}
				});

				// The car row and its checkbox mirror the general handlers with type "2".
				order_receiving_car_layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								order_receiving_general_check.setChecked(false);
								order_receiving_car_check.setChecked(true);

								amap.clear();
								
								m_type = "2";
								order.orderMapList(lng, lat, "2", Order_Receiving.this);
						}
				});

				order_receiving_car_check.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								order_receiving_general_check.setChecked(false);
								order_receiving_car_check.setChecked(true);

								amap.clear();
								
									m_type = "2";
								order.orderMapList(lng, lat, "2", Order_Receiving.this);
						}
				});

				// 查看大图
				order_chakan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
								// Sets the "chakan" flag before opening the image screen; the
								// pictures shown come from the last tapped order.
								editor.putString("chakan", "1");
								editor.commit();
								startActivity(Order_Image_Blow_Up.class, null);
						}
				});

				// 查看大图
				order_chakan_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
								editor.putString("chakan", "1");
								editor.commit();
								startActivity(Order_Image_Blow_Up.class, null);
						}
				});

				// 立即接单
				order_lijijiedian.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
								// No extras are passed; the last or_id written by onMarkerClick
								// stays in the "test" preferences.
								startActivity(My_Order_Activity.class, null);
						}
				});
		}

		@Override
		protected int getLayoutResId() {
				return R.layout.order_receiving;
		}

		/**
		 * Creates the lists and request helpers that onResume, onComplete and onMarkerClick use.
		 */
		@Override
		protected void initialized() {
				list = new ArrayList<String>();
				list.add("列表");
				list.add("地图");

				list_huoche = new ArrayList<LatLng>();
				list_potong = new ArrayList<LatLng>();

				list_psy = new ArrayList<Map<String, String>>();

				list_pt_psy = new ArrayList<Map<String, String>>();
				list_hc_psy = new ArrayList<Map<String, String>>();
				adapter = new GroupAdapter();
				list_marker = new ArrayList<Marker>();
				order = new Order();
				member = new Member();
				imageLoader = new ImageLoader(getActivity());
				consignee_addr_pic = new ArrayList<Map<String, String>>();
		}

		@Override
		protected void requestData() {
		}

		/**
		 * Builds the popup once on first use; later calls reuse it and only show it again.
		 */
		private void showWindow(View parent) {

				if (popupWindow == null) {
						LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						view = layoutInflater.inflate(R.layout.bill_titlt_listiew, null);

						// 获取listView对象
						listView = (ListView) view.findViewById(R.id.bill_listview);
						listView.setAdapter(adapter);
						// Fixed width of 240 pixels, content-wrapped height.
						popupWindow = new PopupWindow(view, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// 使其聚集
				popupWindow.setFocusable(true);
				// 设置允许在外点击消失
				popupWindow.setOutsideTouchable(true);
				// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
				// 计算View的偏移量
				int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
				Log.i("coder", "xPos:" + xPos);

				popupWindow.showAsDropDown(parent, xPos, 10);

				// The listener is set again on each show. The first entry opens
				// Order_Receiving_List, the second shows a toast, and either choice dismisses the
				// popup.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
								if (list.get(position).equals("列表")) {
										startActivity(Order_Receiving_List.class, null);
								} else if (list.get(position).equals("地图")) {
										Toast.makeText(getActivity(), "已是地图界面", Toast.LENGTH_SHORT).show();
								}
								if (popupWindow != null) {
										popupWindow.dismiss();
								}

						}
				});

		}

		/**
		 * 内部类
		 */
		private class GroupAdapter extends BaseAdapter {

				/**
				 * Backed by the shared two-entry menu list.
				 */
				@Override
				public int getCount() {
						return list.size();
				}

				@Override
				public Object getItem(int position) {
						return list.get(position);
				}

				@Override
				public long getItemId(int position) {
						return position;
				}

				/**
				 * Recycles rows: a new row gets a ViewHolder filled by ViewUtils.inject and stored
				 * as its tag, while a reused row reads the holder back from the tag.
				 */
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
						ViewHolder holder;
						if (convertView == null) {
								convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_title_listview_item,
										null);
								holder = new ViewHolder();
								ViewUtils.inject(holder, convertView);
								convertView.setTag(holder);
						} else {
								holder = (ViewHolder) convertView.getTag();
						}

						holder.bill_title_listview_item_text.setText(list.get(position));

						return convertView;
				}

				class ViewHolder {
						@ViewInject(R.id.bill_title_listview_item_text)
						public TextView bill_title_listview_item_text;
				}
		}

		/**
		 * Android location callbacks are no-ops; fixes arrive through
		 * onLocationChanged(AMapLocation).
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
		 * Coordinates of the latest fix, 0 until the first one arrives.
		 */
		private double geoLat = 0;
		private double geoLng = 0;

		/**
		 * option_loc counts activate calls, and option_temp holds the count from before the latest
		 * call.
		 */
		private int option_loc = 0;
		private int option_temp = 0;

		/**
		 * Hands the fix to the map's listener, updates lat/lng, recentres, shows the district, and
		 * replaces the label marker. At the end it requests orders again, so each location update
		 * also triggers an orderMapList request.
		 */
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
				if (mListener != null && aMapLocation != null) {
						mListener.onLocationChanged(aMapLocation);
						// 继续移动到那个位置
						geoLat = aMapLocation.getLatitude();
						geoLng = aMapLocation.getLongitude();

						lat = String.valueOf(geoLat);
						lng = String.valueOf(geoLng);

						amap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoLat, geoLng)));

						String district = aMapLocation.getDistrict();
						// A null or empty district shows the locating placeholder instead.
						if (district == null || district.equals("")) {
								order_receiving_gprs.setText("定位中...");
						} else {
								order_receiving_gprs.setText(district);
						}
						my_address = aMapLocation.getStreet();
						my_latlng = new LatLng(geoLat, geoLng);

						// Removing the old label first keeps at most one user marker on the map.
						if (my_marker != null) {
								my_marker.remove();// 订单标记等新数据到了再换
						}

						mListener.onLocationChanged(aMapLocation);

						// Rebuilds and reapplies the same location style and settings that init()
						// sets.
						myLocationStyle = new MyLocationStyle();
						myLocationStyle.myLocationIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.content_btn_location));
						myLocationStyle.strokeColor(Color.parseColor("#501089FF"));
						myLocationStyle.radiusFillColor(Color.parseColor("#501089FF"));
						myLocationStyle.strokeWidth(5);
						amap.setMyLocationStyle(myLocationStyle);
						mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
						amap.setLocationSource(this);
						amap.getUiSettings().setMyLocationButtonEnabled(true);
						amap.setMyLocationEnabled(true);

						// 自定义Marker图标覆盖物
						if (my_address != null && !my_address.equals("")) {
								my_marker = amap.addMarker(new MarkerOptions().position(new LatLng(geoLat, geoLng)).icon(
										BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(my_address)))));
								my_marker_temp = my_marker;
						} else {
								my_marker = amap.addMarker(new MarkerOptions().position(new LatLng(geoLat, geoLng)).icon(
										BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView("定位中...")))));
								my_marker_temp = my_marker;
						}
				}
				
				// Runs even when the fix or mListener is null, in which case the previous lat/lng
				// strings are sent.
				if (order_receiving_general_check.isChecked()) {
					m_type = "1";
					order.orderMapList(lng, lat, m_type, this);
				} else if (order_receiving_car_check.isChecked()) {
					m_type = "2";
					order.orderMapList(lng, lat, m_type, this);
				}
		}

		// 转化view
		public View getView(String title) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker, null);
				TextView text_title = (TextView) view.findViewById(R.id.marker_title);
				text_title.setText(title);
				return view;
		}

		// view转化bitmap
		public static Bitmap getViewBitmap(View view) {
				view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				view.buildDrawingCache();
				return view.getDrawingCache();
		}

		/**
		 * Set in activate and cleared in deactivate; onLocationChanged pushes nothing to the map
		 * while it is null.
		 */
		private OnLocationChangedListener mListener;

		private LocationManagerProxy mAMapLocationManager;

		/**
		 * Stores the map's listener. Network ("lbs") updates every 2000 ms or 1000 m are requested
		 * only when no location manager exists yet.
		 */
		@Override
		public void activate(OnLocationChangedListener listener) {
				option_temp = option_loc;
				option_loc++;

				mListener = listener;
				if (mAMapLocationManager == null) {
						mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
						// 网络定位，每2秒或移动1000米更新一次
						mAMapLocationManager.requestLocationData("lbs", 2000, 1000, this);
				}
		}

		/**
		 * Stops updates and destroys the manager, then nulls it so the next activate creates and
		 * registers a new one.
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

		/**
		 * Returning null from both lets AMap draw its default info window.
		 */
		@Override
		public View getInfoContents(Marker arg0) {
				return null;
		}

		@Override
		public View getInfoWindow(Marker arg0) {
				return null;
		}

		/**
		 * Zooms to level 14, then, if a position is known, fits a one-point bounds with 20 pixels
		 * of padding, which centres the camera on it.
		 */
		@Override
		public void onMapLoaded() {
				amap.moveCamera(CameraUpdateFactory.zoomTo(14));
				amap.setMyLocationStyle(myLocationStyle);

				if (my_latlng != null) {// 还没有定位时等定位成功再移到中心
						LatLngBounds bounds = new LatLngBounds.Builder().include(my_latlng).build();
						amap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
				}
		}

		@Override
		public void onMarkerDrag(Marker marker) {

		}

		@Override
		public void onMarkerDragEnd(Marker marker) {

		}

		@Override
		public void onMarkerDragStart(Marker marker) {

		}

		@Override
		public void onInfoWindowClick(Marker marker) {

		}

		/**
		 * Tapping the user's own marker hides the detail panel; any other marker shows it. The
		 * loop then finds the tapped marker's index and fills the panel from the matching row.
		 */
		@Override
		public boolean onMarkerClick(Marker mk) {
				if (mk.equals(my_marker_temp)) {
						dingdan_xingqing.setVisibility(View.GONE);
				} else {
						dingdan_xingqing.setVisibility(View.VISIBLE);
				}
				
				
				final SharedPreferences preferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
				final SharedPreferences.Editor editor = preferences.edit();
				
				
				// The general branch shows distance with a prefix and a "km" suffix, so distance
				// "3.2" is displayed as that prefix followed by "3.2km".
				if (order_receiving_general_check.isChecked()) {
						for (int i = 0; i < list_pt_psy.size(); i++) {
								if (mk.equals(marker[i])) {
									if(amap!=null){
										order_juli.setText("距您：" + list_pt_psy.get(i).get("distance") + "km");
										// "0" shows the no-bargaining label and any other value
										// the bargaining label; a row without is_bargain throws
										// here.
										if (list_pt_psy.get(i).get("is_bargain").equals("0")) {
												order_yijiafou.setText("(不议价)");
										} else {
												order_yijiafou.setText("(议价)");
										}
										order_jiage.setText(list_pt_psy.get(i).get("order_price"));
										order_qidian.setText(list_pt_psy.get(i).get("sender_province")
												+ list_pt_psy.get(i).get("sender_city") + list_pt_psy.get(i).get("sender_county")
												+ list_pt_psy.get(i).get("sender_address"));
									
										// Type "1" shows the text address row; any other value
										// shows the picture row with the shiyitu image, which the
										// image-screen handlers open.
										if (list_pt_psy.get(i).get("consignee_addr_type").equals("1")) {
												zhongdian_1.setVisibility(View.GONE);
												zhongdian_2.setVisibility(View.VISIBLE);
												order_zhongdian.setText(list_pt_psy.get(i).get("consignee_province")
														+ list_pt_psy.get(i).get("consignee_city") + list_pt_psy.get(i).get("consignee_county")
														+ list_pt_psy.get(i).get("consignee_address"));
									
										} else {
												zhongdian_1.setVisibility(View.VISIBLE);
												zhongdian_2.setVisibility(View.GONE);
												order_chakan_img.setImageResource(R.drawable.shiyitu);
										}
										order_beizhu.setText(list_pt_psy.get(i).get("remark"));
										order_wupinleixing.setText(list_pt_psy.get(i).get("type_name"));
										// Replaces the static picture list with this order's
										// parsed consignee_addr_pic.
										consignee_addr_pic = JSONUtils.parseKeyAndValueToMapList(list_pt_psy.get(i).get("consignee_addr_pic"));
										// Saves the tapped order's id under "or_id" in the shared
										// "test" preferences.
										editor.putString("or_id", list_pt_psy.get(i).get("or_id"));
										editor.commit();
									}
								
								}
						}
				} else if (order_receiving_car_check.isChecked()) {
					
						// Same as the general branch, except that distance is shown as the raw
						// value.
						for (int i = 0; i < list_pt_psy.size(); i++) {
							if (mk.equals(marker[i])) {
								if(amap!=null){
									order_juli.setText(list_pt_psy.get(i).get("distance"));
									if (list_pt_psy.get(i).get("is_bargain").equals("0")) {
											order_yijiafou.setText("(不议价)");
									} else {
											order_yijiafou.setText("(议价)");
									}
									order_jiage.setText(list_pt_psy.get(i).get("order_price"));
									order_qidian.setText(list_pt_psy.get(i).get("sender_province")
											+ list_pt_psy.get(i).get("sender_city") + list_pt_psy.get(i).get("sender_county")
											+ list_pt_psy.get(i).get("sender_address"));
								
									if (list_pt_psy.get(i).get("consignee_addr_type").equals("1")) {
											zhongdian_1.setVisibility(View.GONE);
											zhongdian_2.setVisibility(View.VISIBLE);
											order_zhongdian.setText(list_pt_psy.get(i).get("consignee_province")
													+ list_pt_psy.get(i).get("consignee_city") + list_pt_psy.get(i).get("consignee_county")
													+ list_pt_psy.get(i).get("consignee_address"));
										
									} else {
											zhongdian_1.setVisibility(View.VISIBLE);
											zhongdian_2.setVisibility(View.GONE);
											order_chakan_img.setImageResource(R.drawable.shiyitu);
									}
									order_beizhu.setText(list_pt_psy.get(i).get("remark"));
									order_wupinleixing.setText(list_pt_psy.get(i).get("type_name"));
									consignee_addr_pic = JSONUtils.parseKeyAndValueToMapList(list_pt_psy.get(i).get("consignee_addr_pic"));
									editor.putString("or_id", list_pt_psy.get(i).get("or_id"));
									editor.commit();
								}
									
								}
						}

				}

				// Returning false leaves AMap's default marker-click handling in place as well.
				return false;
		}
}
