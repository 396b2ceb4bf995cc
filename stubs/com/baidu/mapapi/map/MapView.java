// Stand-in for the Baidu map SDK's MapView: a plain grey area (no map is drawn) holding a BaiduMap,
// its zoom-control setting and lifecycle state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private boolean zoomControls = true, resumed, destroyed;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        this(context, null, options);
    }

    private MapView(Context context, AttributeSet attrs, BaiduMapOptions options) {
        super(context, attrs);
        map = new BaiduMap(options == null ? null : options.mapStatus);
        setBackgroundColor(0xFFE5E3DF);
    }

    public BaiduMap getMap() { return map; }

    /**
     * Only records the flag here, while the SDK's MapView shows or hides its zoom buttons.
     */
    public void showZoomControls(boolean show) { zoomControls = show; }

    public void onResume() { resumed = true; }

    public void onPause() { resumed = false; }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
        map.clear();
    }
}
