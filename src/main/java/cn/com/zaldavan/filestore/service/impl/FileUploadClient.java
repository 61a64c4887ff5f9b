/*
 * Sends one file to an upload address as a multipart/form-data POST built by hand over
 * HttpURLConnection. The body is a part per extra form field, then the file part copied from the
 * caller's stream, then the closing boundary. The answer's body is read through
 * URLHttpResponseImpl. Any IOException along the way is printed and becomes a null result, so
 * callers tell failure by null, not by an exception.
 */
package cn.com.zaldavan.filestore.service.impl;

import cn.com.zaldavan.httpclient.impl.URLHttpResponseImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传客户端：multipart/form-data
 */
public class FileUploadClient {

    /**
     * POSTs the extra form fields and then the stream, as the file part carrying fileName, to
     * uploadURL. Null headers or params mean none. Returns the answer's body text, or null when the
     * upload fails.
     */
    public static String upload(Map<String, String> headers, Map<String, String> params, String fileName,
                                InputStream inputStream, String uploadURL) {
        // The boundary is four dashes plus a UUID with its hyphens removed, 32 hex characters.
        // This makes it unlikely to occur inside the file bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uploadURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Chunked streaming in 100 KB chunks sends the body as it is written, so the
            // connection does not hold the whole file in memory to learn its length first.
            connection.setChunkedStreamingMode(1024 * 100);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            // The file part follows every field part. Its field name is always "file" and its type
            // always application/octet-stream, whatever the file holds.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            byte[] bytes = new byte[1024 * 100];
            int len = 0;
            // The caller's stream is read to its end but never closed here, so closing it stays
            // with the caller.
            while ((len = inputStream.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            // The trailing two dashes mark the last boundary. Closing the output finishes the
            // chunked request, which must happen before the answer can be read.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return new URLHttpResponseImpl(connection).getResponseBody();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
