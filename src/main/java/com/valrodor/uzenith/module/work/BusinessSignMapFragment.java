/*
 * Shows today's business sign records as markers on a Baidu map and lets the user select one to
 * see its details and sign it. Records come from the "business_locations" argument and are drawn
 * by renderRecords once the map has loaded. They are redrawn after a successful sign, which also
 * clears any selection. A marker click goes through selectSign, which owns the highlight overlays
 * and the selectedSign/selectedMarker pair, and slides the detail panel in or out. A location
 * receiver, registered only between onResume and onPause, feeds the my-location dot and centres
 * the map on the first fix when there are no records.
 */
package com.valrodor.uzenith.module.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.BusinessRecordsResult;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.logic.location.LocationInfo;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessSignMapFragment extends TitleBarFragment {

	private MapView mapView;

	private LocationInfo locationInfo;

	private PoiInfo poiInfo;

	private View panel;

	private TextView companyView;

	private TextView dateView;

	private TextView addressView;

	private TextView applyTimeView;

	private TextView memoView;

	private TextView signButton;

	/**
	 * Read from the fragment arguments and may be null; renderRecords and the marker click handler
	 * both read its todayList, and a successful sign swaps the returned item into its list.
	 */
	private BusinessRecordsResult records;

	/**
	 * Set and cleared together with selectedMarker, so selectSign can restore the previous
	 * marker's normal icon before highlighting another one.
	 */
	private BusinessSign selectedSign;

	private Marker selectedMarker;

	/**
	 * Highlight overlays for the current selection: a larger marker, a range circle and an
	 * actual-location marker. selectSign removes them one by one; renderRecords only empties the
	 * list because the map clear has already removed them.
	 */
	private List<Overlay> overlays = new ArrayList<>();

	@Override
	protected boolean isTitleVisibleDefault() {
		return true;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		setTitle(R.string.label_business_sign);

		View mainView = inflater.inflate(R.layout.layout_business_sign_map, null);
		panel = $(mainView, R.id.business_sign_panel);
		companyView = (TextView) $(mainView, R.id.business_company);
		dateView = (TextView) $(mainView, R.id.business_date);
		addressView = (TextView) $(mainView, R.id.business_address);
		applyTimeView = (TextView) $(mainView, R.id.business_apply_time);
		memoView = (TextView) $(mainView, R.id.business_memo);
		signButton = (TextView) $(mainView, R.id.business_sign);
		mapView = (MapView) $(mainView, R.id.map_view);
		mapView.showZoomControls(false);
		mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mapView.getMap().setMyLocationEnabled(true);
		// The handler reads selectedSign.uuid, so it relies on a sign being selected whenever the
		// button can be tapped; showSignDetail shows the button only for a pending sign.
		bindClick(signButton, new OnThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				showLoading(true);
				BusinessSignUtils.submitBusinessSign(BusinessSignMapFragment.this, selectedSign.uuid, getFragmentId(), new BusinessSignUtils.BusinessSignCallback() {
					@Override
					public void onSigned(BusinessSign sign) {
						// After the record is replaced, renderRecords redraws every marker from
						// todayList and drops the selection, so the panel slides away once the
						// sign succeeds.
						if (records != null) {
							ListUtils.replaceItem(records.list, sign);
						}
						renderRecords(records);
						showLoading(false);
					}

					@Override
					public void onSignFailed() {
						showLoading(false);
					}
				});
			}
		});

		records = getArguments().getParcelable("business_locations");

		// A record is found by matching the "overlay_id" extra against record uuids. Markers
		// without the extra, or with an id that matches no record, are ignored. Returning true
		// marks every marker click as handled.
		mapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle bundle = marker.getExtraInfo();
				if (bundle != null) {
					String id = bundle.getString("overlay_id");
					if (!TextUtils.isEmpty(id)) {
						for (BusinessSign item : records.todayList) {
							if (id.equals(item.uuid)) {
								selectSign(marker, item);
								break;
							}
						}
					}
				}
				return true;
			}
		});

		// Markers and the camera are set only after the map reports it has loaded; the bounds fit
		// also uses the MapView's current width and height.
		mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				renderRecords(records);
			}
		});

		return mainView;
	}

	@Override
	protected String getPageName() {
		return "BusinessSignMapFragment";
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}

		// Registration here is paired with the unregister in onPause, so location broadcasts are
		// handled only while the page is resumed. Location is restarted on each resume.
		LocationHelper.registerReceiver2(locationReceiver);
		LocationHelper.startLocation();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
		LocationHelper.unregisterReceiver2(locationReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	/**
	 * A null result or an empty todayList returns early and leaves the current map, markers and
	 * selection untouched.
	 */
	private void renderRecords(BusinessRecordsResult result) {
		if (result == null || result.todayList.size() == 0) {
			return;
		}

		setPanelVisible(false);
		mapView.getMap().clear();
		overlays.clear();
		selectedSign = null;
		selectedMarker = null;

		for (BusinessSign item : result.todayList) {
			// Records whose business location fails isValidLatLng get no marker. Each marker is
			// labelled with busiTimeBegin and tagged with the uuid that the click handler matches;
			// the icon depends on whether signing is still pending.
			if (MapUtils.isValidLatLng(item.getBusiLoc())) {
				LatLng loc = MapUtils.convertToBaidu(item.getBusiLoc());
				if (BusinessSignUtils.isSignPending(item)) {
					MapUtils.addMarker(getActivity(), mapView.getMap(), loc, item.busiTimeBegin, R.drawable.ic_loc_not_sign1, item.uuid);
				} else {
					MapUtils.addMarker(getActivity(), mapView.getMap(), loc, item.busiTimeBegin, R.drawable.ic_loc_sign1, item.uuid);
				}
			}
		}

		List<LatLng> points = new ArrayList<>();
		for (BusinessSign item : result.todayList) {
			if (MapUtils.isValidLatLng(item.getBusiLoc())) {
				points.add(MapUtils.convertToBaidu(item.getBusiLoc()));
			}
		}

		// With one valid point the map centres on it at zoom 15 instead of fitting a bounds that
		// would have no size. Two or more points are fitted to the view size. If boundsOf returns
		// null, the camera stays where it was.
		if (points.size() == 1) {
			MapStatus status = new MapStatus.Builder().target(points.get(0)).zoom(15).build();
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
		} else {
			LatLngBounds bounds = MapUtils.boundsOf(points);
			if (bounds != null) {
				mapView.getMap().setMapStatus(MapUtils.newBoundsUpdate(bounds, mapView.getWidth(), mapView.getHeight()));
			}
		}
	}

	/**
	 * Each call first removes the previous highlight overlays and restores the previous marker's
	 * normal icon, then either deselects or selects the tapped sign.
	 */
	private void selectSign(Marker marker, BusinessSign bs) {
		if (overlays != null && overlays.size() > 0) {
			for (Overlay overlay : overlays) {
				overlay.remove();
			}
			overlays.clear();
		}

		if (selectedSign != null && selectedMarker != null) {
			if (BusinessSignUtils.isSignPending(selectedSign)) {
				selectedMarker.setIcon(MapUtils.createMarkerIcon(getActivity(), selectedSign.busiTimeBegin, R.drawable.ic_loc_not_sign1));
			} else {
				selectedMarker.setIcon(MapUtils.createMarkerIcon(getActivity(), selectedSign.busiTimeBegin, R.drawable.ic_loc_sign1));
			}
		}

		// a second click on the selected sign deselects it
		if (selectedSign != null && selectedSign.equals(bs)) {
			selectedSign = null;
			selectedMarker = null;
			setPanelVisible(false);
		} else {
			selectedSign = bs;
			selectedMarker = marker;
			// The highlight is added only when the business location is valid. The circle radius
			// is signValidRange cast to int, so a range of 150.7 draws as 150. The actual-location
			// marker below is added without that validity check.
			LatLng loc = MapUtils.convertToBaidu(bs.getBusiLoc());
			if (MapUtils.isValidLatLng(bs.getBusiLoc())) {
				if (BusinessSignUtils.isSignPending(bs)) {
					overlays.add(MapUtils.addResourceMarker(mapView.getMap(), loc, R.drawable.ic_loc_not_sign2, bs.uuid));
				} else {
					overlays.add(MapUtils.addResourceMarker(mapView.getMap(), loc, R.drawable.ic_loc_sign2, bs.uuid));
				}
				overlays.add(MapUtils.addRangeCircle(mapView.getMap(), loc, (int) bs.signValidRange, bs.uuid));
			}

			LatLng actLoc = MapUtils.convertToBaidu(bs.getActLoc());

			overlays.add(MapUtils.addResourceMarker(mapView.getMap(), actLoc, R.drawable.ic_loc_sign, bs.uuid));

			setPanelVisible(true);
			showSignDetail(bs);
		}
	}

	/**
	 * Empty or null fields are shown as empty text. The sign button is visible only while signing
	 * is pending, and applySignButtonStyle styles it by status.
	 */
	private void showSignDetail(BusinessSign item) {
		if (item != null) {
			companyView.setText(TextUtils.isEmpty(item.company) ? "" : item.company);
			dateView.setText(TextUtils.isEmpty(item.busiDate) ? "" : item.busiDate);
			addressView.setText(TextUtils.isEmpty(item.address) ? "" : item.address);
			applyTimeView.setText(TextUtils.isEmpty(item.busiTimeRange) ? "" : item.busiTimeRange);
			memoView.setText(TextUtils.isEmpty(item.memo) ? "" : item.memo);
			signButton.setVisibility(BusinessSignUtils.isSignPending(item) ? View.VISIBLE : View.GONE);
			BusinessSignUtils.applySignButtonStyle(signButton, item.status);
		}
	}

	/**
	 * The panel slides up from one screen height below its place and becomes VISIBLE when the
	 * animation starts. It slides back down and becomes INVISIBLE only when that animation ends.
	 * Each branch checks the current visibility first, so a request for the state the panel
	 * already shows does nothing.
	 */
	private void setPanelVisible(boolean visible) {
		if (visible) {
			if (panel.getVisibility() != View.VISIBLE) {
				com.nineoldandroids.view.ViewHelper.setTranslationY(panel, DeviceUtils2.getScreenHeight(UZenithApplication.sGlobalContext));
				com.nineoldandroids.view.ViewPropertyAnimator.animate(panel).translationY(0.0F).setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
						panel.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {

					}

					@Override
					public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

					}

					@Override
					public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

					}
				});
			}
		} else {
			if (panel.getVisibility() == View.VISIBLE) {
				com.nineoldandroids.view.ViewPropertyAnimator.animate(panel).translationY(DeviceUtils2.getScreenHeight(UZenithApplication.sGlobalContext)).setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

					}

					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
						panel.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

					}

					@Override
					public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

					}
				});
			}
		}
	}

	/**
	 * Intents without "key_location_info", or with a null value, are ignored. init is true only
	 * for the first fix this fragment receives, because locationInfo is null until then.
	 */
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras().containsKey("key_location_info")) {
				LocationInfo location = intent.getParcelableExtra("key_location_info");
				if (location != null) {
					boolean init = locationInfo == null;
					locationInfo = location;

					if (poiInfo == null || poiInfo.location == null) {
						// The fix is converted to Baidu coordinates before it is passed to the
						// my-location layer and used as a camera target.
						LatLng target = MapUtils.convertToBaidu(new LatLng(locationInfo.latitude, locationInfo.longitude));

						MyLocationData locationData = new MyLocationData.Builder()
								.accuracy(locationInfo.radius)
								.direction(locationInfo.direction)
								.latitude(target.latitude)
								.longitude(target.longitude)
								.build();
						mapView.getMap().setMyLocationData(locationData);

						// centre on the first fix only when there are no records to show
						if (init) {
							if (records == null || records.todayList == null || records.todayList.size() == 0) {
								MapStatus status = new MapStatus.Builder().target(target).zoom(18).build();
								mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
							}
						}
					}
				}
			}
		}
	};
}
