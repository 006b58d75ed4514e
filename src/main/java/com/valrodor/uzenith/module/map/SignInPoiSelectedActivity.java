/*
 * Lets the user pick a place on a map or from a nearby-POI list and returns it to the caller as an
 * Address under "selected_poi". Each resume requests a location. The first fix centres the map,
 * becomes the selected address, and starts a nearby search. Results fill the list with the
 * selected address first, then the valid POIs, and load-more is enabled whenever a full page of 50
 * comes back. Tapping a row, or picking a place in the search dialog, finishes the activity with
 * that place.
 */
package com.valrodor.uzenith.module.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.ptr.PtrClassicFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrHandler;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.logic.location.LocationInfo;
import com.valrodor.uzenith.module.BaseTitleActivity;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SignInPoiSelectedActivity extends BaseTitleActivity {
    private MapView mapView = null;
    /**
     * Index of the next page to request. searchNearby resets it to 0, and it advances after each
     * full page.
     */
    private int pageNum = 0;
    private PoiSearch poiSearch = null;
    private TextView searchBox;
    private View loadingView;
    private RecyclerView poiList;
    private PtrClassicFrameLayout refreshLayout;
    private PoiAdapter poiAdapter;
    /**
     * Latest location fix. It is null before the first fix and again after the my-location button,
     * which is how onReceive recognises a first fix.
     */
    private LocationInfo currentLocation;
    /**
     * Centre of the most recent searchNearby, reused when loading more pages.
     */
    private LatLng searchCenter;
    /**
     * Address shown at the head of the list. It is set by the first fix or by a dialog pick and
     * cleared by the my-location button.
     */
    private Address selectedAddress;
    /**
     * Rows shown for the current search, accumulated across pages. searchNearby replaces it with a
     * new list.
     */
    private List<PoiInfo> poiItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_selected);
        setTitleBarVisible(true);
        setTitle(R.string.label_business_poi_selected);
        poiItems = new ArrayList<>();

        mapView = (MapView) findView(R.id.map_view);
        searchBox = (TextView) findView(R.id.search_box);
        searchBox.setHint(R.string.tip_input_company_or_address);
        ViewHelper.setClearIcon(searchBox);
        loadingView = findView(R.id.poi_loading);
        poiList = (RecyclerView) findView(R.id.poi_list);
        poiList.setLayoutManager(new LinearLayoutManager(this));
        poiList.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.bg_divider1)));
        poiAdapter = new NearbyPoiItem();
        poiList.setAdapter(poiAdapter);
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.refresh_view);
        // Load-more stays off until a full page of results has arrived.
        refreshLayout.setMode(PtrFrameLayout.Mode.NONE);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Repeats the nearby search for the current page index, around the centre of the
                // last search.
                LatLng latLng = searchCenter;
                if (latLng != null) {
                    // Same query as searchNearby, but pageNum, poiItems and the header row are not
                    // reset, so the new page is appended to the list.
                    poiSearch.searchNearby(new PoiNearbySearchOption()
                            .location(latLng).keyword("\u5927\u53a6")
                            .radius(PoiSearchDialog.searchRadius).pageCapacity(50)
                            .sortType(PoiSortType.distance_from_near_to_far).pageNum(pageNum));
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View head,
                                              View body) {
                // Passes poiList as the view whose scroll position decides whether load-more may
                // start.
                return super.checkCanDoLoadMore(frame, poiList, body);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View head,
                                             View body) {
                return super.checkCanDoRefresh(frame, poiList, body);
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // Starts with the list visible and the loading view hidden.
        setLoading(false);
        setClickListenerSafe(searchBox, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                MapUtils.showPoiDialog(SignInPoiSelectedActivity.this, new PoiSearchDialog.LocationProvider() {
                    @Override
                    public LatLng getLocation() {
                        // Gives the dialog the raw fix coordinates, without convertToBaidu, or
                        // null before the first fix.
                        return currentLocation != null ? new LatLng(currentLocation.latitude, currentLocation.longitude) : null;
                    }

                    @Override
                    public void onPoiSelected(PoiInfo poiInfo) {
                        if (poiInfo != null) {
                            // The pick becomes the selected address, a new search starts and the
                            // map moves, but returnSelectedPoi then finishes the activity with
                            // this same place.
                            selectedAddress = MapUtils.toAddress(poiInfo);
                            searchNearby(poiInfo.location);
                            //update map
                            MapStatus mapStatus = new MapStatus.Builder().target(poiInfo.location).zoom(18).build();
                            mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                            returnSelectedPoi(poiInfo);
                        }
                    }
                });
            }
        });
        poiAdapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PoiInfo poi = (PoiInfo) poiAdapter.getItem(position);
                if (poi != null) {
                    returnSelectedPoi(poi);
                }
            }
        });

        poiSearch = PoiSearch.newInstance();
        // The listener must be set before any search starts. The first search runs from a location
        // fix that arrives after onResume.
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);

        mapView.showZoomControls(false);
        mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Turns on the location layer that onReceive feeds through setMyLocationData.
        mapView.getMap().setMyLocationEnabled(true);
        setClickListenerSafe(findView(R.id.poi_my_loc), new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Clearing both fields makes the next fix behave as the first one: it recentres
                // the map, rebuilds the selected address, and searches again.
                currentLocation = null;
                selectedAddress = null;
                LocationHelper.startLocation();
                showLoading();
            }
        });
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
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Location is requested on every resume, and fixes arrive through locationReceiver until
        // onPause unregisters it.
        LocationHelper.registerReceiver2(locationReceiver);
        LocationHelper.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // Pairs with registerReceiver2 in onResume, so this activity gets no fixes while paused.
        LocationHelper.unregisterReceiver2(locationReceiver);
    }

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying "key_location_info" are handled. Any such intent hides the
            // loading view, even when the parcel inside is null.
            if (intent.getExtras().containsKey("key_location_info")) {
                hideLoading();
                LocationInfo ainfo = intent.getParcelableExtra("key_location_info");
                if (ainfo != null) {
                    boolean first = currentLocation == null;
                    currentLocation = ainfo;
                    // The fix is converted before it is shown and before it becomes the selected
                    // address, so selectedAddress holds converted coordinates.
                    LatLng latLng = MapUtils.convertToBaidu(new LatLng(currentLocation.latitude, currentLocation.longitude));
                    MyLocationData locData = new MyLocationData.Builder().latitude(latLng.latitude).longitude(latLng.longitude).build();
                    mapView.getMap().setMyLocationData(locData);

                    // Only the first fix with nothing selected moves the map and starts a search.
                    // Later fixes only update the location marker.
                    if (first && selectedAddress == null) {
                        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(18).build();
                        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

                        selectedAddress = new Address();
                        selectedAddress.title = ainfo.address;
                        selectedAddress.latitude = latLng.latitude;
                        selectedAddress.longitude = latLng.longitude;

                        searchNearby(mapStatus.target);
                    }
                }
            }
        }
    };

    private OnGetPoiSearchResultListener poiResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult res) {
            // Ends any load-more indicator before the result is handled, whether the search
            // succeeded or not.
            refreshLayout.refreshComplete();

            if (res != null && res.error == SearchResult.ERRORNO.NO_ERROR && res.getAllPoi() != null) {
                poiAdapter.setItems(mergeWithSelected(MapUtils.filterValidPois(res.getAllPoi())));
                // A page of 50, the requested capacity, means more may remain, so pageNum advances
                // and load-more turns on. For example, 50 results from page 0 set pageNum to 1,
                // while 37 results turn load-more off. The count is taken before filtering.
                if (res.getAllPoi().size() >= 50) {
                    pageNum++;
                    refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
                } else {
                    refreshLayout.setMode(PtrFrameLayout.Mode.NONE);
                }
            } else {
                // On an error or a missing result, the list keeps the rows from earlier pages and
                // adds the selected address only if it is still pending.
                poiAdapter.setItems(mergeWithSelected(MapUtils.filterValidPois(new ArrayList<PoiInfo>())));
            }
            setLoading(false);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult res) {
        }
    };

    /**
     * True while the selected address has not yet been placed at the head of poiItems for the
     * current search. searchNearby sets it back to true.
     */
    private boolean addSelectedPending = true;

    // The selected address is put at the head of the list once, before the first results.
    private List<PoiInfo> mergeWithSelected(List<PoiInfo> results) {
        if (selectedAddress != null && addSelectedPending) {
            // An empty company is filled from the title, because toPoiInfo maps company to the
            // row's name.
            if (TextUtils.isEmpty(selectedAddress.company)) {
                selectedAddress.company = selectedAddress.title;
            }
            poiItems.add(MapUtils.toPoiInfo(selectedAddress));
            addSelectedPending = false;
        }
        // Appends and never replaces, so each page lands after the earlier ones. The same list
        // instance is returned for every page of a search.
        if (results != null) {
            poiItems.addAll(results);
        }
        return poiItems;
    }

    /**
     * Starts a fresh search: it records the centre, resets paging, replaces the row list, and
     * re-arms the header row. A null point is ignored and nothing changes.
     */
    private void searchNearby(LatLng latLng) {
        if (latLng != null) {
            searchCenter = latLng;
            pageNum = 0;
            // Uses a new list, so rows from the earlier search are not carried over.
            poiItems = new ArrayList<>();
            addSelectedPending = true;
            setLoading(true);
            poiSearch.searchNearby(new PoiNearbySearchOption().location(latLng).keyword("\u5927\u53a6").radius(PoiSearchDialog.searchRadius).pageCapacity(50).sortType(PoiSortType.distance_from_near_to_far).pageNum(pageNum));
        }
    }

    /**
     * Shows either the loading view or the list, never both.
     */
    private void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        poiList.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Goes through toAddress, so only the address text and the coordinates reach the caller. The
     * activity then finishes with RESULT_OK.
     */
    private void returnSelectedPoi(PoiInfo selectedPoi) {
        Address address = MapUtils.toAddress(selectedPoi);
        Intent intent = new Intent();
        intent.putExtra("selected_poi", address);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
