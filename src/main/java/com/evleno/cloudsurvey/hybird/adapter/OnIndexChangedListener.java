/*
 * Declares a single callback, onIndexChanged, that receives an int index.
 */
package com.evleno.cloudsurvey.hybird.adapter;

public interface OnIndexChangedListener {
    public void onIndexChanged(int index);
}
