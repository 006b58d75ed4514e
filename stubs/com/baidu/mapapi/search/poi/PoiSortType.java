/* Stand-in for the Baidu map SDK's PoiSortType: result order of a nearby search. */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
