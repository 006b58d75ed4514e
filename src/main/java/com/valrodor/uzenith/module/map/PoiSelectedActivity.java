/*
 * Lets the user pick a place on a map and returns it to the caller as an Address under
 * "selected_poi" with RESULT_OK. A point from the map centre, a search pick, the intent or the
 * device location is reverse geocoded, and the result fills selectedAddress and the list, with
 * that address first and nearby places after it. Once the map loads, a pin is laid over its
 * centre, and every finished camera move geocodes the new centre. Location fixes arrive through a
 * broadcast receiver registered in onResume and removed in onPause.
 */
package com.valrodor.uzenith.module.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.logic.location.LocationInfo;
import com.valrodor.uzenith.module.BaseTitleActivity;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PoiSelectedActivity extends BaseTitleActivity {

   private MapView mapView = null;

   private RecyclerView poiList;
   private TextView searchBox;
   private View loadingView;
   private View centerPinView;

   private PoiAdapter adapter;

   /**
    * Head item of the list. It is set from the intent, the first fix, a search pick or each
    * successful geocode, and the my-location button clears it.
    */
   private Address selectedAddress;

   /**
    * Latest fix in raw coordinates; it is null until the first fix, and the my-location button
    * resets it to null.
    */
   private LocationInfo currentLocation;

   private GeoCoder geoCoder;

   private final OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
      @Override
      public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

      }

      @Override
      public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
         // Result fields are read only when getAddress is non-empty; the geocoded point then
         // replaces selectedAddress, so the head item follows the map centre.
         if (result != null && !TextUtils.isEmpty(result.getAddress())) {
            selectedAddress = new Address();
            selectedAddress.title = result.getAddress();
            selectedAddress.latitude = result.getLocation().latitude;
            selectedAddress.longitude = result.getLocation().longitude;
            adapter.setItems(buildPoiList(MapUtils.filterValidPois(result.getPoiList())));

            setLoading(false);
         } else {
            // A failed or empty result clears the list but keeps the previous selectedAddress.
            adapter.setItems(new ArrayList<PoiInfo>());
            setLoading(false);
         }
      }
   };

   private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Only broadcasts carrying a location extra are handled, and any such broadcast hides the
         // loading view even if the value turns out null.
         if (intent.getExtras().containsKey("key_location_info")) {
            hideLoading();
            LocationInfo loc = intent.getParcelableExtra("key_location_info");
            if (loc != null) {
               // first is read before currentLocation is overwritten, so only the first fix after
               // start, or after the my-location button, can recentre the map.
               boolean first = (currentLocation == null);
               currentLocation = loc;
               LatLng target = MapUtils.convertToBaidu(new LatLng(currentLocation.latitude, currentLocation.longitude));
               MyLocationData data = new MyLocationData.Builder()
                     .accuracy(currentLocation.radius)
                     .direction(currentLocation.direction)
                     .latitude(target.latitude)
                     .longitude(target.longitude)
                     .build();
               mapView.getMap().setMyLocationData(data);

               // When an address is already chosen from the intent or a search, the camera stays
               // where it is and only the marker moves.
               if (first && selectedAddress == null) {
                  MapStatus status = new MapStatus.Builder()
                        .target(target)
                        .zoom(18)
                        .build();
                  mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(status));

                  // A provisional address from the fix's own text gives the list a head item until
                  // the reverse geocode of the same point replaces it.
                  selectedAddress = new Address();
                  selectedAddress.title = loc.address;
                  selectedAddress.latitude = target.latitude;
                  selectedAddress.longitude = target.longitude;
                  reverseGeocode(status.target);
               }
            }
         }
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_poi_selected);
      setTitleBarVisible(true);
      setTitle(R.string.label_business_poi_selected);

      mapView = (MapView) findView(R.id.map_view);

      searchBox = (TextView) findView(R.id.search_box);
      searchBox.setHint(R.string.tip_input_company_or_address);
      ViewHelper.setClearIcon(searchBox);

      loadingView = findView(R.id.poi_loading);
      centerPinView = findView(R.id.map_center_poi);

      poiList = (RecyclerView) findView(R.id.poi_list);
      poiList.setLayoutManager(new LinearLayoutManager(this));
      poiList.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.bg_divider1)));
      adapter = new NearbyPoiItem();
      poiList.setAdapter(adapter);

      // The list starts visible and the loading view hidden until a geocode is requested.
      setLoading(false);

      setClickListenerSafe(searchBox, new OnThrottledClickListener() {
         @Override
         public void onThrottledClick(View v) {
            MapUtils.showNearbyDialog(PoiSelectedActivity.this, new PoiSearchDialog.LocationProvider() {
               @Override
               public LatLng getLocation() {
                  // The search dialog gets the raw coordinates of the last fix, or null before any
                  // fix.
                  return (currentLocation != null ? new LatLng(currentLocation.latitude, currentLocation.longitude) : null);
               }

               @Override
               public void onPoiSelected(PoiInfo poi) {
                  if (poi != null) {
                     // The picked poi becomes the head address and the map recentres on it, but
                     // selectPoi then finishes the activity right after these calls.
                     selectedAddress = MapUtils.toAddress(poi);
                     reverseGeocode(poi.location);
                     MapStatus status = new MapStatus.Builder()
                           .target(poi.location)
                           .zoom(18)
                           .build();
                     mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
                     selectPoi(poi);
                  }
               }
            });
         }
      });

      adapter.setItemListener(new OnItemClickListener() {
         @Override
         public void onItemClick(View view, int position) {
            PoiInfo info = (PoiInfo) adapter.getItem(position);
            if (info != null) {
               selectPoi(info);
            }
         }
      });

      geoCoder = GeoCoder.newInstance();
      geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

      mapView.showZoomControls(false);
      mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
      mapView.getMap().setMyLocationEnabled(true);

      if (getIntent() != null) {
         // "init_poi" holds raw coordinates, which are converted in place, so from here on
         // selectedAddress holds map coordinates like every other source.
         selectedAddress = getIntent().getParcelableExtra("init_poi");
         if (selectedAddress != null) {
            LatLng target = MapUtils.convertToBaidu(new LatLng(selectedAddress.latitude, selectedAddress.longitude));
            if (target != null) {
               selectedAddress.latitude = target.latitude;
               selectedAddress.longitude = target.longitude;
            }
         }
      }

      mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
         @Override
         public void onMapLoaded() {
            // place the pin so that its bottom tip sits on the map centre
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerPinView.getLayoutParams();
            // Example: a 1080x1200 map with a 60x90 pin gives leftMargin (1080-60)/2 = 510 and
            // topMargin 600-90 = 510, so the pin's bottom edge lands on the centre row 600.
            layoutParams.leftMargin = (mapView.getWidth() - centerPinView.getWidth()) / 2;
            layoutParams.topMargin = mapView.getHeight() / 2 - centerPinView.getHeight();
            centerPinView.setLayoutParams(layoutParams);
            centerPinView.setVisibility(View.VISIBLE);

            // Only a preset address with valid coordinates moves the camera; the geocode then
            // replaces its title with the address found at that point.
            if (selectedAddress != null && MapUtils.isValidCoordinate(selectedAddress.latitude, selectedAddress.longitude)) {
               // already inited, need to reverse geocode to title
               MapUtils.moveCamera(mapView.getMap(), new LatLng(selectedAddress.latitude, selectedAddress.longitude), 18);
               reverseGeocode(new LatLng(selectedAddress.latitude, selectedAddress.longitude));
            }
         }
      });

      mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
         @Override
         public void onMapStatusChangeStart(MapStatus mapStatus) {
         }

         @Override
         public void onMapStatusChange(MapStatus mapStatus) {
         }

         @Override
         public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Each finished pan or zoom with a valid target geocodes the new centre, so the head
            // item tracks whatever sits under the pin.
            if (mapStatus != null && MapUtils.isValidLatLng(mapStatus.target)) {
               reverseGeocode(mapStatus.target);
            }
         }
      });

      setClickListenerSafe(findView(R.id.poi_my_loc), new OnThrottledClickListener() {
         @Override
         public void onThrottledClick(View v) {
            // Clearing both fields makes the next fix count as first with no selection, so it
            // recentres the map and sets a fresh address.
            currentLocation = null;
            selectedAddress = null;
            LocationHelper.startLocation();
            showLoading();
         }
      });
   }

   @Override
   protected boolean showsTitleBar() {
      return true;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (mapView != null) {
         mapView.onDestroy();
      }
      if (geoCoder != null) {
         geoCoder.destroy();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (mapView != null) {
         mapView.onResume();
      }

      // Fixes are handled only between this call and onPause, and each resume requests a new fix.
      LocationHelper.registerReceiver2(locationReceiver);
      LocationHelper.startLocation();
   }

   @Override
   protected void onPause() {
      super.onPause();
      if (mapView != null) {
         mapView.onPause();
      }

      LocationHelper.unregisterReceiver2(locationReceiver);
   }

   /**
    * Example: with selectedAddress titled "A" and an empty company, company becomes "A" and the
    * list is A followed by each poi; a null poi list leaves only A.
    */
   private List<PoiInfo> buildPoiList(List<PoiInfo> pois) {
      List<PoiInfo> list = new ArrayList<>();
      if (selectedAddress != null) {
         if (TextUtils.isEmpty(selectedAddress.company)) {
            // This writes into selectedAddress itself, not into a copy, so the company stays
            // filled for later calls.
            selectedAddress.company = selectedAddress.title;
         }
         list.add(MapUtils.toPoiInfo(selectedAddress));
      }
      if (pois != null) {
         list.addAll(pois);
      }

      return list;
   }

   private void reverseGeocode(LatLng target) {
      // The request is asynchronous; the list stays hidden behind the loading view until
      // geoCoderListener gets a result.
      geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
      setLoading(true);
   }

   private void setLoading(boolean loading) {
      loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
      poiList.setVisibility(loading ? View.GONE : View.VISIBLE);
   }

   private void selectPoi(PoiInfo poi) {
      Address info = MapUtils.toAddress(poi);
      // The returned coordinates are replaced only when offsetCoordinate yields at least two
      // values; otherwise the poi's own coordinates are sent.
      double[] coord = MapUtils.offsetCoordinate(info.latitude, info.longitude);
      if (coord != null && coord.length >= 2) {
         info.latitude = coord[0];
         info.longitude = coord[1];
      }
      Intent data = new Intent();
      data.putExtra("selected_poi", info);
      setResult(RESULT_OK, data);
      // Both a list tap and a search pick end here, so the result is sent and the screen closes on
      // every selection.
      finish();
   }
}
