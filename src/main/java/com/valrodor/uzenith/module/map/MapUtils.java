/*
 * Static helpers for the map module. They open the POI search dialog, check and convert
 * coordinates, add markers and range circles to a BaiduMap, and move its camera. They also
 * translate between PoiInfo search results and the app's Address model. Any overlay added here can
 * carry an optional string under "overlay_id" in its extra-info bundle, so callers can tell
 * overlays apart later. Text marker icons are drawn by one shared MarkerBitmapFactory that is
 * created on first use, so an icon set on it carries over to later calls.
 */
package com.valrodor.uzenith.module.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.Address;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {
    /**
     * Created on the first createMarkerIcon call with that call's context and reused from then on,
     * so its view tree and last icon are shared by every later call.
     */
    private static MarkerBitmapFactory markerFactory;

    /**
     * Opens the dialog built with mode 0. Any exception from show() is printed and swallowed, so
     * if showing fails the caller gets no dialog and no error.
     */
    public static void showPoiDialog(Activity activity, PoiSearchDialog.LocationProvider locationProvider) {
        PoiSearchDialog dialog = new PoiSearchDialog(activity, 0);
        dialog.setLocationProvider(locationProvider);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showPoiDialog, except the dialog is built with 1 instead of 0.
     */
    public static void showNearbyDialog(Activity activity, PoiSearchDialog.LocationProvider locationProvider) {
        PoiSearchDialog dialog = new PoiSearchDialog(activity, 1);
        dialog.setLocationProvider(locationProvider);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A zero in either coordinate, or Double.MIN_VALUE (the smallest positive double), counts as
     * unset. For example, (0, 116.4) and (39.9, 0) are both rejected, while negative values pass.
     */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        return latitude != 0 && longitude != 0 && latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE;
    }

    /**
     * The caller must pass a non-null LatLng, since its fields are read directly.
     */
    public static boolean isValidLatLng(LatLng latLng) {
        return isValidCoordinate(latLng.latitude, latLng.longitude);
    }

    /**
     * Builds a fresh converter on each call, sets the source type to COMMON, and returns the
     * converted point.
     */
    public static LatLng convertToBaidu(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * Returns null rather than an empty bounds for a null or empty list. Otherwise the builder
     * grows a box that includes every point in the list.
     */
    public static LatLngBounds boundsOf(List<LatLng> points) {
        LatLngBounds bounds = null;
        if (points != null && points.size() != 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng post : points) {
                builder.include(post);
            }
            bounds = builder.build();
        }
        return bounds;
    }

    /**
     * Non-animated shorthand for addAnimatedMarker.
     */
    public static Overlay addMarker(Context context, BaiduMap map, LatLng latLng, String title, int icon, String overlayId) {
        return addAnimatedMarker(context, map, latLng, title, false, icon, overlayId);
    }

    /**
     * The icon is a bitmap rendered from the title by the shared factory. The drop animation is
     * applied only when animate is true. The overlay id is attached only when it is non-empty, so
     * a null or "" id yields an overlay with no extra info.
     */
    public static Overlay addAnimatedMarker(Context context, BaiduMap map, LatLng latLng, String title, boolean animate, int icon, String overlayId) {
        MarkerOptions icons = new MarkerOptions().position(latLng)
                .icon(createMarkerIcon(context, title, icon));
        if (animate) {
            icons.animateType(MarkerOptions.MarkerAnimateType.drop);
        }
        if (!TextUtils.isEmpty(overlayId)) {
            Bundle bundle = new Bundle();
            bundle.putString("overlay_id", overlayId);
            icons.extraInfo(bundle);
        }
        return map.addOverlay(icons);
    }

    /**
     * Passing -1 as icon keeps whatever icon the shared factory last used, so icons carry over
     * between calls; any other value replaces it before rendering. The context matters only on the
     * first call, when the factory is created.
     */
    public static BitmapDescriptor createMarkerIcon(Context context, String title, int icon) {
        if (markerFactory == null) {
            markerFactory = new MarkerBitmapFactory(context);
        }
        if (icon != -1) {
            markerFactory.setIconResource(icon);
        }
        return BitmapDescriptorFactory.fromBitmap(markerFactory.renderWithText(title));
    }

    /**
     * Non-animated shorthand for addAnimatedResourceMarker.
     */
    public static Overlay addResourceMarker(BaiduMap map, LatLng latLng, int resource, String overlayId) {
        return addAnimatedResourceMarker(map, latLng, resource, false, overlayId);
    }

    /**
     * Works like addAnimatedMarker, but the icon comes straight from a drawable resource and has
     * no title text.
     */
    public static Overlay addAnimatedResourceMarker(BaiduMap map, LatLng latLng, int resource, boolean animate, String overlayId) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(resource);
        MarkerOptions marker = new MarkerOptions().position(latLng).icon(icon);
        if (animate) {
            marker.animateType(MarkerOptions.MarkerAnimateType.drop);
        }
        if (!TextUtils.isEmpty(overlayId)) {
            Bundle bundle = new Bundle();
            bundle.putString("overlay_id", overlayId);
            marker.extraInfo(bundle);
        }
        return map.addOverlay(marker);
    }

    /**
     * The radius is passed straight to CircleOptions. The fill colour and the outline colour
     * (width 1) are read through the application-wide context, not a caller-supplied one.
     */
    public static Overlay addRangeCircle(BaiduMap map, LatLng latLng, int radius, String overlayId) {
        CircleOptions circle = new CircleOptions().center(latLng).radius(radius)
                .fillColor(UZenithApplication.sGlobalContext.getResources().getColor(R.color.map_range_solid))
                .stroke(new Stroke(1, UZenithApplication.sGlobalContext.getResources().getColor(R.color.map_range_line)));
        if (!TextUtils.isEmpty(overlayId)) {
            Bundle bundle = new Bundle();
            bundle.putString("overlay_id", overlayId);
            circle.extraInfo(bundle);
        }
        return map.addOverlay(circle);
    }

    /**
     * A zoomLevel of 0 or below keeps the current zoom and only recentres. For example, zoomLevel
     * 18 recentres at zoom 18, while 0 just recentres. The change is applied at once through
     * setMapStatus.
     */
    public static void moveCamera(BaiduMap map, LatLng latLng, int zoomLevel) {
        MapStatus mapStatus = zoomLevel > 0 ? new MapStatus.Builder().target(latLng).zoom(zoomLevel).build() :
                new MapStatus.Builder().target(latLng).build();
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    // Converts BD-09 coordinates to GCJ-02; returns {lat, lng}.
    public static double[] offsetCoordinate(double lat, double lng) {
        // Shifts the input by fixed offsets, goes to polar form with small sine and cosine
        // corrections on the radius and the angle, then returns to Cartesian. The result array
        // holds latitude first.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lat, gg_lng};
    }

    /**
     * Leaves a 10% margin. For a 1000x800 view, the bounds are fitted into 900x720, with the float
     * product truncated by the int cast.
     */
    public static MapStatusUpdate newBoundsUpdate(LatLngBounds bounds, int viewWidth, int viewHeight) {
        return MapStatusUpdateFactory.newLatLngBounds(bounds, (int) (0.9f * viewWidth), (int) (0.9f * viewHeight));
    }

    /**
     * Never returns null; a null input gives an empty list. An entry is kept only if it is
     * non-null, has a non-empty address, and has a location that passes isValidLatLng.
     */
    public static List<PoiInfo> filterValidPois(List<PoiInfo> poiResults) {
        List<PoiInfo> result;
        if (poiResults == null) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();
            for (PoiInfo info : poiResults) {
                if (info != null && !TextUtils.isEmpty(info.address) && MapUtils.isValidLatLng(info.location)) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * Maps company to name, title to address, and the coordinates to location. A null address
     * yields an empty PoiInfo with no location, never null.
     */
    public static PoiInfo toPoiInfo(Address address) {
        PoiInfo info;
        if (address == null) {
            info = new PoiInfo();
        } else {
            info = new PoiInfo();
            info.name = address.company;
            info.address = address.title;
            info.location = new LatLng(address.latitude, address.longitude);
        }
        return info;
    }

    /**
     * Reverse of toPoiInfo, but only the address and the coordinates are copied, so the POI name
     * is not carried over. When info is non-null, its location must be non-null too.
     */
    public static Address toAddress(PoiInfo info) {
        Address address;
        if (info == null) {
            address = new Address();
        } else {
            address = new Address();
            address.title = info.address;
            address.latitude = info.location.latitude;
            address.longitude = info.location.longitude;
        }
        return address;
    }

    /**
     * Fills whichever of name and address is empty from the other, in place. For example, name "A"
     * with an empty address becomes address "A". When both are empty, nothing changes. Every entry
     * must be non-null.
     */
    public static void fillPoiNames(List<PoiInfo> results) {
        if (results != null && results.size() != 0)
            for (PoiInfo post : results) {
                if (TextUtils.isEmpty(post.address)) {
                    if (!TextUtils.isEmpty(post.name)) {
                        post.address = post.name;
                    }
                } else if (TextUtils.isEmpty(post.name) && !TextUtils.isEmpty(post.address)) {
                    post.name = post.address;
                }
            }
    }
}
