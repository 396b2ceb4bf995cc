/*
 * Wraps one Baidu LocationClient that is set up in the constructor with high-accuracy mode, the
 * app's coordinate type, a 3000 scan span and address lookup. Callers register a listener and then
 * call start; stop and unregisterListener undo those steps. Starting and stopping run under one
 * lock and check isStarted first, so repeated calls do nothing.
 */
package com.evleno.cloudsurvey.hybird.map.sign;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evleno.cloudsurvey.hybird.config.location.CoordTypeProvider;

public class LocationService {
	private LocationClient client = null;
	private LocationClientOption option = null;
	private Object lock = new Object();

	public LocationService(Context context) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(context);
				client.setLocOption(getOption());
			}
		}
	}

	/**
	 * Builds the option only on the first call and returns the same instance afterwards, so later
	 * changes to the coordinate type provider are not picked up.
	 */
	public LocationClientOption getOption() {

		if(option==null){
			option= new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType(CoordTypeProvider.getCoordType());
			int span=3000;
			option.setScanSpan(span);
			option.setIsNeedAddress(true);
			option.setIgnoreKillProcess(true);
		}
		return option;
	}

	/**
	 * A null listener is rejected and false is returned without touching the client; otherwise the
	 * listener is added and true is returned.
	 */
	public boolean registerListener(BDAbstractLocationListener listener) {
		boolean isSuccess = false;
		if (listener != null) {
			client.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}

	public void start() {
		synchronized (lock) {
			// The isStarted check means a second start while running does not restart the client,
			// and stop below is skipped when the client is already stopped.
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public void stop() {
		synchronized (lock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}


}
