/*
 * Lets an AspectJ around advice proceed into BusinessMessageListFragment.createView. run
 * disregards its own arguments and forwards the five captured state values, cast in order to
 * fragment, inflater, container, Bundle and join point.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BusinessMessageListFragmentClosure extends AroundClosure {

    public BusinessMessageListFragmentClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        return BusinessMessageListFragment.createView((BusinessMessageListFragment) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2], (Bundle) this.state[3], (JoinPoint) this.state[4]);
    }
}
