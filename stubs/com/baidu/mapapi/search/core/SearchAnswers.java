/* Part of the stand-in for the Baidu map SDK's search services (not a Baidu API): with no map
 * data behind them, the stand-ins answer only from their input; a place is known only when the
 * query text itself is a "lat, lng" coordinate pair. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchAnswers {
    private static final Pattern COORDINATES = Pattern.compile(
            "\\s*(-?\\d{1,2}(?:\\.\\d+)?)\\s*[,\uff0c]\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*");

    private SearchAnswers() {
    }

    /** The address text for a point: its coordinates, "lat, lng" with 6 decimals. */
    public static String describe(LatLng point) {
        return String.format(Locale.US, "%.6f, %.6f", point.latitude, point.longitude);
    }

    /** The point a "lat, lng" text names, or null when the text is not such a pair. */
    public static LatLng parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = COORDINATES.matcher(text);
        if (!m.matches()) {
            return null;
        }
        double lat = Double.parseDouble(m.group(1));
        double lng = Double.parseDouble(m.group(2));
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return null;
        }
        return new LatLng(lat, lng);
    }
}
