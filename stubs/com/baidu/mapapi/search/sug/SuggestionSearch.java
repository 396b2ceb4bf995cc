// Stand-in for the Baidu map SDK's SuggestionSearch. Answers from the "pois" of the data file
// (-Dbaidu.data, default stubs/baidu/pois.json): places whose name holds the keyword, those in the
// option's city first, at most 10; answers come on the main thread, none after destroy().
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) { this.listener = listener; }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>(), others = new ArrayList<>();
        try {
            JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("baidu.data", "stubs/baidu/pois.json"))), StandardCharsets.UTF_8)).getJSONArray("pois");
            for (int i = 0; i < a.length(); i++) {
                JSONObject p = a.getJSONObject(i);
                if (option.keyword.isEmpty() || !p.optString("name").contains(option.keyword)) continue;
                SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
                s.key = p.optString("name");
                s.city = p.optString("city");
                s.district = p.optString("district");
                s.pt = new LatLng(p.optDouble("lat"), p.optDouble("lng"));
                (s.city.equals(option.city) ? inCity : others).add(s);
            }
        } catch (Exception e) {
            // An unreadable data file only logs a warning; the answer is then RESULT_NOT_FOUND,
            // the same as when nothing matches.
            Log.w("SuggestionSearch", "no place data", e);
        }
        inCity.addAll(others);
        SuggestionResult result = new SuggestionResult();
        if (inCity.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else result.suggestions = new ArrayList<>(inCity.subList(0, Math.min(10, inCity.size())));
        handler.post(() -> { if (listener != null) listener.onGetSuggestionResult(result); });
        return true;
    }

    public void destroy() { listener = null; }
}
