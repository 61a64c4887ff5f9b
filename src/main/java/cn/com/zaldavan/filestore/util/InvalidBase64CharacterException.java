/*
 * Unchecked exception for a rejected base64 character, carrying only a message.
 */
package cn.com.zaldavan.filestore.util;

/**
 * base64校验异常
 */
class InvalidBase64CharacterException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	InvalidBase64CharacterException(String s) {
		super(s);
	}

}
