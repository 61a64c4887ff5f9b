package cn.com.zaldavan.filestore.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * utf-8编码的字节转换为iso-8859-1字符集
	 * 
	 * @param string
	 * @return
	 */
	public static String utf2iso(String string) {
		// Re-reads the UTF-8 bytes as ISO-8859-1, one char per byte; iso2utf reverses this.
		try {
			return new String(string.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if the charset is unsupported; the input comes back unchanged.
		return string;
	}

	/**
	 * 解析只包含一个层次的JSON字符串中的字段值
	 * 
	 * @param content
	 *            json内容
	 * @param key
	 * @return
	 */
	public static String getJsonAttr(final String content, final String key) {
		String tempContent = content;
		// The key is looked for with its quotes, so that it is not found inside another key or a value.
		String quotedKey = "\"" + key + "\"";
		int index = tempContent.indexOf(quotedKey);
		if (index == -1)
			return null;
		// 去除json字符串结尾的{ }
		tempContent = tempContent.trim();
		// Assumes the trimmed content is wrapped in braces; its first and last chars are always
		// dropped.
		tempContent = tempContent.substring(1, tempContent.length() - 1);

		// 找到key后面的数据
		index = tempContent.indexOf(':', tempContent.indexOf(quotedKey)) + 1;

		// The value ends at the next comma, or at the end of content for the last field.
		int end = tempContent.indexOf(',', index);
		String value = null;
		if (end != -1)
			value = tempContent.substring(index, end);
		else
			value = tempContent.substring(index);
		value = value.trim();

		if (value.startsWith("\"")) {
			// A quoted value loses its first and last char, so "ab" becomes ab.
			value = value.substring(1, value.length() - 1);

		}
		return value;
	}

	public static String iso2utf(String string) {
		try {
			return new String(string.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * 讲String类型的数组转化成以","分割的String字符串<br/>
	 * 其中 <code>String[] strArr=new String[]{"1","2","3"}</code> 转换后的值是 <code>1,2,3</code>
	 * 
	 * @param strArr
	 * @return
	 */
	public static String array2string(String strArr[]) {
		StringBuffer buffer = new StringBuffer();
		int length = strArr.length;
		// No comma follows the last element; an empty array gives an empty string.
		for (int i = 0; i < length; i++) {
			buffer.append(strArr[i]);
			if (i < (length - 1))
				buffer.append(",");
		}
		return buffer.toString();
	}

	/**
	 * 字符串是否只由A-Z a-z 0-9的字符组成
	 * 
	 * @param str
	 * @return
	 */
	public static boolean AZ09(String str) {

		// The star lets an empty string match too.
		Pattern pattern = Pattern.compile("[A-Za-z0-9]*");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

}
