/*
 * Listens to the accelerometer and calls the set OnShakeListener when acceleration changes fast
 * enough between samples; the constructor registers at once and unregister stops it.
 */
package com.galsarel.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	private Context context;
	private SensorManager sensorManager;//传感器管理器
	private Sensor accelerometer;//传感器
	private OnShakeListener listener;
	private float lastX,lastY,lastZ;
	private long lastTimestamp;
	public ShakeDetector(Context context){
		this.context = context;
		register();
	}
	/**
	 * 注册震动监听
	 */
	public void register(){
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager!=null){
			//获取加速度传感器
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if(accelerometer!=null){
			//注册传感器
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	
	/**
	 * 注销震动监听
	 */
	public void unregister(){
		if(sensorManager!=null){
			sensorManager.unregisterListener(this);
		}
	}
	
	public void setListener(OnShakeListener listener) {
		this.listener = listener;
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		long curtime = System.currentTimeMillis();
		long timeInterval = curtime - lastTimestamp;
		// Samples closer than 25 ms are skipped; the first sample sees a gap from time 0, so its
		// speed is near zero.
		if (timeInterval >= 25) { // 小于25就不处理了，减少计算
			lastTimestamp = curtime;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;

			// Speed is the change in acceleration per millisecond times 10000; over 25 ms a change
			// of 1.75 gives exactly the 700 threshold.
			double v = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
					* deltaZ)
					/ timeInterval * 10000;

			if (v >= 700 && listener != null) {
				listener.onShake();
			}
		}
	}

}
