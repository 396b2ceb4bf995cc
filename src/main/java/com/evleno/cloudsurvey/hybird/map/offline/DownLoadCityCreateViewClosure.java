/*
 * Lets the analytics fragment aspect run the real onCreateView body. run unpacks the fragment,
 * inflater, container, saved state and join point from the closure state and passes them to
 * createViewImpl.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// 埋点切面回调 ShowOfflineCityFragment 的 onCreateView 实际内容
public class DownLoadCityCreateViewClosure extends AroundClosure {
    public DownLoadCityCreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts depend on the state order fragment, inflater, container, bundle, join point.
        // Any other order throws ClassCastException.
        return ShowOfflineCityFragment.createViewImpl((ShowOfflineCityFragment) state[0], (LayoutInflater) state[1],
                (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
