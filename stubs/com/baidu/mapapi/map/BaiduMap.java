/* Stand-in for the Baidu map SDK's BaiduMap (a renderer, not rebuilt here): it keeps the overlays,
 * camera, my-location data and listeners of one MapView and draws nothing. Camera changes made
 * with setMapStatus are reported to the status listener on the main looper; drags and taps on
 * the MapView move the camera and click markers. */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Marker hit size in dp when the icon size is unknown. */
    private static final int DEFAULT_ICON_DP = 48;

    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();
    MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;
    private boolean destroyed;

    BaiduMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        final MapStatus next = update.apply(status);
        status = next;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusListener;
                if (listener != null && !destroyed) {
                    listener.onMapStatusChangeStart(next);
                    listener.onMapStatusChange(next);
                    listener.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Called by the MapView after each layout; the first one reports the map as loaded. */
    void onLaidOut() {
        if (loaded || destroyed) {
            return;
        }
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = loadedCallback;
                if (callback != null && !destroyed) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        clear();
    }

    void dragStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
    }

    /** Moves the centre by a pixel offset (the content follows the finger the other way). */
    void panBy(float dx, float dy) {
        double x = Projection.worldX(status.target.longitude, status.zoom) + dx;
        double y = Projection.worldY(status.target.latitude, status.zoom) + dy;
        status = new MapStatus(Projection.fromWorld(x, y, status.zoom), status.zoom);
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void dragEnd() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * A tap at view pixel (x, y): the topmost marker whose icon (anchored bottom-centre on its
     * position) covers the point is clicked.
     */
    void tap(float x, float y, int width, int height, Resources res) {
        if (markerClickListener == null) {
            return;
        }
        double cx = Projection.worldX(status.target.longitude, status.zoom);
        double cy = Projection.worldY(status.target.latitude, status.zoom);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlays.get(i);
            double sx = Projection.worldX(marker.position.longitude, status.zoom) - cx + width / 2.0;
            double sy = Projection.worldY(marker.position.latitude, status.zoom) - cy + height / 2.0;
            int[] size = marker.icon != null ? marker.icon.size(res) : null;
            if (size == null) {
                int px = Math.round(DEFAULT_ICON_DP * res.getDisplayMetrics().density);
                size = new int[]{px, px};
            }
            if (x >= sx - size[0] / 2.0 && x <= sx + size[0] / 2.0 && y >= sy - size[1] && y <= sy) {
                markerClickListener.onMarkerClick(marker);
                return;
            }
        }
    }
}
