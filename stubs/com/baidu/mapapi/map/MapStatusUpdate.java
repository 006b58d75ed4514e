/* Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change, either to a given status or
 * to fit a box into a pixel area (computed on a Web-Mercator world of 256 * 2^zoom pixels). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
        this.bounds = null;
        this.width = 0;
        this.height = 0;
    }

    MapStatusUpdate(LatLngBounds bounds, int width, int height) {
        this.status = null;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The camera after applying this update to current. */
    MapStatus apply(MapStatus current) {
        if (status != null) {
            return status.resolve(current);
        }
        if (bounds == null) {
            return current;
        }
        float zoom = Float.NaN;
        double dx = Projection.worldX(bounds.northeast.longitude, 0) - Projection.worldX(bounds.southwest.longitude, 0);
        double dy = Projection.worldY(bounds.southwest.latitude, 0) - Projection.worldY(bounds.northeast.latitude, 0);
        if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
            double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
            zoom = (float) (Math.log(scale) / Math.log(2));
        }
        return new MapStatus(bounds.getCenter(), zoom).resolve(current);
    }
}
