/*
 * Wraps a call for AspectJ around advice: the constructor stores the arguments, and run unpacks
 * them and invokes ShowOfflineCityFragment.createViewImpl. The state array must hold fragment,
 * inflater, container, bundle and join point in that order, or the casts fail.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;

public class ShowOfflineCityFragmentClosure extends org.aspectj.runtime.internal.AroundClosure {  
    public ShowOfflineCityFragmentClosure(Object[] args) {  
        super(args);  
    }  
  
    @Override
    public Object run(Object[] args) {  
        Object[] state = this.state;  
        return ShowOfflineCityFragment.createViewImpl((ShowOfflineCityFragment)state[0], (LayoutInflater)state[1], (ViewGroup)state[2], (Bundle)state[3], (JoinPoint)state[4]);  
    }  
}
