package com.evleno.cloudsurvey.hybird.utils.dialog;

/** DialogCallback 的另一个名字 */
public interface DialogCallbackListener extends DialogCallback {
}
