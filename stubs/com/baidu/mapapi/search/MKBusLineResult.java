// Stand-in for Baidu map SDK's MKBusLineResult (a search result type; MKSearch never hands one out here).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
