/*
 * Builds a GET request from a URL and an optional header map; each shorter constructor supplies an
 * empty HashMap and false, then delegates to the four-argument constructor.
 */
package cn.com.zaldavan.httpclient.impl;

import cn.com.zaldavan.httpclient.HttpMethod;
import cn.com.zaldavan.httpclient.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class GetRequest extends HttpRequest {

	public GetRequest(String url) {
		this(url, new HashMap<String, String>(), false);
	}

	public GetRequest(String url, boolean auth) {
		this(url, new HashMap<String, String>(), auth);
	}

	public GetRequest(String url, Map<String, String> headers) {
		this(url, headers, false);
	}

	public GetRequest(String url, Map<String, String> headers, boolean auth) {
		this.URL = url;
		// The caller's map is stored as given, not copied.
		this.headers = headers;
		method = HttpMethod.GET;
	}

	@Override
	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

}
