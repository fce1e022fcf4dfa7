// Stand-in for Baidu map SDK's MapPoi (a tapped map label; never handed out here, as no map labels are drawn).
package com.baidu.mapapi.map;

public class MapPoi {
}
