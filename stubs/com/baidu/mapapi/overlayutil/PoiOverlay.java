// Stand-in for PoiOverlay of the Baidu map SDK's demo overlayutil: puts one marker per place of a
// PoiResult on the map and turns a click on one of them into onPoiClick(index into getAllPoi()).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private final Map<Overlay, Integer> markers = new LinkedHashMap<>();
    private PoiResult result;

    public PoiOverlay(BaiduMap map) { this.map = map; }

    public void setData(PoiResult result) { this.result = result; }

    public PoiResult getPoiResult() { return result; }

    public void addToMap() {
        for (Overlay o : markers.keySet()) o.remove();
        markers.clear();
        List<PoiInfo> pois = result == null ? null : result.getAllPoi();
        if (pois == null) return;
        for (int i = 0; i < pois.size() && i < 10; i++)
            if (pois.get(i).location != null) markers.put(map.addOverlay(new MarkerOptions().position(pois.get(i).location)), i);
    }

    public boolean onPoiClick(int index) { return false; }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Integer index = markers.get(marker);
        return index != null && onPoiClick(index);
    }
}
