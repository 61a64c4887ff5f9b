package cn.com.zaldavan.httpclient;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest {

	protected String URL;

	protected Map<String, String> headers = new HashMap<String, String>();

	protected HttpMethod method;

	public String getURL() {
		return URL;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * The server address the URL was built on, as it stands in the servers list: "http://host:port".
	 */
	public String getBaseUrl() {
		try {
			java.net.URL url = new java.net.URL(getURL());
			return url.getProtocol() + "://" + url.getAuthority();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Puts another server address in place of the base URL, keeping path and query.
	 */
	public void updateBaseUrl(String baseUrl) {
		URL = baseUrl + getURL().substring(getBaseUrl().length());
	}
}
