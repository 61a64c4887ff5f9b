/*
 * Wraps an HttpURLConnection as an HttpResponse. The constructor copies the response headers into
 * a case-insensitive map at once. The code, body and stream are then read from the connection when
 * asked for.
 */
package cn.com.zaldavan.httpclient.impl;

import cn.com.zaldavan.httpclient.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.TreeMap;

/**
 * HttpURLConnection的响应
 */
public class URLHttpResponseImpl extends HttpResponse {

	private HttpURLConnection connection;

	public URLHttpResponseImpl(HttpURLConnection connection) {
		this.connection = connection;
		// Header names have no case, so "Content-type" is found as "Content-Type" too.
		headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		// The loop stops at the first index with no field. Index 0 holds the status line, whose
		// key is null, so the key check leaves it out of the map.
		for (int i = 0; connection.getHeaderField(i) != null; i++) {
			if (connection.getHeaderFieldKey(i) != null) {
				headers.put(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
			}
		}
	}

	@Override
	public String getResponseBody() {
		return readResponseBody(getInputStream());
	}

	@Override
	public int getResponseCode() {
		try {
			return connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			// -1 means no status could be read.
			return -1;
		}
	}

	/**
	 * The body stream; for an error code, the error body.
	 */
	@Override
	public InputStream getInputStream() {
		try {
			return connection.getInputStream();
		} catch (IOException e) {
			// For error codes such as 404, getInputStream throws, so the error body is returned in
			// its place. This can be null when the server sent none.
			return connection.getErrorStream();
		}
	}
}
