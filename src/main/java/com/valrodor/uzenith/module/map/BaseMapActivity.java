/*
 * Hosts a single map view under a title bar and passes the activity's resume, pause and destroy
 * events on to it. Each of these calls is guarded by a null check on mapView, which is set in
 * onCreate after the layout is inflated.
 */
package com.valrodor.uzenith.module.map;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.module.BaseTitleActivity;

public class BaseMapActivity extends BaseTitleActivity {

   protected MapView mapView = null;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_map);
      setTitleBarVisible(true);

      mapView = (MapView) findView(R.id.map_view);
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
