// Stand-in for the Baidu map SDK's PoiSearch. Answers from the "pois" of the data file (-Dbaidu.data,
// default stubs/baidu/pois.json): a nearby search keeps the places whose name or tag holds the keyword
// within the radius, nearest first, 10 a page; answers come on the main thread, none after destroy().
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The SDK also has searchInCity and searchInBound; this stub answers only nearby and detail
 * searches.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) { this.listener = listener; }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null) return false;
        List<PoiInfo> hits = new ArrayList<>();
        for (JSONObject p : pois()) {
            if (p.optString("name").contains(option.keyword) || p.optString("tag").contains(option.keyword)) {
                PoiInfo info = info(p);
                if (DistanceUtil.getDistance(option.location, info.location) <= option.radius) hits.add(info);
            }
        }
        hits.sort(Comparator.comparingDouble(i -> DistanceUtil.getDistance(option.location, i.location)));
        int from = Math.min(hits.size(), option.pageNum * 10);
        PoiResult result = new PoiResult();
        if (from == hits.size()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else result.setPoiInfo(new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + 10))));
        handler.post(() -> { if (listener != null) listener.onGetPoiResult(result); });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        PoiDetailResult result = new PoiDetailResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        // Only the error is set, NO_ERROR when some place has this uid; the SDK's detail result
        // also holds the place's name and address.
        for (JSONObject p : pois()) if (p.optString("uid").equals(option.uid)) result.error = SearchResult.ERRORNO.NO_ERROR;
        handler.post(() -> { if (listener != null) listener.onGetPoiDetailResult(result); });
        return true;
    }

    public void destroy() { listener = null; }

    private static PoiInfo info(JSONObject p) {
        PoiInfo info = new PoiInfo();
        info.uid = p.optString("uid");
        info.name = p.optString("name");
        info.address = p.optString("address");
        info.location = new LatLng(p.optDouble("lat"), p.optDouble("lng"));
        return info;
    }

    private static List<JSONObject> pois() {
        List<JSONObject> list = new ArrayList<>();
        try {
            JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("baidu.data", "stubs/baidu/pois.json"))), StandardCharsets.UTF_8)).getJSONArray("pois");
            for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        } catch (Exception e) {
            // An unreadable data file only logs here, so every search then answers
            // RESULT_NOT_FOUND.
            Log.w("PoiSearch", "no place data", e);
        }
        return list;
    }
}
