/*
 * Runs one HTTP request per call on a new background thread and hands the reply body, or an error
 * text, to a listener on the activity's UI thread. setParams stores a map and a type, and
 * startRequest reads them when it is called. Only the FORM_BODY type turns the map into a
 * URL-encoded body; any other type sends no body. request opens the connection, writes any body,
 * turns a status of 400 or more into an IOException, and reads the whole reply as UTF-8. Nothing
 * limits how many requests run at once, since each has its own thread and connection.
 */
package com.jalsalio.tv.izle.pro;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

// Sends HTTP requests off the main thread and answers on the UI thread.
public class HTTPRequester {
	// setParams type: the params go as an application/x-www-form-urlencoded body.
	public static final int FORM_BODY = 1;

	/**
	 * Both callbacks run on the UI thread. tag is passed back unchanged, so one listener can tell
	 * several requests apart.
	 */
	public interface ResponseListener {
		void onResponse(String tag, String response);

		void onError(String tag, String message);
	}

	private final Activity activity;
	private HashMap<String, Object> params;
	/**
	 * Read only by startRequest. It stays 0 until setParams is called, so a new requester sends no
	 * body.
	 */
	private int paramsType;

	public HTTPRequester(Activity activity) {
		this.activity = activity;
	}

	public void setParams(HashMap<String, Object> params, int type) {
		this.params = params;
		this.paramsType = type;
	}

	public void startRequest(final String method, final String url, final String tag, final ResponseListener listener) {
		// The params are taken now, since the caller may set others before the next request.
		final HashMap<String, Object> formParams = paramsType == FORM_BODY ? params : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String response = request(method, url, formParams == null ? null : formBody(formParams));
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(tag, response);
						}
					});
				} catch (final IOException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// String.valueOf turns a null exception message into the text "null",
							// so the listener never receives null.
							listener.onError(tag, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Joins the entries as key=value pairs separated by '&', URL-encoding each side as UTF-8.
	 * Values go through String.valueOf, so a null value becomes "null". The pairs follow the
	 * HashMap's iteration order, not insertion order. An empty map gives an empty body, and
	 * request still sends it as a form body.
	 */
	private static String formBody(HashMap<String, Object> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		return body.toString();
	}

	private static String request(String method, String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			int status = connection.getResponseCode();
			// The listener's onError receives text such as "HTTP 404". Codes below 400, including
			// 3xx, fall through to reading the body.
			if (status >= 400) {
				throw new IOException("HTTP " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) != -1; ) {
					response.write(buffer, 0, read);
				}
				return response.toString("UTF-8");
			}
		} finally {
			// Runs on every path, including thrown errors, so the connection is always released.
			connection.disconnect();
		}
	}
}
