/*
 * Sends an HttpRequest over HttpURLConnection: execute opens the connection, copies the request's
 * method and headers, writes a form body for POST through executePost, then connects and reads the
 * status. A 401 or 403 becomes AuthException, and any other status is wrapped in
 * URLHttpResponseImpl for reading. A malformed URL makes execute print the stack trace and return
 * null instead of throwing.
 */
package cn.com.zaldavan.httpclient.impl;

import cn.com.zaldavan.filestore.service.impl.AuthException;
import cn.com.zaldavan.httpclient.HttpClient;
import cn.com.zaldavan.httpclient.HttpMethod;
import cn.com.zaldavan.httpclient.HttpRequest;
import cn.com.zaldavan.httpclient.HttpResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 封装URLConnection库
 * 
 */
public class URLHttpClientImpl implements HttpClient {

	/**
	 * post请求的参数，已经在HttpRequest中封装完成<br>
	 * 将参数设置到urlConnection中
	 * 
	 * @param urlConnection
	 * @param requst
	 * @throws IOException
	 */
	private void executePost(URLConnection urlConnection, HttpRequest requst) throws IOException {
		// Assumes every POST request is a PostRequest; any other type causes a ClassCastException
		// here.
		PostRequest postRequest = (PostRequest) requst;
		// Output must be enabled before getOutputStream is called, or that call fails.
		urlConnection.setDoOutput(true);
		PrintWriter out = null;
		switch (postRequest.getEnctype()) {

		case FORM:
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			Map<String, String> reqParams = postRequest.getParams();
			StringBuilder reqData = new StringBuilder();
			for (Map.Entry<String, String> entry : reqParams.entrySet()) {
				try {
					// Keys are appended unencoded and every pair ends with '&', so {a:"x y"} is
					// written as "a=x+y&".
					reqData.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
				} catch (UnsupportedEncodingException e) {
					System.out.println("编码字符串[" + entry.getValue() + "]时发生异常:系统不支持该字符集[UTF-8]");
					reqData.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
				}
			}
			String body = reqData.toString();
			out = new PrintWriter(urlConnection.getOutputStream());
			out.print(body);
			out.flush();
			break;
		// Other encoding types enable output but write no body.
		default:
			break;
		}
	}

	@Override
	public HttpResponse execute(HttpRequest requst) throws AuthException, IOException {
		try {
			URL url = new URL(requst.getURL());
			Map<String, String> headers = requst.getHeaders();
			HttpMethod method = requst.getMethod();

			URLConnection urlConnection = url.openConnection();

			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
			httpURLConnection.setRequestMethod(method.name());
			// These headers are set before executePost, which then replaces any Content-Type for
			// form posts.
			for (String key : headers.keySet()) {
				httpURLConnection.setRequestProperty(key, headers.get(key));
			}
			// 执行POST
			if (method == HttpMethod.POST) {
				executePost(httpURLConnection, requst);
			}
			httpURLConnection.connect();
			// getResponseCode sends the request if it has not been sent yet and blocks until the
			// status line arrives.
			int code = httpURLConnection.getResponseCode();
			if (code == 401 || code == 403) {
				throw new AuthException("ResponseCode:" + code + "\t认证失败");
			}
			return new URLHttpResponseImpl(httpURLConnection);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
