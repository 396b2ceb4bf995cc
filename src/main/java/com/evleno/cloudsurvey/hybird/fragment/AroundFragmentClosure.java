/*
 * Adapts a captured argument array to AspectJ's around-closure. run ignores its own arguments and
 * calls AroundFragment.createView with state slots 0 to 4, cast in order to fragment, inflater,
 * container, saved state and join point.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AroundFragmentClosure extends AroundClosure {

   public AroundFragmentClosure(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      return AroundFragment.createView((AroundFragment)this.state[0], (LayoutInflater)this.state[1], (ViewGroup)this.state[2], (Bundle)this.state[3], (JoinPoint)this.state[4]);
   }
}
