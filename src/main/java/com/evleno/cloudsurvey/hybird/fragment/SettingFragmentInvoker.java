/*
 * Stores a fragment, inflater, container, bundle and join point so AspectJ around advice can
 * proceed by calling SettingFragment.inflateView with them.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SettingFragmentInvoker extends AroundClosure {

    public SettingFragmentInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The view returned by inflateView is passed straight back to the advice as an Object.
        Object[] closureState = state;
        return SettingFragment.inflateView(
                (SettingFragment) closureState[0],
                (LayoutInflater) closureState[1],
                (ViewGroup) closureState[2],
                (Bundle) closureState[3],
                (JoinPoint) closureState[4]
        );
    }
}
