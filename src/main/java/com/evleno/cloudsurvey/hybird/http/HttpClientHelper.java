/*
 * Runs one HTTP request per instance on a worker thread and reports back through an Android
 * Handler. A caller sets a method code, URL and payload through request, postJson, postJsonSecure
 * or uploadFile, which store them in fields and enqueue the instance in RequestQueue; run later
 * dispatches on the code. Every request posts message 0 when it starts, then either message 2
 * carrying a Result (response text plus the caller's tag) or a Bitmap, or message 1 carrying the
 * thrown exception, and then calls RequestQueue.finish so the next pending request can start. The
 * upload paths write a multipart or raw body by hand over URLConnection instead of HttpClient.
 */
package com.evleno.cloudsurvey.hybird.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.evleno.cloudsurvey.hybird.utils.CryptoHelper;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class HttpClientHelper implements Runnable {
	private String body;
	private String url;
	/**
	 * Request kind read by run: 0 GET, 1 form POST, 2 form PUT, 3 DELETE, 4 JSON POST, 7 JSON POST
	 * with its own http/https client, 9 image GET, 10 HTTPS multipart upload, 11 octet-stream
	 * upload, 12 multipart upload over either scheme.
	 */
	private int method;
	/**
	 * Read only by the octet-stream upload, which sends its "mobile" and "token" entries as
	 * request headers.
	 */
	private Map<String, String> headers;
	private List<NameValuePair> params;
	private HttpClient httpClient;
	/**
	 * Receives the start, error and result messages, which are handled on the thread of the Looper
	 * this Handler is bound to, not on the worker thread.
	 */
	private Handler handler;
	/**
	 * Copied into every Result so the receiver can tell which call a response belongs to; stays 0
	 * when only request is used.
	 */
	private int tag = 0;

	/**
	 * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
	 * that has one, such as the main thread.
	 */
	public HttpClientHelper() {
		this(new Handler());
	}

	public HttpClientHelper(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Stores the request and hands this instance to RequestQueue; run executes later on a separate
	 * thread. Each call overwrites the shared fields, so an instance still waiting in the queue
	 * runs with whatever values were set last.
	 */
	public void request(int method, String url, List<NameValuePair> params) {
		this.method = method;
		this.url = url;
		this.params = params;
		StringBuffer sb = new StringBuffer();
		
		if(params != null && params.size()>0){
			for(int i=0;i<params.size();i++){
				// Every element must be a BasicNameValuePair, otherwise this cast throws
				// ClassCastException on the caller's thread.
				BasicNameValuePair p = (BasicNameValuePair) params.get(i);
				sb.append("&").append(p.getName()).append("=")
				.append(p.getValue());
			}
			// Drops the leading '&': pairs (a,1),(b,2) build "&a=1&b=2", which becomes "a=1&b=2".
			// Values are appended without URL encoding.
			sb.deleteCharAt(0);
		}
		
		RequestQueue.getInstance().enqueue(this);
	}
	
	public void postJson(String url,String body,int tag){
		this.body = body;
		this.tag=tag;
		LogUtils.info("HttpClientHelper", "请求 url = "+url +" , 参数 = "+this.body);
		// Code 4 with no form params: body is sent as the JSON entity.
		request(4, url, null);
	}
	
	public void postJsonSecure(String url,String body,int tag){
		this.body = body;
		this.tag=tag;
		LogUtils.info("HttpClientHelper", "请求 url = "+url +" , 参数 = "+this.body);
		// Code 7 builds a separate client with longer timeouts that also handles https URLs.
		request(7, url, null);
	}
	
	/**
	 * Path of the file to upload and the byte position to start reading from; set by uploadFile
	 * and read by the upload methods.
	 */
	private String filePath;
	private long fileOffset;
	
	/**
	 * 上传文件
	 * @param url
	 * @param body 随文件发送的数据
	 * @param tag 文件路径
	 * @param fileOffset 文件读取的起始位置
	 * @param tag2 请求标识
	 */
	public void uploadFile(String url,String body,String tag,long fileOffset,int tag2){
		this.body = body;
		this.tag=tag2;
		// The String parameter named tag is the file path; the int tag2 becomes the response tag.
		this.filePath = tag;
		this.fileOffset = fileOffset;
		// Code 12 picks http or https from the URL prefix when run executes.
		request(12, url, null);
	}
	
	@Override
	public void run() {
		// Message 0 goes out before any network work so the receiver can react to the start.
		handler.sendMessage(Message.obtain(handler, 0));
		try {
			httpClient = new DefaultHttpClient();

			// Six-second connect timeout for codes 0–4 and 9; code 7 replaces this client, and the
			// upload codes don't use it.
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), 6000);
			HttpResponse response = null;
			switch (method) {
			case 0: // GET
				response = httpClient.execute(new HttpGet(url));
				break;
			case 1: // POST 表单
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				response = httpClient.execute(request);
				break;
			case 2: // PUT 表单
				HttpPut httpPut = new HttpPut(url);
				httpPut.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				response = httpClient.execute(httpPut);
				break;
			case 3: // DELETE
				HttpDelete httpDelete = new HttpDelete(url);
				response = httpClient.execute(httpDelete);
				break;
			case 9: // 获取图片
				response = httpClient.execute(new HttpGet(url));
				// The image request posts its own message, so the code check after the switch
				// leaves it out.
				processBitmapEntity(response.getEntity());
				break;
			case 4: // POST JSON
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				httppost.addHeader("charset", HTTP.UTF_8);
				StringEntity se = new StringEntity(body, HTTP.UTF_8);
				httppost.setEntity(se);
				
				response = httpClient.execute(httppost);
				break;
			case 10: // https 上传文件
				// Upload codes send their own result message and leave response null; the check
				// below skips them.
				uploadFileOverHttps(url,filePath);
				break;
			case 11: // octet-stream 上传文件
				uploadOctetStream(url,headers,filePath);
				break;
			case 12: // http/https 上传文件
				uploadFileAnyScheme(url,filePath);
				break;
			case 7: // POST JSON，允许 https
				// One-minute connect and read timeouts, plus an https scheme on port 443 backed by
				// TrustAllSocketFactory; this client replaces the one built at the top of run.
				BasicHttpParams basichttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(
						basichttpParams,60000);
				HttpConnectionParams.setSoTimeout(
						basichttpParams,60000);
				HttpConnectionParams.setTcpNoDelay(
						basichttpParams,true);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(
						new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(
						new Scheme("https", TrustAllSocketFactory.getInstance(), 443));
				ClientConnectionManager cm = new ThreadSafeClientConnManager(basichttpParams, schemeRegistry);
				httpClient = new DefaultHttpClient(cm, basichttpParams);
				HttpPost httppost2 = new HttpPost(url);
				// With an empty or null body the POST goes out with no entity.
				if(!StringUtils.isEmpty(body)){
					StringEntity se2 = new StringEntity(body,HTTP.UTF_8);
					httppost2.setEntity(se2);
				}
				httppost2.setHeader("Content-Type", "application/json");
				httppost2.setHeader("charset", HTTP.UTF_8);
				response = httpClient.execute(httppost2);
				break;
			}
			// Codes 0–4 and 7 produce their text result here. An unknown code below 9 leaves
			// response null, and the resulting NullPointerException is reported as message 1.
			if (method < 9) {
				processEntity(response.getEntity());
			}
		} catch (Exception e) {
			// Any exception, such as a malformed URL, a timeout or an I/O error, ends the request
			// with message 1 whose obj is the exception.
			handler.sendMessage(Message.obtain(handler, 1, e));
		}
		// Runs after both the success path and any caught exception, freeing the queue slot for
		// the next pending request.
		RequestQueue.getInstance().finish(this);
	}
	
	/** 文件上传(multipart表单，支持http和https协议；同时发送文件及JSON数据) */
	private void uploadFileAnyScheme(String actionUrl, String upFile) throws IOException,
			KeyManagementException, NoSuchAlgorithmException {
		// Sends body as a "data" part and the file from fileOffset onward as a "files" part in one
		// multipart POST, then posts the server reply as a Result.
		URL url = new URL(actionUrl);
		URLConnection con = null;
		// Only a URL that starts with lowercase "https" goes through the TLS setup; anything else
		// is opened as a plain HttpURLConnection.
		if (actionUrl.startsWith("https")) {
			LogUtils.info("HttpClientHelper", "connect start " + actionUrl + "::: filename="
					+ upFile);
			// Create a trust manager that does not validate certificate chains
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(
					null,
					new TrustManager[] { new TrustAllSocketFactory.TrustAllManager() },
					new SecureRandom());
			SSLSocketFactory ssf = ctx.getSocketFactory();
			// These setters change process-wide defaults, so every HttpsURLConnection opened
			// afterwards, here or elsewhere, uses this socket factory and a verifier that returns
			// true for any host.
			HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(String arg0, SSLSession arg1) {
					return true;
				}
			});
			con = (HttpsURLConnection) url.openConnection();
			((HttpsURLConnection) con).setRequestMethod("POST");
		} else {
			con = (HttpURLConnection) url.openConnection();
			((HttpURLConnection) con).setRequestMethod("POST");
		}
		con.setReadTimeout(60 * 1000);
		con.setConnectTimeout(60 * 1000);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		con.setRequestProperty("Content-Type", "multipart/form-data");
		// The file path and the whole body are also sent as request headers named "files" and
		// "data".
		con.setRequestProperty("files", upFile);
		con.setRequestProperty("data", this.body);
		LogUtils.info("HttpClientHelper", "connect end ");
		// The boundary is a dash prefix plus the current time in milliseconds. It is repeated in
		// the Content-Type header, which replaces the plain multipart value set above.
		String BOUNDARY = "------------------" + System.currentTimeMillis(); 
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" +
				BOUNDARY);
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		StringBuffer sb = new StringBuffer();
		String params = body;
		// Part layout: two leading CRLFs, the boundary line, the "data" disposition, a blank line,
		// then the body followed by three CRLFs. getBytes uses the platform default charset.
		sb.append("\r\n").append("\r\n").append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition:form-data; name=\"data\"").append("\r\n").append("\r\n");
		sb.append(params).append("\r\n").append("\r\n").append("\r\n");
		// 发送数据 
		ds.write(sb.toString().getBytes());
	
		StringBuffer sb1 = new StringBuffer();
		sb1.append("--").append(BOUNDARY).append("\r\n");
		// The "files" part has no filename or Content-Type; raw file bytes follow the blank line.
		sb1.append("Content-Disposition:form-data; name=\"files\"").append("\r\n").append("\r\n");
		ds.write(sb1.toString().getBytes());
		File file = new File(upFile);
		file.length();
		int bytes = 0;
		RandomAccessFile r = new RandomAccessFile(file, "r");
		// Starts reading at fileOffset so only the rest of the file is sent. For example, a
		// 1,000,000-byte file with offset 400,000 sends 600,000 bytes, and an offset at or past
		// the end sends no file bytes.
		r.seek(fileOffset);
		// With this 512,000-byte buffer, the 600,000 bytes above go out in two writes of 512,000
		// and 88,000 bytes, and the log shows running totals 512000 and 600000.
		int bufferSize = 1024 * 500;
		byte[] buffer = new byte[bufferSize];

		int length = 0;
		while ((bytes = r.read(buffer)) != -1) {
			ds.write(buffer, 0, bytes);
			length = length + bytes;
			LogUtils.debug("HttpClientHelper", "buffer.length:" + length + ">>>len:" + bytes);
		}
		r.close();
		// 定义最后数据分隔线 
		byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
		// 写上结尾标识 
		ds.write(end_data);
		ds.flush();
		ds.close();
		// 下面的代码是用于取得请求响应信息的 
		InputStream in = null;
		in = con.getInputStream();
		// 获取服务器端的相应内容转化为字符串 
		BufferedReader breader = new BufferedReader(new InputStreamReader(in));
		String returnData = "";
		String linedata = "";
		// readLine drops line breaks, so a multi-line reply is joined into one string without
		// separators.
		while ((linedata = breader.readLine()) != null) {
			returnData += linedata;
		}
		LogUtils.debug("HttpClientHelper", "上传响应：returnData:" + returnData);
		// Uses the tag field set by uploadFile; the message is sent before the streams are closed.
		Result result = new Result(returnData, tag);
		Message message = Message.obtain(handler, 2, result);
		handler.sendMessage(message);
		// 关闭输入流 
		in.close();
		breader.close();
}

	/** 文件上传(application/octet-stream)*/
	private void uploadOctetStream(String uploadUrl,
			Map<String,String> headers,String filename)throws IOException{
		// Posts the file's bytes from fileOffset onward as the whole request body, with the path,
		// "mobile" and "token" sent as headers. headers must be non-null, and the reply goes out
		// as a message 2 Result.
		URL url = new URL(uploadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(60*1000);
		conn.setConnectTimeout(60*1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestProperty("filename",filename);
        conn.setRequestProperty("mobile",headers.get("mobile"));
        conn.setRequestProperty("token",headers.get("token"));
		conn.connect();
		File file=new File(filename);
		RandomAccessFile r=new RandomAccessFile(file, "r");//创建RandomAccessFile对象！
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		// 跳到文件读取的起始位置
		r.seek(fileOffset);
		byte[] buffer = new byte[10240];
		int len = 0;
		while ((len = r.read(buffer)) != -1) {
			dos.write(buffer, 0, len);
		}
		r.close();
		dos.flush();
		dos.close();
		InputStream is = conn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String returnData="";
		String linedata="";
		while((linedata=br.readLine())!=null){
			returnData+=linedata;
		}
		Result result = new Result(returnData, tag);
		Message message = Message.obtain(handler, 2, result);
		handler.sendMessage(message);
		
		is.close();
		br.close();
	}
	
	/**
	 * 文件上传(访问加密ＵＲＬ)
	 */
	
	private void uploadFileOverHttps(String actionUrl, String upFile) throws IOException,
			KeyManagementException, NoSuchAlgorithmException {
		// Same multipart layout as uploadFileAnyScheme, but https only: a plain http URL makes the
		// HttpsURLConnection cast throw ClassCastException, which is reported as message 1.
		URL url = new URL(actionUrl);
		LogUtils.info("HttpClientHelper", "connect start ");
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(
				null,
				new TrustManager[] { new TrustAllSocketFactory.TrustAllManager() },
				new SecureRandom());
		SSLSocketFactory ssf = ctx.getSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String arg0, SSLSession arg1) {
				return true;
			}
		});
		HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
		((HttpsURLConnection)con).setRequestMethod("POST");
		con.setReadTimeout(60 * 1000);
		con.setConnectTimeout(60 * 1000);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		con.setRequestProperty("Content-Type", "multipart/form-data");
		con.setRequestProperty("files", upFile);
		con.setRequestProperty("data", this.body);
		
		LogUtils.info("HttpClientHelper", "connect end ");
		String BOUNDARY = "------------------" + System.currentTimeMillis();
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" +
		BOUNDARY);
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		StringBuffer sb = new StringBuffer();
		String params = body;
		sb.append("\r\n").append("\r\n").append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition:form-data; name=\"data\"").append("\r\n").append("\r\n");
		sb.append(params).append("\r\n").append("\r\n").append("\r\n");
		// 发送数据 
		ds.write(sb.toString().getBytes());

		StringBuffer sb1 = new StringBuffer();
		sb1.append("--").append(BOUNDARY).append("\r\n");
		sb1.append("Content-Disposition:form-data; name=\"files\"").append("\r\n").append("\r\n");
		ds.write(sb1.toString().getBytes());
		File file = new File(upFile);
		int bytes = 0;
		RandomAccessFile r = new RandomAccessFile(file, "r");
		r.seek(fileOffset);
		// 10,240-byte buffer: the 600,000-byte example takes 58 full reads and one read of 6,080
		// bytes.
		byte[] buffer = new byte[1024 * 10];
		int len = 0;
		while ((bytes = r.read(buffer)) != -1) {
			ds.write(buffer, 0, bytes);
			len = len + bytes;
			LogUtils.debug("HttpClientHelper", "buffer.length:" + len + ">>>len:" + bytes);
		}
		r.close();
		// 定义最后数据分隔线 
		byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
		// 写上结尾标识 
		ds.write(end_data);
		ds.flush();
		ds.close();
		// 下面的代码是用于取得请求响应信息的 
		InputStream in = null;
		in = con.getInputStream();
		// 获取服务器端的相应内容转化为字符串 
		BufferedReader breader = new BufferedReader(new InputStreamReader(in));
		String returnData = "";
		String linedata = "";
		while ((linedata = breader.readLine()) != null) {
			returnData += linedata;
		}
		LogUtils.debug("HttpClientHelper", "上传响应：returnData:" + returnData);
		Result result = new Result(returnData, tag);
		Message message = Message.obtain(handler, 2, result);
		handler.sendMessage(message);
		// 关闭输入流 
		in.close();
		breader.close();
	}
	
	/**
	 * Reads the whole entity as text, joining lines without their breaks, and posts it with the
	 * current tag as message 2. InputStreamReader without a charset decodes with the platform
	 * default, whatever charset the response declares.
	 */
	private void processEntity(HttpEntity entity) throws IOException {

		BufferedReader in;
		LogUtils.info("HttpClientHelper", "processEntity:");
		in = new BufferedReader(new InputStreamReader(entity.getContent()));
		StringBuffer sb = new StringBuffer("");

		String line = "";
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		LogUtils.info("HttpClientHelper","请求 url = "+url+" , 返回 result =  "+sb.toString());
		in.close();
		Result result = new Result(sb.toString(), tag);
		Message message = Message.obtain(handler, 2, result);
		handler.sendMessage(message);
	}

	/**
	 * BufferedHttpEntity reads the full response into memory before decoding. decodeStream returns
	 * null for data it cannot decode, and that null is still posted as the message 2 object.
	 */
	private void processBitmapEntity(HttpEntity entity) throws IOException {
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		InputStream is = bufHttpEntity.getContent();
		Bitmap bitmap = BitmapFactory.decodeStream(is);

		handler.sendMessage(Message.obtain(handler, 2, bitmap));
	}

	private static CryptoHelper crypto = new CryptoHelper();

	/**
	 * Payload of message 2 for text responses: the raw response string and the tag of the call
	 * that produced it. ResponseHandler reads both fields directly.
	 */
	class Result {
		String data = "";
		int tag = 0;

		Result(String data, int tag) {
			this.data = data;
			this.tag = tag;
		}
	}
}
