/*
 * Posts a JSON string to a URL on a new background thread and hands the parsed JSON reply to a
 * ButtonAddedListener. Each call builds its own Apache HTTP client with 5-second timeouts,
 * registers http on port 80 and https on 443 through the TrustAllSocketFactory instance, and shuts
 * that client down when done. The listener gets onResult for a 200 reply and onError for timeouts,
 * bad JSON or I/O failures. hideLoading runs in the finally block, and all listener calls happen
 * on the worker thread, not the UI thread.
 */
package com.evleno.cloudsurvey.plug;

import android.annotation.SuppressLint;

import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.plug.listener.ButtonAddedListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.CharArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonPoster {
	
	
	@SuppressLint("NewApi")
	
	public static void postJson(final String url, final ButtonAddedListener listener,final String params){
		LogUtils.debug("HttpClient", "request="+url+"::::"+params);
		new Thread(){

			

			public void run() {
				
				HttpClient httpClient=null;
				
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					// Connect and read timeouts are both 5000 ms; a slow connect raises
					// ConnectTimeoutException, which is caught below.
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);
					HttpConnectionParams.setTcpNoDelay(httpParams, true);
					
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https",TrustAllSocketFactory.getInstance(),443));

					
					ThreadSafeClientConnManager connManager=new ThreadSafeClientConnManager(httpParams, schemeRegistry);
					httpClient = new DefaultHttpClient(connManager,httpParams);
					HttpPost httpPost = new HttpPost(url);
					
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-type", "application/json");
					httpPost.addHeader("charset","UTF-8");
					StringEntity entity = new StringEntity(params, "UTF-8");
					
					httpPost.setEntity(entity);
					
					HttpResponse response = httpClient.execute(httpPost);
					// Any status other than 200 skips parsing, so the listener gets neither
					// onResult nor onError, only hideLoading.
					if(response.getStatusLine().getStatusCode()==200){
						InputStream is = response.getEntity().getContent();
						InputStreamReader streamReader = new InputStreamReader(is,"UTF-8");
						int inputBufferLength = (int) response.getEntity().getContentLength();
						if(inputBufferLength<=0){
							
						}
						char[] buffer = new char[1024];
						CharArrayBuffer charBuffer=new CharArrayBuffer(4096);
						
						int readBits=0;
						
						// Reads 1024-char chunks until end of stream; the buffer grows past its
						// 4096 initial capacity, so longer replies still fit.
						while((readBits=streamReader.read(buffer))!=-1){
							charBuffer.append(buffer, 0, readBits);
						}
						String responseStr=charBuffer.toString();
						// A reply that is a JSON array or plain text throws JSONException here and
						// reaches the listener's onError.
						JSONObject json = new JSONObject(responseStr.trim());
						LogUtils.debug("HttpClient", "response="+url+"::::"+json);
						listener.onResult(json);
						
						is.close();
					}
					
				} catch (ConnectTimeoutException e) {
					// ConnectTimeoutException is an IOException subtype, so it has to be caught
					// before IOException to get its own message.
					e.printStackTrace();
					listener.onError("连接超时", e);
				}catch (JSONException e) {
					listener.onError("JSON 解析错误 ", e);
					e.printStackTrace();
				}catch (IOException e) {
					listener.onError("连接错误", e);
					e.printStackTrace();
				}finally{
					if(httpClient!=null){
						httpClient.getConnectionManager().shutdown();
					}
					listener.hideLoading();
				}
			}
		}.start();
	}
	
}
