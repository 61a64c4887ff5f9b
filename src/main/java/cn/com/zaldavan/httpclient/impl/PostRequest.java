/*
 * A POST request that keeps its form parameters in a map beside the inherited URL and headers. Its
 * body encoding is FORM, with no setter to change it.
 */
package cn.com.zaldavan.httpclient.impl;

import cn.com.zaldavan.httpclient.Enctype;
import cn.com.zaldavan.httpclient.HttpMethod;
import cn.com.zaldavan.httpclient.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class PostRequest extends HttpRequest {

	private Map<String, String> params = new HashMap<String, String>();

	private Enctype enctype = Enctype.FORM;

	public PostRequest() {
		method = HttpMethod.POST;
	}

	public PostRequest(String url) {
		this();
		this.URL = url;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	/**
	 * A name set twice keeps only the later value.
	 */
	public void setParams(String name, String value) {
		params.put(name, value);
	}

	/**
	 * Adds to the parameters already set rather than replacing them; the entries are copied, not
	 * the caller's map itself.
	 */
	public void setParams(Map<String, String> params) {
		this.params.putAll(params);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Enctype getEnctype() {
		return enctype;
	}
}
