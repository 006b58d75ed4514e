/*
 * Adapter for POI search results with the first-item marker turned off; its empty-list tip is a
 * blank string until setEmptyHintEnabled(true) switches it to a resource message.
 */
package com.valrodor.uzenith.module.map;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;

public class PoiResultAdapter extends PoiAdapter {
		
	private boolean emptyHintEnabled = false;
	
	public PoiResultAdapter() {
		super();
		setShowFirstMarker(false);
	}
	
	public void setEmptyHintEnabled(boolean emptyHintEnabled) {
		this.emptyHintEnabled = emptyHintEnabled;
	}
	
	@Override
	protected String getEmptyTip() {
		return emptyHintEnabled ? UZenithApplication.sGlobalContext.getString(R.string.msg_select_poi_empty) : " ";
	}			
}
