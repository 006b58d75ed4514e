/* Part of the stand-in for the Baidu map SDK: the overlay CircleOptions adds (a circle of radius
 * metres around a centre). */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

final class Circle extends Overlay {
    final LatLng center;
    final int radius;
    final int fillColor;
    final Stroke stroke;

    Circle(LatLng center, int radius, int fillColor, Stroke stroke, Bundle extraInfo) {
        super(extraInfo);
        this.center = center;
        this.radius = radius;
        this.fillColor = fillColor;
        this.stroke = stroke;
    }
}
