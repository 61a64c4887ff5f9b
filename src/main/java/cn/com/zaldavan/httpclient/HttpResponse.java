package cn.com.zaldavan.httpclient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpResponse {

	protected Map<String, String> headers;

	public HttpResponse() {
		// Subclasses fill this map; readResponseBody needs a Content-Type entry in it.
		headers = new HashMap<String, String>();
	}

	/**
	 * 获取响应主体
	 */
	public abstract String getResponseBody();

	public abstract int getResponseCode();

	public Map<String, String> getHeaders() {
		return headers;
	}

	public abstract InputStream getInputStream();

	/**
	 * 内容读取
	 * 
	 * @param inputStream
	 * @param contentEncoding
	 * @return
	 */
	private String stringRead(InputStream inputStream, String contentEncoding) {
		StringBuffer result = new StringBuffer();
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream,
					contentEncoding));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a newline and the last one is removed below, so line endings come
				// out as plain \n.
				result.append(line + "\n");

			}
			if (result.length() >= 1) {
				if (result.charAt(result.length() - 1) == '\n')
					result.deleteCharAt(result.length() - 1);
			}
			reader.close();
		} catch (IOException e) {
			// A body cut off partway is not returned as if it were whole.
			throw new UncheckedIOException(e);
		}
		return result.toString();
	}

	/**
	 * 获取内容主体
	 * 
	 * @param inputStream
	 * @return
	 */
	protected String readResponseBody(InputStream inputStream) {
		// Expects a header like "application/json; charset=UTF-8"; without the charset part, the
		// body is read as UTF-8.
		String[] contentTypeHeader = headers.get("Content-Type").split(";");
		String contentType = contentTypeHeader[0];
		String contentEncoding = contentTypeHeader.length > 1 ? contentTypeHeader[1].split("=")[1] : "UTF-8";
		// Other types, such as the plain text of the send answer, are read as text too.
		ContentType type = ContentType.parse(contentType);
		if (type == null) {
			return stringRead(inputStream, contentEncoding);
		}
		switch (type) {
		case JSON:
			return stringRead(inputStream, contentEncoding);

		case HTML:
			return stringRead(inputStream, contentEncoding);

		default:
			break;
		}
		return null;
	}

	/**
	 * 读取一行
	 * 
	 * @param in
	 * @return
	 */
	protected String readline(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int readByte = -1;
		try {
			// Reads byte by byte so nothing past the line end is consumed; the returned line keeps
			// its \n.
			while ((readByte = in.read()) != -1) {
				baos.write(readByte);
				if ('\n' == readByte) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(baos.toByteArray());
	}

	/**
	 * 分块编码 HTTP/1.1
	 * 
	 * @param inputStream
	 * @param charset
	 * @return
	 */
	private String chunkedRead(InputStream inputStream, String charset) {
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		StringBuffer result = new StringBuffer();
		// The first line is the chunk size in hex, e.g. "1a\r\n" gives 26.
		String chunked = readline(bis);
		if (null != chunked && !"".equals(chunked.trim())) {
			int size = Integer.parseInt(chunked.trim(), 16);
			// A size of 0 marks the last chunk; a read or parse error also ends the loop.
			while (0 < size) {
				byte[] bytes = new byte[size];
				try {
					int readNum = 0;
					do {
						// read may return fewer bytes than asked, so this loops until the chunk is
						// full.
						readNum = readNum + bis.read(bytes, readNum, size - readNum);
					} while (readNum < size);
					String content = new String(bytes, charset);
					result.append(content);
					// Skips the CRLF that ends the chunk data before the next size line.
					bis.skip(2);
					size = Integer.parseInt(readline(bis).trim(), 16);
				} catch (Exception e) {
					e.printStackTrace();
					size = 0;
				}
			}
			try {
				// Closes the underlying stream once the chunks are read.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result.toString();
		}
		return null;
	}

}
