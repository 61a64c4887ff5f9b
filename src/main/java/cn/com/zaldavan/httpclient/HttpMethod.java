/*
 * The two supported HTTP methods; the constructor argument is not stored.
 */
package cn.com.zaldavan.httpclient;

public enum HttpMethod {

	GET("GET"), POST("POST");

	HttpMethod(String method) {

	}
}
