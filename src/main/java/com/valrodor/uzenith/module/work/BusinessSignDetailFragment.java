/*
 * Shows one business sign record on a map. The record is read from the "business_detail" argument
 * and the view mode from the "business_map_type" argument. Stored actual and business coordinates
 * are parsed, converted with MapUtils.convertToBaidu, and used for markers and a distance label.
 * Mode 1 centres on the business location and shows its address. Any other mode centres on the
 * actual sign location and adds a sign marker. The fragment forwards resume, pause and destroy to
 * the MapView.
 */
package com.valrodor.uzenith.module.work;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.model.AppBusinessSignResult;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.utils.ToastUtils;

public class BusinessSignDetailFragment extends TitleBarFragment {

    private MapView mapView;
    private AppBusinessSignResult signResult;
    /**
     * The point the map centres on when it opens and each time the company-location button is
     * pressed.
     */
    private LatLng targetLatLng= null;

    /**
     * 1 selects the business location. Any other value, including 0 when the argument is absent
     * (getInt defaults to 0), selects the actual sign location.
     */
    private int mapType;

    private LatLng busiLatLng;
    private LatLng actLatLng;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // A missing or null record shows a toast, closes the page and returns no view.
        if (getArguments() == null || !getArguments().containsKey("business_detail")
                || getArguments().getParcelable("business_detail") == null) {
            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_not_valid_data);
            finish();
            return null;
        }
        signResult = getArguments().getParcelable("business_detail");
        mapType = getArguments().getInt("business_map_type");
        setTitle(R.string.label_business_sign);
        View view = inflater.inflate(R.layout.layout_business_sign_detail, null);
        mapView = $(view, R.id.map_view);
        mapView.showZoomControls(false);
        mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.getMap().setMyLocationEnabled(true);// 开启定位图层
        View locationEntry = $(view, R.id.business_loc_ll);
        TextView mapLoc = $(view, R.id.map_loction);
        // 204 of 255 leaves the background about 80% opaque.
        locationEntry.getBackground().setAlpha(204);
        if (signResult.hasActGps) {
            // The coordinates are stored as strings; Double.valueOf throws NumberFormatException
            // on text that is not numeric.
            LatLng original = new LatLng(
                    Double.valueOf(signResult.actLat).doubleValue(),
                    Double.valueOf(signResult.actLng).doubleValue()
            );
            actLatLng = MapUtils.convertToBaidu(original);
        }
        if (signResult.hasBusiGps) {
            LatLng original = new LatLng(
                    Double.valueOf(signResult.busiLat).doubleValue(),
                    Double.valueOf(signResult.busiLng).doubleValue()
            );
            busiLatLng = MapUtils.convertToBaidu(original);
            // 出差地图标记
            MapUtils.addResourceMarker(
                    mapView.getMap(),
                    busiLatLng,
                    R.drawable.ic_loc_not_sign2,
                    signResult.uuid
            );
            if (actLatLng != null) {
                // The distance is in metres and the cast truncates it, so 123.7 m is shown as 123.
                StringBuffer distance = new StringBuffer("距离终点: ")
                        .append((int)DistanceUtil.getDistance(busiLatLng, actLatLng)).append("米");
                mapLoc.setText(distance);
            }
        } else {
            // Without business coordinates there is no distance to show, so the label shows the
            // signed address, or nothing when that is empty.
            mapLoc.setText(TextUtils.isEmpty(signResult.signedAddress) ? ""
                    : signResult.signedAddress);
        }

        // Mode 1 overwrites the label set above with the business address, whichever text was
        // there.
        if (mapType == 1) {
            targetLatLng = busiLatLng;
            mapLoc.setText(TextUtils.isEmpty(signResult.address) ? "" : signResult.address);
        } else {
            targetLatLng = actLatLng;
            // 签到地图标记
            if (actLatLng != null) {
                MapUtils.addResourceMarker(mapView.getMap(), actLatLng,
                        R.drawable.ic_loc_sign, signResult.uuid);
            }
        }
        // Zoom level 15 is applied only on this first positioning.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(targetLatLng)
                .zoom(15)
                .build();
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        // 公司位置
        View companyLocation = $(view, R.id.business_company_loc);
        bindClick(companyLocation, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The button only re-centres and sets no zoom, so the map keeps the user's current
                // zoom level.
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(targetLatLng)
                        .build();
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
            }
        });

        return view;
    }

    @Override
    protected String getPageName() {
        return "BusinessSignMapFragment";
    }

    @Override
    public void onResume() {
        super.onResume();

        // MapView needs the host's lifecycle calls. The null checks cover the early return in
        // getContentView, which leaves mapView unassigned.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
