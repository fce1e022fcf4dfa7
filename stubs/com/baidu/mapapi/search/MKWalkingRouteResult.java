// Stand-in for Baidu map SDK's MKWalkingRouteResult (a search result type; MKSearch never hands one out here).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
