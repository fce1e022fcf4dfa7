// Stand-in for Baidu map SDK's MKTransitRouteResult (a search result type; MKSearch never hands one out here).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
