/*
 * Runs one HTTP request per task on a worker thread and reports back through an Android Handler. A
 * caller sets the fields, then setRequest (or postJson, which calls it) hands the task to
 * RequestManager, whose new thread calls run. run posts message 0, executes the request chosen by
 * method, and posts message 2 with a TaskResult (a Bitmap for images) or message 1 with the
 * exception text. Each path through run ends by telling RequestManager the task finished, so a
 * queued task can start.
 */
package com.galsarel.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.galsarel.util.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class RequestTask implements Runnable {
	static private Md5 helper = new Md5();

	/**
	 * One of the request-type constants below; run switches on it and reads a generic response
	 * body only when it is below IMAGE.
	 */
	private int method;
	/**
	 * In run, token is passed as the local file path to all three upload methods; data is the body
	 * for POST_JSON and POST_DATA and the "data" part of the multipart uploads.
	 */
	private String url, token, data;
	/**
	 * Byte position in the upload file where reading starts; each upload seeks here first, and the
	 * default of 0 sends the whole file.
	 */
	private long offset;
	/**
	 * Name/value pairs form-encoded as UTF-8 for POST and PUT, so they must be present for those
	 * two methods.
	 */
	private List params;
	/**
	 * Read only by uploadFile, which copies its "mobile" and "token" values into request headers,
	 * so both must be Strings.
	 */
	private Map fields;
	/**
	 * Receives every start, result and error message; the handling runs on the handler's Looper
	 * thread, not on the worker thread.
	 */
	private Handler handler;
	/**
	 * Caller-chosen label copied into each TaskResult's code so one handler can tell several
	 * requests apart.
	 */
	private int tag = 0;
	/**
	 * Rebuilt at the start of every run; POST_DATA then swaps in a separately configured client.
	 */
	private HttpClient client;

	/**
	 * Codes 0 to 4 and 7 send an HttpClient request whose reply run then reads through
	 * readResponse.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int POST_JSON = 4;
	public static final int POST_DATA = 7;

	/**
	 * Codes from IMAGE upward post their own message inside their case, so run skips readResponse
	 * for them.
	 */
	public static final int IMAGE = 9;
	public static final int UPLOAD = 10;
	public static final int UPLOADQ = 11;
	public static final int UPLOADB = 12;

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this constructor must run
	 * on a thread that has one, such as the main thread.
	 */
	public RequestTask() {
		this(new Handler());
	}

	public RequestTask(Handler handler) {
		this.handler = handler;
	}

	/**
	 *使用https与服务器连接
	 * 
	 * @param uploadUrl
	 *            url地址
	 * @param fileName
	 *            文件地址
	 * @throws IOException
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 */
	private void uploadFileSecure(String uploadUrl, String fileName)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		HttpsURLConnection url_con;
		URL url = new URL(uploadUrl);
		// 建立通道
		url_con = (HttpsURLConnection) url.openConnection();
		// 设置最大访问时间
		url_con.setReadTimeout(60000);
		// Both limits are 60 seconds, ten times the 6-second connect limit run gives ordinary
		// requests.
		url_con.setConnectTimeout(60000);
		// 不使用缓存
		url_con.setDoInput(true);
		// Output must be enabled before getOutputStream is called below, or the connection refuses
		// to supply a body stream.
		url_con.setDoOutput(true);
		url_con.setUseCaches(false);
		// Post请求方式
		url_con.setRequestMethod("POST");
		// 添加到http 请求头中。
		url_con.setRequestProperty("Connection", "Keep-Alive");
		url_con.setRequestProperty("Charset", "UTF-8");
		// 文件类型
		url_con.setRequestProperty("Content-Type", "multipart/form-data");
		// 文件路径
		url_con.setRequestProperty("files", fileName);
		// 上传文件数据到服务端
		url_con.setRequestProperty("data", data);
		// A run of dashes plus the millisecond clock gives each upload a fresh separator; the
		// Content-Type set next carries it and replaces the plain multipart value, because
		// setRequestProperty overwrites a header of the same name.
		String boundary = "------------------" + System.currentTimeMillis();
		// 声明连接类型
		url_con.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		// 开始建立数据流
		DataOutputStream dos = new DataOutputStream(
				url_con.getOutputStream());
		// 建立StringBuffer拼出不变部分的数据流，可以获得一个流，然后将其不变的部分开始发送到服务器，再接着发送变化的部分的数据流
		StringBuffer sb = new StringBuffer();
		// Body layout: two blank lines, the opening boundary, a "data" part holding the data
		// string, then a "files" part whose content is the raw file bytes, closed by the final
		// boundary written after the copy loop.
		sb.append("\r\n").append("\r\n").append("--").append(boundary)
				.append("\r\n");
		sb.append("Content-Disposition:form-data; name=\"data\"")
				.append("\r\n").append("\r\n");
		sb.append(data).append("\r\n").append("\r\n").append("\r\n");
		// 获得中间部分
		byte[] aa = sb.toString().getBytes();
		dos.write(aa);
		StringBuffer sb1 = new StringBuffer();
		// mutipart需要在每个区段的首尾添加一个标识符
		sb1.append("--").append(boundary).append("\r\n");

		sb1.append("Content-Disposition:form-data; name=\"files\"")
				.append("\r\n").append("\r\n");
		byte[] bb = sb1.toString().getBytes();
		dos.write(bb);
		File uploadFile = new File(fileName);

		RandomAccessFile randomAccessFile = new RandomAccessFile(uploadFile,
				"r");
		// Skipping to offset lets a partly sent file resume from that byte instead of starting
		// over.
		randomAccessFile.seek(offset);
		// Copies in 10240-byte chunks: a 25000-byte file read from offset 0 goes out as 10240,
		// 10240 and 4520 bytes, after which read returns -1.
		byte[] bufferByte = new byte[10240];
		int len;
		int size = 0;
		while ((len = randomAccessFile.read(bufferByte)) != -1) {
			dos.write(bufferByte, 0, len);
			size += len;
		}
		// 上传文件最后要加上一个标识。mutipart表单为多个区快组成，所以需要一个标识符来判断

		randomAccessFile.close();
		// The boundary followed by two extra dashes marks the end of the whole multipart body.
		String end = "\r\n" + "--" + boundary + "--" + "\r\n";
		byte[] ending = end.getBytes();
		dos.write(ending);
		// The body must be complete and the stream closed before getInputStream fetches the
		// server's reply.
		dos.flush();
		// 关闭流，写入的东西自动生成http正文
		dos.close();
		// 从返回的输入流读取响应信息
		InputStream is = url_con.getInputStream();
		// readLine strips line terminators, so a reply of the two lines "{" and "}" arrives as
		// "{}".
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line, resultString = "";

		while ((line = br.readLine()) != null) {
			resultString += line;
		}

		// Posted as code 2, which ResponseHandler parses as JSON; the tag travels as the result's
		// code.
		TaskResult result = new TaskResult(this, resultString, tag);
		Message msg = Message.obtain(handler, 2, result);
		handler.sendMessage(msg);
		is.close();
		br.close();
	}

	/**
	 * Streams the file from offset as a raw application/octet-stream body, with file name, mobile
	 * and token carried as headers instead of multipart parts; fields must be non-null, or the get
	 * calls throw before anything is sent.
	 */
	private void uploadFile(String uploadUrl, Map fields, String fileName)
			throws IOException {
		URL url = new URL(uploadUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// 设置最大读取时间和连接时间
		connection.setReadTimeout(60000);
		connection.setConnectTimeout(60000);
		// 不使用缓存
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		// 使用POST方式
		connection.setRequestMethod("POST");
		// http1.1保持链接
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Charset", "UTF-8");
		// 设置发送内容格式
		connection.setRequestProperty("Content-Type",
				"application/octet-stream");

		connection.setRequestProperty("filename", fileName);
		connection.setRequestProperty("mobile", (String) fields.get("mobile"));
		// 设置登陆校验
		connection.setRequestProperty("token", (String) fields.get("token"));
		// connect fixes the headers; request properties can no longer be changed after this call.
		connection.connect();
		// r表示只读方式读取文件信息
		File uploadFile = new File(fileName);

		RandomAccessFile randomAccessFile = new RandomAccessFile(uploadFile,
				"r");
		// 开始建立数据流
		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
		// As in the multipart uploads, bytes before offset are skipped.
		randomAccessFile.seek(offset);
		byte[] bufferByte = new byte[10240];
		int len;
		while ((len = randomAccessFile.read(bufferByte)) != -1) {
			dos.write(bufferByte, 0, len);
		}
		randomAccessFile.close();
		// 刷新流，将所有数据写入
		dos.flush();
		// 关闭数据流
		dos.close();
		// 从返回的输入流读取响应信息
		InputStream is = connection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		String line, resultString = "";

		while ((line = br.readLine()) != null) {
			resultString += (line);
		}

		TaskResult result = new TaskResult(this, resultString, tag);
		Message msg = Message.obtain(handler, 2, result);
		handler.sendMessage(msg);
		is.close();
		br.close();
	}

	/**
	 * Reads the whole entity as one string with line breaks removed and posts it as a success
	 * message; only the body is read, so a reply with any status code is delivered the same way.
	 */
	private void readResponse(HttpEntity entity) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				entity.getContent()));
		String line, resultString = "";
		while ((line = br.readLine()) != null) {
			resultString += (line);
		}

		br.close();
		TaskResult result = new TaskResult(this, resultString, tag);
		Message msg = Message.obtain(handler, 2,
				result);
		handler.sendMessage(msg);
	}

	/**
	 * Builds the same multipart body as uploadFileSecure, but opens whichever connection the URL
	 * scheme gives and copies the file in larger chunks.
	 */
	private void uploadFileAuto(String uploadUrl, String fileName)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		HttpURLConnection https = null;

		// Both branches yield an HttpURLConnection, since HttpsURLConnection extends it, and
		// everything after the branch uses only that shared type.
		URL url = new URL(uploadUrl);

		// 不是https
		if (!uploadUrl.startsWith("https")) {
			// 建立通道
			https = (HttpURLConnection) url.openConnection();
			// Post请求方式
			https.setRequestMethod("POST");
		} else {
			// 建立通道
			https = (HttpsURLConnection) url.openConnection();
			// Post请求方式
			((HttpsURLConnection) https).setRequestMethod("POST");
		}


		// 设置最大访问时间
		https.setReadTimeout(60000);
		https.setConnectTimeout(60000);
		// 不使用缓存
		https.setDoInput(true);
		https.setDoOutput(true);
		https.setUseCaches(false);
		// 添加到http 请求头中。
		https.setRequestProperty("Connection", "Keep-Alive");
		https.setRequestProperty("Charset", "UTF-8");
		// 文件类型
		https.setRequestProperty("Content-Type", "multipart/form-data");
		// 文件路径
		https.setRequestProperty("files", fileName);
		// 上传文件数据到服务端
		https.setRequestProperty("data", data);
		String boundary = "------------------" + System.currentTimeMillis();
		// 声明连接类型
		https.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		// 开始建立数据流
		DataOutputStream dos = new DataOutputStream(https.getOutputStream());
		// 建立StringBuffer拼出不变部分的数据流，可以获得一个流，然后将其不变的部分开始发送到服务器，再接着发送变化的部分的数据流
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n").append("\r\n").append("--").append(boundary)
				.append("\r\n");
		sb.append("Content-Disposition:form-data; name=\"data\"")
				.append("\r\n").append("\r\n");
		sb.append(data).append("\r\n").append("\r\n").append("\r\n");
		// 获得中间部分
		byte[] aa = sb.toString().getBytes();
		dos.write(aa);
		StringBuffer sb1 = new StringBuffer();
		// mutipart需要在每个区段的首尾添加一个标识符
		sb1.append("--").append(boundary).append("\r\n");

		sb1.append("Content-Disposition:form-data; name=\"files\"")
				.append("\r\n").append("\r\n");
		byte[] bb = sb1.toString().getBytes();
		dos.write(bb);
		int size = 0;
		File uploadFile = new File(fileName);

		long length = uploadFile.length();
		RandomAccessFile randomAccessFile = new RandomAccessFile(uploadFile,
				"r");
		randomAccessFile.seek(offset);
		// 512000 bytes per read: a 1200000-byte file goes out as 512000, 512000 and 176000 bytes.
		byte[] bufferByte = new byte[512000];
		int len;
		while ((len = randomAccessFile.read(bufferByte)) != -1) {
			dos.write(bufferByte, 0, len);
			size += len;
		}
		// 上传文件最后要加上一个标识。mutipart表单为多个区快组成，所以需要一个标识符来判断

		randomAccessFile.close();
		String end = "\r\n" + "--" + boundary + "--" + "\r\n";
		byte[] ending = end.getBytes();
		dos.write(ending);
		dos.flush();
		// 关闭流，写入的东西自动生成http正文
		dos.close();
		// 从返回的输入流读取响应信息
		InputStream is = https.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line, resultString = "";

		while ((line = br.readLine()) != null) {
			resultString += (line);
		}

		TaskResult result = new TaskResult(this, resultString, tag);
		Message msg = Message.obtain(handler, 2, result);
		handler.sendMessage(msg);
		is.close();
		br.close();
	}

	/**
	 * Buffers the whole entity in memory and decodes it; the message carries the Bitmap itself, or
	 * null when BitmapFactory cannot decode the bytes, not a TaskResult, so the tag is not
	 * included.
	 */
	private void decodeBitmap(HttpEntity entity) throws IOException {
		Bitmap bitmap;
		BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
				entity);
		InputStream inputStream = bufferedHttpEntity.getContent();
		bitmap = BitmapFactory.decodeStream(inputStream);
		// 把位图放在消息数据包中
		Message msg = Message.obtain(handler, 2,
				bitmap);
		handler.sendMessage(msg);
	}

	/**
	 * Stores the request and at once queues this task with RequestManager, which may start run on
	 * another thread before this method returns, so data, tag, offset and fields must already be
	 * set.
	 */
	public void setRequest(int method, String url, List params) {
		this.method = method;
		this.url = url;
		this.params = params;
		StringBuffer sb = new StringBuffer();
		if (params != null && params.size() > 0) {
			int size = params.size();
			for (int i = 0; i < size; i++) {
				BasicNameValuePair obj = (BasicNameValuePair) params.get(i);
				sb.append("&").append(obj.getName()).append("=")
						.append(obj.getValue());
			}
			sb.deleteCharAt(0);
		}
		RequestManager.getInstance().enqueue(this);
	}

	/**
	 * Sets body and tag before setRequest, because the worker may start immediately; POST_DATA
	 * sends the JSON with 60-second limits and omits the body when json is empty.
	 */
	public void postJson(String url, String json, int tag) {
		this.data = json;
		this.tag = tag;

		setRequest(RequestTask.POST_DATA, url, null);
	}

	@Override
	public void run() {
		// Code 0 marks the start; ResponseHandler passes it only to onMessage.
		handler.sendMessage(Message.obtain(handler, 0));
		try {
			HttpResponse response = null; // 定义返回的类型
			// A fresh client per run, so tasks share no connections; its 6000 ms limit covers
			// connecting only, not reading.
			this.client = new DefaultHttpClient(); // 实例化httpClient

			// 设置连接超时时间
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					6000);

			// Codes 5, 6, 8 and negative values match no case and leave response null, so the
			// later readResponse call throws and the catch reports it as an error; codes of 13 or
			// more do nothing and post no result.
			HttpRequestBase request;
			// 请求代码
			switch (method) {
			case GET:
				request = new HttpGet(url);
				response = client.execute(request);
				break;
			case POST:
				request = new HttpPost(url);
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				response = client.execute(request);
				break;
			case PUT:
				request = new HttpPut(url);
				((HttpPut) request).setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				response = client.execute(request);
				break;
			case DELETE:
				request = new HttpDelete(url);
				response = client.execute(request);
				break;
			// Sends data verbatim as a UTF-8 JSON body, so data must be non-null.
			case POST_JSON:
				request = new HttpPost(url);
				((HttpPost) request).setHeader("Accept", "application/json");
				((HttpPost) request).setHeader("Content-type", "application/json");
				request.addHeader("charset", HTTP.UTF_8);
				StringEntity entity = new StringEntity(this.data, HTTP.UTF_8);
				((HttpPost) request).setEntity(entity);
				response = client.execute(request);
				break;
			// Builds its own client with 60-second connect and read limits, Nagle's delay turned
			// off, and http on port 80 and https on 443 through a thread-safe connection manager,
			// replacing the client made above.
			case POST_DATA:
				// 设置超时连接，下载时间
				HttpParams httpParameters = new BasicHttpParams();
				// 设置超时
				int timeout = 60000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
				HttpConnectionParams.setSoTimeout(httpParameters, timeout);
				HttpConnectionParams.setTcpNoDelay(httpParameters, true);
				// 使用http和https方式与服务端连接
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));
				ClientConnectionManager manager = new ThreadSafeClientConnManager(
						httpParameters, schemeRegistry);
				this.client = new DefaultHttpClient(manager, httpParameters);
				// 定义Post
				request = new HttpPost(url);
				// 设置服务端Json解析格式
				if (!StringUtils.isEmpty(data)) {
					((HttpPost) request).setEntity(new StringEntity(data,
							HTTP.UTF_8));
				}
				// 设置字符集
				((HttpPost) request).setHeader("Content-Type", "application/json");
				// setHeader replaces any header of the same name, whereas POST_JSON uses addHeader
				// for charset.
				request.setHeader("charset", HTTP.UTF_8);
				// 执行请求
				response = client.execute(request);
				break;
			// The image is posted by decodeBitmap, and readResponse is skipped because IMAGE is
			// not below IMAGE.
			case IMAGE:
				request = new HttpGet(url);
				response = client.execute(request);
				decodeBitmap(response.getEntity());
				break;
			// For all three uploads the token field serves as the file path.
			case UPLOAD:
				uploadFileSecure(this.url, this.token);
				break;
			case UPLOADQ:
				uploadFile(this.url, fields, this.token);
				break;
			case UPLOADB:
				uploadFileAuto(this.url, this.token);
				break;
			}

			// 把任务放在消息数据包中
			if (method < IMAGE)
				readResponse(response.getEntity());

		} catch (Exception e) {
			// Any Exception from connecting, uploading or reading ends here; its class name and
			// message are posted as code 1 with the tag.
			String resultString = e.toString();
			TaskResult result = new TaskResult(this, resultString, tag);
			Message msg = Message.obtain(handler, 1, result);
			handler.sendMessage(msg);
		}
		// Runs after both success and failure, freeing this task's slot so RequestManager can
		// start the next pending one.
		RequestManager.getInstance().onTaskFinished(this);
	}
}
