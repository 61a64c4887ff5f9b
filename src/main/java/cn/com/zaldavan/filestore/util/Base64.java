/*
 * Encodes bytes as standard Base64 with java.util.Base64's basic encoder.
 */
package cn.com.zaldavan.filestore.util;

/**
 * 标准Base64编码
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
