/*
 * Names the ways a POST body may be encoded; FORM is its only value.
 */
package cn.com.zaldavan.httpclient;

/**
 * POST请求体的编码方式
 */
public enum Enctype {
	FORM
}
