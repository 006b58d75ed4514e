/*
 * Shows a map centred on a location passed in the launching intent, with the screen title also
 * taken from the intent. onCreate sets up the map view and then reads "map_title" and
 * "map_cur_location". The location is converted to Baidu coordinates, drawn as the my-location
 * marker and used as the camera target at zoom 18. The map view receives resume, pause and destroy
 * calls from the matching activity lifecycle methods.
 */
package com.valrodor.uzenith.module.map;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.logic.location.LocationInfo;
import com.valrodor.uzenith.module.BaseTitleActivity;

public class OverlayMapActivity extends BaseTitleActivity {

   protected MapView mapView = null;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_map);
      setTitleBarVisible(true);

      mapView = (MapView) findView(R.id.map_view);
      // Zoom buttons are hidden, and the my-location layer is enabled so the data set below is
      // drawn as a marker.
      mapView.showZoomControls(false);
      mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
      mapView.getMap().setMyLocationEnabled(true);

      if (getIntent() != null) {
         String title = getIntent().getStringExtra("map_title");
         if (!TextUtils.isEmpty(title)) {
            setTitle(title);
         } else {
            // A missing or empty "map_title" falls back to the app name.
            setTitle(getString(R.string.app_name));
         }

         LocationInfo curLoc = getIntent().getParcelableExtra("map_cur_location");
         // Without a location extra the map keeps its default camera position and shows no marker.
         if (curLoc != null) {
            // The extra holds raw latitude and longitude, which are converted before use; accuracy
            // and direction are copied unchanged.
            LatLng target = MapUtils.convertToBaidu(new LatLng(curLoc.latitude, curLoc.longitude));
            MyLocationData data = new MyLocationData.Builder()
                  .accuracy(curLoc.radius)
                  .direction(curLoc.direction)
                  .latitude(target.latitude)
                  .longitude(target.longitude)
                  .build();
            mapView.getMap().setMyLocationData(data);

            MapStatus status = new MapStatus.Builder()
                  .target(target)
                  .zoom(18)
                  .build();
            mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
         }
      }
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
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (mapView != null) {
         mapView.onResume();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      if (mapView != null) {
         mapView.onPause();
      }
   }
}
