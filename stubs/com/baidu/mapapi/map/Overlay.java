// Stand-in for the Baidu map SDK's Overlay: one item kept on a BaiduMap, made from its options.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;
    BaiduMap map;

    Overlay(OverlayOptions options) { this.options = options; }

    public void remove() {
        if (map != null) map.overlays.remove(this);
        map = null;
    }
}
