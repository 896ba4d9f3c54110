package com.ixdafen.rxdrone.ui.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.favorite.FavoriteManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.search.base.LanguageType;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Google callbacks are implemented by the class itself, while the Baidu callbacks are
 * anonymous fields. Only the SDK matching useBaiduMap is initialised, so the other side's map
 * fields stay null and most of its helpers return early.
 */
public class RxMapView extends RelativeLayout implements OnMapReadyCallback,
		GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener
		,GoogleMap.OnPoiClickListener,GoogleMap.OnMyLocationChangeListener {
	private GoogleMap googleMap;
	private com.google.android.gms.maps.UiSettings googleUiSettings;
	private com.google.android.gms.maps.MapView googleMapView;
	/**
	 * Numbered icons in markerDrawables order, filled in onMapReady. The list is null until the
	 * Google map is ready and again after onDestroy.
	 */
	private List<BitmapDescriptor> googleMarkerIcons;
	/**
	 * selectedMarker is the waypoint marker currently shown with selectedIcon. droneMarker,
	 * droneTrackMarker and selfMarker are created on their first update and set back to null by
	 * clearMarkers.
	 */
	private Marker selectedMarker, droneMarker, droneTrackMarker, homeMarker,
			selfMarker;

	private Polyline waypointPolyline,dronePathPolyline;

	private UiSettings baiduUiSettings;
	MapView baiduMapView;
	BaiduMap baiduMap;
	private MyLocationData locationData;// 定位数据包围类，这里主要使用到了经纬度、精度、方向角度
	private MyLocationConfiguration.LocationMode locationMode;

	private com.baidu.mapapi.map.Polyline waypointPolylineBaidu, // 测绘航线
			trackPolyline;// 飞行轨迹航线

	/**
	 * Filled by loadBaiduIcons from markerDrawables and set to null by recycleBitmaps, so the
	 * Baidu waypoint code works only between setUpMap and onDestroy.
	 */
	private List<com.baidu.mapapi.map.BitmapDescriptor> baiduMarkerIcons;

	/**
	 * Marker at the Baidu track target. drawBaiduPath creates it together with the orange line and
	 * afterwards only moves it.
	 */
	private com.baidu.mapapi.map.Marker trackMarker;

	private com.baidu.mapapi.map.BitmapDescriptor planeBitmap,
			planeRedBitmap, markerBitmap, preMarkerBitmap;

	/**
	 * 自己的位置图标
	 */
	private com.baidu.mapapi.map.BitmapDescriptor myLocationIcon;

	/**
	 * Baidu drone marker, self-point marker and currently highlighted waypoint marker.
	 * clearBaiduOverlays nulls the first two, so the next updates add fresh overlays.
	 */
	private com.baidu.mapapi.map.Marker planeMarker,
			selfMarkerBaidu, selectedMarkerBaidu;

	private BitmapDescriptor droneIcon, droneTrackIcon, selfIcon, selectedIcon;

	/**
	 * Fetched again on every converted touch, because a Projection describes the camera as it was
	 * when it was obtained.
	 */
	private Projection projection;

	/**
	 * Android Geocoder for the Google path, created in initGoogleMap with the default locale.
	 * GeocodeTask returns null while it is unset.
	 */
	private Geocoder geocoder;

	/**
	 * Created by startBaiduLocation. restartLocation acts only when it is non-null, which never
	 * happens on the Google path.
	 */
	LocationClient baiduLocationClient;

	BaiduLocationListener baiduLocationListener;

	// ============================================<startbaidu>
	public int satelliteCount;// 卫星数量
	/**
	 * Heading in degrees from 0 up to 360, derived from the sensors and sent to the Baidu location
	 * layer as its direction.
	 */
	public float bearing = 0.0f;
	/**
	 * Own position, written by the Baidu listener, Google's onMyLocationChange and centerOnSelf.
	 * Both at 0 means no position yet: centerOnCurrentLocation refuses to center, and
	 * handleMapTouch measures taps against that point, so taps far from it are refused.
	 */
	public double latitude = 0.0, // 纬度
			longitude = 0.0;// 经度

	/** 无人机位置 */
	public double targetLatitude = 0.0, targetLongitude = 0.0;
	/** 无人机位置(火星坐标系) */
	public double droneMapLatitude = 0.0, droneMapLongitude = 0.0;
	/** 此字段为轨迹 */
	public double pathLatitude = 0.0, pathLongitude = 0.0;
	public float accuracy = 30.0f;// 百度SDK返回时会根据当前的卫星定位状态进行自动设置

	private Context context;
	private View mapLayout;
	/**
	 * Assigned at the end of setUpMap. Most users test it for null, but handleMapTouch and the
	 * Baidu listener call it directly.
	 */
	private MapCallback callback;
	/**
	 * The map kind setUpMap set up. A later change of MainApplication.isUseBaiduMap (the settings)
	 * applies to maps created after it; this map keeps driving and tearing down its own kind.
	 */
	private boolean useBaiduMap;

	/**
	 * Time of the last event forwarded in draw mode. A move is forwarded only when more than 250
	 * ms have passed since then.
	 */
	private long lastTouchTime = 0;

	/**
	 * Screen point of the last forwarded event, used as the origin for the 50-pixel move
	 * threshold.
	 */
	private int touchDownX = 0;
	private int touchDownY = 0;

	public MainApplication app;

	/**
	 * Bound to the main looper, so the recentering loop runs map camera calls on the UI thread.
	 */
	private Handler handler;

	/** 定时将地图中心移动到当前位置 */
	private static final int MSG_LOCATION_UPDATE_MARKER = 110;

	private Double lastDirection = 0.0; // 上次获取方向的角度值
	/**
	 * Upper bound for DistanceUtil.getDistance between the own position and a tapped point in
	 * waypoint, draw or follow mode. A point measured at 250 is refused with the out_fly toast and
	 * not added.
	 */
	private Double maxDistance = 200.0; // 最大允许标记离当前位置的距离

	/**
	 * Last address from either geocoder; the same string is handed to onAddressFound.
	 */
	private String address = "";

	private int locationWhere;

	/**
	 * At most 20 waypoints are accepted. markerDrawables holds 21 icons, indices 0 to 20, so the
	 * checks 0 <= index <= 20 used before icon lookups pick an existing icon.
	 */
	private int maxWaypoints = 20;
	/**
	 * List position of the last tapped waypoint, set by findTappedWaypointIndex. It starts at 0
	 * and keeps its value when a tap matches nothing.
	 */
	public int waypointIndex;
	/**
	 * Copy of waypointIndex taken before a new tap is resolved, so the old selection can get its
	 * numbered icon back.
	 */
	int previousIndex;
	// ============================================</startbaidu>

	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message == null) {
				return false;
			}
			int what = message.what;
			switch (what) {
			// Each tick re-centers without zoom and schedules the next tick in 2000 ms. The loop
			// runs until onPause, onStop or setGLocationConfiguration(false) removes the pending
			// message.
			case MSG_LOCATION_UPDATE_MARKER:
				if (handler != null) {
					centerOnCurrentLocation(false);
					Message msg = new Message();
					msg.what = MSG_LOCATION_UPDATE_MARKER;
					// Removing before sending keeps at most one pending tick, so a restart from
					// onResume or setGLocationConfiguration does not start a second loop.
					handler.removeMessages(MSG_LOCATION_UPDATE_MARKER);
					handler.sendMessageDelayed(msg, 2000);
				}
				break;
			default:
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which is the empty
			// base method for this plain Handler.
			return false;
		}
	};

	/**
	 * Every constructor inflates the layout and attaches touchListener. The Bundle constructors
	 * ignore the bundle; setUpMap takes it instead.
	 */
	public RxMapView(Context context) {
		// Inflates view_rx_map into this layout and attaches the draw-mode touch listener. The map
		// SDKs themselves start only in setUpMap.
		super(context);
		this.context = context;
		View.inflate(context, R.layout.view_rx_map, this);
		this.app = MainApplication.getInstance();
		// The main looper makes handler callbacks run on the UI thread whatever thread builds the
		// view.
		handler = new Handler(this.context.getMainLooper(), handlerCallback);
		mapLayout = findViewById(R.id.map_layout);
		mapLayout.setOnTouchListener(touchListener);
	}

	public RxMapView(Context context, Bundle mSavedInstanceState) {
		this(context);

	}

	public RxMapView(Context context, @Nullable AttributeSet attrs,
			Bundle mSavedInstanceState) {
		this(context, attrs);

	}

	public RxMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View.inflate(context, R.layout.view_rx_map, this);
		this.app = MainApplication.getInstance();
		handler = new Handler(this.context.getMainLooper(), handlerCallback);
		mapLayout = findViewById(R.id.map_layout);
		mapLayout.setOnTouchListener(touchListener);
	}

	public RxMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		View.inflate(context, R.layout.view_rx_map, this);
		this.app = MainApplication.getInstance();
		handler = new Handler(this.context.getMainLooper(), handlerCallback);
		mapLayout = findViewById(R.id.map_layout);
		mapLayout.setOnTouchListener(touchListener);
	}

	/**
	 * Needs API 21 for the four-argument RelativeLayout constructor; otherwise it does the same
	 * steps as the other constructors.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public RxMapView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		View.inflate(context, R.layout.view_rx_map, this);
		this.app = MainApplication.getInstance();
		handler = new Handler(this.context.getMainLooper(), handlerCallback);
		mapLayout = findViewById(R.id.map_layout);
		mapLayout.setOnTouchListener(touchListener);
	}

	/**
	 * Redraws every waypoint from the list after the Google map was cleared, rebuilding the route
	 * chain through lastLatLng.
	 */
	private void drawGoogleWaypoints() {
		int markerCount = waypoints.size();
		LatLng latlng = null;
		for (int i = 0; i < markerCount; i++) {

			latlng = new LatLng(waypoints.get(i).latitude,
					waypoints.get(i).longitude);
			// The icon follows the list position and the z-index follows the waypoint's type.
			// After deleting id 1 from ids 0, 1 and 2, the remaining markers show icons 0 and 1
			// but keep z-indexes 0 and 2, so taps still match the right entries.
			MarkerOptions markerOption = new MarkerOptions().position(latlng)
					.title("" + i).snippet("Population: 2,074,200")
					.icon(googleMarkerIcons.get(i)).anchor(0.5f, 0.5f)
					.zIndex(waypoints.get(i).type);
			// From the second point on, drawGoogleSegment joins lastLatLng to this point and moves
			// lastLatLng forward, so after the loop lastLatLng is the final point.
			if (i > 0) {
				// 绘制两个顶点之间的线段
				drawGoogleSegment(lastLatLng, latlng);// 当存在两个点以上才能绘制
			} else {
				lastLatLng = latlng;
			}

			// Any selection is dropped, because the marker it referred to went away with the map
			// clear that precedes this redraw.
			selectedMarker = null;
			// 将点添加到地图上，并且在地图上添加一个标记覆盖物。
			googleMap.addMarker(markerOption);

		}
	}

	/**
	 * Finds the list position of the waypoint whose type equals tappedMarkerId. If nothing matches,
	 * waypointIndex keeps its previous value.
	 */
	private void findTappedWaypointIndex() {
		for (int i = 0; i < waypoints.size(); i++) {
			if (waypoints.get(i).getType() == tappedMarkerId) {
				waypointIndex = i;
				break;
			}
		}
	}

	/**
	 * Tears down the Baidu side in this order: icons, geocoder, location client, location layer,
	 * then the view.
	 */
	private void destroyBaiduMap() {
		FavoriteManager.getInstance().destroy();
		// After recycleBitmaps the icon list is null, so no Baidu waypoint can be added or redrawn
		// after this.
		recycleBitmaps();
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		if (baiduLocationClient != null) {
			baiduLocationClient.stop();
		}
		baiduMap.setMyLocationEnabled(false);
		baiduMapView.onDestroy();
		// With the view set to null, a late location callback returns early in
		// BaiduLocationListener.
		baiduMapView = null;
	}

	/**
	 * Long presses on the Baidu map are handled exactly like taps.
	 */
	private BaiduMap.OnMapLongClickListener baiduLongClickListener = new BaiduMap.OnMapLongClickListener() {
		@Override
		public void onMapLongClick(com.baidu.mapapi.model.LatLng latLng) {
			handleMapTouch(latLng.latitude, latLng.longitude);
		}
	};

	/**
	 * Z-index of the last tapped marker: a waypoint id, -10 for drone and track markers, or 100
	 * for self markers. The click handlers ignore negative values.
	 */
	int tappedMarkerId;

	/**
	 * Shared entry for every tap. It returns false when touch is disabled or the point is out of
	 * range; otherwise it returns the result of adding the point on the active map.
	 */
	private boolean handleMapTouch(double lat, double lon) {
		Logger.info("RxMapView", "mapTouch-lat= " + lat + ",lon= " + lon);
		// callback is used without a null check here, so setUpMap must have run before any tap
		// arrives.
		if (!callback.isTouchEnabled()) {
			return false;
		}
		// The range check applies only in the modes that place points. Example: before any
		// position arrives the own position is 0,0, so a tap far from that point measures above
		// 200 and is refused.
		if (waypointMode || touchDrawEnabled || followSelf) {
			double distance = distance(latitude, longitude, lat, lon);
			if (distance > maxDistance) {
				LogHelper
						.showToastInDefaultStyle(app.getString(R.string.out_fly));
				return false;
			}
		}

		if (useBaiduMap) {
			return addBaiduWaypoint(lat, lon);
		} else {
			return addGoogleWaypoint(lat, lon);
		}

	}

	/**
	 * 添加google waypoint
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	private boolean addGoogleWaypoint(double lat, double lon) {
		// A point is refused when LanguageUtil.delta gives under 0.00001 for both latitude and
		// longitude against lastLatLng. This applies in follow mode too, and it cannot apply to
		// the first point while lastLatLng is null.
		if (lastLatLng != null) {
			double latDelta = LanguageUtil.delta(lat, lastLatLng.latitude);
			double lonDelta = LanguageUtil.delta(lon, lastLatLng.longitude);
			if (latDelta < 0.00001 && lonDelta < 0.00001) {
				Logger.info("RxMapView", "间隔太小 lat= " + latDelta + ", lon= "
						+ lonDelta);
				return false;
			}
		}
		if (waypointMode || touchDrawEnabled) {
			// Adding a point ends any selection. The highlighted marker gets its numbered icon
			// back, or icon 0 when waypointIndex is outside 0 to 20.
			if (selectedMarker != null) {
				// Exceptions from the icon swap are caught, so the new point is still added.
				try {
					if (waypointIndex >= 0 && waypointIndex <= maxWaypoints) {
						selectedMarker
								.setIcon(googleMarkerIcons.get(waypointIndex));
					} else {
						// 可能没有预先标记好的点
						selectedMarker.setIcon(googleMarkerIcons.get(0));
					}
					selectedMarker = null;
				} catch (Exception e) {
				}
			}
			int markerCount = waypoints.size();
			// At 20 points the tap is consumed with a toast and nothing is added. New markers
			// therefore use icon indices 0 to 19.
			if (markerCount == maxWaypoints) {
				LogHelper
						.showToastInDefaultStyle(app.getString(R.string.gps_limit));
				return true;
			}
			LatLng latlng = new LatLng(lat, lon);

			// The marker takes icon number markerCount and nextWaypointId as z-index. The same id
			// is passed as the first CaptureSettings argument, which the tap lookup compares
			// through getType.
			MarkerOptions markerOption = new MarkerOptions().position(latlng)
					.title("01").snippet("Population: 2,074,200")
					.icon(googleMarkerIcons.get(markerCount)).anchor(0.5f, 0.5f)
					.zIndex(nextWaypointId);
			googleMap.addMarker(markerOption);

			// The first point only seeds lastLatLng; later points add a segment starting from it.
			if (lastLatLng == null) {
				lastLatLng = latlng;
			} else {
				// 绘制两个顶点之间的线段
				drawGoogleSegment(lastLatLng, latlng);
			}
			waypoints.add(new CaptureSettings(nextWaypointId, lat, lon,
					(byte) 1, (byte) 10));
			// Ids keep increasing and are not reused after deletions. Only reset sets them back to
			// 0.
			nextWaypointId = nextWaypointId + 1;
		} else if (followSelf) {
			// In follow mode the tap moves a single self point stored with id -1 instead of adding
			// a waypoint.
			if (selfPoint == null) {
				selfPoint = new CaptureSettings(-1, lat, lon, (byte) 1, (byte) 10);
			} else {
				selfPoint.setLatitude(lat);
				selfPoint.setLongitude(lon);
			}
			updateGoogleSelfMarker();
		}
		// Returns true even when no mode is active, whereas the Baidu version returns false in
		// that case.
		return true;
	}

	/**
	 * 添加百度waypoint
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	private boolean addBaiduWaypoint(double lat, double lon) {
		// baidu
		com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(lat,
				lon);
		// Same rules as the Google version, except that the icon reset has no try block and there
		// is no near-duplicate check.
		if (waypointMode || touchDrawEnabled) {
			if (selectedMarkerBaidu != null) {
				// Restores the numbered icon of the highlighted marker, falling back to icon 0
				// outside 0 to 20.
				if (waypointIndex >= 0 && waypointIndex <= maxWaypoints) {
					selectedMarkerBaidu
							.setIcon(baiduMarkerIcons.get(waypointIndex));
				} else {
					// 可能没有预先标记好的点
					selectedMarkerBaidu.setIcon(baiduMarkerIcons.get(0));
				}
				selectedMarkerBaidu = null;
			}
			int markerCount = waypoints.size();
			// At 20 points the tap is consumed with a toast and nothing is added.
			if (markerCount == maxWaypoints) {
				LogHelper
						.showToastInDefaultStyle(app.getString(R.string.gps_limit));
				return true;
			}

			// The icon is markerCount and the z-index is nextWaypointId, the same pairing as on
			// Google, so marker taps can map back to the list.
			com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(latLng)
					.icon(baiduMarkerIcons.get(markerCount))
					.anchor(0.5f, 0.5f).flat(true).zIndex(nextWaypointId);
			if (lastBaiduLatLng == null) {
				lastBaiduLatLng = latLng;
			} else {
				// 绘制两个顶点之间的线段
				drawBaiduSegment(lastBaiduLatLng, latLng);
			}
			// The marker is made clickable so baiduMarkerListener receives taps on it, and it is
			// raised above earlier overlays.
			com.baidu.mapapi.map.Marker marker = (com.baidu.mapapi.map.Marker) (baiduMap.addOverlay(options));
			marker.setClickable(true);
			marker.setToTop();

			waypoints.add(new CaptureSettings(nextWaypointId, lat, lon,
					(byte) 1, (byte) 10));
			nextWaypointId = nextWaypointId + 1;
		} else if (followSelf) {
			if (selfPoint == null) {
				selfPoint = new CaptureSettings(-1, lat, lon, (byte) 1, (byte) 10);
			} else {
				selfPoint.setLatitude(lat);
				selfPoint.setLongitude(lon);
			}
			updateBaiduSelfMarker();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * In delete mode a tap removes the matching waypoint and rebuilds the map. Otherwise the
	 * tapped marker is highlighted and the callback is told what kind of selection happened.
	 */
	private BaiduMap.OnMarkerClickListener baiduMarkerListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
			// The z-index carries the waypoint id, so taps on drone and track markers give -10 and
			// are ignored below.
			tappedMarkerId = marker.getZIndex();
			Logger.info("RxMapView", "baidu map-id = " + marker.getId() + ", ZIndex = " + marker.getZIndex()
					+ ", infoID = " + tappedMarkerId);
			if (deleteMode) {
				int info = tappedMarkerId;
				if (info < 0) {
					return false;
				}

				// waypointIndex is set to -1 first so that a tap matching no waypoint can be
				// detected; its old value is restored in that case.
				int lastIndex = waypointIndex;
				waypointIndex = -1;
				findTappedWaypointIndex();// 获取是第几个标点
				if (waypointIndex < 0) {
					waypointIndex = lastIndex;
					return false;
				}
				// Removes by list position, so findTappedWaypointIndex must have matched. The whole map is
				// then cleared and rebuilt from the list.
				waypoints.remove(waypointIndex);
				// Equal sizes after removal mean the removed point was the last one, so the
				// segment chain must restart from the new last point. Removing the only point
				// clears lastBaiduLatLng.
				if (waypoints.size() == waypointIndex) {
					// 删除的是航点的终点,重新为lastLatLng赋最后一个值
					Logger.info("RxMapView", "dele tail");
					if (waypoints.size() - 1 >= 0) {
						lastBaiduLatLng = new com.baidu.mapapi.model.LatLng(
								waypoints.get(waypoints.size() - 1).latitude,
								waypoints.get(waypoints.size() - 1).longitude);
					} else {
						lastBaiduLatLng = null;
					}
				}

				Logger.info("gpstest", waypoints.size() + " -index:" + waypointIndex);
				// Clearing drops every overlay, so the drone marker and all waypoints are put back
				// from the stored state right after.
				baiduMap.clear();
				// Uses the raw drone coordinates, which setDronePosition converts again before
				// drawing.
				setDronePosition(targetLatitude, targetLongitude);
				drawBaiduWaypoints();
			} else {
				if (marker == null) {
					return false;
				}
				// Saved before findTappedWaypointIndex overwrites waypointIndex, so the previously selected
				// marker can get its numbered icon back.
				previousIndex = waypointIndex;// 保存上次点击的点的下标

				int info = tappedMarkerId;
				if (info < 0) {
					return false;
				}
				findTappedWaypointIndex();// 最新点击的点的下标

				// Outside follow mode the tapped marker becomes the selection and shows
				// preMarkerBitmap.
				if (!followSelf) {
					// 重置上一次选中的标记样式
					if (selectedMarkerBaidu != null) {
						// The previously highlighted marker gets its numbered icon back, or icon 0
						// when previousIndex lies outside 0 to 20.
						if (previousIndex < 0 || previousIndex > maxWaypoints) {
							// 可能没有预先标记好的点
							selectedMarkerBaidu.setIcon(baiduMarkerIcons.get(0));
						} else {
							selectedMarkerBaidu
									.setIcon(baiduMarkerIcons.get(previousIndex));
						}
					}
					selectedMarkerBaidu = marker;

					if (selectedMarkerBaidu != null) {
						selectedMarkerBaidu.setIcon(preMarkerBitmap);
					}

					// With no waypoints, or an index above the list size, MARKER_MEASURE is not
					// sent and the tap returns false.
					if (waypoints.size() == 0) {
						return false;
					}
					int waypointCount = waypoints.size();
					if (waypointCount < waypointIndex) {
						return false;
					}
					// The callback receives MARKER_MEASURE and then MARKER_ALL for a waypoint
					// selection.
					if (callback != null) {
						callback.onMarkerAction(MapCallback.MARKER_MEASURE);
					}
				} else { // 当自动跟随地图方式
					// In follow mode any marker tap with a non-negative z-index reports
					// MARKER_FOLLOW_SELF and highlights the self marker, provided a self point
					// exists.
					if (selfPoint != null) {
						if (callback != null) {
							callback.onMarkerAction(MapCallback.MARKER_FOLLOW_SELF);
						}
						if (selfMarkerBaidu != null) {
							selfMarkerBaidu.setIcon(preMarkerBitmap);
						}
					}
				}
				if (callback != null) {
					callback.onMarkerAction(MapCallback.MARKER_ALL);
				}
			}
			// Every path that gets here consumes the tap.
			return true;
		}
	};

	private BaiduMap.OnMapClickListener baiduClickListener = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(com.baidu.mapapi.model.LatLng latLng) {
			handleMapTouch(latLng.latitude, latLng.longitude);
		}

		@Override
		public void onMapPoiClick(MapPoi mapPoi) {
			// POI taps use the POI's position and go through the same path as a plain tap.
			handleMapTouch(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude);
		}
	};

	/**
	 * Draw mode turns on touchListener's forwarding and lets handleMapTouch add points just as
	 * waypointMode does.
	 */
	public boolean touchDrawEnabled = false;

	/**
	 * 是否定时将地图中心移动到当前位置
	 */
	public boolean autoLocationRestart = false;

	/**
	 * 绘制模式下，按下和移动超过一定距离时把触摸点传给地图
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Outside draw mode the event is left to the map views unchanged.
			if (!touchDrawEnabled) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 按下
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();
				event.setAction(MotionEvent.ACTION_DOWN);
				setUpViewEventToMapView(event);
				// Starts the 250 ms interval that gates the following move events.
				lastTouchTime = System.currentTimeMillis();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// 移动
				double distance = LanguageUtil.pixelDistance((int) event.getX(), (int) event.getY(),
						touchDownX, touchDownY);
				// A move is re-sent as a down event only after more than 250 ms and more than 50
				// pixels from the last forwarded point, so a drag drops points spaced along the
				// stroke. Example: 60 px after 300 ms is forwarded, while 40 px after 300 ms or 60
				// px after 200 ms is not.
				if ((System.currentTimeMillis() - lastTouchTime) > 250) {
					Logger.info("RxMapView", "getDistance:" + distance);
					if (distance > 50.0) {
						// The forwarded point becomes the new origin and start time for the next
						// check.
						lastTouchTime = System.currentTimeMillis();
						touchDownX = (int) event.getX();
						touchDownY = (int) event.getY();
						event.setAction(MotionEvent.ACTION_DOWN);
						setUpViewEventToMapView(event);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 抬起
				event.setAction(MotionEvent.ACTION_UP);
				// The up event is forwarded as well. On Google it becomes one more point unless it
				// lands within the near-duplicate threshold of the last one.
				setUpViewEventToMapView(event);
			}
			// Consuming every event in draw mode keeps the rest of the gesture coming to this
			// listener.
			return true;
		}
	};

	/** 重置航线 */
	public void reset() {
		// Clears overlays on whichever map exists, which also drops selfPoint, then empties the
		// list, restarts ids at 0 and puts the drone marker back.
		clearAll();
		waypoints.clear();
		nextWaypointId = 0;
		setDronePosition(targetLatitude, targetLongitude);
	}

	/**
	 * Follow mode: taps move the self point, and marker taps report MARKER_FOLLOW_SELF.
	 */
	public boolean followSelf = false;

	/** 标记一个点，item样式根据index不同而不同 */
	public boolean waypointMode = false;

	/**
	 * Planned route in tap order. The list position decides the icon number, and each entry's type
	 * holds the id used as the marker z-index.
	 */
	public List<CaptureSettings> waypoints = new ArrayList<>();

	/** 删除航点模式 */
	public boolean deleteMode = false;

	/** 计算水平距离 */
	private double distance(double fromLat, double fromLng, double toLat,
			double toLng) {
		// The Baidu utility is used for both map kinds. It takes plain numbers, so both points
		// must be in the same coordinate system for the result to mean anything.
		return DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(
						fromLat, fromLng),
				new com.baidu.mapapi.model.LatLng(toLat, toLng));
	}

	public void moveToLocation(double latitude, double longitude) {
		// Converts with CoordinateUtil.convertBack before moving. Both camera calls are made; the
		// one whose map is null does nothing, and the other jumps to the maximum zoom minus 4.
		CoordinateUtil.Pair pair = CoordinateUtil
				.convertBack(latitude, longitude);
		moveBaiduCamera(pair.getLatitude(), pair.getLongitude());

		moveGoogleCamera(pair.getLatitude(), pair.getLongitude());
	}

	// ============================================<baiduMap>
	private void recycleBitmaps() {
		// Releases every Baidu descriptor made by loadBaiduIcons.
		if (planeBitmap != null) {
			planeBitmap.recycle();
		}
		if (planeRedBitmap != null) {
			planeRedBitmap.recycle();
		}
		if (markerBitmap != null) {
			markerBitmap.recycle();
		}
		if (preMarkerBitmap != null) {
			preMarkerBitmap.recycle();
		}
		for (int i = 0; i < baiduMarkerIcons.size(); i++) {
			if (baiduMarkerIcons.get(i) != null) {
				baiduMarkerIcons.get(i).recycle();
			}
		}
		baiduMarkerIcons.clear();
		baiduMarkerIcons = null;
	}

	private void pauseBaiduMap() {
		if (baiduMapView != null) {
			baiduMapView.onPause();
		}
	}

	private void resumeBaiduMap() {
		if (baiduMapView != null) {
			baiduMapView.onResume();
		}
	}

	public float getCurrentRadius() {
		return accuracy;
	}

	public CoordinateUtil.Pair getSelfWGS84() {
		// Needs selfPoint, which stays null until a tap in follow mode and becomes null again
		// after clearAll or reset.
		return CoordinateUtil.pair(selfPoint.latitude, selfPoint.longitude);
	}

	/**
	 * Centers on the converted drone position. Overlook 0 removes any tilt; zoomin also jumps to
	 * the maximum zoom, otherwise the zoom is kept.
	 */
	private void animateBaiduCenter(boolean zoomin) {
		if (baiduMap == null) {
			return;
		}
		com.baidu.mapapi.model.LatLng locationLatLng = new com.baidu.mapapi.model.LatLng(
				droneMapLatitude, droneMapLongitude);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.overlook(0);
		if (zoomin) {
			builder.target(locationLatLng).zoom(baiduMap.getMaxZoomLevel());
		} else {
			builder.target(locationLatLng);
		}
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
	}

	/**
	 * Same as animateBaiduCenter, but it targets the own position.
	 */
	private void animateBaiduToCurrent(boolean zoomin) {
		if (baiduMap == null) {
			return;
		}
		com.baidu.mapapi.model.LatLng locationLatLng = new com.baidu.mapapi.model.LatLng(
				latitude, longitude);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.overlook(0);
		if (zoomin) {
			builder.target(locationLatLng).zoom(baiduMap.getMaxZoomLevel());
		} else {
			builder.target(locationLatLng);
		}
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
	}

	private void moveBaiduCamera(double latitude, double longitude) {
		if (baiduMap != null) {
			MapStatus.Builder builder = new MapStatus.Builder();
			// Fixed zoom of four levels below the maximum, applied at once without animation.
			builder.zoom(baiduMap.getMaxZoomLevel()-4);
			builder.target(new com.baidu.mapapi.model.LatLng(latitude, longitude));
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
			baiduMap.setMapStatus(u);
		}

	}

	/**
	 * A target with either coordinate exactly 0 counts as absent, which matches what resetTrack
	 * writes.
	 */
	public boolean hasTarget() {
		return (pathLatitude != 0.0 && pathLongitude != 0.0);
	}

	/**
	 * Nulls the marker references so the next updates add new overlays, and resets lastBaiduLatLng
	 * so the route chain starts over.
	 */
	private void clearBaiduOverlays() {
		if (baiduMap != null) {
			baiduMap.clear();
			lastBaiduLatLng = null;
			planeMarker = null;
			trackMarker = null;
			selfMarkerBaidu = null;
			selfPoint = null;
		}
	}
	// ============================================</baiduMap>

	private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

	// ============================================<googleMap>
	private void initGoogleMap(Bundle mSavedInstanceState) {
		// Takes the nested MapView state under MAPVIEW_BUNDLE_KEY if the host saved one.
		// getMapAsync calls onMapReady later; until then googleMap is null and the Google helpers
		// do nothing.
		Bundle mapViewBundle = null;
		if (mSavedInstanceState != null) {
			mapViewBundle = mSavedInstanceState
					.getBundle(MAPVIEW_BUNDLE_KEY);
		}

		googleMapView = (com.google.android.gms.maps.MapView) findViewById(R.id.googlemapView);
		googleMapView.onCreate(mapViewBundle);
		googleMapView.getMapAsync(this);
		googleMapView.setVisibility(View.VISIBLE);

		geocoder = new Geocoder(context, Locale.getDefault());

	}

	/**
	 * @param latLng1
	 *            起点
	 * @param latLng2
	 *            终点
	 */
	private void drawGoogleSegment(LatLng latLng1, LatLng latLng2) {

		// Each segment is a separate blue polyline; waypointPolyline keeps a reference to the
		// latest one only.
		com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions()
				.color(0xFF0048FF);
		polylineOptions.add(latLng1);
		polylineOptions.add(latLng2);
		waypointPolyline = googleMap.addPolyline(polylineOptions);
		waypointPolyline.setClickable(false);
		// Moving lastLatLng to the end point keeps the chain going for the next point.
		lastLatLng = latLng2;

		// lastWaypoint is created empty by the first segment and takes the end point on later
		// ones.
		if (lastWaypoint != null) {
			lastWaypoint.latitude = latLng2.latitude;
			lastWaypoint.longitude = latLng2.longitude;
		} else {
			lastWaypoint = new CaptureSettings();
		}
	}

	// ============================================</googleMap>

	public interface MapCallback {
		/**
		 * Checked on every tap; false makes handleMapTouch ignore the tap.
		 */
		public boolean isTouchEnabled();

		/**
		 * Called on each Baidu location update with the coordinates after any substitution from
		 * the app's last location.
		 */
		public boolean onLocationUpdate(double latitude, double longitude);

		/**
		 * A marker tap sends at most one of MARKER_FOLLOW_SELF and MARKER_MEASURE, followed by
		 * MARKER_ALL.
		 */
		public boolean onMarkerAction(int markerIndex);

		/**
		 * Called with the found address. On the Google path it can run inside GeocodeTask on
		 * whatever thread ran the task.
		 */
		public boolean onAddressFound(String address);

		static final int MARKER_FOLLOW_SELF = 0;
		static final int MARKER_MEASURE = 1;
		static final int MARKER_ALL = 2;
	}

	public CoordinateUtil.Pair getCurrentWGS84() {
		return CoordinateUtil.pair(latitude, longitude);
	}

	/** 设置地图类型。可选参数：普通地图|卫星地图 */
	public void setMapType(int mapType) {
		// The same int goes to both SDKs, and only the initialised one applies it.
		setBDMapType(mapType);
		setGMapType(mapType);
	}

	/**
	 * The flag picks the zoom: maximum on Baidu, maximum minus 2 on Google, with the zoom
	 * unchanged when false.
	 */
	public void centerOnDrone(boolean withAnimation) {
		if (useBaiduMap) {
			animateBaiduCenter(withAnimation);
		} else {
			animateGoogleToDrone(withAnimation);
		}
	}

	/**
	 * Uses the map kind captured in setUpMap, so the teardown matches the map that was actually
	 * built.
	 */
	public void onDestroy() {
		if (useBaiduMap) {
			destroyBaiduMap();
		} else {
			clearIconFields();
			googleMapView.onDestroy();
		}
	}

	/**
	 * The Google branch also stops the recentering loop. Sensors stay registered until onStop.
	 */
	public void onPause() {
		if (useBaiduMap) {
			pauseBaiduMap();//baidu
		} else {
			if (handler != null) {
				handler.removeMessages(MSG_LOCATION_UPDATE_MARKER);
			}
			if (googleMapView != null) {
				googleMapView.onPause();
			}
		}

	}

	public void onResume() {
		if (useBaiduMap) {
			resumeBaiduMap();//baidu
		} else {
			if (googleMapView != null) {
				googleMapView.onResume();
			}
			// The recentering loop restarts after 2 s, only for Google and only when following was
			// requested.
			if (autoLocationRestart && handler!=null) {
				Message msg = new Message();
				msg.what = MSG_LOCATION_UPDATE_MARKER;
				handler.removeMessages(MSG_LOCATION_UPDATE_MARKER);
				handler.sendMessageDelayed(msg, 2000);
			}

		}
		// Sensors are registered on every resume for either map, but only once setUpMap has created
		// sensorManager.
		if (sensorManager!=null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(sensorListener, magnetometer,
					SensorManager.SENSOR_DELAY_UI);
		}

	}

	/**
	 * Only the Google MapView needs the start call.
	 */
	public void onStart() {
		if (!useBaiduMap) {
			if (googleMapView != null){
				googleMapView.onStart();
			}

		}
	}

	public void onStop() {
		if (!useBaiduMap) {
			if (handler!=null) {
				handler.removeMessages(MSG_LOCATION_UPDATE_MARKER);
			}
			if (googleMapView != null) {
				googleMapView.onStop();
			}

		}
		// Unregisters for either map, which needs sensorManager to have been set by setUpMap.
		sensorManager.unregisterListener(sensorListener);
	}

	/**
	 * Baidu answers asynchronously through its geocoder listener.
	 */
	public void requestAddress(double latitude, double longitude) {
		if (useBaiduMap) {
			reverseGeocodeBaidu(latitude, longitude);
		} else {
			Location mLocation = new Location("get");
			mLocation.setLatitude(latitude);
			mLocation.setLongitude(longitude);
			// Calling doInBackground directly runs the Geocoder lookup on the caller's thread.
			// onAddressFound is called before this method returns, and onPostExecute is not
			// involved.
			geocodeTask.doInBackground(mLocation);
		}
	}

	/**
	 * One instance, used by requestAddress through direct doInBackground calls.
	 */
	private GeocodeTask geocodeTask = new GeocodeTask();

	/**
	 * Zeroing makes hasTarget false and redrawTrack a no-op; the drawn track stays until the
	 * overlays are cleared.
	 */
	public void resetTrack() {
		pathLatitude = 0;
		pathLongitude = 0;
	}

	/**
	 * Only the Baidu client is restarted. On the Google path the client was never created, so this
	 * does nothing.
	 */
	public void restartLocation() {
		restartBaiduLocation();
	}

	/**
	 * 按保存的轨迹目标点重新绘制航线
	 */
	public void redrawTrack() {
		// A target with either coordinate at 0 is treated as unset.
		if (pathLatitude == 0.0 || pathLongitude == 0.0) {
			return;
		}
		if (useBaiduMap) {
			// 绘制航线
			drawBaiduPath(pathLatitude, pathLongitude);
		} else {
			// 绘制航线
			drawGooglePath(pathLatitude, pathLongitude);
		}
	}

	/**
	 * 移动无人机的方向
	 */
	public void setDroneDirect(float derict) {
		// Only the marker of the active map exists, so one of the two calls applies. The degrees
		// are passed unchanged to each SDK's rotation setter.
		if (planeMarker != null){
			planeMarker.setRotate(derict);
		}

		if (droneMarker != null) {
			droneMarker.setRotation(derict);
		}
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		setBDScrollGesturesEnabled(enabled);
		setGScrollGesturesEnabled(enabled);
	}

	public void setAllGesturesEnabled(boolean enabled) {
		setBDAllGesturesEnabled(enabled);
		setGAllGesturesEnabled(enabled);
	}

	/**
	 * On Google the change is skipped when neither location permission is granted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		setBDLocationEnabled(enabled);
		setGLocationEnabled(enabled);
	}

	/** 是否自动跟随跟随移动 */
	public void setMyLocationConfiguration(boolean follow) {
		// autoLocationRestart is stored first so that a later onResume knows whether to restart
		// the Google loop.
		autoLocationRestart = follow;
		setBDLocationConfiguration(follow);
		setGLocationConfiguration(follow);

	}

	/** 自动跟随并放大显示方向 */
	private void centerOnSelf(boolean zoomin) {

		// Reads Google's own location, moves the camera without animation and copies the position
		// into latitude and longitude. If no location is available, the exception is caught and
		// the camera and fields stay unchanged.
		if (googleMap != null) {
			try {
				LatLng currentPosition = new LatLng(googleMap.getMyLocation().getLatitude(),
						googleMap.getMyLocation().getLongitude());
				float maxZoomLevel = googleMap.getMaxZoomLevel();
				if (zoomin) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							currentPosition, googleMap.getMaxZoomLevel()));
				} else {
					googleMap.moveCamera(CameraUpdateFactory
							.newLatLng(currentPosition));
				}
				Logger.info("RxMapView","getBearing = " + googleMap.getMyLocation().getBearing());
				latitude = currentPosition.latitude;
				longitude = currentPosition.longitude;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Moves the camera to the converted drone position without animation, to the maximum zoom
	 * minus 2 when zoomin is set. An exception from the bearing log comes after the move, so the
	 * move stands.
	 */
	private void animateGoogleToDrone(boolean zoomin) {
		if (googleMap != null) {
			try {
				LatLng currentPosition = new LatLng(droneMapLatitude,
						droneMapLongitude);
				float maxZoomLevel = googleMap.getMaxZoomLevel();
				if (zoomin) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							currentPosition, googleMap.getMaxZoomLevel()-2));
				} else {
					googleMap.moveCamera(CameraUpdateFactory
							.newLatLng(currentPosition));
				}
				Logger.info("RxMapView","getBearing = "
						+ googleMap.getMyLocation().getBearing());
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Jumps to four levels below the maximum zoom. Errors are caught and leave the camera where it
	 * was.
	 */
	private void moveGoogleCamera(double latitude, double longitude) {
		if (googleMap != null) {
			try {
				LatLng currentPosition = new LatLng(latitude,
						longitude);
				float maxZoomLevel = googleMap.getMaxZoomLevel();
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						currentPosition, maxZoomLevel-4));
			} catch (Exception e) {

			}
		}
	}

	public void setUpViewEventToMapView(MotionEvent e) {
		if (useBaiduMap) {
			setBDUpViewEventToMapView(e);
		} else {
			setGUpViewEventToMapView(e);
		}
	}

	// =========================================baiduMap========================================
	private void initBaiduMap() {
		// Gets the map, hides the zoom buttons, enables the location layer, starts location
		// updates and then installs the tap listeners. baiduLocationListener must already exist,
		// which setUpMap ensures.
		baiduMapView = (MapView) findViewById(R.id.baidumapView);
		baiduMapView.setVisibility(View.VISIBLE);
		baiduMapView.showZoomControls(false);// 隐藏缩放map

		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		baiduMap = baiduMapView.getMap();
		baiduUiSettings = baiduMap.getUiSettings();
		baiduMap.changeLocationLayerOrder(true);

		//启用内置的自定义定位图层效果
		baiduMap.setMyLocationEnabled(true);

		startBaiduLocation();

		baiduMap.setOnMapClickListener(baiduClickListener);
		baiduMap.setOnMapLongClickListener(baiduLongClickListener);
		baiduMap.setOnMarkerClickListener(baiduMarkerListener);
		// Needed by reverseGeocodeBaidu and destroyed in destroyBaiduMap.
		geoCoder = GeoCoder.newInstance();
		FavoriteManager.getInstance().init();
	}

	private void startBaiduLocation() {
		try {
			// Built from the application context, so the client does not hold this view's context.
			baiduLocationClient = new LocationClient(context.getApplicationContext());
			//注册监听函数
			baiduLocationClient.registerLocationListener(baiduLocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// Requests gcj02 coordinates with an update every 1000 ms, so on the Baidu path
			// latitude and longitude are in that system.
			option.setCoorType("gcj02");
			option.setScanSpan(1000);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setOpenAutoNotifyMode(0, 0, 1);
			option.setLocationPurpose(LocationClientOption.BDLocationPurpose.Transport);
			option.setLocationNotify(true);
			option.setNeedDeviceDirect(true);
			baiduLocationClient.setLocOption(option);
			baiduLocationClient.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void restartBaiduLocation() {
		if (baiduLocationClient != null) {
			// A running client is restarted; a stopped one is started.
			if (baiduLocationClient.isStarted()) {
				baiduLocationClient.restart();
				Logger.info("baidu_location_result", "restart");
			} else {
				baiduLocationClient.start();
				Logger.info("baidu_location_result", "start");
			}
		}
	}

	private void setBDMapType(int mapType) {
		if (baiduMap != null) {
			baiduMap.setMapType(mapType);
		}
	}

	private void setGMapType(int mapType) {
		if (googleMap != null) {
			googleMap.setMapType(mapType);
		}
	}

	private void setBDUpViewEventToMapView(MotionEvent e) {
		if (baiduMapView != null) {
			baiduMapView.setUpViewEventToMapView(e);
		}
	}

	private void setGUpViewEventToMapView(MotionEvent e) {
		if (googleMap == null) {
			return;
		}
		// Converts the view-relative point with the current projection and adds it as a tap, so
		// every forwarded event, including the up event, goes through handleMapTouch.
		Point p = new Point((int) e.getX(), (int) e.getY()); // 左上角为(0,0)
		projection = googleMap.getProjection();
		LatLng latLng = projection.fromScreenLocation(p);
		Logger.info("RxMapView", "X = " + e.getX() + ", Y = " + e.getY());
		handleMapTouch(latLng.latitude, latLng.longitude);
	}

	private void setBDAllGesturesEnabled(boolean enable) {
		if (baiduUiSettings != null) {
			baiduUiSettings.setAllGesturesEnabled(enable);
		}
	}

	private void setGAllGesturesEnabled(boolean enable) {
		if (googleUiSettings != null) {
			googleUiSettings.setAllGesturesEnabled(enable);
		}
	}

	private void setBDScrollGesturesEnabled(boolean enable) {
		if (baiduUiSettings != null) {
			baiduUiSettings.setScrollGesturesEnabled(enable);
		}
	}

	private void setGScrollGesturesEnabled(boolean enable) {
		if (googleUiSettings != null) {
			googleUiSettings.setScrollGesturesEnabled(enable);
		}
	}

	/**
	 * Switches between FOLLOWING and NORMAL with direction display on. Both branches also animate
	 * the overlook back to 0.
	 */
	private void setBDLocationConfiguration(boolean follow) {
		if (baiduMap != null) {
			if (follow) {
				locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				MyLocationConfiguration configuration = new MyLocationConfiguration(
						locationMode, true, myLocationIcon);
				baiduMap.setMyLocationConfiguration(configuration);
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.overlook(0);
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			} else {
				locationMode = MyLocationConfiguration.LocationMode.NORMAL;
				MyLocationConfiguration configuration = new MyLocationConfiguration(
						locationMode, true, myLocationIcon);
				baiduMap.setMyLocationConfiguration(configuration);
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.overlook(0);
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}
	}

	private void setGLocationConfiguration(boolean follow) {

		if (googleMap != null) {
			// The first tick comes after 500 ms; the handler callback then repeats it every 2000
			// ms.
			if (follow) {
				Message msg = new Message();
				msg.what = MSG_LOCATION_UPDATE_MARKER;
				if (handler != null) {
					handler.removeMessages(MSG_LOCATION_UPDATE_MARKER);
					handler.sendMessageDelayed(msg, 500);
				}
			} else {
				if (handler != null) {
					handler.removeMessages(MSG_LOCATION_UPDATE_MARKER);
				}
			}
		}
	}

	private void setBDLocationEnabled(boolean enabled) {
		if (baiduMap != null) {
			baiduMap.setMyLocationEnabled(enabled);
		}
	}

	private void setGLocationEnabled(boolean enabled) {

		if (googleMap != null) {
			// Without fine or coarse location permission the layer is left as it is.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			googleMap.setMyLocationEnabled(enabled);
		}
	}

	public void setUpMap(Bundle mSavedInstanceState, MapCallback callback) {
		// sensorManager must be set here before onResume registers or onStop unregisters the
		// listeners.
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		new GpsLocationListener();
		// Created before initBaiduMap, which registers it with the location client.
		baiduLocationListener = new BaiduLocationListener();
		useBaiduMap = MainApplication.isUseBaiduMap;
		if (useBaiduMap) {
			// Icons are loaded before the map starts so that markers and listeners can use them.
			loadBaiduIcons();
			initBaiduMap();
		} else {
			// The Google map becomes usable only once onMapReady runs.
			initGoogleMap(mSavedInstanceState);
		}
		this.callback = callback;
	}

	public CoordinateUtil.Pair convertCoordinate(double latitude, double longitude) {
		return CoordinateUtil.pair(latitude, longitude);
	}

	public double getDistanceOfDrone() {
		getCurrentWGS84();
		// Converts the raw drone target with CoordinateUtil.convert and measures from it to the
		// own position.
		CoordinateUtil.Pair convertedDrone = CoordinateUtil.convert(targetLatitude, targetLongitude);
		return distance(convertedDrone.getLatitude(), convertedDrone.getLongitude(), latitude,
				longitude);
	}

	/**
	 * 21 numbered icons, index 0 to 20. Both icon lists are built from this array in the same
	 * order, so list index equals marker number.
	 */
	int[] markerDrawables = {R.drawable.ic_marker0, R.drawable.ic_marker1,
			R.drawable.ic_marker2, R.drawable.ic_marker3, R.drawable.ic_marker4,
			R.drawable.ic_marker5, R.drawable.ic_marker6, R.drawable.ic_marker7,
			R.drawable.ic_marker8, R.drawable.ic_marker9,
			R.drawable.ic_marker10, R.drawable.ic_marker11,
			R.drawable.ic_marker12, R.drawable.ic_marker13,
			R.drawable.ic_marker14, R.drawable.ic_marker15,
			R.drawable.ic_marker16, R.drawable.ic_marker17,
			R.drawable.ic_marker18, R.drawable.ic_marker19,
			R.drawable.ic_marker20};

	/**
	 * End of the Google route chain, where the next segment starts. It is null before the first
	 * point, after clearMarkers and after deleting the last remaining point.
	 */
	private LatLng lastLatLng;

	/**
	 * End of the Baidu route chain, with the same rules as lastLatLng.
	 */
	private com.baidu.mapapi.model.LatLng lastBaiduLatLng;

	private CaptureSettings lastWaypoint;

	/**
	 * Id for the next waypoint, used as both marker z-index and list entry id.
	 */
	private int nextWaypointId = 0;

	/**
	 * Point chosen by a tap in follow mode, stored with id -1.
	 */
	public CaptureSettings selfPoint;//选定的位置

	/**
	 * reverseGeocodeBaidu returns without a request while this is null, as on the Google path.
	 */
	private GeoCoder geoCoder;

	private SensorManager sensorManager;

	private Sensor accelerometer;
	private Sensor magnetometer;

	/**
	 * Combines the latest accelerometer and magnetometer readings into a heading on every event
	 * from either sensor.
	 */
	SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Get the type of sensor, and retrieve that sensor data
			switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					// A copy is kept because a SensorEvent's values array may be reused for later
					// events.
					gravity = event.values.clone();
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					geomagnetic = event.values.clone();
					break;
			}
			// Use the accelerometer and magnetometer to determine orientation of
			// the device
			SensorManager.getRotationMatrix(rotationMatrix, null, gravity,
					geomagnetic);
			// orientation[0] is the azimuth in radians, from -pi to pi.
			SensorManager.getOrientation(rotationMatrix, orientation);
			// Convert to degrees from radians
			bearing = (float) Math.toDegrees(orientation[0]);
			// Maps -180 to 180 onto 0 to 360; for example -90 becomes 270.
			if (bearing < 0) {
				bearing += 360;
			}
			// The int cast drops the fraction, so 270.8 is passed on as 270 and overwrites
			// bearing.
			setBDLocationData((int) bearing);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Scratch arrays reused across events; sizes 3, 9 and 3 match what getRotationMatrix and
	 * getOrientation expect.
	 */
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] rotationMatrix = new float[9];
	float[] orientation = new float[3];

	/**
	 * Must run before initBaiduMap; recycleBitmaps releases all of these.
	 */
	private void loadBaiduIcons() {
		planeBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.plane_path);
		planeRedBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.plane_path_red);

		markerBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		preMarkerBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.id_marker_pre);
		baiduMarkerIcons = new ArrayList<com.baidu.mapapi.map.BitmapDescriptor>();
		for (int i = 0; i < markerDrawables.length; i++) {
			com.baidu.mapapi.map.BitmapDescriptor markerIcon = BitmapDescriptorFactory
					.fromResource(markerDrawables[i]);
			baiduMarkerIcons.add(markerIcon);
		}
	}

	private void loadGoogleIcons() {
		// MapsInitializer runs first so that BitmapDescriptorFactory can be used. The drone and
		// track icons share one drawable.
		MapsInitializer.initialize(context.getApplicationContext());
		droneIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory
				.fromResource(R.drawable.plane_path);
		droneTrackIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory
				.fromResource(R.drawable.plane_path);
		selfIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		selectedIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory
				.fromResource(R.drawable.id_marker_pre);
		googleMarkerIcons = new ArrayList<BitmapDescriptor>();
		for (int i = 0; i < markerDrawables.length; i++) {
			BitmapDescriptor markerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory
					.fromResource(markerDrawables[i]);
			googleMarkerIcons.add(markerIcon);
		}
	}

	/**
	 * Drops the Google icon references on destroy.
	 */
	private void clearIconFields() {
		droneIcon = null;
		droneTrackIcon = null;
		selfIcon = null;
		selectedIcon = null;
		if (googleMarkerIcons != null) {
			googleMarkerIcons.clear();
		}
		googleMarkerIcons = null;
	}

	/**
	 * Same chain rule as drawGoogleSegment, as a 10-wide blue polyline.
	 */
	private void drawBaiduSegment(com.baidu.mapapi.model.LatLng latLng1,
			com.baidu.mapapi.model.LatLng latLng2) {
		List<com.baidu.mapapi.model.LatLng> latLngs = new ArrayList<>();
		latLngs.add(latLng1);
		latLngs.add(latLng2);
		PolylineOptions overlayOptions = new PolylineOptions()
				.width(10).color(0xFF0048FF).points(latLngs).clickable(false);
		waypointPolylineBaidu = (com.baidu.mapapi.map.Polyline) baiduMap
				.addOverlay(overlayOptions);
		waypointPolylineBaidu.setFocus(false);

		lastBaiduLatLng = latLng2;

		if (lastWaypoint != null) {
			lastWaypoint.latitude = latLng2.latitude;
			lastWaypoint.longitude = latLng2.longitude;
		} else {
			lastWaypoint = new CaptureSettings();
		}
	}

	/**
	 * Baidu counterpart of drawGoogleWaypoints: icon by list position and z-index from the entry's
	 * type.
	 */
	private void drawBaiduWaypoints() {
		com.baidu.mapapi.model.LatLng latLng1 = null;
		int waypointCount = waypoints.size();
		for (int i = 0; i < waypointCount; i++) {
			com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(
					waypoints.get(i).latitude, waypoints.get(i).longitude);
			com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions()
					.icon(baiduMarkerIcons.get(i)).position(latLng)
					.anchor(0.5f, 0.5f).zIndex(waypoints.get(i).type);
			if (i > 0) {
				// 绘制两个顶点之间的线段
				drawBaiduSegment(latLng1, latLng);
			} else {
				lastBaiduLatLng = latLng;
			}
			// latLng1 keeps the previous point for the next segment; drawBaiduSegment leaves
			// lastBaiduLatLng at the final point.
			latLng1 = latLng;
			com.baidu.mapapi.map.Marker marker = (com.baidu.mapapi.map.Marker) baiduMap.addOverlay(options);
			marker.setToTop();
		}
	}

	/**
	 * Draws an orange line from the own position to the target with a red plane marker at the
	 * target. The first call creates both overlays; later calls move them.
	 */
	private void drawBaiduPath(double droneLatitude, double droneLongitude) {
		if (null == baiduMap) {
			return;
		}
		com.baidu.mapapi.model.LatLng latLngDrone = new com.baidu.mapapi.model.LatLng(
				latitude, longitude);

		com.baidu.mapapi.model.LatLng latLngTarget = new com.baidu.mapapi.model.LatLng(
				droneLatitude, droneLongitude);
		if (null == trackMarker) {
			com.baidu.mapapi.map.MarkerOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
					.position(latLngTarget).icon(planeRedBitmap)
					.anchor(0.5f, 0.5f).flat(true).zIndex(-10);
			trackMarker = (com.baidu.mapapi.map.Marker) baiduMap.addOverlay(overlayOptions);
			trackMarker.setToTop();
			List<com.baidu.mapapi.model.LatLng> latLngs = new ArrayList<>();
			latLngs.add(latLngDrone);
			latLngs.add(latLngTarget);
			// 添加绘图参数 添加在地图上显示的顶点数据添加线段
			PolylineOptions polylineOptions = new PolylineOptions().width(10)
					.color(0xFFFF8C00).points(latLngs).clickable(false);
			trackPolyline = (com.baidu.mapapi.map.Polyline) baiduMap.addOverlay(polylineOptions);
			trackPolyline.setFocus(false);
		} else {
			trackMarker.setPosition(latLngTarget);
			trackMarker.setToTop();
			List<com.baidu.mapapi.model.LatLng> latLngs = new ArrayList<>();
			latLngs.add(latLngDrone);
			latLngs.add(latLngTarget);
			trackPolyline.setPoints(latLngs);
			trackPolyline.setFocus(false);
		}
	}

	/**
	 * Same orange line as on Baidu, but here the marker sits at the own position rather than at
	 * the target.
	 */
	private void drawGooglePath(double droneLatitude, double droneLongitude) {
		if (null ==  googleMap) {
			return;
		}
		LatLng latLngDrone = new LatLng(latitude, longitude);
		LatLng latLngTarget = new LatLng(droneLatitude, droneLongitude);
		if (null == droneTrackMarker) {
			MarkerOptions markerOption = new MarkerOptions().position(latLngDrone).title("Drone")
					.icon(droneTrackIcon).anchor(0.5f, 0.5f).zIndex(-10);
			droneTrackMarker =  googleMap.addMarker(markerOption);
			// 添加绘图参数 添加在地图上显示的顶点数据添加线段
			com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions()
					.color(0xFFFF8C00);
			polylineOptions.add(latLngDrone);
			polylineOptions.add(latLngTarget);
			dronePathPolyline =  googleMap.addPolyline(polylineOptions);
			dronePathPolyline.setClickable(false);
		} else {
			droneTrackMarker.setPosition(latLngDrone);

			List<LatLng> latLngs = new ArrayList<>();
			latLngs.add(latLngDrone);
			latLngs.add(latLngTarget);
			dronePathPolyline.setPoints(latLngs);
			dronePathPolyline.setClickable(false);
		}
	}

	/**
	 * Replaces the direction and keeps the stored position and accuracy.
	 */
	private void setBDLocationData(double bearing) {
		this.bearing = (float) bearing;
		if (useBaiduMap) {
			locationData = new MyLocationData.Builder()
					.accuracy(accuracy)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(this.bearing).latitude(latitude)
					.longitude(longitude).build();
			// baiduMap is set whenever useBaiduMap is true, because initBaiduMap created it.
			baiduMap.setMyLocationData(locationData);
		}

		lastDirection = bearing;
	}

	/**
	 * Adds the plane marker on the first call and moves it afterwards, keeping it on top.
	 */
	private void updateBaiduDrone(double latitude, double longitude) {
		if (baiduMap == null) {
			return;
		}
		com.baidu.mapapi.model.LatLng targetLatLng = new com.baidu.mapapi.model.LatLng(
				latitude, longitude);
		if (planeMarker == null) {
			com.baidu.mapapi.map.MarkerOptions planeOverlayOptions = new com.baidu.mapapi.map.MarkerOptions()
					.position(targetLatLng).icon(planeBitmap).anchor(0.5f, 0.5f)
					.flat(true).zIndex(-10);
			planeMarker = (com.baidu.mapapi.map.Marker) baiduMap
					.addOverlay(planeOverlayOptions);
			planeMarker.setToTop();
		} else {
			planeMarker.setPosition(targetLatLng);
			planeMarker.setToTop();
		}
	}

	/**
	 * Adds the drone marker on the first call and moves it afterwards.
	 */
	private void updateGoogleDrone(double latitude, double longitude) {
		if (googleMap == null) {
			return;
		}
		LatLng currentPosition = new LatLng(latitude, longitude);
		if (droneMarker == null) {
			MarkerOptions markerOption = new MarkerOptions().position(currentPosition)
					.title("Drone")
					.icon(droneIcon).anchor(0.5f, 0.5f).zIndex(-10);
			droneMarker = googleMap.addMarker(markerOption);
		} else {
			droneMarker.setPosition(currentPosition);
		}
	}

	/**
	 * Only acts in follow mode with a self point. Setting markerBitmap again removes the highlight
	 * left by a marker tap.
	 */
	private void updateBaiduSelfMarker() {
		if (!followSelf || selfPoint == null) {
			return;
		}
		com.baidu.mapapi.model.LatLng selfLatLng = new com.baidu.mapapi.model.LatLng(
				selfPoint.latitude, selfPoint.longitude);
		if (selfMarkerBaidu == null) {
			// Z-index 100 is non-negative, so a tap on this marker passes the click handler's id
			// check.
			com.baidu.mapapi.map.MarkerOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
					.position(selfLatLng).icon(markerBitmap).anchor(0.5f, 0.5f)
					.flat(true).zIndex(100);
			selfMarkerBaidu = (com.baidu.mapapi.map.Marker) baiduMap
					.addOverlay(overlayOptions);
			selfMarkerBaidu.setToTop();
		} else {
			selfMarkerBaidu.setIcon(markerBitmap);
			selfMarkerBaidu.setPosition(selfLatLng);
			selfMarkerBaidu.setToTop();
		}
	}

	/**
	 * Google counterpart: selfIcon replaces selectedIcon from an earlier tap.
	 */
	private void updateGoogleSelfMarker() {
		if (!followSelf || selfPoint == null) {
			return;
		}
		if (selfMarker == null) {
			LatLng currentPosition = new LatLng(selfPoint.latitude, selfPoint.longitude);
			MarkerOptions markerOption = new MarkerOptions().position(currentPosition)
					.title("-1")
					.snippet("Population: 2,074,200")
					.icon(selfIcon).anchor(0.5f, 0.5f).zIndex(100);
			selfMarker = googleMap.addMarker(markerOption);
		} else {
			selfMarker.setIcon(selfIcon);
			LatLng currentPosition = new LatLng(selfPoint.latitude, selfPoint.longitude);
			selfMarker.setPosition(currentPosition);
		}
	}

	// =====================================================================================
	// =====================================================================================

	/**
	 * 飞行轨迹的目标点
	 */
	public void setTrackTarget(double latitude, double longitude) {
		if (useBaiduMap) {
			// 绘制航线
			drawBaiduPath(latitude, longitude);
		} else {
			// 绘制航线
			drawGooglePath(latitude, longitude);
		}
		// Stored after drawing so that redrawTrack can repeat the same target.
		pathLatitude = latitude;
		pathLongitude = longitude;
	}

	public void setDronePosition(double latitude, double longitude) {

		// The raw coordinates are kept for redraws after map clears, and the converted ones for
		// camera moves; only the converted pair is drawn.
		targetLatitude = latitude;
		targetLongitude = longitude;

		CoordinateUtil.Pair pair = CoordinateUtil.convert(latitude,
				longitude);
		droneMapLatitude = pair.getLatitude();
		droneMapLongitude = pair.getLongitude();
		// baidu
		if (useBaiduMap) {
			updateBaiduDrone(pair.getLatitude(), pair.getLongitude());
		} else {
			updateGoogleDrone(pair.getLatitude(), pair.getLongitude());
		}
	}

	public void clearAll() {
		// Only the active map is non-null, so only its clear has any effect.
		clearBaiduOverlays();
		clearMarkers();
	}

	private void clearMarkers() {
		if (googleMap != null) {
			// Clears the route chain and marker references, so later updates create new markers
			// and the next waypoint starts a new chain.
			googleMap.clear();
			lastLatLng = null;
			if (selectedMarker != null) {
				selectedMarker.remove();
				selectedMarker = null;
			}
			if (droneMarker != null) {
				droneMarker.remove();
				droneMarker = null;
			}
			if (droneTrackMarker != null) {
				droneTrackMarker.remove();
				droneTrackMarker = null;
			}
			if (homeMarker != null) {
				homeMarker.remove();
				homeMarker = null;
			}
			if (selfMarker != null) {
				selfMarker.remove();
				selfMarker = null;
			}
			selfPoint = null;
		}
	}

	@Override
	public void onMapReady(GoogleMap gMap) {
		// Icons and listeners are set up here because the map object exists only from this point.
		googleMap = gMap;
		Logger.info("RxMapView", "onMapReady");
		googleUiSettings = googleMap.getUiSettings();

		// 添加标记
		loadGoogleIcons();
		// 地图大小按钮控制
		googleUiSettings.setZoomControlsEnabled(false);
		// 指南针
		googleUiSettings.setCompassEnabled(true);
		// 自己的位置按钮
		googleUiSettings.setMyLocationButtonEnabled(false);
		googleUiSettings.setScrollGesturesEnabled(true);
		googleUiSettings.setZoomGesturesEnabled(true);
		googleUiSettings.setTiltGesturesEnabled(true);
		googleUiSettings.setRotateGesturesEnabled(true);

		// 设置了3D建筑信息
		googleMap.setBuildingsEnabled(true);

		// Listeners are installed before the permission check, so taps work even when the
		// my-location layer stays off.
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMapLongClickListener(this);
		googleMap.setOnPoiClickListener(this);
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnMyLocationChangeListener(this);

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// 显示自己位置
		Logger.info("RxMapView","setMyLocationEnabled: true");
		googleMap.setMyLocationEnabled(true);
		Logger.info("RxMapView", "isBuildingsEnabled: " + googleMap.isBuildingsEnabled());
		Logger.info("RxMapView", "isBuildingsEnabled: " + googleMap);
	}

	@Override
	public void onMyLocationChange(Location location) {
		Logger.info("RxMapView", "google-onMyLocationChange " + location.getLatitude() + " - "
				+ location.getLongitude());
		// Google's source for the own position used by handleMapTouch and the path drawing.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		location.getAccuracy();
	}

	/** 将地图中心移动到当前位置 */
	public void centerOnCurrentLocation(boolean zoomin) {
		// A 0,0 position means no position yet and aborts with a toast.
		if (latitude == 0 && longitude == 0) {
			LogHelper
					.showToast(R.string.msg_mapgps_fail);
			return;
		} else {
			// Double.MIN_VALUE in both fields is treated as a failed location: a toast is shown
			// and the app's last location is used, if any, before centering goes on.
			if (latitude == Double.MIN_VALUE && longitude == Double.MIN_VALUE) {
				LogHelper
						.showToast(R.string.msg_mapgps_fail);
				Location lastLocation = app.lastLocation;
				if(lastLocation!=null){
					latitude = lastLocation.getLatitude();
					longitude = app.lastLocation.getLongitude();
				}
			}
		}

		// Both are called; the one whose map is null returns, and centerOnSelf may also refresh
		// latitude and longitude from Google.
		animateBaiduToCurrent(zoomin);
		centerOnSelf(zoomin);
	}

	private void reverseGeocodeBaidu(double lat, double lng) {
		if (geoCoder == null) {
			return;
		}
		// The listener is set anew on each request; the callback receives the address only when
		// the SDK reports NO_ERROR.
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
				if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
					//详细地址获取失败
				} else {
					//获取地理编码结果
					address = geoCodeResult.getAddress();
					geoCodeResult.getConfidence();
					if (callback != null) {
						callback.onAddressFound(address);
					}
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
					//详细地址获取失败
				} else {
					//获取反向地理编码结果
					address = reverseGeoCodeResult.getAddress();
					reverseGeoCodeResult.getCityCode();
					if (callback != null) {
						callback.onAddressFound(address);
					}
				}
			}
		});
		// English unless the app locale's language contains zh.
		LanguageType languageType = LanguageType.LanguageTypeEnglish;
		String language = LanguageUtil.getLocale().getLanguage();
		if (language.contains("zh")) {
			languageType = LanguageType.LanguageTypeChinese;
		}
		// Searches within radius 200 around the point.
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
				.language(languageType)
				.location(new com.baidu.mapapi.model.LatLng(lat, lng))
				.newVersion(1)
				.radius(200));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Logger.info("RxMapView","google marker-is = " + marker.getId() + ", ZIndex = "
				+ marker.getZIndex());
		tappedMarkerId = (int) marker.getZIndex();
		if (deleteMode) {
			marker.getId();
			int info = tappedMarkerId;
			if (info < 0) {
				return false;
			}

			// -1 marks no match while searching, and the old index is restored when nothing
			// matches.
			int lastIndex = waypointIndex;
			waypointIndex = -1;
			findTappedWaypointIndex();// 获取是第几个标点
			if (waypointIndex < 0) {
				waypointIndex = lastIndex;
				return false;
			}
			// Removes by list position; the whole map is then cleared and rebuilt from the list.
			waypoints.remove(waypointIndex);
			// 重绘同时检查，删除的如果是航点的终点，则重新为lastLatLng赋值
			if (waypoints.size() == waypointIndex) {
				Logger.info("RxMapView", "dele tail");
				if (waypoints.size() - 1 >= 0) {
					lastLatLng = new LatLng(
							waypoints.get(waypoints.size() - 1).latitude,
							waypoints.get(waypoints.size() - 1).longitude);
				} else {
					lastLatLng = null;
				}
			}
			Logger.info("RxMapView",
					waypoints.size() + " -index:" + waypointIndex);
			// Clearing removes every overlay, so the drone marker and the waypoints are redrawn
			// next.
			googleMap.clear();
			setDronePosition(targetLatitude, targetLongitude);
			drawGoogleWaypoints();
		} else {
			if (marker == null) {
				return false;
			}
			previousIndex = waypointIndex;//保存上次点击的点的下标

			marker.getId();
			int info = tappedMarkerId;
			if (info < 0) {
				return false;
			}
			findTappedWaypointIndex();//最新点击的点的下标

			// In follow mode the self marker is highlighted before MARKER_FOLLOW_SELF is sent, and
			// the message needs an existing selfPoint.
			if (followSelf) {// 当自动跟随地图方式
				if (selfMarker != null) {
					selfMarker.setIcon(selectedIcon);// 已经选中
				}
				if (selfPoint != null) {
					if (callback != null) {
						callback.onMarkerAction(MapCallback.MARKER_FOLLOW_SELF);
					}
				}
			} else {
				// 重置上一次选中的标记样式
				if (selectedMarker != null) {
					// The old selection gets its numbered icon back, or icon 0 outside 0 to 20.
					if (previousIndex < 0 || previousIndex > maxWaypoints) {
						// 可能没有预先标记好的点
						selectedMarker.setIcon(googleMarkerIcons.get(0));
					} else {
						selectedMarker
								.setIcon(googleMarkerIcons.get(previousIndex));
					}
				}

				selectedMarker = marker;// 保存刚点击的点的marker

				if (selectedMarker != null) {
					selectedMarker.setIcon(selectedIcon);
				}
				if (waypoints.size() == 0) {
					return false;
				}
				int markerCount = waypoints.size();
				// An index above the list size stops here, before MARKER_MEASURE.
				if (markerCount < waypointIndex) {
					return false;
				}
				if (callback != null) {
					callback.onMarkerAction(MapCallback.MARKER_MEASURE);
				}
			}
			if (callback != null) {
				callback.onMarkerAction(MapCallback.MARKER_ALL);
			}

		}
		return true;
	}

	/**
	 * Turns a Location into the first address line with Android's Geocoder. It returns null for
	 * missing input, a missing geocoder or an I/O error, and an empty string when no address is
	 * found.
	 */
	public class GeocodeTask extends AsyncTask<Location, Void, String> {
		@Override
		protected String doInBackground(Location... params) {

			if (params.length > 0) {
				if (params[0] == null) {
					return null;
				}
			} else {
				return null;
			}
			List<Address> addList = null; // 解析地址所得到的结果，因为地址翻译是不精确的，得到的是一系列相似的地址结果
			if (geocoder == null) {
				return null;
			}
			try {
				// Asks for at most one result and reads only the first.
				addList = geocoder.getFromLocation(params[0].getLatitude(),
						params[0].getLongitude(), 1);
				if (addList != null && addList.size() > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("经度：")
							.append(addList.get(0).getLongitude() * 1E6)
							.append("\n");
					sb.append("纬度：")
							.append(addList.get(0).getLatitude() * 1E6)
							.append("\n");
					sb.append("国家：").append(addList.get(0).getCountryName())
							.append("\n");
					sb.append("省：").append(addList.get(0).getAdminArea())
							.append("\n");
					sb.append("城市：").append(addList.get(0).getLocality())
							.append("\n");
					sb.append("名称：").append(addList.get(0).getAddressLine(1))
							.append("\n");
					sb.append("街道：").append(addList.get(0).getAddressLine(0));
					String addressTiled = addList.get(0).getAddressLine(0);
					String city = addList.get(0).getLocality();
					String state = addList.get(0).getAdminArea();
					String zip = addList.get(0).getPostalCode();
					String country = addList.get(0).getCountryCode();
					// The callback receives the first address line.
					address = addressTiled;
					if (callback != null) {
						callback.onAddressFound(address);
					}

					return address;
				} else {
					return "";
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// When run through execute, this calls onAddressFound a second time, after the call in
			// doInBackground.
			if (result!=null && result != "" && callback != null) {
				callback.onAddressFound(address);
			}
		}
	}

	private class BaiduLocationListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Does nothing once destroyBaiduMap has set the view to null.
			if (location == null || baiduMapView == null) {
				return;
			}
			// Location types are only logged.
			if (location.getLocType() == 66) {
				Logger.info("baidu_location_result", "offline location success");
			} else if (location.getLocType() == 67) {
				Logger.info("baidu_location_result", "offline location fail");
			} else {
				Logger.info("baidu_location_result", "location type = " + location.getLocType());
			}
			locationWhere = location.getLocationWhere();
			// Double.MIN_VALUE in both coordinates is treated as a failed location, and the app's
			// last location replaces it when there is one.
			if (location.getLatitude() == Double.MIN_VALUE && location.getLongitude() == Double.MIN_VALUE) {
				// 定位失败时使用应用保存的最后位置
				Location lastLocation = app.lastLocation;
				if (lastLocation != null) {
					latitude = lastLocation.getLatitude();
					longitude = app.lastLocation.getLongitude();
				} else {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			} else {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			satelliteCount = location.getSatelliteNumber();
			// accuracy takes the SDK radius, which getCurrentRadius and setBDLocationData then
			// use.
			accuracy = location.getRadius();
			// The location layer gets the SDK's own coordinates with the sensor heading, not the
			// substituted position.
			locationData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(bearing).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locationData);
			// Called without a null check; callback is assigned at the end of setUpMap.
			callback.onLocationUpdate(latitude, longitude);
		}
	}

	/**
	 * Logs each position with its accuracy, bearing and timestamp and changes no state of the
	 * view.
	 */
	private class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			location.getBearing();
			location.getElapsedRealtimeNanos();
			// The accuracy getters need API 26.
			if (Build.VERSION.SDK_INT >= 26) {
				location.getBearingAccuracyDegrees();
				location.getVerticalAccuracyMeters();
				location.getSpeedAccuracyMetersPerSecond();
			}
			Logger.info("RxMapView", "位置变化 getLatitude: " + location.getLatitude() + ",getLongitude: "
					+ location.getLongitude() + ",getAccuracy: " + location.getAccuracy() + ",getBearing: "
					+ location.getBearing() + ",getElapsedRealtimeNanos: " + location.getElapsedRealtimeNanos());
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
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Google taps go through the same path as Baidu taps.
		handleMapTouch(latLng.latitude, latLng.longitude);
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// Long presses are treated exactly like taps.
		handleMapTouch(latLng.latitude, latLng.longitude);
	}

	@Override
	public void onPoiClick(PointOfInterest pointOfInterest) {
		// POI taps add a point at the POI's position.
		handleMapTouch(pointOfInterest.latLng.latitude,pointOfInterest.latLng.longitude);
	}

}
