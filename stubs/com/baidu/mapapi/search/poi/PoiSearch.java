/* Stand-in for the Baidu map SDK's PoiSearch (an online service, not rebuilt here). It answers
 * from the request alone, asynchronously on the main looper:
 * - nearby: the first page holds one place named by the keyword at the search centre, its address
 *   the centre's coordinates; later pages, an empty keyword or no centre give RESULT_NOT_FOUND;
 * - in city: a keyword that is a "lat, lng" pair gives one place there (first page only);
 *   anything else gives RESULT_NOT_FOUND.
 * After destroy() nothing more is reported. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchAnswers;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        PoiInfo info = null;
        if (option.location != null && !TextUtils.isEmpty(option.keyword)
                && option.pageNum == 0 && option.pageCapacity > 0) {
            info = new PoiInfo();
            info.name = option.keyword;
            info.location = option.location;
            info.address = SearchAnswers.describe(option.location);
        }
        deliver(info);
        return true;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        PoiInfo info = null;
        LatLng point = SearchAnswers.parse(option.keyword);
        if (point != null && option.pageNum == 0 && option.pageCapacity > 0) {
            info = new PoiInfo();
            info.name = option.keyword.trim();
            info.location = point;
            info.address = SearchAnswers.describe(point);
            info.city = option.city;
        }
        deliver(info);
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver(PoiInfo info) {
        final PoiResult result = new PoiResult();
        if (info == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            List<PoiInfo> list = new ArrayList<>();
            list.add(info);
            result.allPoi = list;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }
}
