/*
 * Full-screen dialog where the user types a keyword and picks a point of interest, either near the
 * provider's location or anywhere in the last known city. Typing is debounced through
 * searchHandler, which calls searchByKeyword. That method geocodes the keyword, and the geocode
 * callback runs performSearch. The search result arrives in poiSearchListener and is rendered by
 * showNearbyResults or showCityResults. Nearby results build up in nearbyPois as pages load
 * through pull-up, and every edit resets pageNum and sets nearbyStale. A LocationProvider must be
 * set for nearby mode to search, and it receives the POI when a row is tapped.
 */
package com.valrodor.uzenith.module.map;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.ptr.PtrClassicFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrHandler;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.module.BaseDialog;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchDialog extends BaseDialog {

	/**
	 * Distance limit for nearby mode, used as the search radius, as the filter in
	 * showNearbyResults and as the cutoff on tap; it is static, so all dialogs share it.
	 */
	public static int searchRadius;
	
	/**
	 * getLocation may return null, in which case nearby searches are skipped and the distance
	 * check on tap is bypassed.
	 */
	public interface LocationProvider {		
		public void onPoiSelected(PoiInfo poiInfo);
		
		public LatLng getLocation();		
	}

	/**
	 * Trimmed input captured when the debounce fires; searches and result handling read this copy
	 * rather than the live text.
	 */
	private String keyword;	
	private GeoCoder geoCoder;	
	/**
	 * Address match from the last geocode, shown as the first row of city results; cleared at the
	 * start of each keyword search.
	 */
	private PoiInfo geocodedPoi;
	/**
	 * Zero-based page index for nearby searches, advanced after each full page and reset to 0 on
	 * every edit.
	 */
	private int pageNum = 0;
	/**
	 * Set on each edit and cleared just before a nearby request, so a nearby response that arrives
	 * after further typing is treated as empty.
	 */
	private boolean nearbyStale = false;
	
	private PoiSearch poiSearch = null;
	private Activity activity;

	private EditText searchInput;	
	private RecyclerView resultList;
	private View searchContainer;
	private View progressContainer;
	private PoiResultAdapter resultAdapter;
	
	/**
	 * Collects in-radius nearby results across pages; cleared on each edit so a new keyword starts
	 * from an empty list.
	 */
	private List<PoiInfo> nearbyPois;
	/**
	 * Looked up only when a nearby search starts, so it stays null in city mode and before the
	 * first nearby search.
	 */
	private PtrClassicFrameLayout refreshLayout;
	
	// 0: nearby search, 1: city search
	private int searchType = 0;
	
	private LocationProvider locationProvider;

	private final OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
		@Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // The geocode only decides whether an extra address row is offered; the POI search
            // runs whether it succeeded or failed.
            if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            	geocodedPoi = null;
            	
            } else {
            	geocodedPoi = new PoiInfo();
            	geocodedPoi.address = result.getAddress();
            	geocodedPoi.location = result.getLocation();
            	// The address doubles as the name so the row has a title to show.
            	geocodedPoi.name = result.getAddress();
            }
            
            performSearch();
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        }
	};
	
	private OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			// Stops the load-more indicator on success and on failure; it is null in city mode.
			if (refreshLayout != null) {
				refreshLayout.refreshComplete();
			}
			
			// On failure, an empty keyword or a stale nearby response, nearby mode keeps showing
			// whatever nearbyPois already holds, and city mode can show at most the geocoded row.
			if (result == null 
					|| result.error != SearchResult.ERRORNO.NO_ERROR
					|| result.getAllPoi() == null
					|| TextUtils.isEmpty(keyword)
					|| (searchType == 0 && nearbyStale)) { // No result found.
				
				switch (searchType) {
				case 0:
					showNearbyResults(new ArrayList<PoiInfo>());
					break;
				case 1:
					showCityResults(new ArrayList<PoiInfo>());
					break;
				}
			} else {
				switch (searchType) {
				case 0:
					// A full page means more results may follow
					if (result.getAllPoi().size() >= 50) {
						// For example, 50 POIs move pageNum from 0 to 1 so the next pull-up asks
						// for the second page, while 30 POIs switch the layout to NONE and end
						// paging.
						pageNum ++;
						
						refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
					} else {
						refreshLayout.setMode(PtrFrameLayout.Mode.NONE);
					}
					
					showNearbyResults(result.getAllPoi());
					break;
				case 1:
					showCityResults(result.getAllPoi());
					break;
				}
			}				
						
			
			// Undoes the progress state that performSearch set before sending the request.
			progressContainer.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
		
	};
	
	// Delays the search until typing pauses
	private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The message text only acts as a trigger; the keyword is read again from the input so
        	// it matches the text at the moment the delay expires.
        	if (msg.obj != null && msg.obj instanceof String) {	
            	keyword = searchInput.getEditableText().toString().trim();
            	
            	searchByKeyword();
        	}
        }
    };

	public PoiSearchDialog(Activity context, int type) {
        super(context, R.style.StyleableDialogTheme);
        
        setContentView(R.layout.layout_poi);
        
        searchType = type;
        activity = context;
        
        WindowManager.LayoutParams attributes = getWindow().getAttributes();

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		
		Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The height is the display height minus the top of the visible frame; for example, 1920
		// px with a 72 px top gives 1848.
		int height = localDisplayMetrics.heightPixels - rect.top;
				
		attributes.height = height;
		attributes.width = localDisplayMetrics.widthPixels;
		
		View closeBtn = findView(R.id.title_bar_left);
		ViewHelper.setPressFeedback(closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View paramView) {
				VdsAgent.onClick(this, paramView);
                try {
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
		
		nearbyPois = new ArrayList<PoiInfo>();
		
		searchContainer = findView(R.id.poi_search_container);
		searchInput = (EditText) findView(R.id.poi_search);
		resultList = (RecyclerView) findView(R.id.poi_list);

		progressContainer = findView(R.id.progress_bar_container);
		
		ViewHelper.setClearIcon(searchInput);
		
		progressContainer.setVisibility(View.GONE);
		resultList.setVisibility(View.VISIBLE);
		
		resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.addItemDecoration(new DividerItemDecoration(getContext().getResources().getDrawable(R.drawable.bg_divider1)));
        resultAdapter = new PoiResultAdapter();
        // The empty row is shown, but its tip stays blank until searchByKeyword enables the hint,
        // so no not-found message appears before the first search.
        resultAdapter.setShowEmpty(true);
        resultList.setAdapter(resultAdapter);
        
        resultAdapter.setItemListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View paramView, int paramInt) {
				PoiInfo poiInfo = (PoiInfo) resultAdapter.getItem(paramInt);
						
				if (poiInfo == null) {
					return;
				}
				
				LatLng location = locationProvider != null ? locationProvider.getLocation() : null;
				// Nearby mode checks the distance again against the provider's current location; a
				// POI now beyond searchRadius gets a toast and the dialog stays open.
				if (searchType == 0
						&& location != null
						&& DistanceUtil.getDistance(location, poiInfo.location) > searchRadius) {
					
					ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_invalid_poi);					
				} else {
					if (locationProvider != null) {
						locationProvider.onPoiSelected(poiInfo);
					}					
					
					try {
					    dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
        
        searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
					int paramInt3) {
				// Each edit invalidates nearby state at once, before the delayed search runs:
				// paging restarts at 0, and any nearby response still in flight will be dropped.
				nearbyPois.clear();
				pageNum = 0;
				nearbyStale = true;
				
            	// Removing the pending message first means only the last edit triggers a search;
            	// three keystrokes 200 ms apart give one search 500 ms after the third.
            	searchHandler.removeMessages(0);
            	searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, paramCharSequence.toString()), 500);
			}
			
			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
			}
			
			@Override
			public void afterTextChanged(Editable paramEditable) {
			}
		});
        
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
        
        poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Both clients are created only in the constructor, so after dismissal this
				// instance cannot search again.
				geoCoder.destroy();
				poiSearch.destroy();
			}
		});
	}
    
    public void setLocationProvider(LocationProvider locationProvider) {
		this.locationProvider = locationProvider;
	}
	
	/**
	 * Only starts the geocode; the POI search itself follows from the geocode callback, which
	 * calls performSearch.
	 */
	public void searchByKeyword() {
		resultAdapter.setEmptyHintEnabled(true);
		
		geocodedPoi = null;
		
		// An empty keyword clears the list directly without sending any request, in either mode.
		if (TextUtils.isEmpty(keyword)) {

			showCityResults(new ArrayList<PoiInfo>());
		} else {
            // The city comes from the last known location with every occurrence of a fixed
            // character removed; when there is no location, a fixed default city is used.
            String city = LocationHelper.getLastLocation() != null
                    && !TextUtils.isEmpty(LocationHelper.getLastLocation().city)
                    ? LocationHelper.getLastLocation().city.replace("市", "") : "上海";

            geoCoder.geocode(new GeoCodeOption().address(keyword).city(city));   
		}
	}
	
	/**
	 * Runs only from the geocode callback, so geocodedPoi is already set or cleared before results
	 * are rendered.
	 */
	private void performSearch() {
		switch (searchType) {
		case 0:
			// Without a provider or a location, nothing is requested and the list keeps its
			// current contents.
			if (locationProvider != null) {
				LatLng location = locationProvider.getLocation();
				if (location != null) {
					// Reconfigured on every nearby search, which replaces the previous handler;
					// paging starts disabled and is enabled only after a full page arrives.
					refreshLayout = (PtrClassicFrameLayout) findView(R.id.refresh_view);
					refreshLayout.setMode(PtrFrameLayout.Mode.NONE);
					refreshLayout.setLastUpdateTimeRelateObject(this);
					refreshLayout.setPtrHandler(new PtrHandler() {
						@Override
						public void onRefreshBegin(PtrFrameLayout frame) {
						}

						@Override
						public void onLoadMoreBegin(PtrFrameLayout frame) {

							// Repeats the query with the current pageNum and the provider's latest
							// location; the result goes through the same listener and is appended
							// to nearbyPois.
							LatLng location = locationProvider.getLocation();
							if (location != null) {
								poiSearch.searchNearby(new PoiNearbySearchOption().location(location)
									.keyword(TextUtils.isEmpty(keyword) ? "大厦" : keyword)
									.radius(searchRadius)
									.pageCapacity(50)
									.sortType(PoiSortType.distance_from_near_to_far)
									.pageNum(pageNum));
							}
						}
						
						@Override
					    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
							// Passes resultList instead of the given content view, so pull-up is
							// decided by the list's own scroll position.
							return super.checkCanDoLoadMore(frame, resultList, footer);
					    }
					    
					    @Override
					    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
							return super.checkCanDoRefresh(frame, resultList, header);
					    }
					});	
					refreshLayout.setResistance(1.7f);
					refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
					refreshLayout.setDurationToClose(200);
					refreshLayout.setDurationToCloseHeader(1000);
					refreshLayout.setPullToRefresh(false);
					refreshLayout.setKeepHeaderWhenRefresh(true);
					
					progressContainer.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);

					// Cleared right before the request, so this response is accepted unless the
					// user edits again before it arrives.
					nearbyStale = false;
					poiSearch.searchNearby(new PoiNearbySearchOption().location(location)
						.keyword(TextUtils.isEmpty(keyword) ? "大厦" : keyword)
						.radius(searchRadius)
						.pageCapacity(50)
						.sortType(PoiSortType.distance_from_near_to_far)
						.pageNum(pageNum));				
				}
			}
			break;
		case 1:
			// City mode always asks for page 0 of up to 50 results and sets up no load-more.
			if (TextUtils.isEmpty(keyword)) {
				showCityResults(new ArrayList<PoiInfo>());
			} else {
				progressContainer.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
                String city = LocationHelper.getLastLocation() != null
                        && !TextUtils.isEmpty(LocationHelper.getLastLocation().city)
                        ? LocationHelper.getLastLocation().city.replace("市", "") : "上海";

				poiSearch.searchInCity(new PoiCitySearchOption().city(city)
					.keyword(keyword)
					.pageCapacity(50)
					.pageNum(0));
			}
			break;
		}
	}
	
	/**
	 * Puts the geocoded address first, if there is one, then the search results, and replaces the
	 * adapter contents with the combined list.
	 */
	private void showCityResults(List<PoiInfo> list) {
		List<PoiInfo> results = new ArrayList<PoiInfo>();
		
		if (geocodedPoi != null) {
			results.add(geocodedPoi);
		}
		
		results.addAll(list);

    	MapUtils.fillPoiNames(results);

		resultAdapter.setItems(results);		
	}
	
	/**
	 * Appends to nearbyPois only the POIs within searchRadius of the provider's location, so
	 * successive pages add up; with a null location, nothing is added and the existing list is
	 * shown again.
	 */
	private void showNearbyResults(List<PoiInfo> list) {
		LatLng location = locationProvider.getLocation();
		if (location != null) {
			for (PoiInfo poiInfo : list) {
				if (DistanceUtil.getDistance(location, poiInfo.location) <= searchRadius) {
					nearbyPois.add(poiInfo);
				}
			}
		}

        MapUtils.fillPoiNames(nearbyPois);

		resultAdapter.setItems(nearbyPois);		
	}
}
