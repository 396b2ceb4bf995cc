// Stand-in for the Baidu location SDK's LocationClient, a location device: it reports the fix set by
// -Dbaidu.location=lat,lng,city,address (read at each report; default below) as a network fix, on the
// main thread, once after start() and then every scanSpan ms (when >= 1000) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final String DEFAULT_LOCATION = "22.554821,113.948913,示例市,示例市示例区示例路1号";
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored in this stub, unlike the Baidu SDK, which uses it to reach its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) { listeners.remove(listener); }

    public boolean isStarted() { return started; }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private void report() {
        if (!started) return;
        String[] p = System.getProperty("baidu.location", DEFAULT_LOCATION).split(",", 4);
        // Every fix here is a network fix with a fixed 30 m radius, unlike the SDK, whose type and
        // radius come from the real positioning result.
        BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(p[0].trim()),
                Double.parseDouble(p[1].trim()), 30f, option.needAddress && p.length > 2 ? p[2] : null,
                option.needAddress && p.length > 3 ? p[3] : null);
        for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
        if (started && option.scanSpan >= 1000) handler.postDelayed(report, option.scanSpan);
    }
}
