// Stand-in for Baidu map SDK's MKDrivingRouteResult (a search result type; MKSearch never hands one out here).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
