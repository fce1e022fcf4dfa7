// Stand-in for Baidu map SDK's Overlay: what MapView.getOverlays() holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
