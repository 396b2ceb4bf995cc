/*
 * Sends each request to its endpoint as a JSON POST through a new RequestTask bound to the
 * caller's Handler, one method per endpoint. Each method passes its own integer code along with
 * the request. The body is built by the caller and passed through unchanged as resquestJson. Every
 * call creates a fresh RequestTask, so the methods share no state.
 */
package com.galsarel.api;

import android.os.Handler;

public class OcrApi {

    public OcrApi() {

	}

	/**
	 * 请求token
	 */
	public void requestToken(Handler handler,String resquestJson) {
		RequestTask requestTask = new RequestTask(handler);
		requestTask.postJson("https://ocr.example/OAuth/Token", resquestJson, 10000);
	}

	/**
	 * 请求城市列表
	 */
	public void requestCityList(Handler handler,String resquestJson) {
		RequestTask requestTask = new RequestTask(handler);
		requestTask.postJson("https://ocr.example/City/CityList", resquestJson, 10001);
	}

	/**
	 * 请求模板
	 */
	public void requestTemplate(Handler handler,String resquestJson) {
		RequestTask requestTask = new RequestTask(handler);
		requestTask.postJson("https://ocr.example/OCR/GetTemplate", resquestJson, 10002);
	}

	/**
	 * 请求图片识别
	 */
	public void requestRecognition(Handler handler,String resquestJson) {
		RequestTask requestTask = new RequestTask(handler);
		requestTask.postJson("https://ocr.example/OCR/ImgRecognition", resquestJson, 10003);
	}

	/**
	 * 请求百度IP定位
	 */
	public void requestLocation(Handler handler,String resquestJson) {
		RequestTask requestTask = new RequestTask(handler);
		// This one targets the Baidu IP location service rather than the OCR host, with its key
		// and coordinate type in the query string.
		requestTask.postJson("https://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&coor=bd09ll", resquestJson, 10004);
	}

	/**
	 * 请求自动ocr识别
	 */
	public void requestAutoOcr(Handler handler,String resquestJson) {
		RequestTask requestTask = new RequestTask(handler);
		// No method here uses the code 10005.
		requestTask.postJson("https://ocr.example/OCR/Auto", resquestJson, 10006);
	}

	/**
	 * 请求确认ocr识别数据
	 */
	public void requestConfirmResult(Handler handler,String resquestJson) {
		RequestTask requestTask = new RequestTask(handler);
		requestTask.postJson("https://ocr.example/OCR/ConfirmResult", resquestJson, 10007);
	}
}
