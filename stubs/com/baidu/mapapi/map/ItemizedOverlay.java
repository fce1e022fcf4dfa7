// Stand-in for Baidu map SDK's ItemizedOverlay: keeps its OverlayItems; MapView draws their markers and reports a tap on one to onTap.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	final Drawable mDefaultMarker;
	final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public boolean removeAll() {
		mItems.clear();
		return true;
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	/** Called with the index of the item whose marker was tapped. */
	protected boolean onTap(int index) {
		return false;
	}
}
