/*
 * Adapter variant for nearby POIs that uses the nearby row layout and enables the first-item
 * marker.
 */
package com.valrodor.uzenith.module.map;

import com.valrodor.uzenith.R;

public class NearbyPoiItem extends PoiAdapter {

	public NearbyPoiItem() {
		super();
		setShowFirstMarker(true);
	}

	@Override
	protected int getItemLayoutRes() {
		return R.layout.item_poi_nearby;
	}
}
