// Stand-in for the Baidu map SDK's MKOfflineMap. The city list comes from the "cities" of the data file
// (-Dbaidu.data, default stubs/baidu/pois.json). Downloads are kept for the whole process (the device's
// store) and advance 10% every 500 ms on the main thread while started, each step reported to every
// initialised MKOfflineMap as TYPE_DOWNLOAD_UPDATE with the city id.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's MKOfflineMap also has searchCity, getHotCityList, update and scan; this stub lacks
 * them.
 */
public class MKOfflineMap {
    /**
     * Only this state type is ever sent here; the SDK also defines TYPE_NEW_OFFLINE and
     * TYPE_VER_UPDATE.
     */
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final Map<Integer, MKOLUpdateElement> STORE = new LinkedHashMap<>();
    private static final Set<Integer> RUNNING = new LinkedHashSet<>();
    private static final List<MKOfflineMap> LIVE = new ArrayList<>();
    private static final Runnable TICK = MKOfflineMap::tick;
    private static Handler handler;
    private final ArrayList<MKOLSearchRecord> cities = new ArrayList<>();
    private final Map<Integer, MKOLUpdateElement> known = new HashMap<>();
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        LIVE.add(this);
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("baidu.data", "stubs/baidu/pois.json"))), StandardCharsets.UTF_8)).getJSONArray("cities");
            for (int i = 0; i < list.length(); i++) cities.add(record(list.getJSONObject(i)));
        } catch (Exception e) {
            Log.w("MKOfflineMap", "no offline city list", e);
        }
        return true;
    }

    private MKOLSearchRecord record(JSONObject c) throws Exception {
        MKOLSearchRecord r = new MKOLSearchRecord();
        r.cityID = c.getInt("id");
        r.cityName = c.getString("name");
        r.size = c.optInt("size");
        JSONArray children = c.optJSONArray("children");
        if (children != null) {
            r.childCities = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) r.childCities.add(record(children.getJSONObject(i)));
        }
        MKOLUpdateElement e = new MKOLUpdateElement();
        e.cityID = r.cityID;
        e.cityName = r.cityName;
        e.size = r.size;
        e.geoPt = new LatLng(c.optDouble("lat"), c.optDouble("lng"));
        known.put(r.cityID, e);
        return r;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() { return cities; }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() { return new ArrayList<>(STORE.values()); }

    public MKOLUpdateElement getUpdateInfo(int cityID) { return STORE.get(cityID); }

    public boolean start(int cityID) {
        MKOLUpdateElement e = STORE.containsKey(cityID) ? STORE.get(cityID) : known.get(cityID);
        if (e == null) return false;
        if (e.update) { e.update = false; e.ratio = 0; } // a newer package: download it again
        STORE.put(cityID, e);
        if (e.ratio < 100 && RUNNING.add(cityID) && RUNNING.size() == 1) {
            if (handler == null) handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacks(TICK);
            handler.postDelayed(TICK, 500);
        }
        return true;
    }

    public boolean pause(int cityID) { return RUNNING.remove(cityID); }

    public boolean remove(int cityID) {
        RUNNING.remove(cityID);
        MKOLUpdateElement e = STORE.remove(cityID);
        if (e != null) e.ratio = 0;
        return e != null;
    }

    public void destroy() {
        LIVE.remove(this);
        listener = null;
    }

    private static void tick() {
        for (Integer id : new ArrayList<>(RUNNING)) {
            MKOLUpdateElement e = STORE.get(id);
            e.ratio = Math.min(100, e.ratio + 10);
            if (e.ratio == 100) RUNNING.remove(id);
            for (MKOfflineMap m : new ArrayList<>(LIVE)) if (m.listener != null) m.listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, id);
        }
        if (!RUNNING.isEmpty()) handler.postDelayed(TICK, 500);
    }
}
