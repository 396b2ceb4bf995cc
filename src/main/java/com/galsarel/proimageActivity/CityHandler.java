/*
 * Handles network results for FxtCityActivity: a token refresh followed by resuming the request it
 * blocked, the city list (10001), the switch to a city's templates (10002) and the location
 * result. activity.requestCode holds the blocked request between onTokenExpired and the token's
 * onSuccess, and the activity's lists are rebuilt from PreferenceStore after the city list is
 * parsed. Errors hide the loading bar, and some show a toast.
 */
package com.galsarel.proimageActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.galsarel.api.RequestBuilder;
import com.galsarel.api.ResponseHandler;
import com.galsarel.api.ResponseParser;
import com.galsarel.bean.FxtCityBean;
import com.galsarel.util.PreferenceStore;
import com.galsarel.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CityHandler extends ResponseHandler {
    WeakReference activityRef;

    public CityHandler(Context activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    protected void onTokenExpired(int requestCode) {
        FxtCityActivity activity = (FxtCityActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        // Remembered so the token success branch knows which request to resend.
        activity.requestCode = requestCode;
        String body = RequestBuilder.buildAuthBody();
        activity.presenter.requestToken(activity.listener, body);
    }

    /**
     * This screen posts no what-codes, so messages are ignored.
     */
    @Override
    protected void onMessage(Message message) {
    }

    @Override
    protected void onError(String errorMessage, int requestCode) {
        FxtCityActivity activity = (FxtCityActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        // The loading bar is hidden for every error code; only 10000 and 10001 show a toast.
        activity.loadingBar.setVisibility(View.GONE);

        if (10000 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
        } else if (10001 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
        }
    }

    @Override
    protected void onResponse(JSONObject json, int requestCode) {
        FxtCityActivity activity = (FxtCityActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        try {
            int status = json.getInt("status");
            if (status == 0) {
                JSONObject jsonObj = json.getJSONObject("content");
                JSONObject addjsonObj = jsonObj.getJSONObject("address_detail");
                String locationCity = addjsonObj.getString("city");
                // The saved location is read back as the single "located" entry when the city list
                // is built.
                PreferenceStore.saveLocation(activity, locationCity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSuccess(JSONObject json, int requestCode) {
        FxtCityActivity activity = (FxtCityActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        if (10000 == requestCode) {
            try {
                String token = json.getJSONObject("data").getString(
                        "accessToken");
                // Stored as the token and the save time in milliseconds joined by a comma.
                PreferenceStore.saveToken(activity, token + ","
                        + System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // resume the request that was waiting for the token
            if (10001 == activity.requestCode) {
                String body = RequestBuilder.buildTemplateBody(activity);
                activity.presenter.requestCityList(activity.listener, body);

            } else if (10002 == activity.requestCode) {
                String body = RequestBuilder.buildCityBody(activity.cityName, activity);
                activity.presenter.requestTemplate(activity.listener, body);

            }

        } else if (10001 == requestCode) {
            activity.loadingBar.setVisibility(View.GONE);
            ResponseParser.parseCityList(json, activity);

            // All three lists are cleared first, so repeated loads replace the data rather than
            // append to it.
            activity.allCities.clear();
            activity.cityNames.clear();
            activity.locations.clear();

            // Two fixed header rows, with codes "0" and "1", are added before the sort and so
            // always stay at the top.
            FxtCityBean a = new FxtCityBean("定位", "0");
            activity.allCities.add(a);

            FxtCityBean b = new FxtCityBean("开通", "1");
            activity.allCities.add(b);

            List list = PreferenceStore.getCitys(activity);
            // Saved cities are ordered by the first character of their code before being appended
            // after the headers.
            Collections.sort(list, activity.cityComparator);
            activity.allCities.addAll(list);

            // Names of the registered cities fill cityNames for the adapter.
            for (FxtCityBean city : (List<FxtCityBean>) PreferenceStore.getRegister(activity)) {
                activity.cityNames.add(city.getName());
            }
            String currentCity = PreferenceStore.getLocation(activity);
            // locations holds just the one saved location, whatever the value stored is.
            activity.locations.add(currentCity);
            activity.cityAdapter.refreshData(activity, activity.allCities, activity.locations, activity.cityNames);
        } else if (10002 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), "已切换为"
                    + activity.cityName);

            activity.loadingBar.setVisibility(View.GONE);
            // Saves the new choice and parses its templates before returning RESULT_OK and
            // closing.
            PreferenceStore.saveChoice(activity, activity.cityName);

            ResponseParser.parseTemplates(json, activity);

            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

}
