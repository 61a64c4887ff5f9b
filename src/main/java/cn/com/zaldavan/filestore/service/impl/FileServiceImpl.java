/*
 * Implements FileService over HTTP. Each method builds a GET or POST URL from the server URL that
 * serviceMode reports and a path from FileServerConfig, then sends it through execute and reads
 * the body as plain text, JSON or a stream. execute attaches an Authorization header built from
 * the token service and retries once after an auth or network failure. The server URL is read
 * again for every request, so a switch made by serviceMode after a failure applies to all later
 * calls. upload first asks the server for an upload URL, then sends the stream there through
 * FileUploadClient.
 */
package cn.com.zaldavan.filestore.service.impl;

import cn.com.zaldavan.filestore.config.FileServerConfig;
import cn.com.zaldavan.filestore.config.mode.ServiceMode;
import cn.com.zaldavan.filestore.service.FileService;
import cn.com.zaldavan.filestore.service.ToeknService;
import cn.com.zaldavan.filestore.util.StringUtil;
import cn.com.zaldavan.httpclient.HttpClient;
import cn.com.zaldavan.httpclient.HttpRequest;
import cn.com.zaldavan.httpclient.HttpResponse;
import cn.com.zaldavan.httpclient.impl.GetRequest;
import cn.com.zaldavan.httpclient.impl.PostRequest;
import cn.com.zaldavan.httpclient.impl.URLHttpClientImpl;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class FileServiceImpl implements FileService {

    /**
     * execute reads the token from here for every request and calls clean when the server rejects
     * the token.
     */
    private ToeknService toeknService;

    private HttpClient httpClient;
    /**
     * Gives the current base URL and is told through netIOException which base URL had a network
     * failure.
     */
    private ServiceMode serviceMode;

    public FileServiceImpl(ToeknService toeknService, ServiceMode serviceMode) {
        this.toeknService = toeknService;
        this.serviceMode = serviceMode;
        // One HTTP client per instance, shared by every request this service sends.
        this.httpClient = new URLHttpClientImpl();
    }

    @Override
    public String getUrl() {
        return this.serviceMode.getServerUrl();
    }


    @Override
    public String getFileInfo(String fileId) {
        // The fileId follows a "!" rather than a query parameter, so path P and id "abc" give
        // server URL + P + "!abc". getMd5 and copy build their URLs the same way.
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getFileInfoURL() + "!" + fileId);

        HttpResponse response = this.execute(request);
        return response.getResponseBody();
    }

    @Override
    public String copy(String fileId) {
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getCopyURL() + "!" + fileId);

        HttpResponse response = this.execute(request);
        return response.getResponseBody();
    }


    /**
     * Runs the request at most twice. On AuthException the token is cleared and refetched before
     * the retry. On IOException, serviceMode is told which base URL failed and the request is
     * moved to whatever server URL serviceMode now reports. If the retry also fails, its exception
     * is thrown, unchecked, with the cause.
     */
    private HttpResponse execute(HttpRequest request) {
        HttpResponse response = null;
        // The header is the token type and value joined by one space, so type "bearer" and token
        // "t1" give "bearer t1".
        request.setHeader("Authorization", this.toeknService.getAccessToken().getType() + " " + this.toeknService.getAccessToken().getToken());


        boolean exception = false;
        try {
            response = this.httpClient.execute(request);
        } catch (AuthException authE) {
            exception = true;
            this.toeknService.clean();
            // After clean, getAccessToken must fetch a new token, so the retry carries a fresh
            // header.
            request.setHeader("Authorization", this.toeknService.getAccessToken().getType() + " " + this.toeknService.getAccessToken().getToken());
        } catch (IOException e) {
            exception = true;
            // serviceMode is told of the failed base URL before its current URL is read, so the
            // retry reaches the newly chosen server if serviceMode switched, or the same one if it
            // did not.
            this.serviceMode.netIOException(request.getBaseUrl());
            request.updateBaseUrl(this.serviceMode.getServerUrl());

        } finally {
            // The retry is done here so that both failure paths share one second attempt.
            // Exceptions from that attempt reach the caller.
            if (exception) {
                try {
                    response = this.httpClient.execute(request);
                } catch (AuthException e) {
                    throw new IllegalStateException(e);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return response;
    }

    @Override
    public boolean delete(String fileId) {
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getFileDeleteURL() + "?fileId=" + fileId);
        HttpResponse response = this.execute(request);
        // Only a "status" of exactly "success" yields true, and any other value, or no status,
        // yields false.
        JSONObject json = JSONObject.parseObject(response.getResponseBody());
        if ("success".equals(json.getString("status"))) {
            return true;
        }
        return false;
    }

    @Override
    public String assginDownload(String fileId, boolean suffix) {
        // A true suffix adds a bare "&suffix" flag with no value, while false adds nothing.
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getAssignDownloadURL() + "?fileId=" + fileId + (suffix ? "&suffix" : ""));

        HttpResponse response = this.execute(request);
        JSONObject json = JSONObject.parseObject(response.getResponseBody());
        return json.getString("url");
    }

    @Override
    public String getMd5(String fileId) {
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getFileMd5URL() + "!" + fileId);

        HttpResponse response = this.execute(request);
        // The body is returned as is and may end with a newline, which HTTPFile.getMd5 removes.
        return response.getResponseBody();
    }

    @Override
    public void download(String fileId, String filePath) {
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getDownloadURL() + "?fileId=" + fileId);
        HttpResponse response = this.execute(request);

        InputStream inputStream = response.getInputStream();
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File pFile = file.getParentFile();
            // Missing parent directories are created before the file is opened for writing. A
            // plain file name has no parent and goes to the working directory.
            if (pFile != null && !pFile.exists()) {
                pFile.mkdirs();
            }

            fos = new FileOutputStream(filePath);
            // The buffer holds 1024 * 100 = 102400 bytes. Each pass writes only the len bytes
            // actually read, so a short last read adds no padding.
            byte[] bytes = new byte[1024 * 100];
            int len = 0;
            while ((len = inputStream.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            // A part of the file is not kept, so that it is not taken for the whole file later.
            try {
                fos.close();
                inputStream.close();
            } catch (IOException closeE) {
            }
            new File(filePath).delete();
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public InputStream getInputStream(String fileId) {
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getDownloadURL() + "?fileId=" + fileId);
        HttpResponse response = this.execute(request);
        // The caller owns this body stream and must close it. Nothing is cached on disk.
        return response.getInputStream();
    }

    public ToeknService getToeknService() {
        return toeknService;
    }


    public void setToeknService(ToeknService toeknService) {
        this.toeknService = toeknService;
    }


    // 发送文件到 orgId 对应的接收方
    @Override
    public boolean sendFile(String fileId, String orgId) {
        // The "/send" path is written here instead of coming from FileServerConfig. The body is
        // compared as plain text, not JSON, and must be exactly "success". Any other body is
        // printed to stderr and gives false.
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + "/send?fileId=" + fileId + "&orgId=" + orgId);
        HttpResponse response = this.execute(request);
        String result = response.getResponseBody();
        if (result.equals("success")) {
            return true;
        }
        System.err.println(result);
        return false;
    }

    public String updateName(String fileId, String newFileName) {
        // Both values go as POST parameters. The result is the "name" field of the JSON reply,
        // which is the name the server holds after the change.
        Map<String, String> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("name", newFileName);

        PostRequest request = new PostRequest(this.serviceMode.getServerUrl() + FileServerConfig.getUpdateFilenameURL());
        request.setParams(params);

        HttpResponse response = this.execute(request);
        String result = response.getResponseBody();
        JSONObject json = JSONObject.parseObject(result);

        return json.getString("name");
    }


    /**
     * This no-argument form is not part of FileService and is used by upload. It returns null when
     * the body parses to no JSON object.
     */
    public String getUploadURL() {
        HttpRequest request = new GetRequest(this.serviceMode.getServerUrl() + FileServerConfig.getRequestUploadURL());
        HttpResponse response = this.execute(request);
        String result = response.getResponseBody();
        JSONObject json = JSONObject.parseObject(result);
        if (json == null) {
            return null;
        }
        return json.getString("url");
    }


    public String upload(String fileName, InputStream inputStream) {
        String uploadURL = this.getUploadURL();
        // The server's reply to the upload holds the new file's id in its "id" attribute, which
        // StringUtil extracts.
        String result = FileUploadClient.upload(null, null, fileName, inputStream, uploadURL);

        return StringUtil.getJsonAttr(result, "id");
    }


    public String getUploadURL(String fileId, boolean row) {

        // The query is built from the two flags: row alone gives "?row=true&", fileId "abc" alone
        // gives "?fileId=abc", and both give "?row=true&fileId=abc".
        StringBuffer url = new StringBuffer(this.serviceMode.getServerUrl() + FileServerConfig.getRequestUploadURL());
        if (fileId != null || row) {
            url.append("?");
            if (row) {
                url.append("row=true&");
            }

            if (fileId != null) {
                url.append("fileId=" + fileId);
            }
        }
        HttpRequest request = new GetRequest(url.toString());
        HttpResponse response = this.execute(request);
        String result = response.getResponseBody();
        JSONObject json = JSONObject.parseObject(result);
        if (json == null) {
            return null;
        }
        return json.getString("url");
    }


}
