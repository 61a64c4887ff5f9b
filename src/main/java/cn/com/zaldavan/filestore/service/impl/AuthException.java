/*
 * Checked exception from HTTP client calls; FileServiceImpl answers it by refetching the token and
 * retrying.
 */
package cn.com.zaldavan.filestore.service.impl;

public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException(String msg) {
		super(msg);
	}
}
