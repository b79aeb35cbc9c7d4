/*
 * Runs form requests over HttpURLConnection on a new thread per call and hands each outcome to an
 * ApiListener on the main thread. request builds the full URL from the query parameters, and send
 * does the transfer, swapping scheme and host when the api.server system property is set. deliver
 * sorts the body into onComplete, onError or onException, and post drops the callback when the
 * listener is a Fragment no longer attached to an activity. Failures anywhere on the worker thread
 * end in onException.
 */
package com.milatec.frame.web;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.http.RequestParams;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import cn.elbelor.android.common.util.JSONUtils;

/**
 * 接口请求工具：异步请求，回调在主线程。
 * 系统属性 api.server（如 http://127.0.0.1:8080）设置时，替换请求地址的协议和主机。
 */
public class ApiTool {
	/**
	 * Bound to the main looper, so every listener method runs on the UI thread.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public void postApi(String url, RequestParams params, ApiListener apiListener) {
		request("POST", url, params, apiListener);
	}

	public void getApi(String url, RequestParams params, ApiListener apiListener) {
		request("GET", url, params, apiListener);
	}

	private void request(final String method, final String url, final RequestParams params, final ApiListener apiListener) {
		final boolean get = "GET".equals(method);
		// Query parameters go on the URL for both methods; body parameters are written only for
		// POST.
		String query = encode(params.getQueryParams());
		// Example: url a?x=1 with query p=2 gives a?x=1&p=2; this full URL is also what onComplete
		// receives.
		final String requestUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		// The test helper Api.await finds requests in flight by this thread name.
		new Thread("ApiTool") {
			@Override
			public void run() {
				try {
					String body = send(get, requestUrl, params);
					deliver(requestUrl, body, apiListener);
				} catch (final Exception e) {
					post(apiListener, new Runnable() {
						@Override
						public void run() {
							apiListener.onException(e);
						}
					});
				}
			}
		}.start();
	}

	private String send(boolean get, String requestUrl, RequestParams params) throws Exception {
		String server = System.getProperty("api.server");
		String target = server == null ? requestUrl : requestUrl.replaceFirst("^[a-zA-Z]+://[^/]+", server);
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (!get) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (params.getFileParams().isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(encode(params.getBodyParams()).getBytes("UTF-8"));
				out.close();
			} else {
				writeMultipart(conn, params);
			}
		}
		try {
			// Any code other than 200 is thrown as an exception naming the code and ends in
			// onException; the body is not read.
			if (conn.getResponseCode() != 200) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server names.
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Writes text fields first, then each file, then the closing boundary; a null field value is
	 * sent as an empty part.
	 */
	private void writeMultipart(HttpURLConnection conn, RequestParams params) throws Exception {
		String boundary = "----ApiTool" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String[] p : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
					+ (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
		}
		for (Object[] p : params.getFileParams()) {
			// Each file parameter holds the part name at index 0 and a File at index 1.
			File file = (File) p[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			try {
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** flag=error 给 onError，其余 json 原样给 onComplete，不是 json 走异常 */
	private void deliver(final String requestUrl, final String body, final ApiListener apiListener) {
		// Trimmed only to sniff the first character; onComplete still gets the untrimmed body.
		String text = body.trim();
		Runnable callback;
		if (text.startsWith("{")) {
			final Map<String, String> map = JSONUtils.parseKeyAndValueToMap(text);
			if (map == null) {
				callback = exception(apiListener, new Exception("bad json: " + text));
			} else if ("error".equals(map.get("flag"))) {
				callback = new Runnable() {
					@Override
					public void run() {
						apiListener.onError(map);
					}
				};
			} else {
				callback = complete(requestUrl, body, apiListener);
			}
		} else if (text.startsWith("[")) {
			callback = complete(requestUrl, body, apiListener);
		} else {
			callback = exception(apiListener, new Exception("not json: " + text));
		}
		post(apiListener, callback);
	}

	private Runnable complete(final String requestUrl, final String body, final ApiListener apiListener) {
		return new Runnable() {
			@Override
			public void run() {
				apiListener.onComplete(requestUrl, body);
			}
		};
	}

	private Runnable exception(final ApiListener apiListener, final Exception e) {
		return new Runnable() {
			@Override
			public void run() {
				apiListener.onException(e);
			}
		};
	}

	/**
	 * The attachment check runs when the callback is dequeued, not when the request started;
	 * listeners that are not fragments are always called.
	 */
	private void post(final ApiListener apiListener, final Runnable callback) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// 页面已离开的碎片不再回调
				if (apiListener instanceof Fragment && ((Fragment) apiListener).getActivity() == null) {
					return;
				}
				callback.run();
			}
		});
	}

	private static String encode(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				// Example: [a,1] and [b,null] give a=1&b; an empty list gives an empty string,
				// which request treats as no query.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8"));
				if (p[1] != null) {
					sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

}
