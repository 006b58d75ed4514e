/* Part of the stand-in for the Baidu map SDK: Web-Mercator pixel maths shared by the camera
 * updates and the MapView's touch handling. Not a Baidu API. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

final class Projection {
    private static final double MAX_LAT = 85.05112878;

    private Projection() {
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double lng, float zoom) {
        return (lng + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double lat, float zoom) {
        double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360 - 180;
        double n = Math.PI * (1 - 2 * y / size);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)), lng);
    }
}
