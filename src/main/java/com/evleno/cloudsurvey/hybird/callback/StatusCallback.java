/*
 * Callback that reports an isnext string for an item position.
 */
package com.evleno.cloudsurvey.hybird.callback;

public interface StatusCallback{
	public void onStatus(int position,String isnext);
}
