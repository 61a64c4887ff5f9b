/*
 * Maps an exact Content-Type value to JSON or HTML; parse returns null for anything else,
 * including values with parameters.
 */
package cn.com.zaldavan.httpclient;

enum ContentType {
	JSON("application/json"), HTML("text/html");

	ContentType(String contentType) {
	}

	/**
	 * 根据Content-Type字符串解析类型
	 * 
	 * @param contentType
	 * @return
	 */
	public static ContentType parse(String contentType) {
		if ("application/json".equals(contentType)) {
			return ContentType.JSON;
		}
		if ("text/html".equals(contentType)) {
			return ContentType.HTML;
		}
		return null;
	}
}
