/*
 * Requests Android runtime permissions through RxPermissions and reacts to one combined result. A
 * refusal shows a short toast telling the user to enable the permissions in settings, and every
 * callback is logged.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.app.Activity;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionUtils {
    private static String tag = "PermissionsUtils";

    /**
     * The RxPermissions instance is bound to the given activity, and the first callback gets true
     * only when every listed permission is granted.
     */
    public static void requestPermissions(final Activity activity, String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(permissions)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        LogUtils.info(tag, "{accept}granted=" + granted);
                        if(!granted){
                            Toast.makeText(activity,"您没有授权所有需要的权限，为了不影响您的正常使用，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are logged without the throwable's details, so no toast appears
                        // on failure.
                        LogUtils.info(tag, "{accept}");
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        LogUtils.info(tag, "{run}");
                    }
                });
    }
}
