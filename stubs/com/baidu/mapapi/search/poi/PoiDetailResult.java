// Stand-in for the Baidu map SDK's PoiDetailResult (only its error code is used).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
