/*
 * Keeps the dialog, inflater, container, saved state and join point so the fragment aspect can
 * proceed into RemoteSurveyGuideDialog.createView and get back its root view.
 */
package com.evleno.cloudsurvey.hybird.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs RemoteSurveyGuideDialog.createView with the captured arguments
public class RemoteSurveyGuideDialogCall extends AroundClosure {
  public RemoteSurveyGuideDialogCall(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The array order must match the one built in onCreateView; args is ignored.
    return RemoteSurveyGuideDialog.createView((RemoteSurveyGuideDialog)state[0], (LayoutInflater)state[1], (ViewGroup)state[2], (Bundle)state[3], (JoinPoint)state[4]);
  }
}
