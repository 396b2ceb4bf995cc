/*
 * Keeps the dialog, inflater, container, saved state and join point so that the fragment aspect
 * can proceed into the content-view builder.
 */
package com.evleno.cloudsurvey.hybird.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs PrivacyDialog.createContentView with the captured arguments
public class PrivacyDialogCall extends AroundClosure {
  public PrivacyDialogCall(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The casts rely on the array order that its creator uses; args is ignored.
    return PrivacyDialog.createContentView((PrivacyDialog)state[0], (LayoutInflater)state[1], (ViewGroup)state[2], (Bundle)state[3], (JoinPoint)state[4]);
  }
}
